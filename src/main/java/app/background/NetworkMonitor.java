/*
 * Tracks whether the device has a validated network by registering a ConnectivityManager callback
 * and folding every event into one connected flag. Each event passes through applyState under a
 * reentrant lock, which marks a sync as pending. Only when the state flips does it update
 * BibleApplication.networkOnline and reset the app-wide network check; on a switch to online it
 * also runs onChange on the main thread 1.5 seconds later. start registers once and seeds the
 * state from the active network. stop unregisters only if it can take the lock within 500 ms.
 */
package app.background;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.ads.AppUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import offline.study.bible.BibleApplication;

public final class NetworkMonitor {

    private final ConnectivityManager connectivityManager;
    private final ConnectivityManager.NetworkCallback callback;
    private final Runnable onChange;

    /**
     * Starts false, so a first check that finds a validated network counts as a change and
     * schedules onChange; volatile because events and callers can run on different threads.
     */
    private volatile boolean connected = false;
    /**
     * Guarded by the lock; it keeps start from registering the callback twice.
     */
    private boolean registered = false;
    private final ReentrantLock lock = new ReentrantLock();

    public NetworkMonitor(Context context, Runnable onChange) {

        this.onChange = onChange;
        this.connectivityManager = (ConnectivityManager) context
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        this.callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
                // Only a network the system has validated counts as online; a null capabilities
                // result counts as offline.
                boolean online = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                applyState(online, "available");
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
                boolean online = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                applyState(online, "capabilities");
            }

            @Override
            public void onLost(Network network) {
                applyState(false, "lost");
            }

            @Override
            public void onUnavailable() {
                applyState(false, "unavailable");
            }
        };

    }

    private void applyState(final boolean isOnline, String source) {

        lock.lock();

        try {

            // Set on every event, even one that does not change the state; NetworkProbe.startProbe
            // reads this flag together with networkOnline.
            BibleApplication.syncPending = true;

            // Repeated events, such as several capability updates, stop here, so onChange runs
            // only on a real change from offline to online.
            if (connected == isOnline) return;

            connected = isOnline;
            BibleApplication.networkOnline = isOnline;

            final AppUtils checker = AppUtils.INSTANCE;
            checker.resetNetworkCheck();

            if (isOnline && onChange != null) {
                // Posted 1.5 s ahead on the main looper; a switch back to offline within that time
                // does not cancel the post.
                new Handler(Looper.getMainLooper())
                        .postDelayed(this::runCallback, 1500L);
            }

        } finally {
            lock.unlock();
        }

    }

    private void runCallback() {
        // Exceptions from onChange are swallowed so they cannot escape onto the main looper.
        try {
            onChange.run();
        } catch (Exception ignore) {
        }
    }

    public void start() {

        lock.lock();

        try {

            if (registered) return;

            // registerDefaultNetworkCallback needs API 24, so older devices listen instead for any
            // network with internet and validated capabilities.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                connectivityManager.registerNetworkCallback(builder.build(), callback);
            } else {
                connectivityManager.registerDefaultNetworkCallback(callback);
            }

            // Seeds the state from the active network while still holding the lock; the lock is
            // reentrant, so the nested applyState can take it. If the callback later reports the
            // same state, applyState treats it as no change.
            Network active = connectivityManager.getActiveNetwork();
            NetworkCapabilities caps = (active != null) ? connectivityManager.getNetworkCapabilities(active) : null;
            applyState(caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED), "iperpetuTook");

            registered = true;

        } finally {
            lock.unlock();
        }

    }

    public void stop() {

        boolean acquired;
        try {
            // Waits at most 500 ms for the lock; on a timeout or an interrupt it returns with the
            // callback still registered.
            acquired = lock.tryLock(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return;
        }

        if (!acquired) return;

        try {
            if (registered) {
                connectivityManager.unregisterNetworkCallback(callback);
                registered = false;
            }
        } finally {
            lock.unlock();
        }

    }

}
