/*
 * Moves the player's tank one tile per update call across a TileMap, reading the map through
 * tileAt to decide where it may go. Turns requested through setDirection are held in
 * queuedDirection and applied on the first update whose canMove test for them passes; the tank
 * then keeps stepping in direction. facing keeps the last requested direction whether or not it
 * was queued. The map field has to be assigned before a queued turn is tested.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The player's tank. Occupies a 3 by 3 tile block whose top-left is (column, row). Directions are
 * 1 left, 2 up, 3 right, 4 down.
 */
public final class Hero {
    TileMap map;
    public int column = 0;
    public int row = 0;
    public int direction = 3;
    /**
     * Zero means no turn is waiting.
     */
    private int queuedDirection = 0;
    public int facing = 3;
    /**
     * Loaded in direction order, two per direction: left at 0 and 1, up at 2 and 3, right at 4 and
     * 5, down at 6 and 7.
     */
    Image[] frames = new Image[]{null, null, null, null, null, null, null, null};
    int frameIndex = 0;
    int fireX1, fireX2, fireY1, fireY2;
    boolean frameToggle = true;
    int stepCounter = 0;
    int animTick = 0;
    int tickCount = 0;
    int armour;
    int armourHits;
    boolean queueEnabled = false;
    boolean alive = true;

    public Hero(int column, int row, GameState state) {
        try {
            this.facing = 3;
            this.armour = 0;
            this.armourHits = 0;
            // A failed image load ends the block, leaving that frame and every later one null, and
            // the exception is swallowed.
            if (this.frames[0] == null) {
                this.frames[0] = Image.createImage("/left.png");
                this.frames[1] = Image.createImage("/left1.png");
                this.frames[2] = Image.createImage("/up.png");
                this.frames[3] = Image.createImage("/up1.png");
                this.frames[4] = Image.createImage("/right.png");
                this.frames[5] = Image.createImage("/right1.png");
                this.frames[6] = Image.createImage("/down.png");
                this.frames[7] = Image.createImage("/down1.png");
            }
        } catch (Exception e) {
        }

    }

    public final void setPosition(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public final void update() {
        try {
            // A waiting turn takes effect only once the tiles on that side allow it, so a turn
            // pressed early is kept until the tank reaches an opening.
            if (this.queuedDirection != 0 && this.canMove(this.queuedDirection)) {
                this.direction = this.queuedDirection;
                this.queuedDirection = 0;
            }

            // Only the queued turn is tested; the step in the current direction is taken here
            // without calling canMove. Any value other than 1, 2 or 3 steps down and sets
            // direction to 4.
            if (this.direction == 1) {
                this.move(1);

            } else if (this.direction == 2) {
                this.move(2);

            } else if (this.direction == 3) {
                this.move(3);

            } else {
                this.move(4);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Checks the three tiles just outside the block on the given side: the way is open if all
     * three are 0 or if any one of them is 3. Off-map tiles read as 7, so the map edges block. For
     * example, at column 10, row 5, direction 3 tests (13,5), (13,6) and (13,7). Any direction
     * outside 1 to 4 gives false.
     */
    protected final boolean canMove(int direction) {
        if (direction == 1) {
            if ((this.map.tileAt(this.column - 1, this.row) == 0 && this.map.tileAt(this.column - 1, this.row + 1) == 0
					&& this.map.tileAt(this.column - 1, this.row + 2) == 0)
                    || this.map.tileAt(this.column - 1, this.row) == 3
                    || this.map.tileAt(this.column - 1, this.row + 1) == 3
                    || this.map.tileAt(this.column - 1, this.row + 2) == 3) {
                return true;
            }
        } else if (direction == 2) {
            if ((this.map.tileAt(this.column, this.row - 1) == 0 && this.map.tileAt(this.column + 1, this.row - 1) == 0
					&& this.map.tileAt(this.column + 2, this.row - 1) == 0)
                    || this.map.tileAt(this.column, this.row - 1) == 3
                    || this.map.tileAt(this.column + 1, this.row - 1) == 3
                    || this.map.tileAt(this.column + 2, this.row - 1) == 3) {
                return true;
            }
        } else if (direction == 3) {
            if ((this.map.tileAt(this.column + 3, this.row) == 0 && this.map.tileAt(this.column + 3, this.row + 1) == 0
					&& this.map.tileAt(this.column + 3, this.row + 2) == 0)
                    || this.map.tileAt(this.column + 3, this.row) == 3
                    || this.map.tileAt(this.column + 3, this.row + 1) == 3
                    || this.map.tileAt(this.column + 3, this.row + 2) == 3) {
                return true;
            }
        } else if (direction == 4) {
            if ((this.map.tileAt(this.column, this.row + 3) == 0 && this.map.tileAt(this.column + 1, this.row + 3) == 0
					&& this.map.tileAt(this.column + 2, this.row + 3) == 0)
                    || this.map.tileAt(this.column, this.row + 3) == 3
                    || this.map.tileAt(this.column + 1, this.row + 3) == 3
                    || this.map.tileAt(this.column + 2, this.row + 3) == 3) {
                return true;
            }
        }

        return false;
    }

    private void move(int direction) {
        if (direction == 1) {
            --this.column;
        } else if (direction == 2) {
            --this.row;
        } else if (direction == 3) {
            ++this.column;
        } else if (direction == 4) {
            ++this.row;
        }

        this.direction = direction;
    }

    /**
     * The argument is always stored in facing. It becomes a queued turn only while queueEnabled is
     * set.
     */
    public final void setDirection(int direction) {
        this.facing = direction;

        if (this.queueEnabled) {
            this.queuedDirection = direction;
        }

    }
}
