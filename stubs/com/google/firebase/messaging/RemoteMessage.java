// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no
// reachable registry serves: a message read from the Bundle the sender hands over, with the
// notification part under the real SDK's "gcm.n." keys.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

public final class RemoteMessage {

    private final Bundle bundle;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    /**
     * The notification part, or null for a data-only message.
     */
    public Notification getNotification() {
        if (notification == null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                    notification = new Notification(bundle);
                    break;
                }
            }
        }
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String channelId;
        private final Uri imageUrl;
        private final Uri link;

        Notification(Bundle bundle) {
            title = read(bundle, "title");
            body = read(bundle, "body");
            channelId = read(bundle, "android_channel_id");
            String image = read(bundle, "image");
            imageUrl = image != null && !image.isEmpty() ? Uri.parse(image) : null;
            String linkText = read(bundle, "link_android");
            if (linkText == null) linkText = read(bundle, "link");
            link = linkText != null && !linkText.isEmpty() ? Uri.parse(linkText) : null;
        }

        private static String read(Bundle bundle, String name) {
            String value = bundle.getString("gcm.n." + name);
            return value != null ? value : bundle.getString("gcm.notification." + name);
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }

        public Uri getLink() {
            return link;
        }
    }
}
