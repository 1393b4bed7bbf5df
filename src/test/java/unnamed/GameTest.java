package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game's jobs, played from WRAPPER in MicroEmulator with the ad back end down.
 */
public class GameTest {
    static final int KEY_3 = 51;

    @Test
    public void startShowsSplashThenMainMenu() throws Exception {
        startToMenu();
        waitFor(() -> current() instanceof MenuCanvas);
        assertEquals("Menu: New Game, Levels, Info, Settings", menu());
        MenuCanvas menu = (MenuCanvas) current();
        press(DOWN, DOWN);
        assertEquals(2, menu.selectedIndex);
        press(UP);
        assertEquals(1, menu.selectedIndex);
        press(LEFT_SOFT);
        waitFor(() -> current() instanceof MenuCanvas && ((MenuCanvas) current()).itemCount == 7);
        assertTrue(menu().startsWith("Levels: Level 1"));
    }

    @Test
    public void newGameMovesFiresAndScores() throws Exception {
        startToMenu();
        open("New Game");
        GameState game = play();
        assertEquals(1, game.map.level);
        assertEquals(3, game.difficulty);
        assertEquals(5, game.stage - game.cooldown);
        assertEquals(0, game.hero.column);

        // An enemy straight ahead: one bullet, 100 points, and a new enemy in its place.
        Tank enemy = GameState.monsters[0];
        enemy.setup(3, 6, 1, game.map, 3, 0);
        press(FIRE);
        waitFor(() -> game.score == 100);
        assertEquals(2, game.monsterCount);
        assertFalse(GameState.monsters[0] == enemy || GameState.monsters[1] == enemy);

        // A strong one takes two bullets and scores 200.
        GameState.monsters[0].setup(3, 6, 1, game.map, 3, 1);
        Thread.sleep(500);
        press(FIRE);
        waitFor(() -> GameState.monsters[0].firing == 1);
        assertEquals(100, game.score);
        Thread.sleep(500);
        press(FIRE);
        waitFor(() -> game.score == 300);
        GameState.monsters[0].setup(20, 20, 1, game.map, 3, 0);

        // The hero drives right up to the brick wall in columns 6 and 7, and no further.
        hold(RIGHT, 600);
        assertEquals(3, game.hero.column);
        press(FIRE);
        waitFor(() -> game.map.tiles[game.hero.row + 1][6] == 0);
        Thread.sleep(500);
        press(KEY_3);
        assertEquals(4, game.stage - game.cooldown);

        // Enemies move and fire, and the clock counts down.
        int clock = game.screenY;
        int x = GameState.monsters[1].tileX, y = GameState.monsters[1].tileY;
        waitFor(() -> GameState.monsters[1].tileX != x || GameState.monsters[1].tileY != y);
        waitFor(() -> game.wallCount > 0);
        assertTrue(game.screenY < clock);
    }

    @Test
    public void levelsLoadTheirMapsAndEnemies() throws Exception {
        int[][] firstEnemy = {{25, 3}, {15, 6}, {26, 1}, {14, 18}, {28, 19}, {29, 1}, {7, 24}};
        int[] enemies = {2, 2, 2, 3, 3, 3, 4};
        startToMenu();
        for (int level = 1; level <= 7; level++) {
            open("Levels");
            open("Level " + level);
            GameState game = play();
            assertEquals(level, game.map.level);
            assertEquals(2, game.map.tiles[14][29]);
            assertEquals(enemies[level - 1], game.monsterCount);
            Tank first = GameState.monsters[0];
            assertTrue(Math.abs(first.tileX - firstEnemy[level - 1][0]) + Math.abs(first.tileY - firstEnemy[level - 1][1]) <= 4);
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
        press(DOWN, DOWN);
        assertEquals(2, page.scrollIndex);
        press(UP);
        assertEquals(1, page.scrollIndex);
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

        toMenu(restart(noServer()));
        open("Settings");
        open("Vibration");
        assertEquals(1, ((MenuCanvas) current()).selectedIndex);
    }
}
