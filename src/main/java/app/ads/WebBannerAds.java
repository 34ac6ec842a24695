/*
 * Builds a JavaScript-enabled WebView banner and loads a site page into the layout held by
 * AdController. loadBanner takes at most one call per ten seconds and needs a network. It destroys
 * the old WebView in the given layout, creates a new one and, on the layout's next message-queue
 * turn, attaches it and loads a URL built from the site address, package name, a per-activity
 * alias and tracking parameters. Web and market links that leave the page go to the browser, as do
 * links opened in popup windows when isChromeInstalled is true. hasError, driven by the WebView
 * callbacks, hides the view after a failed page, and clearBeforeLoad makes loadBanner empty the
 * controller's layout first.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

import app.base.StringIds;

import app.background.AppUtils;

import java.util.concurrent.atomic.AtomicLong;

import offline.study.bible.BibleApplication;

public enum WebBannerAds {
    INSTANCE;

    /**
     * Shared holder of the banner layout and the current WebView; loadBanner sets the layout and
     * attachAndLoad reads it back.
     */
    private final AdController controller = AdController.getInstance();
    /**
     * Time of the last accepted loadBanner call. It starts at 0, so the first call always passes
     * the ten-second throttle.
     */
    private final AtomicLong lastLoadTime = new AtomicLong(0);

    /**
     * Reset when a page starts and set by onReceivedError. It is a field of the single enum
     * instance, so every WebView made here shares it.
     */
    public boolean hasError;
    public boolean clearBeforeLoad;

    private WebView createWebView(Context context, String alias) {
        if (context == null) return null;

        // Returns null until BibleApplication.webViewWarmed is set, so loadBanner then attaches nothing.
        if (!BibleApplication.webViewWarmed) return null;

        // Built on the application context, so the view holds no activity; it stays detached until
        // attachAndLoad adds it to a layout.
        WebView webView = new WebView(context.getApplicationContext());
        webView.setVisibility(View.VISIBLE);

        // A hardware layer is used only on devices not flagged low-RAM, in line with the render
        // priority chosen below.
        if (!BibleApplication.lowRamDevice) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        WebSettings settings = webView.getSettings();
        // Enables third-party cookies, JavaScript, window opening, DOM storage, multiple windows
        // and autoplay without a user gesture for the loaded page.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        if (BibleApplication.lowRamDevice) {
            settings.setRenderPriority(WebSettings.RenderPriority.LOW);
        } else {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        if (app.ads.AppUtils.INSTANCE.isChromeInstalled(context)) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    // The new WebView is handed back through the WebViewTransport message, which
                    // must be sent before the page's new window can proceed. The popup view is
                    // never added to a layout; it only catches the URL the window navigates to.
                    WebView popupView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(popupView);
                    resultMsg.sendToTarget();

                    popupView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView loadingView, WebResourceRequest request) {
                            // The newer overload forwards to the String one, so both API paths
                            // share one handler.
                            return shouldOverrideUrlLoading(loadingView, request.getUrl().toString());
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView loadingView, String url) {
                            if (url != null && !url.isEmpty()) {
                                AppUtils.INSTANCE.openUrlInBrowser(context, url);
                            }
                            // The popup has done its job: it loads nothing and is destroyed.
                            new Handler(Looper.getMainLooper()).post(loadingView::destroy);
                            return true;
                        }
                    });
                    return true;
                }
            });
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hasError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the view when an error was reported during this page load.
                if (hasError) {
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web and market links go to the browser unless the URL ends with alias, which
                // keeps navigation to the banner page itself inside the WebView. Other schemes
                // return false and load in place.
                if (url != null
                        && (url.startsWith("http://")
                        || url.startsWith("https://")
                        || url.startsWith("market://"))
                        && !url.endsWith(alias)) {
                    AppUtils.INSTANCE.openUrlInBrowser(context, url);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hasError = true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        return webView;
    }

    /**
     * Runs later through layout.post, so it checks again that the activity is alive and that the
     * controller has a layout; that layout is the one loadBanner just stored.
     */
    private void attachAndLoad(Activity activity, WebView webView, Context context, String alias) {
        if (activity.isFinishing() || activity.isDestroyed() || controller.getBannerLayout() == null) {
            return;
        }

        controller.getBannerLayout().addView(webView);
        controller.setWebView(webView);

        // The URL is site URL + "a/" + package name + alias + "&i=" + tracking parameters. The
        // view is registered with the Mobile Ads SDK before the load.
        if (webView.getParent() != null) {
            MobileAds.registerWebView(webView);
            String url = context.getResources().getString(StringIds.siteUrl)
                    + "a/"
                    + context.getPackageName()
                    + alias
                    + "&i="
                    + app.ads.AppUtils.INSTANCE.getTrackingParams(context);
            webView.loadUrl(url);
        }
    }

    /**
     * Only the first child is examined, and only when it is a WebView and the activity is alive.
     * Plain clients replace the old ones before destroy, so its earlier callbacks no longer run.
     */
    private void destroyOldView(FrameLayout layout, Activity activity) {
        if (layout.getChildCount() <= 0) return;

        View child = layout.getChildAt(0);
        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()
                || !(child instanceof WebView)) {
            return;
        }

        WebView oldWebView = (WebView) child;
        layout.removeView(oldWebView);

        oldWebView.stopLoading();
        oldWebView.setWebViewClient(new WebViewClient());
        oldWebView.setWebChromeClient(new WebChromeClient());
        oldWebView.destroy();
    }

    /* ---------------- Public API ---------------- */

    public void loadBanner(Context context, Activity activity, FrameLayout layout) {
        if (context == null || activity == null || layout == null) return;

        long now = System.currentTimeMillis();
        // Calls within 10,000 ms of the last accepted one are dropped; for example, a call 4 s
        // after the previous load returns at once.
        if (now - lastLoadTime.get() < 10000) return;

        if (!app.ads.AppUtils.INSTANCE.isNetworkAvailable(context)) return;

        destroyOldView(layout, activity);
        // The alias is used both in the page URL and to recognise links to that page in
        // shouldOverrideUrlLoading.
        String alias = controller.getBannerUrlSuffix(activity);

        // This empties the controller's previously stored layout, which is replaced by the passed
        // one only further down.
        if (clearBeforeLoad) {
            if (!activity.isFinishing()
                    && !activity.isDestroyed()
                    && controller.getBannerLayout() != null) {
                controller.getBannerLayout().removeAllViews();
            }
        }

        // Stamped only after the network check, so a call turned away for lack of network does not
        // restart the throttle.
        lastLoadTime.set(System.currentTimeMillis());

        WebView webView = createWebView(context, alias);
        // The layout is stored even when createWebView returns null.
        controller.setBannerLayout(layout);

        if (webView != null) {
            // Posting delays the attach until the layout's queue runs, by which time the activity
            // may have finished; attachAndLoad checks for that.
            layout.post(() -> attachAndLoad(activity, webView, context, alias));
        }
    }
}
