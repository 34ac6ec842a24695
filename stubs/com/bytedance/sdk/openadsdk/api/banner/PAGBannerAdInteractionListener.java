/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGBannerAdInteractionListener.
 */
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
