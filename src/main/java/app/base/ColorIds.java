/*
 * Holds two fixed int literals and, despite the class name, two R.raw IDs for raw resources named
 * as certificates.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class ColorIds {
    public static int color_b = 2131820549;
    public static int color_a = 2131820546;
    public static int isrgRootCert = offline.study.bible.R.raw.isrg_root_cert;
    public static int r3Cert = offline.study.bible.R.raw.r3_cert;
}
