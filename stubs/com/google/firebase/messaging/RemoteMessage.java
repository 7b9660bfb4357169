/* Stand-in for Firebase Messaging's RemoteMessage: a notification message built by the caller in place of the push server. */
package com.google.firebase.messaging;

import androidx.annotation.Nullable;

public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(@Nullable String title, @Nullable String body) {
        this.notification = new Notification(title, body);
    }

    @Nullable
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getBody() {
            return body;
        }
    }
}
