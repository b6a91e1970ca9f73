// Stand-in for Firebase's FirebaseApp (the real Firebase packages are not used; there is no
// Firebase project). It only keeps the application context that FirebaseMessaging stores its
// token and topics with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /**
     * Like the real one, this throws IllegalStateException before initializeApp has been called.
     */
    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
