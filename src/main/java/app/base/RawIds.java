package app.base;

/**
 * Resource ID holder class.
 */
public abstract class RawIds {
    /**
     * The only raw resource ID.
     */
    public static int raw_a = 2131689472;
}
