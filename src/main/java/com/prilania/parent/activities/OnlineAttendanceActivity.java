/*
 * Shows one day's per-period attendance for the selected student. onCreate sets up the font,
 * toolbar and views, shows today's date and, if a network is available, calls callOnlineAttApi
 * with today's weekday number and API-formatted date. Tapping the date opens a picker that repeats
 * the call for the chosen day. callOnlineAttApi posts ids read from default SharedPreferences and
 * parses the JSON reply into Period objects, each with its Attendance list, held in mPeriodList.
 * It then shows either the list or the empty view. The SimpleDateFormat fields built in
 * initializeViews must exist before either path runs.
 */
package com.prilania.parent.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.PeriodsAdapter;
import com.prilania.parent.models.Attendance;
import com.prilania.parent.models.Period;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAttendanceActivity extends AppCompatActivity {


    //Initialization
    private TextView mTextViewDate;
    private ListView mListView;
    private TextView mEmptyView;
    private ApiRequest mApiRequest;
    private HandleVolleyError mHandle;
    private LoadingAnimation mLoading;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private SharedPreferences mPrefs;
    /**
     * Reused by every request: cleared when each response arrives, rebuilt from it, then handed to
     * a new PeriodsAdapter.
     */
    private List<Period> mPeriodList;
    /**
     * sdf1 (dd-MM-yyyy) is the on-screen date, sdf2 (yyyy-MM-dd) the date sent to the server, sdf3
     * (HH:mm:ss) the server's period times and sdf4 (hh:mm aa) their 12-hour display; all use the
     * device's default locale and time zone.
     */
    private SimpleDateFormat sdf1, sdf2, sdf3, sdf4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Poppins font
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // ViewPump.init replaces the process-wide configuration and must run before setContentView
        // so this layout is inflated with Poppins; attachBaseContext supplies the wrapped context
        // that lets the interceptor act.
        setContentView(R.layout.activity_online_attendance);
        //custom toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.activity_online_att_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);//show or hide the default home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//add back arrow to toolbar
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  " + "Online Attendance");

        //set font to actionbar title
        Toolbar toolbar = findViewById(R.id.activity_online_att_toolbar);

        // The toolbar creates its title view in code rather than inflating it, so the interceptor
        // never sees it; the font is set here directly, after setTitle has created that view.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CalligraphyUtils.applyFontToTextView(textView, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must come before the code below, which uses mTextViewDate, mCheck, mDisplay and the date
        // formats created there.
        initializeViews();

        //call api for daily attendance
        Calendar c = Calendar.getInstance();//current date
        mTextViewDate.setText("Date: " + sdf1.format(c.getTime()));
        if (mCheck.isNetworkAvailable(this)) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day_no is 0 for Sunday to 6 for
            // Saturday; a Wednesday gives 4 - 1 = 3.
            callOnlineAttApi(c.get(Calendar.DAY_OF_WEEK) - 1, sdf2.format(c.getTime()));
        } else {
            // Only this first load checks connectivity; a date picked later calls the API
            // directly.
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
        mTextViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, not on the last date chosen.
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(OnlineAttendanceActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth1) {
                                //set the selected date in text view
                                String dateInString = dayOfMonth1 + "-" + (monthOfYear + 1) + "-" + year1;
                                Date date = null;
                                Calendar cal = Calendar.getInstance();
                                try {
                                    // monthOfYear is zero-based, hence the +1 in the string; day 5
                                    // with month index 2 gives "5-3-" plus the year, which sdf1
                                    // parses and formats back as "05-03-" plus the year.
                                    date = sdf1.parse(dateInString);
                                    mTextViewDate.setText("Date: " + sdf1.format(date));
                                    // cal keeps the current time of day but takes the picked date,
                                    // so DAY_OF_WEEK below reflects the chosen day.
                                    cal.set(year1, monthOfYear, dayOfMonth1);
                                    // The logged month is zero-based, one less than the month
                                    // shown on screen.
                                    Log.d("cal time", cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.YEAR));
                                    // Same numbering as the first call: 0 for Sunday up to 6 for
                                    // Saturday.
                                    int dayNo = cal.get(Calendar.DAY_OF_WEEK) - 1;
                                    // The picked string is parsed with sdf1 again and sent as
                                    // yyyy-MM-dd, so the server gets the same day the text view
                                    // shows.
                                    callOnlineAttApi(dayNo, sdf2.format(sdf1.parse(dateInString)));
                                } catch (ParseException e) {
                                    // A parse failure skips both the text update and the request.
                                    e.printStackTrace();
                                }
                                //end date conversion
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
    }

    private void initializeViews() {
        //linking
        mTextViewDate = (TextView) findViewById(R.id.activity_online_att_select_date);
        mListView = (ListView) findViewById(R.id.activity_online_att_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_online_att_empty_view);
        mApiRequest = new ApiRequest(this);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);
        mHandle = new HandleVolleyError();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sdf1 = new SimpleDateFormat("dd-MM-yyyy");
        sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        sdf3 = new SimpleDateFormat("HH:mm:ss");
        sdf4 = new SimpleDateFormat("hh:mm aa");
        mPeriodList = new ArrayList<>();
    }

    //menu items click listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After going back, control still falls through to super, so the return value is whatever
        // the superclass reports.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //api calling for online attendance
    private void callOnlineAttApi(int dayNo, String date) {
        //start animation
        mLoading.startAnim(this);
        // Preference keys that are absent are sent as empty strings, not left out.
        HashMap<String, String> params = new HashMap<>();
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("class_id", mPrefs.getString("student_class_id", ""));
        params.put("section_id", mPrefs.getString("student_section_id", ""));
        params.put("day_no", String.valueOf(dayNo));
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("year_id", mPrefs.getString("current_year_id", ""));
        params.put("school_id", mPrefs.getString("school_id", ""));
        params.put("date", date);
        Log.d("post params", params.toString());
        // Both callbacks stop the loading animation started above before doing anything else.
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlOnlineAttendance(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                //stop animation
                mLoading.stopAnim();
                Log.d("periods", response);
                mPeriodList.clear();
                try {
                    JSONObject mainObj = new JSONObject(response);
                    // Only an exact, case-sensitive "yes" counts as success; any other status
                    // shows an alert and leaves an empty list.
                    if (mainObj.getString("status").equals("yes")) {
                        JSONArray periodArr = mainObj.getJSONArray("periods");
                        if (periodArr.length() > 0) {
                            mPeriodList.clear();
                            //period data collection
                            for (int i = 0; i < periodArr.length(); i++) {
                                JSONObject period = periodArr.getJSONObject(i);
                                Period p = new Period();
                                try {
                                    // A server time such as 14:30:00 becomes 02:30 PM in an
                                    // English locale. A ParseException on from_time also skips
                                    // to_time, but the period is still added with its other
                                    // fields.
                                    p.setFromTime(sdf4.format(sdf3.parse(period.getString("from_time"))));
                                    p.setToTime(sdf4.format(sdf3.parse(period.getString("to_time"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // getString throws JSONException when a key is missing, which
                                // jumps to the outer catch; periods already added stay in
                                // mPeriodList and are still shown.
                                p.setType(period.getString("period_type"));
                                p.setSubject(period.getString("subject_short"));
                                p.setIsAlloted(period.getString("is_alloted"));
                                p.setPeriod(period.getString("period_name"));
                                p.setTotalAtt(period.getString("total"));
                                p.setTotalPresent(period.getString("present_total"));
                                p.setTotalAbsent(period.getString("absent_total"));

                                List<Attendance> mAttList = new ArrayList<>();
                                JSONArray attenArr = null;
                                // isNull is true for an absent key or a JSON null, so such a
                                // period gets an empty attendance list instead of ending the
                                // parse.
                                if (!period.isNull("attendance")) {
                                    attenArr = period.getJSONArray("attendance");
                                } else {
                                    attenArr = new JSONArray("[]");
                                }
                                for (int j = 0; j < attenArr.length(); j++) {
                                    JSONObject attendence = attenArr.getJSONObject(j);
                                    Attendance a = new Attendance();
                                    a.setId(attendence.getString("id"));
                                    a.setType(attendence.getString("type"));
                                    a.setDate(attendence.getString("attend_date"));
                                    a.setAttText(attendence.getString("att_text"));
                                    mAttList.add(a);
                                }
                                p.setAttList(mAttList);//add attendance list
                                mPeriodList.add(p);//add period to list
                            }
                        } else {
                            mPeriodList.clear();
                        }
                    } else {
                        mDisplay.displayAlert(OnlineAttendanceActivity.this, "No records found...");
                        mPeriodList.clear();
                    }
                } catch (JSONException e) {
                    // The list was cleared before parsing, so a response without "status" shows
                    // no periods rather than the previous date's.
                    e.printStackTrace();
                    mDisplay.displayAlert(OnlineAttendanceActivity.this, "Something went wrong!\nPlease try again...");
                }
                // Runs after every outcome, including a parse error, so the empty view replaces
                // the previous day's list whenever nothing was parsed.
                if (mPeriodList.isEmpty()) {
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    // A new adapter is built for each response instead of refreshing the old one.
                    PeriodsAdapter adapter = new PeriodsAdapter(OnlineAttendanceActivity.this, mPeriodList);
                    mListView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(VolleyError error) {
                //stop animation
                mLoading.stopAnim();
                // mPeriodList and the views stay as the previous response left them.
                mHandle.handleError(OnlineAttendanceActivity.this, error);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept this activity's view inflation;
        // without it the font setup in onCreate would not apply here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
