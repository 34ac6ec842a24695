/*
 * Exit-dialog cancel action that keeps the app open: it destroys the host's ads first, then
 * dismisses the dialog if it is showing. The dismissal also triggers ExitDialogDismissListener.
 */
package offline.study.bible;

import android.app.Dialog;
import android.view.View;

class ExitLaterListener implements View.OnClickListener {
    final ExitBackCallback callback;
    final Dialog dialog;

    ExitLaterListener(ExitBackCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        callback.host.adController.destroyAds(
                callback.host.activity, callback.host.interstitialManager, callback.host.nativeAdManager, callback.host.adController);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
