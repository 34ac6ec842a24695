package app.base;

/**
 * Resource ID holder class.
 */
public abstract class StyleIds {
    /**
     * Style resource IDs.
     */
    public static int style_b = 2131953206;
    public static int style_a = 2131953197;
}
