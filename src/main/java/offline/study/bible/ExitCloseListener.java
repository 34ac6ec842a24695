/*
 * Exit-dialog confirm action: it closes the dialog, destroys the host's ads through its ad
 * controller and then calls finishAffinity on the host, which also finishes the activities below
 * it in the same task.
 */
package offline.study.bible;

import android.app.Dialog;
import android.view.View;

class ExitCloseListener implements View.OnClickListener {
    final ExitBackCallback callback;
    final Dialog dialog;

    ExitCloseListener(ExitBackCallback callback, Dialog dialog) {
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
        callback.host.finishAffinity();
    }
}
