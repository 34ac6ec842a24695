/*
 * Exit-dialog action that closes the dialog and destroys the host's ads. It logs an "Exit menu"
 * event when appHelper exists, then opens the more-apps URL from the string resources with an
 * ACTION_VIEW intent. Finally it calls finishAffinity on the host, which finishes the activities
 * below it in the same task.
 */
package offline.study.bible;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.base.StringIds;

class ExitMoreAppsListener implements View.OnClickListener {
    final ExitBackCallback callback;
    final Dialog dialog;

    ExitMoreAppsListener(ExitBackCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.cancel();
        callback.host.adController.destroyAds(
                callback.host.activity, callback.host.interstitialManager, callback.host.nativeAdManager, callback.host.adController);
        if (callback.host.appHelper != null) {
            callback.host.appHelper.logEvent("Exit menu", "Button", "More");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(callback.host.getString(StringIds.moreAppsUrl)));
        // The view intent is started while the host still exists; finishAffinity follows right
        // after.
        callback.host.prefsHelper.startActivityDebounced(callback.host, intent);
        callback.host.finishAffinity();
    }
}
