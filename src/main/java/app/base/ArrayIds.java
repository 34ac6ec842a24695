package app.base;

/**
 * Resource ID holder class.
 */
public abstract class ArrayIds {
    /**
     * Array resource IDs; each must match the generated resource table.
     */
    public static int array_k = 2130903062;
    public static int array_j = 2130903061;
    public static int array_i = 2130903059;
    public static int array_h = 2130903058;
    public static int array_g = 2130903056;
    public static int array_f = 2130903052;
    public static int array_e = 2130903050;
    public static int array_d = 2130903047;
    public static int array_c = 2130903046;
    public static int array_b = 2130903044;
    public static int array_a = 2130903043;
}
