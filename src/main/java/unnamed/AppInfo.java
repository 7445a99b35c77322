package unnamed;

/**
 * Holds the app label as a static field that any class may change.
 */
public final class AppInfo
{
    /** Shown on the loading screen; MainCanvas appends the MIDlet version. */
    public static String label = "TTApp";
}
