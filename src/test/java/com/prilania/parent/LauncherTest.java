package com.prilania.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LauncherTest extends AppTestBase {

    @Test
    public void launcherShowsLoginAndAsksForBothFields() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();

        EditText phone = login.findViewById(R.id.activity_login_edittext_user_id);
        EditText password = login.findViewById(R.id.activity_login_edittext_password);
        assertTrue(phone.isShown() && password.isShown());

        phone.setText("9876543210");
        login.findViewById(R.id.activity_login_button_login).performClick();
        assertEquals("Please enter your phone number and password...", ShadowToast.getTextOfLatestToast());
    }
}
