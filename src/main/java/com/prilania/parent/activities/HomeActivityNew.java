/*
 * Shows the home screen: a grid of nine feature tiles that open other screens, a header for the
 * selected student, and logout and exit controls. onCreate sets up fonts, the toolbar, the views
 * and the tile list. When a network is available, it then asks the server for the current year and
 * stores it in the default shared preferences. onResume redraws the student header from stored
 * preference values, so changes made while another screen was in front show on return. Logging out
 * from the menu or from the back dialog writes "false" to the login and child-selection flags in
 * those same preferences.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.prilania.parent.utilities.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two header buttons, and onClick tells them apart by view
 * id.
 */
public class HomeActivityNew extends AppCompatActivity implements View.OnClickListener {

    private GridView mGridView;
    private ScrollView mScrollView;
    private LinearLayout mChildLayout;
    private TextView mTextViewName, mTextViewClass;
    private Button mButtonView, mButtonSwitch;
    private ImageView mImageViewChild;

    //OBJECTS FOR USING CLASSES
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;

    //OTHER OBJECTS & VARIABLES
    private List<HomeGrid> mGridList;
    
    private String mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the font interceptor before setContentView, so the layout inflated just below
        // gets the default font and honours the fontPath attribute; attachBaseContext supplies the
        // wrapped context this relies on.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_home_new);

        //SETTING CUSTOM TOOLBAR AS ACTION BAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  NPS - Parent");

        //USING FONT FROM ASSETS IN ACTION BAR
        Toolbar mToolBar = (Toolbar) findViewById(R.id.activity_home_toolbar);
        // Walks the toolbar's direct children and applies the font to each TextView among them,
        // such as the one showing the title set above; only children present at this point are
        // covered.
        for(int i = 0; i < mToolBar.getChildCount(); i++){
            View view = mToolBar.getChildAt(i);
            if(view instanceof TextView){
                TextView tv = (TextView) view;
                Typeface typeface = TypefaceUtils.load(getAssets(), "Poppins.ttf");
                CalligraphyUtils.applyFontToTextView(tv, typeface);
            }
        }

        // initializeViews must run before setupGrid, which fills mGridList and uses mGridView, and
        // before the network check, which uses mCheck and mDisplay.
        initializeViews();
        setupGrid();

