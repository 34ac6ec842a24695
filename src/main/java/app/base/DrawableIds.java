/*
 * Collects drawable IDs. Forty-three lettered drawable_ fields hold fixed int literals, descending
 * in value from drawable_Q through drawable_A and then drawable_z down to drawable_a. The named
 * fields copy entries from R.drawable.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class DrawableIds {
    public static int drawable_Q = 2131231290;
    public static int drawable_P = 2131231287;
    public static int drawable_O = 2131231284;
    public static int drawable_N = 2131231281;
    public static int drawable_M = 2131231280;
    public static int drawable_L = 2131231279;
    public static int drawable_K = 2131231278;
    public static int drawable_J = 2131231173;
    public static int drawable_I = 2131231172;
    public static int drawable_H = 2131231167;
    public static int drawable_G = 2131231165;
    public static int drawable_F = 2131231162;
    public static int drawable_E = 2131231161;
    public static int drawable_D = 2131231160;
    public static int drawable_C = 2131231157;
    public static int drawable_B = 2131231151;
    public static int drawable_A = 2131231150;
    public static int drawable_z = 2131231141;
    public static int drawable_y = 2131231116;
    public static int drawable_x = 2131231099;
    public static int drawable_w = 2131231098;
    public static int drawable_v = 2131231057;
    public static int drawable_u = 2131230968;
    public static int drawable_t = 2131230967;
    public static int drawable_s = 2131230966;
    public static int drawable_r = 2131230951;
    public static int drawable_q = 2131230937;
    public static int drawable_p = 2131230934;
    public static int drawable_o = 2131230929;
    public static int drawable_n = 2131230928;
    public static int drawable_m = 2131230921;
    public static int drawable_l = 2131230919;
    public static int drawable_k = 2131230917;
    public static int drawable_j = 2131230916;
    public static int drawable_i = 2131230915;
    public static int drawable_h = 2131230913;
    public static int drawable_g = 2131230912;
    public static int drawable_f = 2131230905;
    public static int drawable_e = 2131230897;
    public static int drawable_d = 2131230860;
    public static int drawable_c = 2131230850;
    public static int drawable_b = 2131230847;
    public static int drawable_a = 2131230843;
    /**
     * Case is kept, so C copies drawable_C and a copies drawable_a; an uppercase and a lowercase
     * letter name different fields with different values. Each alias is copied once when the class
     * initializes, so reassigning drawable_C later leaves C unchanged. The source must stay
     * declared above the alias, or the forward reference will not compile.
     */
    public static int C = drawable_C;
    public static int D = drawable_D;
    public static int F = drawable_F;
    public static int H = drawable_H;
    public static int I = drawable_I;
    public static int J = drawable_J;
    public static int L = drawable_L;
    public static int M = drawable_M;
    public static int N = drawable_N;
    public static int P = drawable_P;
    public static int a = drawable_a;
    public static int b = drawable_b;
    /**
     * The named fields use camelCase for snake_case resource names; for example, dailyIcon copies
     * R.drawable.daily_icon and defaultImage copies R.drawable.default_image.
     */
    public static int dailyIcon = offline.study.bible.R.drawable.daily_icon;
    public static int defaultImage = offline.study.bible.R.drawable.default_image;
    public static int f = drawable_f;
    public static int g = drawable_g;
    public static int ic_notification = offline.study.bible.R.drawable.ic_notification;
    public static int j = drawable_j;
    public static int l = drawable_l;
    public static int m = drawable_m;
    public static int notification_large_icon = offline.study.bible.R.drawable.notification_large_icon;
    public static int p = drawable_p;
    public static int snackbarBackground = offline.study.bible.R.drawable.snackbar_background;
    public static int w = drawable_w;
    public static int x = drawable_x;
}
