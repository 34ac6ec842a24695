/*
 * Holds three fixed int literals and two R.dimen IDs, for chapter column width and HTML text size.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class DimenIds {
    public static int dimen_c = 2131166366;
    public static int dimen_b = 2131165384;
    public static int dimen_a = 2131165363;
    public static int chapter_column_width = offline.study.bible.R.dimen.chapter_column_width;
    public static int htmlTextSize = offline.study.bible.R.dimen.htmlTextSize;
}
