/*
 * Holds two fixed int literals and three animation IDs from R.anim; fadeIn and fade_in both copy
 * R.anim.fade_in.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class AttrIds {
    public static int attr_a = 2130771997;
    public static int attr_b = 2130772033;
    public static int fadeIn = offline.study.bible.R.anim.fade_in;
    public static int fade_in = offline.study.bible.R.anim.fade_in;
    public static int fade_out = offline.study.bible.R.anim.fade_out;
}
