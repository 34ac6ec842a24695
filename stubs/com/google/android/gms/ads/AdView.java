/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here): com.google.android.gms.ads.AdView.
 * loadAd needs no network: with an ad unit and a size set it shows a labelled placeholder box of
 * that size and reports onAdLoaded; without them it reports a failed load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.internal.Placeholder;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The SDK throws if the ad unit ID is set twice, but this stub just overwrites it.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) return;
        // The SDK's loadAd throws IllegalStateException when the ad unit ID or size is missing,
        // but this stub reports onAdFailedToLoad instead.
        if (adUnitId == null || adUnitId.trim().isEmpty() || adSize == null) {
            Placeholder.post(() -> {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "Invalid request: the ad unit ID and ad size must be set.", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        removeAllViews();
        TextView box = Placeholder.label(getContext(), "Test ad: banner " + adSize.getWidth() + "x" + adSize.getHeight());
        box.setOnClickListener(v -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
            }
        });
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(getContext()), Gravity.CENTER));
        Placeholder.post(() -> {
            AdListener listener = adListener;
            if (!destroyed && listener != null) {
                listener.onAdLoaded();
                if (!paused) listener.onAdImpression();
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
