/*
 * Handles the keyboard Search action on the owner's search field. It trims the text, opens the
 * search screen, closes the suggestion dropdown and returns true. Any other action returns false,
 * so default handling proceeds.
 */
package offline.study.bible.euxbzgrade;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final ChaptersActivity owner;

    SearchEditorActionListener(ChaptersActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView searchText, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = String.valueOf(owner.autoCompleteView.getText()).trim();
            owner.prefsHelper.openSearchActivity(owner.baseContext, query);
            owner.autoCompleteView.dismissDropDown();
            return true;
        }
        return false;
    }
}
