/*
 * Decides, each time the exit dialog appears, whether to put an ad in it. The int under "exit_ad"
 * must be nonzero; its fallback is a string resource parsed with default 1.
 * updateHelper.hasPlayServices must pass, and both bannerHidden and premiumUser must be false. The
 * ad container is then made visible and an AdRevealTask is posted 100 ms later on the host's main
 * handler.
 */
package offline.study.bible;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import app.base.IdIds;
import app.base.StringIds;

class ExitDialogShowListener implements DialogInterface.OnShowListener {
    final ExitBackCallback callback;
    final Dialog dialog;

    ExitDialogShowListener(ExitBackCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        int adOnExit = callback.host.prefs.getInt(
                "exit_ad",
                callback.host.prefsHelper.parseIntOrDefault(
                        callback.host.baseContext.getResources().getString(StringIds.exitAdDefault), 1));

        if (adOnExit == 0 || !callback.host.updateHelper.hasPlayServices(callback.host.baseContext)
                || callback.host.bannerHidden || callback.host.premiumUser) {
            return;
        }

        FrameLayout adContainer = dialog.findViewById(IdIds.exitAdContainer);
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
            // BibleApplication.screenOrientation is set to the current orientation.
            BibleApplication.screenOrientation = callback.host.getResources().getConfiguration().orientation;

            // Only one reveal task is kept in pendingAdRunnable; removing the old one first stops
            // two quick showings from both loading a banner.
            if (callback.host.pendingAdRunnable != null) {
                callback.host.mainHandler.removeCallbacks(callback.host.pendingAdRunnable);
            }

            callback.host.pendingAdRunnable = new AdRevealTask(this, adContainer);
            // The 100 ms wait gives the container a chance to be laid out so AdRevealTask can read
            // its height; if it still reads 0 the task uses 260 dp.
            callback.host.mainHandler.postDelayed(callback.host.pendingAdRunnable, 100);
        }
    }
}
