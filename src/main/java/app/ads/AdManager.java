/*
 * Chooses what ad to load into a given FrameLayout for the current screen, and what an
 * interstitial-style request does. showBanner limits each activity class through lastShownTimes
 * and checks network and consent flags on BibleApplication. It then picks a native layout from the
 * screen name and metrics, resets the InterstitialManager failure counters once thirty seconds
 * have passed, and hands off to the Pangle, interstitial-manager or web banner loader chosen by
 * the controller's banner source. showAd either falls back to exiting or opening the main
 * activity, or tries the Pangle and AdMob interstitial helpers in an order set by adFormat and
 * otherwise opens a review page. All shared state sits in static fields on BibleApplication and
 * InterstitialManager, plus the per-screen timestamps kept by the single instance.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.background.PangleInterstitialManager;
import app.background.AdMobInterstitialManager;
import app.background.NetworkProbe;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Date;

import offline.study.bible.BibleApplication;

public class AdManager {
    /**
     * Keyed by the activity's local class name; holds the wall-clock millis at which showBanner
     * last passed every check for that screen. It is a ConcurrentHashMap, so access from more than
     * one thread does not corrupt it.
     */
    private final ConcurrentHashMap<String, Long> lastShownTimes = new ConcurrentHashMap<>();

    /**
     * The JVM initializes this holder class, and so builds the single instance, on the first
     * getInstance call, and does so exactly once under its class-initialization lock.
     */
    private static abstract class InstanceHolder {
        private static final AdManager instance = new AdManager();

        static AdManager get() {
            return instance;
        }
    }

    public static AdManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Returns without touching anything when frameLayout, context or activity is null. controller
     * is dereferenced on every path that gets past the network checks, and interstitialManager and
     * pangleAdManager on the branches that use them; none of the three is null-checked.
     */
    public void showBanner(Context context,
                           AppCompatActivity activity,
                           boolean isClearBeforeLoad,
                           FrameLayout frameLayout,
                           AdController controller,
                           InterstitialManager interstitialManager,
                           PangleAdManager pangleAdManager) {
        if (frameLayout == null || context == null || activity == null) {
            return;
        }

        final String cls = activity.getLocalClassName();
        final long now = System.currentTimeMillis();
        Long last = lastShownTimes.get(cls);
        // This screen asked for an ad less than five seconds ago
        if (last != null && (now - last) < 5000L) {
            // Here the web banner is loaded and the stored time is not refreshed. For example,
            // calls at t=0 and t=3000 give a network ad then a web banner, and a call at t=6000 is
            // 6000 ms after the stored 0 and goes on.
            WebBannerAds.INSTANCE.loadBanner(context, activity, frameLayout);
            return;
        }

        // With no connection, or with the app flags saying offline or no consent, nothing is
        // loaded and the frame keeps whatever it shows.
        if (!AppUtils.INSTANCE.isNetworkAvailable(context)) return;
        if (!BibleApplication.networkOnline || !BibleApplication.consentAccepted) return;

        // A measuredRtt of 0 counts as not measured and skips this fallback. For example, an RTT
        // of 6200 on a network flagged unreachable gives the web banner, while 6200 on a reachable
        // network goes on to the ad networks.
        if (NetworkProbe.measuredRtt != 0L
                && !BibleApplication.networkReachable
                && NetworkProbe.measuredRtt > 5000L) {
            WebBannerAds.INSTANCE.loadBanner(context, activity, frameLayout);
            return;
        }

        // The timestamp is stored only after every gate has passed, so the five-second limit
        // counts only attempts that reach the dispatch below.
        lastShownTimes.put(cls, System.currentTimeMillis());
        BibleApplication.interstitialReady = true;

        // The petition screen gets one fixed layout. HomeActivity gets levelUpTo450 when
        // orientation is 1 and levelHelpers otherwise. AgainstFright is sized by ad height. Any
        // other screen keeps whatever layout the controller already holds.
        if (cls.equals("euxbzgrade.PetitioHjymt")) {
            controller.setNativeLayout(LayoutIds.levelPetition);
        } else if (cls.equals("HomeActivity")) {
            if (BibleApplication.screenOrientation == 1) controller.setNativeLayout(LayoutIds.levelUpTo450);
            else if (BibleApplication.screenOrientation == 2) controller.setNativeLayout(LayoutIds.levelHelpers);
            else controller.setNativeLayout(LayoutIds.levelHelpers);
        } else if (cls.equals("euxbzgrade.AgainstFright")) {
            // Each bound is inclusive and the checks run from smallest up. For example, adHeightDp
            // 230 fails the 160 and 210 checks and takes levelUpTo250, while 700 passes none and
            // takes levelAbove650.
            if (BibleApplication.adHeightDp <= 160) controller.setNativeLayout(LayoutIds.levelUpTo160);
            else if (BibleApplication.adHeightDp <= 210) controller.setNativeLayout(LayoutIds.levelUpTo210);
            else if (BibleApplication.adHeightDp <= 250) controller.setNativeLayout(LayoutIds.levelUpTo250);
            else if (BibleApplication.adHeightDp <= 320) controller.setNativeLayout(LayoutIds.levelUpTo320);
            else if (BibleApplication.adHeightDp <= 450) controller.setNativeLayout(LayoutIds.levelUpTo450);
            else if (BibleApplication.adHeightDp <= 650) controller.setNativeLayout(LayoutIds.levelUpTo650);
            else controller.setNativeLayout(LayoutIds.levelAbove650);
        }

        WebBannerAds webBanner = WebBannerAds.INSTANCE;
        webBanner.clearBeforeLoad = isClearBeforeLoad;

        // getBannerSource decides which branch of the switch runs. setBannerLayout stores
        // frameLayout on the controller, and source 0 reads it back through getBannerLayout to
        // clear it.
        int bannerSource = controller.getBannerSource(context);
        controller.setBannerLayout(frameLayout);

        // Failure counters are reset after thirty seconds
        if (System.currentTimeMillis() - InterstitialManager.nativeFailTime > 30000L) {
            // This reset sets adsAllowed again, and the banner reset below sets trackingAllowed
            // again; these two flags choose the loader in sources 2 and 4. While a fail time is
            // still 0, current millis minus 0 is far above 30000, so the reset runs on every call.
            InterstitialManager.nativeFailCount = 0;
            InterstitialManager.nativeFailTime = 0L;
            BibleApplication.adsAllowed = true;
        }
        if (System.currentTimeMillis() - InterstitialManager.bannerFailTime > 30000L) {
            InterstitialManager.bannerFailCount = 0;
            InterstitialManager.bannerFailTime = 0L;
            BibleApplication.trackingAllowed = true;
        }

        // A source outside 0 through 4 loads nothing, but the stored timestamp and the
        // firstLaunchTime update still take effect.
        switch (bannerSource) {
            case 0:
                // The container is emptied and hidden only while the activity is neither finishing
                // nor destroyed; on the petition screen its root layout padding is also cleared.
                if (controller.getBannerLayout() != null
                        && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    controller.getBannerLayout().removeAllViews();
                    controller.getBannerLayout().setVisibility(View.GONE);
                }
                if (activity.getLocalClassName().equals("euxbzgrade.PetitioHjymt")) {
                    LinearLayout root = activity.findViewById(IdIds.petitionRootLayout);
                    if (root != null) root.setPadding(0, 0, 0, 0);
                }
                break;

            case 1:
                // Exceptions from the Pangle loader are caught and recorded only in this branch;
                // the same fallback call in sources 2 and 4 is not wrapped.
                try {
                    pangleAdManager.loadNative(context, activity, frameLayout, controller);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;

            case 2:
                // Source 2 tries native first, then banner, then Pangle, and source 4 swaps the
                // first two. For example, with adsAllowed false and trackingAllowed true both
                // sources show the banner, and with both flags false both load Pangle native.
                if (BibleApplication.adsAllowed) {
                    interstitialManager.loadNative(context, activity, frameLayout, pangleAdManager, controller);
                } else if (BibleApplication.trackingAllowed) {
                    interstitialManager.showBanner(context, activity, frameLayout, pangleAdManager, controller);
                } else {
                    pangleAdManager.loadNative(context, activity, frameLayout, controller);
                }
                break;

            case 3:
                webBanner.loadBanner(context, activity, frameLayout);
                break;

            case 4:
                if (BibleApplication.trackingAllowed) {
                    interstitialManager.showBanner(context, activity, frameLayout, pangleAdManager, controller);
                } else if (BibleApplication.adsAllowed) {
                    interstitialManager.loadNative(context, activity, frameLayout, pangleAdManager, controller);
                } else {
                    pangleAdManager.loadNative(context, activity, frameLayout, controller);
                }
                break;
        }

        // Overwritten with the current time on every call that reaches the switch, whatever the
        // source.
        BibleApplication.firstLaunchTime = new Date().getTime();
    }

    public void showAd(boolean isInterstitialShown,
                                 int adFormat,
                                 Context context,
                                 AppCompatActivity activity) {
        if (context == null) return;

        // A set consentChecked flag works as a one-shot skip: it is cleared and this call does
        // nothing else.
        if (BibleApplication.consentChecked) {
            BibleApplication.consentChecked = false;
            return;
        }

        final AppUtils u = AppUtils.INSTANCE;
        BibleApplication.reviewPrompted = true;

        // The review page address is the webBase string resource with "r/" appended, opened only
        // when no interstitial is shown.
        final String reviewUrl = context.getString(StringIds.webBase) + "r/";

        // If any readiness condition fails, an interstitial was already shown, or storeReady is
        // true, no ad is tried and the fallback below runs.
        if (!u.isNetworkAvailable(context)
                || !BibleApplication.rewardedReady
                || !BibleApplication.networkOnline
                || isInterstitialShown
                || !BibleApplication.consentAccepted
                || BibleApplication.storeReady) {
            // System.exit ends the process, so the main activity opens only when the app is not
            // exiting and the splashStopped counter is 0.
            if (u.isExitingApp(context)) System.exit(0);
            if (BibleApplication.splashStopped.get() == 0) {
                app.background.AppUtils.INSTANCE.openMainActivity(context, "ShowInter");
            }
            return;
        }

        final AdController ctrl = AdController.getInstance();

        // Format 0 behaves like the fallback above. Format 1 tries Pangle before AdMob and format
        // 2 tries AdMob first. Format 4 opens the review page in the browser and any other value
        // opens it in the in-app web activity. A show call that returns true ends the chain, and
        // the review page opens only while ratingShown is false.
        switch (adFormat) {
            case 0:
                if (u.isExitingApp(context)) System.exit(0);
                if (BibleApplication.splashStopped.get() == 0) {
                    app.background.AppUtils.INSTANCE.openMainActivity(context, "ShowInter");
                }
                return;

            case 1:
                if (!BibleApplication.debugLogging && u.isNetworkAvailable(context)) {
                    // The background load is scheduled before any show attempt, so it is queued
                    // even when an interstitial is then shown.
                    ctrl.scheduleBackgroundLoad(context, 20_000);
                }
                if (PangleInterstitialManager.showAd(context, activity)) return;
                if (AdMobInterstitialManager.showInterstitial(context, activity)) return;
                if (BibleApplication.ratingShown) return;
                app.background.AppUtils.INSTANCE.openWebActivity(context, reviewUrl);
                return;

            case 2:
                if (!BibleApplication.adsConfigured && u.isNetworkAvailable(context)) {
                    ctrl.scheduleInterstitialLoad(context, 50);
                }
                if (AdMobInterstitialManager.showInterstitial(context, activity)) return;
                if (PangleInterstitialManager.showAd(context, activity)) return;
                if (BibleApplication.ratingShown) return;
                app.background.AppUtils.INSTANCE.openWebActivity(context, reviewUrl);
                return;

            case 4:
                if (BibleApplication.ratingShown) return;
                app.background.AppUtils.INSTANCE.openUrlInBrowser(context, reviewUrl);
                return;

            default:
                if (BibleApplication.ratingShown) return;
                app.background.AppUtils.INSTANCE.openWebActivity(context, reviewUrl);
        }
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private AdManager() { }
}
