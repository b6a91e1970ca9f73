/*
 * Drives a screen where a 4-digit OTP is entered, either typed into the pin view or filled from a
 * local broadcast with action "otp" whose "message" extra holds the SMS text. Two flows share the
 * same views, and the "phone" extra on the launching intent picks between them. With the phone
 * extra (the reset flow), a valid code is passed to ResetPasswordActivity without any server
 * check. Without it, the code is posted with the stored user id to the submit-OTP URL. Resend
 * posts to the resend URL and, on success, starts the SMS Retriever so the next code can arrive as
 * a broadcast.
 */
package com.prilania.parent.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.goodiebag.pinview.Pinview;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.prilania.parent.R;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolley;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button and text taps come to onClick, and the broadcast receiver repeats the same validation and
 * flow choice as the approve button.
 */
public class VerifyOtpActivity extends AppCompatActivity implements View.OnClickListener {

    DisplayAlert mDisplayAlert;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Empty unless the "phone" extra is present. Elsewhere the flow choice tests the extra itself,
     * not this field.
     */
    private String mPhone = "";
    private EditText mEditTextOTP;
    private TextView mTextViewResend, mTextViewSkip, mTextViewTitle;
    private Button mButtonApprove;
    private ApiRequest mApiRequest;
    private boolean isApprove, isResend;
    private CheckNetworkConnection mCheckNetworkConnection;
    private LoadingAnimation mProgress;
    private SharedPreferences mPrefs;
    HandleVolley mHandleVolley;

