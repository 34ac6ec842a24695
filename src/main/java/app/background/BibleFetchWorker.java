/*
 * Background job that posts to the server's bibles endpoint and saves the "bibles" value from the
 * JSON reply in shared preferences. doInBackground calls fetchBibles with the application context,
 * and onPostExecute calls cancel. Without a network nothing is sent. The request carries the
 * package name's MD5, encoded by ByteCodec, as the form field "from", and the encoded payload as a
 * Basic Authorization header. Volley delivers the reply to the listener, which parses it, moves
 * BibleApplication.lastPauseTime forward and writes the preference; errors go only to Crashlytics.
 */
package app.background;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.StringIds;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import offline.study.bible.BibleApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class BibleFetchWorker extends BackgroundWorker {

    /**
     * Set in fetchBibles before the request is queued, and read later on the response path.
     */
    private SharedPreferences preferences;

    private final AppUtils settings = AppUtils.INSTANCE;
    private final Analytics logger = Analytics.INSTANCE;
    private final app.ads.AppUtils gate = app.ads.AppUtils.INSTANCE;

    @Override
    protected void onPostExecute(Object result) {
        cancel();
    }

    private void fetchBibles(final Context context) {

        if (context == null)
            return;

        preferences = settings.getPrefs(context);

        // Captured here and read again inside getHeaders when Volley builds the request.
        final String encodedPayload = settings.getEncodedPayload();

        // The availability check goes through the ads AppUtils; when it reports offline, nothing
        // is queued.
        if (gate.isNetworkAvailable(context)) {

            // The endpoint is the base server URL from resources with "F/bibles.json" appended
            // directly, so the base has to end with a slash.
            String url = context.getResources().getString(StringIds.serverUrl) + "F/bibles.json";

            // A POST request, so the form parameters from getParams() are sent.
            Request<String> request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            handleResponse(response);
                        }

                        public void handleResponse(String response) {

                            final String bibles = parseBibles(response);

                            // 12 * 60 * 60 * 1000 = 43,200,000 ms, so lastPauseTime becomes now
                            // plus 12 hours; this runs on every reply, even one without a bibles
                            // value.
                            BibleApplication.lastPauseTime = new Date().getTime() + (12 * 60 * 60 * 1000);

                            // A reply without "bibles" writes nothing, so the stored list stays.
                            if (preferences != null && bibles != null)
                                preferences.edit().putString("ocnzfxPatara", bibles).apply();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            FirebaseCrashlytics.getInstance().recordException(error);
                        }
                    }
            ) {
                // Volley calls this when it builds the POST body; a null MD5 or an encoding error
                // leaves the map empty, and the request then goes out without "from".
                @Override
                protected Map<String, String> getParams() {
                    final String packageMd5 = Md5Utils.stringMd5(context.getPackageName());
                    Map<String, String> params = new HashMap<>();

                    if (packageMd5 != null) {
                        try {
                            params.put("from", ByteCodec.encode(
                                    packageMd5.getBytes(StandardCharsets.UTF_8))
                            );
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The encoded payload is sent as Basic credentials.
                    // Its Base64 line breaks are removed: a header value may not contain them.
                    headers.put("Authorization", "Basic " + encodedPayload.replaceAll("\\s", ""));
                    return headers;
                }
            };

            // Sets a 20 s timeout per attempt with up to 2 retries; the backoff multiplier of 1.0
            // keeps every retry at 20 s instead of growing it.
            request.setRetryPolicy(new DefaultRetryPolicy(20000,
                            2,
                            1.0f
                    )
            );

            // Tagging with the class lets pending requests from this worker be cancelled together
            // through the queue's cancelAll.
            request.setTag(BibleFetchWorker.class);
            // Caching is off, so each run asks the server again instead of reusing a stored reply.
            request.setShouldCache(false);
            RequestQueue queue = BibleApplication.getRequestQueue();
            // If the queue is missing, the request is dropped and nothing is reported.
            if (queue != null)
                queue.add(request);
        }

    }

    /**
     * Returns the "bibles" value as a string, or null when the reply is not a JSON object, is an
     * empty object, or lacks that key. String.valueOf turns a nested array or object into its JSON
     * text. Each parse failure is logged to analytics and to Crashlytics.
     */
    private String parseBibles(final String response) {

        JSONObject jsonObject;
        String bibles = null;

        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.length() != 0) {
                try {
                    bibles = String.valueOf(jsonObject.get("bibles"));
                } catch (JSONException e) {
                    logger.logEvent("Save biblie", "Parse json biblie", "Error: " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (JSONException e) {
            logger.logEvent("Save bibles", "Parse json bibles", "Error: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return bibles;

    }

    @Override
    protected Object doInBackground(Object t) {
        fetchBibles(BibleApplication.getAppContext());
        return null;
    }

}
