/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here): com.google.android.gms.ads.AdLoader
 * for native ads. Loading needs no network and fills every request that names an ad unit.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.Placeholder;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.StandIn;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private volatile boolean loading;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        Placeholder.post(() -> {
            loading = false;
            // Any non-blank ad unit gets a local ad at once, whereas the SDK fetches one and may
            // report no fill.
            if (adUnitId == null || adUnitId.trim().isEmpty() || nativeListener == null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "Invalid request: missing ad unit ID or native listener.", "com.google.android.gms.ads"));
                }
                return;
            }
            nativeListener.onNativeAdLoaded(StandIn.nativeAd(adListener));
            // The SDK reports an impression once the ad is shown, not right after loading as this
            // stub does.
            if (adListener != null) adListener.onAdImpression();
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
