/*
 * Holds two fixed int literals and six R.style IDs. dialogStyle and dialog_style, like dialogTheme
 * and dialog_theme, copy separately named styles rather than one style twice.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class StyleIds {
    public static int style_b = 2131953206;
    public static int style_a = 2131953197;
    public static int dialogStyle = offline.study.bible.R.style.dialogStyle;
    public static int dialogTheme = offline.study.bible.R.style.dialogTheme;
    public static int dialog_style = offline.study.bible.R.style.dialog_style;
    public static int dialog_theme = offline.study.bible.R.style.dialog_theme;
    public static int time_dialog = offline.study.bible.R.style.time_dialog;
    public static int time_picker = offline.study.bible.R.style.time_picker;
}
