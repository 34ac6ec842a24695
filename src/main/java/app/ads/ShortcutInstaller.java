/*
 * Asks the launcher to add a home-screen shortcut that opens SplashActivity, and reports whether
 * shortcuts are switched on in preferences. From Android O it uses the ShortcutManager pin
 * request, checking support on a worker thread and building the request on the main thread. On
 * older versions it sends the legacy install-shortcut broadcast. After a request it stores the
 * app's version code under "shorcutInstalled" and logs an analytics event.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.base.RawIds;
import app.base.StringIds;

import app.background.Analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import offline.study.bible.BibleApplication;
import offline.study.bible.euxbzgrade.SplashActivity;

public enum ShortcutInstaller {
    INSTANCE;

    public void createShortcut(Context ctx) {
        // Only a live Activity is accepted; any other context, or a finishing or destroyed
        // activity, does nothing.
        if (ctx == null || !(ctx instanceof Activity)) return;
        Activity activity = (Activity) ctx;
        if (activity.isFinishing() || activity.isDestroyed()) return;

        SharedPreferences prefs = app.background.AppUtils.INSTANCE.getPrefs(ctx);

        // From API 26 ShortcutManager is used; older versions fall back to the launcher broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Pin support is queried on a one-shot worker thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                executor.execute(() -> {
                    ShortcutManager shortcutManager = ctx.getSystemService(ShortcutManager.class);
                    if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                        // The request is built and sent on the main thread, and the activity is
                        // checked again there because it may have finished while the worker ran.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (activity.isFinishing() || activity.isDestroyed()) return;

                            Intent intent = new Intent(ctx.getApplicationContext(), SplashActivity.class);
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.putExtra("duplicate", false);
                            // Noop.run has an empty body, so this call has no effect.
                            Noop.run();

                            // The label string doubles as the shortcut id, so repeated requests
                            // reuse the same id.
                            ShortcutInfo info = ShortcutFactory.newBuilder(ctx, ctx.getString(StringIds.shortcutLabel))
                                    .setShortLabel(ctx.getString(StringIds.shortcutLabel))
                                    .setLongLabel(ctx.getString(StringIds.shortcutLongLabel))
                                    .setIntent(intent)
                                    .setIcon(Icon.createWithResource(ctx, RawIds.shortcutIcon))
                                    .build();
                            try {
                                // If the request throws IllegalStateException, the preference and
                                // the analytics event below are both skipped.
                                shortcutManager.requestPinShortcut(info, null);
                                if (prefs != null) {
                                    // Records the app version code at which the shortcut was
                                    // requested; apply writes it asynchronously.
                                    prefs.edit().putInt("shorcutInstalled", AppUtils.INSTANCE.getDefaultVersionCode(ctx)).apply();
                                }
                                Analytics.INSTANCE.logEvent("Icon", "Installed",
                                    String.valueOf(AppUtils.INSTANCE.getDefaultVersionCode(ctx)));
                            } catch (IllegalStateException ignored) {}
                        });
                    }
                });
            } catch (Exception ignored) {
            } finally {
                // shutdown in finally still lets the already submitted task run before the thread
                // ends.
                executor.shutdown();
            }
        } else {
            // Legacy path: a broadcast carries the name, the icon resource and the launch intent
            // for the launcher to use.
            Intent shortcutIntent = new Intent();
            Intent launchIntent = new Intent(ctx, SplashActivity.class);

            shortcutIntent.setPackage(ctx.getPackageName());
            launchIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(StringIds.shortcutLabel));

            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                    ctx.getApplicationContext(), RawIds.shortcutIcon);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.setPackage(ctx.getPackageName());
            // The broadcast is meant for the launcher, so it is not kept inside this package.
            shortcutIntent.setPackage(null);

            // Sent with the application context. The preference and event are written right after
            // sending, with no reply from the launcher.
            ctx.getApplicationContext().sendBroadcast(shortcutIntent);
            if (prefs != null) {
                prefs.edit().putInt("shorcutInstalled", AppUtils.INSTANCE.getDefaultVersionCode(ctx)).apply();
            }
            Analytics.INSTANCE.logEvent("Icon", "Installed", String.valueOf(AppUtils.INSTANCE.getDefaultVersionCode(ctx)));
        }
    }

    /**
     * A null context falls back to the application context; with neither available, the result is
     * false.
     */
    public boolean isShortcutEnabled(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }
        if (ctx == null) return false;

        SharedPreferences prefs = app.background.AppUtils.INSTANCE.getPrefs(ctx);
        if (prefs != null) {
            // The default comes from the shortcutDefault resource, parsed with 1 as the fallback.
            int defaultVal = app.background.AppUtils.INSTANCE.parseIntOrDefault(ctx.getString(StringIds.shortcutDefault), 1);
            int value = prefs.getInt("shortcut", defaultVal);
            // Only a stored value of exactly 1 means enabled, while missing preferences count as
            // enabled.
            return value == 1;
        }
        return true;
    }
}
