/*
 * Runs a tank game's menus and screens as a MIDlet, with navigate as the one dispatcher keyed by
 * integer screen codes. Selecting a menu row goes to code currentScreen*10 + row, and Back goes to
 * currentScreen/10, so each code nests inside its parent: 1 is the main menu, 12 to 14 its
 * submenus, 120 to 126 level starts, 130 to 133 info pages, 140 and 141 on/off lists, and 1400 to
 * 1411 their choices. populateMenu refills one shared MenuCanvas for every list, and navigate and
 * commandAction share currentScreen, resumeAvailable and settings. showMainMenu must run before
 * navigate gets any menu code, since it creates the menu.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Protector extends MIDlet implements CommandListener {
    private Display display;
    /**
     * The playfield, used by resume, new game and the level starts.
     */
    private PlayfieldCanvas game;
    private SplashCanvas splash;
    /**
     * Loaded in the constructor and saved in destroyApp; it holds the sound and vibration flags,
     * the score and the high score.
     */
    private GameState settings;
    /**
     * The only music player; playMusic closes it before making a new one, so at most one plays.
     */
    private Player player=null;
    private Image icon=null;
    boolean initialized=false;
    
    /**
     * Code of the screen shown; commandAction derives both the child and the back target from it.
     */
    private int currentScreen;
    /**
     * When true, the main menu gets a leading Resume row, which shifts the other rows down by one.
     */
    private boolean resumeAvailable=false;
    
    boolean levelsOpen=false;
    
    /**
     * Created on first use by showMainMenu, then reused for every list.
     */
    private MenuCanvas menu;
    /**
     * One text page reused for high score, help, about and disclaimer; only its title and text
     * change.
     */
    private TextListCanvas infoPage;


    /**
     * BACK and EXIT share the CANCEL type, so commandAction tells commands apart by identity, not
     * by type.
     */
    private Command okCommand=new Command("OK",Command.OK,2);
    private Command backCommand=new Command("BACK",Command.CANCEL,1);
    private Command exitCommand=new Command("EXIT",Command.CANCEL,2);
    private Command selectCommand=new Command("SELECT",Command.OK,1);
    
    public Protector() {
	
		display = Display.getDisplay(this);
		settings = new GameState();
		settings.loadGame();
		settings.needsRedraw = true;
		splash = new SplashCanvas(this);
		// Code 0 uses only display and splash, so it works here before game and menu exist.
		navigate(0);
		game = new PlayfieldCanvas(this, settings);
		initialized=true;
		try{
			// A missing or unreadable icon is ignored, and icon stays null when passed to the
			// menu.
			icon=Image.createImage("/icon.png");
		}catch(Exception eq){}
		infoPage=new TextListCanvas(this,"Title",null);
		// Info pages carry backCommand, which commandAction maps to currentScreen/10; for example,
		// 131 goes back to 13.
		infoPage.rightCommand = backCommand;

    }

    public final void showMainMenu() {
		// Create Main Menu on first use
		if (menu == null) {
			// Built once and then only refilled; populateMenu relies on it existing.
			menu = new MenuCanvas(this,this,"a",icon,null);
		}
		menu.setSoftCommand(selectCommand, 0);
		menu.setSoftCommand(exitCommand, 1);
		menu.selectedIndex=0;
		
		// This leaves resumeAvailable equal to settings.paused, so the Resume row appears exactly
		// while a game is paused.
		if(settings.paused && !resumeAvailable)
		    resumeAvailable=true;
		else if(!settings.paused && resumeAvailable)
		    resumeAvailable=false;
		
		navigate(1);

    }
    
    /**
     * Refills the shared menu for t_type; codes other than 1, 12, 13, 14, 140 and 141 leave it as
     * it is.
     */
    private void populateMenu(int t_type)
    {
		switch(t_type)
		{
			case 1:
			{
				// count is read once because itemCount drops with each removal, and always
				// removing row 0 clears the list as later rows shift up; for example, 4 rows take
				// 4 removals of row 0.
				int count = menu.itemCount;
				for (int a = 0; a < count; a++) {
		    		menu.removeItem(0);
			    }
			    System.gc();
			    
			    menu.setTitle("Menu");
			    // The main menu shows EXIT on the right soft key; every submenu replaces it with
			    // BACK.
			    menu.removeCommand(backCommand);
			    menu.setSoftCommand(exitCommand, 1);
		
			    try {
					
					// With Resume the rows are Resume, New Game, Levels, Info and Settings;
					// without it, New Game is row 0.
					if(resumeAvailable)
				    		menu.appendItem("Resume");
					menu.appendItem("New Game");
					menu.appendItem("Levels");
					menu.appendItem("Info");
					menu.appendItem("Settings");
				} catch (Exception e) {
				}
				break;
			}
			case 12:
			{
				int count = menu.itemCount;
				for (int a = 0; a < count; a++) {
			    		menu.removeItem(0);
			    		}
				    System.gc();
				    
				    menu.setTitle("Levels");
				    
				    // Seven rows, Level 1 to Level 7, which select to codes 120 to 126.
				    for(int i=0;i<7;++i)
				    	menu.appendItem("Level " + (i+1));
				    
				    display.setCurrent(menu);
				    levelsOpen=true;
			    menu.removeCommand(exitCommand);
			    menu.setSoftCommand(backCommand, 1);
				    break;
			}
			case 13:
			{
				int count = menu.itemCount;
				for (int a = 0; a < count; a++) {
					menu.removeItem(0);
					}
				    System.gc();
				    
				    menu.setTitle("Info");
				    menu.removeCommand(exitCommand);
				    menu.setSoftCommand(backCommand, 1);
				
					    try {
						// These rows select to codes 130 (High Score) through 133 (Disclaimer).
						menu.appendItem("High Score");
						menu.appendItem("Help");
						menu.appendItem("About Us");
						menu.appendItem("Disclaimer");
					    } catch (Exception e) {
					    }
					break;
			}
			case 14:
			{
				int count = menu.itemCount;
				for (int a = 0; a < count; a++) {
					menu.removeItem(0);
					}

				    System.gc();
				    
				    menu.setTitle("Settings");
				    menu.removeCommand(exitCommand);
				    menu.setSoftCommand(backCommand, 1);
				    
				    currentScreen=100;
				    
				    try {
					// Row 0 leads to 140 and row 1 to 141.
					menu.appendItem("Sound");
					menu.appendItem("Vibration");
				    } catch (Exception e) {
				    }
				    
					break;
			}
			case 140:
			{
				int count = menu.itemCount;
					for (int a = 0; a < count; a++) {
				    		menu.removeItem(0);
				    }
				    System.gc();
				    menu.setTitle("Sound");
				    menu.removeCommand(exitCommand);
				    menu.setSoftCommand(backCommand, 1);
				    try {						
					// On is row 0 and Off is row 1, matching choices 1400 and 1401.
					menu.appendItem("On");
					menu.appendItem("Off");
				    } catch (Exception e) {
				    }
	    	// Sound is kept in settings.soundOn: true is On (row 0), false is Off (row 1).
	    	// playMusic plays only while it is true.
	    	if(!settings.soundOn)
		    menu.selectedIndex=1;
		else
		    menu.selectedIndex=0;
				
				break;
			}
			case 141:
			{
				int count = menu.itemCount;
				for (int a = 0; a < count; a++) {
				    		menu.removeItem(0);
				    }
				    System.gc();
				    menu.setTitle("Vibration");
				    menu.removeCommand(exitCommand);
				    menu.setSoftCommand(backCommand, 1);
				    try {						
						menu.appendItem("On");
						menu.appendItem("Off");
				    } catch (Exception e) {
				    }
				    
				    
				// Vibration is kept in settings.vibrationOn; vibrate acts only while it is true.
				if(!settings.vibrationOn)
				    menu.selectedIndex=1;
				else
				    menu.selectedIndex=0;
				
				break;
			}
		 }
	}
    /**
     * Shows the screen for t_target and records the code in currentScreen, except for the level
     * starts; an unknown code does nothing.
     */
    public final void navigate(int t_target)
    {
		switch (t_target) {
			case 0:
			    display.setCurrent(splash);
			    currentScreen=0;
			    break;
			case 12:
			case 13:
			case 14:
			case 140:
			case 141:
			case 1: //Main Menu
			{
				populateMenu(t_target);
				
				// Main menu and submenus (code/100 is 0) start on row 0; 140 and 141 give 1 and
				// keep the row that populateMenu chose from the current setting.
				if(t_target==1)
				{
					display.setCurrent(menu);
					menu.selectedIndex=0;
				}
				else if(t_target/100==0) //sub menus
				{
					display.setCurrent(menu);
					menu.selectedIndex=0;
				}
				else
					display.setCurrent(menu); //option screens keep their selection
				currentScreen=t_target;
				break;
			}
			// A choice sets its flag, highlights the chosen row, and then returns to the Settings
			// list (14), not to the option list.
			case 1400:
			case 1401:
			case 1410:
			case 1411:
				
				switch(t_target)
				{
					case 1400:
						settings.soundOn=true;
						menu.selectedIndex=0;
						break;
					case 1401:
						settings.soundOn=false;
						menu.selectedIndex=1;
						break;
					case 1410:
						settings.vibrationOn=true;
						menu.selectedIndex=0;
						break;
					case 1411:
						settings.vibrationOn=false;
						menu.selectedIndex=1;
						break;
				}
				
				populateMenu(14);
				
				currentScreen=14;
				display.setCurrent(menu);
				break;
				
				
			// Resume. The pickup image follows the first set flag whose score band holds the
			// score; pickupsPlaced[1] with score 1200 gives protectImage. Scores between bands keep the
			// previous image.
			case 10: {
			    resetLights();
			    game.state.needsRedraw = false;
			    game.state.hero.queueEnabled = false;
			    if ((game.state.pickupsPlaced[0] == true) && (game.state.score >= 500) && (game.state.score <= 900)) {
				game.pickupImage = game.bombEnhancerImage;
			    } else if ((game.state.pickupsPlaced[1] == true) && (game.state.score >= 1000) && (game.state.score <= 1400)) {
				game.pickupImage = game.protectImage;
			    } else if ((game.state.pickupsPlaced[2] == true) && (game.state.score >= 1500) && (game.state.score <= 2400)) {
				game.pickupImage = game.lifeImage;
			    } else if ((game.state.pickupsPlaced[3] == true) && (game.state.score >= 2500) && (game.state.score <= 2900)) {
				game.pickupImage = game.strongTankImage;
			    } else if ((game.state.pickupsPlaced[4] == true) && (game.state.score >= 3000)) {
				game.pickupImage = game.powerImage;
			    }
			    // Restores the hero's facing from the saved key direction before the game canvas
			    // shows again.
			    game.state.hero.setDirection(settings.keyDirection);
			    
			    display.setCurrent(game);			    
			    currentScreen=10;
			    break;
			    
			}
			// New game: score 0, level 1, 3 lives.
			case 11:
			    resetLights();
			    settings.markDirty();
			    settings.score = 0;
			    game.resetGame();
			    settings.setLevel(1);
				settings.lives = 3;
				settings.levelOver = false;
			    display.setCurrent(game);			    
			    currentScreen=11;
			    break;

		    case 120:
		    case 121:
		    case 122:
		    case 123:
		    case 124:
		    case 125:
		    case 126:
			    resetLights();
			    
			    settings.score=0;
			    settings.markDirty();
			    
			    game.resetGame();
			    settings.lives = 3;
			    // The level is 1 plus the offset from 120; for example, 124 gives 1 + 4 = level 5.
			    settings.setLevel(1+(t_target%120));
				display.setCurrent(game);
				settings.levelOver = false;
			    break;
		    case 130:
			
			infoPage.setTitle("High Score");
			
			// The best is raised to the current score first, so a score that beats the stored best
			// shows here.
			if(settings.score>settings.highScore)
			    settings.highScore=settings.score;

			// A best of zero or below shows as plain 0.
			if(settings.highScore<=0)
			{
				infoPage.wrapText(String.valueOf(0));
			}
			else
			{
				// padded with leading spaces
				infoPage.wrapText("                                                                                               " + String.valueOf(settings.highScore));
			}
			display.setCurrent(infoPage);
			currentScreen=130;
			break;
		    case 131:
			
			infoPage.setTitle("Help");
			
			infoPage.wrapText("Theme:\nThis is a war of tanks. You have to destroy enemy tanks as they want to destroy your field and Emperor. The trick is to save your lives for crucial situations and move intelligently to higher levels.\nTo play:\nThere are 2 types of tanks- normal and strong. On destruction of 3 normal tanks (or 1 strong tank), a strong tank will appear and with every level, their number will vary. To blast enemy\u2019s Normal tank- 1 bullet/ bomb; Strong tank- 2 bullets/ 1 bomb and Bunker- 10 bullets/ 1 bomb are required. To blast your bunker, enemy needs 13 bullets. You get \u2018Extra Benefits\u2019 on blasting special images that appear-\n1) On Scoring 500 points blast image and get 2 bombs extra.\n2) On scoring 1000 points blast image and protect yourself from enemy bullets for 10 seconds.\n3) On scoring 1500 points blast image and get 1 more life.\n4) On scoring 2500 points blast image and convert your normal tank into a Strong tank.\n5) On scoring 3000 points blast image and enemy tanks get destroyed automatically and will win points accordingly.\nKeys:\n1) To move tank, use keys\u2013 Up/ 2; Down/ 8; Left/ 4; Right/ 6.\n2) For bullet shooting, use- 5/ Call key.\n3) For bomb shooting- Key 3.\nScoring:\nThe game has 7 levels. In each level, you get 5 bombs. At the start, you get 3 lives. In the succeeding levels, 1 life will be added to the remaining lives of previous level. You get 500 points on crossing each level. You will lose 1 life when your tank gets shot (in 3 bullets). There are 2 types of tanks. For destroying each Normal tank, you get 100 points and for Strong tank, 200 points. ");
			display.setCurrent(infoPage);
			currentScreen=131;
			break;
		    case 132:
			
			infoPage.setTitle("About Us");
			
			infoPage.wrapText("Copyright 2007. Example Games Co. Sampletown.");
			display.setCurrent(infoPage);
			currentScreen=132;
			break;
		    case 133:
			
			infoPage.setTitle("Disclaimer");
			
			infoPage.wrapText("By running this application, you do acknowledge that you have read and accepted this disclaimer. Developed with the sole aim to entertain, our gaming applications are exclusively inventive and creative endeavors of ours. Any resemblance with our applications should be considered as merely coincidental and unintentional.");
			display.setCurrent(infoPage);
			currentScreen=133;
			break;
		}
    }
    /**
     * Does nothing on start or resume; the constructor has already set the first screen.
     */
    protected void startApp() throws MIDletStateChangeException {
	
	
    }
    /**
     * Ends the level only while settings.needsRedraw is false; the constructor and destroyApp set
     * it true, and a pause after that does nothing.
     */
    protected void pauseApp() {
	
	if(!settings.needsRedraw) {
	    game.finishLevel();
	}	
    }
    /**
     * Saves the high score and state, stops the music, then shows the rating splash. Exit follows
     * later from the splash's exit handler.
     */
    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {

	    // Setting this first means a later pauseApp skips finishLevel.
	    settings.needsRedraw = true;
	    
	    if(settings.score>settings.highScore)
		settings.highScore=settings.score;
	    
	    // Saving comes after the high-score update, so the new best is stored.
	    settings.saveGame();
	    // Type 6 stops and releases the player without starting another.
	    playMusic(6);
	    
	    WRAPPER.showRatingSplash(this);
    }
