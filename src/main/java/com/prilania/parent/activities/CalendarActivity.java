/*
 * Shows a month calendar of school events for the student saved in shared preferences. onCreate
 * sets up ViewPump fonts and the toolbar, then calls initializeViews to build the helpers and read
 * preferences. If the network is available, it then calls callCalendarApi for the current month.
 * That method sends the student, parent login, year, month and cyear values, turns the eventslist
 * array into EventObjects in mEventsList, and hands the list to the CalendarCustomView.
 * initializeViews must run before callCalendarApi, because the request uses the loader, API helper
 * and preferences that it creates.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Preconditions;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends AppCompatActivity {

    CalendarCustomView mCalendarView;
    private SharedPreferences mPrefs;
    private List<EventObjects> mEventsList;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private ApiRequest mApiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewPump.init runs before setContentView so that inflating this layout goes through the
        // Calligraphy interceptor; views without a fontPath attribute get the default asset font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_calendar);

        Toolbar toolbar=(Toolbar)findViewById(R.id.activity_calendar_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Calendar");

        // setTitle adds the title TextView to the toolbar at runtime, so the loop walks the
        // toolbar's children and applies the asset font to each TextView it finds.
        toolbar=(Toolbar)findViewById(R.id.activity_calendar_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface myTypeface = TypefaceUtils.load(getAssets(), "Poppins.ttf");
                CalligraphyUtils.applyFontToTextView(tv, myTypeface);
            }
        }

        initializeViews();

        // Only the current month is requested here; without a network no request is sent and the
        // calendar view gets no events from this call.
        if(mCheck.isNetworkAvailable(this))
            callCalendarApi(Calendar.getInstance());
        else
            mDisplay.displayAlert(this,"Network connection unavailable!\nPlease check your network connection...");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After handling Up it still returns the superclass result rather than true.
        if(item.getItemId()==android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mCalendarView=findViewById(R.id.activity_calendar_custom_calendar);
        mEventsList=new ArrayList<>();
        mCheck=new CheckNetworkConnection();
        mDisplay=new DisplayAlert();
        mHandle=new HandleVolleyError();
        mApiRequest=new ApiRequest(this);
        mLoading=new LoadingAnimation(this);
        mPrefs= PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Returns the English ordinal suffix for a day of the month. 11 to 13 are checked before the
     * last digit, so 11 gives th rather than st, while 21 gives st and 22 gives nd. Values outside
     * 1 to 31 fail the precondition with IllegalArgumentException.
     */
    public String getDayOfMonthSuffix(final int n) {
        Preconditions.checkArgument(n >= 1 && n <= 31, "illegal day of month: " + n);
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public void callCalendarApi(Calendar calendar){
        // event_from and event_to must be in day-month-year form with dashes; any other form
        // throws ParseException and shows the alert below.
        final SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
        mLoading.startAnim(this);

        HashMap<String,String> params=new HashMap<>();
        // Missing preference keys are sent as empty strings rather than failing here.
        params.put("studentid",mPrefs.getString("student_id",""));
        params.put("parent_login_id",mPrefs.getString("user_id",""));
        params.put("year",calendar.get(Calendar.YEAR)+"");
        // Calendar.MONTH is zero-based, so March, held as 2, becomes 3 and is padded to 03.
        params.put("month",String.format("%02d",calendar.get(Calendar.MONTH)+1)+"");
        params.put("cyear",mPrefs.getString("current_year",""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlCalendar(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("calendar",response);

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Any status other than success leaves mEventsList as it was, so the adapter
                    // below is refreshed with the previous month's events, or with none on first
                    // load.
                    if (jsonObject.getString("status").equals("success")){
                        JSONArray arrayEvents=jsonObject.getJSONArray("eventslist");
                        mEventsList.clear();

                        for(int i=0;i<arrayEvents.length();i++) {
                            JSONObject object=arrayEvents.getJSONObject(i);
                            EventObjects objects=new EventObjects();
                            objects.setFromDate(sdf.parse(object.getString("event_from")));
                            objects.setToDate(sdf.parse(object.getString("event_to")));
                            objects.setCateg(object.getString("category"));
                            objects.setMessage(object.getString("event_name"));
                            objects.setClasses(object.getString("applicable_classes"));
                            mEventsList.add(objects);
                        }
                    }

                    // If an entry throws partway through the array, this call is skipped and
                    // mEventsList keeps the events added before the bad entry.
                    mCalendarView.setUpCalendarAdapter(mEventsList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(CalendarActivity.this, "Something went wrong!\nPlease try again...");
                } catch (ParseException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(CalendarActivity.this, "Something went wrong!\nPlease try again...");
                }

            }

            @Override
            public void onError(VolleyError error) {
                // The loader started in callCalendarApi is stopped on both the success and error
                // paths before anything else is shown.
                mLoading.stopAnim();
                mHandle.handleError(CalendarActivity.this,error);
            }
        });

    }

    /**
     * Wrapping the base context is what lets ViewPump intercept inflation in this activity;
     * without it the interceptor set in onCreate would have no effect here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
