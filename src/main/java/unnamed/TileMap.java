/*
 * Holds the 25 by 32 tile grid of the current level, fills it from a level resource, draws it, and
 * answers the tile lookups behind Hero's movement tests. Tiles are drawn as 4 by 6 pixel cells
 * below an 8 pixel top margin. Values 1 to 5 select the brick, bush, grass, stone and water
 * images, 6 also uses the bush image, and any other value draws nothing.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private boolean waterPhase = true;
    int level;
    /**
     * Indexed as [row][column], while tileAt takes the column first.
     */
    byte[][] tiles = new byte[25][32];
    private byte[] levelData;
    private Image brickImage = null;
    private static Image bushImage = null;
    private static Image grassImage = null;
    private static Image stoneImage = null;
    private static Image waterImage = null;
    private static Image waterImage2 = null;
    private static Image crownImage = null;

    public TileMap() {
        // Each construction reloads the shared static images; a failure stops the loading at that
        // image and is swallowed.
        try {
            bushImage = Image.createImage("/BORI.png");

            this.brickImage = Image.createImage("/brick.png");
            grassImage = Image.createImage("/grass.png");
            stoneImage = Image.createImage("/stone.png");
            waterImage = Image.createImage("/water.png");
            waterImage2 = Image.createImage("/water2.png");
            crownImage = Image.createImage("/crown.png");
        } catch (Exception e) {
        }

    }

    /**
     * Sizes the buffer with a separate counting pass, then fills it.
     */
    private byte[] readResource(String path) {
        // A missing resource counts as 0 bytes and gives an empty array.
        byte[] data = new byte[this.resourceSize(path)];

        // A name without a leading slash is resolved relative to this class's package.
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));

        try {
            stream.readFully(data);
            stream.close();
        } catch (Exception e) {
        }

        return data;
    }

    private int resourceSize(String path) {
        int size = 0;

        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));

        try {
            while (stream.read() != -1) {
                ++size;
            }
            stream.close();
        } catch (Exception e) {
        }

        return size;
    }

    public final void loadLevel(int level) {
        this.level = level;

        // A level outside 1 to 7 loads nothing new, and the grid is rebuilt from the previous
        // levelData.
        if (level == 1) {
            this.levelData = this.readResource("1.txt");
        } else if (level == 2) {
            this.levelData = this.readResource("2.txt");
        } else if (level == 3) {
            this.levelData = this.readResource("3.txt");
        } else if (level == 4) {
            this.levelData = this.readResource("4.txt");
        } else if (level == 5) {
            this.levelData = this.readResource("5.txt");
        } else if (level == 6) {
            this.levelData = this.readResource("6.txt");
        } else if (level == 7) {
            this.levelData = this.readResource("7.txt");
        }

        int k = 0;

        for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 32; j++) {
                // Each byte is taken as an ASCII digit, so '0' gives tile 0 and '5' gives tile 5.
                // The first 800 bytes fill the grid row by row with nothing skipped, so the data
                // must hold the digits back to back; a shorter array throws
                // ArrayIndexOutOfBoundsException.
                this.tiles[i][j] = (byte) (this.levelData[k] - 48);
                k++;
            }
        }
    }

    public final void draw(Graphics g) {
        g.setColor(0, 0, 0);
        // Clears the play area, 128 pixels wide from y 10, before the crown and tiles are drawn
        // over it.
        g.fillRect(0, 10, 128, 143);

        try {
            g.drawImage(crownImage, 0, 90, Graphics.LEFT | Graphics.TOP);

            for (int rows = 0; rows < 25; rows++) {
                for (int cols = 0; cols < 32; cols++) {
                    byte tile;
                    if ((tile = this.tiles[rows][cols]) == 1) {
                        // A cell is placed at column times 4 across and row times 6 plus 8 down,
                        // so column 31, row 24 lands at (124, 152).
                        g.drawImage(this.brickImage, cols << 2, (rows * 6) + 8, Graphics.LEFT | Graphics.TOP);
                    }

                    if (tile == 2 || tile == 6) {
                        g.drawImage(bushImage, cols << 2, (rows * 6) + 8, Graphics.LEFT | Graphics.TOP);
                    }

                    if (tile == 3) {
                        g.drawImage(grassImage, cols << 2, (rows * 6) + 8, Graphics.LEFT | Graphics.TOP);
                    }

                    if (tile == 4) {
                        g.drawImage(stoneImage, cols << 2, (rows * 6) + 8, Graphics.LEFT | Graphics.TOP);
                    }

                    if (tile == 5) {
                        // Each water tile drawn flips the phase, so water tiles alternate the two
                        // images in drawing order. The phase carries over between calls, so with
                        // an odd number of water tiles each one swaps image on the next draw.
                        if (this.waterPhase) {
                            this.waterPhase = false;
                            g.drawImage(waterImage, cols << 2, (rows * 6) + 8, Graphics.LEFT | Graphics.TOP);
                        } else {
                            this.waterPhase = true;
                            g.drawImage(waterImage2, cols << 2, (rows * 6) + 8, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public final byte tileAt(int x, int y) {
        // Coordinates outside 0..31 by 0..24 return 7, which no draw case uses and which Hero's
        // canMove treats as blocked.
        return x >= 0 && y >= 0 && x <= 31 && y <= 24 ? this.tiles[y][x] : 7;
    }
}
