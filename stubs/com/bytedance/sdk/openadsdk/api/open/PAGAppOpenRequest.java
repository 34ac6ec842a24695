/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, not served by any registry reachable
 * here): PAGAppOpenRequest.
 */
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
    /**
     * Never read, so loads ignore it, unlike the SDK.
     */
    private int timeout = 3500;

    /** Load timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
