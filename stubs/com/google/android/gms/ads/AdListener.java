/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here): com.google.android.gms.ads.AdListener.
 * As in the SDK, every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * No onAdClosed() here, unlike the SDK.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
