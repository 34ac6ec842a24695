/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here):
 * com.google.android.gms.ads.appopen.AppOpenAd. Loading needs no network and fills every request
 * that names an ad unit; show() covers the activity with a labelled placeholder.
 */
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.internal.Placeholder;

public abstract class AppOpenAd extends FullScreenAd {
    AppOpenAd(String adUnitId) {
        super(adUnitId, "app open");
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            AppOpenAdLoadCallback loadCallback) {
        // Context and request are ignored; the ad unit alone decides.
        FullScreenAd.LoadResult result = FullScreenAd.check(adUnitId);
        Placeholder.post(() -> {
            if (result.filled) {
                loadCallback.onAdLoaded(new AppOpenAd(adUnitId) {});
            } else {
                loadCallback.onAdFailedToLoad(result.error());
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
