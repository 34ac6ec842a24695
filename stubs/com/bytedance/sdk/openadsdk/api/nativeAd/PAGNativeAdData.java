/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGNativeAdData. The stand-in ad has plain texts, no icon and a labelled media view.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

public interface PAGNativeAdData {
    String getTitle();

    String getDescription();

    String getButtonText();

    PAGImageItem getIcon();

    PAGMediaView getMediaView();
}
