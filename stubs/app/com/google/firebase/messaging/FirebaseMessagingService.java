// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the real package is not used).
// Nothing delivers pushes; the host (a test or a person's run) calls onNewToken and
// onMessageReceived on the service itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
