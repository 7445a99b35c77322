package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.tt.j2me.main.TTAppMIDlet;

/** Start through splash and loading to the main menu; exit from there. */
public class StartExitTest
{
    @Test
    public void startsThroughSplashAndLoadingAndExitsFromTheMenu() throws Exception
    {
        MainCanvas canvas = GameHarness.start();
        assertEquals(0, GameHarness.state(canvas));
        assertNotNull(GameHarness.get(canvas, "splashImage"));
        GameHarness.waitForState(canvas, 1);
        assertTrue(AppInfo.label.endsWith(" 1.0.0"));
        // A key while loading skips the wait: the menu comes well before the loading time ends.
        long pressed = System.currentTimeMillis();
        canvas.keyPressed(Canvas.KEY_NUM1);
        GameHarness.waitForState(canvas, 2);
        assertTrue(System.currentTimeMillis() - pressed < 500);
        // With six items, row 5 tapped below is the last row.
        assertEquals(6, ((String[]) GameHarness.get(MainCanvas.class, "mainMenuItems")).length);

        // Exit, then no: back to the menu; exit, then yes: the MIDlet ends.
        GameHarness.tapMenuRow(canvas, 5);
        assertEquals(8, GameHarness.state(canvas));
        GameHarness.softKey(canvas, false);
        assertEquals(2, GameHarness.state(canvas));
        GameHarness.tapMenuRow(canvas, 5);
        // The MIDlet must still be current here, so the final check can pass only because of the
        // yes.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof TTAppMIDlet);
        GameHarness.softKey(canvas, true);
        // The pause gives the exit time to finish before the check below, which could otherwise
        // still find the MIDlet running.
        Thread.sleep(300);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TTAppMIDlet);
    }
}
