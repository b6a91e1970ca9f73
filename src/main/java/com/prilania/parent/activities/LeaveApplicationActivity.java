/*
 * Lets a parent request leave for a student. Two date pickers fill a start and an end date, a text
 * field holds the reason, and either of two buttons sends them. onClick routes each tap. The
 * picker listeners write mFromDate and mToDate, which callApplyLeaveApi later reads along with the
 * student id and year kept in default shared preferences. The server's JSON reply is shown as a
 * toast, and the screen closes only when its status is "success"; network failures go to
 * HandleVolleyError.
 */
package com.prilania.parent.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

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
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView mListView;
    private LinearLayout mFromLayout, mToLayout;
    private TextView mTextViewFrom, mTextViewTo;
    private TextView mButtonSend;
    private ImageView mButtonGo;
    private EditText mEditTextLeave;

    private SharedPreferences mPrefs;
    /**
     * Today's date, used as each picker's starting day; both the from and the to taps overwrite
     * these, so a picker always opens on the current day rather than on an earlier choice.
     */
    private int mYearStart, mMonthStart, mDayStart;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private LoadingAnimation mLoading;

    /**
     * Chosen dates in dd-MM-yyyy form; they stay empty strings until a picker's date is set, and
     * are sent as they are.
     */
    private String mFromDate = "", mToDate = "";


    private ApiRequest mApiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Calligraphy interceptor is registered before setContentView so the layout is
        // inflated with Poppins.ttf as the default font; attachBaseContext supplies the wrapped
        // context that applies it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()

                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_leave_application);

        initializeViews();

        // The toolbar has to be installed as the support action bar before getSupportActionBar()
        // is used, so the calls below have an action bar to configure.
        setSupportActionBar((Toolbar) findViewById(R.id.activity_leave_application_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Apply Leave");

        // One listener, this activity, handles all four taps, and onClick tells them apart by view
        // id.
        mFromLayout.setOnClickListener(this);
        mToLayout.setOnClickListener(this);
        mButtonGo.setOnClickListener(this);
        mButtonSend.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button; the item is still passed to super
            // afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the views and creates the helpers; onCreate calls it before wiring listeners, because
     * those calls need the views found here.
     */
    private void initializeViews() {

        mListView = findViewById(R.id.activity_leave_application_listview);
        
        mFromLayout = findViewById(R.id.activity_leave_application_from_layout);
        mToLayout = findViewById(R.id.activity_leave_application_to_layout);

        mTextViewFrom = findViewById(R.id.activity_leave_application_textview_from_date);
        mTextViewTo = findViewById(R.id.activity_leave_application_textview_to_date);

        mButtonSend = findViewById(R.id.activity_leave_application_button_send);
        mButtonGo = findViewById(R.id.activity_leave_application_button_go);

        mEditTextLeave = findViewById(R.id.activity_leave_application_edittext);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_leave_application_from_layout:

                // The keyboard is hidden before the picker opens; when nothing has focus, a new
                // unattached View stands in so the call still has a view to take a window token
                // from.
                View view = this.getCurrentFocus();
                if (view == null) {
                    view = new View(this);
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                final Calendar calendarFrom = Calendar.getInstance();

                mYearStart = calendarFrom.get(Calendar.YEAR);
                mMonthStart = calendarFrom.get(Calendar.MONTH);
                mDayStart = calendarFrom.get(Calendar.DAY_OF_MONTH);

                // Calendar months run from 0 to 11, hence month + 1. For example, a day of 5 and a
                // month of 2 give "05-03-" followed by the year.
                DatePickerDialog fromDateDialog =
                        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                mFromDate = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (month + 1)) + "-" + year;
                                mTextViewFrom.setText("From: " + mFromDate);
                            }
                        }, mYearStart, mMonthStart, mDayStart);

                // An empty layout replaces the dialog's default title, so no title text is shown.
                LinearLayout fromDateLayout = new LinearLayout(getApplicationContext());
                fromDateDialog.setCustomTitle(fromDateLayout);
                // Days before the current moment are disabled, so the earliest date that can be
                // chosen is today.
                fromDateDialog.getDatePicker().setMinDate(calendarFrom.getTimeInMillis());
                fromDateDialog.show();

                break;

            // Same steps as the from picker, but the result goes to mToDate and the "To:" label;
            // its minimum is also today, not the chosen start date.
            case R.id.activity_leave_application_to_layout:

                    View viewTo = this.getCurrentFocus();
                    if (viewTo == null) {
                        viewTo = new View(this);
                    }

                    InputMethodManager immTo = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    immTo.hideSoftInputFromWindow(viewTo.getWindowToken(), 0);

                    final Calendar calendarTo = Calendar.getInstance();

                    mYearStart = calendarTo.get(Calendar.YEAR);
                    mMonthStart = calendarTo.get(Calendar.MONTH);
                    mDayStart = calendarTo.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog toDateDialog =
                            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    mToDate = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (month + 1)) + "-" + year;
                                    mTextViewTo.setText("To: " + mToDate);
                                }
                            }, mYearStart, mMonthStart, mDayStart);

                    LinearLayout toDateLayout = new LinearLayout(getApplicationContext());
                    toDateDialog.setCustomTitle(toDateLayout);
                    toDateDialog.getDatePicker().setMinDate(calendarTo.getTimeInMillis());
                    toDateDialog.show();

                break;

            // Both buttons send the same way. A blank or whitespace-only message stops here with a
            // toast, and the network check comes before any request is made.
            case R.id.activity_leave_application_button_go:
            case R.id.activity_leave_application_button_send:

                if (mEditTextLeave.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please enter a message...", Toast.LENGTH_LONG).show();
                } else {
                    if (mCheck.isNetworkAvailable(this)) {
                        callApplyLeaveApi(mEditTextLeave.getText().toString().trim());
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
                    }
                }

                break;
        }
    }

    /**
     * Sends the leave request through ApiRequest; the loading animation started here is stopped in
     * both callbacks.
     */
    private void callApplyLeaveApi(String message) {

        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        // Absent preference keys are sent as empty strings rather than failing.
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("year", mPrefs.getString("current_year", ""));
        params.put("fromdate", mFromDate);
        params.put("todate", mToDate);
        params.put("message", message);
        
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlApplyLeave(), new VolleyResponseListener() {
            @Override
            public void onResponse(String apiResp) {

                mLoading.stopAnim();

                Log.d("apply leave", apiResp);

                try {
                    JSONObject dataObj = new JSONObject(apiResp);

                    // The server's msg is shown whatever the status; a missing msg or status key
                    // throws JSONException, which is only printed, and the screen stays open.
                    Toast.makeText(LeaveApplicationActivity.this, dataObj.getString("msg"), Toast.LENGTH_LONG).show();

                    // Only a status of exactly "success" closes the screen; any other value keeps
                    // the form open for another try.
                    if (dataObj.getString("status").equals("success"))
                        finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The animation is stopped before the error is handed on, so it is not left
                // running.
                mLoading.stopAnim();
                mHandle.handleError(LeaveApplicationActivity.this, volleyError);
            }
        });
    }

    /**
     * Wraps the base context so that views inflated by this activity pass through ViewPump and get
     * the configured font.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
