/*
 * Collects array resource IDs in static fields. The lettered array_ fields hold fixed int
 * literals, listed from array_k, the highest, down to array_a, the lowest. The named fields copy
 * entries from the app's R.array class.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class ArrayIds {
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
    /**
     * c and d copy array_c and array_d once, when the class initializes. Every field here is
     * non-final, so a later write to array_c does not reach c. Each source field must stay
     * declared above its alias, because Java rejects a simple-name forward reference in a static
     * initializer.
     */
    public static int c = array_c;
    public static int commentary_ids = offline.study.bible.R.array.commentary_ids;
    public static int commentary_names = offline.study.bible.R.array.commentary_names;
    public static int d = array_d;
    public static int languageNames = offline.study.bible.R.array.languageNames;
    public static int language_names = offline.study.bible.R.array.language_names;
    public static int languages = offline.study.bible.R.array.languages;
    public static int remember_prompts = offline.study.bible.R.array.remember_prompts;
    public static int remember_title_suffixes = offline.study.bible.R.array.remember_title_suffixes;
    public static int remember_titles = offline.study.bible.R.array.remember_titles;
    public static int swatchColors = offline.study.bible.R.array.swatchColors;
    public static int typefaceNames = offline.study.bible.R.array.typefaceNames;
    public static int typefaceValues = offline.study.bible.R.array.typefaceValues;
}
