package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// In-game canvas: draws the playfield, handles keys and runs the game loop

public final class PlayfieldCanvas extends FullCanvas implements Runnable {

    final int BLOCKED_MOVE_LIMIT = 8; // blocked moves before the hero is nudged sideways
    private Protector controller;
    GameState state;
    private RangedRandom rng;

    private Thread loopThread;

    private int tick;
    private boolean active;

    private boolean fireReady;
    private boolean bannerScrolling;
    private boolean nextAimsAtHero;

    private Image blastImage;
    private Image digitImages;
    private Image oppoBlastImage;
    private Image bulletImage;
    private Image bombImage;
    Image bombEnhancerImage;
    Image protectImage;
    Image lifeImage;
    Image strongTankImage;
    Image powerImage;
    Image pickupImage;
    private Image levelCrossImage;
    private Image congratsImage;
    private Image clockImage;
    private Image bombIconImage;
    private Image lifeIconImage;
    private Image pauseImage;
    private Font hudFont;
    private int bannerX;
    private int scanPhase;
    private Image gameOverImage;
    private int blockedMoves;

    /**
     * Sets up the start of a level. Pickups are re-armed (pickupsPlaced), enemies are unlinked from
     * their shots, counters are zeroed, and the hero faces right (keyDirection 3). Score, high
     * score and lives are kept. active true lets the loop run once it is woken.
     */
    public final void resetGame() {
        controller.playMusic(5);

        bannerX = 128;
        state.gameOver = false;
        state.levelCleared = false;
        state.gameWon = false;

        bannerScrolling = false;
        for (int j = 0; j <= 4; j++)
            state.pickupsPlaced[j] = false;

        // This must run before monsterCount is zeroed below, because the loop bound uses it.
        for (int j = 0; j <= state.monsterCount - 1; j++)
            if (GameState.monsters[j] != null) {
                GameState.monsters[j].mode = 0;
                GameState.monsters[j].hits = 0;
                GameState.monsters[j].shotId = -1;
            }

        state.protectionOn = false;
        state.pickupShown = false;
        active = true;
        state.heroHits = 0;
        state.paused = true;
        state.strongTankLimit = 0;
        state.strongTankCount = 0;
        state.spawnsSinceStrong = 0;
        state.pickupX = 0;
        state.pickupY = 0;
        state.bulletCount = 0;
        state.enemyShotCount = 0;
        state.monsterCount = 0;
        state.lastKillHits = 0;
        state.bombCount = 0;
        state.bombsUsed = 0;
        state.bombsAllowed = 0;
        state.pickupTime = 0;
        state.clock = 0;
        state.framesLeft = 0;
        state.pickupKind = 0;
        state.protectionTime = 0;
        // An interval of 3 limits armoured spawns to every third enemy (see spawnEnemy).
        state.strongTankInterval = 3;
        state.emperorHits = 0;
        state.enemyBunkerHits = 0;
        state.ownBunkerHits = 0;
        state.hero.armour = 0;
        state.needsRedraw = false;
        state.keyDirection = 3;
    }

    /**
     * Every enemy is unlinked from its shot before going to the menu, so none stays unable to fire
     * when play resumes.
     */
    public final void finishLevel() {
        for (int n = 0; n <= state.monsterCount - 1; n++)
            GameState.monsters[n].shotId = -1;

        state.needsRedraw = true;
        controller.showMainMenu();
    }

    private void exitToMenu() {
        state.paused = false;
        state.needsRedraw = true;
        controller.showMainMenu();
    }

