/*
 * Receives the outcome of AppUtils' background security-provider install; success does nothing and
 * failure is reported to Crashlytics.
 */
package app.background;

import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.android.gms.security.ProviderInstaller;

class ProviderInstallListener implements ProviderInstaller.ProviderInstallListener {
    final AppUtils owner;

    ProviderInstallListener(AppUtils owner) {
        this.owner = owner;
    }

    @Override
    public void onProviderInstalled() {
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        // Only the error code is reported; the recovery intent is not used.
        FirebaseCrashlytics.getInstance().recordException(new Exception("ProviderInstaller error code: " + errorCode));
    }
}
