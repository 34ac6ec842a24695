/*
 * Stand-in for the Google User Messaging Platform consent SDK (com.google.android.ump, not served by
 * any registry reachable here): UserMessagingPlatform.
 * Without network the stand-in cannot look up the user's region: it takes the default locale's
 * country, and consent is required there in the EEA (EU, Iceland, Liechtenstein, Norway) and the UK
 * until an answer is stored. The status is kept in private preferences,
 * and the form is a plain dialog with a consent and a refuse button.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class UserMessagingPlatform {
    private static final String PREFS = "ump_stand_in";
    private static final String KEY_STATUS = "consent_status";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** EU 27, Iceland, Liechtenstein, Norway and the UK, as ISO 3166 country codes. */
    private static final List<String> CONSENT_REGION = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsentInformation(context.getApplicationContext());
    }

    /** Shows the form when consent is required and not yet given; else reports dismissal at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            MAIN.post(() -> listener.onConsentFormDismissed(null));
            return;
        }
        new DialogForm(activity.getApplicationContext()).show(activity, listener);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static final class StoredConsentInformation implements ConsentInformation {
        private final Context context;

        StoredConsentInformation(Context context) {
            this.context = context;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            int status = getConsentStatus();
            if (status != ConsentStatus.OBTAINED) {
                boolean inRegion = CONSENT_REGION.contains(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT));
                status = inRegion ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
                prefs(context).edit().putInt(KEY_STATUS, status).apply();
            }
            // The failure listener is never called here; the SDK calls it when the update fails,
            // for example without network.
            MAIN.post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            return prefs(context).getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return getConsentStatus() == ConsentStatus.REQUIRED;
        }

        @Override
        public void reset() {
            prefs(context).edit().remove(KEY_STATUS).apply();
        }
    }

    private static final class DialogForm implements ConsentForm {
        private final Context context;

        DialogForm(Context context) {
            this.context = context;
        }

        @Override
        public void show(Activity activity, OnConsentFormDismissedListener listener) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                MAIN.post(() -> listener.onConsentFormDismissed(new FormError(1, "The activity cannot show the form.")));
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("Consent (stand-in form)")
                    .setMessage("May this app show personalised ads?")
                    .setCancelable(false)
                    .setPositiveButton("Consent", (d, w) -> answer(true, listener))
                    .setNegativeButton("Do not consent", (d, w) -> answer(false, listener))
                    .show();
        }

        /**
         * As in the SDK, either answer counts as obtained; the choice itself is written where TCF
         * readers look for it (IABTCF_PurposeConsents in the default preferences).
         */
        private void answer(boolean consented, OnConsentFormDismissedListener listener) {
            prefs(context).edit().putInt(KEY_STATUS, ConsentInformation.ConsentStatus.OBTAINED).apply();
            // Only this key is written; the SDK also stores IABTCF_TCString, IABTCF_gdprApplies
            // and the other TCF keys.
            context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                    .putString("IABTCF_PurposeConsents", consented ? "1111111111" : "0000000000").apply();
            listener.onConsentFormDismissed(null);
        }
    }
}
