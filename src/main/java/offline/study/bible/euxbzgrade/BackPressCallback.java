/*
 * Handles the back press for ChaptersActivity. When the source is "Remember", it starts
 * HomeActivity with "mvuapVrotw" set to "Remember". Any other or null source finishes the Activity
 * through its prefsHelper.
 */
package offline.study.bible.euxbzgrade;

import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import offline.study.bible.HomeActivity;

class BackPressCallback extends OnBackPressedCallback {
    private final ChaptersActivity owner;

    BackPressCallback(ChaptersActivity owner, boolean enabled) {
        super(enabled);
        this.owner = owner;
    }

    @Override
    public void handleOnBackPressed() {
        if (owner.getSource() != null && owner.getSource().equals("Remember")) {
            Intent intent = new Intent(owner, HomeActivity.class);
            intent.putExtra("mvuapVrotw", "Remember");
            owner.prefsHelper.startActivityDebounced(owner, intent);
        } else {
            owner.prefsHelper.finishSafely(owner);
        }
    }
}
