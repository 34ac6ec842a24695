/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here):
 * com.google.android.gms.ads.interstitial.InterstitialAd. Loading needs no network and fills every
 * request that names an ad unit; show() covers the activity with a labelled placeholder.
 */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.internal.Placeholder;

public abstract class InterstitialAd extends FullScreenAd {
    InterstitialAd(String adUnitId) {
        super(adUnitId, "interstitial");
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // Context and request are ignored; the ad unit alone decides.
        FullScreenAd.LoadResult result = FullScreenAd.check(adUnitId);
        Placeholder.post(() -> {
            if (result.filled) {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId) {});
            } else {
                loadCallback.onAdFailedToLoad(result.error());
            }
        });
    }
}
