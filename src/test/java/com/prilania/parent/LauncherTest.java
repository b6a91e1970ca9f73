/*
 * Robolectric tests that start the app through the launch intent the package manager reports. They
 * check that the login form appears when nobody is signed in, and that stored sign-in flags send a
 * returning parent straight to the right screen. Each test writes string flags (is_logged_in,
 * child_selected, child_type) into the base class's shared preferences before each launch. Because
 * the launcher reads them at start-up, every edit must be committed before the launch it is meant
 * to steer.
 */
package com.prilania.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.prilania.parent.activities.ChildListActivity;
import com.prilania.parent.activities.HomeActivity;
import com.prilania.parent.activities.MontessoriDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LauncherTest extends AppTestBase {

    /**
     * Looks up the launcher class by name from the launch intent rather than naming it, so the
     * tests follow whichever activity the manifest marks as launcher; the cast from Class.forName
     * is unchecked, hence the suppression. setup() runs create, start and resume, so any redirect
     * made in those callbacks is already recorded when this returns.
     */
    @SuppressWarnings("unchecked")
    private static Activity launch() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void launcherShowsLoginAndAsksForBothFields() throws Exception {
        Activity login = launch();

        EditText phone = login.findViewById(R.id.activity_login_edittext_user_id);
        EditText password = login.findViewById(R.id.activity_login_edittext_password);
        // isShown is true only if the view and every ancestor are visible, so this proves the form
        // itself is on screen.
        assertTrue(phone.isShown() && password.isShown());

        // Only the phone is filled and the password stays empty, so the login click must be
        // refused with the toast.
        phone.setText("9876543210");
        login.findViewById(R.id.activity_login_button_login).performClick();
        assertEquals("Please enter your phone number and password...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launcherTakesASignedInParentOnWhereTheyLeftOff() throws Exception {
        // The flags are stored as the strings "true" and "false", not booleans. commit writes
        // synchronously, so the launch right after already reads them.
        prefs().edit().putString("is_logged_in", "true").putString("child_selected", "true").putString("child_type", "montessori").commit();
        Activity launcher = launch();
        assertEquals(MontessoriDashboardActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes itself after redirecting.
        assertTrue(launcher.isFinishing());

        // Only child_type changes, so the signed-in parent with a chosen school child now lands on
        // HomeActivity.
        prefs().edit().putString("child_type", "school").commit();
        assertEquals(HomeActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        // With no child chosen the parent goes to the child list, which is told through the
        // coming_from extra that it was reached from login.
        prefs().edit().putString("child_selected", "false").commit();
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(ChildListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("coming_from"));

        // After a logout the form shows again.
        prefs().edit().putString("is_logged_in", "false").commit();
        Activity login = launch();
        // With is_logged_in false nothing is started, so the launcher stays on its own form.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.activity_login_edittext_user_id).isShown());
    }
}
