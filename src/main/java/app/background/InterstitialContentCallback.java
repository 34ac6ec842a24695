/*
 * Handles the events of an ad that has finished loading. Dismissal and a failed show detach this
 * callback and clear both the stored ad and the ready flag. A failed show also counts a failure
 * and schedules a retry, in the same way as InterstitialLoadCallback, using the context and
 * placement the load callback kept.
 */
package app.background;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.PangleAdManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import offline.study.bible.BibleApplication;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Lifecycle callbacks for a loaded ad; each path except onAdShowedFullScreenContent releases busy
 * so a new show can start.
 */
class InterstitialContentCallback extends FullScreenContentCallback {
    /**
     * Source of the context and placement used for retries.
     */
    final InterstitialLoadCallback loadCallback;
    /**
     * The ad this callback is attached to, kept so the callback can be detached once the ad is
     * done.
     */
    final InterstitialAd ad;

            InterstitialContentCallback(InterstitialLoadCallback loadCallback, InterstitialAd ad) {
                this.loadCallback = loadCallback;
                this.ad = ad;
            }

            @Override
            public void onAdClicked() {
                // Logs ad click (user engaged with the interstitial).
                Analytics.INSTANCE.logEvent("interstitial", "clicked", "admob", 0, "", null);
                // A click clears the ready, loading and busy flags but leaves the stored ad in
                // place.
                BibleApplication.analyticsReady = false;
                AdMobInterstitialManager.getLoading().set(false);
                AdMobInterstitialManager.getBusy().set(false);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Swapping in the empty listener stops this callback from getting more events from
                // the spent ad.
                ad.setFullScreenContentCallback(AdMobInterstitialManager.getAdListener());
                AdMobInterstitialManager.replaceInterstitial(null);
                BibleApplication.analyticsReady = false;
                AdMobInterstitialManager.getLoading().set(false);
                AdMobInterstitialManager.getBusy().set(false);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                ad.setFullScreenContentCallback(AdMobInterstitialManager.getAdListener());
                AdMobInterstitialManager.replaceInterstitial(null);

                BibleApplication.analyticsReady = false;

                // busy is released before the retry logic so a new show can start at once.
                AdMobInterstitialManager.getBusy().set(false);

                // Uses the same two-minute window as a load failure: a retry comes 10 s after the
                // first failure, 15 s after the second, and none after that.
                long now = System.currentTimeMillis();
                if (now - AdMobInterstitialManager.getLastLoadTime() > 120000L) {
                    AdMobInterstitialManager.setFailureCount(0);
                    AdMobInterstitialManager.setLastLoadTime(now);
                }

                AdMobInterstitialManager.setFailureCount(AdMobInterstitialManager.getFailureCount() + 1);

                if (AdMobInterstitialManager.getFailureCount() <= 2) {
                    // loading is cleared in both branches so the retry, or any later load, passes
                    // the guard in loadInterstitial.
                    AdMobInterstitialManager.getLoading().set(false);
                    AdMobInterstitialManager.cancelPendingCallbacks();
                    AdMobInterstitialManager.setRetryHandler(new Handler(Looper.getMainLooper()));
                    Context context =loadCallback.context;
                    String placement = loadCallback.placement;
                    AdMobInterstitialManager.setRetryRunnable(
                            () -> AdMobInterstitialManager.loadInterstitial(context, placement));
                    final long retryDelay = AdMobInterstitialManager.getFailureCount() == 1
                            ? 10000L
                            : 15000L;
                    AdMobInterstitialManager.getRetryHandler().postDelayed(
                            AdMobInterstitialManager.getRetryRunnable(),
                            retryDelay
                    );
                    if (AdMobInterstitialManager.getFailureCount() == 1) {
                        // The first failure in a window also starts a Pangle load.
                        PangleAdManager.loadInterstitial(loadCallback.context.getApplicationContext());
                    }
                } else {
                    AdMobInterstitialManager.getLoading().set(false);
                }

                Analytics.INSTANCE.logEvent(
                        "interstitial",
                        "failed",
                        "admob",
                        adError.getCode(),
                        adError.getMessage(),
                        null
                );
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // busy is not released here, because the ad is still on screen.
                AppUtils.INSTANCE.clearStartFlag();
            }
        }
