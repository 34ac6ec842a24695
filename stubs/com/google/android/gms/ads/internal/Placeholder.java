/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here): shared helper of the
 * stand-in classes. Ads never touch the network; each one is a plain labelled box.
 */
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Placeholder {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Placeholder() {}

    /** Runs the task on the main thread after the current one, as the SDK delivers its callbacks. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /** A grey box with a border and the given label, e.g. "Test ad: banner". */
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

    /** Window over the whole activity with the label and a close button. */
    public interface FullScreenListener {
        void onShown();

        void onClicked();

        void onClosed();

        void onShowFailed(String message);
    }

    /**
     * Covers the activity's window with a labelled box; tapping the box counts as a click, the
     * close button removes the box again.
     */
    public static void showFullScreen(Activity activity, String text, FullScreenListener listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || activity.getWindow() == null) {
            post(() -> listener.onShowFailed("The activity cannot show an ad."));
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.WHITE);
        overlay.setClickable(true);
        TextView box = label(activity, text);
        box.setOnClickListener(v -> listener.onClicked());
        overlay.addView(box, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextSize(24);
        close.setPadding(32, 32, 32, 32);
        close.setContentDescription("Close ad");
        close.setOnClickListener(v -> {
            root.removeView(overlay);
            listener.onClosed();
        });
        overlay.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        root.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        overlay.setVisibility(View.VISIBLE);
        post(listener::onShown);
    }
}
