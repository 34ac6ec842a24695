package app.background;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import offline.study.bible.BibleApp;

import og.b0_2;
import og.d0_2;

/**
 * Holds one connectivity probe at a time: a ping, then a short download, publishing the result
 * into the static fields below.
 */
public abstract class NetworkProbe {

    private static final b0_2 client = new b0_2.a_2()
            .R(false)
            .f(2000, TimeUnit.MILLISECONDS)
            .Q(10000, TimeUnit.MILLISECONDS)
            .e(12000, TimeUnit.MILLISECONDS)
            .c();

    private static final AtomicBoolean inProgress = new AtomicBoolean(false);
    private static volatile long retryAfter = 0L;

    public static volatile boolean lastResult = false;
    public static volatile long measuredRtt = 0L;
    public static volatile long measuredBandwidth = 0L;

    static b0_2 getClient() {
        return client;
    }

    static AtomicBoolean getInProgress() {
        return inProgress;
    }

    static void setRetryAfter(long value) {
        retryAfter = value;
    }

    public static void startProbe() {
        // Skips probing while a sync is pending, unless maintenance mode is set.
        if (BibleApp.syncPending && !BibleApp.maintenanceMode) return;
        // Results are reused until retryAfter, which publishResult sets 30 seconds ahead.
        if (SystemClock.elapsedRealtime() < retryAfter) return;

        // Only one probe may run; the flag is cleared only when a result is published.
        if (!inProgress.compareAndSet(false, true)) return;

        long t0 = SystemClock.elapsedRealtime();
        d0_2 req = new d0_2.a_2()
                .q("https://www.google.com/generate_204?rnd=" + SystemClock.elapsedRealtime())
                .l("Cache-Control", "no-store")
                .l("Pragma", "no-cache")
                .b();

        // Shared with the callback so a socket failure is retried once per probe, not forever.
        boolean[] retried = {false};
        client.a(req).c0(new PingCallback(retried, t0));
    }

    public static boolean isConnected() {
        long now = SystemClock.elapsedRealtime();

        // Once the cached result has expired, a new probe starts and the maintenance flag answers
        // in the meantime.
        if (now >= retryAfter) {
            startProbe();
            return BibleApp.maintenanceMode;
        }

        // retryAfter is zero before any result has been published, so lastResult is not read yet.
        return (retryAfter == 0L) ? BibleApp.maintenanceMode : lastResult;
    }
}
