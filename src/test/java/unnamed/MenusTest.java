/*
 * Drives the main menu of a running game with keys and taps and opens each screen the menu leads
 * to. Each screen is painted and then left with the right soft key, which must return to state 2,
 * the main menu. The canvas is shared by all the tests, so each one starts and ends on the main
 * menu. The sound test also checks that the choice is written to a record store and applied by a
 * new canvas.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens, each left with back. */
public class MenusTest
{
    private static MainCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception
    {
        canvas = GameHarness.startAtMenu();
    }

    private static void paintAndGoBack(int state) throws Exception
    {
        assertEquals(state, GameHarness.state(canvas));
        // Painting into an offscreen 240 by 400 image runs the screen's drawing code and fails the
        // test if it throws.
        canvas.paint(Image.createImage(240, 400).getGraphics());
        GameHarness.softKey(canvas, false);
        assertEquals(2, GameHarness.state(canvas));
    }

    private static int selected() throws Exception
    {
        return ((Integer) GameHarness.get(canvas, "selectedIndex")).intValue();
    }

    @Test
    public void mainMenuMovesWrapsAndConfirms() throws Exception
    {
        // Key codes come from the canvas's mapping of game actions. Up from row 0 wraps to the
        // last row, 5, and down from 5 wraps back to 0.
        int up = canvas.getKeyCode(Canvas.UP), down = canvas.getKeyCode(Canvas.DOWN);
        canvas.keyPressed(up);
        assertEquals(5, selected());
        canvas.keyPressed(down);
        assertEquals(0, selected());
        // Play is only highlighted: its row is drawn over the background, not a loading message.
        Image shot = Image.createImage(240, 400);
        canvas.paint(shot.getGraphics());
        int[] rgb = new int[2];
        // The play row's top is at a quarter of the 400 pixel height, so (120, 120) lies on it and
        // (10, 120) lies beside it; the two pixels must differ when the row is drawn.
        shot.getRGB(rgb, 0, 1, 120, 120, 1, 1);
        shot.getRGB(rgb, 1, 1, 10, 120, 1, 1);
        assertTrue(rgb[0] != rgb[1]);
        canvas.keyPressed(down);
        // Key 5 confirms row 1, which opens state 5.
        canvas.keyPressed(Canvas.KEY_NUM5);
        paintAndGoBack(5);

        // A press only selects the row under it; the release confirms it.
        canvas.pointerPressed(120, 120 + 45 * 4);
        // y 300 is 100 plus four rows of 45 plus 20, which is row 4; the press only moves the
        // selection, and the state stays 2.
        assertEquals(4, selected());
        assertEquals(2, GameHarness.state(canvas));
        canvas.pointerReleased(120, 120 + 45 * 4);
        paintAndGoBack(7);
    }

    @Test
    public void soundChoiceIsStoredAndAppliedAtTheNextStart() throws Exception
    {
        // Sound is expected on at this point, which relies on no earlier test having turned it
        // off.
        assertTrue(SoundManager.getInstance().getSoundStatus());
        GameHarness.tapMenuRow(canvas, 1);
        // On the screen that row 1 opens, a tap at (120, 200) turns sound off.
        GameHarness.tap(canvas, 120, 200);
        assertFalse(SoundManager.getInstance().getSoundStatus());
        paintAndGoBack(5);

        ScoreStore store = new ScoreStore();
        store.open("CanKnockDownSound");
        // The choice is stored as a single record, "0" after turning sound off.
        assertArrayEquals(new String[] { "0" }, store.readAll());
        store.close();

        // The next start: a new SoundManager, which starts with sound on, and a new canvas.
        java.lang.reflect.Field instance = SoundManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new manager, as a fresh start
        // would; the new MainCanvas is then expected to apply the stored "0".
        instance.set(null, null);
        new MainCanvas((com.tt.j2me.main.TTAppMIDlet) org.microemu.MIDletBridge.getCurrentMIDlet());
        assertFalse(SoundManager.getInstance().getSoundStatus());
    }

    @Test
    public void helpTurnsItsTwoPages() throws Exception
    {
        GameHarness.tapMenuRow(canvas, 2);
        assertEquals(0, GameHarness.get(canvas, "helpPage"));
        // Key 6 turns forward and stops at the last page, 1.
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(1, GameHarness.get(canvas, "helpPage"));
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(1, GameHarness.get(canvas, "helpPage"));
        // A tap near the left edge turns back.
        GameHarness.tap(canvas, 20, 195);
        assertEquals(0, GameHarness.get(canvas, "helpPage"));
        // A drag to the left, pressed at x 200 and released at x 100, turns forward, and the
        // reverse drag turns back.
        canvas.pointerPressed(200, 150);
        canvas.pointerReleased(100, 150);
        assertEquals(1, GameHarness.get(canvas, "helpPage"));
        canvas.pointerPressed(100, 150);
        canvas.pointerReleased(200, 150);
        assertEquals(0, GameHarness.get(canvas, "helpPage"));
        paintAndGoBack(6);
    }

    @Test
    public void highScoresShowsTheSeededTableSorted() throws Exception
    {
        // Read before the screen opens: its repaints open and close the same stores.
        ScoreStore store = new ScoreStore();
        store.open("CanKnockDownScore");
        // The six seeded scores are already in descending order, and the name table holds six rows
        // alongside them.
        assertArrayEquals(new String[] { "60", "50", "40", "30", "20", "10" }, store.readAll());
        store.close();
        store.open("CanKnockDownName");
        String[] names = store.readAll();
        store.close();
        assertEquals(6, names.length);
        assertEquals("CINDY", names[0]);
        assertEquals("CLIVE", names[4]);
        GameHarness.tapMenuRow(canvas, 3);
        paintAndGoBack(10);
    }

    @Test
    public void aboutShowsItsLines() throws Exception
    {
        GameHarness.tapMenuRow(canvas, 4);
        // The about screen must hold more than one line to show.
        assertTrue(((String[]) GameHarness.get(canvas, "aboutLines")).length > 1);
        paintAndGoBack(7);
    }
}
