/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGAppOpenAd. show() covers the activity with a labelled placeholder.
 */
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PlaceholderAds;

public abstract class PAGAppOpenAd {
    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        PlaceholderAds.post(() -> {
            String problem = PlaceholderAds.loadProblem(slotId);
            if (problem != null) {
                listener.onError(PlaceholderAds.errorCode(problem), problem);
                return;
            }
            listener.onAdLoaded(new PAGAppOpenAd() {});
        });
    }

    private volatile PAGAppOpenAdInteractionListener listener;

    PAGAppOpenAd() {}

    /** Null detaches the listener. */
    public void setAdInteractionListener(PAGAppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        PlaceholderAds.showFullScreen(activity, "Test ad: Pangle app open",
                () -> { if (listener != null) listener.onAdShowed(); },
                () -> { if (listener != null) listener.onAdClicked(); },
                () -> { if (listener != null) listener.onAdDismissed(); });
    }
}
