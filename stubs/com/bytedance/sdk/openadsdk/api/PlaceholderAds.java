/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): shared helper of the stand-in classes. Ads never touch the network; each one is a plain
 * labelled box, and callbacks arrive on the main thread as in the SDK.
 */
package com.bytedance.sdk.openadsdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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

    public static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.rgb(238, 238, 238));
        box.setStroke(2, Color.GRAY);
        view.setBackground(box);
        return view;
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
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.WHITE);
        overlay.setClickable(true);
        TextView box = label(activity, text);
        box.setOnClickListener(v -> onClicked.run());
        overlay.addView(box, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextSize(24);
        close.setPadding(32, 32, 32, 32);
        close.setContentDescription("Close ad");
        close.setOnClickListener(v -> {
            root.removeView(overlay);
            onClosed.run();
        });
        overlay.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        root.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        post(onShown);
        return true;
    }
}
