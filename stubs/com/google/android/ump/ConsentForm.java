/*
 * Stand-in for the Google User Messaging Platform consent SDK (com.google.android.ump, not served by
 * any registry reachable here): ConsentForm.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
