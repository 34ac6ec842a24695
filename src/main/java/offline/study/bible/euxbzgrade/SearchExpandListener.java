package offline.study.bible.euxbzgrade;

import android.view.MenuItem;

import app.background.Analytics;

class SearchExpandListener implements MenuItem.OnActionExpandListener {

    final ChapterActivity activity;

    SearchExpandListener(ChapterActivity section) {
        this.activity = section;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        Analytics analytics = this.activity.appHelper;
        if (analytics != null) {
            analytics.logEvent("Chapter", "Click", "Search");
        }
        ChapterActivity.setSearching(this.activity, true);
        // The search item hides itself while expanded and shows again on collapse.
        menuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        this.activity.Y0();
        ChapterActivity.setSearching(this.activity, false);
        ChapterActivity chapterActivity = this.activity;
        // Collapsing search rebuilds the verse list from the current book, chapter, verse, version
        // and query, replacing the search results.
        ChapterActivity.setVerses(chapterActivity, ChapterActivity.loadChapter(chapterActivity, ChapterActivity.getCurrentBook(chapterActivity), ChapterActivity.getCurrentChapter(this.activity), ChapterActivity.getCurrentVerse(this.activity), ChapterActivity.getCurrentVersion(this.activity), ChapterActivity.getCurrentQuery(this.activity)));
        ChapterActivity.refreshList(this.activity);
        menuItem.setVisible(true);
        ChapterActivity chapterActivity2 = this.activity;
        // The header is shown and the search view hidden at once, with a 0 ms animation, so the
        // chapter view returns without delay.
        chapterActivity2.prefsHelper.setVisibilityAnimated(ChapterActivity.getHeaderView(chapterActivity2), 0, 0L);
        ChapterActivity chapterActivity3 = this.activity;
        chapterActivity3.prefsHelper.setVisibilityAnimated(ChapterActivity.getSearchView(chapterActivity3), 8, 0L);
        return true;
    }
}
