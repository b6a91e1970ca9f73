/*
 * Lets a logged-in parent change their password. The button handler reads the three fields and
 * requires an old and a new password. It checks that the retyped password matches, and if the
 * network is available it calls callChangePasswordApi. That method reads mOldPass and mNewPass,
 * which the handler stores in fields just before the call. The server's msg is shown as a toast
 * and the screen closes only when status is yes. Request failures and malformed replies both go to
 * HandleVolleyError.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private EditText mEditTextNewPassword, mEditTextOldPassword, mEditTextRetypePassword;
    private Button mButtonChange;

    private SharedPreferences mPrefs;
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;

    /**
     * Written by the click handler and read by callChangePasswordApi; they hold the trimmed inputs
     * from the most recent click.
     */
    private String mOldPass="",mNewPass="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so that this layout's views are inflated through the
        // Calligraphy interceptor with the default asset font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_change_password);

        initializeViews();

        mButtonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so leading and trailing spaces are dropped before comparing
                // and sending, and a field holding only spaces counts as empty.
                mOldPass=mEditTextOldPassword.getText().toString().trim();
                mNewPass=mEditTextNewPassword.getText().toString().trim();

                String mRetypePass=mEditTextRetypePassword.getText().toString().trim();

                // Only the old and new passwords are checked for emptiness; an empty retype field
                // fails the match test instead and shows the mismatch toast.
                if(!mOldPass.isEmpty() && !mNewPass.isEmpty()) {
                    if (!mNewPass.equals(mRetypePass))
                        Toast.makeText(ChangePasswordActivity.this,"Passwords do not match...",Toast.LENGTH_LONG).show();
                    else{
                        if(mCheck.isNetworkAvailable(ChangePasswordActivity.this))
                            callChangePasswordApi();
                        else
                            mDisplay.displayAlert(ChangePasswordActivity.this,"Network connection unavailable!\nPlease check your network connection...");

                    }
                }else
                    Toast.makeText(ChangePasswordActivity.this,"Please enter your old password and new password...",Toast.LENGTH_LONG).show();

            }
        });

    }

    private void initializeViews(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.activity_change_password_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Change Password");

        // setTitle creates the title TextView at runtime, so the asset font is applied to each
        // TextView child of the toolbar directly.
        toolbar=(Toolbar)findViewById(R.id.activity_change_password_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface myTypeface = TypefaceUtils.load(getAssets(), "Poppins.ttf");
                CalligraphyUtils.applyFontToTextView(tv, myTypeface);
            }
        }

        mEditTextNewPassword =(EditText)findViewById(R.id.activity_change_editText_new_password);
        mEditTextOldPassword =(EditText)findViewById(R.id.activity_change_editText_old_password);
        mEditTextRetypePassword =(EditText)findViewById(R.id.activity_change_editText_retype_password);
        mButtonChange =(Button)findViewById(R.id.activity_change_button_change);

        mApiRequest=new ApiRequest(this);
        mCheck=new CheckNetworkConnection();
        mDisplay=new DisplayAlert();
        mLoading=new LoadingAnimation(this);
        mHandle=new HandleVolleyError();

        mPrefs= PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true after handling Up so the event is consumed; other items fall through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void callChangePasswordApi(){
        mLoading.startAnim(this);
        HashMap<String,String> params=new HashMap<>();
        // The account is identified by the user_name preference, sent as phoneno; if that key is
        // missing an empty string is sent.
        params.put("phoneno",mPrefs.getString("user_name",""));
        params.put("old_password",mOldPass);
        params.put("new_password",mNewPass);

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlChangePassword(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("change_pass",response);

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // The server's msg is shown before status is checked, so both success and
                    // failure text come from the server. A missing msg or status key throws
                    // JSONException.
                    Toast.makeText(ChangePasswordActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();

                    if(jsonObject.getString("status").equals("yes")){
                        // The screen closes only on status yes; otherwise the fields keep their
                        // text so the user can try again.
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Wrapping the JSONException in Volley's ParseError sends malformed replies
                    // through the same handler as network errors; the loader has already been
                    // stopped above.
                    mHandle.handleError(ChangePasswordActivity.this, new ParseError(e));
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(ChangePasswordActivity.this,error);
            }
        });

    }
    
    @Override
    protected void attachBaseContext(Context newBase) {
        // Without this wrapped context, the ViewPump interceptor set in onCreate would not take
        // part in inflating this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
