/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGBannerAdLoadListener.
 */
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onAdLoaded(PAGBannerAd ad);

    void onError(int code, String message);
}
