package offline.study.bible;

import android.app.Dialog;
import android.view.View;

/**
 * Destroys the ads and closes only the dialog; the activity keeps running.
 */
class ExitLaterListener implements View.OnClickListener {
    final ExitBackCallback callback;
    final Dialog dialog;

    ExitLaterListener(ExitBackCallback callback, Dialog dialog) {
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
