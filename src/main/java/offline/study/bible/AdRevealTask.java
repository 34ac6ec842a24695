/*
 * Delayed task that, while the exit dialog is still open and the host activity is not finishing,
 * stores the ad container's height in dp in BibleApplication.adHeightDp and asks the host's ad
 * manager to fill that container with a banner. It clears the host's pendingAdRunnable at the end,
 * whether or not a banner was requested, so the show and dismiss listeners find nothing left to
 * cancel.
 */
package offline.study.bible;

import android.widget.FrameLayout;

class AdRevealTask implements Runnable {
    final ExitDialogShowListener listener;
    final FrameLayout layout;

    AdRevealTask(ExitDialogShowListener listener, FrameLayout layout) {
        this.listener = listener;
        this.layout = layout;
    }

    @Override
    public void run() {
        if (listener.dialog.isShowing() && !listener.callback.host.isFinishing()) {
            if (layout.getHeight() > 0) {
                BibleApplication.adHeightDp = listener.callback.host.prefsHelper.pxToDp(
                        listener.callback.host, layout.getHeight());
            } else {
                // A container that has not been laid out yet reports height 0, so a fixed 260 dp
                // is stored instead.
                BibleApplication.adHeightDp = 260;
            }

            listener.callback.host.adManager.showBanner(
                    listener.callback.host,
                    listener.callback.host,
                    false,
                    layout,
                    listener.callback.host.adController,
                    listener.callback.host.interstitialManager,
                    listener.callback.host.nativeAdManager);
        }
        listener.callback.host.pendingAdRunnable = null;
    }
}
