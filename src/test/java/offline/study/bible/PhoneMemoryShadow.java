package offline.study.bible;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host part: Robolectric reports no memory at all (totalMem 0), which the app counts as a low-RAM
 * device, so it never asks for consent and skips its background ad loads. This reports a phone's
 * memory, 4 GiB. Registered in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class PhoneMemoryShadow extends ShadowActivityManager {
    /**
     * minSdk 34: on older SDKs the inherited getMemoryInfo still runs and reports 0.
     */
    @Override
    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    protected void getMemoryInfoU(ActivityManager.MemoryInfo outInfo) {
        // 4L << 30 = 4 × 2^30 = 4,294,967,296 bytes; the long literal keeps the shift from
        // overflowing an int.
        outInfo.totalMem = 4L << 30;
    }
}
