package offline.study.bible.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

    /** Opens the page the way the app does (AppUtils.openWebActivity) and returns the URL loaded. */
    private String load(String whoUrl) {
        LocalServer.goOnline(app);
        AppUtils.INSTANCE.openWebActivity(app, whoUrl);
        Intent[] sent = new Intent[1];
        AppTestSupport.idleUntil(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, sent[0]).setup().get();
        return shadowOf((WebView) page.findViewById(IdIds.webView)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheGivenUrlOrAShortNameOnTheSite() {
        assertEquals("http://127.0.0.1:8080/help/index.html", load("http://127.0.0.1:8080/help/index.html"));
        assertEquals("http://127.0.0.1:8080/str/", load("str"));   // short names are pages of the site
    }
}
