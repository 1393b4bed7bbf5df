/*
 * Models one computer-controlled tank on a tile grid: where it stands, which way it faces, how it
 * looks, and how it moves one tile at a time. A caller builds it with a GameState, gives it a
 * position and TileMap through setup, then calls think each turn with a target tile and draw each
 * frame. think either turns the tank toward a target lined up within reach, or walks it through
 * fixed position rules, and on every third call that reaches the end of those rules it falls back
 * on steerToward. Every move goes through canMove, which reads the TileMap and, through isFree,
 * the other tanks listed in GameState.monsters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tank {
    /**
     * tileX and tileY are the top-left tile of the 3 by 3 block the tank fills; canMove and isFree
     * test the cells just outside columns tileX..tileX+2 and rows tileY..tileY+2.
     */
    int tileX;
    int tileY;
    // 1 = left, 2 = up, 3 = right, 4 = down
    int direction;
    /**
     * Picks the fallback in think: 3 steers toward the target passed to think, 2 steers toward
     * tile (0, 15), and any other value only resets stuckCounter.
     */
    int mode;
    /**
     * 0 draws with enemyImages, 1 with strongTankImages.
     */
    int type;
    /**
     * A nonzero value makes draw use the strong tank sprites with both fire images on top,
     * whatever type is.
     */
    int hits = 0;
    /**
     * First of the two sprite slots for the current direction: 0 left, 2 up, 4 right, 6 down; the
     * second frame is frameIndex + 1.
     */
    private int frameIndex = 0;
    int shotId = -1;
    private TileMap map;

    /**
     * Both sprite arrays are static, so every Tank shares them; the constructor fills them as two
     * frames per direction.
     */
    private static Image[] enemyImages = {null, null, null, null, null, null, null, null};
    public static Image[] strongTankImages = {null, null, null, null, null, null, null, null};
    static Image fireImage1 = null;
    static Image fireImage2 = null;

    /**
     * Pixel positions of the two fire images, recomputed from the tile position on every draw;
     * when drawn, the Y values get the same +8 as the tank sprite.
     */
    private int fireX1 = 0;
    private int fireX2 = 0;
    private int fireY1 = 0;
    private int fireY2 = 0;
    /**
     * Counts think calls that reached the end of its rules without steering; the call that finds
     * it at 2 steers and resets it.
     */
    private int stuckCounter = 0;
    private GameState game;
    /**
     * Flips on each draw, so the two frames of a direction alternate.
     */
    private boolean animToggle = true;

    public Tank(GameState gs) {
        this.game = gs;
        try {
            // Images load only while enemyImages[0] is null, so normally only the first Tank built
            // loads them; an exception is swallowed and leaves the entries not yet reached as
            // null.
            if (enemyImages[0] == null) {
                enemyImages[0] = Image.createImage("/Eleft.png");
                enemyImages[1] = Image.createImage("/Eleft1.png");
                enemyImages[2] = Image.createImage("/Eup.png");
                enemyImages[3] = Image.createImage("/Eup1.png");
                enemyImages[4] = Image.createImage("/Eright.png");
                enemyImages[5] = Image.createImage("/Eright1.png");
                enemyImages[6] = Image.createImage("/Edown.png");
                enemyImages[7] = Image.createImage("/Edown1.png");
                strongTankImages[0] = Image.createImage("/sLeft.png");
                strongTankImages[1] = Image.createImage("/sLeft1.png");
                strongTankImages[2] = Image.createImage("/sUp.png");
                strongTankImages[3] = Image.createImage("/sUp1.png");
                strongTankImages[4] = Image.createImage("/sRight.png");
                strongTankImages[5] = Image.createImage("/sRight1.png");
                strongTankImages[6] = Image.createImage("/sDown.png");
                strongTankImages[7] = Image.createImage("/sDown1.png");
                fireImage1 = Image.createImage("/tankFire1.png");
                fireImage2 = Image.createImage("/tankFire2.png");
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * setup or setMap must run before think or draw, because canMove and think read through map,
     * which is null until then.
     */
    public final void setup(int x, int y, int dir, TileMap m, int modeVal, int typeVal) {
        this.tileX = x;
        this.tileY = y;
        this.direction = dir;
        this.map = m;
        this.mode = modeVal;
        this.type = typeVal;
    }

    public final void setMap(TileMap m) {
        this.map = m;
    }

    /**
     * Pixel position is tileX * 4 across and tileY * 6 + 8 down, so tile (5, 3) draws at (20, 26).
     * Each call alternates between the two frames of the current direction.
     */
    public final void draw(Graphics g) {
        int baseX;
        int baseY;
        try {
            this.fireX1 = 0;
            this.fireX2 = 0;
            this.fireY1 = 0;
            this.fireY2 = 0;
            // A direction outside 1 to 4 keeps the previous frameIndex and leaves all four fire
            // offsets at zero.
            switch (direction) {
                case 1:
                    this.frameIndex = 0;
                    // Example: facing left at tile (10, 5), the fire images go to x 43 and 45 and,
                    // after the +8 at drawing, to y 42 and 47.
                    this.fireX1 = (tileX << 2) + 3;
                    this.fireX2 = (tileX << 2) + 5;
                    this.fireY1 = tileY * 6 + 4;
                    this.fireY2 = tileY * 6 + 9;
                    break;
                case 2:
                    this.frameIndex = 2;
                    this.fireX1 = (tileX << 2) + 6;
                    this.fireX2 = (tileX << 2) + 1;
                    this.fireY1 = tileY * 6;
                    this.fireY2 = tileY * 6 + 4;
                    break;
                case 3:
                    this.frameIndex = 4;
                    this.fireX1 = (tileX << 2) - 6;
                    this.fireX2 = (tileX << 2) - 9;
                    this.fireY1 = tileY * 6;
                    this.fireY2 = tileY * 6 - 4;
                    break;
                case 4:
                    this.frameIndex = 6;
                    this.fireX1 = tileX << 2;
                    this.fireX2 = (tileX << 2) + 6;
                    this.fireY1 = tileY * 6 + 6;
                    this.fireY2 = tileY * 6 + 9;
                    break;
            }
            if (this.animToggle) {
                // Plain sprites are used only while hits is 0: type 0 picks enemyImages, type 1
                // strongTankImages, and any other type also falls into the hit branch.
                if (type == 0 && hits == 0) {
                    baseX = tileX << 2;
                    baseY = tileY * 6 + 8;
                    g.drawImage(enemyImages[frameIndex], baseX, baseY, Graphics.LEFT | Graphics.TOP);
                } else if (type == 1 && hits == 0) {
                    baseX = tileX << 2;
                    baseY = tileY * 6 + 8;
                    g.drawImage(strongTankImages[frameIndex], baseX, baseY, Graphics.LEFT | Graphics.TOP);
                } else {
                    // When hits is nonzero, the strong tank images and both fire images are
                    // drawn whatever the type.
                    baseX = tileX << 2;
                    baseY = tileY * 6 + 8;
                    g.drawImage(strongTankImages[frameIndex], baseX, baseY, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(fireImage1, this.fireX1, this.fireY1 + 8, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(fireImage2, this.fireX2, this.fireY2 + 8, Graphics.LEFT | Graphics.TOP);
                }
                this.animToggle = false;
            } else {
                if (type == 0 && hits == 0) {
                    baseX = tileX << 2;
                    baseY = tileY * 6 + 8;
                    g.drawImage(enemyImages[this.frameIndex + 1], baseX, baseY, Graphics.LEFT | Graphics.TOP);
                } else if (type == 1 && hits == 0) {
                    baseX = tileX << 2;
                    baseY = tileY * 6 + 8;
                    g.drawImage(strongTankImages[this.frameIndex + 1], baseX, baseY, Graphics.LEFT | Graphics.TOP);
                } else {
                    baseX = tileX << 2;
                    baseY = tileY * 6 + 8;
                    g.drawImage(strongTankImages[this.frameIndex + 1], baseX, baseY, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(fireImage1, this.fireX1, this.fireY1 + 8, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(fireImage2, this.fireX2, this.fireY2 + 8, Graphics.LEFT | Graphics.TOP);
                }
                this.animToggle = true;
            }
        }
        catch (Exception ex) {
        }
    }


    // True if no other monster blocks the next cell in the given direction.
    private boolean isFree(int dir) {
        // A monster covers x..x+2 by y..y+2. The move is blocked when the monster's near edge
        // touches the cell beside the tank and the tank's first or last row or column lies within
        // the monster's span. The tank itself never matches, because tileX - 1 can't equal tileX +
        // 2. Example: for dir 1 with the tank at (10, 5), a monster at (7, 4) gives x + 2 = 9 =
        // tileX - 1, and 5 lies in 4..6, so the result is false.
        for (int i = 0; i <= game.monsterCount - 1; i++) {
            int x = GameState.monsters[i].tileX;
            int y = GameState.monsters[i].tileY;
            switch (dir) {
                case 1:
                    if (this.tileX - 1 == x + 2 && (this.tileY >= y && this.tileY <= y + 2 || this.tileY + 2 >= y && this.tileY + 2 <= y + 2)) {
                        return false;
                    }
                    break;

                case 2:
                    if (this.tileY - 1 == y + 2 && (this.tileX >= x && this.tileX <= x + 2 || this.tileX + 2 >= x && this.tileX + 2 <= x + 2)) {
                        return false;
                    }
                    break;

                case 3:
                    if (this.tileX + 3 == x && (this.tileY >= y && this.tileY <= y + 2 || this.tileY + 2 >= y && this.tileY + 2 <= y + 2)) {
                        return false;
                    }
                    break;

                case 4:
                    if (this.tileY + 3 == y && (this.tileX >= x && this.tileX <= x + 2 || this.tileX + 2 >= x && this.tileX + 2 <= x + 2)) {
                        return false;
                    }
                    break;
            }
        }

        return true;
    }

    protected final boolean think(int targetX, int targetY) {
        try {
            boolean hit = false;
            // Looks for a target lying in rows tileY-2..tileY+3 and at most 5 tiles clear to the
            // left or right. Example: the tank at (20, 10) and the target at (12, 11) give 20 -
            // (12 + 3) = 5, so the tank faces left.
            int row = this.tileY - 2;
            while (row <= this.tileY + 3) {
                if (row == targetY && this.tileX - (targetX + 3) >= 0 && this.tileX - (targetX + 3) <= 5) {
                    this.direction = 1;
                    hit = true;
                    break;
                }
                if (row == targetY && this.tileX + 3 - targetX <= 0 && this.tileX + 3 - targetX >= -5) {
                    this.direction = 3;
                    hit = true;
                    break;
                }
                row++;
            }
            // The same test, done on columns, for a target above or below.
            if (!hit) {
                int col = this.tileX - 2;
                while (col <= this.tileX + 3) {
                    if (col == targetX && this.tileY - (targetY + 3) >= 0 && this.tileY - (targetY + 3) <= 5) {
                        this.direction = 2;
                        hit = true;
                        break;
                    }
                    if (col == targetX && this.tileY + 3 - targetY <= 0 && this.tileY + 3 - targetY >= -5) {
                        this.direction = 4;
                        hit = true;
                        break;
                    }
                    col++;
                }
            }
            // When the target is lined up, the tank only turns to face it and doesn't move this
            // turn.
            if (hit) {
                return true;
            }
            // In columns 0 and 1 the tank moves only vertically, heading for rows 12 to 16: up
            // from below row 16, down from above row 12, and otherwise it stays put.
            if (this.tileX == 0 || this.tileX == 1) {
                if (this.tileY > 16) {
                    if (this.canMove(2)) {
                        this.direction = 2;
                        this.step(2);
                    }
                    return true;
                }
                if (this.tileY < 12 && this.canMove(4)) {
                    this.direction = 4;
                    this.step(4);
                }
                return true;
            }
            if (this.direction == 1 || this.direction == 3) {
                // tileX - 1 <= 6 means tileX <= 7. Within rows 12 to 16, the 10-to-14 test passes
                // only for rows 12 to 14, which turn left if free and stop. Rows 15 and 16 step up
                // one tile, so the tileY < 13 branch can't run here.
                if (this.tileY >= 12 && this.tileY <= 16 && this.tileX - 1 <= 6) {
                    if (this.tileY == 10 || this.tileY == 11 || this.tileY == 12 || this.tileY == 13 || this.tileY == 14) {
                        if (this.canMove(1)) {
                            this.direction = 1;
                        }
                        return true;
                    }
                    if (this.tileY < 13) {
                        if (this.canMove(4)) {
                            this.step(4);
                        }
                    } else if (this.tileY > 13 && this.canMove(2)) {
                        this.step(2);
                    }
                }
                // tiles is indexed row first; this reads the centre tile of the footprint, and the
                // turn ends if it or the tile left of the middle row holds 1.
                if (this.map.tiles[this.tileY + 1][this.tileX + 1] == 1) {
                    return true;
                }
                if (this.map.tileAt(this.tileX - 1, this.tileY + 1) == 1) {
                    return true;
                }
            } else if (this.direction == 2 || this.direction == 4) {
                // On the top row: face down, then try left, right and down in that order; step
                // sets direction to whichever move happens.
                if (this.tileY == 0) {
                    this.direction = 4;
                    if (this.canMove(1)) {
                        this.step(1);
                    } else if (this.canMove(3)) {
                        this.step(3);
                    } else if (this.canMove(4)) {
                        this.step(4);
                    }
                } else if (this.tileY + 2 >= 27 && this.direction == 4) {
                    if (this.canMove(2)) {
                        this.step(2);
                    } else if (this.canMove(3)) {
                        this.step(3);
                    } else if (this.canMove(1)) {
                        this.step(1);
                    }
                }
                if (this.map.tiles[this.tileY + 1][this.tileX + 1] == 1) {
                    return true;
                }
                // Same stop rule as above, but checking the centre tile and the tile above the
                // middle column.
                if (this.map.tileAt(this.tileX + 1, this.tileY - 1) == 1) {
                    return true;
                }
            }
            // In columns 0 to 5 the tank is drawn toward rows 10 to 14. It steps down from above
            // row 12, or up from below row 16, and turns left and stops once it lands in that
            // band. Otherwise it takes one step along its facing if free.
            if (this.tileX <= 5) {
                if (this.tileY < 12) {
                    if (this.canMove(4)) {
                        this.step(4);
                        if (this.tileY == 10 || this.tileY == 11 || this.tileY == 12 || this.tileY == 13 || this.tileY == 14) {
                            this.direction = 1;
                            return true;
                        }
                    }
                } else if (this.tileY > 16 && this.canMove(2)) {
                    this.step(2);
                    if (this.tileY == 10 || this.tileY == 11 || this.tileY == 12 || this.tileY == 13 || this.tileY == 14) {
                        this.direction = 1;
                        return true;
                    }
                }
                if (this.canMove(this.direction)) {
                    this.step(this.direction);
                }
            }
            // With the counter at 0 or 1 the call just counts and returns true; the third call
            // arriving here steers one tile and returns false.
            if (this.stuckCounter >= 2) {
                if (this.mode == 3) {
                    this.steerToward(targetX, targetY, 3);
                } else if (this.mode == 2) {
                    this.steerToward(0, 15, 2);
                }
                this.stuckCounter = 0;
                return false;
            }
            this.stuckCounter++;
            return true;
        }
        catch (Exception ex) {
            // Any exception during the turn is swallowed and reported as false.
            return false;
        }
    }

    /**
     * Moves exactly one tile with no checks of its own, so each caller tests canMove first;
     * direction is set even for a dir outside 1 to 4, which moves nothing.
     */
    private void step(int dir) {
        try {
            if (dir == 1) {
                this.tileX--;
            } else if (dir == 2) {
                this.tileY--;
            } else if (dir == 3) {
                this.tileX++;
            } else if (dir == 4) {
                this.tileY++;
            }
            this.direction = dir;
        }
        catch (Exception ex) {
        }
    }

    /**
     * Takes at most one step. Ranked choices are: toward the target on the dominant axis, toward
     * it on the other axis, then away on the other axis, then away on the dominant axis. Example:
     * the tank at (10, 20) steering to (0, 15) gives deltaX -10 and deltaY -5, so it tries left,
     * up, down, then right.
     */
    private void steerToward(int targetX, int targetY, int difficulty) {
        try {
            int deltaX = targetX - this.tileX;
            int deltaY = targetY - this.tileY;
            // Both difficulties use the same test. A tie, or any other difficulty value, takes the
            // vertical-first branch.
            if (difficulty == 2 && Math.abs(deltaX) > Math.abs(deltaY) || difficulty == 3 && Math.abs(deltaX) > Math.abs(deltaY)) {
                int horiz;
                int oppHoriz;
                // A deltaX of 0 counts as leftward here, and a deltaY of 0 below counts as upward.
                if (deltaX > 0) {
                    horiz = 3;
                    oppHoriz = 1;
                } else {
                    horiz = 1;
                    oppHoriz = 3;
                }
                if (this.canMove(horiz)) {
                    this.step(horiz);
                    return;
                }
                int vert;
                int oppVert;
                if (deltaY > 0) {
                    vert = 4;
                    oppVert = 2;
                } else {
                    vert = 2;
                    oppVert = 4;
                }
                if (this.canMove(vert)) {
                    this.step(vert);
                    return;
                }
                if (this.canMove(oppVert)) {
                    this.step(oppVert);
                } else if (this.canMove(oppHoriz)) {
                    this.step(oppHoriz);
                }
            } else {
                int vert;
                int oppVert;
                if (deltaY > 0) {
                    vert = 4;
                    oppVert = 2;
                } else {
                    vert = 2;
                    oppVert = 4;
                }
                if (this.canMove(vert)) {
                    this.step(vert);
                    return;
                }
                int horiz;
                int oppHoriz;
                if (deltaX > 0) {
                    horiz = 3;
                    oppHoriz = 1;
                } else {
                    horiz = 1;
                    oppHoriz = 3;
                }
                if (this.canMove(horiz)) {
                    this.step(horiz);
                    return;
                }
                if (this.canMove(oppHoriz)) {
                    this.step(oppHoriz);
                } else if (this.canMove(oppVert)) {
                    this.step(oppVert);
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * A move in dir is allowed when the three cells just past that edge are all 0, or any one of
     * them is 3, and isFree finds no tank there. Example: for dir 3 at (10, 5), column 13 rows 5
     * to 7 are tested, so values 0, 3, 1 pass because one cell is 3.
     */
    private boolean canMove(int dir) {
        if (dir == 1) {
            if ((this.map.tileAt(this.tileX - 1, this.tileY) == 0 && this.map.tileAt(this.tileX - 1, this.tileY + 1) == 0 && this.map.tileAt(this.tileX - 1, this.tileY + 2) == 0 || this.map.tileAt(this.tileX - 1, this.tileY) == 3 || this.map.tileAt(this.tileX - 1, this.tileY + 1) == 3 || this.map.tileAt(this.tileX - 1, this.tileY + 2) == 3) && this.isFree(dir)) {
                return true;
            }
        } else if (dir == 2) {
            if ((this.map.tileAt(this.tileX, this.tileY - 1) == 0 && this.map.tileAt(this.tileX + 1, this.tileY - 1) == 0 && this.map.tileAt(this.tileX + 2, this.tileY - 1) == 0 || this.map.tileAt(this.tileX, this.tileY - 1) == 3 || this.map.tileAt(this.tileX + 1, this.tileY - 1) == 3 || this.map.tileAt(this.tileX + 2, this.tileY - 1) == 3) && this.isFree(dir)) {
                return true;
            }
        } else if (dir == 3) {
            if ((this.map.tileAt(this.tileX + 3, this.tileY) == 0 && this.map.tileAt(this.tileX + 3, this.tileY + 1) == 0 && this.map.tileAt(this.tileX + 3, this.tileY + 2) == 0 || this.map.tileAt(this.tileX + 3, this.tileY) == 3 || this.map.tileAt(this.tileX + 3, this.tileY + 1) == 3 || this.map.tileAt(this.tileX + 3, this.tileY + 2) == 3) && this.isFree(dir)) {
                return true;
            }
        } else if (dir == 4 && (this.map.tileAt(this.tileX, this.tileY + 3) == 0 && this.map.tileAt(this.tileX + 1, this.tileY + 3) == 0 && this.map.tileAt(this.tileX + 2, this.tileY + 3) == 0 || this.map.tileAt(this.tileX, this.tileY + 3) == 3 || this.map.tileAt(this.tileX + 1, this.tileY + 3) == 3 || this.map.tileAt(this.tileX + 2, this.tileY + 3) == 3) && this.isFree(dir)) {
            return true;
        }

        return false;
    }

    public final int getTileX() {
        return this.tileX;
    }

    public final int getTileY() {
        return this.tileY;
    }
}
