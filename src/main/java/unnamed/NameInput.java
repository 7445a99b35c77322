package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Name entry by touch: the typed name above a grid of letters. A tap on a letter adds it at the
 * cursor; the last cell deletes the letter before the cursor.
 */
public final class NameInput
{
    /**
     * The 27 cells fill four rows of 7, 7, 7 and 6.
     */
    private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ<";
    /**
     * Seven 30-pixel columns make the grid and the name box 210 pixels wide.
     */
    private static final int columns = 7;
    private static final int cellSize = 30;
    private static final int maxLength = 8;

    private MainCanvas canvas;

    public String name = "";
    public int cursor = 0;
    public StringBuffer buffer = new StringBuffer();

    // Where the last draw placed the grid, so taps are read against what is shown.
    private int gridX = 15;
    private int gridY = 120;
    private boolean cursorShown = true;
    private int blinkCounter = 0;

    public NameInput(MainCanvas parent)
    {
        canvas = parent;
    }

    /**
     * Draws the name box at y and the letter grid below it, centred on the screen.
     */
    public final void draw(int x, int y, Graphics g)
    {
        // Example: on a 240-pixel-wide screen the grid starts at x + 15.
        gridX = x + (MainCanvas.screenWidth - columns * cellSize) / 2;
        // The box is 30 tall, so this leaves a 10-pixel gap above the grid.
        gridY = y + 40;

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(0xffffff);
        g.fillRect(gridX, y, columns * cellSize, cellSize);
        g.setColor(0x000000);
        g.drawRect(gridX, y, columns * cellSize, cellSize);
        // The underscore goes after the whole text, not at the cursor index.
        g.drawString(buffer.toString() + (cursorShown ? "_" : ""), gridX + 5, y + 5, Graphics.LEFT | Graphics.TOP);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        for (int i = 0; i < letters.length(); i++)
        {
            int cellX = gridX + (i % columns) * cellSize;
            int cellY = gridY + (i / columns) * cellSize;
            g.setColor(0x000000);
            g.drawRect(cellX, cellY, cellSize, cellSize);
            g.setColor(0xffffff);
            g.drawChar(letters.charAt(i), cellX + cellSize / 2, cellY + 7, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Blinks the cursor; called on every pass of the run loop.
     */
    public final void update()
    {
        // The cursor toggles every 10 calls, about every half second with the sleep below.
        if (++blinkCounter >= 10)
        {
            cursorShown = !cursorShown;
            blinkCounter = 0;
        }
        try
        {
            // Sleeping here paces the caller's loop.
            Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
        }
    }

    public final void pointerPressed(int x, int y)
    {
        // There is no check for the bottom edge: taps below the last row give an index past the
        // letters, which is rejected next.
        if (x < gridX || y < gridY || x >= gridX + columns * cellSize)
        {
            return;
        }
        // Example: a tap at (gridX + 65, gridY + 35) is row 1, column 2, which is index 9, 'J'.
        int i = ((y - gridY) / cellSize) * columns + (x - gridX) / cellSize;
        if (i >= letters.length())
        {
            return;
        }
        // Delete at cursor 0 does nothing.
        if (letters.charAt(i) == '<')
        {
            if (cursor > 0)
            {
                buffer.deleteCharAt(--cursor);
            }
        }
        else if (buffer.length() < maxLength)
        {
            // Letters past maxLength are ignored.
            buffer.insert(cursor++, letters.charAt(i));
        }
        // name mirrors buffer after every tap inside the grid.
        name = buffer.toString();
        canvas.refresh();
    }
}
