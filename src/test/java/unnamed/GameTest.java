/*
 * Plays the game through the Phone helpers with no ad server, so each test first clears the failed
 * download and goes to the menu before it drives menus, play, pauses and level ends. Tests reach
 * into the game state: they move enemies and the hero with setup and setPosition, or set score,
 * lives and the clock directly. They then wait for the running game loop to react. Sleeps before
 * shots and bombs give the loop time between moves and shots, and waitFor allows up to ten seconds
 * for each result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game's jobs, played from WRAPPER in MicroEmulator with the ad back end down.
 */
public class GameTest {
    @Test
    public void startShowsSplashThenMainMenu() throws Exception {
        startToMenu();
        waitFor(() -> current() instanceof MenuCanvas);
        assertEquals("Menu: New Game, Levels, Info, Settings", menu());
        MenuCanvas menu = (MenuCanvas) current();
        // From row 0, two DOWNs reach row 2 and one UP returns to row 1, so selectedIndex follows
        // each key.
        press(DOWN, DOWN);
        assertEquals(2, menu.selectedIndex);
        press(UP);
        assertEquals(1, menu.selectedIndex);
        // The left soft key selects the highlighted row 1, Levels, whose list has seven rows.
        press(LEFT_SOFT);
        waitFor(() -> current() instanceof MenuCanvas && ((MenuCanvas) current()).itemCount == 7);
        assertTrue(menu().startsWith("Levels: Level 1"));

        // The Levels list draws its scroll arrows over the bottom bar.
        Image screen = Image.createImage(menu.getWidth(), menu.getHeight());
        // Painting into an offscreen image lets the test read one pixel without a screen: 6 left
        // of centre and 7 above the bottom edge, where the arrow's colour is expected.
        menu.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, menu.getWidth() / 2 - 6, menu.getHeight() - 7, 1, 1);
        assertEquals(0x3c1e01, pixel[0] & 0xffffff);

