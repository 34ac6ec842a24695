package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.background.Analytics;
import app.background.AdMobInterstitialManager;
import app.base.IdIds;
import app.base.StringIds;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import offline.study.bible.BibleApplication;

/**
 * The Google Mobile Ads side of the ads: starts the SDK once per process, loads the interstitial
 * that AdMobInterstitialManager keeps and shows, and puts AdMob native ads and banners into a screen's
 * banner frame. Screens that wait for the SDK register a InitListener and get onReady once it is up.
 * A native or banner failure is counted and hands the slot to the next provider.
 */
public final class InterstitialManager {

    /** A screen waiting for the ad SDK to finish starting. */
    public interface InitListener {
        void onReady();
    }

    /** Set once the SDK has finished starting; stays set for the process. */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /** The same flags AdMobInterstitialManager uses: an interstitial load is running / one is on screen. */
    public static final AtomicBoolean isLoading = AdMobInterstitialManager.getLoading();
    public static final AtomicBoolean isShowing = AdMobInterstitialManager.getBusy();

    /** Failure counters read and reset by AdManager after thirty quiet seconds. */
    public static volatile int nativeFailCount;
    public static volatile int bannerFailCount;
    /**
     * Each time is 0 after a success and otherwise holds the time of the last failure.
     */
    public static volatile long nativeFailTime;
    public static volatile long bannerFailTime;

    /** After this many failures in a row the provider is skipped until AdManager resets it. */
    private static final int MAX_FAILURES = 3;

    /**
     * This is set before MobileAds.initialize is called, so only one caller starts the SDK. It is
     * cleared again if that call throws, so a later request retries.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);
    private static final Queue<WeakReference<Activity>> activityListeners = new ConcurrentLinkedQueue<>();
    private static final Queue<InitListener> otherListeners = new ConcurrentLinkedQueue<>();

    private NativeAd nativeAd;

    private InterstitialManager() {}

    /**
     * The nested class is initialised on the first getInstance call, so the instance is created
     * lazily and only once.
     */
    private abstract static class Holder {
        private static final InterstitialManager INSTANCE = new InterstitialManager();
    }

    public static InterstitialManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Activities are held weakly, so a screen that is never removed does not leak; other
     * listeners (one-off lambdas) are held until they have run.
     */
    public static void addInitListener(InitListener listener) {
        if (listener == null) return;
        // Once the SDK is up the listener runs at once on the calling thread and is not posted to
        // the main thread.
        if (initialized.get()) {
            listener.onReady();
            return;
        }
        if (listener instanceof Activity) {
            activityListeners.add(new WeakReference<>((Activity) listener));
        } else {
            otherListeners.add(listener);
        }
        // The SDK may have come up between the check above and the add.
        if (initialized.get()) notifyReady();
    }

    public static void removeInitListener(InitListener listener) {
        activityListeners.removeIf(new RefMatchPredicate(listener));
        otherListeners.remove(listener);
    }

    /** True when the reference holds this listener, or nothing any more (so it can be dropped). */
    public static boolean matches(InitListener listener, WeakReference<Activity> reference) {
        Activity activity = reference.get();
        // A cleared reference also matches, so a removal also sweeps out screens that are already
        // gone.
        return activity == null || activity == listener;
    }

