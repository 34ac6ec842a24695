/*
 * Holds four fixed int literals, from mipmap_d, the highest, down to mipmap_a. Despite the class
 * name, it also holds eight IDs copied from R.menu, for the context, favorites, home, chapters,
 * settings, options, search and verse-context menus.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class MipmapIds {
    public static int mipmap_d = 2131623940;
    public static int mipmap_c = 2131623939;
    public static int mipmap_b = 2131623938;
    public static int mipmap_a = 2131623936;
    public static int context_menu = offline.study.bible.R.menu.context_menu;
    public static int favoritesOptions = offline.study.bible.R.menu.favorites_options;
    public static int homeMenu = offline.study.bible.R.menu.home_menu;
    public static int menu_chapters = offline.study.bible.R.menu.menu_chapters;
    public static int menu_settings = offline.study.bible.R.menu.menu_settings;
    public static int options_menu = offline.study.bible.R.menu.options_menu;
    public static int searchMenu = offline.study.bible.R.menu.search_menu;
    public static int verseContext = offline.study.bible.R.menu.verse_context;
}
