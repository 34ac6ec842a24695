/*
 * Action for the exit dialog's close icon, which behaves like the cancel button: it destroys the
 * host's ads and then dismisses the dialog if it is showing. The host activity keeps running.
 */
package offline.study.bible;

import android.app.Dialog;
import android.view.View;

class ExitStayListener implements View.OnClickListener {
    final ExitBackCallback callback;
    final Dialog dialog;

    ExitStayListener(ExitBackCallback callback, Dialog dialog) {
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
