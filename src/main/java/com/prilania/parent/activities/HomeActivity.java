/*
 * Drives the parent app's home screen. It shows the selected child's name, class and photo from
 * shared preferences, and on each resume with network it posts the school, parent and student ids
 * to the current-year endpoint. That response refreshes the stored flags and student details,
 * redraws the header and rebuilds the tile grid through setupGrid. The grid click listener picks a
 * screen by matching each tile's exact label text. The same response then starts callVersionApi,
 * which compares the installed versionName with the server's and may show an update dialog. Logout
 * from the menu or the back dialog clears the stored login flags.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.prilania.parent.R;
import com.prilania.parent.adapters.HomeGridAdapter;
import com.prilania.parent.models.HomeGrid;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the last update dialog shown by callVersionApi, so a later version check dismisses it
     * and shows a new one instead of stacking a second.
     */
    AlertDialog dialog = null;
    private ApiRequest mApiRequest;
    private LoadingAnimation mLoading;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;

    /**
     * Shared by setupGrid, the adapter and the grid click listener. A click position is looked up
     * in this list, so its order must match what the adapter shows.
     */
    private List<HomeGrid> mGridList;
    /**
     * Default shared preferences. They hold the ids sent to the server and the login flags. They
     * also hold the display flags (show_gallery, show_circular_categ, class_group), all stored as
     * strings, so readers must use getString and compare text such as "true" or "0".
     */
    private SharedPreferences mPrefs;

    private GridView mGridView;
    private LinearLayout mFeeLayout, mComplaintLayout, mLeaveLayout, mGallerylayout, mReportCardLayout,
            mTimeTableLayout, mCalendarLayout, mAttendanceLayout, mNotificationLayout, mAssignmentLayout,
            mProfileLayout, mExamLayout, mSupportLayout, mCircularLayout, mCompetitionLayout;
    private TextView mTextViewClass, mTextViewName, mTextViewScrolling;
    private ImageView mImageViewChild;
    private Button mButtonView, mButtonSwitch;
    /**
     * Version string taken from the app-version response. It is compared as text with the
     * installed versionName.
     */
    private String mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default font for views that are inflated through the ViewPump-wrapped context
        // from attachBaseContext. Layout views that set R.attr.fontPath can pick another asset
        // font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_home_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // setTitle makes the toolbar hold a title TextView. The loop below can then find that
        // child and apply the asset font to it directly.
        setTitle("  NPS YPR Parent");

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_home_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must run before the listener setup below, because it assigns every view field and the
        // list and prefs that the listeners read.
        initializeViews();

        // The grid starts with no adapter and an empty list. Tiles only appear after a successful
        // current-year response calls setupGrid, so clicks can only reach positions that setupGrid
        // added.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is the only key used for routing. Renaming a tile in setupGrid without
                // changing the matching string here makes that tile do nothing when clicked.
                String text = mGridList.get(position).getText();
                if (text.equals("Fee Payment")) {
                    startActivity(new Intent(HomeActivity.this, FeePaymentActivity.class));
                } else if (text.equals("School Fee 20-21")) {
                    // Opened with ACTION_VIEW, so the URL goes to whatever app handles links
                    // rather than to an in-app screen.
                    String FEE_URL = Singleton.getInstance().getUrlSchoolFee();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(FEE_URL));
                    startActivity(i);
                } else if (text.equals("Notifications")) {
                    startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                } else if (text.equals("Attendance")) {
                    startActivity(new Intent(HomeActivity.this, AttendanceActivity.class));
                } else if (text.equals("Calendar")) {
                    startActivity(new Intent(HomeActivity.this, CalendarActivity.class));
                } else if (text.equals("Profile")) {
                    startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                } else if (text.equals("Circular")) {
                    // The flag defaults to "true", so the category screen opens until a
                    // current-year response stores "false" (the server sent show_circular "0").
                    if (mPrefs.getString("show_circular_categ", "true").equals("true")){
                        startActivity(new Intent(HomeActivity.this, CircularCategoryActivity.class));
                    }else {
                        startActivity(new Intent(HomeActivity.this, CircularActivity.class));
                    }
                }else if (text.equals("Time Table")) {
                    startActivity(new Intent(HomeActivity.this, TimeTableActivity.class));
                } else if (text.equals("Exams")) {
                    startActivity(new Intent(HomeActivity.this, ExamActivity.class));
                } else if (text.equals("Gallery")) {
                    Intent i = new Intent(HomeActivity.this, CircularWebActivity.class);
                    i.putExtra("title", "  Gallery");
                    // Plain string concatenation, so the base URL must already end with a query
                    // separator. For example, user_id "12" and student_id "34" append
                    // "parent_id=12&student_id=34". Missing prefs give empty values, not an error.
                    i.putExtra("url", Singleton.getInstance().getUrlGalleryNew() +"parent_id="+ mPrefs.getString("user_id", "") +
                            "&student_id="+ mPrefs.getString("student_id", ""));
                    startActivity(i);
                } else if (text.equals("Support")) {
                    Intent i = new Intent(HomeActivity.this, CircularWebActivity.class);
                    i.putExtra("title", "  About App");
                    i.putExtra("url", Singleton.getInstance().getUrlAbout());
                    startActivity(i);
                } else if (text.equals("Outdoor Activity")) {
                    startActivity(new Intent(HomeActivity.this, CompetitionListActivity.class));
                } else if (text.equals("Report Card")) {
                    startActivity(new Intent(HomeActivity.this, ReportCardListActivity.class));
                } else if (text.equals("Assignment")) {
                    startActivity(new Intent(HomeActivity.this, AssignmentActivity.class));
                } else if (text.equals("Feedback")) {
                    startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
                } else if (text.equals("QR Code")) {
                    Intent i = new Intent(HomeActivity.this, QRActivity.class);
                    startActivity(i);
                } else if (text.equals("Events")) {
                    Intent i = new Intent(HomeActivity.this, EventsActivity.class);
                    startActivity(i);
                } else if (text.equals("Upload Docs\n") || text.equals("Upload Docs")) {
                    Intent i = new Intent(HomeActivity.this, DocUploadActivity.class);
                    startActivity(i);
                }else if (text.equals("Online\nAttendance")) {
                    Intent i = new Intent(HomeActivity.this, OnlineAttendanceActivity.class);
                    startActivity(i);
                }
            }
        });
        // The fixed layouts all route through onClick(View) by view id, separately from the grid.
        // Some targets differ from the grid's targets for the same feature.
        mFeeLayout.setOnClickListener(this);
        mComplaintLayout.setOnClickListener(this);
        mLeaveLayout.setOnClickListener(this);
        mGallerylayout.setOnClickListener(this);
        mReportCardLayout.setOnClickListener(this);
        mTimeTableLayout.setOnClickListener(this);
        mCalendarLayout.setOnClickListener(this);
        mAttendanceLayout.setOnClickListener(this);
        mNotificationLayout.setOnClickListener(this);
        mAssignmentLayout.setOnClickListener(this);
        mProfileLayout.setOnClickListener(this);
        mExamLayout.setOnClickListener(this);
        mSupportLayout.setOnClickListener(this);
        mCircularLayout.setOnClickListener(this);
        mCompetitionLayout.setOnClickListener(this);
    }

    /**
     * Binds every view field and creates the helpers and the empty grid list. Nothing here touches
     * the network, so onResume can safely start requests right after onCreate.
     */
    private void initializeViews() {
        mFeeLayout = (LinearLayout) findViewById(R.id.activity_home_fee_payment_layout);
        mComplaintLayout = (LinearLayout) findViewById(R.id.activity_home_complaint_layout);
        mLeaveLayout = (LinearLayout) findViewById(R.id.activity_home_leave_appn_layout);
        mGallerylayout = (LinearLayout) findViewById(R.id.activity_home_gallery_layout);
        mReportCardLayout = (LinearLayout) findViewById(R.id.activity_home_report_card_layout);
        mTimeTableLayout = (LinearLayout) findViewById(R.id.activity_home_time_table_layout);
        mCalendarLayout = (LinearLayout) findViewById(R.id.activity_home_calendar_layout);
        mAttendanceLayout = (LinearLayout) findViewById(R.id.activity_home_attendance_layout);
        mNotificationLayout = (LinearLayout) findViewById(R.id.activity_home_notification_layout);
        mAssignmentLayout = (LinearLayout) findViewById(R.id.activity_home_assignment_layout);
        mProfileLayout = (LinearLayout) findViewById(R.id.activity_home_profile_layout);
        mExamLayout = (LinearLayout) findViewById(R.id.activity_home_exam_layout);
        mSupportLayout = (LinearLayout) findViewById(R.id.activity_home_support_layout);
        mCircularLayout = (LinearLayout) findViewById(R.id.activity_home_circular_layout);
        mCompetitionLayout = (LinearLayout) findViewById(R.id.activity_home_competition_layout);

        mTextViewClass = (TextView) findViewById(R.id.activity_home_textview_class_section);
        mTextViewName = (TextView) findViewById(R.id.activity_home_textview_student_name);
        mTextViewScrolling = (TextView) findViewById(R.id.activity_home_scrolling_text);
        mImageViewChild = (ImageView) findViewById(R.id.activity_home_imageview_image);
        mButtonView = (Button) findViewById(R.id.activity_home_button_view);
        mButtonSwitch = (Button) findViewById(R.id.activity_home_button_switch);
        mGridView = (GridView) findViewById(R.id.activity_home_gridview);

        mApiRequest = new ApiRequest(this);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mGridList = new ArrayList<>();
        mLoading = new LoadingAnimation(this);
        mHandle = new HandleVolleyError();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Rebuilds the tile list from scratch and attaches a new adapter. It adds 16 tiles always,
     * plus Time Table and Gallery when their pref conditions hold, for 16 to 18 in total. Only the
     * Fee Payment tile carries new_cnt; every other tile gets an empty string.
     */
    private void setupGrid(String new_cnt) {
        // Clearing first matters because this runs on every successful current-year response,
        // which happens on every resume. Without it the tiles would pile up.
        mGridList.clear();
        HomeGrid grid = new HomeGrid();
        grid.setText("Fee Payment");
        grid.setImage(R.mipmap.ic_fee_payment);
        // new_cnt is the server's due_msg, or "" when that key is null. It is the only per-tile
        // value that comes from the response.
        grid.setNewCnt(new_cnt);
        mGridList.add(grid);


        grid = new HomeGrid();
        grid.setText("School Fee 20-21");
        grid.setImage(R.mipmap.ic_fee_payment);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Notifications");
        grid.setImage(R.mipmap.ic_notification);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Attendance");
        grid.setImage(R.mipmap.ic_attendance);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Time Table");
        grid.setImage(R.mipmap.ic_time_table);
        grid.setNewCnt("");
        // Time Table is hidden only for class_group "1" or "2". For example, "3", or an empty
        // value when the pref is unset, keeps the tile.
        if (!(mPrefs.getString("class_group","").equals("1")) && !(mPrefs.getString("class_group","").equals("2"))) {
            mGridList.add(grid);
        }

        // Built but not added to the grid
        grid = new HomeGrid();
        grid.setText("Exams");
        grid.setImage(R.mipmap.ic_exam);
        grid.setNewCnt("");

        // The Exams tile built just above is overwritten here without being added. The Exams
        // branch in the click listener can only be reached from a label that setupGrid does not
        // add.
        grid = new HomeGrid();
        grid.setText("Report Card");
        grid.setImage(R.mipmap.ic_report_card);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Assignment");
        grid.setImage(R.mipmap.ic_assignment);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Calendar");
        grid.setImage(R.mipmap.ic_calendar);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Circular");
        grid.setImage(R.mipmap.ic_circular);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Gallery");
        grid.setImage(R.mipmap.ic_gallery);
        grid.setNewCnt("");
        // show_gallery defaults to "false", so Gallery appears only after a response has stored
        // "true". getCurrentYear writes that flag before calling this method, so the same response
        // decides it.
        if (mPrefs.getString("show_gallery", "false").equals("true")){
            mGridList.add(grid);
        }


        grid = new HomeGrid();
        grid.setText("Profile");
        grid.setImage(R.mipmap.ic_profile);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Outdoor Activity");
        grid.setImage(R.mipmap.ic_competition);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Support");
        grid.setImage(R.mipmap.ic_support);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Feedback");
        grid.setImage(R.mipmap.ic_feedback);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("QR Code");
        grid.setImage(R.mipmap.ic_qr);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Events");
        grid.setImage(R.mipmap.ic_events);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        // Both branches set the same label, so the show_gallery flag does not change this tile.
        if (mPrefs.getString("show_gallery", "false").equals("true")){
            grid.setText("Upload Docs\n");
        }else {
            grid.setText("Upload Docs\n");
        }
        grid.setImage(R.mipmap.ic_circular);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Online\nAttendance");
        grid.setImage(R.mipmap.ic_attendance);
        grid.setNewCnt("");
        mGridList.add(grid);


        // A new adapter over the same list. The click listener's position lookup stays consistent
        // with what is drawn.
        HomeGridAdapter adapter = new HomeGridAdapter(this, mGridList);
        mGridView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from R.menu.menu_main. onOptionsItemSelected handles only its logout
        // item.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logout writes "false" into both login flags as strings, then opens the login screen and
        // finishes this activity, so back does not return here.
        if (id == R.id.action_logout) {
            mPrefs.edit().putString("is_logged_in", "false").commit();
            mPrefs.edit().putString("child_selected", "false").commit();
            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the stored school, parent and student ids to the current-year endpoint. On success it
     * saves year and student details to prefs, redraws the header, rebuilds the grid and then
     * checks the app version. The order matters because setupGrid reads the gallery flag written
     * here.
     */
    private void getCurrentYear() {

        // The animation is stopped in both onResponse and onError, so it is not left running for
        // either outcome.
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        // Missing prefs are sent as empty strings instead of being left out, so the server always
        // receives all three keys.
        params.put("schoolid", mPrefs.getString("school_id", ""));
        params.put("parentlogin_id", mPrefs.getString("user_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        com.prilania.parent.utilities.Log.d("post params", params.toString());
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlCurrentYear(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                com.prilania.parent.utilities.Log.d("current_year", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Any message other than "success" shows a generic alert. The header, the grid
                    // and the version check are then left untouched.
                    if (object.getString("message").equals("success")) {

                        JSONArray array = object.getJSONArray("result");
                        // Only the first result entry is read. An empty array leaves the
                        // previously stored current_year and current_year_id in place.
                        if (array.length() > 0) {
                            JSONObject obj = array.getJSONObject(0);
                            mPrefs.edit().putString("current_year", obj.getString("year")).commit();
                            mPrefs.edit().putString("current_year_id", obj.getString("id")).commit();
                        }

                        // Each detail is stored only when non-empty, so an empty field in the
                        // response keeps the last cached value instead of blanking the header.
                        if(!object.getString("student_name").equals("")){
                            mPrefs.edit().putString("student_name", object.getString("student_name")).commit();
                        }
                        if(!object.getString("class_name").equals("")){
                            mPrefs.edit().putString("student_class", object.getString("class_name")).commit();
                        }
                        if(!object.getString("section_name").equals("")){
                            mPrefs.edit().putString("student_section", object.getString("section_name")).commit();
                        }
                        if(!object.getString("in_numeric").equals("")){
                            mPrefs.edit().putString("st_class",object.getString("in_numeric")).commit();
                        }
                        // show_circular "0" stores "false", which sends the Circular tile to the
                        // flat list. Any other value, including "1", stores "true" and opens the
                        // category screen.
                        if(object.getString("show_circular").equals("0")){
                            mPrefs.edit().putString("show_circular_categ","false").commit();
                        }else{
                            mPrefs.edit().putString("show_circular_categ","true").commit();
                        }
                        // Same rule as above: only "0" hides the gallery. Any other value shows
                        // the Gallery tile in the grid built a few lines below.
                        if (object.getString("show_gallery").equals("0")){
                            mPrefs.edit().putString("show_gallery","false").commit();
                        }else {
                            mPrefs.edit().putString("show_gallery","true").commit();
                        }

                        // The header is redrawn from prefs, not from the response, so fields that
                        // were skipped because they were empty still show their cached values.
                        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section : \"" + mPrefs.getString("student_section", "") + "\"");
                        mTextViewName.setText(mPrefs.getString("student_name", ""));

                        // The switch button shows for a childcount of 2 or more and hides for 1 or
                        // 0. This overrides the single_child check in onResume, because the
                        // response arrives after it.
                        if(Integer.parseInt(object.getString("childcount"))>1){
                            mButtonSwitch.setVisibility(View.VISIBLE);
                        }else{
                            mButtonSwitch.setVisibility(View.GONE);
                        }

                        String new_cnt = "";
                        if(!object.isNull("due_msg")) {
                            new_cnt = object.getString("due_msg");
                        }

                        // Runs after the flags above are stored, so Time Table and Gallery
                        // visibility reflect this response.
                        setupGrid(new_cnt);

                        // A parent_status of "no" clears both login flags in one commit and passes
                        // parent_msg to displayAlertAndFinish. The version check below still runs
                        // after this branch.
                        if(object.getString("parent_status").equals("no")){
                            mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                            mDisplay.displayAlertAndFinish(HomeActivity.this, "Alert!", object.getString("parent_msg"));
                        }
                        // The network is checked again before the second request, because
                        // connectivity can drop between the two calls.
                        if (mCheck.isNetworkAvailable(HomeActivity.this)){
                            callVersionApi("test message");
                        }else {
                            mDisplay.displayAlert(HomeActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }

                    } else {
                        mDisplay.displayAlert(HomeActivity.this, "No response from server...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(HomeActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(HomeActivity.this, error);
            }
        });
    }

    /**
     * Routes the fixed home layouts and the two header buttons by view id. The header buttons get
     * this listener in onResume, not in onCreate. Ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_home_fee_payment_layout:
                startActivity(new Intent(HomeActivity.this, FeePaymentActivity.class));
                break;
            case R.id.activity_home_leave_appn_layout:
                startActivity(new Intent(HomeActivity.this, LeaveActivity.class));
                break;
            case R.id.activity_home_calendar_layout:
                startActivity(new Intent(HomeActivity.this, CalendarActivity.class));
                break;
            case R.id.activity_home_notification_layout:
                startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                break;
            case R.id.activity_home_attendance_layout:
                startActivity(new Intent(HomeActivity.this, AttendanceActivity.class));
                break;
            case R.id.activity_home_time_table_layout:
                startActivity(new Intent(HomeActivity.this, TimeTableActivity.class));
                break;
            case R.id.activity_home_exam_layout:
                startActivity(new Intent(HomeActivity.this, ExamActivity.class));
                break;
            case R.id.activity_home_profile_layout:
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                break;
            case R.id.activity_home_competition_layout:
                startActivity(new Intent(HomeActivity.this, CompetitionListActivity.class));
                break;
            // type "school" is passed to the child list screen, which uses it to tell how it was
            // opened.
            case R.id.activity_home_button_switch:
                Intent i = new Intent(this, ChildListActivity.class);
                i.putExtra("type", "school");
                startActivity(i);
                break;
            case R.id.activity_home_button_view:
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                break;
            case R.id.activity_home_report_card_layout:
                startActivity(new Intent(HomeActivity.this, ReportCardListActivity.class));
                break;
            case R.id.activity_home_assignment_layout:
                startActivity(new Intent(HomeActivity.this, AssignmentActivity.class));
                break;
            // Unlike the grid tile, this layout always opens the flat circular list and ignores
            // show_circular_categ.
            case R.id.activity_home_circular_layout:
                startActivity(new Intent(HomeActivity.this, CircularActivity.class));
                break;
            // The gallery layout opens the native album screen, while the grid's Gallery tile
            // opens a web page in CircularWebActivity.
            case R.id.activity_home_gallery_layout:
                startActivity(new Intent(HomeActivity.this, AlbumActivity.class));
                break;
            case R.id.activity_home_support_layout:
                startActivity(new Intent(HomeActivity.this, SupportActivity.class));
                break;
            // The complaint layout leads to the tickets screen.
            case R.id.activity_home_complaint_layout:
                startActivity(new Intent(HomeActivity.this, MyTicketsActivity.class));
                break;
        }
    }

    /**
     * Fetches the latest published version with an empty parameter map. If the installed
     * versionName differs by text, it shows an update prompt. The prompt can be dismissed when the
     * server's mandatory flag is "0" and blocks otherwise.
     */
    private void callVersionApi(String message) {

        // When the activity is finishing, no request is sent, so no dialog is built for a closing
        // screen.
        if (isFinishing()) {
        } else {
            mLoading.startAnim(HomeActivity.this);
            HashMap<String,String> params = new HashMap<>();
            mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlAppVersion(), new VolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    mLoading.stopAnim();
                    com.prilania.parent.utilities.Log.d("version_response", response);

                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("message").equals("success")) {
                            JSONArray array = object.getJSONArray("result");

                            // Only the first result entry is read. An empty result array throws
                            // JSONException, which the catch below only logs.
                            JSONObject obj = array.getJSONObject(0);
                            mVersion = obj.getString("version");

                            PackageInfo pInfo = null;
                            try {
                                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            com.prilania.parent.utilities.Log.d("dialog", String.valueOf(dialog == null));
                            String version = pInfo.versionName;

                            com.prilania.parent.utilities.Log.d("version", version);
                            // The check is plain string inequality, not an ordering. "1.2" against
                            // "1.2.0" prompts, and so does an installed version newer than the
                            // server's.
                            if (!version.equals(mVersion)) {

                                // An existing dialog is dismissed before the new one is built, so
                                // repeated resumes keep at most one update prompt on screen.
                                if (dialog != null) {
                                    com.prilania.parent.utilities.Log.d("showing", String.valueOf(dialog.isShowing()));
                                    dialog.dismiss();
                                    if (!dialog.isShowing()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                        builder.setTitle("Alert");
                                        builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");
                                        builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The activity finishes before the store page opens,
                                                // so returning from the store does not land back on
                                                // the home screen.
                                                finish();
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                                                startActivity(i);
                                            }
                                        });
                                        // mandatory "0" makes the prompt cancelable and adds
                                        // DISMISS. Any other value, including a missing-looking
                                        // "", makes it non-cancelable, so the user can only choose
                                        // UPDATE NOW.
                                        if (obj.getString("mandatory").equals("0")) {
                                            builder.setCancelable(true);
                                            builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                }
                                            });
                                        } else {
                                            builder.setCancelable(false);
                                        }
                                        // The shown dialog is kept in the field so the next
                                        // version check can dismiss it.
                                        dialog = builder.show();
                                    }
                                } else {
                                    // First prompt in this activity instance. The builder steps
                                    // match the branch above.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                    builder.setTitle("Alert");
                                    builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");
                                    builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                                            startActivity(i);
                                        }
                                    });
                                    if (obj.getString("mandatory").equals("0")) {
                                        builder.setCancelable(true);
                                        builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                            }
                                        });
                                    } else {
                                        builder.setCancelable(false);
                                    }
                                    dialog = builder.show();
                                }
                            }
                        } else {
                            // A non-success message only shows a toast. There is no retry, and the
                            // next check happens on the next resume.
                            Toast.makeText(HomeActivity.this, "Some error occurred", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    mLoading.stopAnim();
                    mHandle.handleError(HomeActivity.this, error);
                }
            });
        }
    }

    /**
     * Fills the header from cached prefs at once, then refreshes everything from the server when
     * the network is up. Because this runs on every return to the screen, switching child
     * elsewhere is picked up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTextViewName.setText(mPrefs.getString("student_name", ""));

        // The bold asset font is set directly on the name view and overrides the default font
        // applied during inflation.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        mTextViewName.setTypeface(custom_font);
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section : \"" + mPrefs.getString("student_section", "") + "\"");
        // The placeholder is set first, so when student_image is empty a previous child's photo
        // does not stay visible. Glide replaces it when a URL is stored.
        mImageViewChild.setImageResource(R.mipmap.ic_user);
        if (!mPrefs.getString("student_image", "").equals("")) {
            Glide.with(this).load(mPrefs.getString("student_image", "")).into(mImageViewChild);
        }
        // The header buttons get their listener here, so they respond only after the first resume.
        mButtonSwitch.setOnClickListener(this);
        mButtonView.setOnClickListener(this);
        // Hides the switch button early from the cached flag. The current-year response can later
        // show it again from childcount.
        if(mPrefs.getString("single_child", "").equals("true")){
            mButtonSwitch.setVisibility(View.GONE);
        }

        // Without network, the header keeps the cached values and the grid is not rebuilt, so on a
        // first start it stays empty.
        if (mCheck.isNetworkAvailable(this)){
            getCurrentYear();
        }else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    /**
     * Back does not leave directly. It asks whether to log out as well, and only the two exit
     * choices reach the default back handling.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RightButtonsDialog);
        builder.setMessage("Are you sure you want to exit?");
        // Clears both login flags as strings before leaving, so the next start goes through login.
        builder.setPositiveButton("Logout & Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mPrefs.edit().putString("is_logged_in", "false").commit();
                mPrefs.edit().putString("child_selected", "false").commit();
                HomeActivity.super.onBackPressed();
            }
        });
        // Leaves without touching prefs, so the stored login state survives.
        builder.setNegativeButton("Just Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HomeActivity.super.onBackPressed();
            }
        });
        // Cancel only closes the dialog and stays on the home screen.
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Wraps the base context with ViewPump so that layout inflation passes through the
     * interceptors configured in onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
