/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here):
 * com.google.android.gms.ads.initialization.OnInitializationCompleteListener.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
