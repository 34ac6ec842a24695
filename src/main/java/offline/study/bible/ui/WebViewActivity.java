package offline.study.bible.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.BaseActivity;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

import app.background.Analytics;
import app.background.SnackbarHelper;

import offline.study.bible.BibleApplication;

/**
 * Hosts a WebView for displaying pages.
 * The calling activity supplies the target URL through the intent extras.
 * Includes a progress bar, custom popup handling, and tel/sms/email/map intents.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private AppCompatActivity activity;
    private boolean loadError;
    // Network and installed-app checks.
    private final app.ads.AppUtils connectionHelper = app.ads.AppUtils.INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate can leave the activity already finishing; returning here keeps the layout and
        // WebView from being set up for a screen that is closing.
        if (isFinishing()) {
            return;
        }

        // Drawing edge to edge means the root view has to pad itself from the insets listener
        // below, or content sits under the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        activity         = this;
        setContentView(LayoutIds.webViewScreen);

        ProgressBar progressBar = findViewById(IdIds.progressBar);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        webView = findViewById(IdIds.webView);

        // Retrieve URL from the calling intent extras
        Intent intent = getIntent();
        BaseBundle bundle = intent.getExtras();

        if (bundle != null) {
            // A missing extra comes back as "", not null, so an empty value still reaches
            // analytics and the load step.
            url = bundle.getString("whoUrl", "");

            // Guard against null URL before passing to analytics
            if (url != null) {
                Analytics analytics = this.appHelper;
                if (analytics != null) {
                    analytics.logScreen(this, url);
                }
            }
        }

        // Apply window insets to the root layout
        final View rootView = findViewById(IdIds.rootLayout);
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(sys.left, sys.top, sys.right, sys.bottom);
                return insets;
            });
        }

        if (webView != null) {
            if (!BibleApplication.lowRamDevice) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            final WebSettings webSettings = webView.getSettings();
            // Third-party cookies are accepted for this WebView only; other WebViews keep the
            // platform default.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

            // When the chrome client is not installed, the JS dialog blocking, popup routing and
            // progress updates below are all absent, and only the WebViewClient runs.
            if (connectionHelper.isChromeInstalled(baseContext)) {
                webView.setWebChromeClient(new WebChromeClient() {

                    // Block JavaScript dialogs silently
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        // Cancelling and returning true tells the page the dialog was dismissed,
                        // so script waiting on confirm or prompt gets a negative result instead of
                        // hanging.
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                        result.cancel();
                        return true;
                    }

                    // Intercept popup windows and hand their URLs to the external link opener
                    @Override
                    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // The popup gets a throwaway WebView. It has to be handed back through the
                        // transport message before it can receive the popup's first navigation.
                        final WebView newWebView = new WebView(view.getContext());
                        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                        resultMsg.sendToTarget();

                        // Route the popup's URL through the shared external link opener
                        newWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String externalUrl) {
                                if (externalUrl != null && !externalUrl.isEmpty()) {
                                    prefsHelper.openUrlInBrowser(baseContext, externalUrl);
                                }
                                // Returning true keeps the throwaway view from loading the URL as
                                // well; it is never attached to the screen, and is destroyed here.
                                view.destroy();
                                return true;
                            }
                        });

                        // Returning true confirms a window was supplied; returning false would
                        // make the page treat the popup as blocked.
                        return true;
                    }

                    // Keep the progress bar in sync with the page load progress
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        super.onProgressChanged(view, progress);
                        progressBar.setProgress(progress);
                    }
                });
            }

            // Configure WebView settings for full web content support
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            // The view is registered with the ads SDK after its settings are applied, so the SDK
            // sees the JavaScript and storage settings in their final state.
            MobileAds.registerWebView(webView);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);

                    // Hide the WebView if the main frame failed to load
                    if (loadError) {
                        // The WebView becomes invisible after a failed main-frame load; the next
                        // onPageStarted shows it again.
                        webView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The error flag is reset on each new page, so a failure on an earlier page
                    // does not hide a later one.
                    loadError = false;
                    webView.setVisibility(View.VISIBLE);
                    webView.requestFocus();
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Sub-resource errors such as a missing image are ignored; only a failed main
                    // document counts as a load error.
                    if (request.isForMainFrame()) {
                        loadError = true;
                    }
                }

                /**
                 * Intercepts custom intent-based URL schemes (mailto, tel, sms, whatsapp, map)
                 * and routes them to the appropriate system apps.
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String intentUrl) {
                    // Only this two-argument overload is overridden. Any URL matching none of the
                    // schemes below returns false, so the WebView loads it itself.
                    boolean overrideUrl = false;

                    // Send email via preferred e-mail client application
                    if (MailTo.isMailTo(intentUrl)) {
                        final MailTo mailTo = MailTo.parse(intentUrl);
                        // Parts missing from the mailto link become empty strings, so the send
                        // intent never carries null extras.
                        final String address = mailTo.getTo()    != null ? mailTo.getTo()    : "";
                        final String subject = mailTo.getSubject() != null ? mailTo.getSubject() : "";
                        final String body    = mailTo.getBody()   != null ? mailTo.getBody()   : "";

                        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                        // The message/rfc822 type narrows the chooser to apps that handle email.
                        sendIntent.setType("message/rfc822");

                        try {
                            startActivity(Intent.createChooser(sendIntent, "Send email using:"));
                        } catch (android.content.ActivityNotFoundException ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                        // The mailto link is consumed even when no email app exists; the failure
                        // is only recorded.
                        return true;
                    }

                    // Open the phone dialler via preferred handler
                    if (intentUrl.startsWith("tel:")) {
                        final Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(intentUrl));
                        try {
                            prefsHelper.startActivityDebounced(WebViewActivity.this, telIntent);
                        } catch (android.content.ActivityNotFoundException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // ACTION_DIAL only opens the dialler with the number filled in; the user
                        // must still place the call.
                        return true;
                    }

                    // Open the preferred messaging application for sms: and smsto: schemes
                    if (intentUrl.startsWith("sms:") || intentUrl.startsWith("smsto:")) {
                        final Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
                        try {
                            prefsHelper.startActivityDebounced(WebViewActivity.this, smsIntent);
                        } catch (android.content.ActivityNotFoundException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        return true;
                    }

                    // Swallow whatsapp: links
                    if (intentUrl.startsWith("whatsapp:")) {
                        // Returning true with no action means these links do nothing at all.
                        return true;
                    }

                    // Open the maps URL for the location specified after the "map:" prefix
                    if (intentUrl.startsWith("map:")) {
                        // The prefix "map:" is 4 characters, so "map:Paris" becomes the query
                        // "Paris". The rest is decoded and encoded again as one query value, so
                        // "&", "#" and spaces stay part of the location.
                        final String street = "http://maps.google.com/maps?q=" + Uri.encode(Uri.decode(intentUrl.substring(4)));
                        final Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(street));
                        try {
                            prefsHelper.startActivityDebounced(WebViewActivity.this, mapIntent);
                        } catch (android.content.ActivityNotFoundException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        return true;
                    }

                    return overrideUrl;
                }
            });

            // Load the target URL when online; short values are appended to the base address
            if (connectionHelper.isNetworkAvailable(baseContext) && url != null) {
                // Values under 5 characters are treated as paths on the base address. For example,
                // "ab" loads baseUrl + "ab/". An empty value loads baseUrl + "/".
                if (url.length() < 5) {
                    webView.loadUrl(baseContext.getResources().getString(StringIds.baseUrl) + url + "/");
                } else {
                    webView.loadUrl(url);
                }
            } else {
                // Offline or missing URL - show a snackbar message
                SnackbarHelper.INSTANCE.showMessage(baseContext,
                        findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(StringIds.loadErrorMessage)),
                        "LONG", 0);
            }
        }

        // Handle back navigation: go back in WebView history or finish the activity
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Back leaves the screen only when there is no WebView history left.
                    prefsHelper.finishSafely(WebViewActivity.this);
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Releases WebView resources to prevent memory leaks when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            // The WebView is detached from its parent only while the activity is still alive.
            // During a normal finish it is destroyed in place.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && parent != null) {
                parent.removeView(webView);
            }
            // The view is destroyed after removal, then nulled so that later lifecycle calls skip
            // it.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Routing the home button through the back dispatcher gives it the same
            // history-then-finish behaviour as the back button.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Pause and resume the WebView to save CPU and network resources when the activity is not visible
    @Override
    public void onPause() {
        super.onPause();
        // The pause runs only when the device is online; onResume resumes the WebView online or
        // not, so a pause while online followed by a resume while offline does not leave it paused.
        if (connectionHelper.isNetworkAvailable(baseContext)) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    // Update the insets controller when the window regains focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Window window = getWindow();
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
            try {
                controller.setAppearanceLightStatusBars(false);
            } catch (Exception ignored) {}
        }
    }
}
