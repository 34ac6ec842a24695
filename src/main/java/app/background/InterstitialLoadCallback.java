/*
 * Receives the outcome of one AdMob load started by AdMobInterstitialManager.loadInterstitial. A
 * handled flag shared with that call's timeout lets only the first of success, failure or timeout
 * take effect. Success stores the ad, marks it ready and attaches an InterstitialContentCallback.
 * Failure clears the ad and schedules a retry while the failure window allows one.
 */
package app.background;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.PangleAdManager;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.ads.LoadAdError;

import offline.study.bible.BibleApplication;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    /**
     * Shared with the timeout runnable of the same load call.
     */
    final AtomicBoolean handled;
    /**
     * May be an application context; reused for retries here and in the content callback.
     */
    final Context context;
    final String placement;

        InterstitialLoadCallback(AtomicBoolean handled, Context context, String placement) {
            this.handled = handled;
            this.context = context;
            this.placement = placement;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            if (handled.compareAndSet(false, true)) {
                // Cancels the pending timeout; the handled flag would already stop it from
                // counting a second failure.
                if (AdMobInterstitialManager.getTimeoutHandler() != null
                        && AdMobInterstitialManager.getTimeoutRunnable() != null) {
                    AdMobInterstitialManager.getTimeoutHandler()
                            .removeCallbacks(AdMobInterstitialManager.getTimeoutRunnable());
                }

                AdMobInterstitialManager.replaceInterstitial(null);
                BibleApplication.analyticsReady = false;

                long now = System.currentTimeMillis();
                // Example: with lastLoadTime 0, the first failure opens a window and count becomes
                // 1, giving a 10 s retry and a Pangle load. A second failure within 120 s gives
                // count 2 and a 15 s retry. A third gives no retry until the window passes.
                if (now - AdMobInterstitialManager.getLastLoadTime() > 120000L) {
                    AdMobInterstitialManager.setFailureCount(0);
                    AdMobInterstitialManager.setLastLoadTime(now);
                }

                AdMobInterstitialManager.setFailureCount(AdMobInterstitialManager.getFailureCount() + 1);

                if (AdMobInterstitialManager.getFailureCount() <= 2) {
                    AdMobInterstitialManager.getLoading().set(false);
                    AdMobInterstitialManager.cancelPendingCallbacks();
                    AdMobInterstitialManager.setRetryHandler(new Handler(Looper.getMainLooper()));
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
                        PangleAdManager.loadInterstitial(context.getApplicationContext());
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
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitial) {
            if (handled.compareAndSet(false, true)) {
                if (AdMobInterstitialManager.getTimeoutHandler() != null
                        && AdMobInterstitialManager.getTimeoutRunnable() != null) {
                    AdMobInterstitialManager.getTimeoutHandler()
                            .removeCallbacks(AdMobInterstitialManager.getTimeoutRunnable());
                }
                // showInterstitial reads the ready flag and this timestamp. It shows only a ready
                // ad and discards one that AppUtils reports is outside one hour.
                BibleApplication.analyticsReady = true;
                BibleApplication.lastResumeTime = System.currentTimeMillis();


                AdMobInterstitialManager.getLoading().set(false);

                AdMobInterstitialManager.replaceInterstitial(interstitial);

                // Reset failures only after a successful load.
                AdMobInterstitialManager.setFailureCount(0);
                // Zero makes the next failure open a fresh window.
                AdMobInterstitialManager.setLastLoadTime(0L);
                // Also drops any retry still scheduled from earlier failures.
                AdMobInterstitialManager.cancelPendingCallbacks();
                // Passing this lets a failed show retry with the same context and placement.
                interstitial.setFullScreenContentCallback(new InterstitialContentCallback(this, interstitial));

            }


        }
    }
