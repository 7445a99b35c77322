package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TTAppMIDlet in MicroEmulator's headless host, inside the test JVM, and hands over its
 * MainCanvas, for tests to drive with keys and touches as a user would.
 */
final class GameHarness
{
    static MainCanvas start() throws Exception
    {
        // The system class loader puts the game's classes in the test's loader, so the cast and
        // the statics the tests read are the game's own.
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "400",
                "com.tt.j2me.main.TTAppMIDlet", "--propertiesjad", "target/TTApp.jad" });
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Waits up to 250 × 20 ms = 5 s for the MIDlet to show its canvas.
        for (int i = 0; i < 250 && display.getCurrent() == null; i++)
        {
            Thread.sleep(20);
        }
        return (MainCanvas) display.getCurrent();
    }

    /** Started and past the splash and loading: the main menu. */
    static MainCanvas startAtMenu() throws Exception
    {
        MainCanvas canvas = start();
        // State 1 waits for a key, and key 5 moves on to the menu, state 2.
        waitForState(canvas, 1);
        canvas.keyPressed(Canvas.KEY_NUM5);
        waitForState(canvas, 2);
        return canvas;
    }

    /** The named field of an object, or the static field when owner is a Class. */
    private static Field field(Object owner, String name) throws Exception
    {
        // getDeclaredField sees only the class's own fields, not inherited ones.
        Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Object owner, String name) throws Exception
    {
        // A static field is read with a null receiver.
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception
    {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    /** Threads in MainCanvas.run, counted once a loop told to end has had time to. */
    static int runLoops() throws Exception
    {
        int n = 0;
        // The first pass always runs. Passes repeat while more than one loop is seen, for up to 50
        // × 20 ms = 1 s, and the last count is returned.
        for (int i = 0; i < 50 && (i == 0 || n > 1); i++)
        {
            Thread.sleep(20);
            n = 0;
            for (java.util.Iterator t = Thread.getAllStackTraces().values().iterator(); t.hasNext();)
            {
                StackTraceElement[] s = (StackTraceElement[]) t.next();
                for (int k = 0; k < s.length; k++)
                {
                    // A thread counts once, however many run frames its stack holds.
                    if (s[k].getClassName().equals("unnamed.MainCanvas") && s[k].getMethodName().equals("run"))
                    {
                        n++;
                        break;
                    }
                }
            }
        }
        return n;
    }

    static int state(MainCanvas canvas) throws Exception
    {
        // The state field is a byte, so reflection boxes it as a Byte.
        return ((Byte) get(canvas, "state")).intValue();
    }

    static LevelScreen game(MainCanvas canvas) throws Exception
    {
        return (LevelScreen) get(canvas, "gameplay");
    }

    static void waitForState(MainCanvas canvas, int state) throws Exception
    {
        // Waits up to 500 × 20 ms = 10 s before failing.
        for (int i = 0; i < 500 && state(canvas) != state; i++)
        {
            Thread.sleep(20);
        }
        if (state(canvas) != state)
        {
            throw new AssertionError("state " + state(canvas) + ", expected " + state);
        }
    }

    static void tap(MainCanvas canvas, int x, int y)
    {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** The main menu row i (0 play .. 5 exit), tapped: press selects it, release confirms. */
    static void tapMenuRow(MainCanvas canvas, int i)
    {
        // Rows start at a quarter of the screen height and are 45 px apart. On this 400 px screen
        // row 0 is tapped at y 120 and row 4 at y 300.
        tap(canvas, 120, MainCanvas.screenHeight / 4 + 45 * i + 20);
    }

    static void softKey(MainCanvas canvas, boolean left)
    {
        // -6 and -7 are the left and right soft key codes.
        canvas.keyPressed(left ? -6 : -7);
    }
}
