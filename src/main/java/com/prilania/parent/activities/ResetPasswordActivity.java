/*
 * Completes a password reset: the phone number and OTP arrive as intent extras, the user types a
 * new password twice, and a valid pair is posted with both extras to the reset endpoint through
 * Volley. The click handler stores the trimmed passwords in fields, and getParams reads those
 * fields when the request body is built. The server's "msg" appears as a toast, and the screen
 * closes only when "status" is "yes"; transport errors go to HandleVolleyError.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.prilania.parent.R;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {

    private EditText mEditTextNewPassword, mEditTextConfirmPassword;
    private Button mButtonReset;
    private CheckNetworkConnection mCheck;
    private RequestQueue mRequestQueue;
    private DisplayAlert mDisplay;
    /**
     * Request inputs shared between the click handler, which fills the passwords, and getParams,
     * which reads all four; mPhone and mOtp stay null when the intent has no phone extra.
     */
    private String mPhone, mOtp, mNewPass, mConfirmPass;
    private CoordinatorLayout mCoordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before setContentView so the inflated fields get this font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_reset_password);

        initializeViews();

        // The OTP is read only when a phone extra exists, so a missing phone leaves both values
        // null.
        if (getIntent().getStringExtra("phone") != null) {
            mPhone = getIntent().getStringExtra("phone");
            mOtp = getIntent().getStringExtra("otp");
        }

        mButtonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                mNewPass = mEditTextNewPassword.getText().toString().trim();
                mConfirmPass = mEditTextConfirmPassword.getText().toString().trim();
                // Checks run in this order: both fields filled, new password at least 8 characters
                // after trimming, then an exact, case-sensitive match. Example: "  secret1 " trims
                // to 7 characters and is rejected before the match check.
                if (!mNewPass.isEmpty() && !mConfirmPass.isEmpty()) {
                    if (mNewPass.length() < 8) {
                        showSnackBar("Password should be minimum 8 characters...");
                        return;
                    }
                    if (!mNewPass.equals(mConfirmPass)) {
                        showSnackBar("Passwords do not match...");
                        return;
                    }
                    // The request is sent only when a connection is available; otherwise an alert
                    // is shown and nothing is posted.
                    if (mCheck.isNetworkAvailable(ResetPasswordActivity.this))
                        callResetApi();
                    else mDisplay.displayAlert(ResetPasswordActivity.this,
                            "Network connection unavailable!\nPlease check your network connection...");
                } else showSnackBar("Please enter new password and confirm the same...");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Method initialize object and components
    private void initializeViews() {
        mCheck = new CheckNetworkConnection();
        // One queue per activity instance; onDestroy stops it.
        mRequestQueue = Volley.newRequestQueue(ResetPasswordActivity.this);
        mDisplay = new DisplayAlert();
        mEditTextNewPassword = (EditText) findViewById(
                R.id.activity_reset_password_edittext_new_password);
        mEditTextConfirmPassword = (EditText) findViewById(
                R.id.activity_reset_password_edittext_confirm_password);
        mButtonReset = (Button) findViewById(R.id.activity_reset_password_button_reset);
    }

    // Method to call api to reset password
    private void callResetApi() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Singleton.getInstance().getUrlResetPassword(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse (String response) {
                        Log.d("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "msg" or "status" key throws JSONException, so no toast
                            // appears and the screen stays open.
                            String msg = jsonObject.getString("msg");

                            Toast.makeText(ResetPasswordActivity.this,
                                    msg,
                                    Toast.LENGTH_LONG)
                                    .show();

                            // Only the exact lowercase "yes" closes the screen; any other status
                            // leaves the form open for another attempt after the toast.
                            if (jsonObject.getString("status").equals("yes"))
                                finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse (VolleyError error) {
                        new HandleVolleyError().handleError(ResetPasswordActivity.this, error);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phone_no", mPhone);
                params.put("otp", mOtp);
                params.put("newPassword", mNewPass);
                params.put("confirmPassword", mConfirmPass);

                return params;
            }
        };

        // Set retry policy and add request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // Under the retry policy set just above, Volley adds timeout times multiplier on each
        // retry, so the first attempt waits 50 s and the single retry waits 100 s. Disabling the
        // cache means every reset answer comes from the server.
        stringRequest.setShouldCache(false);
        mRequestQueue.add(stringRequest);
    }

    // Method to show snack bar unobtrusively for notifying the users
    private void showSnackBar (String msg) {
        // Fall back to the content view when no coordinator layout is bound
        View parent = mCoordinatorLayout != null ? mCoordinatorLayout : findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(parent, msg, Snackbar.LENGTH_LONG);
        snackbar.getView();
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers along with the activity, before the superclass teardown.
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump font interceptor applies to this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
