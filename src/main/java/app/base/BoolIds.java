/*
 * Despite the bool_ prefix, the named fields copy entries from R.color. These cover accent, text,
 * background, highlight and snackbar colours and eleven numbered theme colours. The lettered bool_
 * fields are fixed int literals that fall in value from bool_u down to bool_a. The single-letter
 * fields f, g, i, p and s are aliases of bool_f, bool_g, bool_i, bool_p and bool_s.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class BoolIds {
    public static int bool_u = 2131100721;
    public static int bool_t = 2131100713;
    public static int bool_s = 2131100711;
    public static int bool_r = 2131100710;
    public static int bool_q = 2131100709;
    public static int bool_p = 2131100652;
    public static int bool_o = 2131100593;
    public static int bool_n = 2131099807;
    public static int bool_m = 2131099806;
    public static int bool_l = 2131099805;
    public static int bool_k = 2131099803;
    public static int bool_j = 2131099802;
    public static int bool_i = 2131099799;
    public static int bool_h = 2131099798;
    public static int bool_g = 2131099793;
    public static int bool_f = 2131099789;
    public static int bool_e = 2131099785;
    public static int bool_d = 2131099783;
    public static int bool_c = 2131099738;
    public static int bool_b = 2131099733;
    public static int bool_a = 2131099679;
    public static int accent_text = offline.study.bible.R.color.accent_text;
    public static int background = offline.study.bible.R.color.background;
    public static int defaultAccent = offline.study.bible.R.color.defaultAccent;
    public static int defaultThemeColor = offline.study.bible.R.color.defaultThemeColor;
    public static int detail_text = offline.study.bible.R.color.detail_text;
    public static int disabledText = offline.study.bible.R.color.disabledText;
    /**
     * disabledText and disabled_text copy two distinct R.color entries, not one value under two
     * names.
     */
    public static int disabled_text = offline.study.bible.R.color.disabled_text;
    public static int download_button_text = offline.study.bible.R.color.download_button_text;
    /**
     * Copied from bool_f once at class initialization. Both fields are public and non-final, so
     * later writes to either are not mirrored. Each alias must stay below its source, since a
     * simple-name forward reference in a static initializer does not compile.
     */
    public static int f = bool_f;
    public static int g = bool_g;
    public static int highlight = offline.study.bible.R.color.highlight;
    public static int i = bool_i;
    public static int listItemBackground = offline.study.bible.R.color.listItemBackground;
    public static int listItemHighlight = offline.study.bible.R.color.listItemHighlight;
    public static int listItemText = offline.study.bible.R.color.listItemText;
    public static int muted = offline.study.bible.R.color.muted;
    public static int p = bool_p;
    public static int primary_text = offline.study.bible.R.color.primary_text;
    public static int s = bool_s;
    public static int searchHighlight = offline.study.bible.R.color.searchHighlight;
    public static int snackbarActionColor = offline.study.bible.R.color.snackbarActionColor;
    public static int snackbarActionColorAlt = offline.study.bible.R.color.snackbarActionColorAlt;
    public static int snackbarTextColor = offline.study.bible.R.color.snackbarTextColor;
    public static int subtitle_text = offline.study.bible.R.color.subtitle_text;
    public static int textColor = offline.study.bible.R.color.textColor;
    /**
     * The theme colours are declared in string order, so themeColor10 and themeColor11 sit before
     * themeColor2. Each still copies the R.color entry with the same number.
     */
    public static int themeColor1 = offline.study.bible.R.color.themeColor1;
    public static int themeColor10 = offline.study.bible.R.color.themeColor10;
    public static int themeColor11 = offline.study.bible.R.color.themeColor11;
    public static int themeColor2 = offline.study.bible.R.color.themeColor2;
    public static int themeColor3 = offline.study.bible.R.color.themeColor3;
    public static int themeColor4 = offline.study.bible.R.color.themeColor4;
    public static int themeColor5 = offline.study.bible.R.color.themeColor5;
    public static int themeColor6 = offline.study.bible.R.color.themeColor6;
    public static int themeColor7 = offline.study.bible.R.color.themeColor7;
    public static int themeColor8 = offline.study.bible.R.color.themeColor8;
    public static int themeColor9 = offline.study.bible.R.color.themeColor9;
}
