/*
 * Runs on any dismissal of the exit dialog. It removes a still-queued ad reveal task from the
 * host's main handler and clears pendingAdRunnable, so no banner is loaded into a closed dialog.
 */
package offline.study.bible;

import android.content.DialogInterface;

class ExitDialogDismissListener implements DialogInterface.OnDismissListener {
    final ExitBackCallback callback;

    ExitDialogDismissListener(ExitBackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (callback.host.pendingAdRunnable != null) {
            callback.host.mainHandler.removeCallbacks(callback.host.pendingAdRunnable);
            callback.host.pendingAdRunnable = null;
        }
    }
}