        // The current year is fetched once per creation of this screen; when offline, only an
        // alert appears and any current_year value already stored stays in place.
        if(mCheck.isNetworkAvailable(this)){
            getCurrentYear();
        }
        else{
            mDisplay.displayAlert(HomeActivityNew.this, "Network connection " +
                    "unavailable!\nPlease check your network connection...");
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Routes by the tile's label rather than by its position, so the strings here must
                // match the labels set in setupGrid exactly, and a label with no matching branch
                // does nothing. For example, tapping position 4 reads "Fee Payment" and opens
                // FeePaymentActivity.
                String option = mGridList.get(position).getText();
                if(option.equals("Fee Payment")){
                    startActivity(new Intent(HomeActivityNew.this, FeePaymentActivity.class));
                }
                else if(option.equals("Notifications")){
                    startActivity(new Intent(HomeActivityNew.this, NotificationActivity.class));
                }
                else if(option.equals("Attendance")){
                    startActivity(new Intent(HomeActivityNew.this, AttendanceActivity.class));
                }
                else if(option.equals("Calendar")){
                    startActivity(new Intent(HomeActivityNew.this, CalendarActivity.class));
                }
                else if(option.equals("Profile")){
                    startActivity(new Intent(HomeActivityNew.this, ProfileActivity.class));
                }
                else if(option.equals("Circular")){
                    startActivity(new Intent(HomeActivityNew.this, CircularActivity.class));
                }
                else if(option.equals("Time Table")){
                    startActivity(new Intent(HomeActivityNew.this, TimeTableActivity.class));
                }
                else if(option.equals("Exams")){
                    startActivity(new Intent(HomeActivityNew.this, ExamActivity.class));
                }
                else if(option.equals("Gallery")){
                    startActivity(new Intent(HomeActivityNew.this, AlbumActivity.class));
                }
                else if(option.equals("Support")){
                    startActivity(new Intent(HomeActivityNew.this, SupportActivity.class));
                }
            }
        });
    }

    /**
     * Looks up every view in the inflated layout and creates the helper objects; it must run after
     * setContentView, otherwise findViewById returns null.
     */
    private void initializeViews() {

        //INITIALIZING VIEWS AND OBJECTS
        mScrollView = (ScrollView) findViewById(R.id.activity_home_new_scrollview);
        mChildLayout = (LinearLayout) findViewById(R.id.activity_home_new_child_layout);
        mGridView = (GridView) findViewById(R.id.activity_home_new_gridview);
        mTextViewClass = (TextView) findViewById(R.id.activity_home_new_textview_class_section);
        mTextViewName = (TextView) findViewById(R.id.activity_home_new_textview_student_name);
        mImageViewChild = (ImageView) findViewById(R.id.activity_home_imageview_image);
        mButtonView = (Button) findViewById(R.id.activity_home_new_button_view);
        mButtonSwitch = (Button) findViewById(R.id.activity_home_new_button_switch);

        mApiRequest = new ApiRequest(HomeActivityNew.this);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(HomeActivityNew.this);
        mHandle = new HandleVolleyError();
        mGridList = new ArrayList<>();

        // The default shared preferences hold the login flags, the selected student's details and
        // the current year that the methods below read and write.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(HomeActivityNew.this);
    }

    /**
     * Builds the tiles in display order, each with a label, an icon and two gradient colours given
     * as hex strings, then hands the list to the adapter. The order here fixes each tile's grid
     * position, and the labels are the keys the click listener in onCreate compares against.
     */
    private void setupGrid() {

        //NOTIFICATION GRID DATA
        HomeGrid notification = new HomeGrid();
        notification.setText("Notifications");
        notification.setImage(R.mipmap.ic_notification);
        notification.setStartColor("#F6B456");
        notification.setEndColor("#FA6833");
        mGridList.add(notification);

        //CIRCULAR GRID DATA
        HomeGrid circular = new HomeGrid();
        circular.setText("Circular");
        circular.setImage(R.mipmap.ic_circular);
        circular.setStartColor("#85CAF7");
        circular.setEndColor("#44A4EE");
        mGridList.add(circular);

        //ATTENDANCE GRID DATA
        HomeGrid attendance = new HomeGrid();
        attendance.setText("Attendance");
        attendance.setImage(R.mipmap.ic_attendance);
        attendance.setStartColor("#F89537");
        attendance.setEndColor("#FD7819");
        mGridList.add(attendance);

        //TIME TABLE GRID DATA
        HomeGrid timeTable = new HomeGrid();
        timeTable.setText("Time Table");
        timeTable.setImage(R.mipmap.ic_time_table);
        timeTable.setStartColor("#DB5586");
        timeTable.setEndColor("#F74B6B");
        mGridList.add(timeTable);

        //FEE PAYMENT GRID DATA
        HomeGrid feePayment = new HomeGrid();
        feePayment.setText("Fee Payment");
        feePayment.setImage(R.mipmap.ic_fee_payment);
        feePayment.setStartColor("#097FD8");
        feePayment.setEndColor("#18E9EB");
        mGridList.add(feePayment);

        //EXAM GRID DATA
        HomeGrid exam = new HomeGrid();
        exam.setText("Exams");
        exam.setImage(R.mipmap.ic_exam);
        exam.setStartColor("#F26138");
        exam.setEndColor("#F9B229");
        mGridList.add(exam);

        //GALLERY GRID DATA
        HomeGrid gallery = new HomeGrid();
        gallery.setText("Gallery");
        gallery.setImage(R.mipmap.ic_gallery);
        gallery.setStartColor("#5C58E3");
        gallery.setEndColor("#961AFF");
        mGridList.add(gallery);

        //PROFILE GRID DATA
        HomeGrid profile = new HomeGrid();
        profile.setText("Profile");
        profile.setImage(R.mipmap.ic_profile);
        profile.setStartColor("#17A3F8");
        profile.setEndColor("#457FE7");
        mGridList.add(profile);

        //SUPPORT GRID DATA
        HomeGrid support = new HomeGrid();
        support.setText("Support");
        support.setImage(R.mipmap.ic_support);
        support.setStartColor("#85CAF7");
        support.setEndColor("#44A4EE");
        mGridList.add(support);

        HomeGridAdapter adapter = new HomeGridAdapter(HomeActivityNew.this, mGridList);
        mGridView.setAdapter(adapter);
    }

    /**
     * Inflates the action bar menu whose logout item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //USE "menu_main.xml" FILE FOR ACTION BAR MENU
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_logout) { //IF CLICKED ON LOGOUT

            // The flags are written as the string "false", not as booleans, and each edit is
            // committed synchronously before the login screen starts.
            mPrefs.edit().putString("is_logged_in", "false").commit();
            mPrefs.edit().putString("child_selected", "false").commit();

            startActivity(new Intent(HomeActivityNew.this, LoginActivity.class));
            // finish removes this screen, so Back from the login screen does not return here.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the parent's user id to the current-year endpoint, and when the reply's message field
     * is "success", saves its result under current_year, which LeaveActivity later sends as year.
     * Any other message is dropped silently. A reply that is not JSON, or lacks these fields,
     * raises JSONException and shows a retry alert.
     */
    private void getCurrentYear() {

        //CALLING METHOD TO SHOW LOADING DIALOG ANIMATION
        mLoading.startAnim(HomeActivityNew.this);

        //ADDING ALL REQUIRED PARAMETERS TO POST TO THE SERVER
        HashMap<String, String> params = new HashMap<>();
        // An absent user_id is sent as an empty string rather than left out.
        params.put("parentid", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(HomeActivityNew.this, params, Singleton.getInstance().getUrlCurrentYear(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                //CALLING METHOD TO STOP LOADING DIALOG ANIMATION
                mLoading.stopAnim();

                Log.d("current_year", response);
                //HANDLING JSON ELEMENTS
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getString("message").equals("success")){
                        mPrefs.edit().putString("current_year",
                                object.getString("result")).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(HomeActivityNew.this, "Something went wrong!" +
                            "\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {

                //CALLING METHOD TO STOP LOADING DIALOG ANIMATION
                mLoading.stopAnim();
                mHandle.handleError(HomeActivityNew.this, error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        super.onResume();

        // Read on every resume rather than once in onCreate, so the header follows whichever
        // student is currently stored.
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        Typeface type = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        mTextViewName.setTypeface(type);

        // With student_class "5" and student_section "A", this shows: Class : 5   Section : "A".
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "")
                + "   Section : \"" + mPrefs.getString("student_section",
                "") + "\"");

        // Resets to the placeholder first, so a previous student's photo is not left showing when
        // the current one has no image; Glide replaces it once the stored image loads.
        mImageViewChild.setImageResource(R.mipmap.ic_user);

        if(!mPrefs.getString("student_image", "").equals("")){

            Glide.with(HomeActivityNew.this)
                    .load(mPrefs.getString("student_image", ""))
                    .into(mImageViewChild);
        }

        // student_bg selects one of three backgrounds: "1" (also used when the key is unset), "2"
        // and "0"; any other value leaves the current background unchanged.
        if(mPrefs.getString("student_bg", "1").equals("1")){
            mChildLayout.setBackgroundResource(R.drawable.child_select_bg1);
        }
        else if(mPrefs.getString("student_bg", "1").equals("2")){
            mChildLayout.setBackgroundResource(R.drawable.child_select_bg2);
        }
        else if(mPrefs.getString("student_bg", "1").equals("0")){
            mChildLayout.setBackgroundResource(R.drawable.child_select_bg3);
        }

        mButtonSwitch.setOnClickListener(this);
        mButtonView.setOnClickListener(this);

        // Hides the switch button when single_child is stored as "true", so ChildListActivity is
        // not offered from here.
        if(mPrefs.getString("single_child", "").equals("true")){
            mButtonSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Switch opens ChildListActivity with type "school", and View opens the profile screen,
        // the same target as the Profile tile.
        switch(view.getId()){
            case R.id.activity_home_new_button_switch:
                Intent intentSwitch = new Intent(HomeActivityNew.this, ChildListActivity.class);
                intentSwitch.putExtra("type", "school");
                startActivity(intentSwitch);
                break;
            case R.id.activity_home_new_button_view:
                startActivity(new Intent(HomeActivityNew.this, ProfileActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it first asks whether to log out as well. Both exit
        // buttons call HomeActivityNew.super.onBackPressed, because a plain onBackPressed call
        // here would reach this override again and reopen the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivityNew.this, R.style.RightButtonsDialog);
        builder.setMessage("Are you sure you want to exit?");

        builder.setPositiveButton("Logout & Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                // Logout & Exit clears the same two flags as the menu logout before leaving, while
                // Just Exit leaves them untouched.
                mPrefs.edit().putString("is_logged_in", "false").commit();
                mPrefs.edit().putString("child_selected", "false").commit();
                HomeActivityNew.super.onBackPressed();
            }
        });

        builder.setNegativeButton("Just Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                HomeActivityNew.super.onBackPressed();
            }
        });

        // Cancel only closes the dialog and keeps this screen open.
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity;
        // without it, the interceptor configured in onCreate would not apply.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
