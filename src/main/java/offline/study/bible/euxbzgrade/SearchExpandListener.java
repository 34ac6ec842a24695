/*
 * Handles the search action item expanding and collapsing on the chapter screen. Expanding logs an
 * analytics event when the helper exists, sets the activity's searching flag and hides the item.
 * Collapsing clears the flag, reloads the verses for the activity's current book, chapter, verse,
 * version and query, refreshes the list, and swaps the search view back for the header with no
 * animation delay.
 */
package offline.study.bible.euxbzgrade;

import android.view.MenuItem;
import android.view.View;

import app.background.Analytics;

class SearchExpandListener implements MenuItem.OnActionExpandListener {

    final PetitioHjymt activity;

    SearchExpandListener(PetitioHjymt activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        Analytics analytics = this.activity.appHelper;
        if (analytics != null) {
            analytics.logEvent("Chapter", "Click", "Search");
        }
        PetitioHjymt.setSearching(this.activity, true);
        menuItem.setVisible(false);
        // Returning true lets the action view expand; returning false would keep it collapsed.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        this.activity.supportInvalidateOptionsMenu();
        PetitioHjymt.setSearching(this.activity, false);
        PetitioHjymt.setVerses(this.activity, PetitioHjymt.loadChapter(this.activity, PetitioHjymt.getCurrentBook(this.activity), PetitioHjymt.getCurrentChapter(this.activity), PetitioHjymt.getCurrentVerse(this.activity), PetitioHjymt.getCurrentVersion(this.activity), PetitioHjymt.getCurrentQuery(this.activity)));
        PetitioHjymt.refreshList(this.activity);
        menuItem.setVisible(true);
        this.activity.prefsHelper.setVisibilityAnimated(PetitioHjymt.getHeaderView(this.activity), View.VISIBLE, 0L);
        this.activity.prefsHelper.setVisibilityAnimated(PetitioHjymt.getSearchView(this.activity), View.GONE, 0L);
        // Returning true here likewise lets the collapse go ahead.
        return true;
    }
}