    private Pinview mPinviewOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is set up before setContentView so that inflating the layout below goes through
        // the Calligraphy interceptor with the Poppins default font. The context wrapping itself
        // is done in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder().setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ))
                .build());
        setContentView(R.layout.activity_verify_mobile);

        // Views and helpers must exist before the extras are read, because showSnackBar needs
        // mCoordinatorLayout.
        initializeViews();

        if (getIntent().getStringExtra("phone") != null) {
            mPhone = getIntent().getStringExtra("phone");

        }

        // An optional message passed in by the launching screen is shown once on arrival.
        if (getIntent().getStringExtra("email_msg") != null) {
            showSnackBar(getIntent().getStringExtra("email_msg"));

        }


        mButtonApprove.setText("CONTINUE");

        mTextViewResend.setOnClickListener(this);
        mButtonApprove.setOnClickListener(this);
        mTextViewSkip.setOnClickListener(this);

    }

    private void initializeViews() {
        mCoordinatorLayout = findViewById(R.id.fragment_verify_mobile_coordinate_layout);

        mProgress = new LoadingAnimation(this);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest(this);
        mHandleVolley = new HandleVolley();
        mDisplayAlert = new DisplayAlert();

        mTextViewTitle = findViewById(R.id.fragment_verify_mobile_textView_title);
        mTextViewResend = findViewById(R.id.fragment_verify_mobile_textView_resend);
        mButtonApprove = findViewById(R.id.fragment_verify_mobile_button_approve);
        mEditTextOTP = findViewById(R.id.fragment_verify_mobile_editText_otp);
        mPinviewOTP = findViewById(R.id.fragment_verify_mobile_pinView_otp);

        // The default shared preferences supply "user_id" for both the approve and the resend
        // calls. A missing entry is sent as an empty string.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        mTextViewSkip = findViewById(R.id.activity_verify_mobile_textview_skip);

        isApprove = false;
        isResend = false;
    }


    /**
     * The snackbar is anchored to the coordinator layout, so this only works after initializeViews
     * has run.
     */
    private void showSnackBar(String text) {
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, text, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackbar.show();
    }

    @Override
    public void onResume() {
        // Registering in onResume and unregistering in onPause means broadcasts are only handled
        // while the screen is in the foreground. An OTP broadcast sent while the screen is paused
        // is not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("otp"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }


    // Receives the OTP read from the SMS and submits it automatically
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An action other than "otp" does not fill the pin. It shows a timeout alert asking
            // the user to resend instead.
            if (intent.getAction().equalsIgnoreCase("otp")) {
                // All non-digits are stripped. For example, "Your OTP is 4821." becomes "4821".
                // But "4821, valid 10 min" becomes "482110", which has length 6 and fails the
                // 4-digit check below.
                String message = intent.getStringExtra("message").replaceAll("[^0-9]", "");

                mPinviewOTP.setValue(message.trim());

                if (!mPinviewOTP.getValue().isEmpty()) {
                    if (mPinviewOTP.getValue().length() == 4) {
                        // Reset flow: the code and phone go to ResetPasswordActivity unverified,
                        // and this activity finishes so Back does not return to it.
                        if (getIntent().getStringExtra("phone") != null) {
                            Intent intent1 = new Intent(VerifyOtpActivity.this, ResetPasswordActivity.class);
                            intent1.putExtra("otp", mPinviewOTP.getValue());
                            intent1.putExtra("phone", mPhone);
                            startActivity(intent1);

                            finish();
                        } else {
                            // Normal flow: the code is submitted to the server through
                            // callApprove, which checks the network and the length again.
                            isApprove = true;
                            callApprove();
                        }

                    } else {
                        showSnackBar("Please enter valid 4 digit OTP");
                    }
                } else {
                    showSnackBar("Please enter OTP");
                }


            } else {
                mDisplayAlert.displayAlert(VerifyOtpActivity.this, "Request timed out!\nPlease tap \"Resend\" to recieve the OTP again...");
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Dispatch is by view id, so each id handled here must match a view whose listener was set
        // in onCreate.
        switch (view.getId()) {
            case R.id.activity_verify_mobile_textview_skip:
                finish();
                break;
            case R.id.fragment_verify_mobile_button_approve:

                // An empty pin shows "Please enter OTP". A pin of another length, such as "12",
                // shows the 4-digit message. Only exactly four characters move on.
                if (!mPinviewOTP.getValue().isEmpty()) {
                    if (mPinviewOTP.getValue().length() == 4) {
                        if (getIntent().getStringExtra("phone") != null) {
                            Intent intent = new Intent(this, ResetPasswordActivity.class);
                            intent.putExtra("otp", mPinviewOTP.getValue());
                            intent.putExtra("phone", mPhone);
                            startActivity(intent);

                            finish();
                        } else {
                            isApprove = true;
                            callApprove();
                        }

                    } else {
                        showSnackBar("Please enter valid 4 digit OTP");
                    }
                } else {
                    showSnackBar("Please enter OTP");
                }
                break;
            case R.id.fragment_verify_mobile_textView_resend:
                // Resend picks its request by the same "phone" extra: the phone-based request in
                // the reset flow, the user-id request otherwise.
                if (getIntent().getStringExtra("phone") != null) {
                    callResendForgot();
                } else {
                    isResend = true;
                    callResend();
                }

                break;
        }

    }

    /**
     * Does nothing but show a snackbar when offline. Otherwise it validates the pin and posts "id"
     * and "otp". The progress animation starts only once a request is actually sent, and both
     * callbacks stop it.
     */
    private void callApprove() {
        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
            if (!mPinviewOTP.getValue().isEmpty()) {
                if (mPinviewOTP.getValue().length() == 4) {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", mPrefs.getString("user_id", ""));
                    params.put("otp", mPinviewOTP.getValue());

                    mProgress.startAnim(VerifyOtpActivity.this);

                    mApiRequest.getApiResponse(VerifyOtpActivity.this, params, Singleton.getInstance().getUrlSubmitOtp(), new VolleyResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            mProgress.stopAnim();
                            Log.d("Verify OTP==>", response);
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // A "yes" status clears the pin, toasts the server's "msg" and
                                    // closes the screen. Any other status leaves the screen open
                                    // with "msg" in a snackbar. A body without "status" or "msg"
                                    // throws JSONException, which ends in the "JSON Exception"
                                    // snackbar.
                                    if (jsonObject.getString("status").equals("yes")) {
                                        mPinviewOTP.setValue("");

                                        Toast.makeText(VerifyOtpActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        showSnackBar(jsonObject.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showSnackBar("JSON Exception");
                                }
                            } else {
                                showSnackBar("Internal server error");
                            }
                        }

                        @Override
                        public void onError(final VolleyError error) {
                            Log.d("Verify OTP==>", error.toString());

                            mProgress.stopAnim();

                            // Network and HTTP failures are turned into text by HandleVolley and
                            // shown in a dialog rather than a snackbar.
                            mDisplayAlert.displayAlert(VerifyOtpActivity.this, mHandleVolley.handleError(error));
                        }
                    });
                } else {
                    showSnackBar("Please enter valid 4 digit OTP");
                }
            } else {
                showSnackBar("Please enter OTP");
            }
        } else {
            showSnackBar("No internet connection!");
        }
    }

    private void callResend() {
        // The animation starts before the network check, so every exit path must stop it. That
        // includes the offline branch below.
        mProgress.startAnim(this);

        if (mCheckNetworkConnection.isNetworkAvailable(this)) {

            Map<String, String> params = new HashMap<>();
            params.put("id", mPrefs.getString("user_id", ""));

            // The pin is cleared before the request so a stale code cannot be approved after a new
            // one is requested.
            mPinviewOTP.setValue("");

            mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlResendOtp(), new VolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    mProgress.stopAnim();
                    Log.d("Resend OTP==>", response);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("yes")) {


                                final String msg = jsonObject.getString("msg");
                                // The SMS Retriever is started only after the server reports that
                                // the code was sent. The server's message is shown only if the
                                // retriever starts. If it fails, only a toast appears and the
                                // message is not shown.
                                Task<Void> task = SmsRetriever.getClient(VerifyOtpActivity.this).startSmsRetriever();
                                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        showSnackBar(msg);
                                    }
                                });
                                task.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Toast.makeText(VerifyOtpActivity.this, "Couldn't start SMS retriever...", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                showSnackBar(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showSnackBar("JSON Exception");
                        }
                    } else {
                        showSnackBar("Internal server error");
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    mProgress.stopAnim();
                    Log.d("Resend OTP==>", error.toString());
                    mDisplayAlert.displayAlert(VerifyOtpActivity.this, mHandleVolley.handleError(error));
                }
            });
        } else {
            // Stops the animation started at the top of the method, because no request callback
            // will run to stop it.
            mProgress.stopAnim();
            showSnackBar("No internet connection!");
        }
    }

    /**
     * Same flow as callResend and the same resend URL, but the request identifies the user by
     * sending the phone from the intent as "user_name" instead of the stored user id.
     */
    private void callResendForgot() {
        mProgress.startAnim(this);

        if (mCheckNetworkConnection.isNetworkAvailable(this)) {

            Map<String, String> params = new HashMap<>();
            // In this flow mPhone is non-empty, because the method is only reached when the
            // "phone" extra exists.
            params.put("user_name", mPhone);

            mPinviewOTP.setValue("");

            mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlResendOtp(), new VolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    mProgress.stopAnim();
                    Log.d("Resend OTP==>", response);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("yes")) {

                                final String msg = jsonObject.getString("msg");

                                // As with callResend, the retriever is started only after a "yes"
                                // status, so the next SMS can be received through the "otp"
                                // broadcast.
                                Task<Void> task = SmsRetriever.getClient(VerifyOtpActivity.this).startSmsRetriever();
                                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        showSnackBar(msg);
                                    }
                                });
                                task.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Toast.makeText(VerifyOtpActivity.this, "Couldn't start SMS retriever...", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                showSnackBar(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showSnackBar("JSON Exception");
                        }
                    } else {
                        showSnackBar("Internal server error");
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    mProgress.stopAnim();
                    Log.d("Resend OTP==>", error.toString());
                    mDisplayAlert.displayAlert(VerifyOtpActivity.this, mHandleVolley.handleError(error));
                }
            });
        } else {
            // The offline path must stop the animation itself, since no callback follows.
            mProgress.stopAnim();
            showSnackBar("No internet connection!");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view inflated by this activity.
        // This is what applies the font configured in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
