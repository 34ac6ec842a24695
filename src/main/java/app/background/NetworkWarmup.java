package app.background;

/**
 * Kept as a callable hook; calling prefetch does nothing.
 */
public abstract class NetworkWarmup {

    public static void prefetch() {
    }

}
