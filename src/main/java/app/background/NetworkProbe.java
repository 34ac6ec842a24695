/*
 * Rate-limited, two-stage check of real internet reachability. startProbe sends a ping through a
 * shared OkHttp client with a PingCallback, which on a fast success moves on to a bandwidth test.
 * The callbacks store the verdict, RTT and rate in the public fields, clear inProgress and set
 * retryAfter 30 seconds ahead. Within that window isConnected returns the last verdict; after it,
 * isConnected starts a new probe.
 */
package app.background;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.base.StringIds;

import offline.study.bible.BibleApplication;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class NetworkProbe {

    /**
     * Short connect timeout and a 12 s cap per call; OkHttp's own retry is off because the
     * callbacks do their own single retry.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .connectTimeout(2000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .callTimeout(12000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Allows one probe at a time; only PingCallback.publishResult clears it.
     */
    private static final AtomicBoolean inProgress = new AtomicBoolean(false);
    private static volatile long retryAfter = 0L;

    public static volatile boolean lastResult = false;
    public static volatile long measuredRtt = 0L;
    public static volatile long measuredBandwidth = 0L;

    static OkHttpClient getClient() {
        return client;
    }

    static AtomicBoolean getInProgress() {
        return inProgress;
    }

    static void setRetryAfter(long value) {
        retryAfter = value;
    }

    public static void startProbe() {
        // Skips probing while the network monitor reports the device offline.
        if (BibleApplication.syncPending && !BibleApplication.networkOnline) return;
        if (SystemClock.elapsedRealtime() < retryAfter) return;

        if (!inProgress.compareAndSet(false, true)) return;

        long t0 = SystemClock.elapsedRealtime();
        // The changing rnd query value and the no-cache headers keep caches from answering for the
        // server.
        Request req = new Request.Builder()
                .url(BibleApplication.getAppContext().getString(StringIds.probeUrl) + "?rnd=" + SystemClock.elapsedRealtime())
                .header("Cache-Control", "no-store")
                .header("Pragma", "no-cache")
                .build();

        boolean[] retried = {false};
        client.newCall(req).enqueue(new PingCallback(retried, t0));
    }

    public static boolean isConnected() {
        long now = SystemClock.elapsedRealtime();

        // Once the window has passed, it starts a probe and answers with the monitor's flag, since
        // the probe's result arrives later; startProbe returns at once if a probe is already
        // running.
        if (now >= retryAfter) {
            startProbe();
            return BibleApplication.networkOnline;
        }

        // Inside the 30 s window, the verdict of the last finished probe is returned.
        return (retryAfter == 0L) ? BibleApplication.networkOnline : lastResult;
    }
}
