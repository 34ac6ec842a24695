/*
 * Measures download throughput as the second step of a connectivity probe. It reads up to about 64
 * KiB of the response body and turns bytes and elapsed time into kilobits per second. It then
 * hands the verdict back to the PingCallback that started it through the static reportResult
 * bridge. The retried array is shared with the request's first attempt, so one SocketException
 * causes one delayed resend and any later failure is reported.
 */
package app.background;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class BandwidthCallback implements Callback {
    final PingCallback owner;
    /**
     * A single-element array, so the resend, which reuses this same callback object, can see that
     * a retry already happened.
     */
    final boolean[] retried;
    final long rttMs;

    BandwidthCallback(PingCallback owner, boolean[] retried, long rttMs) {
        this.owner = owner;
        this.retried = retried;
        this.rttMs = rttMs;
    }

    private void retryBandwidth(long rtt) {
        PingCallback.startBandwidth(owner, rtt);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (!retried[0] && e instanceof SocketException) {
            retried[0] = true;
            // Resends the same request after 3 seconds with this callback; retried[0] is now true,
            // so a second socket failure falls through to a failed report.
            new Handler(Looper.getMainLooper()).postDelayed(() -> NetworkProbe.getClient().newCall(call.request()).enqueue(this), 3000);
            return;
        }
        PingCallback.reportResult(owner, false, rttMs, 0,
                "BW fail:" + e.getClass().getSimpleName() + " " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response resp) {
        // Timing starts once headers have arrived, so connection setup and time to first byte are
        // left out of the rate.
        long t0 = SystemClock.elapsedRealtime();
        if (call.isCanceled()) {
            PingCallback.reportResult(owner, false, rttMs, 0, "BW canceled");
            return;
        }
        ResponseBody body = null;
        InputStream in = null;
        try {
            body = resp.body();
            in = body.byteStream();
            byte[] buf = new byte[4 * 1024];
            long total = 0, r;
            // The loop stops after the first read that reaches 65536 bytes, so total can pass that
            // by up to one 4096-byte buffer.
            while ((total < 65536) && !call.isCanceled()
                    && (r = in.read(buf)) != -1) {
                total += r;
            }
            if (call.isCanceled()) {
                PingCallback.reportResult(owner, false, rttMs, 0, "BW canceled during read");
            } else {
                // The 1 ms floor avoids division by zero when the whole read finishes within one
                // clock tick.
                long dt = Math.max(1, SystemClock.elapsedRealtime() - t0);
                // Bytes times 8 over milliseconds gives kilobits per second; for example, 65536
                // bytes in 200 ms is 524288 / 200 = 2621 kbps, which clears the 300 kbps floor
                // below.
                long kbps = (total * 8) / dt;
                boolean ok = (resp.code() == 200 || resp.code() == 206) && kbps >= 300;
                PingCallback.reportResult(owner, ok, rttMs, kbps,
                        "RTT " + rttMs + "ms BW " + kbps + "kbps");
            }
        } catch (IOException e) {
            PingCallback.reportResult(owner, false, rttMs, 0,
                    "BW ex:" + e.getClass().getSimpleName() + " " + e.getMessage());
        } finally {
            try { if (in != null) in.close(); } catch (Exception ignore) {}
            try { if (body != null) body.close(); } catch (Exception ignore) {}
        }
    }
}
