/*
 * Keyboard action handler for the home search field. Only IME_ACTION_SEARCH is consumed: it sends
 * the trimmed text to prefsHelper.openSearchActivity and closes the suggestion dropdown. Any other
 * action returns false, so the field's default handling still runs.
 */
package offline.study.bible;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorListener implements TextView.OnEditorActionListener {
    private final HomeActivity owner;

    SearchEditorListener(HomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = String.valueOf(owner.autoCompleteView.getText());
            text = text.trim();
            owner.prefsHelper.openSearchActivity(owner.baseContext, text);
            owner.autoCompleteView.dismissDropDown();
            return true;
        }
        return false;
    }
}
