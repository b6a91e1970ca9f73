/*
 * Exercises the forgot-password dialog, the OTP screen in both its forgot and approval flows, and
 * the reset-password screen against the test server. Each screen is built straight from the intent
 * extras it reads ("phone", "otp") and driven through view ids. Results are read from started
 * intents, toasts, dialogs, and snackbar text found by walking the view tree. shows() and the
 * @After method letSnackbarsGo() move the main looper's clock so that snackbars expire between
 * checks and between tests. Failure paths are reached by stopping and restarting the server or by
 * changing one of its replies.
 */
package com.prilania.parent.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.goodiebag.pinview.Pinview;
import com.prilania.parent.AppTestBase;
import com.prilania.parent.R;
import com.prilania.parent.activities.ChildListActivity;
import com.prilania.parent.activities.LoginActivity;
import com.prilania.parent.activities.ResetPasswordActivity;
import com.prilania.parent.activities.VerifyOtpActivity;

import java.net.URI;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

public class PasswordResetTest extends AppTestBase {

    private static final String PHONE = "9876543210";

    /**
     * Lets the screen settle (snackbars come and go on the clock) and tells whether it shows that text.
     * A snackbar seen is let time out and slide away, so that the next one is not queued behind it:
     * a queued snackbar is held only weakly and may be collected before its turn.
     */
    private boolean shows(Activity activity, String text) {
        // A 200 ms step lets posted UI work run before the whole window is searched for the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        boolean shown = holds(activity.getWindow().getDecorView(), text);
        if (shown) {
            letSnackbarsGo();
        }
        return shown;
    }

    /**
     * The clock's queue is emptied between tests, so a snackbar still showing at the end would never
     * time out, and the next test's first one would queue behind it.
     */
    @After
    public void letSnackbarsGo() {
        // Four seconds of clock outlasts Snackbar's long duration, so a shown snackbar times out
        // and is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /**
     * Depth-first search that returns true at the first TextView whose text equals the given text
     * exactly; EditTexts match too, being TextViews.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Child 0 of the Pinview is the number field that holds the digits; it keeps at most 4
     * characters, so "123" stays three digits long.
     */
    private static void typeOtp(Activity otpScreen, String otp) {
        ((EditText) ((Pinview) otpScreen.findViewById(R.id.fragment_verify_mobile_pinView_otp)).getChildAt(0)).setText(otp);
    }

    /**
     * The "phone" extra selects the forgot-password flow; without it, the screen works for the
     * parent saved in preferences, as the approval tests set up.
     */
    private static VerifyOtpActivity otpScreen(boolean forgotFlow) {
        Intent intent = new Intent(context(), VerifyOtpActivity.class);
        if (forgotFlow) {
            intent.putExtra("phone", PHONE);
        }
        return Robolectric.buildActivity(VerifyOtpActivity.class, intent).setup().get();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The forgot dialog opened by the tap is taken as the latest dialog; the name is typed into it
     * and submitted.
     */
    private static void askForgot(LoginActivity login, String name) {
        tap(login, R.id.activity_login_textview_forgot);
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.dialog_forgot_password_edittext)).setText(name);
        forgot.findViewById(R.id.dialog_forgot_password_button_submit).performClick();
    }

    @Test
    public void forgotPasswordGetsTheServersMessageAndOpensTheOtpScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        askForgot(login, PHONE);
        waitFor(() -> dialogMessage() != null);

