package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Extends any {@link MIDlet} to prompt for rating purposes.
 */
public class WRAPPER extends Protector implements ExitHandler 
{
	/**
	 * Static, so it is shared by all instances. It is true while a start or exit splash is on
	 * screen.
	 */
	private static boolean splashActive;

    
    /**
     * Shows the prompt and exits the application afterwards.
     * 
     * @param victim the {@link MIDlet} which desires prompting
     */
    public static void showRatingSplash(final MIDlet victim) 
    {
		// Only a WRAPPER can serve as the splash's exit handler.
		if(victim instanceof WRAPPER)
		{
			splashActive = true;
			
			final AdHost splash = new AdHost(victim);
			Display.getDisplay(victim).setCurrent(splash);
			splash.setAppId("APP_ID_PLACEHOLDER");
			splash.setExitHandler((WRAPPER) victim);
			splash.showOnExit();
		}
		else
		{
			// exit app since this victim is not a WRAPPER
			victim.notifyDestroyed();
		}
	
    }


    /**
     * Exits after rating.
     */
    public final void exitAfterRating() 
    {
	    splashActive = false;
        notifyDestroyed2();
    }

    
    // indicates whether the splash has already been shown
    private boolean splashShown;
    
    // reference to the displayable before showing the splash
    private Displayable previousDisplayable;
    
    
    public void old_con() 
    {
    }
    

    /**
     * Ignores arg0 and always passes false on.
     */
    public final void old_da(final boolean arg0) 
    {
		try 
		{
			super.destroyApp(false);
		} 
		catch (MIDletStateChangeException e) 
		{
		}
    }    


    /**
     * The mr_startApp result decides the path: 0 runs old_con then old_sa, 2 runs only old_sa,
     * anything else does nothing.
     */
    protected final void startApp() throws MIDletStateChangeException 
    {
		int i = MobileRated.mr_startApp(this);
		if(i == 0)
		{
			old_con();
			old_sa();
		}
		else
		{
			if(i == 2)
				old_sa();
		}
    }

    
    /**
     * Runs the game's shutdown first. The exception afterwards asks to stay alive, which MIDP
     * honors only when flag is false.
     */
    protected final void destroyApp(boolean flag) throws MIDletStateChangeException 
    {
		old_da(flag);
		if (MobileRated.mr_destroyApp(flag))
		  throw new MIDletStateChangeException();
    }


    public final void destroyApp2(boolean flag) 
    {
		old_da(flag);
    }


    /**
     * The first call shows the start splash and remembers the prior screen. Later calls, once the
     * splash is gone, restore that screen and start the game.
     */
    public void old_sa() 
    {
        if (splashShown == false) 
        {
			splashActive = true;
	        splashShown = true;
			
	        previousDisplayable = Display.getDisplay(this).getCurrent();
	        
	        AdHost host = new AdHost(this);
			Display.getDisplay(this).setCurrent(host);
			host.setAppId("APP_ID_PLACEHOLDER");
			host.setExitHandler(this);
			host.showOnStart();
			
        }	
		else
		{
		
			if(splashActive == false)
			{
				if (null != previousDisplayable)
				{
					Display.getDisplay(this).setCurrent(previousDisplayable);
				}
				else
				{
					// The screen the game set in its constructor was not current yet when the
					// splash came: show the game's own splash.
					navigate(0);
				}
				
				try 
				{
					super.startApp();
				} 
				catch (Exception e) 
				{
				}
			}
		
		}
    }


	/**
	 * Exits only when mr_notifyDestroyed returns false.
	 */
	public final void notifyDestroyed2()
	{
		if (MobileRated.mr_notifyDestroyed() == false)
		{
		  notifyDestroyed();
		}
	}	
	
    
    /**
     * Checked exceptions from startApp are rethrown as Error carrying only the message.
     */
    public final void startGame(){
        splashActive = false;
        try {
            startApp();
        } 
        catch (Exception e) {
        	throw new Error(e.getMessage());
        }
    }
    
    
}
