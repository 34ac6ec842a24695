// Stand-in for the Engage SDK (com.google.android.engage), which no reachable registry serves.
// There is no Engage service here: it reports itself unavailable and publishes nothing.
package com.google.android.engage.service;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AppEngagePublishClient {

    private static final String TAG = "AppEngagePublishClient";

    public AppEngagePublishClient(Context context) {
    }

    /**
     * Always answers false: no Engage service is installed.
     */
    public Task<Boolean> isServiceAvailable() {
        return Tasks.forResult(Boolean.FALSE);
    }

    /**
     * Fails, as the real client does when the service is not available.
     */
    public Task<Void> publishContinuationCluster(PublishContinuationClusterRequest request) {
        Log.i(TAG, "Engage service not available; cluster not published");
        return Tasks.forException(new IllegalStateException("Engage service not available"));
    }
}
