/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGSdk. Initialisation needs no network: it succeeds on the main thread for a config
 * with an app id and fails for one without.
 */
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.api.PlaceholderAds;

public final class PAGSdk {
    private static volatile boolean initSuccess;

    private PAGSdk() {}

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        PlaceholderAds.post(() -> {
            if (context == null || config == null || !PlaceholderAds.validSlot(config.getAppId())) {
                if (callback != null) callback.fail(4000, "app id is empty");
                return;
            }
            PlaceholderAds.setContext(context);
            initSuccess = true;
            if (config.getDebugLog()) Log.d("PAGSdk", "init (stand-in) for " + config.getPackageName());
            if (callback != null) callback.success();
        });
    }
}
