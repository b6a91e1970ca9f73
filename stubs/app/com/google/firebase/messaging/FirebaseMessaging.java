// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the push server can't be had, so the
// real package is not used). getToken() answers with a token made on this device the first time
// and kept in the SharedPreferences file "firebase_messaging" (key "token"), so later calls give
// the same one; subscribeToTopic() records the topic there (string set "topics").
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private final SharedPreferences mPrefs;

    private FirebaseMessaging(Context context) {
        mPrefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        String token = mPrefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPrefs.edit().putString("token", token).commit();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(mPrefs.getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        mPrefs.edit().putStringSet("topics", topics).commit();
        return Tasks.forResult(null);
    }
}
