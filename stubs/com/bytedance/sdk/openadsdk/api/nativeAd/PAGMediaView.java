/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGMediaView, shown as a labelled box.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PlaceholderAds;

public class PAGMediaView extends FrameLayout {
    public PAGMediaView(Context context) {
        super(context);
        addView(PlaceholderAds.label(context, "Test ad: Pangle media"), new LayoutParams(-1, -1));
    }
}
