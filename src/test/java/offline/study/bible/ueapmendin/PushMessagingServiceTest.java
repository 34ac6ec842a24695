/*
 * Feeds PushMessagingService messages shaped as Firebase delivers them, a MESSAGING_EVENT intent
 * whose extras carry the payload, and checks what the service posts. A message with gcm.n
 * notification fields yields a notification whose tap opens the link it carried; a message with
 * data extras alone posts nothing. The second test starts token registration against the local
 * server and reads the JSON body that the server recorded.
 */
package offline.study.bible.ueapmendin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AppUtils;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;
import offline.study.bible.LocalServer;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void deliver(Intent message) {
        // startCommand hands the intent to the freshly created service as a single start, with
        // flags 0 and start id 1.
        Robolectric.buildService(PushMessagingService.class, message.setAction("com.google.firebase.MESSAGING_EVENT"))
                .create().startCommand(0, 1);
    }

    @Test
    public void receivedMessageIsShownAndDataOnlyMessageIsNot() {
        deliver(new Intent().putExtra("gcm.n.title", "New reading plan").putExtra("gcm.n.body", "Psalms this week")
                .putExtra("gcm.n.link", "http://127.0.0.1:8080/plan"));
        assertTrue(AppTestSupport.idleUntil(() -> posted().size() == 1));
        Notification n = posted().get(0);
        assertEquals("New reading plan", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Psalms this week", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("http://127.0.0.1:8080/plan", shadowOf(n.contentIntent).getSavedIntent().getDataString());

        deliver(new Intent().putExtra("plan", "psalms"));
        // This wait is expected to run out: its result is ignored, and the count must still be 1
        // after it.
        AppTestSupport.idleUntil(() -> posted().size() > 1);
        assertEquals(1, posted().size());
    }

    @Test
    public void tokenIsRegisteredWithTheServer() throws Exception {
        File site = LocalServer.site();
        try (AppServer server = new AppServer(site)) {
            // Registration is sent through the application's request queue, so the test waits for
            // that queue to exist.
            assertTrue(AppTestSupport.idleUntil(() -> BibleApplication.getRequestQueue() != null));
            PushMessagingService.requestToken(app);   // as the splash does after startup
            File recorded = new File(site, "push/registrations.txt");
            assertTrue(AppTestSupport.idleUntil(() -> recorded.length() > 0));
            String request = Files.readAllLines(recorded.toPath()).get(0);
            JSONObject body = new JSONObject(request);
            // The token kept under registration_id must be the one sent as gcm_regid, alongside
            // the app's package name.
            String token = AppUtils.INSTANCE.getPrefs(app).getString("registration_id", "");
            assertTrue(token.startsWith("local-"));
            assertEquals(token, body.getString("gcm_regid"));
            assertEquals("offline.study.bible", body.getString("package"));
        }
    }
}
