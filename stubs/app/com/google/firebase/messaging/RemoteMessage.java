// Stand-in for Firebase Cloud Messaging's RemoteMessage (the real package is not used): a data
// map and an optional notification body, built by the host that calls
// FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /**
     * notificationBody null means the message has no notification payload.
     */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        mData = new HashMap<>(data);
        mNotification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {

        private final String mBody;

        private Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