    /**
     * Runs every waiting listener once, on the main thread (listeners touch views); each is taken
     * off its queue before it runs.
     */
    private static void notifyReady() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted run picks up any listener added before it executes.
            new Handler(Looper.getMainLooper()).post(InterstitialManager::notifyReady);
            return;
        }
        WeakReference<Activity> reference;
        while ((reference = activityListeners.poll()) != null) {
            Activity activity = reference.get();
            // A screen that is finishing or destroyed is dropped without a callback.
            if (activity instanceof InitListener && !activity.isFinishing() && !activity.isDestroyed()) {
                ((InitListener) activity).onReady();
            }
        }
        InitListener listener;
        while ((listener = otherListeners.poll()) != null) {
            listener.onReady();
        }
    }

    /** Starts the SDK once; the task runs when it is up (at once if it already is). */
    private void whenInitialized(Context context, Runnable task) {
        // The task runs on the calling thread when the SDK is already up. Otherwise it runs on the
        // main thread through notifyReady.
        if (initialized.get()) {
            task.run();
            return;
        }
        if (!initStarted.compareAndSet(false, true)) {
            // Another start is running: run the task with the other waiting screens.
            otherListeners.add(task::run);
            if (initialized.get()) notifyReady();
            return;
        }
        otherListeners.add(task::run);
        try {
            MobileAds.initialize(context.getApplicationContext(), status -> {
                initialized.set(true);
                // Finishing startup also marks rewarded ads as ready.
                BibleApplication.rewardedReady = true;
                notifyReady();
            });
        } catch (Exception e) {
            // Clearing the flag lets the next call try to start again. The clear also drops every
            // queued non-activity listener, including those added through addInitListener, and
            // none of them is called.
            initStarted.set(false);
            otherListeners.clear();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /** Starts the SDK if needed and loads the interstitial of the app's interstitial unit. */
    public void loadAd(Context context) {
        if (context == null) return;
        // The application context is used so that the pending load does not keep a screen alive.
        Context appContext = context.getApplicationContext();
        requestAd(appContext, appContext.getString(StringIds.interstitialAdUnit));
    }

    /**
     * Loads an interstitial of the given unit into AdMobInterstitialManager, which shows it later
     * (and ignores the request while another load runs). Nothing happens for an empty unit.
     */
    public void requestAd(Context context, String adUnitId) {
        if (context == null || adUnitId == null || adUnitId.isEmpty()) return;
        Context appContext = context.getApplicationContext();
        whenInitialized(appContext, () -> AdMobInterstitialManager.loadInterstitial(appContext, adUnitId));
    }

    /** Drops the native ad this manager holds and takes its view out of the screen. */
    public void release(AdController controller, Activity activity) {
        if (nativeAd != null) {
            try {
                nativeAd.destroy();
            } catch (Throwable ignored) {
            }
            // The field is cleared even if destroy throws.
            nativeAd = null;
        }
        if (controller != null) {
            controller.clearNativeAd(activity);
        }
    }

    private static boolean alive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Puts an AdMob native ad, laid out with the controller's native layout, into the frame. On a
     * failure it counts it and goes on with the AdMob banner, or with Pangle once banners have
     * failed too often.
     */
    public void loadNative(Context context, Activity activity, FrameLayout frame,
                           PangleAdManager pangleAdManager, AdController controller) {
        if (context == null || !alive(activity) || frame == null) return;
        String adUnitId = context.getString(StringIds.nativeAdUnit);
        // A layout id of 0 means the controller has no native layout. This counts as a failure and
        // moves on to the next provider.
        if (adUnitId.isEmpty() || controller.getNativeLayout() == 0) {
            nativeFailed(context, activity, frame, pangleAdManager, controller, "not configured");
            return;
        }
        whenInitialized(context, () -> {
            AdLoader loader = new AdLoader.Builder(context, adUnitId)
                    .forNativeAd(ad -> {
                        // The load can finish after the screen has closed. The ad is then
                        // destroyed and counted as neither a success nor a failure.
                        if (!alive(activity)) {
                            ad.destroy();
                            return;
                        }
                        // Only one native ad is held, so the previous one is destroyed before it
                        // is replaced. A success resets the failure count.
                        if (nativeAd != null) nativeAd.destroy();
                        nativeAd = ad;
                        nativeFailCount = 0;
                        nativeFailTime = 0L;
                        showNative(activity, frame, ad, controller);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            nativeFailed(context, activity, frame, pangleAdManager, controller, error.getMessage());
                        }

                        @Override
                        public void onAdClicked() {
                            Analytics.INSTANCE.logEvent("native", "clicked", "admob", 0, "", null);
                        }
                    })
                    .build();
            loader.loadAd(new AdRequest.Builder().build());
        });
    }

    private void showNative(Activity activity, FrameLayout frame, NativeAd ad, AdController controller) {
        View content = activity.getLayoutInflater().inflate(controller.getNativeLayout(), null);
        NativeAdView adView;
        // The layout root may already be a NativeAdView. Otherwise the content is wrapped so that
        // the asset views sit inside one.
        if (content instanceof NativeAdView) {
            adView = (NativeAdView) content;
        } else {
            adView = new NativeAdView(activity);
            adView.addView(content);
        }
        // Any of these views may be missing from the layout, and missing ones are simply not
        // registered.
        TextView title = adView.findViewById(IdIds.native_title);
        TextView description = adView.findViewById(IdIds.native_description);
        Button button = adView.findViewById(IdIds.native_button);
        ImageView icon = adView.findViewById(IdIds.native_icon);
        MediaView media = adView.findViewById(IdIds.native_media);
        if (title != null) {
            title.setText(ad.getHeadline());
            adView.setHeadlineView(title);
        }
        if (description != null) {
            description.setText(ad.getBody());
            adView.setBodyView(description);
        }
        if (button != null) {
            button.setText(ad.getCallToAction() != null ? ad.getCallToAction() : activity.getString(StringIds.ad_button_text));
            adView.setCallToActionView(button);
        }
        if (icon != null) {
            if (ad.getIcon() != null) {
                icon.setImageDrawable(ad.getIcon().getDrawable());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            adView.setIconView(icon);
        }
        if (media != null) {
            media.setMediaContent(ad.getMediaContent());
            adView.setMediaView(media);
        }
        adView.setNativeAd(ad);

        NativeAdView old = controller.getNativeAdView();
        // The previous ad view may sit in a different frame, so it is removed from its own parent.
        if (old != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        controller.setBannerLayout(frame);
        frame.removeAllViews();
        frame.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        frame.setVisibility(View.VISIBLE);
        controller.setNativeAdView(adView);
    }

    private void nativeFailed(Context context, Activity activity, FrameLayout frame,
                              PangleAdManager pangleAdManager, AdController controller, String message) {
        Analytics.INSTANCE.logEvent("native", "failed", "admob", 0, message, null);
        // The count grows even when the screen is gone. Only a loaded native ad or AdManager
        // resets it.
        nativeFailCount++;
        nativeFailTime = System.currentTimeMillis();
        // From the third failure in a row on, BibleApplication.adsAllowed is cleared.
        if (nativeFailCount >= MAX_FAILURES) {
            BibleApplication.adsAllowed = false;
        }
        if (!alive(activity)) return;
        // bannerFailed clears trackingAllowed after three banner failures. From then on a native
        // failure skips the AdMob banner and goes straight to Pangle.
        if (BibleApplication.trackingAllowed) {
            showBanner(context, activity, frame, pangleAdManager, controller);
        } else {
            pangleAdManager.loadNative(context, activity, frame, controller);
        }
    }

    /**
     * Puts an adaptive AdMob banner, as wide as the screen, into the frame. On a failure it counts
     * it and goes on with the Pangle native ad (which falls back to Pangle banners and the web
     * banner in turn).
     */
    public void showBanner(Context context, Activity activity, FrameLayout frame,
                           PangleAdManager pangleAdManager, AdController controller) {
        if (context == null || !alive(activity) || frame == null) return;
        String adUnitId = context.getString(StringIds.bannerAdUnit);
        // A null size counts as not configured.
        AdSize size = controller.getAdSize(context, activity);
        if (adUnitId.isEmpty() || size == null) {
            bannerFailed(context, activity, frame, pangleAdManager, controller, "not configured");
            return;
        }
        whenInitialized(context, () -> {
            if (!alive(activity)) return;
            // There is one banner per controller, so the previous one is taken out of its parent
            // and destroyed first.
            AdView old = controller.getBannerAd();
            if (old != null) {
                if (old.getParent() instanceof ViewGroup) {
                    ((ViewGroup) old.getParent()).removeView(old);
                }
                old.destroy();
            }
            AdView adView = new AdView(activity);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(size);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    bannerFailCount = 0;
                    bannerFailTime = 0L;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    if (alive(activity)) frame.removeView(adView);
                    adView.destroy();
                    // A newer banner may already have replaced this one. The controller's
                    // reference is therefore only cleared when it still points here.
                    if (controller.getBannerAd() == adView) controller.setBannerAd(null);
                    bannerFailed(context, activity, frame, pangleAdManager, controller, error.getMessage());
                }

                @Override
                public void onAdClicked() {
                    Analytics.INSTANCE.logEvent("banner", "clicked", "admob", 0, "", null);
                }
            });
            // The view is added and the frame shown before loadAd, so the frame is visible while
            // the banner is still loading.
            controller.setBannerLayout(frame);
            controller.setBannerAd(adView);
            frame.removeAllViews();
            frame.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            frame.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        });
    }

    private void bannerFailed(Context context, Activity activity, FrameLayout frame,
                              PangleAdManager pangleAdManager, AdController controller, String message) {
        Analytics.INSTANCE.logEvent("banner", "failed", "admob", 0, message, null);
        bannerFailCount++;
        bannerFailTime = System.currentTimeMillis();
        if (bannerFailCount >= MAX_FAILURES) {
            // As with natives, the flag is cleared from the third failure in a row, and onAdLoaded
            // resets the count.
            BibleApplication.trackingAllowed = false;
        }
        if (alive(activity)) {
            pangleAdManager.loadNative(context, activity, frame, controller);
        }
    }
}
