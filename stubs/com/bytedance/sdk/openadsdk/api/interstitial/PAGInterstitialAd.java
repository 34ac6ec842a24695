/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGInterstitialAd. show() covers the activity with a labelled placeholder.
 */
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PlaceholderAds;

public abstract class PAGInterstitialAd {
    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        // The request is ignored. Unlike the SDK, which can fail when no ad is available, the load
        // fails only before init or for a blank slot id.
        PlaceholderAds.post(() -> {
            String problem = PlaceholderAds.loadProblem(slotId);
            if (problem != null) {
                listener.onError(PlaceholderAds.errorCode(problem), problem);
                return;
            }
            listener.onAdLoaded(new PAGInterstitialAd() {});
        });
    }

    private volatile PAGInterstitialAdInteractionListener listener;

    PAGInterstitialAd() {}

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        PlaceholderAds.showFullScreen(activity, "Test ad: Pangle interstitial",
                () -> { if (listener != null) listener.onAdShowed(); },
                () -> { if (listener != null) listener.onAdClicked(); },
                () -> { if (listener != null) listener.onAdDismissed(); });
    }
}
