/*
 * Checks the messaging service's two callbacks. A new token is saved as "gcm_id" and sent to the
 * server for the logged-in parent. Each received message posts a notification whose tap intent
 * depends on the login flag and on the message text. tapOpens finds a posted notification by its
 * text and returns the intent kept in its content PendingIntent.
 */
package com.prilania.parent.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.prilania.parent.AppTestBase;
import com.prilania.parent.activities.HomeActivity;
import com.prilania.parent.activities.LoginActivity;
import com.prilania.parent.services.MyFirebaseMessagingService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    /** The intent that tapping the posted notification with that text opens. */
    private static Intent tapOpens(String text) {
        // Returns null when no posted notification carries that text, and the caller's
        // getComponent() then fails the test.
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                // getSavedIntent gives the intent that the PendingIntent was built with, that is,
                // what a tap would open.
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    @Test
    public void newTokenGoesToTheServerAndAMessageShowsANotification() {
        // The parent must be logged in for the new token to be sent for user 3001.
        prefs().edit().putString("user_id", "3001").putString("is_logged_in", "true").commit();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("tok");
        assertEquals("tok", prefs().getString("gcm_id", ""));
        waitFor(() -> "tok".equals(server.gcmIdOf("3001")));

        // The data key "message" holds JSON whose own "message" field is the text that the
        // notification shows.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "{\"message\":\"School closed tomorrow\"}")));
        assertEquals(HomeActivity.class.getName(), tapOpens("School closed tomorrow").getComponent().getClassName());
    }

    @Test
    public void aNotificationOpensLoginWhenLoggedOut() {
        // The flag is the string "false", so a tap must lead to LoginActivity instead of
        // HomeActivity.
        prefs().edit().putString("user_id", "3001").putString("is_logged_in", "false").commit();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "Fee due on Monday"));
        assertEquals(LoginActivity.class.getName(), tapOpens("Fee due on Monday").getComponent().getClassName());
    }

    @Test
    public void eachNotificationOpensTheLinkInItsOwnText() {
        prefs().edit().putString("user_id", "3001").putString("is_logged_in", "true").commit();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "Results are out at https://school.example.com/results"));
        // The clock moves 1 ms between the two posts, so they are not made at the same instant.
        SystemClock.sleep(1);
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "Photos: https://school.example.com/day"));
        // Each notification's "link" extra must be the URL from its own text, not the one posted
        // last.
        assertEquals("https://school.example.com/results", tapOpens("Results are out at https://school.example.com/results").getStringExtra("link"));
        assertEquals("https://school.example.com/day", tapOpens("Photos: https://school.example.com/day").getStringExtra("link"));
    }
}
