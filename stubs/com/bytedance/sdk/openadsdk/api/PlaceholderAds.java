/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): shared helper of the stand-in classes. Ads never touch the network; each one is a plain
 * labelled box, and callbacks arrive on the main thread as in the SDK.
 */
package com.bytedance.sdk.openadsdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.internal.Placeholder;

public final class PlaceholderAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile Context appContext;

    private PlaceholderAds() {}

    /** The application context given to PAGSdk.init, used to build ad views. */
    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context context() {
        return appContext;
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /** True when the slot id is usable; the SDK rejects an empty one. */
    public static boolean validSlot(String slotId) {
        return slotId != null && !slotId.trim().isEmpty();
    }

    public static final int ERROR_INVALID_SLOT = 40006;
    public static final int ERROR_NOT_INITIALIZED = 10000;

    /** Null when the load may go on, else the reason it fails. */
    public static String loadProblem(String slotId) {
        if (appContext == null) return "sdk not initialized";
        if (!validSlot(slotId)) return "slot id is empty";
        return null;
    }

    public static int errorCode(String problem) {
        return appContext == null ? ERROR_NOT_INITIALIZED : ERROR_INVALID_SLOT;
    }

    /** The same labelled box as the Google Mobile Ads stand-in's. */
    public static TextView label(Context context, String text) {
        return Placeholder.label(context, text);
    }

    /**
     * Covers the activity with a labelled box and a close button; returns false when the activity
     * cannot show anything.
     */
    public static boolean showFullScreen(Activity activity, String text, Runnable onShown,
                                         Runnable onClicked, Runnable onClosed) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || activity.getWindow() == null) {
            return false;
        }
        Placeholder.showFullScreen(activity, text, new Placeholder.FullScreenListener() {
            @Override
            public void onShown() {
                onShown.run();
            }

            @Override
            public void onClicked() {
                onClicked.run();
            }

            @Override
            public void onClosed() {
                onClosed.run();
            }

            @Override
            public void onShowFailed(String message) {
            }
        });
        return true;
    }
}
