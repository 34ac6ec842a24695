/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here):
 * com.google.android.gms.ads.initialization.InitializationStatus (no member is read by the app).
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
