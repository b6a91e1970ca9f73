/*
 * Home screen for a parent account. It shows the selected student's name, class and any fee-due
 * notice above a set of tappable tiles, and each tile opens another screen or a web page. onCreate
 * installs font interception, binds views through initializeViews, wires every tile to the single
 * onClick and, when a network is present, fetches a color payload into shared preferences. Each
 * onResume redraws the header from preferences and calls getCurrentYear. On success, that call
 * stores year, student and circular settings, refreshes the header, runs the entrance animations
 * once, and then chains into callVersionApi to compare the installed version name with the
 * server's. Default shared preferences are the common store: network callbacks write to it, and
 * click handlers, logout and exit read or reset it.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.prilania.parent.R;
import com.prilania.parent.adapters.MontGridAdapter;
import com.prilania.parent.models.HomeGrid;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick method serves every tile and header link
 * registered in onCreate, switching on the clicked view's id.
 */
public class MontessoriDashboardActivity extends AppCompatActivity implements View.OnClickListener {

    private ScrollView mScrollView;
    private GridView mGridView;
    private CircleImageView mCircleImageView;
    private TextView mTextViewProfile, mTextViewSwitch, mTextViewName, mTextViewClass, mTextViewFeeDue;
    private FrameLayout mLinearLayoutFeePayment, mLinearLayoutSchoolFee, mLinearLayoutCurriculum, mLinearLayoutAttendance,
            mLinearLayoutPlanner, mLinearLayoutReportCard, mLinearLayoutAssignment, mLinearLayoutGallery,
            mLinearLayoutCalendar, mLinearLayoutNotifications, mLinearLayoutCirculars, mLinearLayoutProfile,
            mLinearLayoutSupport, mLinearLayoutFeedback, mLinearLayoutQr, mLinearLayoutEvents, mLinearLayoutUploadDocs;
    /**
     * Backing list for the grid adapter. The grid's item listener reads it by position, so its
     * order must match what the adapter displays. It stays empty until setupGrid fills it.
     */
    private List<HomeGrid> mGridList;
    /**
     * One Volley queue owned by this activity. It carries the raw StringRequests built here and is
     * stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    private HandleVolleyError mHandleVolley;
    private LoadingAnimation mLoading;
    private ApiRequest mApiRequest;
    /**
     * Each Animation is loaded once in initializeViews and shared. The same instance, for example
     * animSlideFromLeft, is started on several views at once during the first-load sequence.
     */
    private Animation animMove, animSlideDown, animBounce, animSlideFromLeft, animSlideFromRight, animRotate;
    /**
     * Default shared preferences. They hold login flags, ids sent to the server and the cached
     * student header values.
     */
    private SharedPreferences mPrefs;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheckNetworkConnection;
    /**
     * Set to true in onCreate and cleared on the first successful getCurrentYear response. Because
     * getCurrentYear runs on every onResume, this limits the entrance animations to once per
     * activity instance.
     */
    private boolean isFirstTime;
    /**
     * Version string from the last successful version response, compared with the installed
     * versionName.
     */
    private String mVersion;
    /**
     * Holds the update dialog once shown. A later version check dismisses it and builds a fresh
     * one instead of stacking a second dialog on top.
     */
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the font interceptor before setContentView so the default font applies to views
        // inflated from the layout. It only takes effect together with the context wrapping done
        // in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("PatrickHandRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_montessori_dashboard);
        Toolbar toolbar = findViewById(R.id.activity_montessori_dashboard_toolbar);
        // Must run before initializeViews, which calls getSupportActionBar and would get null if
        // no toolbar had been set as the action bar.
        setSupportActionBar(toolbar);
        // Binds every view and creates the helpers. The listener registrations and the network
        // check that follow dereference these fields, so this order is required.
        initializeViews();
        mLinearLayoutFeePayment.setOnClickListener(this);
        mLinearLayoutSchoolFee.setOnClickListener(this);
        mLinearLayoutCurriculum.setOnClickListener(this);
        mLinearLayoutAttendance.setOnClickListener(this);
        mLinearLayoutPlanner.setOnClickListener(this);
        mLinearLayoutReportCard.setOnClickListener(this);
        mLinearLayoutAssignment.setOnClickListener(this);
        mLinearLayoutGallery.setOnClickListener(this);
        mLinearLayoutCalendar.setOnClickListener(this);
        mLinearLayoutNotifications.setOnClickListener(this);
        mLinearLayoutCirculars.setOnClickListener(this);
        mLinearLayoutProfile.setOnClickListener(this);
        mLinearLayoutSupport.setOnClickListener(this);
        mLinearLayoutFeedback.setOnClickListener(this);
        mLinearLayoutQr.setOnClickListener(this);
        mLinearLayoutEvents.setOnClickListener(this);
        mLinearLayoutUploadDocs.setOnClickListener(this);
        mTextViewProfile.setOnClickListener(this);
        mTextViewSwitch.setOnClickListener(this);
        // The color payload is requested only once per activity creation. When offline, only a
        // toast is shown and nothing retries later, so a previously stored color_json value stays
        // as it was.
        if (mCheckNetworkConnection.isNetworkAvailable(MontessoriDashboardActivity.this)) {
            callColorCodeApi();
        } else {
            Toast.makeText(MontessoriDashboardActivity.this, "No Internet Connection!",
                    Toast.LENGTH_LONG).show();
        }
        // onResume runs after onCreate, so the flag is already true when the first getCurrentYear
        // response arrives.
        isFirstTime = true;
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Dispatch is by the item's label text, compared exactly and case-sensitively. A
                // label that matches no branch does nothing on tap.
                String category = mGridList.get(position).getText();
                if (category.equals("Fee Payment")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, FeePaymentActivity.class));
                } else if (category.equals("Curriculum")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, CurriculumActivity.class));
                } else if (category.equals("Planner")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, PlannerActivity.class));
                } else if (category.equals("Notifications")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, NotificationActivity.class));
                } else if (category.equals("Attendance")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, AttendanceActivity.class));
                } else if (category.equals("Calendar")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, CalendarActivity.class));
                } else if (category.equals("Profile")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, ProfileActivity.class));
                } else if (category.equals("Circular")) {
                    // The default of "true" means the category screen is chosen until
                    // getCurrentYear has stored an explicit value for this key.
                    if (mPrefs.getString("show_circular_categ", "true").equals("true")) {// show category
                        startActivity(new Intent(MontessoriDashboardActivity.this, CircularCategoryActivity.class));
                    } else {
                        startActivity(new Intent(MontessoriDashboardActivity.this, CircularActivity.class));
                    }
                } else if (category.equals("Gallery")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, AlbumActivity.class));
                } else if (category.equals("Support")) {
                    // Opens the about page in CircularWebActivity, passing the title and the URL
                    // from Singleton as extras named title and url.
                    Intent intent = new Intent(MontessoriDashboardActivity.this, CircularWebActivity.class);
                    intent.putExtra("title", "  About App");
                    intent.putExtra("url", Singleton.getInstance().getUrlAbout());
                    startActivity(intent);
                } else if (category.equals("Report Card")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, ReportCardListActivity.class));
                } else if (category.equals("Feedback")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, FeedbackActivity.class));
                } else if (category.equals("Upload Docs")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, DocUploadActivity.class));
                }
            }
        });
    }

    private void initializeViews() {
        // getSupportActionBar is non-null here only because onCreate called setSupportActionBar
        // first.
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("  Montessori");
        Toolbar toolbar = this.findViewById(R.id.activity_montessori_dashboard_toolbar);
        // Runs after setTitle so the toolbar already has its title TextView as a child. Every
        // TextView child found gets the font loaded from assets, since the toolbar builds that
        // view in code, outside the layout inflation that the interceptor handles.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface face = TypefaceUtils.load(getAssets(), "PatrickHandRegular.ttf");
                CalligraphyUtils.applyFontToTextView(tv, face);
            }
        }
        mScrollView = findViewById(R.id.activity_md_scrollView);
        mCircleImageView = findViewById(R.id.activity_md_profile_image);
        mTextViewName = findViewById(R.id.activity_md_name);
        mTextViewClass = findViewById(R.id.activity_md_class_section);
        mTextViewProfile = findViewById(R.id.activity_md_textView_profile);
        mTextViewSwitch = findViewById(R.id.activity_md_textView_switch);
        mTextViewFeeDue = findViewById(R.id.activity_montessori_dashboard_fee_due);
        mGridView = findViewById(R.id.activity_md_home_gridview);
        mLinearLayoutFeePayment = findViewById(R.id.activity_md_ll_fee_payment);
        mLinearLayoutSchoolFee = findViewById(R.id.activity_md_ll_school_fee);
        mLinearLayoutCurriculum = findViewById(R.id.activity_md_ll_curriculum);
        mLinearLayoutAttendance = findViewById(R.id.activity_md_ll_attendance);
        mLinearLayoutPlanner = findViewById(R.id.activity_md_ll_planner);
        mLinearLayoutReportCard = findViewById(R.id.activity_md_ll_report_card);
        mLinearLayoutAssignment = findViewById(R.id.activity_md_ll_assignment);
        mLinearLayoutGallery = findViewById(R.id.activity_md_ll_gallery);
        mLinearLayoutCalendar = findViewById(R.id.activity_md_ll_calendar);
        mLinearLayoutNotifications = findViewById(R.id.activity_md_ll_notifications);
        mLinearLayoutCirculars = findViewById(R.id.activity_md_ll_circular);
        mLinearLayoutProfile = findViewById(R.id.activity_md_ll_profile);
        mLinearLayoutSupport = findViewById(R.id.activity_md_ll_support);
        mLinearLayoutFeedback = findViewById(R.id.activity_md_ll_feedback);
        mLinearLayoutQr = findViewById(R.id.activity_md_ll_qr);
        mLinearLayoutEvents = findViewById(R.id.activity_md_ll_events);
        mLinearLayoutUploadDocs = findViewById(R.id.activity_md_ll_upload_docs);
        // Helpers are created here, before onCreate's color request and onResume's getCurrentYear
        // use them.
        mCheckNetworkConnection = new CheckNetworkConnection();
        mRequestQueue = Volley.newRequestQueue(this);
        mHandleVolley = new HandleVolleyError();
        mLoading = new LoadingAnimation(this);
        mApiRequest = new ApiRequest(this);
        // Animations are loaded from the application context. Each is a separate instance kept in
        // a field for reuse.
        animMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        animBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        animSlideFromLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
        animSlideFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        mDisplay = new DisplayAlert();
        mGridList = new ArrayList<>();
        // The same default preferences that the network callbacks write to, so reads here see
        // values stored by those callbacks.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Builds HomeGrid entries that each hold a label and an icon resource, appends them to
     * mGridList, and hands that list to MontGridAdapter. The labels are the keys the grid item
     * listener in onCreate compares against. The list is never cleared, so calling this twice
     * would append duplicate entries.
     */
    private void setupGrid() {
        HomeGrid homeGrid = new HomeGrid();
        homeGrid.setText("Fee Payment");
        homeGrid.setImage(R.mipmap.ic_fee_payment);
        mGridList.add(homeGrid);
        homeGrid = new HomeGrid();
        homeGrid.setText("Curriculum");
        homeGrid.setImage(R.mipmap.ic_curriculum_144);
        mGridList.add(homeGrid);
        homeGrid = new HomeGrid();
        homeGrid.setText("Attendance");
        homeGrid.setImage(R.mipmap.ic_attendance);
        mGridList.add(homeGrid);
        homeGrid = new HomeGrid();
        homeGrid.setText("Planner");
        homeGrid.setImage(R.mipmap.ic_planner_144);
        mGridList.add(homeGrid);
        homeGrid = new HomeGrid();
        homeGrid.setText("Report Card");
        homeGrid.setImage(R.mipmap.ic_report_card);
        homeGrid = new HomeGrid();
        homeGrid.setText("Gallery");
        homeGrid.setImage(R.mipmap.ic_gallery);
        homeGrid = new HomeGrid();
        homeGrid.setText("Calendar");
        homeGrid.setImage(R.mipmap.ic_calendar);
        homeGrid = new HomeGrid();
        homeGrid.setText("Notification");
        homeGrid.setImage(R.mipmap.ic_notification);
        mGridList.add(homeGrid);
        homeGrid = new HomeGrid();
        homeGrid.setText("Circular");
        homeGrid.setImage(R.mipmap.ic_circular);
        mGridList.add(homeGrid);
        homeGrid = new HomeGrid();
        homeGrid.setText("Profile");
        homeGrid.setImage(R.mipmap.ic_profile);
        mGridList.add(homeGrid);
        homeGrid = new HomeGrid();
        homeGrid.setText("Support");
        homeGrid.setImage(R.mipmap.ic_support);
        mGridList.add(homeGrid);
        homeGrid = new HomeGrid();
        homeGrid.setText("Feedback");
        homeGrid.setImage(R.mipmap.ic_feedback);
        mGridList.add(homeGrid);
        // The adapter gets the same list instance that the item listener indexes.
        MontGridAdapter adapter = new MontGridAdapter(MontessoriDashboardActivity.this, mGridList);
        mGridView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main. Its items, such as action_logout, are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed, so it shows the exit confirmation dialog
        // rather than closing directly.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_logout) {
            // Each flag is written with its own commit, which writes synchronously, so
            // LoginActivity reads the cleared values when it starts.
            mPrefs.edit().putString("is_logged_in", "false").commit();
            mPrefs.edit().putString("child_selected", "false").commit();
            startActivity(new Intent(MontessoriDashboardActivity.this, LoginActivity.class));
            finish();
        }
        // The logout branch does not return, so after finishing it still falls through to the
        // superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each branch starts a single screen, except the circular, support and switch cases, which
        // choose or fill the Intent first.
        switch (view.getId()) {
            case R.id.activity_md_ll_fee_payment:
                startActivity(new Intent(MontessoriDashboardActivity.this, FeePaymentActivity.class));
                break;
            case R.id.activity_md_ll_school_fee:
                // The school fee tile leaves the app. ACTION_VIEW with the parsed URL lets the
                // system pick a viewer.
                String url = Singleton.getInstance().getUrlSchoolFee();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case R.id.activity_md_ll_curriculum:
                startActivity(new Intent(MontessoriDashboardActivity.this, CurriculumActivity.class));
                break;
            case R.id.activity_md_ll_attendance:
                startActivity(new Intent(MontessoriDashboardActivity.this, AttendanceActivity.class));
                break;
            case R.id.activity_md_ll_planner:
                startActivity(new Intent(MontessoriDashboardActivity.this, PlannerActivity.class));
                break;
            case R.id.activity_md_ll_report_card:
                startActivity(new Intent(MontessoriDashboardActivity.this, ReportCardListActivity.class));
                break;
            case R.id.activity_md_ll_assignment:
                startActivity(new Intent(MontessoriDashboardActivity.this, AssignmentActivity.class));
                break;
            case R.id.activity_md_ll_gallery:
                startActivity(new Intent(MontessoriDashboardActivity.this, AlbumActivity.class));
                break;
            case R.id.activity_md_ll_calendar:
                startActivity(new Intent(MontessoriDashboardActivity.this, CalendarActivity.class));
                break;
            case R.id.activity_md_ll_notifications:
                startActivity(new Intent(MontessoriDashboardActivity.this, NotificationActivity.class));
                break;
            case R.id.activity_md_ll_circular:
                // Same rule as the grid listener: the category screen is shown unless
                // getCurrentYear stored "false" because the server sent show_circular "0".
                if (mPrefs.getString("show_circular_categ", "true").equals("true")) {// show category
                    startActivity(new Intent(MontessoriDashboardActivity.this, CircularCategoryActivity.class));
                } else {
                    startActivity(new Intent(MontessoriDashboardActivity.this, CircularActivity.class));
                }
                break;
            case R.id.activity_md_ll_profile:
                startActivity(new Intent(MontessoriDashboardActivity.this, ProfileActivity.class));
                break;
            case R.id.activity_md_ll_support:
                Intent intent = new Intent(MontessoriDashboardActivity.this, CircularWebActivity.class);
                intent.putExtra("title", "  About App");
                intent.putExtra("url", Singleton.getInstance().getUrlAbout());
                startActivity(intent);
                break;
            case R.id.activity_md_ll_feedback:
                startActivity(new Intent(MontessoriDashboardActivity.this, FeedbackActivity.class));
                break;
            case R.id.activity_md_ll_qr:
                startActivity(new Intent(MontessoriDashboardActivity.this, QRActivity.class));
                break;
            case R.id.activity_md_ll_events:
                startActivity(new Intent(MontessoriDashboardActivity.this, EventsActivity.class));
                break;
            case R.id.activity_md_ll_upload_docs:
                startActivity(new Intent(MontessoriDashboardActivity.this, DocUploadActivity.class));
                break;
            // The header profile link goes to the same screen as the profile tile.
            case R.id.activity_md_textView_profile:
                startActivity(new Intent(MontessoriDashboardActivity.this, ProfileActivity.class));
                break;
            case R.id.activity_md_textView_switch:
                // The extra type=montessori is passed to ChildListActivity along with the request
                // to pick another child.
                Intent switchIntent = new Intent(MontessoriDashboardActivity.this, ChildListActivity.class);
                switchIntent.putExtra("type", "montessori");
                startActivity(switchIntent);
                break;
        }
    }

    private void callMDApi() {
        String url = "";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        DefaultRetryPolicy policy = new DefaultRetryPolicy(50000, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Posts the school id to the color-code URL. On success it stores the raw response body under
     * color_json without parsing it. On failure it only logs, so any earlier stored value is left
     * in place.
     */
    private void callColorCodeApi() {
        String url = "" + Singleton.getInstance().getUrlColorCode();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("Color Code Success===>", s);
                        // Looks up the same default preferences as mPrefs, so the stored value is
                        // visible to any later read of color_json.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MontessoriDashboardActivity.this);
                        // apply writes asynchronously, unlike the commit calls elsewhere, so the
                        // callback returns without waiting for disk.
                        prefs.edit().putString("color_json", s).apply();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("Color Code Fail===>", volleyError.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // If no school_id is stored, an empty string is sent rather than omitting the
                // field.
                params.put("school_id", mPrefs.getString("school_id", ""));
                return params;
            }
        };
        // A 50000 ms timeout with one retry and a backoff multiplier of 1.0 gives the retry 50000
        // + 50000 × 1.0 = 100000 ms, so a dead server can hold the request for about 150 seconds
        // in total.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(50000, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Shows the loading animation and posts the parent, school and student ids through ApiRequest.
     * The response updates preferences, the header, the switch link and the fee notice, then
     * chains into the version check.
     */
    private void getCurrentYear() {
        mLoading.startAnim(MontessoriDashboardActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("parentlogin_id", mPrefs.getString("user_id", ""));
        params.put("schoolid", mPrefs.getString("school_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        String url = Singleton.getInstance().getUrlCurrentYear();
        mApiRequest.getApiResponse(MontessoriDashboardActivity.this, params, url,
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The loader is stopped first on both the success and error paths, so a
                        // parse failure below does not leave it spinning.
                        mLoading.stopAnim();
                        Log.d("current_year", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            String message = obj.getString("message");
                            // Any message other than "success" leaves preferences and views
                            // untouched and skips the version check.
                            if (message.equals("success")) {
                                JSONArray resultArray = obj.getJSONArray("result");
                                // Only the first result element is used. An empty array leaves the
                                // previously stored year and year id unchanged.
                                if (resultArray.length() > 0) {
                                    JSONObject result = resultArray.getJSONObject(0);
                                    mPrefs.edit().putString("current_year", result.getString("year")).commit();
                                    mPrefs.edit().putString("current_year_id", result.getString("id")).commit();
                                }
                                // Empty strings keep the previously stored name, class and
                                // section, so the header falls back to cached values. A missing
                                // key makes getString throw, and the catch below shows a generic
                                // alert.
                                if (!obj.getString("student_name").equals("")) {
                                    mPrefs.edit().putString("student_name", obj.getString("student_name")).commit();
                                }
                                if (!obj.getString("class_name").equals("")) {
                                    mPrefs.edit().putString("student_class", obj.getString("class_name")).commit();
                                }
                                // st_class is reset to "0" on every successful response, whatever
                                // the server sent.
                                mPrefs.edit().putString("st_class", "0").commit();
                                // circular category
                                if (obj.getString("show_circular").equals("0")) {
                                    // Only the exact string "0" turns categories off. Any other
                                    // value, for example "1", stores "true".
                                    mPrefs.edit().putString("show_circular_categ", "false").commit();
                                } else {
                                    mPrefs.edit().putString("show_circular_categ", "true").commit();
                                }
                                if (!obj.getString("section_name").equals("")) {
                                    mPrefs.edit().putString("student_section", obj.getString("section_name")).commit();
                                }
                                // Reads back from preferences rather than from the response, so
                                // fields the server sent as empty show their cached values. For
                                // example, class_name "2" and section_name "A" render as: Class :
                                // 2, "A".
                                mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + ", \""
                                        + mPrefs.getString("student_section", "") + "\"");
                                mTextViewName.setText(mPrefs.getString("student_name", ""));
                                // A non-empty due_msg is shown with white text on the due_msg_bg
                                // drawable. An empty one hides the view with GONE, so it takes no
                                // space.
                                if (!obj.getString("due_msg").equals("")) {
                                    mTextViewFeeDue.setText(obj.getString("due_msg"));
                                    mTextViewFeeDue.setTextColor(Color.parseColor("#ffffff"));
                                    mTextViewFeeDue.setBackgroundResource(R.drawable.due_msg_bg);
                                    mTextViewFeeDue.setVisibility(View.VISIBLE);
                                } else {
                                    mTextViewFeeDue.setVisibility(View.GONE);
                                }
                                // childcount arrives as a string. A value of 2 or more shows the
                                // switch link. 0 or 1 hides it with INVISIBLE, which keeps its
                                // space. This runs after onResume's single_child check, so the
                                // server count decides the final visibility.
                                if (Integer.parseInt(obj.getString("childcount")) > 1) {
                                    mTextViewSwitch.setVisibility(View.VISIBLE);
                                } else {
                                    mTextViewSwitch.setVisibility(View.INVISIBLE);
                                }
                                // On first load, the tiles slide in from alternating sides while
                                // the profile image rotates.
                                if (isFirstTime) {
                                    isFirstTime = false;
                                    mCircleImageView.startAnimation(animRotate);
                                    mTextViewProfile.startAnimation(animSlideFromLeft);
                                    mTextViewSwitch.startAnimation(animSlideFromRight);
                                    mLinearLayoutFeePayment.startAnimation(animSlideFromLeft);
                                    mLinearLayoutSchoolFee.startAnimation(animSlideFromRight);
                                    mLinearLayoutAttendance.startAnimation(animSlideFromLeft);
                                    mLinearLayoutReportCard.startAnimation(animSlideFromRight);
                                    mLinearLayoutAssignment.startAnimation(animSlideFromLeft);
                                    mLinearLayoutCalendar.startAnimation(animSlideFromRight);
                                    mLinearLayoutNotifications.startAnimation(animSlideFromLeft);
                                    mLinearLayoutCirculars.startAnimation(animSlideFromRight);
                                    mLinearLayoutProfile.startAnimation(animSlideFromLeft);
                                    mLinearLayoutSupport.startAnimation(animSlideFromRight);
                                    mLinearLayoutFeedback.startAnimation(animSlideFromLeft);
                                    mLinearLayoutQr.startAnimation(animSlideFromRight);
                                    mLinearLayoutEvents.startAnimation(animSlideFromLeft);
                                    mLinearLayoutUploadDocs.startAnimation(animSlideFromRight);

                                    // After 2000 ms the scroll view jumps to the bottom and the
                                    // last two tiles bounce. A nested 1000 ms delay then scrolls
                                    // back up, so the whole sequence ends about 3 seconds after
                                    // the response.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This method will be executed once the timer is over
                                            mScrollView.fullScroll(View.FOCUS_DOWN);
                                            mLinearLayoutEvents.startAnimation(animBounce);
                                            mLinearLayoutUploadDocs.startAnimation(animBounce);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mScrollView.fullScroll(View.FOCUS_UP);
                                                }
                                            }, 1000);
                                        }
                                    }, 2000);
                                }
                                // When parent_status is "no", both login flags are cleared in one
                                // commit and an alert is shown. Execution still continues to the
                                // version check, which skips its request if the activity is
                                // already finishing.
                                if (obj.getString("parent_status").equals("no")) {
                                    mPrefs.edit().putString("is_logged_in", "false").
                                            putString("child_selected", "false").commit();
                                    mDisplay.displayAlertAndFinish(MontessoriDashboardActivity.this,
                                            "Alert!", obj.getString("parent_msg"));
                                }
                                // The version check runs only after a successful current-year
                                // response, and so once per resume that reaches this point.
                                if (mCheckNetworkConnection.isNetworkAvailable(MontessoriDashboardActivity.this)) {
                                    callVersionApi();
                                } else {
                                    mDisplay.displayAlert(MontessoriDashboardActivity.this,
                                            "Network connection unavailable!\nPlease check your network connection...");
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure shows a generic alert. Any preference writes
                            // committed before the failing key stay written.
                            e.printStackTrace();
                            mDisplay.displayAlert(MontessoriDashboardActivity.this,
                                    "Something went wrong!\nPlease try again...");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mLoading.stopAnim();
                        // Network or server errors are passed to HandleVolleyError together with
                        // this activity as the context.
                        mHandleVolley.handleError(MontessoriDashboardActivity.this, error);
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The isFinishing guard keeps the loader and any dialog off a window that is closing, for
     * example after a parent_status alert that finishes the activity. Empty params are sent to the
     * version URL.
     */
    private void callVersionApi() {
        if (!isFinishing()) {
            mLoading.startAnim(MontessoriDashboardActivity.this);
            Map<String, String> params = new HashMap<>();
            String url = Singleton.getInstance().getUrlAppVersion();
            mApiRequest.getApiResponse(MontessoriDashboardActivity.this, params, url, new VolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    mLoading.stopAnim();
                    Log.d("version_response", response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        String message = obj.getString("message");
                        if (message.equals("success")) {
                            JSONArray resultArray = obj.getJSONArray("result");
                            // Only the first result element is read. An empty array makes
                            // getJSONObject throw, and the catch below only prints the error, so
                            // no dialog or toast appears.
                            JSONObject result = resultArray.getJSONObject(0);
                            mVersion = result.getString("version");
                            PackageInfo pinfo = null;
                            try {
                                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            Log.d("dialog", (dialog == null) + "");
                            // Versions are compared as exact strings, so any difference triggers
                            // the prompt, including a server version lower than the installed one,
                            // and "1.2" versus "1.2.0".
                            String versionName = pinfo.versionName;
                            Log.d("version", versionName);
                            if (!versionName.equals(mVersion)) {
                                // On the first check dialog is null, so a new dialog is built and
                                // kept in the field.
                                if (dialog == null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MontessoriDashboardActivity.this);
                                    builder.setTitle("Alert");
                                    builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");
                                    builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // UPDATE NOW finishes this activity and opens the
                                            // store page for this app's package id through
                                            // ACTION_VIEW.
                                            dialogInterface.dismiss();
                                            finish();
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                        }
                                    });
                                    // When mandatory is "0", the dialog can be cancelled and gets
                                    // a DISMISS button. Any other value makes it non-cancelable,
                                    // so back and outside taps do nothing and UPDATE NOW is the
                                    // only way out.
                                    if (result.getString("mandatory").equals("0")) {
                                        builder.setCancelable(true);
                                        builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        // Cancelling the optional dialog has no side effect; the
                                        // dashboard stays usable.
                                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                            }
                                        });
                                    } else {
                                        builder.setCancelable(false);
                                    }
                                    // show both creates and displays the dialog. The returned
                                    // instance is kept so the next check can replace it.
                                    dialog = builder.show();
                                } else {
                                    // A dialog from an earlier check is dismissed and rebuilt, so
                                    // the latest mandatory flag applies and only one update dialog
                                    // is on screen.
                                    Log.d("showing", dialog.isShowing() + "");
                                    dialog.dismiss();
                                    if (!dialog.isShowing()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MontessoriDashboardActivity.this);
                                        builder.setTitle("Alert");
                                        builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");
                                        builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                finish();
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                            }
                                        });
                                        if (result.getString("mandatory").equals("0")) {
                                            builder.setCancelable(true);
                                            builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialogInterface) {
                                                }
                                            });
                                        } else {
                                            builder.setCancelable(false);
                                        }
                                        dialog = builder.show();
                                    }
                                }
                            }
                        } else {
                            // A non-success version response shows a toast. No dialog is built and
                            // the existing one, if any, is kept.
                            Toast.makeText(MontessoriDashboardActivity.this, "Some error occurred", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    mLoading.stopAnim();
                    mHandleVolley.handleError(MontessoriDashboardActivity.this, error);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is refreshed from preferences each time the screen returns, so values written
        // to these keys elsewhere show before the network call completes.
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + ", \""
                + mPrefs.getString("student_section", "") + "\"");
        // The placeholder is set before any Glide load, so an empty student_image never leaves a
        // previous child's photo visible.
        mCircleImageView.setImageResource(R.mipmap.ic_user);
        if (!mPrefs.getString("student_image", "").equals("")) {
            Glide.with(MontessoriDashboardActivity.this).load(mPrefs.getString("student_image", ""))
                    .into(mCircleImageView);
        }
        mTextViewSwitch.setOnClickListener(this);
        mTextViewProfile.setOnClickListener(this);
        // When single_child is "true", the switch link is hidden with GONE. A later getCurrentYear
        // response can make it visible again based on childcount.
        if (mPrefs.getString("single_child", "").equals("true")) {
            mTextViewSwitch.setVisibility(View.GONE);
        }
        // getCurrentYear runs on every resume, including the first one right after onCreate. When
        // offline, an alert is shown and the header keeps its cached values.
        if (mCheckNetworkConnection.isNetworkAvailable(MontessoriDashboardActivity.this)) {
            getCurrentYear();
        } else {
            mDisplay.displayAlert(MontessoriDashboardActivity.this,
                    "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    protected void onDestroy() {
        // The queue's dispatcher threads would otherwise outlive this activity.
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MontessoriDashboardActivity.this,R.style.RightButtonsDialog);
        builder.setMessage("Are you sure you want to exit?");
        builder.setPositiveButton("Logout & Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mPrefs.edit().putString("is_logged_in", "false").commit();
                mPrefs.edit().putString("child_selected", "false").commit();
                MontessoriDashboardActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("Just Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MontessoriDashboardActivity.super.onBackPressed();
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
}