        // Only the last four digits of PHONE appear in the message.
        String sent = "An OTP has been sent to your registered mobile number ******3210";
        assertEquals(sent, dialogMessage());
        assertNotNull(server.otpFor(PHONE));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the work posted by the OK click, so the start of the OTP screen is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifyOtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phone"));
        // The intent the login screen started is replayed to build the OTP screen, which must show
        // the same message again.
        VerifyOtpActivity otp = Robolectric.buildActivity(VerifyOtpActivity.class, next).setup().get();
        assertTrue(shows(otp, sent));
    }

    @Test
    public void forgotPasswordRules() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Whitespace-only input is refused on the device with a toast, before any request is made.
        askForgot(login, "  ");
        assertEquals("Please enter your username...", ShadowToast.getTextOfLatestToast());

        // An unregistered number gets the server's message and no screen change.
        askForgot(login, "9000000000");
        waitFor(() -> dialogMessage() != null);
        assertEquals("This phone number is not registered with the school", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void otpOpensResetWhoseNewPasswordTheServerKeeps() {
        VerifyOtpActivity otpScreen = otpScreen(true);
        // Resend makes the server issue an OTP, which is then read back from the server instead of
        // being guessed.
        tap(otpScreen, R.id.fragment_verify_mobile_textView_resend);
        waitFor(() -> server.otpFor(PHONE) != null);
        String otp = server.otpFor(PHONE);

        typeOtp(otpScreen, otp);
        tap(otpScreen, R.id.fragment_verify_mobile_button_approve);
        // No wait is needed: the reset screen is started during the click itself and carries the
        // typed OTP.
        Intent next = shadowOf(otpScreen).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(otp, next.getStringExtra("otp"));
        assertTrue(otpScreen.isFinishing());

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.activity_reset_password_edittext_new_password)).setText("newsecret9");
        ((EditText) reset.findViewById(R.id.activity_reset_password_edittext_confirm_password)).setText("newsecret9");
        tap(reset, R.id.activity_reset_password_button_reset);
        // The reset screen finishes once the server has accepted; logging in afterwards with the
        // new password shows that the server kept it.
        waitFor(reset::isFinishing);
        assertTrue(ShadowToast.showedToast("Your password has been reset. Please login with the new password"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_edittext_user_id)).setText(PHONE);
        ((EditText) login.findViewById(R.id.activity_login_edittext_password)).setText("newsecret9");
        tap(login, R.id.activity_login_button_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ChildListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void approvalFlowResendsAndSubmitsTheOtpOfTheLoggedInParent() {
        // Parent 3001 is logged in and no phone extra is given, yet the OTP is looked up under
        // PHONE, the number of that account.
        prefs().edit().putString("user_id", "3001").putString("is_logged_in", "true").commit();
        VerifyOtpActivity otpScreen = otpScreen(false);
        tap(otpScreen, R.id.fragment_verify_mobile_textView_resend);
        waitFor(() -> server.otpFor(PHONE) != null);

        typeOtp(otpScreen, server.otpFor(PHONE));
        tap(otpScreen, R.id.fragment_verify_mobile_button_approve);
        waitFor(otpScreen::isFinishing);
        assertTrue(ShadowToast.showedToast("Your mobile number has been verified"));
    }

    @Test
    public void otpScreenRules() {
        prefs().edit().putString("user_id", "3001").putString("is_logged_in", "true").commit();
        VerifyOtpActivity otpScreen = otpScreen(false);
        tap(otpScreen, R.id.fragment_verify_mobile_button_approve);
        // An empty OTP and then a 3-digit one are each refused on the device with their own
        // snackbar.
        assertTrue(shows(otpScreen, "Please enter OTP"));
        typeOtp(otpScreen, "123");
        tap(otpScreen, R.id.fragment_verify_mobile_button_approve);
        assertTrue(shows(otpScreen, "Please enter valid 4 digit OTP"));

        // A wrong OTP gets the server's message and the screen stays.
        typeOtp(otpScreen, "0000");
        tap(otpScreen, R.id.fragment_verify_mobile_button_approve);
        // shows() inside waitFor both moves the clock and looks for the text on each try.
        waitFor(() -> shows(otpScreen, "Invalid OTP. Please try again"));
        assertFalse(otpScreen.isFinishing());

        // The server cannot be reached: an alert says so.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        try {
            tap(otpScreen, R.id.fragment_verify_mobile_button_approve);
            waitFor(() -> dialogMessage() != null);
            assertEquals("Could not connect to the server. Please check your network connection.", dialogMessage());
        } finally {
            // The restart sits in finally, so the server is back for the skip step and for later
            // tests even if an assertion failed.
            server = SchoolServer.start(port);
        }

        // Skip closes the screen without waiting on any reply.
        tap(otpScreen, R.id.activity_verify_mobile_textview_skip);
        assertTrue(otpScreen.isFinishing());
    }

    @Test
    public void resetPasswordRules() {
        // The OTP "0000" was never issued for this phone, which is why the server refuses it
        // further down.
        Intent intent = new Intent(context(), ResetPasswordActivity.class).putExtra("phone", PHONE).putExtra("otp", "0000");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        EditText newPassword = reset.findViewById(R.id.activity_reset_password_edittext_new_password);
        EditText confirm = reset.findViewById(R.id.activity_reset_password_edittext_confirm_password);

        // The device checks run in this order: both fields empty, then length ("short" has 5
        // characters, under 8), then a mismatch ("newsecret8" against "newsecret9", both long
        // enough).
        tap(reset, R.id.activity_reset_password_button_reset);
        assertTrue(shows(reset, "Please enter new password and confirm the same..."));
        newPassword.setText("short");
        confirm.setText("short");
        tap(reset, R.id.activity_reset_password_button_reset);
        assertTrue(shows(reset, "Password should be minimum 8 characters..."));
        confirm.setText("newsecret8");
        newPassword.setText("newsecret9");
        tap(reset, R.id.activity_reset_password_button_reset);
        assertTrue(shows(reset, "Passwords do not match..."));

        // No OTP was sent for this phone: the server refuses and the screen stays.
        confirm.setText("newsecret9");
        tap(reset, R.id.activity_reset_password_button_reset);
        // On this screen the server's refusal comes as a toast, not a snackbar.
        waitFor(() -> "Invalid OTP. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        // The server fails: an alert says so.
        server.replyWith("parentapi/reset_password_otp", null);
        tap(reset, R.id.activity_reset_password_button_reset);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Server error. Please try again later.", dialogMessage());
    }

    @Test
    public void resendWithoutNetworkSaysSoAndStopsLoading() {
        // With no active network, the resend is stopped by the connectivity check before any
        // request.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Both the approval flow and the forgot flow must behave the same way.
        for (boolean forgotFlow : new boolean[] {false, true}) {
            VerifyOtpActivity otpScreen = otpScreen(forgotFlow);
            tap(otpScreen, R.id.fragment_verify_mobile_textView_resend);
            assertTrue(shows(otpScreen, "No internet connection!"));
            // The last dialog shown must be closed again, so no loading indicator is left on
            // screen.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
