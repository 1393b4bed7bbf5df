/*
 * Draws a full-screen scrolling list menu with a brown title bar, a soft-key bar and a blinking
 * highlight on the selected row. Labels are appended or removed by index, and the visible window
 * firstVisible..lastVisible is kept around selectedIndex by clampScroll after each move or
 * removal. Key presses move the selection with wrap-around or forward commands to the listener
 * given to the constructor. A background thread started in the constructor repaints about every
 * 200 ms while the canvas is visible, which drives the blink, and otherwise waits until showNotify
 * wakes it.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MenuCanvas extends FullCanvas implements Runnable
{
  private int canvasWidth = getWidth();
  private int canvasHeight = getHeight();
  private int defaultMaxItems = 20;
  private int listTop = canvasHeight / 5;
  private int rowGap = canvasHeight / 21;
  private CommandListener commandListener;
  private String title;
  private Image backgroundImage;
  private Image highlightImage;
  private Image upArrow = null;
  private Image downArrow = null;
  int itemCount = 0;
  int selectedIndex = 0;
  private int imageAnchor = Graphics.LEFT | Graphics.TOP;
  /**
   * Capacity is fixed at construction from defaultMaxItems, and appendItem does not grow the
   * array.
   */
  private LabelHolder[] items = new LabelHolder[defaultMaxItems];
  /**
   * Both window bounds are inclusive item indices.
   */
  private int firstVisible = 0;
  private int lastVisible = 0;
  private Command leftCommand;
  private Command rightCommand;
  Command selectCommand = List.SELECT_COMMAND;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private int lineHeight = font.getHeight();
  /**
   * Number of rows that fit below listTop; e.g. a height of 160 gives listTop 32 and rowGap 7, so
   * with a 12-pixel font (160 - 32) / 19 = 6 rows.
   */
  private int visibleRows = (canvasHeight - listTop) / (lineHeight + rowGap);
  private boolean blinkOn;
  private boolean visible;
  private Thread uiThread;
  private Protector protector;
  
  /**
   * Moves the window so the selection stays inside it: with 6 rows and window 0..5, selecting 6
   * gives 1..6, and selecting 0 from 1..6 gives 0..5. A window shorter than visibleRows, as after
   * a removal, grows by one row at the top; both ends are then clamped to the items that exist.
   */
  private void clampScroll()
  {
    if (selectedIndex < firstVisible)
    {
      firstVisible = selectedIndex;
      lastVisible = firstVisible + visibleRows - 1;
    }
    else if (selectedIndex > lastVisible)
    {
      lastVisible = selectedIndex;
      firstVisible = lastVisible - visibleRows + 1;
    }
    else if (lastVisible - firstVisible < visibleRows - 1)
    {
      firstVisible--;
    }
    if (lastVisible >= itemCount)
    {
      lastVisible = itemCount - 1;
    }
    if (firstVisible < 0)
    {
      firstVisible = 0;
    }
  }
  
  
  public final void keyPressed(int keyCode)
  {
    switch (getGameAction(keyCode))
    {
      case UP:
      {
        if (itemCount > 0)
        {
          // Java's % keeps the sign, so the count is added back before the second %: index 0 of 5
          // gives (-1 % 5 + 5) % 5 = 4, the last item.
          selectedIndex = ((selectedIndex - 1) % itemCount + itemCount) % itemCount;
          clampScroll();
          repaint();
        }
        break;
      }
      case DOWN:
      {
        if (itemCount > 0)
        {
          selectedIndex = (selectedIndex + 1) % itemCount;
          clampScroll();
          repaint();
        }
        break;
      }
      case FIRE:
      {
        // Fire always sends the list select command, whatever soft commands are set.
        commandListener.commandAction(List.SELECT_COMMAND, this);
        break;
      }
    }
    // Matched on the raw key code, separately from the game action above.
    switch (keyCode)
    {
      case KEY_SOFTKEY1:
      {
        if (leftCommand != null) commandListener.commandAction(leftCommand, this);
        break;
      }
      case KEY_SOFTKEY2:
      {
        if (rightCommand != null) commandListener.commandAction(rightCommand, this);
        break;
      }
    }
  }
  
  public MenuCanvas(Protector prot, CommandListener commands, String title, Image highlight, Image button)
  {
    commandListener = commands;
    this.title = title;
    protector = prot;
    // The thread starts before the images load; run only waits until the canvas becomes visible.
    uiThread = new Thread(this);
    uiThread.start();
    // A missing arrow image is left null and the error is dropped.
    try
    {
      backgroundImage = null;
      highlightImage = highlight;
      upArrow = Image.createImage("/upArrow.png");
      downArrow = Image.createImage("/downArrow.png");
    }
    catch (Exception e)
    {
    }
  }
  
  public final void hideNotify()
  {
  }
  
  public final void paint(Graphics g)
  {
    try
    {
      g.setFont(font);
      int visibleIndex = 0;
      g.setColor(0, 0, 0);
      if (backgroundImage != null)
      {
        g.drawImage(backgroundImage, 0, 0,  imageAnchor);
      }
      else
      {
        g.setColor(255, 255, 255);
        // The blank background covers a fixed 128 by 150 area, not the canvas size.
        g.fillRect(0, 0, 128, 150);
      }
      
      if (title != null)
        g.setColor(97, 49, 1);  // heading background
      
      // Filled in brown only when a title is set; otherwise in the colour current at this point.
      g.fillRect(0, 0, canvasWidth, 16);  // size/location of the filled heading region
      
      g.setColor(255, 255, 255);
      
      // heading text
      g.drawString(title, (canvasWidth - g.getFont().stringWidth(title)) / 2 + 1, 2, 0);
      g.setColor(0, 0, 0);
      if (itemCount <= 0)
      {
        g.setColor(0, 0, 0);
        g.drawString("No Data", (canvasWidth - g.getFont().stringWidth("No Data")) / 2 + 1,  listTop , imageAnchor);
      }
      else
      {
        // visibleIndex counts rows from the top of the window, so row y is listTop + visibleIndex
        // * (lineHeight + rowGap).
        for (int i= firstVisible; i <= lastVisible; i++)
        {
          if (selectedIndex == i)
          {
            if (highlightImage != null)
              g.drawImage(highlightImage, 0, listTop + visibleIndex * (lineHeight + rowGap), imageAnchor);
            // The selected label is drawn only on every other paint; the periodic repaint from run
            // makes it blink.
            if (!blinkOn)
            {
              g.setColor(0, 0, 0);
              g.drawString(items[i].label, (canvasWidth - g.getFont().stringWidth(items[i].label)) / 2, listTop + visibleIndex * (lineHeight + rowGap), imageAnchor);
              blinkOn = true;
            }
            else
            {
              blinkOn = false;
            }
          }
          else
          {
            g.setColor(97, 49, 1);
            g.drawString(items[i].label, (canvasWidth - g.getFont().stringWidth(items[i].label)) / 2, listTop + visibleIndex * (lineHeight + rowGap), imageAnchor);
          }
          visibleIndex++;
        }
      }
      
      g.setColor(97, 49, 1);
      // The 13-pixel bottom bar holds the soft-key labels.
      g.fillRect(0, canvasHeight - 13, canvasWidth, 13);
      g.setColor(255, 255, 255);
      if (leftCommand != null)
        g.drawString(leftCommand.getLabel(), 1, canvasHeight - lineHeight - 1, imageAnchor);
        
      if (rightCommand != null)
        g.drawString(rightCommand.getLabel(), canvasWidth - g.getFont().stringWidth(rightCommand.getLabel()), canvasHeight - lineHeight - 1, imageAnchor);

      // Drawn last, over the bottom bar.
      if (protector.levelsOpen)
      {
        g.drawImage(upArrow, getWidth() / 2 - 6, getHeight() - 5, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(downArrow, getWidth() / 2 - 12, getHeight() - 5, Graphics.LEFT | Graphics.BOTTOM);
      }
    }
    catch (Exception e)
    {
    }
  }
  
  public final void removeCommand(Command command)
  {
    if (command == leftCommand)
    {
      leftCommand = null;
    }
    else if (command == rightCommand)
    {
      rightCommand = null;
    }
  
  }

  // Sets the left (0) or right soft key command.
  public final void setSoftCommand(Command command,  int softKey)
  {
    if (softKey == 0)
    {
      leftCommand = command;
    }
    else
    {
      rightCommand = command;
    }
  }
  
  // Commands always go to the listener given to the constructor.
  public final void setCommandListener(CommandListener commandListener)
  {
  }
  
  public final void appendItem(String s)
  {
    items[itemCount] = new LabelHolder();
    items[itemCount].label = s;
    itemCount++;
    // The window grows only while it holds fewer than visibleRows rows and does not yet reach the
    // last item.
    if (lastVisible - firstVisible < visibleRows - 1 && lastVisible < itemCount - 1)
    {
      lastVisible++;
    }
  }
  
  public final void setTitle(String title)
  {
    this.title = title;
  }
  
  public final void removeItem(int index)
  {
    if (index >= itemCount || itemCount <= 0) return;
  
    for (int i = index; i < itemCount - 1; i++)
    {
        items[i] = items[i + 1];
    }
  
      items[itemCount - 1] = null;
      itemCount--;
      // Steps back when the removed item was the selected last row: 5 items with index 4 selected
      // and shown last, removing 4, leaves 4 items with index 3 selected.
      if (selectedIndex >= itemCount && selectedIndex != 0 && lastVisible ==  selectedIndex)
      {
        selectedIndex--;
      }
      clampScroll();
      repaint();
  }
  
  public final void run()
  {
    System.gc();
    Thread thread = Thread.currentThread();
    // Loops as long as this thread is still the one held in uiThread.
    while (thread == uiThread)
    {
      if (visible)
      {
        try
        {
          synchronized (this)
          {
            // The 200 ms wait sets the repaint and blink rate to about five times a second.
            wait(200);
          }
        }
        catch (Exception e)
        {
        }
  
        try
        {
          repaint();
        }
        catch (Exception e)
        {
        }
      }
      else
      {
        try
        {
          synchronized (this)
          {
            // Checked under the lock, so a showNotify just before the wait is not missed.
            if (!visible) wait();
          }
        }
        catch (Exception e1)
        {
        }
      }
    }
  }
  
  public final void showNotify()
  {
    try
    {
      // Set before notify so the woken loop sees the canvas as visible and starts repainting.
      visible = true;
      synchronized (this)
      {
        notify();
      }
    }
    catch (Exception ee)
    {
    }
  }
}
