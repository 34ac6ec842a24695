/*
 * Stand-in for the Facebook SDK (com.facebook, not served by any registry reachable here): com.facebook.share.widget.ShareDialog.
 * Without the Facebook app's share screen, show() hands the quote and link to Android's share
 * sheet, preferring the Facebook app when it is installed.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean canShow(ShareContent content) {
        return content != null && activity != null && !activity.isFinishing();
    }

    public void show(ShareContent content) {
        if (!canShow(content)) return;
        StringBuilder text = new StringBuilder();
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).getQuote() != null) {
            text.append(((ShareLinkContent) content).getQuote());
        }
        if (content.getContentUrl() != null) {
            if (text.length() > 0) text.append('\n');
            text.append(content.getContentUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent facebook = new Intent(send).setPackage("com.facebook.katana");
        try {
            if (facebook.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(facebook);
            } else {
                activity.startActivity(Intent.createChooser(send, null));
            }
        } catch (ActivityNotFoundException e) {
            Log.w("ShareDialog", "no app can share", e);
        }
    }
}
