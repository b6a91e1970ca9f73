/*
 * Shows one competition's details for the selected student, fetched from the server using the
 * competition id passed in the launching intent. onCreate sets up fonts and the toolbar, then
 * binds views and creates helpers through initializeViews. It calls callDetailsApi only when a
 * network is available, so initializeViews must run first: the network check, the alert helper and
 * the preferences it creates are used straight after. The response callback fills the text views,
 * hides heading/value pairs whose data is empty or not applicable, and adds one block of timing
 * rows per entry in comp_timings before revealing the main layout. The report button opens a web
 * page activity with the report URL stored from the response.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionDetailsActivity extends AppCompatActivity {

    /**
     * The helpers and preferences below stay null until initializeViews creates them, so nothing
     * may use them before that call in onCreate.
     */
    private CheckNetworkConnection mCheck;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private SharedPreferences mPrefs;

    private TextView mTextViewName, mTextViewCode, mTextviewTeachers, mTextViewOrganizer, mTextViewRegistrationAmount, mTextViewLastDate,
            mTextViewDescription, mTextViewType, mTextViewTransportation, mTextViewVenue, mTextViewAddress;

    private TextView nameHeading, codeHeading, teachersHeading, organizerHeading, amountHeading, lastdateHeading, descHeading,
            typeHeading, transportHeading, venueHeading, addressHeading, dateHeading;

    private TextView mTextViewResult, resultHeading;
    private LinearLayout mDateLayout, mMainLayout;
    private Button mButtonViewReports;
    /**
     * mUrlReport starts as an empty string and changes only when the response carries a non-empty
     * view_report; mCompId holds whatever the intent's comp_id extra was, null if absent, and is
     * sent to the server as is.
     */
    private String mCompId, mUrlReport = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // font
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // The layout is inflated after ViewPump.init, so the Calligraphy interceptor can apply the
        // default font to this layout's text views. It works together with the context wrapped in
        // attachBaseContext.
        setContentView(R.layout.activity_competition_details);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_comp_details_toolbar));
        // getSupportActionBar returns the toolbar just installed on the previous line, which is
        // why these calls can dereference it directly.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The two leading spaces push the title text away from the launcher icon set just above.
        setTitle("  " + "Outdoor Activity");
        //custom font typeface
        Toolbar myToolbar = (Toolbar) findViewById(R.id.activity_comp_details_toolbar);
        // The toolbar creates its title TextView itself, so the font is applied here by walking
        // its children. The typeface is loaded again for each TextView child, and a toolbar with
        // no TextView child is left unchanged.
        for (int i=0; i<myToolbar.getChildCount(); i++) {
            View child = myToolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView txt= (TextView) child;
                Typeface TypeFaceNew = TypefaceUtils.load(getAssets(),"Poppins.ttf");
                CalligraphyUtils.applyFontToTextView(txt, TypeFaceNew);
            }
        }
        mCompId = getIntent().getStringExtra("comp_id");
        initializeViews();
        // mCheck and mDisplay exist only because initializeViews ran on the line above.
        if (mCheck.isNetworkAvailable(this)) {
            callDetailsApi();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }

        // The listener is attached whether or not the request was sent; the button's visibility is
        // decided only by the response handler.
        mButtonViewReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CompetitionDetailsActivity.this, CircularWebActivity.class);
                intent.putExtra("title", "  Reports");
                // mUrlReport is read at click time, so the page opened is whatever the last
                // successful response stored, or an empty string if none did.
                intent.putExtra("url", mUrlReport);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id belongs to the up arrow enabled in onCreate. The call still falls through to
        // super, whose return value is passed back unchanged.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view the response handler writes to, sets the bold heading font, and builds the
     * helper objects.
     */
    private void initializeViews() {
        mTextViewName = (TextView) findViewById(R.id.activity_comp_details_comp_name);
        mTextViewCode = (TextView) findViewById(R.id.activity_comp_details_comp_code);
        mTextviewTeachers = (TextView) findViewById(R.id.activity_comp_details_comp_teachers);
        mTextViewOrganizer = (TextView) findViewById(R.id.activity_comp_details_comp_organizer);
        mTextViewRegistrationAmount = (TextView) findViewById(R.id.activity_comp_details_comp_amount);
        mTextViewLastDate = (TextView) findViewById(R.id.activity_comp_details_comp_last_date);
        mTextViewDescription = (TextView) findViewById(R.id.activity_comp_details_comp_desc);
        mTextViewType = (TextView) findViewById(R.id.activity_comp_details_comp_type);
        mTextViewTransportation = (TextView) findViewById(R.id.activity_comp_details_comp_transport);
        mTextViewVenue = (TextView) findViewById(R.id.activity_comp_details_comp_venue);
        mTextViewAddress = (TextView) findViewById(R.id.activity_comp_details_comp_address);
        mTextViewResult = (TextView) findViewById(R.id.activity_comp_details_comp_result);

        nameHeading = (TextView) findViewById(R.id.name_heading);
        codeHeading = (TextView) findViewById(R.id.code_heading);
        teachersHeading = (TextView) findViewById(R.id.teachers_heading);
        organizerHeading = (TextView) findViewById(R.id.organizer_heading);
        amountHeading = (TextView) findViewById(R.id.amount_heading);
        lastdateHeading = (TextView) findViewById(R.id.lastdate_heading);
        descHeading = (TextView) findViewById(R.id.desc_heading);
        typeHeading = (TextView) findViewById(R.id.type_heading);
        transportHeading = (TextView) findViewById(R.id.transport_heading);
        venueHeading = (TextView) findViewById(R.id.venue_heading);
        addressHeading = (TextView) findViewById(R.id.address_heading);
        dateHeading = (TextView) findViewById(R.id.date_heading);
        resultHeading = (TextView) findViewById(R.id.result_heading);
        mButtonViewReports = (Button) findViewById(R.id.activity_competition_details_view_reports);
        mDateLayout = (LinearLayout) findViewById(R.id.activity_comp_details_date_layout);

        mMainLayout = (LinearLayout) findViewById(R.id.activity_comp_details_main_layout);

        // The bold font is loaded from assets on each call. resultHeading is not in this list, so
        // it keeps the font applied at inflation.
        Typeface poppinsBold = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        nameHeading.setTypeface(poppinsBold);
        codeHeading.setTypeface(poppinsBold);
        teachersHeading.setTypeface(poppinsBold);
        organizerHeading.setTypeface(poppinsBold);
        amountHeading.setTypeface(poppinsBold);
        lastdateHeading.setTypeface(poppinsBold);
        descHeading.setTypeface(poppinsBold);
        typeHeading.setTypeface(poppinsBold);
        transportHeading.setTypeface(poppinsBold);
        venueHeading.setTypeface(poppinsBold);
        addressHeading.setTypeface(poppinsBold);
        dateHeading.setTypeface(poppinsBold);
        // Passing null resets the amount value to the platform default typeface, replacing the
        // font applied at inflation.
        mTextViewRegistrationAmount.setTypeface(null);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);
        // These preferences supply student_id and user_id to callDetailsApi; a missing key yields
        // an empty string, which is sent as is.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Posts studentid, parent_login_id and compid to the details URL and renders the JSON reply.
     * It must only run after initializeViews, because the callbacks touch every bound view and
     * helper.
     */
    private void callDetailsApi() {
        // The animation started here is stopped first thing in both onResponse and onError, so it
        // never outlives the request.
        mLoading.startAnim(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("studentid", mPrefs.getString("student_id",""));
        map.put("parent_login_id",mPrefs.getString("user_id",""));
        map.put("compid", mCompId);
        mApiRequest.getApiResponse(this, map, Singleton.getInstance().getUrlCompDetails(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("details",response);
                try {
                    JSONObject initObj = new JSONObject(response);
                    //if parent is deactivated
                    if(initObj.getString("msg").contains("Parent app deactivated")){
                        //if app is deactivated, set the user to not logged in status
                        mPrefs.edit().putString("is_logged_in", "false").putString("child_selected","false").commit();
                        // This check runs before the status check, so a deactivation message wins
                        // even when status is success. commit writes the logged-out flags
                        // synchronously before the alert that finishes the activity is shown.
                        mDisplay.displayAlertAndFinish(CompetitionDetailsActivity.this,"Alert!",initObj.getString("msg"));
                        return;
                    }
                    // Only the exact string success fills the screen; any other status shows the
                    // server's msg instead.
                    if (initObj.getString("status").equals("success")) {
                        JSONObject obj = initObj.getJSONObject("competition_details");
                        mTextViewCode.setText(obj.getString("comp_code"));
                        mTextViewName.setText(obj.getString("comp_name"));
                        mTextViewOrganizer.setText(obj.getString("organiser"));
                        // The rupee sign is prefixed to the raw amount, so reg_amt "500" shows as
                        // ₹500.
                        mTextViewRegistrationAmount.setText("\u20b9" + obj.getString("reg_amt"));
                        mTextViewLastDate.setText(obj.getString("last_reg_date"));
                        mTextViewDescription.setText(obj.getString("descr"));
                        mTextViewVenue.setText(obj.getString("venue"));
                        mTextViewTransportation.setText(obj.getString("transport"));
                        mTextViewAddress.setText(obj.getString("address"));
                        mTextViewType.setText(obj.getString("comp_type"));
                        mTextviewTeachers.setText(obj.getString("overall_inchrg"));
                        // Address text is already set above; an empty value then hides both the
                        // value and its heading so no bare label remains.
                        if(obj.getString("address").equals("")){
                            mTextViewAddress.setVisibility(View.GONE);
                            addressHeading.setVisibility(View.GONE);
                        }
                        // Only the exact string On campus hides the transport pair; any other
                        // venue, including the empty string, leaves it visible.
                        if(obj.getString("venue").equals("On campus")){
                            mTextViewTransportation.setVisibility(View.GONE);
                            transportHeading.setVisibility(View.GONE);
                        }
                        if(obj.getString("comp_type").equals("")){
                            mTextViewType.setVisibility(View.GONE);
                            typeHeading.setVisibility(View.GONE);
                        }
                        // The result pair is switched explicitly in both branches, so its
                        // visibility never depends on the layout's initial state.
                        if (obj.getString("stucomp_status").equals("")) {
                            resultHeading.setVisibility(View.GONE);
                            mTextViewResult.setVisibility(View.GONE);
                        } else {
                            resultHeading.setVisibility(View.VISIBLE);
                            mTextViewResult.setVisibility(View.VISIBLE);
                            mTextViewResult.setText(obj.getString("stucomp_status"));
                        }

                        // When view_report is empty the button is hidden and mUrlReport keeps its
                        // earlier value.
                        if(obj.getString("view_report").equals("")){
                            mButtonViewReports.setVisibility(View.GONE);
                        } else {
                            mUrlReport = obj.getString("view_report");
                            mButtonViewReports.setVisibility(View.VISIBLE);
                        }
                        //adding comp_timings depending upon array length
                        JSONArray compArray = obj.getJSONArray("comp_timings");
                        // Each timing entry appends five views to mDateLayout: date, start, end
                        // and reporting rows, then a separator. Two entries add ten children, and
                        // an empty array adds none. Existing children are not removed first.
                        for(int i = 0;i<compArray.length();i++){
                            JSONObject usersObj = compArray.getJSONObject(i);

                            TextView dateText = new TextView(CompetitionDetailsActivity.this);
                            dateText.setText("Date: " + usersObj.getString("comp_date"));
                            // The date row gets 5dp of top padding and the other rows 3dp, which
                            // spaces each block from the separator above it. The int cast
                            // truncates the pixel value.
                            dateText.setPadding((int) dptopx(3),(int) dptopx(5), 0, 0);
                            // setTextSize with a plain number is in scaled pixels, so the rows
                            // follow the user's font size setting.
                            dateText.setTextSize(14);
                            dateText.setTextColor(Color.parseColor("#FFFFFF"));
                            mDateLayout.addView(dateText);

                            TextView startText = new TextView(CompetitionDetailsActivity.this);
                            startText.setText("Start Time: " + usersObj.getString("start_time"));
                            startText.setPadding((int) dptopx(3),(int) dptopx(3), 0, 0);
                            startText.setTextSize(14);
                            startText.setTextColor(Color.parseColor("#FFFFFF"));
                            mDateLayout.addView(startText);

                            TextView endText = new TextView(CompetitionDetailsActivity.this);
                            endText.setText("End Time: " + usersObj.getString("end_time"));
                            endText.setPadding((int) dptopx(3),(int) dptopx(3), 0, 0);
                            endText.setTextSize(14);
                            endText.setTextColor(Color.parseColor("#FFFFFF"));
                            mDateLayout.addView(endText);

                            TextView reportText = new TextView(CompetitionDetailsActivity.this);
                            reportText.setText("Reportimg Time: " + usersObj.getString("report_time"));
                            reportText.setPadding((int) dptopx(3),(int) dptopx(3), 0, 0);
                            reportText.setTextSize(14);
                            reportText.setTextColor(Color.parseColor("#FFFFFF"));
                            mDateLayout.addView(reportText);

                            // separator line
                            View view = new View(CompetitionDetailsActivity.this);
                            // The height of 1 is in raw pixels, not converted through dptopx like
                            // the margin below, so the line is one physical pixel on every screen.
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    1
                            );
                            param.setMargins(0, (int) dptopx(5),0, 0); // left, top, right, bottom
                            view.setLayoutParams(param);
                            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            mDateLayout.addView(view);

                        }
                        // Only the success path of this handler makes the main layout visible,
                        // after all fields and timing rows are filled.
                        mMainLayout.setVisibility(View.VISIBLE);
                    } else {
                        // status is not success
                        mDisplay.displayAlert(CompetitionDetailsActivity.this,initObj.getString("msg"));
                    }
                } catch (JSONException e) {
                        // A missing key anywhere in the response lands here and abandons the
                        // remaining fields. The user is told the details could not be shown.
                        e.printStackTrace();
                        mDisplay.displayAlert(CompetitionDetailsActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The animation is stopped before delegating, so the error handler's output is not
                // covered by the loader.
                mLoading.stopAnim();
                mHandle.handleError(CompetitionDetailsActivity.this, error);
            }
        });
    }

    //convert dp to pixel
    private float dptopx(float dp){
        // Converts density-independent pixels to physical pixels using the screen density; on a
        // 2.0-density screen, 5dp becomes 10.0px, and callers cast that to int.
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation in this activity;
        // without it the font interceptor set up in onCreate would not run.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
