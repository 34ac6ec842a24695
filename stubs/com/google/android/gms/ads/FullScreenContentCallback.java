/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here):
 * com.google.android.gms.ads.FullScreenContentCallback. As in the SDK, every callback does nothing
 * unless overridden.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