//    Destroys the application 
    protected final void quit() {
		((WRAPPER) this).destroyApp2(false);
    }
    /**
     * Select turns the highlighted row into a child code, Back and OK go to the parent code, and
     * Exit quits.
     */
    public void commandAction(Command arg0, Displayable arg1) {
	
	if (arg0 == selectCommand || arg0 == menu.selectCommand) {
	    int select=0;
	    
	    // parentScreen is 0 only on the main menu (code 1); there, without Resume, the row is
	    // shifted up by one, so New Game on row 0 gives 1*10 + 1 = 11 and Levels gives 12.
	    int parentScreen=(currentScreen/10);
	    
	    if(parentScreen==0)
	    { 	if(!resumeAvailable)
	    		select=menu.selectedIndex+1;
		    else
		    	select=menu.selectedIndex;
	    } 
	    else if(parentScreen==1)
	    {
		select=menu.selectedIndex;
	    }
	    else
	    {
			select=menu.selectedIndex;
	    }
	  	// For example, Info (13) with Help on row 1 gives 131, and Sound (140) with Off on row 1
	  	// gives 1401.
	  	navigate((currentScreen*10) + select);
	} 
	else if (arg0 == backCommand || arg0 == okCommand) {
	    // Back divides by ten: 131 goes to 13, 13 to 1, and 1 to 0, the splash.
	    navigate(currentScreen/10);
	}
	else if(arg0==exitCommand)
		quit();
    }
    public final void vibrate() {
	if(settings.vibrationOn) {
		try {
			// Runs at frequency 50 for 1000 ms; any exception from the call is ignored.
			DeviceControl.startVibra(50, 1000 /* ms */);
		} catch (Exception e) {
		}
	}
    }
    private static void resetLights() {
	try {
		// Sets light 0 to level 90 before a game screen shows; errors are ignored.
		DeviceControl.setLights(0, 90);
	} catch (Exception e) {
	}
    }
    /**
     * Does nothing unless Sound is On. Types 0, 2, 3, 4 and 5 stop and close any current player
     * before starting a MIDI resource. Type 6 only stops and closes it; other values are ignored.
     * Failures are swallowed, leaving no sound.
     */
    public final void playMusic(int type)
    {
		if(settings.soundOn)
		{
			switch(type)
			{
				case 0:
					try
					{
						// The old player is stopped, released, closed and cleared first, so if the
						// new start fails, player is null rather than a closed player.
						if(player != null)
						{
							player.stop();
							player.deallocate();
							player.close();
							player=null;
							System.gc();
						}
						{
							// Plays a MIDI resource from the application's jar; a missing or
							// unplayable resource ends in the catch, with no sound.
							player = Manager.createPlayer(getClass().getResourceAsStream("/welcome.mid"), "audio/midi");
							
							player.start();
						}
						
					}
					catch(Exception e){}
	
					break;
				case 2:
					try
					{
						if(player != null)
						{
							player.stop();
							player.deallocate();
							player.close();
							player=null;
							System.gc();
						}
						{
							// Same replace-then-start sequence as type 0, with a different
							// resource.
							player = Manager.createPlayer(getClass().getResourceAsStream("/Level.MID"), "audio/midi");
							
							player.start();
						}
						
					}
					catch(Exception e){}
	
					break;
				case 3:
					try
					{
						if(player != null)
						{
							player.stop();
							player.deallocate();
							player.close();
							player=null;
							System.gc();
						}
						{
							player = Manager.createPlayer(getClass().getResourceAsStream("/over.mid"), "audio/midi");
							
							player.start();
						}
						
					}
					catch(Exception e){}
	
					break;
				case 4:
					try
					{
						if(player != null)
						{
							player.stop();
							player.deallocate();
							player.close();
							player=null;
							System.gc();
						}
						{
							player = Manager.createPlayer(getClass().getResourceAsStream("/Cong.MID"), "audio/midi");
							
							player.start();
						}
						
					}
					catch(Exception e){}
	
					break;
				case 5:
					try
					{
						if(player != null)
						{
							player.stop();
							player.deallocate();
							player.stop();
							player.close();
							player=null;
							System.gc();
						}
						{
							player = Manager.createPlayer(getClass().getResourceAsStream("/Bomb.MID"), "audio/midi");
							
							player.start();
						}
						
					}
					catch(Exception e){}
	
					break;

				// Type 6 has no start step, so player stays null and nothing plays until the next
				// call with types 0, 2, 3, 4 or 5.
				case 6:
					try
					{
						if(player != null)
						{
							player.stop();
							player.deallocate();
							player.close();
							player=null;
							System.gc();
						}
						
					}
					catch(Exception e){}
	
					break;
			}
		}
    }
}
