/*
 * Singleton that fills a caller-supplied FrameLayout with a Pangle native or banner ad, and falls
 * back to WebBannerAds when Pangle is not ready, not configured, failing or too slow. loadNative
 * tries a native ad first. If that fails or passes its 15-second timeout, it calls requestBanner,
 * which picks a banner size and unit id from the activity's local class name and orientation and
 * passes them to loadBanner, which has a 10-second timeout. The calls share the held banner ad,
 * one loading flag and one failure counter with last-failure time per ad kind, and the pending
 * timeout Handler/Runnable pairs; release clears these. The load paths read
 * BibleApplication.debugLogging, which initSdk sets to true before starting the SDK, so initSdk
 * has to run first for Pangle to be tried.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGMediaView;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.IdIds;
import app.base.StringIds;

import app.background.Analytics;
import app.background.AppUtils;
import app.background.PangleInterstitialManager;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import offline.study.bible.BibleApplication;

public class PangleAdManager {

    /**
     * Builds the SDK config from the pangle_app_id resource and the package name, using the
     * application context when none is passed. Returns null when neither context exists. The built
     * config has SDK debug logging switched on.
     */
    private static PAGConfig createPangleConfig(Context context) {
        Context targetContext = context != null ? context : BibleApplication.getAppContext();
        if (targetContext == null) return null;
        return new PAGConfig.Builder()
                .appId(targetContext.getResources().getString(StringIds.pangle_app_id))
                .setPackageName(targetContext.getPackageName())
                .debugLog(true)
                .build();
    }

    /**
     * The one banner this manager tracks. It is destroyed and cleared before each new banner or
     * native load and by release, and replaced when a banner load succeeds.
     */
    private PAGBannerAd bannerAd;

    /**
     * Main-thread handler and pending 15-second timeout task for the current native load;
     * cancelled when a load callback arrives or a new native load starts.
     */
    private Handler nativeHandler;
    private Runnable nativeTimeoutTask;
    /**
     * Same pair for banner loads, with a 10-second delay.
     */
    private Handler bannerHandler;
    private Runnable bannerTimeoutTask;

    public PAGBannerAd getBannerAd() {
        return bannerAd;
    }

    /**
     * Failure count and last-failure time per ad kind. Once a count passes 3, requests go straight
     * to WebBannerAds. The count returns to zero on the first such request made more than 60
     * seconds after the last failure, or on any successful load.
     */
    private int nativeFailCount = 0;
    private int bannerFailCount = 0;
    private long nativeLastFailTime = 0;
    private long bannerLastFailTime = 0;

    private PangleAdManager() {}

    /**
     * Lazy holder: INSTANCE is built when getInstance first touches this class, and the JVM runs
     * class initialization only once.
     */
    private abstract static class HolderSingleton {
        private static final PangleAdManager INSTANCE = new PangleAdManager();

        static PangleAdManager getHolderInstance() {
            return INSTANCE;
        }
    }

    public static PangleAdManager getInstance() {
        return HolderSingleton.getHolderInstance();
    }

    /**
     * Starts an interstitial load only when debugLogging and pendingNotice are both true (initSdk
     * started the SDK and its init succeeded), adsShown is false, and the interstitial unit id
     * resource is non-empty. Otherwise it does nothing.
     */
    public static void loadInterstitial(Context context) {
        Context ctx = context;
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }
        if (ctx != null && BibleApplication.debugLogging && BibleApplication.pendingNotice && !BibleApplication.adsShown && !ctx.getResources().getString(StringIds.pangle_interstitial_id).isEmpty()) {
            PangleInterstitialManager.loadAd(ctx.getResources().getString(StringIds.pangle_interstitial_id));
        }
    }

    /**
     * Starts asynchronous SDK init when there is a context, network is available, the app id
     * resource is non-empty, and debugLogging and pendingNotice are both false. While debugLogging
     * stays true, repeat calls return without starting init again, whether the first init is still
     * running, succeeded or failed.
     */
    public void initSdk(Context context) {
        Context ctx = context == null ? BibleApplication.getAppContext() : context;
        if (ctx != null
                && !BibleApplication.debugLogging
                && !BibleApplication.pendingNotice
                && app.ads.AppUtils.INSTANCE.isNetworkAvailable(ctx)) {
            if (!ctx.getResources().getString(StringIds.pangle_app_id).isEmpty()) {
                // Set before PAGSdk.init rather than in its callback, so a second call made while
                // init is still running also skips.
                BibleApplication.debugLogging = true;

                PAGSdk.init(ctx, createPangleConfig(ctx), new PAGSdk.PAGInitCallback() {
                    @Override
                    public void success() {
                        // loadInterstitial loads its interstitial only once this is true
                        BibleApplication.pendingNotice = true;
                    }

                    @Override
                    public void fail(int code, String msg) {
                        BibleApplication.pendingNotice = false;
                        // Only the error code goes into the Crashlytics report; msg is not
                        // included.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Pangle init fail: " + code));
                    }
                });
            }
        }
    }

    public void setBannerAd(PAGBannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    /**
     * One guard per ad kind against overlapping loads. compareAndSet claims it when a load starts,
     * and completion, timeout and fallback paths set it back to false.
     */
    private final AtomicBoolean nativeLoading = new AtomicBoolean(false);
    private final AtomicBoolean bannerLoading = new AtomicBoolean(false);

    /**
     * Decides how to fill rootLayout with a banner. With more than 3 recent failures, or when
     * Pangle is unusable, it shows WebBannerAds. Otherwise it destroys the previous banner, points
     * the controller at rootLayout, empties it, and picks size and unit id from the activity's
     * local class name and orientation before calling loadBanner. A call made while a banner load
     * holds the flag does nothing.
     */
    public void requestBanner(Context context, Activity activity, FrameLayout rootLayout, AdController controller) {
        if (context == null) return;

        // After more than 3 failures, use the fallback banner; the counter resets after a minute
        if (bannerFailCount > 3) {
            // Example: the fourth failure is at t=0. A call at 30 s shows the web banner and keeps
            // the count at 4. A call at 61 s zeroes the count but still shows the web banner this
            // time, so the next call tries Pangle again.
            if (System.currentTimeMillis() - bannerLastFailTime > 60_000) {
                bannerFailCount = 0;
                bannerLastFailTime = 0;
            }
            bannerLoading.set(false);
            WebBannerAds.INSTANCE.loadBanner(context, activity, rootLayout);
            return;
        }

        // Pangle is skipped when debugLogging is false or either banner unit id is empty, even
        // though each branch below uses only one of the two ids. No failure is counted here.
        if (!BibleApplication.debugLogging
                || context.getResources().getString(StringIds.pangle_banner_small_id).isEmpty()
                || context.getResources().getString(StringIds.pangle_banner_id).isEmpty()) {
            bannerLoading.set(false);
            WebBannerAds.INSTANCE.loadBanner(context, activity, rootLayout);
            return;
        }

        // Only the caller that flips the flag proceeds; the others return at once.
        if (bannerLoading.compareAndSet(false, true)) {
            // Only one banner is tracked, so the old one is destroyed before another is requested.
            if (getBannerAd() != null) {
                getBannerAd().destroy();
                setBannerAd(null);
            }
            controller.setBannerLayout(rootLayout);
            // Existing views are removed only while the activity is still alive and a layout is
            // set.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && controller.getBannerLayout() != null) {
                controller.getBannerLayout().removeAllViews();
            }
            // Read now and captured by the posted callback, so sizing uses the orientation at
            // request time.
            Configuration conf = context.getResources().getConfiguration();
            int orientation = conf.orientation;

            if (activity != null
                    && activity.getLocalClassName().equals("euxbzgrade.AgainstFright")) {
                // With no layout there is nothing to measure, so the request is dropped and the
                // flag released.
                if (controller.getBannerLayout() == null) {
                    bannerLoading.set(false);
                    return;
                }
                // Pick the banner size once the container has been laid out
                controller.getBannerLayout().post(controller.setPendingCallback(() -> {
                    // Layout size converted to dp. The defaults of width 300 and height 200 apply
                    // only if the layout was cleared before this runs.
                    int heightDp = controller.getBannerLayout() != null
                            ? AppUtils.INSTANCE.pxToDp(context, controller.getBannerLayout().getHeight())
                            : 200;

                    int widthDp = controller.getBannerLayout() != null
                            ? AppUtils.INSTANCE.pxToDp(context, controller.getBannerLayout().getWidth())
                            : 300;

                    int navHeightPx = AppUtils.INSTANCE.getNavigationBarHeight(context);
                    int navHeightDp = AppUtils.INSTANCE.pxToDp(context, navHeightPx);

                    // Portrait takes the navigation bar off the height. Landscape instead takes a
                    // fixed 70 off the height and the bar plus 30 off the width.
                    int availableHeight = heightDp - navHeightDp;

                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        availableHeight = heightDp - 70;
                        widthDp = widthDp - navHeightDp - 30;
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        availableHeight -= 10;
                        widthDp = widthDp - 70;
                    }

                    PAGBannerSize bannerSize;
                    // Any positive pair picks 300x250; only a non-positive width or height picks
                    // 728x90. Example: a portrait 360x640 dp layout with a 48 dp bar gives height
                    // 640-48-10=582 and width 360-70=290, so 300x250 is used.
                    if (widthDp > 0 && availableHeight > 0) {
                        bannerSize = PAGBannerSize.BANNER_W_300_H_250;
                    } else {
                        bannerSize = PAGBannerSize.BANNER_W_728_H_90;
                    }

                    loadBanner(context, activity, bannerSize, rootLayout, context.getResources().getString(StringIds.pangle_banner_id), controller);
                }));
            } else if (activity != null
                    && activity.getLocalClassName().equals("HomeActivity")) {
                // HomeActivity uses 300x250 in portrait and 728x90 otherwise, always with
                // pangle_banner_id.
                PAGBannerSize bannerSize;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bannerSize = PAGBannerSize.BANNER_W_300_H_250;
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bannerSize = PAGBannerSize.BANNER_W_728_H_90;
                } else {
                    bannerSize = PAGBannerSize.BANNER_W_728_H_90;
                }
                loadBanner(context, activity, bannerSize, rootLayout, context.getResources().getString(StringIds.pangle_banner_id), controller);
            } else if (activity != null
                    && activity.getLocalClassName().equals("euxbzgrade.PetitioHjymt")) {
                // PetitioHjymt uses the small unit at 320x50 in portrait, and the regular unit at
                // 728x90 otherwise.
                PAGBannerSize bannerSize;
                String bannerAdId;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bannerSize = PAGBannerSize.BANNER_W_320_H_50;
                    bannerAdId = context.getResources().getString(StringIds.pangle_banner_small_id);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bannerSize = PAGBannerSize.BANNER_W_728_H_90;
                    bannerAdId = context.getResources().getString(StringIds.pangle_banner_id);
                } else {
                    bannerSize = PAGBannerSize.BANNER_W_728_H_90;
                    bannerAdId = context.getResources().getString(StringIds.pangle_banner_id);
                }
                loadBanner(context, activity, bannerSize, rootLayout, bannerAdId, controller);
            } else {
                // Other activities get no banner; by this point the old banner has already been
                // destroyed and the layout emptied. Releasing the flag lets a later request
                // proceed.
                bannerLoading.set(false);
            }
        }
    }

    /**
     * Tries to put a native ad into rootLayout, with a banner as the fallback on each failure
     * path. Too many recent failures go straight to WebBannerAds. An SDK with debugLogging false
     * or a missing unit id counts as a failure and calls requestBanner. Once loading, the
     * 15-second timeout, an SDK error or an exception while attaching the view also count as
     * failures and call requestBanner. If a native load is already in flight, the call returns
     * without doing anything.
     */
    public void loadNative(Context context, Activity activity, FrameLayout rootLayout, AdController controller) {
        if (context == null || activity == null) return;
        // Only the first of the timeout and the load callbacks gets to act
        final AtomicBoolean done = new AtomicBoolean(false);

        // Same rule as requestBanner (more than 3 failures, 60-second reset), but it goes to
        // WebBannerAds directly and leaves the banner counters untouched.
        if (nativeFailCount > 3) {
            if (System.currentTimeMillis() - nativeLastFailTime > 60_000) {
                nativeFailCount = 0;
                nativeLastFailTime = 0;
            }
            WebBannerAds.INSTANCE.loadBanner(context, activity, rootLayout);
            return;
        }

        // Counted as a native failure, so after four such calls the fifth skips requestBanner and
        // shows WebBannerAds directly.
        if (!BibleApplication.debugLogging || context.getResources().getString(StringIds.pangle_native_id).isEmpty()) {
            nativeFailCount++;
            nativeLastFailTime = System.currentTimeMillis();
            // Exceptions from the banner fallback are recorded in Crashlytics instead of reaching
            // the caller.
            try {
                requestBanner(context, activity, rootLayout, controller);
            } catch (Exception ee) {
                FirebaseCrashlytics.getInstance().recordException(ee);
            }
            return;
        }

        // Claimed only after the fallback checks, so those early returns never leave the flag set.
        if (!nativeLoading.compareAndSet(false, true)) return;

        // The native view takes the banner's place in the layout, so the held banner is destroyed
        // first.
        if (getBannerAd() != null) {
            getBannerAd().destroy();
            setBannerAd(null);
        }

        // Cancels a timeout left by an earlier native load before the handler is replaced;
        // otherwise that old task could still fire and request a banner.
        if (nativeHandler != null && nativeTimeoutTask != null) {
            nativeHandler.removeCallbacks(nativeTimeoutTask);
        }
        nativeHandler = new Handler(Looper.getMainLooper());
        // When the timeout fires first, the load is abandoned and counted as a failure, and a
        // banner is requested. A later onAdLoaded or onError then loses the done race and returns
        // without acting.
        nativeTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (!done.compareAndSet(false, true)) return;
                nativeLoading.set(false);
                Analytics.INSTANCE.logEvent("native", "timeout", "pangle", 0, "Timeout 15s", null);
                nativeFailCount++;
                nativeLastFailTime = System.currentTimeMillis();
                requestBanner(context, activity, rootLayout, controller);
            }
        };
        // Native loads get 15 seconds, compared with 10 for banners.
        nativeHandler.postDelayed(nativeTimeoutTask, 15_000);

        // Decided before the load: PetitioHjymt never shows media; HomeActivity skips it only
        // while screenOrientation is 2
        boolean showMedia = !activity.getLocalClassName().equals("euxbzgrade.PetitioHjymt") &&
                !(activity.getLocalClassName().equals("HomeActivity") &&
                        BibleApplication.screenOrientation == 2);

        PAGNativeRequest request = new PAGNativeRequest();

        PAGNativeAd.loadAd(
                context.getResources().getString(StringIds.pangle_native_id),
                request,
                new PAGNativeAdLoadListener() {
                    @Override
                    public void onAdLoaded(PAGNativeAd nativeAd) {
                        // Returns if the timeout already fired, so a late ad is never shown.
                        if (!done.compareAndSet(false, true)) return;

                        if (nativeHandler != null && nativeTimeoutTask != null) {
                            nativeHandler.removeCallbacks(nativeTimeoutTask);
                        }
                        nativeLoading.set(false);

                        // Cleared as soon as a native ad arrives, before any view is built.
                        BibleApplication.interstitialReady = false;

                        PAGNativeAdData nativeData = nativeAd.getNativeAdData();
                        // With no ad data nothing is shown and no failure is counted; the loading
                        // flag has already been released.
                        if (nativeData == null) return;
                        // Inflated with no parent; its layout params come from the FrameLayout
                        // params set when it is added below.
                        View nativeView = activity.getLayoutInflater().inflate(controller.getNativeLayout(), null);
                        int theme = AppUtils.INSTANCE.getThemeColor(context, "oeatethWmnv");
                        LinearLayout nativeMainLayout = nativeView.findViewById(IdIds.native_layout);
                        Button button = nativeView.findViewById(IdIds.native_button);
                        TextView titleView = nativeView.findViewById(IdIds.native_title);

                        // PetitioHjymt tints the whole layout background and the button text.
                        // AgainstFright and HomeActivity tint the button background and the title,
                        // with white button text. Other activities keep the layout's own colours.
                        if (activity.getLocalClassName().equals("euxbzgrade.PetitioHjymt")) {
                            if (nativeMainLayout != null) nativeMainLayout.setBackgroundColor(theme);
                            if (button != null) button.setTextColor(theme);
                        } else if (activity.getLocalClassName().equals("euxbzgrade.AgainstFright") || activity.getLocalClassName().equals("HomeActivity")) {
                            if (button != null) {
                                button.setBackgroundTintList(android.content.res.ColorStateList.valueOf(theme));
                                button.setTextColor(Color.WHITE);
                            }
                            if (titleView != null) titleView.setTextColor(theme);
                        }

                        TextView descriptionView = nativeView.findViewById(IdIds.native_description);
                        ImageView iconView = nativeView.findViewById(IdIds.native_icon);

                        if (nativeData.getTitle() != null && titleView != null) {
                            titleView.setText(nativeData.getTitle());
                        }
                        if (nativeData.getDescription() != null) {
                            descriptionView.setText(nativeData.getDescription());
                        }
                        PAGImageItem icon = nativeData.getIcon();
                        if (icon != null && icon.getImageUrl() != null) {
                            ImageLoader imageLoader = AppUtils.INSTANCE.getImageCache();
                            // Fetched through the shared Volley ImageLoader; the zeros set no
                            // placeholder or error image.
                            if (imageLoader != null) imageLoader.get(icon.getImageUrl(), ImageLoader.getImageListener(iconView, 0, 0));
                        }
                        // Uses the ad_button_text resource when the SDK gives no button text.
                        if (button != null) button.setText(TextUtils.isEmpty(nativeData.getButtonText()) ? context.getString(StringIds.ad_button_text) : nativeData.getButtonText());

                        // The same four views are passed as both view lists to
                        // registerViewForInteraction.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(titleView);
                        clickableViews.add(descriptionView);
                        clickableViews.add(iconView);
                        clickableViews.add(button);

                        nativeAd.registerViewForInteraction((ViewGroup) nativeView, clickableViews, clickableViews, null, new PAGNativeAdInteractionListener() {
                            @Override
                            public void onAdShowed() {}

                            @Override
                            public void onAdClicked() {
                                Analytics.INSTANCE.logEvent("native", "clicked", "pangle", 0, "", null);
                            }

                            @Override
                            public void onAdDismissed() {
                                Analytics.INSTANCE.logEvent("native", "closed", "pangle", 0, "", null);
                            }
                        });

                        // Media is attached only when showMedia allows it, the activity is alive,
                        // and both the layout slot and the SDK media view exist; any old content
                        // in the slot is removed first.
                        if (showMedia) {
                            MediaView mediaView = nativeView.findViewById(IdIds.native_media);
                            PAGMediaView pagMediaView = nativeData.getMediaView();
                            if (!activity.isFinishing() && !activity.isDestroyed() && mediaView != null && pagMediaView != null) {
                                mediaView.removeAllViews();
                                mediaView.addView(pagMediaView);
                            }
                        }

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                        try {
                            // Counters reset even if the activity is finishing and nothing was
                            // added; only an exception here counts as a failure.
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                controller.setBannerLayout(rootLayout);
                                controller.getBannerLayout().addView(nativeView, params);
                            }
                            nativeFailCount = 0;
                            nativeLastFailTime = 0;
                        } catch (Exception e) {
                            // Any exception while attaching the view counts as a native failure
                            // and falls back to a banner, with that call's own exceptions
                            // recorded.
                            nativeFailCount++;
                            nativeLastFailTime = System.currentTimeMillis();
                            try {
                                requestBanner(context, activity, rootLayout, controller);
                            } catch (Exception ee) {
                                FirebaseCrashlytics.getInstance().recordException(ee);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Returns if the timeout already fired; otherwise it cancels the timeout
                        // and releases the flag.
                        if (!done.compareAndSet(false, true)) return;

                        if (nativeHandler != null && nativeTimeoutTask != null) {
                            nativeHandler.removeCallbacks(nativeTimeoutTask);
                        }
                        nativeLoading.set(false);
                        controller.setBannerLayout(rootLayout);
                        // Removes the native view the controller tracks, if any, before falling
                        // back.
                        if (!activity.isFinishing() && !activity.isDestroyed() && controller.getNativeAdView() != null) {
                            controller.getBannerLayout().removeView(controller.getNativeAdView());
                        }
                        Analytics.INSTANCE.logEvent("native", "failed", "pangle", 0, message, null);
                        nativeFailCount++;
                        nativeLastFailTime = System.currentTimeMillis();
                        requestBanner(context, activity, rootLayout, controller);
                    }
                }
        );
    }

    /**
     * Loads one Pangle banner of the given size and unit id and adds its view to the controller's
     * layout. requestBanner must already hold bannerLoading; the config-check exit and each
     * callback release it. Missing configuration falls back to WebBannerAds without counting a
     * failure. A 10-second timeout or an SDK error counts a failure and shows WebBannerAds
     * instead.
     */
    private void loadBanner(Context context, Activity activity, PAGBannerSize size, FrameLayout rootLayout, String adUnitId, AdController controller) {
        if (context == null) return;

        // Only the first of the timeout and the load callbacks gets to act
        final AtomicBoolean done = new AtomicBoolean(false);

        // Same readiness check as requestBanner, repeated because the AgainstFright path reaches
        // here from a posted callback.
        if (!BibleApplication.debugLogging
                || context.getResources().getString(StringIds.pangle_banner_small_id).isEmpty()
                || context.getResources().getString(StringIds.pangle_banner_id).isEmpty()) {
            bannerLoading.set(false);
            try {
                WebBannerAds.INSTANCE.loadBanner(context, activity, rootLayout);
            } catch (Exception ee) {
                FirebaseCrashlytics.getInstance().recordException(ee);
            }
            return;
        }

        // Cancels any earlier banner timeout before the handler and task are replaced.
        if (bannerHandler != null && bannerTimeoutTask != null) {
            bannerHandler.removeCallbacks(bannerTimeoutTask);
        }
        bannerHandler = new Handler(Looper.getMainLooper());
        // A timeout counts as a failure and shows WebBannerAds; exceptions from that are recorded
        // in Crashlytics.
        bannerTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (!done.compareAndSet(false, true)) return;
                bannerLoading.set(false);
                bannerFailCount++;
                bannerLastFailTime = System.currentTimeMillis();
                try {
                    WebBannerAds.INSTANCE.loadBanner(context, activity, rootLayout);
                } catch (Exception ee) {
                    FirebaseCrashlytics.getInstance().recordException(ee);
                }
            }
        };
        bannerHandler.postDelayed(bannerTimeoutTask, 10000);

        PAGBannerAd.loadAd(adUnitId, new PAGBannerRequest(size), new PAGBannerAdLoadListener() {
            @Override
            public void onAdLoaded(PAGBannerAd ad) {
                // A load arriving after the timeout is destroyed unused; WebBannerAds was already shown
                if (!done.compareAndSet(false, true)) {
                    ad.destroy();
                    return;
                }
                if (bannerHandler != null && bannerTimeoutTask != null) {
                    bannerHandler.removeCallbacks(bannerTimeoutTask);
                }
                // Stored before the listener is attached, because the listener is set through
                // getBannerAd().
                setBannerAd(ad);
                bannerLoading.set(false);
                getBannerAd().setAdInteractionListener(new PAGBannerAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        // Cleared when the banner is shown.
                        BibleApplication.interstitialReady = false;
                    }

                    @Override
                    public void onAdClicked() {
                        Analytics.INSTANCE.logEvent("banner", "clicked", "pangle", 0, "", null);
                    }

                    @Override
                    public void onAdDismissed() {
                        Analytics.INSTANCE.logEvent("banner", "closed", "pangle", 0, "", null);
                    }
                });
                controller.setBannerLayout(rootLayout);
                FrameLayout.LayoutParams bannerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                // The view is added only into a live activity with a layout set; the counters
                // reset either way.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && controller.getBannerLayout() != null) {
                    controller.getBannerLayout().addView(getBannerAd().getBannerView(), bannerLp);
                }
                bannerFailCount = 0;
                bannerLastFailTime = 0;
            }

            @Override
            public void onError(int code, String message) {
                // Returns if the timeout already fired; otherwise it logs the message, counts a
                // failure and falls back.
                if (!done.compareAndSet(false, true)) return;
                if (bannerHandler != null && bannerTimeoutTask != null) {
                    bannerHandler.removeCallbacks(bannerTimeoutTask);
                }
                bannerLoading.set(false);
                Analytics.INSTANCE.logEvent("banner", "failed", "pangle", 0, message, null);
                bannerFailCount++;
                bannerLastFailTime = System.currentTimeMillis();
                try {
                    WebBannerAds.INSTANCE.loadBanner(context, activity, rootLayout);
                } catch (Exception ee) {
                    FirebaseCrashlytics.getInstance().recordException(ee);
                }
            }
        });
    }

    /**
     * Cancels both pending timeouts, destroys the held banner and clears both loading flags so the
     * next load can start. Each handler and task are nulled only when both were set. Exceptions
     * from destroy are swallowed so the flags are still reset. The failure counters keep their
     * values.
     */
    public void release() {
        if (nativeHandler != null && nativeTimeoutTask != null) {
            nativeHandler.removeCallbacks(nativeTimeoutTask);
            nativeHandler = null;
            nativeTimeoutTask = null;
        }
        if (bannerHandler != null && bannerTimeoutTask != null) {
            bannerHandler.removeCallbacks(bannerTimeoutTask);
            bannerHandler = null;
            bannerTimeoutTask = null;
        }
        if (getBannerAd() != null) {
            try {
                getBannerAd().destroy();
            } catch (Exception ignored) {}
            setBannerAd(null);
        }
        nativeLoading.set(false);
        bannerLoading.set(false);
    }
}
