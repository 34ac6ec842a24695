/*
 * First stage of the connectivity probe. It measures round-trip time from the start timestamp and,
 * if the status is 200 or 204 within 5 seconds, requests a bandwidth sample whose
 * BandwidthCallback reports back here. publishResult is the single place where a probe ends: it
 * writes NetworkProbe's result fields, moves retryAfter 30 s ahead and releases inProgress. The
 * static startBandwidth and reportResult methods let BandwidthCallback reach the private methods.
 */
package app.background;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.net.SocketException;

import app.base.StringIds;

import offline.study.bible.BibleApplication;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

class PingCallback implements Callback {
    /**
     * Shared with the retry's callback, so only one resend happens for each ping.
     */
    final boolean[] retried;
    /**
     * elapsedRealtime at send time; the retry builds a new callback with a fresh value, so its RTT
     * leaves out the 2 s delay.
     */
    final long startedAt;

    PingCallback(boolean[] retried, long startedAt) {
        this.retried = retried;
        this.startedAt = startedAt;
    }

    // Lets BandwidthCallback reach the private methods below.
    static void startBandwidth(PingCallback owner, long rttMs) {
        owner.requestBandwidth(rttMs);
    }

    static void reportResult(PingCallback owner, boolean ok, long rttMs,
                             long kbps, String debug) {
        owner.publishResult(ok, rttMs, kbps, debug);
    }

    private void requestBandwidth(long rttMs) {
        // Asks for 131072 bytes, though BandwidthCallback stops reading after about 64 KiB; the
        // rnd value keeps caches from answering.
        Request req = new Request.Builder()
                .url(BibleApplication.getAppContext().getString(StringIds.bandwidthUrl) + "?bytes=131072&rnd=" + SystemClock.elapsedRealtime())
                .header("Cache-Control", "no-store")
                .header("Pragma", "no-cache")
                .build();
        // A fresh flag gives the bandwidth request its own single retry, separate from the ping's.
        boolean[] retried = {false};
        NetworkProbe.getClient().newCall(req).enqueue(new BandwidthCallback(this, retried, rttMs));
    }

    private void publishResult(boolean ok, long rttMs, long kbps, String debug) {
        NetworkProbe.lastResult = ok;
        NetworkProbe.measuredRtt = rttMs;
        NetworkProbe.measuredBandwidth = kbps;
        // For example, a result at elapsed time 100000 ms sets retryAfter to 130000, and until
        // then startProbe starts nothing new.
        NetworkProbe.setRetryAfter(SystemClock.elapsedRealtime() + 30000L);
        // Released after the result fields are written, so the next probe starts only once this
        // outcome is stored.
        NetworkProbe.getInProgress().set(false);
        BibleApplication.networkReachable = ok;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The first socket failure sends the ping again 2 seconds later, with the same flag, so
        // a second failure is published.
        if (!retried[0] && e instanceof SocketException) {
            retried[0] = true;
            new Handler(Looper.getMainLooper()).postDelayed(() -> NetworkProbe.getClient().newCall(call.request()).enqueue(new PingCallback(retried, SystemClock.elapsedRealtime())), 2000);
            return;
        }
        publishResult(false, SystemClock.elapsedRealtime() - startedAt, 0,
                "RTT fail:" + e.getClass().getSimpleName() + " " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response resp) {
        if (call.isCanceled()) {
            // A cancelled ping is reported as a failure with an RTT of 0.
            publishResult(false, 0, 0, "RTT canceled");
            return;
        }
        try {
            long rtt = SystemClock.elapsedRealtime() - startedAt;
            // For example, a 204 after 320 ms passes and starts the bandwidth step; a 200 after
            // 6000 ms fails and is reported with rtt 6000.
            boolean rttOk = (resp.code() == 204 || resp.code() == 200) && rtt <= 5000;
            if (rttOk) {
                requestBandwidth(rtt);
            } else {
                publishResult(false, rtt, 0, "RTT code=" + resp.code() + " rtt=" + rtt + "ms");
            }
        } finally {
            // The ping body is never read; closing the response in finally frees its connection
            // even if requestBandwidth throws.
            try { resp.close(); } catch (Exception ignore) {}
        }
    }
}
