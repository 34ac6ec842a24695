package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.AdController;
import app.background.AppUtils;

import offline.study.bible.BibleApplication;

/**
 * The app's side of the ad consent (UMP SDK): asks for consent with the SDK's form when a screen
 * requests it, keeps the answer in the app preferences under "consentStatus" (the value
 * BibleApplication reads at start-up; 1 = not required, 3 = obtained, both allow ads) and starts
 * the ads only when that status allows them.
 */
public enum ConsentManager {
    INSTANCE;

    /** Result of requestConsent: onResult once the status is known, onError with the SDK's message. */
    public interface Callback {
        void onResult();

        void onError(String error);
    }

    /** Off until the application turns it on (it stays off on low-RAM devices): no form is shown. */
    private volatile boolean enabled;

    public static ConsentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the status the consent SDK already holds into "consentStatus", so the start-up
     * check sees an answer the user gave earlier. An unknown status leaves the stored value.
     */
    public static void checkConsent(Context context) {
        if (context == null) return;
        try {
            int status = UserMessagingPlatform.getConsentInformation(context).getConsentStatus();
            // UNKNOWN (0) is never written, so an answer stored earlier survives.
            if (status != ConsentInformation.ConsentStatus.UNKNOWN) {
                storeStatus(context, status);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Updates the consent information and shows the form when the SDK says consent is required,
     * then stores the status and calls back. While disabled nothing is asked and the callback gets
     * the status as it is.
     */
    public void requestConsent(final Activity activity, final Callback callback) {
        // Without an activity or a callback nothing happens, and no callback is made.
        if (activity == null || callback == null) return;
        if (!enabled) {
            callback.onResult();
            return;
        }
        final ConsentInformation information = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters parameters = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        information.requestConsentInfoUpdate(activity, parameters,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    // The status is stored even when the form failed, so "consentStatus" always
                    // matches what the SDK now holds.
                    storeStatus(activity, information.getConsentStatus());
                    if (formError != null) {
                        callback.onError(formError.getMessage());
                    } else {
                        callback.onResult();
                    }
                }),
                requestError -> callback.onError(requestError.getMessage()));
    }

    /** The SDK's consent status: 0 unknown, 1 not required, 2 required, 3 obtained. */
    public int getStatus() {
        Context context = BibleApplication.getAppContext();
        if (context == null) return ConsentInformation.ConsentStatus.UNKNOWN;
        return UserMessagingPlatform.getConsentInformation(context).getConsentStatus();
    }

    /**
     * Personalised ads need no consent where it is not required; elsewhere they need the TCF
     * purposes 1 (store information), 3 and 4 (personalised ads profile and selection).
     */
    public boolean canPersonalize() {
        int status = getStatus();
        if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED) return true;
        if (status != ConsentInformation.ConsentStatus.OBTAINED) return false;
        Context context = BibleApplication.getAppContext();
        if (context == null) return false;
        String purposes = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("IABTCF_PurposeConsents", "");
        // Character n-1 stands for purpose n. "1011" grants 1, 3 and 4, so it returns true; "1101"
        // lacks 3, so it returns false. A missing key gives "" and false.
        return purposes.length() >= 4
                && purposes.charAt(0) == '1'
                && purposes.charAt(2) == '1'
                && purposes.charAt(3) == '1';
    }

    /** Starts the ads when the stored consent status allows them (1 or 3). */
    public void initialize(Context context) {
        if (context == null) return;
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(context);
        // Missing prefs or no stored value count as UNKNOWN, so ads stay off.
        int status = prefs != null ? prefs.getInt("consentStatus", ConsentInformation.ConsentStatus.UNKNOWN) : ConsentInformation.ConsentStatus.UNKNOWN;
        if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || status == ConsentInformation.ConsentStatus.OBTAINED) {
            // The application context is passed rather than the given one, which may be an
            // activity.
            AdController.getInstance().initAds(context.getApplicationContext());
        }
    }

    private static void storeStatus(Context context, int status) {
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(context);
        if (prefs != null) {
            prefs.edit().putInt("consentStatus", status).apply();
        }
        // Also updates the in-memory value, so the running app sees the new status without reading
        // prefs again.
        BibleApplication.consentStatus = status;
    }
}
