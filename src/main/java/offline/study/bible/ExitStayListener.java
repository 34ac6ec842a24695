package offline.study.bible;

import android.app.Dialog;
import android.view.View;

/**
 * The close icon: ads destroyed and dialog closed, and the user stays on the screen.
 */
class ExitStayListener implements View.OnClickListener {
    final ExitBackCallback callback;
    final Dialog dialog;

    ExitStayListener(ExitBackCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        callback.host.consentHelper.destroyAds(
                callback.host.activity, callback.host.interstitialAds, callback.host.appOpenAds, callback.host.consentHelper);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
