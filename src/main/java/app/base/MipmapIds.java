package app.base;

/**
 * Resource ID holder class.
 */
public abstract class MipmapIds {
    /**
     * Mipmap resource IDs.
     */
    public static int mipmap_d = 2131623940;
    public static int mipmap_c = 2131623939;
    public static int mipmap_b = 2131623938;
    public static int mipmap_a = 2131623936;
}
