package lg;

/**
 * A screen that opens verse links in place (the chapter reader): AppUtils.openVerseActivity hands
 * it "Link" taps instead of starting a new activity.
 */
public interface NavigationHost {

    /**
     * Shows the given book, chapter and verse. daily is the "Daily" extra of the reader intent and
     * from tells where the link was tapped.
     */
    void openVerseLink(String bookName, int chapterNumber, int bookNumber, int verseNumber, int totalChapters, int daily, String from);
}
