package app.base;

/**
 * Resource ID holder class.
 */
public abstract class RawIds {
    /**
     * The only raw resource ID.
     */
    public static int raw_a = 2131689472;
    public static int shortcutIcon = offline.study.bible.R.mipmap.shortcut_icon;
}
