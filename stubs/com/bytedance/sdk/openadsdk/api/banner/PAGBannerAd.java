/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGBannerAd. The banner view is a labelled box of the requested size; it reports
 * onAdShowed once it is attached to a window and onAdClicked when tapped.
 */
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.PlaceholderAds;

public abstract class PAGBannerAd {
    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        PlaceholderAds.post(() -> {
            String problem = PlaceholderAds.loadProblem(slotId);
            if (problem == null && (request == null || request.getAdSize() == null)) problem = "ad size is missing";
            if (problem != null) {
                listener.onError(PlaceholderAds.errorCode(problem), problem);
                return;
            }
            listener.onAdLoaded(new PAGBannerAd(request.getAdSize()) {});
        });
    }

    private final PAGBannerSize size;
    private PAGBannerAdInteractionListener interactionListener;
    private TextView bannerView;
    private boolean destroyed;

    PAGBannerAd(PAGBannerSize size) {
        this.size = size;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        interactionListener = listener;
    }

    /** Built on first use with the application context given to PAGSdk.init. */
    public View getBannerView() {
        if (bannerView == null && !destroyed) {
            Context context = PlaceholderAds.context();
            if (context == null) return null;
            bannerView = PlaceholderAds.label(context, "Test ad: Pangle banner " + size.getWidth() + "x" + size.getHeight());
            bannerView.setOnClickListener(v -> {
                if (interactionListener != null) interactionListener.onAdClicked();
            });
            bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (interactionListener != null && !destroyed) interactionListener.onAdShowed();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return bannerView;
    }

    public void destroy() {
        destroyed = true;
        interactionListener = null;
        bannerView = null;
    }
}
