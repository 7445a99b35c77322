package unnamed;

/**
 * Splash and loading keep the menu about three seconds away: 2000 ms plus 1000 passes of about 1
 * ms.
 */
public final class Timing
{
    /** Milliseconds the splash is shown. */
    public static final int splashDelay = 2000;

    /** Passes of the loading state, about 1 ms each. */
    public static final int loadSteps = 1000;
}
