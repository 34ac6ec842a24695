/*
 * Holds one fixed int literal and the R.xml.preferences ID, which defaultPrefsRes and preferences
 * both copy.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class ThemeIds {
    public static int theme_a = 2132082698;
    public static int defaultPrefsRes = offline.study.bible.R.xml.preferences;
    public static int preferences = offline.study.bible.R.xml.preferences;
}
