/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGNativeAd. registerViewForInteraction reports onAdShowed once the container is
 * on screen and onAdClicked for taps on the clickable and creative views.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.PlaceholderAds;

import java.util.List;

public abstract class PAGNativeAd {
    public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        PlaceholderAds.post(() -> {
            String problem = PlaceholderAds.loadProblem(slotId);
            if (problem != null) {
                listener.onError(PlaceholderAds.errorCode(problem), problem);
                return;
            }
            listener.onAdLoaded(new PAGNativeAd() {});
        });
    }

    private PAGMediaView mediaView;

    PAGNativeAd() {}

    public PAGNativeAdData getNativeAdData() {
        // The data are fixed texts and a null icon, unlike the SDK, whose data come from the
        // served ad. Each call builds a new data object, but all of them share one media view.
        return new PAGNativeAdData() {
            @Override
            public String getTitle() {
                return "Test ad";
            }

            @Override
            public String getDescription() {
                return "Placeholder Pangle native ad (no network)";
            }

            @Override
            public String getButtonText() {
                return "Open";
            }

            @Override
            public PAGImageItem getIcon() {
                return null;
            }

            @Override
            public PAGMediaView getMediaView() {
                if (mediaView == null && PlaceholderAds.context() != null) {
                    mediaView = new PAGMediaView(PlaceholderAds.context());
                }
                return mediaView;
            }
        };
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, PAGNativeAdInteractionListener listener) {
        if (listener == null) return;
        View.OnClickListener click = v -> listener.onAdClicked();
        for (List<View> views : java.util.Arrays.asList(clickViews, creativeViews)) {
            if (views == null) continue;
            for (View view : views) {
                if (view != null) view.setOnClickListener(click);
            }
        }
        if (dislikeView != null) dislikeView.setOnClickListener(v -> listener.onAdDismissed());
        if (container == null) return;
        if (container.isAttachedToWindow()) {
            PlaceholderAds.post(listener::onAdShowed);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    listener.onAdShowed();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }
}
