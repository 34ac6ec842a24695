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

/**
 * Load callback for one request; the shared handled flag keeps the timeout and these callbacks
 * from both acting on the same load.
 */
class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final AtomicBoolean handled;
    final Context context;
    final String placement;

        InterstitialLoadCallback(AtomicBoolean handled, Context context, String placement) {
            this.handled = handled;
            this.context = context;
            this.placement = placement;
        }

        /**
         * Load failure: stops the watchdog, clears the ad, and schedules at most two retries per
         * 120 s window, the first after 10 s and the second after 15 s.
         */
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            if (handled.compareAndSet(false, true)) {
                // Without this the 20 s watchdog would still fire and count the same failure a
                // second time.
                if (InterstitialAdManager2.getRetryHandler() != null
                        && InterstitialAdManager2.getRetryRunnable() != null) {
                    InterstitialAdManager2.getRetryHandler()
                            .removeCallbacks(InterstitialAdManager2.getRetryRunnable());
                }

                InterstitialAdManager2.replaceInterstitial(null);
                BibleApplication.analyticsReady = false;

                long now = System.currentTimeMillis();
                if (now - InterstitialAdManager2.getLastLoadTime() > 120000L) {
                    InterstitialAdManager2.setFailureCount(0);
                    InterstitialAdManager2.setLastLoadTime(now);
                }

                InterstitialAdManager2.setFailureCount(InterstitialAdManager2.getFailureCount() + 1);

                if (InterstitialAdManager2.getFailureCount() <= 2) {
                    InterstitialAdManager2.getLoading().set(false);
                    InterstitialAdManager2.cancelPendingCallbacks();
                    InterstitialAdManager2.setTimeoutHandler(new Handler(Looper.getMainLooper()));
                    InterstitialAdManager2.setTimeoutRunnable(
                            () -> InterstitialAdManager2.loadInterstitial(context, placement));
                    final long retryDelay = InterstitialAdManager2.getFailureCount() == 1
                            ? 10000L
                            : 15000L;
                    InterstitialAdManager2.getTimeoutHandler().postDelayed(
                            InterstitialAdManager2.getTimeoutRunnable(),
                            retryDelay
                    );
                    if (InterstitialAdManager2.getFailureCount() == 1) {
                        PangleAdManager.loadInterstitial(context.getApplicationContext());
                    }
                } else {
                    // Past two failures no retry is scheduled; loading is only cleared so a later
                    // call may load again.
                    InterstitialAdManager2.getLoading().set(false);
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

        /**
         * Success marks the ad ready and restarts the hour window that showInterstitial checks.
         */
        @Override
        public void onAdLoaded(InterstitialAd interstitial) {
            if (handled.compareAndSet(false, true)) {
                if (InterstitialAdManager2.getRetryHandler() != null
                        && InterstitialAdManager2.getRetryRunnable() != null) {
                    InterstitialAdManager2.getRetryHandler()
                            .removeCallbacks(InterstitialAdManager2.getRetryRunnable());
                }
                BibleApplication.analyticsReady = true;
                BibleApplication.lastResumeTime = System.currentTimeMillis();


                InterstitialAdManager2.getLoading().set(false);

                InterstitialAdManager2.replaceInterstitial(interstitial);

                // Reset failures only after a successful load.
                InterstitialAdManager2.setFailureCount(0);
                // A zero lastLoadTime makes the next failure open a fresh 120 s window.
                InterstitialAdManager2.setLastLoadTime(0L);
                InterstitialAdManager2.cancelPendingCallbacks();
                // Registers full-screen callbacks so dismissal or show failure can clear the ad
                // and busy.
                interstitial.setFullScreenContentCallback(new InterstitialContentCallback(this, interstitial));

            }


        }
    }
