/*
 * Sends a device's push token, together with device, install and purchase details, to the app's
 * server. The enum's single instance is the entry point: register creates a RegistrationTask,
 * whose constructor starts a thread that reads saved preferences, builds a JSON body and adds a
 * Volley POST to the application's request queue. The outcome reaches the caller's ResultCallback
 * through Volley's listeners, or directly when a step fails before the request is queued. Each
 * request carries this class as its tag, so cancelPending can drop every one still queued.
 */
package offline.study.bible.ueapmendin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import notification.ResultCallback;

import offline.study.bible.BibleApplication;

import org.json.JSONObject;

import app.base.StringIds;

import app.background.AppUtils;

public enum PushRegistrar {
    INSTANCE;

    /**
     * Replaced from the application before each send, so cancelPending works on the last queue
     * used; null until the first send gets that far.
     */
    private static RequestQueue requestQueue;

    private static class RegistrationTask {

        /**
         * HTTP status of the last response, written by parseNetworkResponse.
         */
        int statusCode;

        RegistrationTask(String registrationId, ResultCallback completionListener) {
            // Everything, including building the request, happens on the new thread; the
            // constructor returns before anything is sent.
            new Thread(() -> sendRegistration(registrationId, completionListener)).start();
        }

        private JsonObjectRequest buildRequest(ResultCallback completionListener, String url, JSONObject params) {
            // The endpoint is the push URL with the user path appended.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url + "api-user/", params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                // Passes the reply text to onSuccess, or a fixed text when the reply is null.
                // Because parseNetworkResponse turns an empty body into an empty object, an empty
                // reply reports "{}".
                public void handleResponse(JSONObject response) {
                    if (response != null) {
                        completionListener.onSuccess(response.toString());
                    } else {
                        completionListener.onSuccess("Volley Ok");
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Every Volley error, including a timeout after the last retry, fails the
                    // registration and is also recorded in Crashlytics.
                    completionListener.onFailure(volleyError.toString());
                    FirebaseCrashlytics.getInstance().recordException(volleyError);
                }
            }) {
                @Override
                protected Response parseNetworkResponse(NetworkResponse response) {
                    RegistrationTask.this.statusCode = response.statusCode;
                    byte[] responseData = response.data;
                    // Volley's JSON parsing fails on an empty body, so an empty or missing body is
                    // turned into a success with an empty object instead of a parse error.
                    if (responseData != null && responseData.length != 0) {
                        return super.parseNetworkResponse(response);
                    }
                    JSONObject emptyResponse = new JSONObject();
                    return Response.success(emptyResponse, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map getHeaders() {
                    // Repeats the body content type as an explicit header.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // Each attempt starts with a 20000 ms timeout and 2 retries are allowed; with
            // multiplier 1.0 Volley doubles the timeout on each retry, giving 20, 40 and 80
            // seconds over the three attempts.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 2, 1.0F);
            request.setRetryPolicy(retryPolicy);
            // The tag lets cancelPending remove this request; caching is off so each registration
            // reaches the server.
            request.setTag(PushRegistrar.class);
            request.setShouldCache(false);
            return request;
        }

        private void sendRegistration(String registrationId, ResultCallback completionListener) {
            app.ads.AppUtils deviceUtils = app.ads.AppUtils.INSTANCE;
            Context appContext = BibleApplication.getAppContext();
            // Without an application context nothing is sent and the failure callback runs, which
            // clears the registering flag.
            if (appContext != null) {
                AppUtils.INSTANCE.installProviderDeferred(appContext);
                // Saved purchase, ad and referral values; if the preferences object is null the
                // defaults "", 0 and "*" are sent.
                SharedPreferences adsPrefs = appContext.getSharedPreferences("eycsfiWnvaf", Context.MODE_PRIVATE);
                String purchaseInfo = "";
                String referralInfo = "*";
                int adsRemoved = 0;
                if (adsPrefs != null) {
                    purchaseInfo = adsPrefs.getString("purchaseInfo", "");
                    adsRemoved = adsPrefs.getInt("removeAds", 0);
                    referralInfo = adsPrefs.getString("installReferer", "*");
                }

                String rootUrl = appContext.getResources().getString(StringIds.serverUrl);
                // For a server URL R the request goes to R + "push/api-user/", since buildRequest
                // appends the second part.
                String url = rootUrl + "push/";

                JSONObject params = new JSONObject();
                try {
                    params.put("gcm_regid", registrationId);
                    params.put("name", deviceUtils.getDeviceName());
                    params.put("package", appContext.getPackageName());
                    params.put("version", deviceUtils.getOsVersion());
                    params.put("language", Locale.getDefault().toString());
                    params.put("country", deviceUtils.getCountryCode(appContext));
                    params.put("ver_code", deviceUtils.getDefaultVersionCode(appContext));
                    params.put("ver_name", deviceUtils.getAppLabel(appContext));
                    params.put("source", deviceUtils.getInstallerPackage(appContext));
                    params.put("billing", purchaseInfo);
                    // Each of these five keys is filled by getSocialAppFlag with its own selector
                    // from 1 to 5.
                    params.put("fb", deviceUtils.getSocialAppFlag(1, appContext));
                    params.put("tw", deviceUtils.getSocialAppFlag(2, appContext));
                    params.put("ig", deviceUtils.getSocialAppFlag(3, appContext));
                    params.put("wa", deviceUtils.getSocialAppFlag(4, appContext));
                    params.put("ch", deviceUtils.getSocialAppFlag(5, appContext));
                    params.put("ads", adsRemoved);
                    params.put("uid", deviceUtils.getUserId(appContext));
                    params.put("ref", referralInfo);
                    // Debug and emulator states are sent as 1 or 0, not as JSON booleans.
                    params.put("debug", deviceUtils.isDebuggable(appContext) ? 1 : 0);
                    params.put("emulator", deviceUtils.isEmulator(appContext) ? 1 : 0);
                    JsonObjectRequest request = buildRequest(completionListener, url, params);
                    // The queue is fetched from the application on every send, replacing the
                    // stored one.
                    PushRegistrar.setRequestQueue(BibleApplication.getRequestQueue());
                    RequestQueue queue = PushRegistrar.getRequestQueue();
                    // With no queue the request is dropped and the failure callback clears the
                    // registering flag.
                    if (queue != null) {
                        queue.add(request);
                    } else {
                        completionListener.onFailure("No request queue");
                    }
                } catch (Exception e) {
                    // Any exception while filling the body or building the request fails the
                    // registration and is recorded in Crashlytics; nothing is queued in that case.
                    completionListener.onFailure(e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                completionListener.onFailure("No application context");
            }
        }
    }

    static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    static void setRequestQueue(RequestQueue queue) {
        requestQueue = queue;
    }

    /**
     * Each call starts a new thread and request with no check for one already running; the
     * registering flag in PushMessagingService is what keeps calls from overlapping.
     */
    void register(String registrationId, ResultCallback completionListener) {
        new RegistrationTask(registrationId, completionListener);
    }

    /**
     * Cancels every queued or running request tagged with this class; does nothing before a queue
     * has been set.
     */
    public void cancelPending() {
        RequestQueue queue = requestQueue;
        if (queue != null) {
            queue.cancelAll(PushRegistrar.class);
        }
    }
}
