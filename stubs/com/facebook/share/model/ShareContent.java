/*
 * Stand-in for the Facebook SDK (com.facebook, not served by any registry reachable here): com.facebook.share.model.ShareContent.
 */
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
