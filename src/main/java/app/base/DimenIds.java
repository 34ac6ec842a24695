package app.base;

/**
 * Resource ID holder class.
 */
public abstract class DimenIds {
    /**
     * Dimension resource IDs used in code.
     */
    public static int dimen_c = 2131166366;
    public static int dimen_b = 2131165384;
    public static int dimen_a = 2131165363;
}
