package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Lifecycle hooks that WRAPPER calls around the game's own.
 */
public final class MobileRated {
    private static boolean started;

    /**
     * Set by AdHost while the rating prompt after the game is on screen.
     */
    static boolean ratingShown;

    /**
     * Returns 0 on the first start of a run and 2 on every start after it.
     */
    public static int mr_startApp(MIDlet midlet) {
        if (started) {
            return 2;
        }
        started = true;
        return 0;
    }

    /**
     * True asks to stay alive: the rating prompt is on screen and the destroy is not
     * unconditional.
     */
    public static boolean mr_destroyApp(boolean unconditional) {
        return ratingShown && !unconditional;
    }

    /**
     * Nothing keeps an exit waiting, so false always lets it go.
     */
    public static boolean mr_notifyDestroyed() {
        return false;
    }
}
