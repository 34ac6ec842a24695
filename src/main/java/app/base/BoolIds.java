package app.base;

/**
 * Resource ID holder class.
 */
public abstract class BoolIds {
    /**
     * Bool resource IDs. They are non-final statics, so code can reassign them at runtime, and
     * every value must match the generated table.
     */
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
}
