package app.background;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.net.SocketException;

import offline.study.bible.BibleApp;

import og.d0_2;
import og.e_2;
import og.f_2;

/**
 * Handles the ping response and then chains the bandwidth request with the measured round trip.
 */
class PingCallback implements f_2 {
    final boolean[] doneFlag;
    final long startedAt;

    PingCallback(boolean[] doneFlag, long startedAt) {
        this.doneFlag = doneFlag;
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

    /**
     * Fetches 131072 bytes, of which BandwidthCallback reads at most 65536.
     */
    private void requestBandwidth(long rttMs) {
        d0_2 req = new d0_2.a_2()
                .q("https://speed.cloudflare.com/__down?bytes=131072&rnd=" + SystemClock.elapsedRealtime())
                .l("Cache-Control", "no-store")
                .l("Pragma", "no-cache")
                .b();
        boolean[] doneBw = {false};
        NetworkProbe.getClient().a(req).c0(new BandwidthCallback(this, doneBw, rttMs));
    }

    /**
     * Every path of a probe must end here, or inProgress stays set and no probe ever runs again.
     */
    private void publishResult(boolean ok, long rttMs, long kbps, String debug) {
        NetworkProbe.lastResult = ok;
        NetworkProbe.measuredRtt = rttMs;
        NetworkProbe.measuredBandwidth = kbps;
        NetworkProbe.setRetryAfter(SystemClock.elapsedRealtime() + 30000L);
        NetworkProbe.getInProgress().set(false);
        BibleApp.notificationsEnabled = ok;
    }

    @Override
    public void onFailure(e_2 call, IOException e) {
        // The first socket failure restarts the whole probe 2 seconds later without publishing, so
        // inProgress stays set.
        if (!doneFlag[0] && e instanceof SocketException) {
            doneFlag[0] = true;
            new Handler(Looper.getMainLooper()).postDelayed(NetworkProbe::startProbe, 2000);
            return;
        }
        // For a failure, the round trip is the time until the failure was reported.
        publishResult(false, SystemClock.elapsedRealtime() - startedAt, 0,
                "RTT fail:" + e.getClass().getSimpleName() + " " + e.getMessage());
    }

    @Override
    public void onResponse(e_2 call, og.f0_2 resp) {
        if (call.n()) {
            publishResult(false, 0, 0, "RTT canceled");
            return;
        }
        try {
            long rtt = SystemClock.elapsedRealtime() - startedAt;
            // A ping over 5000 ms counts as offline even if the server answered.
            boolean rttOk = (resp.K() == 204 || resp.K() == 200) && rtt <= 5000;
            if (rttOk) {
                requestBandwidth(rtt);
            } else {
                publishResult(false, rtt, 0, "RTT code=" + resp.K() + " rtt=" + rtt + "ms");
            }
        } finally {
            // The response body is closed even when the bandwidth request is chained.
            try { resp.close(); } catch (Exception ignore) {}
        }
    }
}
