/*
 * A full-screen text viewer. wrapText breaks a string into lines that fit the screen width. paint
 * draws a centred title, a rule, as many lines as fit from scrollIndex down, the two command
 * labels and the scroll arrows. keyPressed scrolls, or sends a soft key's command to the listener.
 * paint records lastVisible, the first line not drawn, and keyPressed reads it to decide whether
 * DOWN may scroll, so scrolling follows the most recent paint.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextListCanvas extends FullCanvas {
    private String noDataText = "No Data ";
    private String title;
    /**
     * Starts with room for five lines; growLines adds five more each time the array fills.
     */
    String[] lines = new String[]{null, null, null, null, null};
    int lineCount;
    int scrollIndex;
    /**
     * A copy of lineCount taken when wrapping ends; keyPressed compares it with lastVisible.
     */
    int totalLines;
    private int lastVisible;
    int screenWidth;
    private int screenHeight;
    private int lineStep;
    private int padding = 6;
    private int[] backgroundRgb = new int[]{255, 255, 255};
    private int[] textRgb = new int[]{0, 0, 0};
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Command leftCommand;
    Command rightCommand;
    private CommandListener listener;
    private Image backgroundImage;
    private Image upArrow;
    private Image downArrow;

    public TextListCanvas(CommandListener listener, String title, Image picture) {
        this.title = title;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        lineStep = this.font.getHeight() + this.padding;

        this.listener = listener;

        try {
            backgroundImage = null;
        } catch (Exception e) {
        }

        try {
            upArrow = Image.createImage("/upArrow.png");
            downArrow = Image.createImage("/downArrow.png");
        } catch (IOException e) {
        }
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void paint(Graphics g) {
        int y = 0;
        g.setFont(this.font);

        if (backgroundImage == null) {
            g.setColor(this.backgroundRgb[0], this.backgroundRgb[1], this.backgroundRgb[2]);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        } else {
            g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        // This brown colours the rule line only when there is no title, since the title branch
        // switches to black first.
        g.setColor(97, 49, 1);

        if (title != null) {
            g.setColor(0, 0, 0);
            g.drawString(title, (this.screenWidth - this.font.stringWidth(title)) / 2, y + this.padding / 2, Graphics.LEFT | Graphics.TOP);
            y = this.font.getHeight() + this.padding / 2;
        }

        // The rule sits 4 pixels below y, and list text starts 8 below the old y: with a 12 pixel
        // font, y is 15 after the title, the rule is at 19 and the first line at 23.
        g.drawLine(0, y + 4, this.screenWidth, y + 4);
        y += 8;

        if (this.lineCount == 0) {
            g.setColor(this.textRgb[0], this.textRgb[1], this.textRgb[2]);
            g.drawString(this.noDataText, (this.screenWidth - this.font.stringWidth(this.noDataText)) / 2, y + this.padding / 2, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(this.textRgb[0], this.textRgb[1], this.textRgb[2]);
            int idx = this.scrollIndex;

            for (; idx < this.lineCount; ++idx) {
                // Stops once another step would reach the screen height; the index reached becomes
                // lastVisible.
                if (y + this.lineStep >= this.screenHeight) {
                    break;
                }

                g.drawString(this.lines[idx], 2, y, Graphics.LEFT | Graphics.TOP);
                y += this.lineStep;
            }

            this.lastVisible = idx;
        }

        g.setColor(0, 0, 0);

        if (leftCommand != null) {
            // Anchored at the bottom, which puts the soft-key labels along the bottom edge.
            g.drawString(leftCommand.getLabel(), 0, screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
        }

        if (rightCommand != null) {
            g.drawString(rightCommand.getLabel(), screenWidth - font.stringWidth(rightCommand.getLabel()), screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
        }

        if (this.scrollIndex > 0) {
            g.drawImage(this.upArrow, this.screenWidth / 2 - 6, this.screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
        }

        // lastVisible is the first undrawn line, so the down arrow shows whenever some line lies
        // below the visible ones.
        if (this.lastVisible < this.lineCount) {
            g.drawImage(this.downArrow, this.screenWidth / 2 - 12, this.screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Each word is measured with font.stringWidth. It goes on the current line if it fits the
     * remaining width, and otherwise starts a new one; every placed word adds its width plus 5 to
     * lineWidth. On a 128 pixel screen with lineWidth 100, a 30 pixel word exceeds the 28 pixels
     * left and starts the next line. A newline breaks after its word. Empty text yields one line
     * holding a single space, so the placeholder is not shown.
     */
    public final void wrapText(String text) {
        int wordLength = 0;
        this.scrollIndex = 0;
        this.lineCount = 0;
        this.lines[this.lineCount] = "";

        int lineWidth = 0;
        // The appended space ends the last word, so the loop flushes it like any other.
        char[] chars = (new StringBuffer()).append(text).append(" ").toString().toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] == ' ' || chars[i] == '\n') {
                String word = String.valueOf(chars, i - wordLength, wordLength);
                int width;

                // A word wider than the whole screen still moves to a fresh line, even from an
                // empty one, leaving that line blank, and is then placed whole.
                if ((width = this.font.stringWidth(word)) > this.screenWidth - lineWidth) {
                    lineWidth = 0;
                    ++this.lineCount;
                    this.growLines(this.lineCount);
                    this.lines[this.lineCount] = "";
                }

                this.lines[this.lineCount] = (new StringBuffer()).append(this.lines[this.lineCount]).append(word).append(" ").toString();
                lineWidth += width + 5;

                if (chars[i] == '\n') {
                    lineWidth = 0;
                    ++this.lineCount;
                    this.growLines(this.lineCount);
                    this.lines[this.lineCount] = "";
                }

                wordLength = 0;
            } else {
                ++wordLength;
            }
        }

        // Until here lineCount is the index of the current line. Counting a non-empty last line
        // turns it into the number of lines, while a text ending in a newline leaves its empty
        // last line uncounted.
        if (lineWidth > 0) {
            ++this.lineCount;
        }

        this.growLines(this.lineCount);
        this.totalLines = this.lineCount;
    }

    public final void growLines(int index) {
        // Called with each new index in turn, so equality is enough to catch the moment the array
        // is full.
        if (index == this.lines.length) {
            String[] expanded = new String[this.lines.length + 5];
            System.arraycopy(this.lines, 0, expanded, 0, this.lines.length);
            this.lines = null;
            this.lines = expanded;
            System.gc();
        }
    }

    public final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);

        if (action == Canvas.DOWN) {
            // DOWN advances only while lines remain below the range shown by the last paint.
            if (this.totalLines > this.lastVisible) {
                ++this.scrollIndex;
            }
        } else if (action == Canvas.UP) {
            if (this.scrollIndex > 0) {
                --this.scrollIndex;
            }
        } else if (keyCode == KEY_SOFTKEY1) {
            if (leftCommand != null) {
                listener.commandAction(leftCommand, this);
            }
        } else if (keyCode == KEY_SOFTKEY2) {
            if (rightCommand != null) {
                listener.commandAction(rightCommand, this);
            }
        }

        this.repaint();
    }

    public final void showNotify() {
        this.repaint();
    }
}
