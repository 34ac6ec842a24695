/*
 * Search-button handler: it reads the host's autocomplete field, trims surrounding whitespace and
 * passes the text to prefsHelper.openSearchActivity with the host's baseContext.
 */
package offline.study.bible;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    private final HomeActivity owner;

    SearchClickListener(HomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String text = String.valueOf(owner.autoCompleteView.getText());
        text = text.trim();
        owner.prefsHelper.openSearchActivity(owner.baseContext, text);
    }
}