        // A row is removed by its index, also from a full menu of 20 rows.
        menu.removeItem(3);
        assertEquals("Levels: Level 1, Level 2, Level 3, Level 5, Level 6, Level 7", menu());
        // The menu is filled to 20 rows and its last row removed, which leaves 19.
        while (menu.itemCount < 20) {
            menu.appendItem("Row");
        }
        menu.removeItem(19);
        assertEquals(19, menu.itemCount);
    }

    @Test
    public void newGameMovesFiresAndScores() throws Exception {
        startToMenu();
        open("New Game");
        GameState game = play();
        // New Game starts level 1 with 3 lives, 5 bombs left and the hero in column 0.
        assertEquals(1, game.map.level);
        assertEquals(3, game.lives);
        assertEquals(5, game.bombsAllowed - game.bombsUsed);
        assertEquals(0, game.hero.column);

        // An enemy straight ahead: one bullet, 100 points, and a new enemy in its place.
        Tank enemy = GameState.monsters[0];
        // The enemy is put at column 3, row 6; the last setup argument is 0 here and 1 for the
        // enemy that needs two hits.
        enemy.setup(3, 6, 1, game.map, 3, 0);
        press(FIRE);
        waitFor(() -> game.score == 100);
        // The count stays at 2 because the killed enemy is replaced, and neither slot holds the
        // old object.
        assertEquals(2, game.monsterCount);
        assertFalse(GameState.monsters[0] == enemy || GameState.monsters[1] == enemy);

        // A strong one takes two bullets and scores 200.
        GameState.monsters[0].setup(3, 6, 1, game.map, 3, 1);
        // The first hit only raises hits to 1 and leaves the score at 100; the second adds 200,
        // giving 300.
        Thread.sleep(500);
        press(FIRE);
        waitFor(() -> GameState.monsters[0].hits == 1);
        assertEquals(100, game.score);
        Thread.sleep(500);
        press(FIRE);
        waitFor(() -> game.score == 300);

        // A bullet to the right leaves an enemy behind the hero alone.
        Tank behind = GameState.monsters[0];
        // The enemy sits at column 12 with the hero at column 20, and the other enemy is moved to
        // 28,22; an unchanged score of 300 and slot 0 show that the shot missed.
        behind.setup(12, 2, 1, game.map, 3, 0);
        GameState.monsters[1].setup(28, 22, 1, game.map, 3, 0);
        game.hero.setPosition(20, 2);
        Thread.sleep(500);
        press(FIRE);
        Thread.sleep(500);
        assertEquals(300, game.score);
        assertTrue(GameState.monsters[0] == behind);
        // The enemy is moved off the row so it cannot block the steps below.
        behind.setup(20, 20, 1, game.map, 3, 0);

        // Held against the wall's top corner, the hero is nudged up past it.
        game.hero.setPosition(3, 3);
        display().keyPressed(RIGHT);
        waitFor(() -> game.hero.column > 3);
        display().keyReleased(RIGHT);
        assertEquals(2, game.hero.row);
        game.hero.setPosition(0, 6);

        // The hero drives right up to the brick wall in columns 6 and 7, and no further.
        display().keyPressed(RIGHT);
        waitFor(() -> game.hero.column == 3);
        Thread.sleep(300);
        display().keyReleased(RIGHT);
        assertEquals(3, game.hero.column);
        press(FIRE);
        // The tile at row+1, column 6 reads 0 once the shot breaks it; KEY_NUM3 then uses a bomb,
        // leaving 4 of the 5.
        waitFor(() -> game.map.tiles[game.hero.row + 1][6] == 0);
        Thread.sleep(500);
        press(Canvas.KEY_NUM3);
        assertEquals(4, game.bombsAllowed - game.bombsUsed);

        // Enemies move and fire, and the clock counts down.
        int clock = game.framesLeft;
        int x = GameState.monsters[1].tileX, y = GameState.monsters[1].tileY;
        waitFor(() -> GameState.monsters[1].tileX != x || GameState.monsters[1].tileY != y);
        waitFor(() -> game.enemyShotCount > 0);
        assertTrue(game.framesLeft < clock);
    }

    @Test
    public void levelsLoadTheirMapsAndEnemies() throws Exception {
        // The expected first-enemy tile for each level; the check allows a distance of up to 4
        // tiles in rows plus columns, to allow for movement.
        int[][] firstEnemy = {{25, 3}, {15, 6}, {26, 1}, {14, 18}, {28, 19}, {29, 1}, {7, 24}};
        int[] enemies = {2, 2, 2, 3, 3, 3, 4};
        startToMenu();
        for (int level = 1; level <= 7; level++) {
            open("Levels");
            open("Level " + level);
            GameState game = play();
            assertEquals(level, game.map.level);
            // Every level has the value 2 at row 14, column 29.
            assertEquals(2, game.map.tiles[14][29]);
            assertEquals(enemies[level - 1], game.monsterCount);
            Tank first = GameState.monsters[0];
            assertTrue(Math.abs(first.tileX - firstEnemy[level - 1][0]) + Math.abs(first.tileY - firstEnemy[level - 1][1]) <= 4);
            // Right soft leaves play for the menu, so the next level is opened from Levels again.
            press(RIGHT_SOFT);
        }
    }

    @Test
    public void infoPagesAndBack() throws Exception {
        startToMenu();
        open("Info");
        assertEquals("Info: High Score, Help, About Us, Disclaimer", menu());
        open("Help");
        waitFor(() -> current() instanceof TextListCanvas);
        TextListCanvas page = (TextListCanvas) current();
        assertTrue(page.lines[0].startsWith("Theme:"));
        // The page's scrollIndex follows the keys just as the menu's highlight does.
        press(DOWN, DOWN);
        assertEquals(2, page.scrollIndex);
        press(UP);
        assertEquals(1, page.scrollIndex);
        // Back from Help returns to the Info menu, where Disclaimer is opened next.
        press(RIGHT_SOFT);
        open("Disclaimer");
        waitFor(() -> current() instanceof TextListCanvas && ((TextListCanvas) current()).lines[0].startsWith("By "));
        press(RIGHT_SOFT);
        waitFor(() -> current() instanceof MenuCanvas);
        assertTrue(menu().startsWith("Info:"));
        press(RIGHT_SOFT);
        waitFor(() -> menu().startsWith("Menu:"));
    }

    @Test
    public void settingsShowAndOutlastARestart() throws Exception {
        startToMenu();
        open("Settings");
        open("Sound");
        // Sound starts on row 0; choosing Off returns to Settings, and reopening Sound below shows
        // row 1.
        assertEquals(0, ((MenuCanvas) current()).selectedIndex);
        open("Off");
        waitFor(() -> menu().startsWith("Settings:"));
        open("Vibration");
        open("Off");
        open("Sound");
        assertEquals(1, ((MenuCanvas) current()).selectedIndex);
        press(RIGHT_SOFT);
        waitFor(() -> menu().startsWith("Settings:"));
        press(RIGHT_SOFT);
        waitFor(() -> menu().startsWith("Menu:"));
        press(RIGHT_SOFT);
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof WRAPPER));

        // restart keeps the in-memory record stores, so the Off setting for Vibration must still
        // be selected.
        restart(noServer());
        toMenu();
        open("Settings");
        open("Vibration");
        assertEquals(1, ((MenuCanvas) current()).selectedIndex);
    }

    @Test
    public void pauseResumesAndOutlastsARestart() throws Exception {
        startToMenu();
        open("New Game");
        GameState game = play();
        // Holding RIGHT moves the hero toward the wall; the brick is broken and a bomb is used so
        // that the restore can be checked.
        hold(RIGHT, 400);
        press(FIRE);
        waitFor(() -> game.map.tiles[game.hero.row + 1][6] == 0);
        Thread.sleep(500);
        press(Canvas.KEY_NUM3);
        // The score is set before pausing so the saved value is known.
        game.score = 200;
        int column = game.hero.column, row = game.hero.row;
        press(RIGHT_SOFT);
        waitFor(() -> menu().startsWith("Menu: Resume, New Game"));
        open("Resume");
        // Resuming within the same run returns the same GameState object, and the clock runs
        // again.
        assertTrue(play() == game);
        int clock = game.framesLeft;
        waitFor(() -> game.framesLeft < clock);
        press(RIGHT_SOFT);

        // The restart runs on the same phone and its stores, so the new GameState must be rebuilt
        // from what was saved.
        restart(noServer());
        toMenu();
        open("Resume");
        GameState restored = play();
        assertFalse(restored == game);
        assertEquals(column, restored.hero.column);
        assertEquals(row, restored.hero.row);
        // The broken brick stays 0 while the tile at row 10, column 12 keeps 1.
        assertEquals(0, restored.map.tiles[row + 1][6]);
        assertEquals(1, restored.map.tiles[10][12]);
        assertEquals(200, restored.score);
        assertEquals(3, restored.lives);
        assertEquals(4, restored.bombsAllowed - restored.bombsUsed);
        assertEquals(2, restored.monsterCount);
    }

    /** Puts the hero in front of the enemy bunker and bombs it. */
    static void breakEnemyBunker(GameState game) throws Exception {
        for (int i = 0; i < game.monsterCount; i++) {
            // Enemies are lined up on row 1 at columns 14, 18 and onward, four apart.
            GameState.monsters[i].setup(14 + 4 * i, 1, 1, game.map, 3, 0);
        }
        game.hero.setPosition(25, 13);
        // After the sleep, KEY_NUM3 drops the bomb; the loop sets levelOver, and the banner must
        // finish before keys act.
        game.hero.setDirection(3);
        Thread.sleep(500);
        press(Canvas.KEY_NUM3);
        waitFor(() -> game.levelOver);
        waitFor(GameTest::bannerDone);
    }

    @Test
    public void levelEndsNextLevelCongratulationsAndGameOver() throws Exception {
        startToMenu();
        open("New Game");
        GameState game = play();
        breakEnemyBunker(game);
        // Clearing level 1 scores 500, and the left soft key goes on to level 2 with lives raised
        // from 3 to 4.
        assertTrue(game.levelCleared);
        assertEquals(500, game.score);
        press(LEFT_SOFT);
        waitFor(() -> game.map.level == 2 && !game.levelOver);
        assertEquals(4, game.lives);
        assertEquals(2, game.map.tiles[14][29]);

        // Level 7 is opened from the Levels menu, and breaking its bunker ends the game as won.
        press(RIGHT_SOFT);
        open("Levels");
        open("Level 7");
        play();
        breakEnemyBunker(game);
        assertTrue(game.gameWon);
        assertEquals(1000, game.score);
        press(LEFT_SOFT);

        // Game over by lives, by the own base hit three times, and by the clock.
        for (int way = 0; way < 3; way++) {
            open("New Game");
            play();
            if (way == 0) game.lives = 0;
            if (way == 1) game.emperorHits = 3;
            if (way == 2) game.framesLeft = 1;
            waitFor(() -> game.gameOver && game.levelOver);
            waitFor(GameTest::bannerDone);
            press(LEFT_SOFT);
        }
        open("Info");
        open("High Score");
        waitFor(() -> current() instanceof TextListCanvas);
        // The 1000 from the won game appears on the High Score page.
        assertTrue(Arrays.toString(((TextListCanvas) current()).lines).contains("1000"));
    }

    @Test
    public void pickupsAppearAndGiveTheirPowers() throws Exception {
        startToMenu();
        open("New Game");
        GameState game = play();
        // Each score in turn makes a pickup appear; it is moved to 16,2 in front of the hero at
        // 12,2, facing direction 3, so FIRE takes it.
        int[] scores = {500, 1000, 1500, 2500, 3000};
        for (int i = 0; i < scores.length; i++) {
            for (int m = 0; m < game.monsterCount; m++) {
                // Enemies are kept at column 24, rows 1 and 8, out of the shot's path.
                GameState.monsters[m].setup(24, 1 + 7 * m, 1, game.map, 3, 0);
            }
            game.score = scores[i];
            waitFor(() -> game.pickupShown);
            game.pickupX = 16;
            game.pickupY = 2;
            game.hero.setPosition(12, 2);
            game.hero.setDirection(3);
            Thread.sleep(500);
            int lives = game.lives;
            press(FIRE);
            waitFor(() -> !game.pickupShown);
            // Pickup 0 adds two bombs (5 to 7), 1 turns protection on, 2 adds a life, and 3 sets
            // armour to 1; pickup 4 is checked after the loop.
            if (i == 0) assertEquals(7, game.bombsAllowed - game.bombsUsed);
            if (i == 1) assertTrue(game.protectionOn);
            if (i == 2) assertEquals(lives + 1, game.lives);
            if (i == 3) assertEquals(1, game.hero.armour);
        }
        // After the fifth pickup the score is 3200, two enemies remain, and they stand at column
        // 28 and row 17, not where they were placed.
        assertEquals(3000 + 200, game.score);
        assertEquals(2, game.monsterCount);
        assertEquals(28, GameState.monsters[0].tileX);
        assertEquals(17, GameState.monsters[1].tileY);
    }

    /** The end-of-level banner has scrolled out and parked the game loop. */
    static boolean bannerDone() {
        try {
            // The private fields are read by reflection, and a missing field fails the test as an
            // AssertionError.
            return !(Boolean) field(current(), "active") && !(Boolean) field(current(), "bannerScrolling");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
