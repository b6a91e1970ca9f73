/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications and reports refreshed
 * FCM tokens to the backend. onMessageReceived pulls text from the notification body and from the
 * JSON held under the data payload's "message" key. It hands each piece of text to
 * sendNotification, which picks the home or login screen from a stored login flag, attaches any
 * https link and posts the notification on the channel named by createNotificationChannel.
 * onNewToken stores the token, sets the three fields and then calls callUpdateGcmApi, which
 * depends on those fields already being set.
 */
package com.prilania.parent.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prilania.parent.R;
import com.prilania.parent.activities.HomeActivity;
import com.prilania.parent.activities.LoginActivity;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private CheckNetworkConnection mCheck;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Both blocks run on their own, so a push that carries a notification body and a data
        // "message" shows two notifications.
        if (message.getNotification() != null && message.getNotification().getBody() != null) {
            Log.d("Notification Body====>", message.getNotification().getBody());
            sendNotification(message.getNotification().getBody());
        }

        if (message.getData().size() > 0) {
            Log.d("Data Payload=====>", message.getData().toString());
            try {
                // The data value must itself be a JSON string with a "message" field; bad JSON or
                // a missing inner field throws JSONException, which is caught and logged, and no
                // notification is shown.
                String data = message.getData().get("message");
                JSONObject object = new JSONObject(data);
                sendNotification(object.getString("message"));
            } catch (Exception e) {
                Log.e("Exception: ", e.getMessage());
            }
        }
    }

    private void sendNotification(String message) {
        Intent intent;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);
        // The flag is stored as the string "true", not as a boolean; when the key is absent the
        // default "false" sends the tap to the login screen.
        if (preferences.getString("is_logged_in", "false").equals("true")) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        intent.putExtra("from", "noti");
        if (message.contains("https")) {
            // Only the first "https" is used: the extra holds the text from there up to the next
            // whitespace, so for "Pay at https… today" it is the single token that starts with
            // https and ends before " today".
            intent.putExtra("link", message.substring(message.indexOf("https")).split("\\s")[0]);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The millisecond clock is cast to int, which keeps only its low 32 bits and may be
        // negative; this value is both the notification id and the request code, so two
        // notifications built in the same millisecond share an id.
        int notificationId = (int) System.currentTimeMillis();
        // The id as request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not replace an older notification's link.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Returns null below Android O, where NotificationCompat ignores the channel id.
        String channelId = createNotificationChannel(MyFirebaseMessagingService.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // This uses the same id as createNotificationChannel, and registering an existing id
            // again does not add a second channel.
            NotificationChannel channel=new NotificationChannel(channelId, "NPS YPR Parent", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        @SuppressLint("WrongConstant") final NotificationCompat.Builder notBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(icon)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(getBaseContext().getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(getBaseContext().getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent);
        Notification notification;


        // On Jelly Bean and later, buildForJellyBean sets high priority and builds; on older
        // versions the deprecated getNotification is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = buildForJellyBean(notBuilder);
        } else {
            //noinspection deprecation
            notification = notBuilder.getNotification();
        }
        notBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notBuilder.setPriority(Notification.PRIORITY_HIGH);

        // These legacy fields are written straight onto the built Notification and take effect on
        // versions before O; from O on, the channel's settings govern sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_SOUND;
        // Pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        notification.vibrate = new long[]{0, 100, 200, 300};
        notification.ledARGB = 0xffffec85;
        // The LED blinks on for 200 ms and stays off for 3000 ms.
        notification.ledOnMS = 200;
        notification.ledOffMS = 3000;
        notification.priority = Notification.PRIORITY_HIGH;
        // Assigning flags replaces whatever flags build() set, so FLAG_AUTO_CANCEL is added again
        // here to keep tap-to-dismiss.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns "Channel_id" on O and newer after registering a high-importance vibrating channel,
     * and null on older versions.
     */
    public static String createNotificationChannel(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_ID="Channel_id";
            final String CHANNEL_NAME="NPS YPR Parent";
            int importance=NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription("NPS YPR Parent Alert");
            notificationChannel.enableVibration(true);

            NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            return CHANNEL_ID;
        }
        return null;
    }

    private Notification buildForJellyBean(NotificationCompat.Builder notBuilder) {
        notBuilder.setPriority(Notification.PRIORITY_HIGH);

        return notBuilder.build();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("new token", token);
        // These fields are assigned only here, so callUpdateGcmApi must not run before this
        // method.
        mCheck = new CheckNetworkConnection();
        mApiRequest = new ApiRequest(MyFirebaseMessagingService.this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);
        // commit writes the token synchronously and stores it even when there is no network.
        mPrefs.edit().putString("gcm_id", token).commit();
        if (mCheck.isNetworkAvailable(MyFirebaseMessagingService.this)) {
            callUpdateGcmApi(token);
        }
    }

    private void callUpdateGcmApi(String token) {
        HashMap<String, String> params = new HashMap<>();
        // If no user id is stored, an empty string is sent.
        params.put("user_id", mPrefs.getString("user_id", ""));
        params.put("fcm_id", token);
        // The server reply and any error are only logged; nothing is retried.
        mApiRequest.getApiResponse(MyFirebaseMessagingService.this, params, Singleton.getInstance().getUrlUpdateGcmId(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d("update_gcm_id", response);
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("update_gcm_id", error.getMessage()==null? "Some error occurred" : error.getMessage());
            }
        });
    }
}
