package offline.study.bible.ueapmendin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import device.DeviceUtils;

import j3.o_2;
import j3.p_2;
import j3.u_2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import k3.e_2;
import k3.k_2;

import notification.ResultCallback;

import offline.study.bible.BibleApp;

import org.json.JSONObject;

import app.base.StringIds;

import util.AppUtils;

/**
 * Single instance that sends the push token and device details to the server through a shared
 * request queue.
 */
public enum PushRegistrar {
    INSTANCE;

    /**
     * Replaced with the app queue on every send and read by cancelPending, so cancelling only
     * reaches the last queue set.
     */
    private static o_2 requestQueue;

    private static class RegistrationTask {

        int statusCode;

        RegistrationTask(String registrationId, ResultCallback completionListener) {
            // Runs the whole send on a new thread, so the constructor returns at once and
            // callbacks arrive later.
            new Thread(() -> sendRegistration(registrationId, completionListener)).start();
        }

        private k_2 buildRequest(ResultCallback completionListener, String url, JSONObject params) {
            // Method 1 is a POST; the endpoint is the push URL with the user path appended.
            k_2 request = new k_2(1, url + "api-user/", params, new p_2.b_2() {
                @Override
                public void a(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject response) {
                    if (response != null) {
                        completionListener.onSuccess(response.toString());
                    } else {
                        // An empty reply body still counts as success, with a fixed message in
                        // place of the JSON.
                        completionListener.onSuccess("Volley Ok");
                    }
                }

            }, new p_2.a_2() {
                @Override
                public void b(u_2 volleyError) {
                    completionListener.onFailure(volleyError.toString());
                    FirebaseCrashlytics.getInstance().recordException(volleyError);
                }
            }) {
                @Override
                protected p_2 O(j3.k_2 response) {
                    // The HTTP status is kept on the task before parsing the body.
                    RegistrationTask.this.statusCode = response.a;
                    byte[] responseData = response.b;
                    // An empty body would fail JSON parsing, so it is turned into an empty JSON
                    // object with the response cache headers.
                    if (responseData != null && responseData.length != 0) {
                        return super.O(response);
                    }
                    JSONObject emptyResponse = new JSONObject();
                    return p_2.c(emptyResponse, e_2.e(response));
                }

                @Override
                public String r() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map u() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // Waits up to 20 seconds per try and retries twice with a multiplier of 1.0, so the
            // timeout does not grow between tries.
            j3.e_2 retryPolicy = new j3.e_2(20000, 2, 1.0F);
            request.T(retryPolicy);
            // Tagged with this class so cancelPending can remove it from the queue.
            request.W(PushRegistrar.class);
            // Caching is turned off so every registration reaches the server.
            request.V(false);
            return request;
        }

        private void sendRegistration(String registrationId, ResultCallback completionListener) {
            DeviceUtils deviceUtils = DeviceUtils.INSTANCE;
            Context appContext = BibleApp.getAppContext();
            // Without an application context nothing is sent and neither callback runs, so the
            // registering flag stays set.
            if (appContext != null) {
                AppUtils.INSTANCE.installProviderDeferred(appContext);
                SharedPreferences adsPrefs = appContext.getSharedPreferences("eycsfiWnvaf", 0);
                String purchaseInfo = "";
                // Used when no saved referrer exists, the same default as the stored lookup.
                String referralInfo = "*";
                int adsRemoved = 0;
                if (adsPrefs != null) {
                    purchaseInfo = adsPrefs.getString("purchaseInfo", "");
                    adsRemoved = adsPrefs.getInt("removeAds", 0);
                    referralInfo = adsPrefs.getString("installReferer", "*");
                }

                String rootUrl = appContext.getResources().getString(StringIds.serverUrl);
                String url = rootUrl + "push/";

                JSONObject params = new JSONObject();
                try {
                    params.put("gcm_regid", registrationId);
                    params.put("name", deviceUtils.getDeviceName());
                    params.put("package", appContext.getPackageName());
                    params.put("version", deviceUtils.getOsVersion());
                    params.put("language", Locale.getDefault().toString());
                    params.put("country", deviceUtils.getCountryCode(appContext));
                    params.put("ver_code", deviceUtils.getCachedDefault(appContext));
                    params.put("ver_name", deviceUtils.getAppLabel(appContext));
                    params.put("source", deviceUtils.getInstallerPackage(appContext));
                    params.put("billing", purchaseInfo);
                    // Numbers 1 to 5 select which app each flag reports, matching the keys they go
                    // under.
                    params.put("fb", deviceUtils.getSocialAppFlag(1, appContext));
                    params.put("tw", deviceUtils.getSocialAppFlag(2, appContext));
                    params.put("ig", deviceUtils.getSocialAppFlag(3, appContext));
                    params.put("wa", deviceUtils.getSocialAppFlag(4, appContext));
                    params.put("ch", deviceUtils.getSocialAppFlag(5, appContext));
                    params.put("ads", adsRemoved);
                    params.put("uid", deviceUtils.getUserId(appContext));
                    params.put("ref", referralInfo);
                    params.put("debug", deviceUtils.isDebuggable(appContext) ? 1 : 0);
                    params.put("emulator", deviceUtils.isEmulator(appContext) ? 1 : 0);
                    k_2 request = buildRequest(completionListener, url, params);
                    PushRegistrar.setRequestQueue(BibleApp.getAnalyticsTracker());
                    o_2 queue = PushRegistrar.getRequestQueue();
                    // With no queue the request is dropped and no callback fires, leaving the
                    // registering flag set.
                    if (queue != null) {
                        queue.a(request);
                    }
                } catch (Exception e) {
                    // Any failure while building the body or request goes to the failure callback,
                    // which also clears the registering flag.
                    completionListener.onFailure(e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    static o_2 getRequestQueue() {
        return requestQueue;
    }

    static void setRequestQueue(o_2 queue) {
        requestQueue = queue;
    }

    void register(String registrationId, ResultCallback completionListener) {
        new RegistrationTask(registrationId, completionListener);
    }

    public void cancelPending() {
        o_2 queue = requestQueue;
        if (queue != null) {
            queue.d(PushRegistrar.class);
        }
    }
}
