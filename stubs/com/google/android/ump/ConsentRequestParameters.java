/*
 * Stand-in for the Google User Messaging Platform consent SDK (com.google.android.ump, not served by
 * any registry reachable here): ConsentRequestParameters.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        /**
         * Ignored here; the SDK keeps the tag.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
