/*
 * Receives Firebase Cloud Messaging tokens and messages for the app. A new token, from onNewToken
 * or from the asynchronous lookup in requestToken, goes to registerDevice, which saves it with the
 * app version code in shared preferences and hands it to PushRegistrar to send to the server. The
 * static registering flag is shared state: registerDevice sets it and the registrar's success or
 * failure callback clears it, so only one registration runs at a time. Incoming messages are
 * turned into a shown notification on a separate thread.
 */
package offline.study.bible.ueapmendin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.tasks.OnCompleteListener;

import com.google.android.gms.tasks.Task;

import notification.NotificationHelper;
import notification.ResultCallback;

import offline.study.bible.BibleApplication;

import app.background.Analytics;
import app.background.AppUtils;

public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Set by registerDevice and cleared from the registrar callbacks, which can run on another
     * thread; volatile makes each write visible to the next check.
     */
    private static volatile boolean registering;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        registerDevice(this, token);
    }

    /**
     * Called from the registration callbacks to reopen registration for the next token.
     */
    static void setRegistering(boolean value) {
        registering = value;
    }

    /**
     * Entry point for tokens fetched by requestToken, which is static and so passes a plain
     * context rather than the service.
     */
    static void submitToken(Context context, String token) {
        registerDevice(context, token);
    }

    private static synchronized void registerDevice(Context context, String token) {
        // A null context falls back to the application context; if that is also null the token is
        // dropped.
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        // A token that comes in while another registration is pending is ignored, not queued.
        // The method is synchronized, so two tokens arriving together cannot both pass this check.
        if (context == null || registering) {
            return;
        }
        // Claimed before any work, so a later token is turned away until a callback below resets
        // the flag.
        registering = true;
        AppUtils appUtils = AppUtils.INSTANCE;
        SharedPreferences prefs = appUtils.getPrefs(context);
        app.ads.AppUtils deviceUtils = app.ads.AppUtils.INSTANCE;
        int appVersion = deviceUtils.getVersionCode(context);
        // The token and version code are saved before the network send, which may still fail; with
        // no preferences object nothing is saved but the send still happens.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("registration_id", token);
            editor.putInt("appVersion", appVersion);
            editor.apply();
        }
        PushRegistrar registrar = PushRegistrar.INSTANCE;
        // Both outcomes log to analytics, cancel any requests still tagged for the registrar and
        // clear the flag, which reopens registerDevice for the next token.
        registrar.register(token, new ResultCallback() {
            @Override
            public void onFailure(String error) {
                Analytics analytics = Analytics.INSTANCE;
                analytics.logEvent("Register FCM", "Fail", error);
                PushRegistrar.INSTANCE.cancelPending();
                PushMessagingService.setRegistering(false);
            }

            @Override
            public void onSuccess(String result) {
                Analytics analytics = Analytics.INSTANCE;
                analytics.logEvent("Register FCM", "Ok", "Fine");
                PushRegistrar.INSTANCE.cancelPending();
                PushMessagingService.setRegistering(false);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The payload is handled on a new thread, so this callback returns at once.
        new Thread(() -> {
            handleRemoteMessage(remoteMessage);
        }).start();
    }

    /**
     * Only the notification part of a message is read; a message without one shows nothing. Each
     * missing field becomes an empty string, so the helper never gets null: a notification with a
     * title but no body is shown with that title and body "".
     */
    private void handleRemoteMessage(RemoteMessage remoteMessage) {
        String link;
        String channel;
        String imageUrl;
        if (remoteMessage.getNotification() != null) {
            String title;
            if (remoteMessage.getNotification().getTitle() != null) {
                title = remoteMessage.getNotification().getTitle();
            } else {
                title = "";
            }
            String body;
            if (remoteMessage.getNotification().getBody() != null) {
                body = remoteMessage.getNotification().getBody();
            } else {
                body = "";
            }
            if (remoteMessage.getNotification().getLink() != null) {
                // The link and image URL are Uri values and are passed on as their string form.
                link = String.valueOf(remoteMessage.getNotification().getLink());
            } else {
                link = "";
            }
            if (remoteMessage.getNotification().getChannelId() != null) {
                channel = remoteMessage.getNotification().getChannelId();
            } else {
                channel = "";
            }
            if (remoteMessage.getNotification().getImageUrl() != null) {
                imageUrl = String.valueOf(remoteMessage.getNotification().getImageUrl());
            } else {
                imageUrl = "";
            }
            NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
            notificationHelper.show(this, title, body, link, channel, imageUrl);
        }
    }

    /**
     * Asks Firebase for the current token and forwards it for registration; the result arrives
     * later on the task listener.
     */
    public static void requestToken(Context context) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        Context appContext = context;
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Automatic token generation is switched on before the token is requested.
        messaging.setAutoInitEnabled(true);
        messaging.getToken().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                String token;
                // A failed lookup is logged with the exception text, or "Unknown" when there is
                // none, and nothing is registered.
                if (!task.isSuccessful()) {
                    String error = "Unknown";
                    if (task.getException() != null) {
                        error = task.getException().toString();
                    }
                    Analytics analytics = Analytics.INSTANCE;
                    analytics.logEvent("Register FCM", "Fail", error);
                    return;
                }
                token = (String) task.getResult();
                // A null token is ignored; a non-null one still has to pass the registering check
                // in registerDevice.
                if (token != null) {
                    submitToken(appContext, token);
                }
            }
        });
    }
}
