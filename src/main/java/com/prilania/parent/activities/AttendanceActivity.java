/*
 * Shows a month calendar of one student's attendance together with totals of working, present and
 * absent days. onCreate sets up the fonts and toolbar, builds the helpers, and if a network is
 * present loads the current month through callAttencanceApi. A successful reply to that call
 * starts callAttendanceCountApi for the same month and turns the attendance list into
 * EventObjects, which are handed to CalendarCustomView; the count reply fills the three TextViews.
 * Both requests choose their endpoint from the class_group preference and read the student, parent
 * and academic-year ids from default shared preferences.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.models.EventObjects;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CalendarCustomView;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity {

    private TextView mTextViewPresentCount, mTextViewAbsentCount, mTextViewWorkingDayCount;
    CalendarCustomView mCalendarView;
    private List<EventObjects> mEventsList;
    private LoadingAnimation mLoading;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private ApiRequest mApiRequest;
    private HandleVolleyError mHandle;
    private SharedPreferences mPrefs;
    /**
     * Set back to zero at the start of each successful attendance response.
     */
    private int presentCount = 0, absentCount = 0, halfDayCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before setContentView so the Poppins default font and the fontPath override
        // attribute apply while the layout inflates.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_attendance);

        Toolbar toolbar = findViewById(R.id.activity_attendance_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Attendance");

        // The toolbar builds its title TextView itself, so the font is applied to it by hand after
        // setTitle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must run before the network check, because mCheck, mDisplay and the request helpers are
        // created here.
        initializeViews();

        if (mCheck.isNetworkAvailable(AttendanceActivity.this)) {
            // Calendar.getInstance gives the current date, so the first load shows the current
            // month.
            Calendar calendar = Calendar.getInstance();
            callAttencanceApi(calendar);
        } else {
            mDisplay.displayAlert(AttendanceActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mCalendarView = findViewById(R.id.activity_attendance_calendar);
        mTextViewPresentCount = findViewById(R.id.activity_attendance_present_count);
        mTextViewAbsentCount = findViewById(R.id.activity_attendance_absent_count);
        mTextViewWorkingDayCount = findViewById(R.id.activity_attendance_holiday_count);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(AttendanceActivity.this);
        mLoading = new LoadingAnimation(AttendanceActivity.this);
        mEventsList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(AttendanceActivity.this);
        mEventsList = new ArrayList<>();
    }

    /**
     * Public, taking any Calendar whose year and month select the month to load. cal is final
     * because the response callback passes it on to callAttendanceCountApi, so both requests cover
     * the same month.
     */
    public void callAttencanceApi(final Calendar cal) {

        mLoading.startAnim(AttendanceActivity.this);

        HashMap<String, String> params = new HashMap<>();
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        // Calendar.MONTH is zero-based, so one is added and the result zero-padded: month index 2
        // is sent as "03".
        params.put("year", cal.get(Calendar.YEAR) + "");
        params.put("month", String.format("%02d", cal.get(Calendar.MONTH) + 1) + "");
        params.put("cyear", mPrefs.getString("current_year", ""));

        String mUrl;

        // A class_group of "1" selects the alternative attendance endpoint; any other value uses
        // the standard one, including the empty default read when the key is missing.
        if (mPrefs.getString("class_group", "").equals("1"))
            mUrl = Singleton.getInstance().getUrlAttendanceNew();
        else
            mUrl = Singleton.getInstance().getUrlAttendance();

        mApiRequest.getApiResponse(AttendanceActivity.this, params, mUrl, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("attendance", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status "success" leads to the count request and a calendar update; any
                    // other status shows the server's msg field in an alert and leaves the
                    // calendar as it was.
                    if (jsonObject.getString("status").equals("success")) {

                        // The count request starts only after the list request succeeds. It starts
                        // its own loading animation just after this one stopped, and its reply may
                        // arrive while the list below is still being parsed.
                        if (mCheck.isNetworkAvailable(AttendanceActivity.this))
                            callAttendanceCountApi(cal);

                        presentCount = 0;
                        absentCount = 0;
                        halfDayCount = 0;
                        JSONArray jsonArray = jsonObject.getJSONArray("attendancelist");
                        // Cleared so that a month loaded later replaces the previous month's
                        // events instead of adding to them.
                        mEventsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            EventObjects eventObjects = new EventObjects();

                            // Each field is set only when its key exists, so missing keys leave
                            // the EventObjects defaults. A paired time key such as late_comer_time
                            // is read with getString and must be present whenever its flag key is,
                            // or the JSONException ends parsing for the whole list.
                            if (jsonObject1.has("attendance"))
                                eventObjects.setPresent(jsonObject1.getString("attendance"));

                            if (jsonObject1.has("late_comer")) {
                                eventObjects.setLate(jsonObject1.getString("late_comer"));
                                eventObjects.setLateTime(jsonObject1.getString("late_comer_time"));
                            }
                            if (jsonObject1.has("early_depart")) {
                                eventObjects.setEarly(jsonObject1.getString("early_depart"));
                                eventObjects.setEarlyTime(jsonObject1.getString("early_depart_time"));
                            }
                            if (jsonObject1.has("special_entry")) {
                                eventObjects.setSpecial(jsonObject1.getString("special_entry"));
                                eventObjects.setSpecialTime(jsonObject1.getString("special_entry_time"));
                            }
                            if (jsonObject1.has("comp_name"))
                                eventObjects.setCompName(jsonObject1.getString("comp_name"));
                            if (jsonObject1.has("attendance_date"))
                                eventObjects.setDate(new SimpleDateFormat("dd-MM-yyyy").parse(jsonObject1.getString("attendance_date")));
                            if (jsonObject1.has("holiday")) {
                                eventObjects.setHoliday(jsonObject1.getString("holiday"));
                                eventObjects.setHolidayName(jsonObject1.getString("holiday_name"));
                            }

                            mEventsList.add(eventObjects);

                        }
                        // Reached only when every entry parsed without an exception.
                        mCalendarView.setUpAttendanceAdapter(mEventsList);

                    } else {
                        mDisplay.displayAlert(AttendanceActivity.this, jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(AttendanceActivity.this, error);
            }
        });

    }

    private void callAttendanceCountApi(Calendar calendar) {
        mLoading.startAnim(AttendanceActivity.this);

        HashMap<String, String> params = new HashMap<>();
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        // frommonth and tomonth hold the same year-month string, zero-padded as in the list
        // request, so the totals cover exactly the one month shown.
        params.put("frommonth", calendar.get(Calendar.YEAR) + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1));
        params.put("tomonth", calendar.get(Calendar.YEAR) + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1));
        params.put("acyear", mPrefs.getString("current_year", ""));

        String mUrl;

        // Uses the same class_group rule as the list request, so the counts come from the matching
        // endpoint.
        if (mPrefs.getString("class_group", "").equals("1"))
            mUrl = Singleton.getInstance().getUrlAttendanceCountNew();
        else
            mUrl = Singleton.getInstance().getUrlAttendanceCount();

        mApiRequest.getApiResponse(AttendanceActivity.this, params, mUrl, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("count", response);

                // A null or empty reply leaves all three totals as they were.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        mTextViewWorkingDayCount.setText(jsonObject.getString("working_days"));
                        mTextViewPresentCount.setText(jsonObject.getString("present_days"));

                        // Absent days are not sent by the server but derived as working_days minus
                        // present_days in floats, which allows half days: 22 and 18.5 give 3.5.
                        // The ##.# pattern shows at most one decimal and drops a zero fraction, so
                        // 4.0 shows as 4. A non-numeric value throws NumberFormatException after
                        // the working and present views have already been set.
                        float absent = Float.parseFloat(jsonObject.getString("working_days")) - Float.parseFloat(jsonObject.getString("present_days"));
                        DecimalFormat df = new DecimalFormat("##.#");
                        mTextViewAbsentCount.setText(df.format(absent));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(AttendanceActivity.this, error);
            }
        });
    }

    /**
     * Wrapping the base context lets ViewPump and the Calligraphy interceptor handle view
     * inflation for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
