/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here): com.google.android.gms.ads.MobileAds.
 * Initialisation completes at once on the main thread; nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.Placeholder;

public class MobileAds {
    private static final String TAG = "MobileAds";
    private static volatile boolean initialized;

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Placeholder.post(() -> {
            initialized = true;
            Log.i(TAG, "initialized (stand-in, no network)");
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus() {});
            }
        });
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /** The real SDK links the WebView to its ads; the stand-in only notes it. */
    public static void registerWebView(WebView webView) {
        Log.d(TAG, "registerWebView " + webView + (initialized ? "" : " before initialization"));
    }
}
