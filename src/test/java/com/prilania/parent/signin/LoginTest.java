/*
 * Drives the login screen under Robolectric by typing a phone and password into its two fields and
 * clicking the login button, then waiting for the reply to come back. A good login is checked
 * through the intent started next, the values saved in preferences and the push token the server
 * holds for the parent. A wrong password is checked through the alert's text and the fact that
 * nothing was started, saved or finished.
 */
package com.prilania.parent.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.prilania.parent.AppTestBase;
import com.prilania.parent.R;
import com.prilania.parent.activities.ChildListActivity;
import com.prilania.parent.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    private LoginActivity login;

    @Before
    public void openLogin() {
        // setup() takes the activity through its full start-up, so its views exist and are visible
        // before logIn types into them.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Both fields are filled before the click, so the click sees this phone and this password.
     */
    private void logIn(String phone, String password) {
        ((EditText) login.findViewById(R.id.activity_login_edittext_user_id)).setText(phone);
        ((EditText) login.findViewById(R.id.activity_login_edittext_password)).setText(password);
        login.findViewById(R.id.activity_login_button_login).performClick();
    }

    @Test
    public void rightPhoneAndPasswordStoreTheParentAndOpenTheChildList() {
        logIn("9876543210", "secret123");
        // The reply arrives asynchronously, so the test waits until a start is queued; peek leaves
        // it in the queue for getNextStartedActivity on the next step.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChildListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("coming_from"));
        // The ids of the account for this phone are stored as strings, and the logged-in flag as
        // the text "true".
        assertEquals("3001", prefs().getString("user_id", ""));
        assertEquals("101", prefs().getString("school_id", ""));
        assertEquals("true", prefs().getString("is_logged_in", ""));
        assertTrue(login.isFinishing());
        // The device's push token went to the server with the login.
        assertFalse(prefs().getString("gcm_id", "").isEmpty());
        assertEquals(prefs().getString("gcm_id", ""), server.gcmIdOf("3001"));
        // The password itself must not be kept in preferences.
        assertFalse(prefs().contains("password"));
    }

    @Test
    public void loginTappedBeforeThePushTokenArrivesGoesOnWhenItComes() {
        // With the stored token removed, the screen has to ask for a new one.
        prefs().edit().remove("gcm_id").commit();
        // Only created: the push token the screen asked for has not come back yet.
        login = Robolectric.buildActivity(LoginActivity.class).create().get();
        logIn("9876543210", "secret123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertFalse(prefs().getString("gcm_id", "").isEmpty());
        assertEquals(prefs().getString("gcm_id", ""), server.gcmIdOf("3001"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("9876543210", "secret124");
        waitFor(() -> dialogMessage() != null);

        assertEquals("Incorrect password. Please try again", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty string here means the flag was never written.
        assertEquals("", prefs().getString("is_logged_in", ""));
        assertFalse(login.isFinishing());
    }
}
