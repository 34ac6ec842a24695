package app.background;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.StringIds;

import app.ads.NetworkChecker;

import j3.e_2;
import j3.p_2;
import j3.u_2;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import offline.study.bible.BibleApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the bibles list and stores its "bibles" field in preferences.
 */
public class BibleFetchWorker extends BackgroundWorker {

    private SharedPreferences preferences;

    private final AppUtils settings = AppUtils.INSTANCE;
    private final Analytics logger = Analytics.INSTANCE;
    private final NetworkChecker gate = NetworkChecker.INSTANCE;

    @Override
    protected void onSuccess(Void result) {
        // Cancels itself on success, so the fetch runs once per start.
        cancel();
    }

    private void fetchBibles(final Context context) {

        if (context == null)
            return;

        // Also read by the response listener, which runs later.
        preferences = settings.getPrefs(context);

        final String idSomething = settings.getEncodedPayload();

        // No request is made while offline, and nothing is written.
        if (gate.isNetworkAvailable(context)) {

            String url = context.getResources().getString(StringIds.serverUrl) + "F/bibles.json";

            // Method code 1 is POST, so the form parameters from x() are sent.
            j3.n_2 request = new k3.o_2(1, url,
                    new p_2.b_2<String>() {
                        @Override
                        public void a(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {

                            final String bibles = parseBibles(response);

                            // Sets lastPauseTime 12 hours ahead (43200000 ms) on every reply, even
                            // when parsing failed.
                            BibleApp.lastPauseTime = new Date().getTime() + (12 * 60 * 60 * 1000);

                            // A reply without "bibles" writes null, which removes the stored
                            // value.
                            if (preferences != null)
                                preferences.edit().putString("ocnzfxPatara", bibles).apply();

                        }
                    },
                    new p_2.a_2() {
                        @Override
                        public void b(u_2 error) {
                            FirebaseCrashlytics.getInstance().recordException(error);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> x() {
                    // The "from" value is the package name's MD5, encoded; if the digest is null
                    // the map is sent empty.
                    final String details = Md5Utils.stringMd5(context.getPackageName());
                    Map<String, String> params = new HashMap<>();

                    if (details != null) {
                        try {
                            params.put("from", ByteEncoder.encode(
                                    details.getBytes(StandardCharsets.UTF_8))
                            );
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    return params;
                }

                @Override
                public Map<String, String> u() {
                    Map<String, String> headers = new HashMap<>();
                    // The encoded payload is sent as Basic credentials.
                    headers.put("Authorization", "Basic " + idSomething);
                    return headers;
                }
            };

            // Timeout of 20000 ms, 2 retries, backoff multiplier 1.0.
            request.T(new e_2(20000,
                            2,
                            1.0f
                    )
            );

            // The tag lets the queue cancel these requests by class.
            request.W(BibleFetchWorker.class);
            // Replies are not cached, so each run asks the server again.
            request.V(false);
            j3.o_2 queue = BibleApp.getRequestQueue();
            if (queue != null)
                queue.a(request);
        }

    }

    /**
     * Returns null for empty JSON, a missing key or bad JSON; errors are logged, not thrown.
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
    protected Void computeInBackground(Void t) {
        fetchBibles(BibleApp.getAppContext());
        return null;
    }

}
