package app.background;

import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import g8.ProviderUpdater;

/**
 * Receives security-provider install results; success needs no action.
 */
class ProviderInstallListener implements ProviderUpdater.InstallListener {
    final AppUtils owner;

    ProviderInstallListener(AppUtils owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
    }

    /**
     * Only records the error code, so the app carries on with the existing provider.
     */
    @Override
    public void onFailure(int errorCode, Intent recoveryIntent) {
        FirebaseCrashlytics.getInstance().recordException(new Exception("ProviderInstaller error code: " + errorCode));
    }
}
