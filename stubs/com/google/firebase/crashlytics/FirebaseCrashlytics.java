/*
 * Stand-in for Firebase Crashlytics (not served by any registry reachable here): the members the
 * app calls, under their real names. Nothing is uploaded; every report goes to logcat.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Real Crashlytics keeps these lines for the next crash report rather than printing them
        // to logcat.
        Log.e(TAG, "non-fatal", throwable);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