    /**
     * Loads every image, then starts the game thread. If any load fails, the remaining images stay
     * null and the thread is never started, because start() comes after the loads in the same try.
     */
    public PlayfieldCanvas(Protector game, GameState gameData) {
        rng = new RangedRandom();
        tick = 4;
        active = false;
        fireReady = true;
        bannerScrolling = false;
        nextAimsAtHero = true;
        blastImage = null;
        digitImages = null;
        oppoBlastImage = null;
        bulletImage = null;
        bombImage = null;
        bombEnhancerImage = null;
        protectImage = null;
        lifeImage = null;
        strongTankImage = null;
        powerImage = null;
        pickupImage = null;
        levelCrossImage = null;
        congratsImage = null;
        clockImage = null;
        bombIconImage = null;
        lifeIconImage = null;
        pauseImage = null;
        bannerX = 128;
        scanPhase = 2;
        gameOverImage = null;
        blockedMoves = 0;

        controller = game;
        state = gameData;
        try {
            blastImage = Image.createImage("/BLAST2.png");
            Image.createImage("/bonus.png");
            oppoBlastImage = Image.createImage("/oppoBlast.png");
            bulletImage = Image.createImage("/goli.png");
            bombImage = Image.createImage("/bomb.png");
            bombEnhancerImage = Image.createImage("/bombinhancer.png");
            protectImage = Image.createImage("/protect.png");
            lifeImage = Image.createImage("/life.png");
            strongTankImage = Image.createImage("/strongtank.png");
            powerImage = Image.createImage("/power.png");
            gameOverImage = Image.createImage("/gameover.png");
            levelCrossImage = Image.createImage("/levelcross.png");
            congratsImage = Image.createImage("/cong.png");
            clockImage = Image.createImage("/clock.png");
            bombIconImage = Image.createImage("/bombIcon.png");
            lifeIconImage = Image.createImage("/lifeIcon.png");
            digitImages = Image.createImage("/numbers.png");
            pauseImage = Image.createImage("/pause.png");
            hudFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            loopThread = new Thread(this);
            loopThread.start();
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Clears the blocks a shot hit. It starts at (x, y) and walks up to four tiles in the shot's
     * direction (1 left, 2 up, 3 right, 4 down) while the tile or the one before it is 1, 2 or 6.
     * Each step clears the tile and, if it is 1 or 2, the one before it. When the tile first hit
     * (blockType) was 2 or 6, it stops after that first step. Otherwise tile-1 neighbours on both
     * sides of the path are cleared too, and a bomb (kind 3) clears one more tile next to the
     * path. An index outside the map throws and ends the call, and what is already cleared stays
     * cleared.
     */
    private void clearBlocksAlong(int x, int y, int direction, Shot slot, int blockType) {
        try {
            if (direction == 1) {
                // Example: a left-moving shot at x 20 visits at most columns 20, 19, 18 and 17.
                int limit = x - 4;
                for (int i = x;
                        i > limit && (state.map.tiles[y][i] == 1 || state.map.tiles[y][i - 1] == 1
                        || state.map.tiles[y][i] == 2 || state.map.tiles[y][i - 1] == 2
                        || state.map.tiles[y][i] == 6 || state.map.tiles[y][i - 1] == 6);
                        i--) {
                    state.map.tiles[y][i] = 0;
                    if (state.map.tiles[y][i - 1] == 1 || state.map.tiles[y][i - 1] == 2) {
                        state.map.tiles[y][i - 1] = 0;
                    }
                    if (blockType == 6 || blockType == 2) {
                        return;
                    }
                    if (slot.kind == 3) {
                        state.map.tiles[y][i + 1] = 0;
                    }
                    if (state.map.tiles[y - 1][i] == 1 || state.map.tiles[y - 1][i - 1] == 1
                            || state.map.tiles[y - 1][i] == 6 || state.map.tiles[y - 1][i - 1] == 6
                            || state.map.tiles[y - 1][i] == 2 || state.map.tiles[y - 1][i - 1] == 2) {
                        state.map.tiles[y - 1][i] = 0;
                        if (i - 1 < 31) {
                            state.map.tiles[y - 1][i - 1] = 0;
                        }
                    }
                    if (state.map.tiles[y + 1][i] == 1 || state.map.tiles[y + 1][i - 1] == 1) {
                        state.map.tiles[y + 1][i] = 0;
                        if (i - 1 < 31) {
                            state.map.tiles[y + 1][i - 1] = 0;
                        }
                    }
                }
            }
            if (direction == 2) {
                int limit = y - 4;
                for (int i = y;
                        i > limit && (state.map.tiles[i][x] == 1 || state.map.tiles[i - 1][x] == 1
                        || state.map.tiles[i][x] == 2 || state.map.tiles[i - 1][x] == 2
                        || state.map.tiles[i][x] == 6 || state.map.tiles[i - 1][x] == 6);
                        i--) {
                    state.map.tiles[i][x] = 0;
                    if (state.map.tiles[i - 1][x] == 1 || state.map.tiles[i - 1][x] == 2) {
                        state.map.tiles[i - 1][x] = 0;
                    }
                    if (blockType == 6 || blockType == 2) {
                        return;
                    }
                    if (slot.kind == 3) {
                        state.map.tiles[i + 1][x] = 0;
                    }
                    if (state.map.tiles[i][x + 1] == 1 || state.map.tiles[i - 1][x + 1] == 1) {
                        state.map.tiles[i][x + 1] = 0;
                        if (i - 1 > 0 && state.map.tiles[i - 1][x + 1] == 1) {
                            state.map.tiles[i - 1][x + 1] = 0;
                        }
                    }
                    if (state.map.tiles[i][x - 1] == 1 || state.map.tiles[i - 1][x - 1] == 1) {
                        state.map.tiles[i][x - 1] = 0;
                        if (i - 1 > 0) {
                            state.map.tiles[i - 1][x - 1] = 0;
                        }
                    }
                }
            }
            if (direction == 3) {
                int separation = x + 4;
                for (int i = x;
                        i < separation && (state.map.tiles[y][i] == 1 || state.map.tiles[y][i - 1] == 1
                        || state.map.tiles[y][i] == 2 || state.map.tiles[y][i - 1] == 2
                        || state.map.tiles[y][i] == 6 || state.map.tiles[y][i - 1] == 6);
                        i++) {
                    state.map.tiles[y][i] = 0;
                    if (state.map.tiles[y][i - 1] == 1 || state.map.tiles[y][i - 1] == 2) {
                        state.map.tiles[y][i - 1] = 0;
                    }
                    if (blockType == 6 || blockType == 2) {
                        return;
                    }
                    if (slot.kind == 3) {
                        state.map.tiles[y + 1][i] = 0;
                    }
                    if (state.map.tiles[y - 1][i] == 1 || state.map.tiles[y - 1][i - 1] == 1) {
                        state.map.tiles[y - 1][i] = 0;
                        if (i - 1 > 0) {
                            state.map.tiles[y - 1][i - 1] = 0;
                        }
                    }
                    if (state.map.tiles[y + 1][i] == 1 || state.map.tiles[y + 1][i - 1] == 1) {
                        state.map.tiles[y + 1][i] = 0;
                        if (i - 1 > 0) {
                            state.map.tiles[y + 1][i - 1] = 0;
                        }
                    }
                }
            }
            if (direction == 4) {
                int limit = y + 4;
                for (int i = y;
                        i < limit && (state.map.tiles[i][x] == 1 || state.map.tiles[i - 1][x] == 1
                        || state.map.tiles[i][x] == 2 || state.map.tiles[i - 1][x] == 2
                        || state.map.tiles[i][x] == 6 || state.map.tiles[i - 1][x] == 6);
                        i++) {
                    state.map.tiles[i][x] = 0;
                    if (state.map.tiles[i - 1][x] == 1 || state.map.tiles[i - 1][x] == 2) {
                        state.map.tiles[i - 1][x] = 0;
                    }
                    if (blockType == 6 || blockType == 2) {
                        return;
                    }
                    if (slot.kind == 3) {
                        state.map.tiles[i + 1][x] = 0;
                    }
                    if (state.map.tiles[i][x - 1] == 1 || state.map.tiles[i - 1][x - 1] == 1) {
                        state.map.tiles[i][x - 1] = 0;
                        if (i - 1 < 28) {
                            state.map.tiles[i - 1][x - 1] = 0;
                        }
                    }
                    if (state.map.tiles[i][x + 1] == 1 || state.map.tiles[i - 1][x + 1] == 1) {
                        state.map.tiles[i][x + 1] = 0;
                        if (i - 1 < 28) {
                            state.map.tiles[i - 1][x + 1] = 0;
                        }
                    }
                }
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Fires a shot for one enemy. The slot fields are: id (enemyShotCount at creation), column and
     * row one past the enemy's top-left corner, direction 1 to 4, and kind 0. The enemy keeps the
     * id in shotId, and the scan in run only fires for enemies at -1, so each enemy has at
     * most one shot in flight. At 20 shots the request is dropped and shotId stays -1, so
     * the enemy tries again on a later scan.
     */
    private void addEnemyShot(Tank enemy) {
        try {
            if (state.enemyShotCount < 20) {
                state.enemyShots[state.enemyShotCount] = new Shot();
                state.enemyShots[state.enemyShotCount].id = state.enemyShotCount;
                state.enemyShots[state.enemyShotCount].column = enemy.getTileX() + 1;
                state.enemyShots[state.enemyShotCount].row = enemy.getTileY() + 1;
                state.enemyShots[state.enemyShotCount].direction = enemy.direction;
                state.enemyShots[state.enemyShotCount].kind = 0;
                enemy.shotId = state.enemyShotCount;
                state.enemyShotCount++;
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Releasing any key, not only a direction key, stops movement and resets the blocked-move
     * counter.
     */
    public final void keyReleased(int keyCode) {
        state.hero.queueEnabled = false;
        blockedMoves = 0;
    }

    /**
     * Keys do nothing until the controller is initialised, and nothing while an end-of-level
     * banner is still running (bannerScrolling). Soft keys are read from raw key codes, movement
     * from joystick or number keys, the bullet from the FIRE game action, and the bomb from key 3.
     */
    public final void keyPressed(int keyCode) {
        try {
            if (controller.initialized && !bannerScrolling) {
                int action = getGameAction(keyCode);
                if ((state.gameWon || state.gameOver) && keyCode == KEY_SOFTKEY2) {
                    exitToMenu();
                    controller.quit();
                } else if ((state.gameWon || state.gameOver) && keyCode == KEY_SOFTKEY1) {
                    state.levelOver = false;
                    exitToMenu();
                } else if (state.levelCleared && keyCode == KEY_SOFTKEY1) {
                    // Next level. resetGame runs before setLevel so that anything setLevel sets is
                    // not zeroed again. resetGame keeps lives, and one extra is added here.
                    // wakeThread restarts the loop parked after the banner.
                    state.map.level++;
                    resetGame();
                    state.lives++;
                    state.setLevel(state.map.level);
                    state.hero.setDirection(3);
                    repaint();
                    wakeThread();
                    state.levelOver = false;
                } else if (state.levelCleared && keyCode == KEY_SOFTKEY2) {
                    // Leaving in the middle of a level saves, then returns to the menu; active
                    // false parks the loop.
                    active = false;
                    finishLevel();
                    if (state.score > state.highScore)
                        state.highScore = state.score;
                    state.saveGame();
                    controller.navigate(1);
                } else if (keyCode == KEY_SOFTKEY2) {
                    active = false;
                    finishLevel();
                    if (state.score > state.highScore)
                        state.highScore = state.score;
                    state.saveGame();
                    controller.navigate(1);
                }
                // Direction keys: joystick or 4 / 2 / 6 / 8
                if (keyCode == -3 || keyCode == KEY_NUM4) {
                    state.keyDirection = 1;
                    state.hero.queueEnabled = true;
                    return;
                }
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                    state.keyDirection = 2;
                    state.hero.queueEnabled = true;
                    return;
                }
                if (keyCode == -4 || keyCode == KEY_NUM6) {
                    state.keyDirection = 3;
                    state.hero.queueEnabled = true;
                    return;
                }
                if (keyCode == -2 || keyCode == KEY_NUM8) {
                    state.keyDirection = 4;
                    state.hero.queueEnabled = true;
                    return;
                }
                if (action == FIRE) {
                    // At most 20 bullets can be in flight. A bullet starts one tile past the
                    // hero's top-left corner and travels in the hero's current facing, 1 to 4.
                    if (state.bulletCount < 20 && fireReady) {
                        state.bullets[state.bulletCount] = new Shot();
                        state.bullets[state.bulletCount].id = state.bulletCount;
                        state.bullets[state.bulletCount].column = state.hero.column + 1;
                        state.bullets[state.bulletCount].row = state.hero.row + 1;
                        state.bullets[state.bulletCount].direction = state.hero.facing;
                        state.bullets[state.bulletCount].kind = 0;
                        state.bulletCount++;
                        fireReady = false;
                        controller.playMusic(5);
                        return;
                    }
                } else if (keyCode == KEY_NUM3 && state.bombsUsed < state.bombsAllowed && fireReady) {
                    // Key 3 drops a bomb
                    state.bombs[state.bombCount] = new Shot();
                    // A bomb needs bombsUsed below bombsAllowed. bombsUsed is set back to 0 only
                    // in resetGame.
                    state.bombs[state.bombCount].id = state.bombCount;
                    state.bombs[state.bombCount].column = state.hero.column + 1;
                    state.bombs[state.bombCount].row = state.hero.row + 1;
                    state.bombs[state.bombCount].direction = state.hero.facing;
                    // kind 3 marks a bomb: it breaks tile-2 blocks at once, kills armoured
                    // enemies in one hit, and clears one extra tile.
                    state.bombs[state.bombCount].kind = 3;
                    state.bombCount++;
                    state.bombsUsed++;
                    fireReady = false;
                    controller.playMusic(5);
                }
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * notify needs this object's monitor, hence the synchronized block. It wakes the loop parked
     * in run's wait().
     */
    private void wakeThread() {
        try {
            synchronized (this) {
                notify();
                return;
            }
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Scans rows 12 to 16 of one column and returns true at the first tile that is not targetTile.
     * If the whole column matches, it still returns true when any of the four corners (rows 12 and
     * 16 of leftColumn and rightColumn) differs. An index outside the map ends the scan and
     * returns whatever was found up to that point.
     */
    private boolean isColumnClear(int fromRow, int toRow, int column, int leftColumn, int rightColumn, int targetTile) {
        boolean result = false;
        try {
            for (int y = 12; y <= 16; y++) {
                if (state.map.tiles[y][column] != targetTile) {
                    return true;
                }
                if (state.map.tiles[12][leftColumn] != targetTile
                        || state.map.tiles[12][rightColumn] != targetTile
                        || state.map.tiles[16][leftColumn] != targetTile
                        || state.map.tiles[16][rightColumn] != targetTile) {
                    result = true;
                }
            }
        } catch (Exception _ex) {
        }
        return result;
    }

    /**
     * Picks a random spot for the bonus pickup (pickupX and pickupY are its tile). It retries
     * until the tile there and the next two along the diagonal are all 0.
     */
    private void placePickup() {
        do {
            state.pickupX = rng.nextInRange(2, 25);
            state.pickupY = rng.nextInRange(10, 25);
        } while (state.map.tileAt(state.pickupX, state.pickupY) != 0
                || state.map.tileAt(state.pickupX + 1, state.pickupY + 1) != 0
                || state.map.tileAt(state.pickupX + 2, state.pickupY + 2) != 0);
    }

    /**
     * The game loop runs on its own thread. Each tick handles hero movement, pickups and timers,
     * the win and lose checks, fire rate and enemy scans, then asks for a repaint. Shots,
     * collisions and the clock are advanced in paint. The loop ends only when loopThread no longer
     * refers to this thread. While not active it parks in wait() until wakeThread or showNotify
     * notifies it.
     */
    public final void run() {
        try {
            Thread thread = Thread.currentThread();
            while (thread == loopThread) {
                boolean blocked = false; // an enemy stands right in the hero's way
                if (active) {
                    if (!state.levelOver) {
                        if (state.hero.queueEnabled) {
                            // The hero moves once per tick, and only while a direction key is held
                            // (queueEnabled). It moves in the direction of the last key:
                            // keyDirection 1 left, 2 up, 3 right, 4 down.
                            state.hero.setDirection(state.keyDirection);
                            // Count enemies directly next to the hero in the direction of movement
                            int blockCount = 0;
                            switch (state.keyDirection) {
                                // Left: an enemy blocks when its right edge is one tile left of
                                // the hero and its rows overlap the hero's three. Example: hero at
                                // column 10 is blocked by an enemy at tile x 7. Each overlapping
                                // row counts, so blockCount can exceed the number of enemies; only
                                // greater than 0 matters.
                                case 1:
                                    blockCount = 0;
                                    for (int i = 0; i <= state.monsterCount - 1; i++) {
                                        for (int j = state.hero.row; j <= state.hero.row + 2; j++) {
                                            if ((j == GameState.monsters[i].getTileY()
                                                    || j - 1 == GameState.monsters[i].getTileY()
                                                    || j - 2 == GameState.monsters[i].getTileY())
                                                    && state.hero.column - (GameState.monsters[i].getTileX() + 2) > 0
                                                    && state.hero.column - (GameState.monsters[i].getTileX() + 2) < 2) {
                                                blockCount++;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    blockCount = 0;
                                    for (int i = 0; i <= state.monsterCount - 1; i++) {
                                        for (int j = state.hero.column; j <= state.hero.column + 2; j++) {
                                            if ((j == GameState.monsters[i].getTileX()
                                                    || j - 1 == GameState.monsters[i].getTileX()
                                                    || j - 2 == GameState.monsters[i].getTileX())
                                                    && state.hero.row - (GameState.monsters[i].getTileY() + 2) > 0
                                                    && state.hero.row - (GameState.monsters[i].getTileY() + 2) < 2) {
                                                blockCount++;
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    blockCount = 0;
                                    for (int i = 0; i <= state.monsterCount - 1; i++) {
                                        for (int j = state.hero.row; j <= state.hero.row + 2; j++) {
                                            if ((j == GameState.monsters[i].getTileY()
                                                    || j - 1 == GameState.monsters[i].getTileY()
                                                    || j - 2 == GameState.monsters[i].getTileY())
                                                    && GameState.monsters[i].getTileX() - (state.hero.column + 2) > 0
                                                    && GameState.monsters[i].getTileX() - (state.hero.column + 2) < 2) {
                                                blockCount++;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                    blockCount = 0;
                                    for (int i = 0; i <= state.monsterCount - 1; i++) {
                                        for (int j = state.hero.column; j <= state.hero.column + 2; j++) {
                                            if ((j == GameState.monsters[i].getTileX()
                                                    || j - 1 == GameState.monsters[i].getTileX()
                                                    || j - 2 == GameState.monsters[i].getTileX())
                                                    && GameState.monsters[i].getTileY() - (state.hero.row + 2) > 0
                                                    && GameState.monsters[i].getTileY() - (state.hero.row + 2) < 2) {
                                                blockCount++;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (blockCount > 0) {
                                blocked = true;
                            }
                            if (!blocked) {
                                if (state.hero.canMove(state.keyDirection))
                                    state.hero.update();
                                else
                                    blockedMoves++;
                            }
                            // After BLOCKED_MOVE_LIMIT ticks of being stopped by the map (not by
                            // enemies), the hero is moved one tile across its direction of travel
                            // and the counter starts over. keyReleased also resets the counter.
                            if (blockedMoves == BLOCKED_MOVE_LIMIT) {
                                switch (state.keyDirection) {
                                    case 1:
                                        if (state.map.tileAt(state.hero.column - 1, state.hero.row) == 0
                                                || state.map.tileAt(state.hero.column - 1, state.hero.row) == 3) {
                                            if (state.map.tileAt(state.hero.column - 1, state.hero.row + 2) == 0
                                                    || state.map.tileAt(state.hero.column - 1, state.hero.row + 2) == 3) {
                                                break;
                                            }
                                            state.hero.row--;
                                            break;
                                        }
                                        state.hero.row++;
                                        break;
                                    case 2:
                                        if (state.map.tileAt(state.hero.column, state.hero.row - 1) == 0
                                                || state.map.tileAt(state.hero.column, state.hero.row - 1) == 3) {
                                            if (state.map.tileAt(state.hero.column + 2, state.hero.row - 1) == 0
                                                    || state.map.tileAt(state.hero.column + 2, state.hero.row - 1) == 3) {
                                                break;
                                            }
                                            state.hero.column--;
                                            break;
                                        }
                                        state.hero.column++;
                                        break;
                                    case 3:
                                        if (state.map.tileAt(state.hero.column + 3, state.hero.row) == 0
                                                || state.map.tileAt(state.hero.column + 3, state.hero.row) == 3) {
                                            if (state.map.tileAt(state.hero.column + 3, state.hero.row + 2) == 0
                                                    || state.map.tileAt(state.hero.column + 3, state.hero.row + 2) == 3) {
                                                break;
                                            }
                                            state.hero.row--;
                                            break;
                                        }
                                        state.hero.row++;
                                        break;
                                    case 4:
                                        if (state.map.tileAt(state.hero.column, state.hero.row + 3) == 0
                                                || state.map.tileAt(state.hero.column, state.hero.row + 3) == 3) {
                                            if (state.map.tileAt(state.hero.column + 2, state.hero.row + 3) == 0
                                                    || state.map.tileAt(state.hero.column + 2, state.hero.row + 3) == 3) {
                                                break;
                                            }
                                            state.hero.column--;
                                            break;
                                        }
                                        state.hero.column++;
                                        break;
                                    default:
                                        break;
                                }
                                blockedMoves = 0;
                            }
                        }
                        // Each bonus pickup appears once when the score reaches its range
                        if (state.score >= 500 && state.score <= 900 && !state.pickupsPlaced[0]) {
                            // This chain runs once per tick. Each range starts one pickup, only
                            // once, until resetGame clears pickupsPlaced. The ranges are 400 to 500
                            // points wide, so 100- or 200-point kill steps always land inside one;
                            // a single jump across a whole range skips that pickup. A new pickup
                            // replaces the pickupImage and pickupKind of one not yet collected.
                            placePickup();
                            state.pickupShown = true;
                            pickupImage = bombEnhancerImage;
                            state.pickupKind = 1;
                            state.pickupTime = state.clock;
                            state.pickupsPlaced[0] = true;
                        } else if (state.score >= 1000 && state.score <= 1400 && !state.pickupsPlaced[1]) {
                            placePickup();
                            state.pickupShown = true;
                            pickupImage = protectImage;
                            state.pickupKind = 2;
                            state.pickupTime = state.clock;
                            state.pickupsPlaced[1] = true;
                        } else if (state.score >= 1500 && state.score <= 1900 && !state.pickupsPlaced[2]) {
                            placePickup();
                            state.pickupShown = true;
                            pickupImage = lifeImage;
                            state.pickupKind = 3;
                            state.pickupTime = state.clock;
                            state.pickupsPlaced[2] = true;
                        } else if (state.score >= 2500 && state.score <= 2900 && !state.pickupsPlaced[3]) {
                            placePickup();
                            state.pickupShown = true;
                            pickupImage = strongTankImage;
                            state.pickupKind = 4;
                            state.pickupTime = state.clock;
                            state.pickupsPlaced[3] = true;
                        } else if (state.score >= 3000 && state.score <= 3500 && !state.pickupsPlaced[4]) {
                            placePickup();
                            state.pickupShown = true;
                            pickupImage = powerImage;
                            state.pickupKind = 5;
                            state.pickupTime = state.clock;
                            state.pickupsPlaced[4] = true;
                        }
                        // Pickups and protection run out after ten clock seconds
                        if (state.pickupTime - 10 == state.clock && state.pickupKind > 0) {
                            // pickupTime holds the clock value when the pickup appeared. The
                            // clock counts down, so the pickup vanishes ten units later: placed at
                            // 95, it goes at 85. The test needs an exact match, so it depends on
                            // the clock dropping one unit at a time.
                            state.pickupShown = false;
                            state.pickupKind = 0;
                        }
                        // protectionTime holds the clock value when protection was collected, so
                        // protection lasts ten clock units. Reaching that point also clears any
                        // pending pickup kind, because pickupKind is set to 0.
                        if (state.protectionTime - 10 == state.clock) {
                            state.protectionOn = false;
                            state.pickupKind = 0;
                        }
                        // isColumnClear returns true once any tile in rows 12 to 16 of column 29
                        // is no longer 2, or once a row 12 or row 16 tile in column 30 or 31
                        // differs from 2. Level 7 shows the congratulations banner and adds 500 on
                        // top of the usual 500. levelOver switches paint to the banner and stops
                        // the game logic here. bannerScrolling makes keyPressed ignore keys until
                        // the banner is done.
                        if (isColumnClear(12, 16, 29, 30, 31, 2)) {
                            if (state.map.level == 7) {
                                state.gameWon = true;
                                state.score += 500;
                                controller.playMusic(4);
                            } else {
                                state.levelCleared = true;
                            }
                            state.score += 500;
                            controller.playMusic(2);
                            if (state.score > state.highScore) {
                                state.highScore = state.score;
                                try {
                                    // The high score is written as its decimal digits. If opening
                                    // or writing the store fails, the error is ignored and the
                                    // in-memory value is still raised.
                                    RecordStore hs = RecordStore.openRecordStore("AstProtector$40", true);
                                    state.writeRecord(hs, String.valueOf(state.highScore).getBytes(), 3);
                                    hs.closeRecordStore();
                                } catch (Exception _ex) {
                                }
                            }
                            state.heroHits = 0;
                            state.levelOver = true;
                            bannerScrolling = true;
                        }
                        // The game is over when lives run out (drawn beside the life icon), when
                        // three enemy shots have reached the Emperor (emperorHits), or when the
                        // frames left hit zero. The game-over banner and vibration are
                        // skipped if the level-clear check above fired on this same tick, so a
                        // level cleared on the last frame still counts as cleared.
                        if (state.lives < 1 || state.emperorHits >= 3 || state.framesLeft <= 0) {
                            state.paused = false;
                            state.heroHits = 0;
                            if (!state.levelCleared && !state.gameWon) {
                                controller.vibrate();
                                state.gameOver = true;
                                controller.playMusic(3);
                            }
                            if (state.score > state.highScore) {
                                state.highScore = state.score;
                                try {
                                    RecordStore hs = RecordStore.openRecordStore("AstProtector$40", true);
                                    state.writeRecord(hs, String.valueOf(state.highScore).getBytes(), 3);
                                    hs.closeRecordStore();
                                } catch (Exception _ex) {
                                }
                            }
                            bannerScrolling = true;
                            state.levelOver = true;
                        }
                        // fireReady is re-armed every fourth tick, which allows one bullet or bomb
                        // per four ticks (about 0.4 s at the 100 ms sleep). tick starts at 4, so
                        // the first pass re-arms at once.
                        if (tick % 4 == 0) {
                            fireReady = true;
                            tick = 1;
                        } else {
                            tick++;
                        }

                        // Enemies think, and may fire, every third tick; scanPhase starts at 2 so
                        // the first tick scans. Only enemies with no shot in flight (shotId
                        // -1) get a new one.
                        if (scanPhase == 2) {
                            // paint removes shots and enemies on the UI thread, so the scan holds
                            // the same lock.
                            synchronized (this) {
                            for (int r = 0; r <= state.monsterCount - 1; r++)
                                if (GameState.monsters[r].think(state.hero.column, state.hero.row) && GameState.monsters[r].shotId == -1)
                                    addEnemyShot(GameState.monsters[r]);
                            }

                            scanPhase = 0;
                        } else {
                            scanPhase++;
                        }
                    }
                    repaint();
                } else {
                    // bannerScrolling is cleared only here, once paint has finished the banner and
                    // cleared active, so keys stay ignored while the banner scrolls.
                    bannerScrolling = false;
                    try {
                        synchronized (this) {
                            wait();
                        }
                    } catch (Exception _ex) {
                    }
                }
                // The banner (levelOver) scrolls with 20 ms steps; normal play uses 100 ms.
                try {
                    if (state.levelOver)
                        Thread.sleep(20L);
                    else
                        Thread.sleep(100L);
                } catch (Exception _ex) {
                }
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * The loop parks on its next tick while the canvas is hidden; showNotify resumes it.
     */
    public final void hideNotify() {
        active = false;
    }

    public final synchronized void showNotify() {
        active = true;
        wakeThread();
    }

    /**
     * Closes the gap at idx by shifting later slots down one place and nulling the old last slot.
     * It never changes the count; every caller lowers its own counter afterwards. When idx is
     * already the last used slot nothing moves and nothing is nulled, and the lowered count leaves
     * that slot outside the range the loops visit.
     */
    private static void removeShot(int idx, Shot[] slots, int count) {
        try {
            for (int k = idx+1; k <= count-1; k++) {
                slots[k-1] = slots[k];
                if (k == count-1)
                    slots[k] = null;
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Same shift as removeShot, on the shared monsters array. The caller lowers monsterCount.
     */
    private void removeEnemy(int idx) {
        try {
            for (int k = idx+1; k <= state.monsterCount-1; k++) {
                GameState.monsters[k-1] = GameState.monsters[k];
                if (k == state.monsterCount-1)
                    GameState.monsters[k] = null;
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Draws a shot where it is, then moves it two tiles. Once the shot is past its edge limit it
     * returns true and draws nothing. The pixel position is tile x × 4 and tile y × 6 plus a
     * per-direction offset. Example: tile (10, 5) moving left draws at (40, 38).
     */
    private boolean moveShot(Graphics g, Shot sprite, int type) {
        boolean removed = false;
        try {
            switch (sprite.direction) {
                case 1:
                    if (sprite.column >= 0) {
                        if (type == 3)
                            g.drawImage(bombImage, sprite.column << 2, sprite.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                        else
                            g.drawImage(bulletImage, sprite.column << 2, sprite.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                        sprite.column -= 2;
                        removed = false;
                    } else {
                        removed = true;
                    }
                    break;
                case 2:
                    if (sprite.row > 1) {
                        if (type == 3)
                            g.drawImage(bombImage, sprite.column << 2, sprite.row * 6 + 4, Graphics.LEFT | Graphics.TOP);
                        else
                            g.drawImage(bulletImage, sprite.column << 2, sprite.row * 6 + 4, Graphics.LEFT | Graphics.TOP);
                        sprite.row -= 2;
                        removed = false;
                    } else {
                        removed = true;
                    }
                    break;
                case 3:
                    if (sprite.column < 31) {
                        if (type == 3)
                            g.drawImage(bombImage, (sprite.column << 2) + 5, sprite.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                        else
                            g.drawImage(bulletImage, (sprite.column << 2) + 5, sprite.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                        sprite.column += 2;
                        removed = false;
                    } else {
                        removed = true;
                    }
                    break;
                case 4:
                    if (sprite.row < 27) {
                        if (type == 3)
                            g.drawImage(bombImage, sprite.column << 2, sprite.row * 6 + 14, Graphics.LEFT | Graphics.TOP);
                        else
                            g.drawImage(bulletImage, sprite.column << 2, sprite.row * 6 + 14, Graphics.LEFT | Graphics.TOP);
                        sprite.row += 2;
                        removed = false;
                    } else {
                        removed = true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception _ex) {
        }
        return removed;
    }

    /**
     * Runs the enemy shots against the map. Tiles 1 and 4 stop a shot and are cleared. Tile 6
     * absorbs shots while ownBunkerHits is 9 or less and is cleared after that. Only the
     * first impact in a frame is handled, then the method returns.
     */
    private void updateEnemyShots(Graphics g) {
        int i = 0;
        try {
            for (i = 0; i <= state.enemyShotCount - 1; i++) {
                int hit = 0;
                int px = state.enemyShots[i].column << 2;
                int py = state.enemyShots[i].row * 6;
                switch (state.enemyShots[i].direction) {
                    case 1:
                    case 3:
                        if (state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column] == 1
                                || state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column - 1] == 1
                                || state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column] == 4
                                || state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column - 1] == 4
                                || state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column + 1] == 4) {
                            hit = 1;
                            py -= 3;
                        }
                        break;
                    case 2:
                    case 4:
                        if (state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column] == 1
                                || state.map.tiles[state.enemyShots[i].row - 1][state.enemyShots[i].column] == 1
                                || state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column] == 4
                                || state.map.tiles[state.enemyShots[i].row - 1][state.enemyShots[i].column] == 4
                                || state.map.tiles[state.enemyShots[i].row + 1][state.enemyShots[i].column] == 4) {
                            hit = 1;
                            px -= 3;
                        }
                        break;
                    default:
                        break;
                }
                if (hit != 0) {
                    clearBlocksAlong(state.enemyShots[i].column, state.enemyShots[i].row, state.enemyShots[i].direction,
                                     state.enemyShots[i], state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column]);
                    // unlinkShot must run before removeShot. It reads enemyShots[i].id, and
                    // removeShot overwrites slot i with the next shot. In the other order the
                    // link of the wrong shot would be cleared, and this enemy would keep
                    // shotId set and never fire again.
                    unlinkShot(i);
                    removeShot(i, state.enemyShots, state.enemyShotCount);
                    if (state.enemyShotCount > 0)
                        state.enemyShotCount--;
                    g.drawImage(blastImage, px, py, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(blastImage, px + 1, py + 1, Graphics.LEFT | Graphics.TOP);
                    return;
                }
                // ownBunkerHits counts shots absorbed by tile 6. It absorbs ten shots (0 to 9),
                // and from the eleventh on shots break through.
                if ((state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column] == 6
                        || state.map.tiles[state.enemyShots[i].row - 1][state.enemyShots[i].column - 1] == 6)
                        && state.ownBunkerHits <= 9) {
                    state.ownBunkerHits++;
                    unlinkShot(i);
                    removeShot(i, state.enemyShots, state.enemyShotCount);
                    if (state.enemyShotCount > 0)
                        state.enemyShotCount--;
                    g.drawImage(blastImage, px, py, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(blastImage, px + 1, py + 1, Graphics.LEFT | Graphics.TOP);
                    return;
                }
                if ((state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column] == 6
                        || state.map.tiles[state.enemyShots[i].row - 1][state.enemyShots[i].column - 1] == 6)
                        && state.ownBunkerHits > 9) {
                    clearBlocksAlong(state.enemyShots[i].column, state.enemyShots[i].row, state.enemyShots[i].direction,
                                     state.enemyShots[i], state.map.tiles[state.enemyShots[i].row][state.enemyShots[i].column]);
                    unlinkShot(i);
                    removeShot(i, state.enemyShots, state.enemyShotCount);
                    if (state.enemyShotCount > 0)
                        state.enemyShotCount--;
                    g.drawImage(blastImage, px, py, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(blastImage, px + 1, py + 1, Graphics.LEFT | Graphics.TOP);
                    return;
                }
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Runs the hero's bullets or bombs against the pickup, map blocks and enemies. count is a
     * local copy, so it is reloaded from the state counter after each removal. Only the first
     * block impact in a call is handled; the method then returns, and the remaining shots are
     * checked next frame.
     */
    private void updateShots(Graphics g, Shot[] slots, int count) {
        try {
            int i = 0;
            while (i <= count - 1) {
                int sprType = slots[i].kind;
                // Shot reaching the bonus pickup collects it
                switch (slots[i].direction) {
                    case 1:
                        if ((state.pickupY <= slots[i].row || state.pickupY <= slots[i].row - 1)
                                && (state.pickupY + 2 >= slots[i].row || state.pickupY + 2 >= slots[i].row - 1)
                                && (state.pickupX + 2 == slots[i].column || state.pickupX + 2 == slots[i].column - 1)
                                && state.pickupShown) {
                            applyPowerup();
                            state.pickupShown = false;
                            removeShot(i, slots, count);
                            if (sprType == 0) {
                                if (state.bulletCount > 0)
                                    state.bulletCount--;
                                count = state.bulletCount;
                            } else {
                                state.bombCount--;
                                count = state.bombCount;
                            }
                        }
                        break;

                    case 2:
                        if ((state.pickupX <= slots[i].column || state.pickupX <= slots[i].column - 1)
                                && (state.pickupX + 2 >= slots[i].column || state.pickupX + 2 >= slots[i].column - 1)
                                && (state.pickupY + 2 == slots[i].row || state.pickupY + 2 == slots[i].row - 1)
                                && state.pickupShown) {
                            applyPowerup();
                            state.pickupShown = false;
                            removeShot(i, slots, count);
                            if (sprType == 0) {
                                if (state.bulletCount > 0)
                                    state.bulletCount--;
                                count = state.bulletCount;
                            } else {
                                state.bombCount--;
                                count = state.bombCount;
                            }
                        }
                        break;

                    case 3:
                        if ((state.pickupY <= slots[i].row || state.pickupY <= slots[i].row - 1)
                                && (state.pickupY + 2 >= slots[i].row || state.pickupY + 2 >= slots[i].row - 1)
                                && (state.pickupX == slots[i].column || state.pickupX == slots[i].column - 1)
                                && state.pickupShown) {
                            applyPowerup();
                            state.pickupShown = false;
                            removeShot(i, slots, count);
                            if (sprType == 0) {
                                if (state.bulletCount > 0)
                                    state.bulletCount--;
                                count = state.bulletCount;
                            } else {
                                state.bombCount--;
                                count = state.bombCount;
                            }
                        }
                        break;

                    case 4:
                        if ((state.pickupX <= slots[i].column || state.pickupX <= slots[i].column - 1)
                                && (state.pickupX + 2 >= slots[i].column || state.pickupX + 2 >= slots[i].column - 1)
                                && (state.pickupY == slots[i].row || state.pickupY == slots[i].row - 1)
                                && state.pickupShown) {
                            applyPowerup();
                            state.pickupShown = false;
                            removeShot(i, slots, count);
                            if (sprType == 0) {
                                if (state.bulletCount > 0)
                                    state.bulletCount--;
                                count = state.bulletCount;
                            } else {
                                state.bombCount--;
                                count = state.bombCount;
                            }
                        }
                        break;
                    default:
                        break;
                }
                int spriteType = slots[i].kind;
                boolean intersects = false;
                int px = slots[i].column << 2;
                int py = slots[i].row * 6;
                switch (slots[i].direction) {
                    case 1:
                    case 3:
                        if (state.map.tiles[slots[i].row][slots[i].column] == 1
                                || state.map.tiles[slots[i].row][slots[i].column - 1] == 1
                                || state.map.tiles[slots[i].row][slots[i].column] == 4
                                || state.map.tiles[slots[i].row][slots[i].column - 1] == 4
                                || state.map.tiles[slots[i].row][slots[i].column + 1] == 4) {
                            intersects = true;
                            py -= 3;
                        }
                        break;
                    case 2:
                    case 4:
                        if (state.map.tiles[slots[i].row][slots[i].column] == 1
                                || state.map.tiles[slots[i].row - 1][slots[i].column] == 1
                                || state.map.tiles[slots[i].row][slots[i].column] == 4
                                || state.map.tiles[slots[i].row - 1][slots[i].column] == 4
                                || state.map.tiles[slots[i].row + 1][slots[i].column] == 4) {
                            intersects = true;
                            px -= 3;
                        }
                        break;
                    default:
                        break;
                }
                // Tiles 1 and 4 stop any player shot. The blast is drawn 3 px up for horizontal
                // shots and 3 px left for vertical ones.
                if (intersects) {
                    clearBlocksAlong(slots[i].column, slots[i].row, slots[i].direction, slots[i],
                                     state.map.tiles[slots[i].row][slots[i].column]);
                    removeShot(i, slots, count);
                    if (spriteType == 0) {
                        if (state.bulletCount > 0)
                            state.bulletCount--;
                    } else {
                        state.bombCount--;
                    }
                    g.drawImage(blastImage, px, py, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(blastImage, px + 1, py + 1, Graphics.LEFT | Graphics.TOP);
                    return;
                }
                // Tile 2 only breaks for bombs or after nine hits
                if ((state.map.tiles[slots[i].row][slots[i].column] == 2 || state.map.tiles[slots[i].row - 1][slots[i].column - 1] == 2)
                        && (spriteType == 3 || state.enemyBunkerHits >= 9)) {
                    clearBlocksAlong(slots[i].column, slots[i].row, slots[i].direction, slots[i],
                                     state.map.tiles[slots[i].row][slots[i].column]);
                    removeShot(i, slots, count);
                    if (spriteType == 0) {
                        if (state.bulletCount > 0)
                            state.bulletCount--;
                    } else {
                        state.bombCount--;
                    }
                    g.drawImage(blastImage, px, py, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(blastImage, px + 1, py + 1, Graphics.LEFT | Graphics.TOP);
                    return;
                }
                // enemyBunkerHits counts bullets absorbed by tile 2, across all such blocks; only
                // resetGame zeroes it. With 0 to 8 the bullet is absorbed, so the tenth bullet
                // breaks the block. A bomb breaks it at once.
                if ((state.map.tiles[slots[i].row][slots[i].column] == 2 || state.map.tiles[slots[i].row - 1][slots[i].column - 1] == 2)
                        && state.enemyBunkerHits < 9) {
                    removeShot(i, slots, count);
                    state.enemyBunkerHits++;
                    if (spriteType == 0) {
                        if (state.bulletCount > 0)
                            state.bulletCount--;
                    } else {
                        state.bombCount--;
                    }
                    g.drawImage(blastImage, px, py, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(blastImage, px + 1, py + 1, Graphics.LEFT | Graphics.TOP);
                    return;
                }
                // Shot hitting an enemy; armoured enemies take one extra bullet
                for (int j = 0; j <= state.monsterCount - 1; j++) {
                    switch (slots[i].direction) {
                        case 1:
                            if (slots[i].row >= GameState.monsters[j].getTileY()
                                    && slots[i].row <= GameState.monsters[j].getTileY() + 2
                                    && slots[i].column <= GameState.monsters[j].getTileX() + 2
                                    && slots[i].column >= GameState.monsters[j].getTileX()) {
                                // A bullet's first hit on an armoured enemy (type 1) only sets
                                // hits to 1. A second bullet or any bomb kills it. Kills score
                                // 200 for armoured enemies and 100 for others. The shot is removed
                                // either way.
                                if (slots[i].kind != 3 && GameState.monsters[j].type == 1 && GameState.monsters[j].hits == 0) {
                                    GameState.monsters[j].hits++;
                                } else {
                                    if (GameState.monsters[j].type == 1) {
                                        state.score += 200;
                                    } else {
                                        state.score += 100;
                                    }
                                    // lastKillHits receives the dead enemy's hit count, 0 or 1.
                                    state.lastKillHits = GameState.monsters[j].hits;
                                    g.drawImage(oppoBlastImage, (slots[i].column << 2) + 4, slots[i].row * 6 + 4, Graphics.LEFT | Graphics.TOP);
                                    // removeEnemy only shifts the array. The decrement must come
                                    // before spawnEnemy, which raises monsterCount and writes the
                                    // new Tank at monsterCount - 1, so every kill is replaced at
                                    // once and the enemy count stays level.
                                    removeEnemy(j);
                                    state.monsterCount--;
                                    spawnEnemy();
                                }
                                spriteType = slots[i].kind;
                                removeShot(i, slots, count);
                                if (spriteType == 0) {
                                    if (state.bulletCount > 0)
                                        state.bulletCount--;
                                    count = state.bulletCount;
                                } else {
                                    state.bombCount--;
                                    count = state.bombCount;
                                }
                            }
                            break;
                        case 2:
                            if (slots[i].column >= GameState.monsters[j].getTileX()
                                    && slots[i].column <= 2 + GameState.monsters[j].getTileX()
                                    && slots[i].row <= GameState.monsters[j].getTileY() + 2
                                    && slots[i].row >= GameState.monsters[j].getTileY()) {
                                if (slots[i].kind != 3
                                        && GameState.monsters[j].type == 1
                                        && GameState.monsters[j].hits == 0) {
                                    GameState.monsters[j].hits++;
                                } else {
                                    if (GameState.monsters[j].type == 1) {
                                        state.score += 200;
                                    } else {
                                        state.score += 100;
                                    }
                                    state.lastKillHits = GameState.monsters[j].hits;
                                    g.drawImage(oppoBlastImage, (slots[i].column << 2) + 4, slots[i].row * 6 + 4, Graphics.LEFT | Graphics.TOP);
                                    removeEnemy(j);
                                    state.monsterCount--;
                                    spawnEnemy();
                                }
                                spriteType = slots[i].kind;
                                removeShot(i, slots, count);
                                if (spriteType == 0) {
                                    if (state.bulletCount > 0)
                                        state.bulletCount--;
                                    count = state.bulletCount;
                                } else {
                                    state.bombCount--;
                                    count = state.bombCount;
                                }
                            }
                            break;
                        case 3:
                            if (slots[i].row >= GameState.monsters[j].getTileY()
                                    && slots[i].row <= GameState.monsters[j].getTileY() + 2
                                    && slots[i].column <= GameState.monsters[j].getTileX() + 2
                                    && slots[i].column >= GameState.monsters[j].getTileX()) {
                                if (slots[i].kind != 3 && GameState.monsters[j].type == 1 && GameState.monsters[j].hits == 0) {
                                    GameState.monsters[j].hits++;
                                } else {
                                    if (GameState.monsters[j].type == 1) {
                                        state.score += 200;
                                    } else {
                                        state.score += 100;
                                    }
                                    state.lastKillHits = GameState.monsters[j].hits;
                                    g.drawImage(oppoBlastImage, (slots[i].column << 2) + 4, slots[i].row * 6 + 4, Graphics.LEFT | Graphics.TOP);
                                    removeEnemy(j);
                                    state.monsterCount--;
                                    spawnEnemy();
                                }
                                spriteType = slots[i].kind;
                                removeShot(i, slots, count);
                                if (spriteType == 0) {
                                    if (state.bulletCount > 0)
                                        state.bulletCount--;
                                    count = state.bulletCount;
                                } else {
                                    state.bombCount--;
                                    count = state.bombCount;
                                }
                            }
                            break;
                        case 4:
                            if (slots[i].column >= GameState.monsters[j].getTileX()
                                    && slots[i].column <= 2 + GameState.monsters[j].getTileX()
                                    && slots[i].row >= GameState.monsters[j].getTileY()
                                    && slots[i].row <= GameState.monsters[j].getTileY() + 2) {
                                if (slots[i].kind != 3
                                        && GameState.monsters[j].type == 1
                                        && GameState.monsters[j].hits == 0) {
                                    GameState.monsters[j].hits++;
                                } else {
                                    if (GameState.monsters[j].type == 1) {
                                        state.score += 200;
                                    } else {
                                        state.score += 100;
                                    }
                                    state.lastKillHits = GameState.monsters[j].hits;
                                    g.drawImage(oppoBlastImage, (slots[i].column << 2) + 4, slots[i].row * 6 + 4, Graphics.LEFT | Graphics.TOP);
                                    removeEnemy(j);
                                    state.monsterCount--;
                                    spawnEnemy();
                                }
                                spriteType = slots[i].kind;
                                removeShot(i, slots, count);
                                if (spriteType == 0) {
                                    if (state.bulletCount > 0)
                                        state.bulletCount--;
                                    count = state.bulletCount;
                                } else {
                                    state.bombCount--;
                                    count = state.bombCount;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Shot leaving the playfield
                if (slots[i].column <= 0 || slots[i].row < 1 || slots[i].column >= 31
                        || slots[i].row >= 27) {
                    removeShot(i, slots, count);
                    if (spriteType == 0) {
                        if (state.bulletCount > 0)
                            state.bulletCount--;
                        count = state.bulletCount;
                    } else {
                        state.bombCount--;
                        count = state.bombCount;
                    }
                }
                i++;
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Acts on state.pickupKind, the kind of pickup just collected. 1 adds two bombs to
     * bombsAllowed. 2 starts protection. 3 adds a life. 4 gives the hero armour. 5 scores every
     * enemy on the field and leaves two. Any other value does nothing.
     */
    private void applyPowerup() {
        if (state.pickupKind == 1) {
            state.bombsAllowed += 2;
            return;
        }
        if (state.pickupKind == 3) {
            state.lives++;
            return;
        }
        if (state.pickupKind == 2) {
            state.protectionTime = state.clock;
            state.protectionOn = true;
            return;
        }
        if (state.pickupKind == 4) {
            state.hero.armour = 1;
            return;
        }
        if (state.pickupKind == 5) {
            int top = state.monsterCount - 1;
            for (int p = 0; p <= top; p++) {
                if (GameState.monsters[p].type == 1)
                    state.score += 200;
                else
                    state.score += 100;
            }
            // Keeps only the first two Tank objects and moves them to (28, 9) and (28, 17). This
            // needs at least two enemies to exist. On level 7 both stay armoured. Enemy shots
            // already in flight are untouched.
            state.monsterCount = 2;
            if (state.map.level == 7) {
                GameState.monsters[0].type = 1;
                GameState.monsters[1].type = 1;
            } else {
                GameState.monsters[0].type = 0;
                GameState.monsters[1].type = 0;
            }
            GameState.monsters[0].tileX = 28;
            GameState.monsters[0].tileY = 9;
            GameState.monsters[1].tileX = 28;
            GameState.monsters[1].tileY = 17;
        }
    }

    /**
     * Tests one enemy shot against the hero's 3×3 tile box. Nothing happens while protection
     * (state.protectionOn) is on. Any hit removes the shot. With armour (armour 1, armourHits 0),
     * the first hit only sets armourHits to 1 and returns false. The next hit strips the armour and
     * returns true. Only a true result counts toward losing a life.
     */
    private boolean checkPlayerHit(Graphics g, Shot sprite, int idx) {
        boolean result = false;
        try {
            int px = sprite.column;
            int py = sprite.row;
            if (!state.protectionOn)
                switch (sprite.direction) {
                    case 1:
                        if (state.hero.row <= sprite.row && state.hero.row + 2 >= sprite.row
                                && (state.hero.column + 2 == sprite.column
                                || state.hero.column + 2 == sprite.column - 1
                                || state.hero.column + 2 == sprite.column + 1)) {
                            if (state.hero.armour == 1 && state.hero.armourHits == 0) {
                                state.hero.armourHits++;
                            } else {
                                state.hero.armourHits = 0;
                                state.hero.armour = 0;
                                g.drawImage(oppoBlastImage, px << 2, py * 6 + 4, Graphics.LEFT | Graphics.TOP);
                                result = true;
                            }
                            unlinkShot(idx);
                            removeShot(idx, state.enemyShots, state.enemyShotCount);
                            if (state.enemyShotCount > 0)
                                state.enemyShotCount--;
                        }
                        break;
                    case 2:
                        if ((state.hero.column <= sprite.column
                                || state.hero.column <= sprite.column - 1)
                                && (1 + state.hero.column >= sprite.column
                                || 1 + state.hero.column >= sprite.column - 1)
                                && (state.hero.row + 2 == sprite.row
                                || state.hero.row + 2 == sprite.row - 1
                                || state.hero.row + 2 == sprite.row + 1)) {
                            if (state.hero.armour == 1 && state.hero.armourHits == 0) {
                                state.hero.armourHits++;
                            } else {
                                state.hero.armourHits = 0;
                                state.hero.armour = 0;
                                g.drawImage(oppoBlastImage, (px << 2) + 4, py * 6 + 4, Graphics.LEFT | Graphics.TOP);
                                result = true;
                            }
                            unlinkShot(idx);
                            removeShot(idx, state.enemyShots, state.enemyShotCount);
                            if (state.enemyShotCount > 0)
                                state.enemyShotCount--;
                        }
                        break;
                    case 3:
                        if ((state.hero.row <= sprite.row
                                || state.hero.row <= sprite.row - 1)
                                && (state.hero.row + 1 >= sprite.row
                                || state.hero.row + 1 >= sprite.row - 1)
                                && (state.hero.column == sprite.column
                                || state.hero.column == sprite.column + 1
                                || state.hero.column == sprite.column - 1)) {
                            if (state.hero.armour == 1 && state.hero.armourHits == 0) {
                                state.hero.armourHits++;
                            } else {
                                state.hero.armourHits = 0;
                                state.hero.armour = 0;
                                g.drawImage(oppoBlastImage, (px << 2) + 4, py * 6 + 4, Graphics.LEFT | Graphics.TOP);
                                result = true;
                            }
                            unlinkShot(idx);
                            removeShot(idx, state.enemyShots, state.enemyShotCount);
                            if (state.enemyShotCount > 0)
                                state.enemyShotCount--;
                        }
                        break;
                    case 4:
                        if ((state.hero.column <= sprite.column
                                || state.hero.column <= sprite.column - 1)
                                && (1 + state.hero.column >= sprite.column
                                || 1 + state.hero.column >= sprite.column - 1)
                                && (state.hero.row == sprite.row
                                || state.hero.row == sprite.row - 1
                                || state.hero.row == sprite.row + 1)) {
                            if (state.hero.armour == 1 && state.hero.armourHits == 0) {
                                state.hero.armourHits++;
                            } else {
                                state.hero.armourHits = 0;
                                state.hero.armour = 0;
                                g.drawImage(oppoBlastImage, (px << 2) + 4, py * 6 + 4, Graphics.LEFT | Graphics.TOP);
                                result = true;
                            }
                            unlinkShot(idx);
                            removeShot(idx, state.enemyShots, state.enemyShotCount);
                            if (state.enemyShotCount > 0)
                                state.enemyShotCount--;
                        }
                        break;
                    default:
                        break;
                }
        } catch (Exception _ex) {
        }
        return result;
    }

    /**
     * Appends one enemy at monsters[monsterCount - 1]. It prefers x 28, row 9. If the hero or
     * another enemy is in rows 7 to 13, columns 23 to 30, it tries x 28, row 17 (area rows 17 to
     * 22). Failing both, it draws random tiles from 10 to 22 until a 3×3 block of tile 0 passes
     * the distance test against the hero and monsters[0].
     */
    private void spawnEnemy() {
        try {
            int column = 28;
            int row;
            state.spawnsSinceStrong++;
            state.monsterCount++;
            GameState.monsters[state.monsterCount - 1] = new Tank(state);
            // Prefer the upper spawn area, then the lower one, else a random free spot
            boolean topTaken = false;
            // topTaken becomes true, meaning the upper area is taken, when the hero or an earlier
            // enemy is inside it. The loops stop before monsterCount - 1, so the new enemy is not
            // counted.
            if (state.hero.row < 7 || state.hero.row > 13 ||
                    state.hero.column < 23 || state.hero.column > 30) {
                for (int n = 0; n < state.monsterCount - 1; n++) {
                    if (GameState.monsters[n].getTileY() >= 7
                            && GameState.monsters[n].getTileY() <= 13
                            && GameState.monsters[n].getTileX() >= 23
                            && GameState.monsters[n].getTileX() <= 30) {
                        topTaken = true;
                        break;
                    }
                }
            } else {
                topTaken = true;
            }
            // 0 marks an area as unavailable. Otherwise row is the spawn row: 9 for the upper
            // area, 17 for the lower one.
            row = topTaken ? 0 : 9;
            if (row == 0) {
                boolean bottomTaken = false;
                for (int n = 0; n < state.monsterCount - 1; n++) {
                    if (GameState.monsters[n].getTileY() >= 17
                            && GameState.monsters[n].getTileY() <= 22
                            && GameState.monsters[n].getTileX() >= 23
                            && GameState.monsters[n].getTileX() <= 30
                            || state.hero.row >= 17 && state.hero.row <= 22
                            && state.hero.column >= 23 && state.hero.column <= 30) {
                        bottomTaken = true;
                        break;
                    }
                }
                row = bottomTaken ? 0 : 17;
            }
            if (row == 0) {
                boolean found = false;
                while (!found) {
                    column = rng.nextInRange(10, 22);
                    row = rng.nextInRange(10, 22);
                    int freeTiles = 0;
                    for (int j = column; j < column + 3; j++) {
                        for (int k = row; k < row + 3; k++) {
                            if (state.map.tileAt(j, k) == 0) {
                                freeTiles++;
                            }
                        }
                    }
                    if (freeTiles >= 9 && 0 <= state.monsterCount - 2
                            && Math.abs(column - GameState.monsters[0].getTileX()) >= 4
                            && (Math.abs(column - state.hero.column) >= 4 || Math.abs(row - GameState.monsters[0].getTileY()) >= 4)
                            && Math.abs(row - state.hero.row) >= 4) {
                        found = true;
                    }
                }
            }
            int aimType;
            // Successive spawns alternate aimType 3 and 2.
            if (nextAimsAtHero) {
                nextAimsAtHero = false;
                aimType = 3;
            } else if (!nextAimsAtHero) {
                nextAimsAtHero = true;
                aimType = 2;
            } else {
                aimType = 3;
            }
            if (state.map.level == 7) {
                GameState.monsters[state.monsterCount - 1].setup(column, row, 1, state.map, aimType, 1);
                state.strongTankCount++;
                if (GameState.monsters[state.monsterCount - 1].think(state.hero.column, state.hero.row)) {
                    addEnemyShot(GameState.monsters[state.monsterCount - 1]);
                }
                return;
            }
            // spawnsSinceStrong counts spawns since the last armoured one. With an interval of 3,
            // only every third spawn can be armoured, and strongTankCount caps them at
            // strongTankLimit. On level 7, above, every spawn gets the same arguments as an
            // armoured spawn here.
            if (state.strongTankCount < state.strongTankLimit && state.spawnsSinceStrong > state.strongTankInterval - 1) {
                GameState.monsters[state.monsterCount - 1].setup(column, row, 1, state.map, aimType, 1);
                state.strongTankCount++;
                state.spawnsSinceStrong = 0;
            } else {
                GameState.monsters[state.monsterCount - 1].setup(column, row, 1, state.map, aimType, 0);
            }
            // When think returns true for the new enemy, it fires at once, as it would in the
            // periodic scan in run.
            if (GameState.monsters[state.monsterCount - 1].think(state.hero.column, state.hero.row)) {
                addEnemyShot(GameState.monsters[state.monsterCount - 1]);
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Matches by the shot's id, not by array index, because the id is fixed when the shot is
     * created while removeShot shifts slots. Any enemy whose shotId equals that id gets
     * -1 back and may fire again on its next scan.
     */
    private void unlinkShot(int idx) {
        try {
            for (int i = 0; i <= state.monsterCount-1; i++)
                if (GameState.monsters[i].shotId == state.enemyShots[idx].id)
                    GameState.monsters[i].shotId = -1;
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Draws value right-aligned in charLen cells, each 8 px wide. Each digit comes from a strip of
     * 8-px digits 0 to 9: the clip is set to one 8×13 cell and the strip is shifted left by digit
     * × 8. Digits beyond charLen are dropped, and missing ones print as 0. Example: value 305,
     * charLen 3, absX 1 draws 5 at x 17, 0 at x 9 and 3 at x 1.
     */
    private static void drawNumber(Graphics gfx, int absX, int absY, int value, int charLen, Image atlas) {
        int cx = absX + 8 * (charLen - 1);
        for (int i = 0; i < charLen; i++) {
            int digit = value % 10;          // lowest decimal digit
            gfx.setClip(cx, absY, 8, 13);
            // Example: digit 5 shifts the strip 40 px left, so its sixth cell falls inside the
            // clip.
            gfx.drawImage(atlas, cx - (digit << 3), absY, Graphics.LEFT | Graphics.TOP);
            value /= 10;
            cx -= 8;
        }
        // Reset clip to full screen
        gfx.setClip(0, 0, 176, 208);
    }

    /**
     * Two modes. While levelOver is set, paint only draws the scrolling end-of-level banner.
     * Otherwise it draws the HUD, counts the clock down, draws the map and hero, and handles every
     * shot. Collisions are checked before shots move, so a hit is tested where the shot was drawn
     * on the last frame.
     */
    public final synchronized void paint(Graphics g) {
        try {
            if (state.levelOver) {
                // Enemies drop their shot links while the banner shows, so none is kept from
                // firing in the next level.
                for (int i = 0; i <= state.monsterCount-1; i++)
                    GameState.monsters[i].shotId = -1;
                g.setColor(0,0,0);      //Set to Black Color
                g.fillRect(0, 0, 128, 160); //Fill with Black Rectangle

                if (state.gameOver)
                    g.drawImage(gameOverImage, bannerX, 50, Graphics.LEFT | Graphics.TOP);
                else if (state.levelCleared) {
                    g.drawImage(levelCrossImage, bannerX, 50, Graphics.LEFT | Graphics.TOP);
                    g.setColor(255,255,255); //Set to White Color
                } else
                if (state.gameWon)
                    g.drawImage(congratsImage, bannerX, 50, Graphics.LEFT | Graphics.TOP);

                // bannerX starts at 128 and moves 3 px per frame, reaching -1 after 43 frames. The
                // next paint clears active, which parks the loop until a key wakes it.
                if (bannerX <= 0)
                    active = false;
                else
                    bannerX -= 3;
                g.setColor(255,255,255);
                g.drawString(""+state.score, 4, 7, Graphics.LEFT | Graphics.TOP);

                // These labels match keyPressed. On game over or the final congratulations, left
                // is Menu and right is Exit. After a cleared level, left is Next and right is
                // Pause, which saves and returns to the menu.
                if (state.gameOver || state.gameWon) {
                    g.drawString("Menu", 1, 144, Graphics.LEFT | Graphics.TOP);
                    g.drawString("Exit", 110, 144, Graphics.LEFT | Graphics.TOP);
                    state.paused = false;
                } else {
                    g.drawString("Next", 1, 144, Graphics.LEFT | Graphics.TOP);
                    g.drawString("Pause", 94, 144, Graphics.LEFT | Graphics.TOP);
                }
                return;
            }

            g.setColor(0, 206, 0);
            g.fillRect(0, 0, 128, 160);
            g.setColor(0, 0, 0);
            g.setFont(hudFont);
            int scoreDigits = String.valueOf(state.score).length();
            drawNumber(g, 1, 0, state.score, scoreDigits, digitImages);
            // Anchored at the bottom, so y 160 is the bottom edge of these icons.
            g.drawImage(pauseImage, 100, 160, Graphics.LEFT | Graphics.BOTTOM);

            g.drawImage(lifeIconImage, 10, 159, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("x", 20, 160, Graphics.LEFT | Graphics.BOTTOM);
            drawNumber(g, 27, 153, state.lives, 2, digitImages);
            g.drawImage(clockImage, 90, 0, Graphics.LEFT | Graphics.TOP); // topright clock
            g.drawImage(bombIconImage, 60, 160, Graphics.LEFT | Graphics.BOTTOM);
            // Example: 3 bombs allowed with 1 used leaves 2. Only one digit is drawn, so 10 shows
            // as 0.
            int bombsLeft = state.bombsAllowed - state.bombsUsed;
            g.drawString("x", 70, 160, Graphics.LEFT | Graphics.BOTTOM);
            drawNumber(g, 77, 153, bombsLeft, 1, digitImages);
            // Clock shows the remaining frames divided by four, rounded up
            state.clock = state.framesLeft / 4;
            // Example: 41 frames left give 10 remainder 1, shown as 11; 40 show 10.
            if (state.framesLeft % 4 != 0)
                state.clock++;
            // The countdown runs in paint, so the clock, pickup expiry and the time-out check in
            // run all advance once per painted frame, not once per loop tick. The value is shown
            // before the decrement, so the first frame shows the full time.
            state.framesLeft--;
            g.drawString(""+state.clock, 100, -2, Graphics.LEFT | Graphics.TOP); // digital clock
            //Drawing Maze
            state.map.draw(g);

            Hero player = state.hero;

            player.fireX1 = 0;
            player.fireX2 = 0;
            player.fireY1 = 0;
            player.fireY2 = 0;

            try {
                // Set frame index and spark positions based on the hero's direction
                switch (player.facing) {
                    // Left
                    case 1:
                        player.frameIndex = 0;
                        player.fireX1 = (player.column << 2) + 3;
                        player.fireX2 = (player.column << 2) + 5;
                        player.fireY1 = player.row * 6 + 4;
                        player.fireY2 = player.row * 6 + 9;
                        break;
                    // Up
                    case 2:
                        player.frameIndex = 2;
                        player.fireX1 = (player.column << 2) + 6;
                        player.fireX2 = (player.column << 2) + 1;
                        player.fireY1 = player.row * 6;
                        player.fireY2 = player.row * 6 + 4;
                        break;
                    // Right
                    case 3:
                        player.frameIndex = 4;
                        player.fireX1 = (player.column << 2) - 6;
                        player.fireX2 = (player.column << 2) - 9;
                        player.fireY1 = player.row * 6;
                        player.fireY2 = player.row * 6 - 4;
                        break;
                    // Down
                    case 4:
                        player.frameIndex = 6;
                        player.fireX1 = player.column << 2;
                        player.fireX2 = (player.column << 2) + 6;
                        player.fireY1 = player.row * 6 + 6;
                        player.fireY2 = player.row * 6 + 9;
                        break;
                    default:
                        break;
                }

                // Animation frame toggle
                if (player.frameToggle) {
                    // Normal tank
                    if (player.armour == 0 && player.armourHits == 0) {
                        // frameIndex picks frame 0, 2, 4 or 6 for left, up, right or down,
                        // and +1 is the alternate animation frame, so frames and strongTankImages
                        // need eight entries. frameToggle flips on every paint.
                        g.drawImage(player.frames[player.frameIndex], player.column << 2, player.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                    } // Armoured tank
                    else if (player.armour == 1 && player.armourHits == 0) {
                        g.drawImage(Tank.strongTankImages[player.frameIndex], player.column << 2, player.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                    } // Armour has absorbed a hit
                    else {
                        g.drawImage(Tank.strongTankImages[player.frameIndex], player.column << 2, player.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(Tank.fireImage1, player.fireX1, player.fireY1 + 8, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(Tank.fireImage2, player.fireX2, player.fireY2 + 8, Graphics.LEFT | Graphics.TOP);
                    }
                    player.frameToggle = false;
                } else {
                    // Normal tank
                    if (player.armour == 0 && player.armourHits == 0) {
                        g.drawImage(player.frames[player.frameIndex + 1], player.column << 2, player.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                    } // Armoured tank
                    else if (player.armour == 1 && player.armourHits == 0) {
                        g.drawImage(Tank.strongTankImages[player.frameIndex + 1], player.column << 2, player.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                    } // Armour has absorbed a hit
                    else {
                        g.drawImage(Tank.strongTankImages[player.frameIndex + 1], player.column << 2, player.row * 6 + 8, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(Tank.fireImage1, player.fireX1, player.fireY1 + 8, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(Tank.fireImage2, player.fireX2, player.fireY2 + 8, Graphics.LEFT | Graphics.TOP);
                    }
                    player.frameToggle = true;
                }
            } catch (Exception _ex) {
            }

            //Drawing bonus pickup
            if (state.pickupShown)
                g.drawImage(pickupImage, state.pickupX << 2, state.pickupY * 6 + 8, Graphics.LEFT | Graphics.TOP);

            //Collisions of bullets, bombs and enemy shots
            updateShots(g, state.bullets, state.bulletCount); //bullets
            updateShots(g, state.bombs, state.bombCount); //bombs
            // Enemy shots get their map collisions here and their hero and base checks in the loop
            // below.
            updateEnemyShots(g);

            //Moving and drawing shots
            for (int i = 0; i <= state.bulletCount-1; i++) {
                // moveShot returns true once a shot has passed the edge; the counter must be
                // lowered by hand because removeShot leaves it alone.
                if (moveShot(g, state.bullets[i], 1)) {
                    removeShot(i, state.bullets, state.bulletCount);
                    if (state.bulletCount > 0)
                        state.bulletCount--;
                }
            }

            for (int i = 0; i <= state.bombCount-1; i++) {
                if (moveShot(g, state.bombs[i], 3)) {
                    removeShot(i, state.bombs, state.bombCount);
                    state.bombCount--;
                }
            }

            for (int i = 0; i <= state.enemyShotCount-1; i++) {
                if (moveShot(g, state.enemyShots[i], 1)) {
                    // Same order as in updateEnemyShots: unlink by the slot's id first, then shift
                    // the slots down. After a removal, the shot moved into index i is not advanced
                    // this frame; it still gets the base and hero checks below and moves on the
                    // next paint.
                    unlinkShot(i);
                    removeShot(i, state.enemyShots, state.enemyShotCount);
                    if (state.enemyShotCount > 0)
                        state.enemyShotCount--;
                }
                Shot shot = state.enemyShots[i];
                try {
                    // An enemy shot that reaches columns 0 to 2 in rows 12 to 16 while
                    // isColumnClear holds for column 2 counts as a hit on the Emperor. The check
                    // in run ends the game at the third. If slot i was removed just above, i
                    // now holds the next shot or null, and this try keeps any exception inside
                    // this test.
                    if (12 <= shot.row && 16 >= shot.row && shot.column <= 2 && state.emperorHits <= 3
                            && isColumnClear(12, 16, 2, 0, 1, 6)) {
                        state.emperorHits++;
                        g.drawImage(oppoBlastImage, shot.column << 2, shot.row * 6 + 4, Graphics.LEFT | Graphics.TOP);
                        unlinkShot(i);
                        removeShot(i, state.enemyShots, state.enemyShotCount);
                        if (state.enemyShotCount > 0) {
                            state.enemyShotCount--;
                        }
                    }
                } catch (Exception _ex) {
                }
                // heroHits counts unarmoured hits. On the third hit one life is lost and the hero
                // respawns at tile (1, 8) facing right. The counter resets even when no life is
                // left, and the check in run then ends the game because lives are below 1.
                if (checkPlayerHit(g, state.enemyShots[i], i)) {
                    state.heroHits = state.heroHits + 1;
                    if (state.heroHits >= 3) {
                        if (state.lives >= 1) {
                            state.lives = state.lives - 1;
                            controller.vibrate();
                            state.hero.setPosition(1, 8);
                            state.hero.setDirection(3);
                            state.keyDirection = 3;
                            state.hero.update();
                        }
                        state.heroHits = 0;
                    }
                }
            }
            for (int i = 0; i < state.monsterCount; i++) {
                GameState.monsters[i].draw(g);
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }
}
