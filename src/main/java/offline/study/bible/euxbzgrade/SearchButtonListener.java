/*
 * When clicked, trims the text in the owner's search field and opens the search screen with it
 * through prefsHelper.
 */
package offline.study.bible.euxbzgrade;

import android.view.View;

class SearchButtonListener implements View.OnClickListener {
    private final ChaptersActivity owner;

    SearchButtonListener(ChaptersActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View searchIcon) {
        String query = String.valueOf(owner.autoCompleteView.getText()).trim();
        owner.prefsHelper.openSearchActivity(owner.baseContext, query);
    }
}
