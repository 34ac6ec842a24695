/*
 * Opens the web page screen through AppUtils.openWebActivity under Robolectric and checks which
 * URL its WebView loads and how it handles a page's request for a new window. open() registers a
 * package under Chrome's name, calls LocalServer.goOnline, catches the intent the app starts and
 * builds the activity from it. load() and the popup test both go through open().
 */
package offline.study.bible.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AppUtils;
import app.base.IdIds;
import offline.study.bible.AppTestSupport;
import offline.study.bible.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the page the way the app does (AppUtils.openWebActivity), Chrome installed, and returns its WebView. */
    private WebView open(String whoUrl) {
        // Only a PackageInfo with Chrome's package name is registered with the shadow package
        // manager, and it declares no activities.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        shadowOf(app.getPackageManager()).installPackage(chrome);
        LocalServer.goOnline(app);
        AppUtils.INSTANCE.openWebActivity(app, whoUrl);
        Intent[] sent = new Intent[1];
        // A one-element array lets the lambda keep the intent it takes; getNextStartedActivity
        // removes what it returns, so each started intent is caught only once.
        AppTestSupport.idleUntil(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, sent[0]).setup().get();
        return page.findViewById(IdIds.webView);
    }

    /** Returns the URL the page loads. */
    private String load(String whoUrl) {
        return shadowOf(open(whoUrl)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheGivenUrlOrAShortNameOnTheSite() {
        assertEquals("http://127.0.0.1:8080/help/index.html", load("http://127.0.0.1:8080/help/index.html"));
        assertEquals("http://127.0.0.1:8080/str/", load("str"));   // short names are pages of the site
    }

    /** A page's popup goes to the browser; the view handed to the page for it loads nothing and is destroyed. */
    @Test
    public void aPopupOpensInTheBrowserAndItsViewIsDestroyed() {
        WebView web = open("http://127.0.0.1:8080/help/index.html");
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // The message targets the main looper and carries the transport as its object. A true
        // result means the chrome client supplies the new window, which it puts into the transport
        // read on the next line.
        assertTrue(web.getWebChromeClient().onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        // A true result means the popup view does not load the link itself. By the time the call
        // returns the view is already destroyed, and the link reaches the browser through a
        // started intent.
        assertTrue(popup.getWebViewClient().shouldOverrideUrlLoading(popup, "http://127.0.0.1:8080/more/index.html"));
        assertTrue(shadowOf(popup).wasDestroyCalled());
        Intent[] browser = new Intent[1];
        assertTrue(AppTestSupport.idleUntil(() -> (browser[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals("http://127.0.0.1:8080/more/index.html", browser[0].getDataString());
    }
}
