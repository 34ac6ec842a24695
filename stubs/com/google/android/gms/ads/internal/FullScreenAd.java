/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here): common part of the
 * stand-in interstitial and app-open ads. Showing covers the activity with a labelled box; the
 * callbacks go to whatever FullScreenContentCallback is set at the time of each event.
 */
package com.google.android.gms.ads.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final String kind;
    private volatile FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String adUnitId, String kind) {
        this.adUnitId = adUnitId;
        this.kind = kind;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            FullScreenContentCallback current = callback;
            if (current != null) {
                Placeholder.post(() -> current.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads")));
            }
            return;
        }
        shown = true;
        // The SDK shows the ad in its own activity; this stub instead lays a view over the given
        // activity's window.
        Placeholder.showFullScreen(activity, "Test ad: " + kind, new Placeholder.FullScreenListener() {
            @Override
            public void onShown() {
                FullScreenContentCallback current = callback;
                if (current != null) {
                    current.onAdShowedFullScreenContent();
                    current.onAdImpression();
                }
            }

            @Override
            public void onClicked() {
                FullScreenContentCallback current = callback;
                if (current != null) current.onAdClicked();
            }

            @Override
            public void onClosed() {
                FullScreenContentCallback current = callback;
                if (current != null) current.onAdDismissedFullScreenContent();
            }

            @Override
            public void onShowFailed(String message) {
                FullScreenContentCallback current = callback;
                if (current != null) {
                    current.onAdFailedToShowFullScreenContent(new AdError(0, message, "com.google.android.gms.ads"));
                }
            }
        });
    }

    /** A request with no ad unit fails, as in the SDK; any other request is filled at once. */
    public static LoadResult check(String adUnitId) {
        return new LoadResult(adUnitId != null && !adUnitId.trim().isEmpty());
    }

    public static final class LoadResult {
        public final boolean filled;

        LoadResult(boolean filled) {
            this.filled = filled;
        }

        public com.google.android.gms.ads.LoadAdError error() {
            return new com.google.android.gms.ads.LoadAdError(1, "Invalid request: missing ad unit ID.",
                    "com.google.android.gms.ads");
        }
    }
}
