/*
 * Signs a parent in by phone number and password, and offers a password-reset request. onCreate
 * sets up fonts, views and a Volley request queue, then starts an FCM token fetch that saves the
 * token under "gcm_id" and broadcasts "registrationComplete". A user who is already signed in is
 * sent straight on to the next screen. callLoginApi posts the credentials with that token and the
 * device's ANDROID_ID; when no token has been saved yet, it waits for the broadcast before queuing
 * the request. A successful login stores the parent's ids in default shared preferences and opens
 * the child list, while callForgotApi leads on to OTP verification.
 */
package com.prilania.parent.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prilania.parent.R;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.TLSSocketFactory;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private Button mButtonLogin;
    private TextView mTextViewRegister, mTextViewForgot;

    private EditText mEditTextPassword, mEditTextPhone;

    /**
     * Trimmed input copied on each login tap; getParams reads these fields when Volley builds the
     * request body, not when the request is created.
     */
    private String mPhone, mPassword;

    private SharedPreferences mPrefs;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;

    /**
     * Created in initializeViews, with a TLS v1.2 stack on older devices; both API calls add
     * requests to it and onDestroy stops it.
     */
    private RequestQueue mRequestQueue;

    /**
     * Kept in a field so the receiver can unregister itself once the token broadcast arrives.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The full-screen flags are set before setContentView so the window is laid out without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registered before inflation so the layout gets Poppins.ttf as its default font;
        // attachBaseContext provides the wrapping.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()

                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_login);

        setSupportActionBar((Toolbar)findViewById(R.id.activity_login_toolbar));
        // The toolbar is installed only to be hidden, which leaves the login screen without an
        // action bar.
        getSupportActionBar().hide();

        // Must run before the token listener and the signed-in check, since both read mPrefs. It
        // must also run before any finish(), since onDestroy stops the queue created here.
        initializeViews();

        // Firebase is initialized before the messaging instance is asked for a token.
        FirebaseApp.initializeApp(this);

        // The token fetch is asynchronous and its listener may run after a login tap, which is why
        // callLoginApi can wait on the broadcast sent here.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure no token is saved and no broadcast is sent.
                        if (!task.isSuccessful()) {
                            Log.e("Error", "Fetching FCM token failed");
                            return;
                        }

                        // Get the FCM registration token
                        String token = task.getResult();
                        Log.d("FCM token", token);
                        // commit() writes synchronously, so the token is already stored when the
                        // broadcast releases a waiting login and getParams reads "gcm_id".
                        mPrefs.edit().putString("gcm_id", token).commit();
                        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("registrationComplete"));
                    }
                });

        // A signed-in parent goes on where the last session left off.
        if (mPrefs.getString("is_logged_in", "false").equals("true")) {
            // Flags are stored as the strings "true" and "false". A missing child_selected counts
            // as "false" and leads to the child list. Any child_type other than "montessori",
            // including a missing one read as "school", opens HomeActivity.
            if (mPrefs.getString("child_selected", "false").equals("true")) {
                startActivity(new Intent(this, mPrefs.getString("child_type", "school").equals("montessori")
                        ? MontessoriDashboardActivity.class : HomeActivity.class));
            } else {
                startActivity(new Intent(this, ChildListActivity.class).putExtra("coming_from", "login"));
            }
            // finish() and return skip the login listeners below, so this screen never shows for a
            // signed-in user.
            finish();
            return;
        }

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPhone = mEditTextPhone.getText().toString().trim();
                mPassword = mEditTextPassword.getText().toString().trim();

                // Both inputs were trimmed first, so whitespace-only fields count as empty and no
                // request is made.
                if (mPhone.isEmpty() || mPassword.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your phone number and password...", Toast.LENGTH_SHORT).show();
                } else {
                    callLoginApi();
                }
            }
        });

        mTextViewForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new reset dialog is built each time the link is tapped.
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_forgot_password);

                final EditText etPhone = (EditText)dialog.findViewById(R.id.dialog_forgot_password_edittext);
                Button btnSubmit = (Button)dialog.findViewById(R.id.dialog_forgot_password_button_submit);

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (etPhone.getText().toString().trim().isEmpty()) {
                            Toast.makeText(LoginActivity.this, "Please enter your username...", Toast.LENGTH_LONG).show();
                        } else {
                            // The dialog is dismissed before the network check, so when there is
                            // no connection the alert shows without the dialog reopening.
                            dialog.dismiss();
                            if (mCheck.isNetworkAvailable(LoginActivity.this)) {
                                callForgotApi(etPhone.getText().toString().trim());
                            } else {
                                mDisplay.displayAlert(LoginActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                            }
                        }
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Besides finding the views and creating the helpers, picks the HTTP stack behind
     * mRequestQueue. The version test covers API 14 through 19 inclusive, and every branch ends
     * with a queue assigned.
     */
    private void initializeViews() {

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        mEditTextPhone = (EditText) findViewById(R.id.activity_login_edittext_user_id);
        mEditTextPassword = (EditText) findViewById(R.id.activity_login_edittext_password);

        mButtonLogin = (Button) findViewById(R.id.activity_login_button_login);

        mTextViewForgot = (TextView) findViewById(R.id.activity_login_textview_forgot);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);
        mHandle = new HandleVolleyError();

        // Older devices need an updated security provider and a TLS v1.2 socket factory
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {

            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesRepairableException e) {

                // Prompt the user to install/update/enable Google Play services.
                GooglePlayServicesUtil.showErrorNotification(
                        e.getConnectionStatusCode(), this);

                // When the security provider cannot be installed, a default queue is used and the
                // TLS setup below is skipped.
                mRequestQueue = Volley.newRequestQueue(this);
                return;

            } catch (GooglePlayServicesNotAvailableException e) {
                // Indicates a non-recoverable error; the ProviderInstaller is not able
                // to install an up-to-date Provider securely.
                mRequestQueue = Volley.newRequestQueue(this);
                return;
            }

            HurlStack hurlStack = null;
            try {
                // A stack built on TLSSocketFactory replaces the default; if the factory cannot be
                // built, a plain HurlStack is used so the queue is still created.
                hurlStack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                hurlStack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                hurlStack = new HurlStack();
            }

            // The cast selects the Volley.newRequestQueue overload that takes an HttpStack.
            mRequestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);

        } else {
            mRequestQueue = Volley.newRequestQueue(this);
        }


    }

    /**
     * Posts the entered username to the reset URL. When the status is "yes", it shows the server's
     * msg and, on OK, opens VerifyOtpActivity with the phone and that message.
     */
    private void callForgotApi(final String phoneNo) {
        mLoading.startAnim(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Singleton.getInstance().getUrlForgotPassword(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mLoading.stopAnim();

                        Log.d("forgot_response", response);

                        try {
                           JSONObject jsonObject = new JSONObject(response);

                            // This endpoint reports success as "yes", unlike the login endpoint,
                            // which uses "success".
                            if(jsonObject.getString("status").equals("yes")) {

                                final String msg = jsonObject.getString("msg");
                                AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                                dialog.setTitle("Alert");
                                dialog.setMessage(msg);
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        startActivity(new Intent(LoginActivity.this, VerifyOtpActivity.class)
                                                .putExtra("phone", phoneNo).putExtra("email_msg", msg));

                                    }
                                });

                                dialog.create();
                                dialog.show();

                            } else {
                                mDisplay.displayAlert(LoginActivity.this, jsonObject.getString("msg"));
                            }

                        }catch (JSONException e){
                            // A reply that is not JSON or lacks a key is wrapped in ParseError and
                            // goes through the same handler as network errors.
                            e.printStackTrace();
                            mHandle.handleError(LoginActivity.this, new ParseError(e));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(LoginActivity.this, error);
            }
        }) {
            // The only form field sent is username.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMapRegister = new HashMap<String, String>();
                hashMapRegister.put("username", phoneNo);
                return hashMapRegister;
            }
        };

        // DefaultRetryPolicy adds timeout times multiplier on each retry, so the first try waits
        // 50000 ms and the single retry waits 100000 ms.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        50000,
                        1,
                        1f));
        // The reply is not kept in Volley's cache, so each request reaches the server.
        stringRequest.setShouldCache(false);

        mRequestQueue.add(stringRequest);
    }

    /**
     * Checks the network first, starts the loading animation, builds the login POST, and queues it
     * either now or once the FCM token arrives.
     */
    private void callLoginApi() {

        if (mCheck.isNetworkAvailable(this)) {

            mLoading.startAnim(this);

            StringRequest stringRequestLogin = new StringRequest(Request.Method.POST,
                    Singleton.getInstance().getUrlLogin(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            mLoading.stopAnim();

                            // A null body only stops the animation and shows nothing.
                            if (response != null) {

                                Log.d("login_response", response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.getString("status").equals("success")) {

                                        Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                                        // Values are saved as strings, including is_logged_in,
                                        // which onCreate compares with "true" on the next launch.
                                        mPrefs.edit().putString("user_id", jsonObject.getString("parentid"))
                                                .putString("user_name", jsonObject.getString("username"))
                                                .putString("school_id", jsonObject.getString("schoolid"))
                                                .putString("is_logged_in", "true")
                                                .commit();

                                        // coming_from is set to "login", the same extra the
                                        // signed-in path in onCreate passes.
                                        Intent setupIntent = new Intent(LoginActivity.this, ChildListActivity.class);
                                        setupIntent.putExtra("coming_from", "login");
                                        startActivity(setupIntent);
                                        finish();

                                    } else {
                                        mDisplay.displayAlert(LoginActivity.this, jsonObject.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mHandle.handleError(LoginActivity.this, new ParseError(e));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mLoading.stopAnim();
                    Log.d("error", error.toString());
                    mHandle.handleError(LoginActivity.this, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> hashMapRegister = new HashMap<String, String>();
                    hashMapRegister.put("phoneno", mPhone);
                    hashMapRegister.put("gcmid", mPrefs.getString("gcm_id", ""));
                    hashMapRegister.put("password", mPassword);
                    // ANDROID_ID is read from Settings.Secure each time the body is built.
                    hashMapRegister.put("deviceid", Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    return hashMapRegister;
                }
            };

            // Same policy as the reset request: a 50000 ms first try and one retry at 100000 ms.
            stringRequestLogin.setRetryPolicy(
                    new DefaultRetryPolicy(
                            50000,
                            1,
                            1f));

            // Without a saved token, the request is held until the "registrationComplete"
            // broadcast arrives, and the loading animation keeps running meanwhile.
            if (mPrefs.getString("gcm_id", "").equals("")) {

                Log.d("gcm id", mPrefs.getString("gcm_id", ""));

                mRegistrationBroadcastReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // checking for type intent filter
                        if (intent.getAction().equals("registrationComplete")) {
                            // The receiver unregisters itself first, so a later broadcast cannot
                            // queue the same request again.
                            LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(mRegistrationBroadcastReceiver);
                            Log.d("GCM===>", "GCM successfully registered");
                            // Subscribes this device to the "global" messaging topic before the
                            // login request goes out.
                            FirebaseMessaging.getInstance().subscribeToTopic("global");
                            mRequestQueue.add(stringRequestLogin);
                        }

                    }
                };
                LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("registrationComplete"));

            } else {

                mRequestQueue.add(stringRequestLogin);

            }

        } else {
            mDisplay.displayAlert(LoginActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    /**
     * Back asks for confirmation; only Yes passes the press on to the default handling, which
     * closes the screen.
     */
    @Override
    public void onBackPressed() {

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setMessage("Are you sure you want to exit?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                LoginActivity.super.onBackPressed();
            }
        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further queued requests are sent once the screen is
        // destroyed.
        mRequestQueue.stop();
        super.onDestroy();
    }

    /**
     * Wraps the base context for ViewPump so that inflated views get the configured font.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
