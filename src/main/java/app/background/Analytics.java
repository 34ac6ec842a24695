package app.background;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Usage log of the app: screens shown, user actions, ad events and handled errors. There is no
 * analytics service; every entry is written to logcat under the tag "Analytics".
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    /**
     * Stays null until init gets a non-null context; until then the start entry leaves out the
     * package.
     */
    private volatile String packageName;

    /**
     * Marks the log as started for this process.
     */
    public void init(Context context) {
        if (context != null) {
            packageName = context.getPackageName();
        }
        // A null context still writes the start entry.
        Log.i(TAG, "started" + (packageName != null ? " for " + packageName : ""));
    }

    /**
     * A screen was shown.
     */
    public void logScreen(Activity activity, String screenName) {
        String screenClass = activity != null ? activity.getClass().getSimpleName() : "";
        Log.i(TAG, "screen: " + screenName + " (" + screenClass + ")");
    }

    public void trackScreen(Activity activity, String screenName) {
        logScreen(activity, screenName);
    }

    /**
     * A user action: what was used, what was done with it, and a detail.
     */
    public void logEvent(String category, String action, String label) {
        // A null argument is written as the text "null" by string concatenation.
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public void trackEvent(String category, String action, String label) {
        logEvent(category, action, label);
    }

    /**
     * An ad event: format ("banner", "interstitial", "openapp" ...), what happened, the network,
     * an error code and message, and any extra detail.
     */
    public void logEvent(String format, String action, String network, int code, String message, Object extra) {
        // For example, ("interstitial", "timeout", "admob", 0, "Timeout 20s", null) is written as
        // "ad: interstitial / timeout / admob: Timeout 20s". A code of 0, an empty message and a
        // null extra are left out.
        StringBuilder entry = new StringBuilder("ad: ").append(format).append(" / ").append(action)
                .append(" / ").append(network);
        if (code != 0) {
            entry.append(" code ").append(code);
        }
        if (message != null && !message.isEmpty()) {
            entry.append(": ").append(message);
        }
        if (extra != null) {
            entry.append(" [").append(extra).append(']');
        }
        Log.i(TAG, entry.toString());
    }

    public void logAdEvent(String format, String action, String network, int code, String message, Object extra) {
        logEvent(format, action, network, code, message, extra);
    }

    /**
     * A handled error: where it happened, during which step, and the message.
     */
    public void logError(String where, String step, String message) {
        // Errors are written at warning level and diagnostics at debug level, so they can be
        // filtered apart.
        Log.w(TAG, "error: " + where + " / " + step + " / " + message);
    }

    /**
     * A diagnostic entry: where, which step, and the detail.
     */
    public void log(String where, String step, String message) {
        Log.d(TAG, where + " / " + step + " / " + message);
    }
}
