/*
 * Shows the signed-in parent's details and their children, then stores the chosen child in the
 * default shared preferences and opens the matching dashboard. onCreate sets up fonts and views,
 * then calls callChildrenApi only if the network is up. The response handler fills the parent
 * panel. With exactly one child it picks that child at once; otherwise it builds one clickable row
 * per child. Both paths write the same student keys, set child_type from class_group and start the
 * dashboard in a fresh task before finishing. Back navigation asks whether to log out only when
 * the launching intent carries a coming_from extra.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.prilania.parent.R;
import com.prilania.parent.adapters.ChildListAdapter;
import com.prilania.parent.models.Child;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildListActivity extends AppCompatActivity{

    /**
     * Default shared preferences; it holds user_id as input and receives the selected student's
     * fields, the login flags and child_type as output.
     */
    private SharedPreferences mPrefs;
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheck;
    private HandleVolleyError mHandle;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private TextView mFatherName;
    private TextView mMotherName;
    private TextView mFatherPhone;
    private TextView mMotherPhone;
    private LinearLayout mLayoutMain;
    private LinearLayout mListView;
    private LinearLayout mParentLayout;
    private LinearLayout mFatherLayout;
    private LinearLayout mMotherLayout;
    /**
     * Children parsed from the response; a row's click handler indexes this list with the row's
     * position, so list order must match row order.
     */
    private List<Child> mChildList;
    private ImageView mFatherImage;
    private ImageView mMotherImage;
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewPump must be initialised before setContentView so the inflation below goes through
        // the Calligraphy interceptor and gets the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_child_list);

        setSupportActionBar((Toolbar)findViewById(R.id.activity_child_list_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Select Child");

        Toolbar toolbar = findViewById(R.id.activity_child_list_toolbar);
        TextView toolbarTitle = null;
        // Every TextView directly under the toolbar gets the font, which covers the title view the
        // toolbar creates for setTitle; toolbarTitle ends up pointing at the last one found.
        for(int i = 0; i < toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);

            // Apply the font to the Toolbar's title TextView
            if(child instanceof TextView) {
                toolbarTitle = (TextView)child;
                CalligraphyUtils.applyFontToTextView(toolbarTitle, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must run before the network check, because mCheck, mDisplay and the other helpers are
        // created in initializeViews.
        initializeViews();

        type = getIntent().getStringExtra("type");

        if(mCheck.isNetworkAvailable(this)){

            callChildrenApi();

        }else{

            mDisplay.displayAlert(this,
                    "Network connection unavailable!\nPlease check your network connection...");

        }
    }

    private void initializeViews(){

        mLayoutMain = findViewById(R.id.activity_child_list_main_layout);
        mListView = findViewById(R.id.activity_child_list_listview);
        mFatherImage = findViewById(R.id.activity_child_list_father_image);
        mMotherImage = findViewById(R.id.activity_child_list_mother_image);
        mFatherName = findViewById(R.id.activity_child_list_textview_father_name);
        mMotherName = findViewById(R.id.activity_child_list_textview_mother_name);
        mFatherPhone = findViewById(R.id.activity_child_list_textview_father_phone);
        mMotherPhone = findViewById(R.id.activity_child_list_textview_mother_phone);
        mParentLayout = findViewById(R.id.activity_child_list_parent_layout);
        mFatherLayout = findViewById(R.id.activity_child_list_father_layout);
        mMotherLayout = findViewById(R.id.activity_child_list_mother_layout);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);

        mChildList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void callChildrenApi(){

        // The loading animation is stopped in both onResponse and onError, so every request path
        // ends it.
        mLoading.startAnim(this);

        HashMap<String, String> header = new HashMap<>();
        // The parent id is sent as a header; if user_id was never stored, an empty string is sent.
        header.put("parentid", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(this, header, Singleton.getInstance().getUrlChildren(), new VolleyResponseListener() {

            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();

                Log.d("children", response);

                try{

                    JSONObject jsonObject = new JSONObject(response);

                    // The deactivation check runs before the status check. It clears is_logged_in
                    // and child_selected in one commit and shows an alert that finishes the
                    // activity.
                    if(jsonObject.getString("msg").contains("Parent app deactivated")){

                        mPrefs.edit()
                                .putString("is_logged_in", "false")
                                .putString("child_selected", "false").commit();

                        mDisplay.displayAlertAndFinish(ChildListActivity.this, "Alert!", jsonObject.getString("msg"));

                    }

                    if(jsonObject.getString("status").equals("success")){

                        JSONArray jsonArrayChild = jsonObject.getJSONArray("childlist");
                        JSONArray jsonArrayParent = jsonObject.getJSONArray("parentdetails");

                        // Only the first entry of parentdetails is used; an empty array leaves the
                        // parent panel hidden.
                        if(jsonArrayParent.length() > 0){

                            mParentLayout.setVisibility(View.VISIBLE);

                            JSONObject json = jsonArrayParent.getJSONObject(0);

                            mFatherName.setText(json.getString("fathername"));

                            // The father and mother sub-layouts are only ever made visible here,
                            // so a parent with an empty name keeps whatever visibility the layout
                            // declares.
                            if(!json.getString("fathername").equals(""))
                                mFatherLayout.setVisibility(View.VISIBLE);

                            if(!json.getString("mothername").equals(""))
                                mMotherLayout.setVisibility(View.VISIBLE);

                            mMotherName.setText(json.getString("mothername"));
                            mFatherPhone.setText(json.getString("fatherphonenumber"));
                            // An empty phone number is shown as N/A. For example,
                            // fatherphonenumber "" first sets the text to "" and then replaces it
                            // with N/A.
                            if(json.getString("fatherphonenumber").equals("")) mFatherPhone.setText("N/A");

                            mMotherPhone.setText(json.getString("motherphonenumber"));
                            if(json.getString("motherphonenumber").equals("")) mMotherPhone.setText("N/A");

                            // The placeholder icon is set first, and Glide replaces it only when a
                            // photo URL is non-empty, so a missing photo still shows an icon.
                            mFatherImage.setImageResource(R.mipmap.ic_user);
                            mMotherImage.setImageResource(R.mipmap.ic_user);

                            if(!json.getString("fatherphoto").equals("")){

                                Glide.with(ChildListActivity.this)
                                        .load(json.getString("fatherphoto"))
                                        .into(mFatherImage);
                            }

                            if(!json.getString("motherphoto").equals("")){

                                Glide.with(ChildListActivity.this)
                                        .load(json.getString("motherphoto"))
                                        .into(mMotherImage);
                            }
                        }

                        // Exactly one child is selected at once without showing the list. Zero or
                        // several children go to the else branch; zero gives a visible but empty
                        // list.
                        if(jsonArrayChild.length() == 1){

                            JSONObject json = jsonArrayChild.getJSONObject(0);

                            SharedPreferences.Editor editor = mPrefs.edit();

                            editor.putString("student_id", json.getString("id"));
                            editor.putString("student_name", json.getString("name"));
                            editor.putString("student_image", json.getString("photo"));
                            editor.putString("student_class", json.getString("class"));
                            editor.putString("student_section", json.getString("section"));
                            // student_bg is written only on this single-child path, not when a row
                            // is tapped.
                            editor.putString("student_bg", "1");
                            editor.putString("student_class_id", json.getString("class_id"));
                            editor.putString("student_section_id", json.getString("section_id"));
                            editor.putString("branch_id", json.getString("branch_id"));
                            editor.putString("class_group", json.getString("class_group"));
                            editor.commit();

                            editor.putString("child_selected", "true").commit();
                            editor.putString("single_child", "true").commit();

                            // class_group "1" means the Montessori dashboard. Any other value,
                            // such as "2", sets child_type to school and opens HomeActivity.
                            if(json.getString("class_group").equals("1")) {

                                editor.putString("child_type", "montessori")
                                        .putString("branch_id", json.getString("branch_id")).commit();

                                Intent intent = new Intent(ChildListActivity.this, MontessoriDashboardActivity.class);
                                // Clearing the task makes the dashboard the new root, so back from
                                // it cannot return to this selection screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }else{

                                editor.putString("child_type", "school").commit();

                                Intent intent = new Intent(ChildListActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }

                            // Finishing here also ends this activity within the current task,
                            // since startActivity returns before the new screen appears.
                            ChildListActivity.this.finish();

                        }else{

                            mLayoutMain.setVisibility(View.VISIBLE);

                            // Every field is read with getString, so a child object missing any of
                            // these keys throws JSONException. That aborts the whole list and
                            // shows the generic error alert.
                            for(int i = 0; i < jsonArrayChild.length(); i++){

                                JSONObject json = jsonArrayChild.getJSONObject(i);

                                Child child = new Child();
                                child.setStudentId(json.getString("id"));
                                child.setName(json.getString("name"));
                                child.setImage(json.getString("photo"));
                                child.setSclass(json.getString("class"));
                                child.setSection(json.getString("section"));
                                child.setClassId(json.getString("class_id"));
                                child.setSectionId(json.getString("section_id"));
                                child.setBranchId(json.getString("branch_id"));
                                child.setClassGroup(json.getString("class_group"));

                                mChildList.add(child);
                            }

                            ChildListAdapter adapter = new ChildListAdapter(ChildListActivity.this, mChildList);

                            // Rows are inflated eagerly through the adapter with no recycled view
                            // and added to a plain LinearLayout. Every child gets its own view and
                            // its own click listener.
                            for(int i = 0; i < adapter.getCount(); i++){

                                // The loop index is copied into a final local so the anonymous
                                // listener can capture the position of its own row.
                                final int finalI = i;

                                View row = adapter.getView(i, null, mListView);

                                row.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The same list backs the adapter, so position finalI here
                                        // is the child drawn in that row.
                                        Child child = mChildList.get(finalI);

                                        SharedPreferences.Editor editor = mPrefs.edit();
                                        editor.putString("student_id", child.getStudentId());
                                        editor.putString("student_name", child.getName());
                                        editor.putString("student_image", child.getImage());
                                        editor.putString("student_class", child.getSclass());
                                        editor.putString("student_section", child.getSection());
                                        editor.putString("student_class_id", child.getClassId());
                                        editor.putString("student_section_id", child.getSectionId());
                                        editor.putString("branch_id", child.getBranchId());
                                        editor.putString("class_group", child.getClassGroup());
                                        editor.commit();

                                        editor.putString("child_selected", "true").commit();
                                        // single_child is false on this path, while the one-child
                                        // path sets it to true; that records whether the user
                                        // actually chose between children.
                                        editor.putString("single_child", "false").commit();

                                        if(child.getClassGroup().equals("1")) {

                                            editor.putString("child_type", "montessori")
                                                    .putString("branch_id", child.getBranchId()).commit();

                                            Intent intent = new Intent(ChildListActivity.this, MontessoriDashboardActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);

                                        }else{

                                            editor.putString("child_type", "school").commit();

                                            Intent intent = new Intent(ChildListActivity.this, HomeActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);

                                        }

                                        ChildListActivity.this.finish();

                                    }
                                });

                                mListView.addView(row);
                            }
                        }
                    }

                }catch(JSONException e){

                    // Covers malformed JSON and any missing key such as msg, status, childlist or
                    // parentdetails; the user only sees the generic alert.
                    e.printStackTrace();

                    mDisplay.displayAlert(ChildListActivity.this, "Something went wrong!\nPlease try again...");

                }
            }

            @Override
            public void onError(VolleyError error) {

                mLoading.stopAnim();

                // Network and HTTP failures go to the shared handler instead of the JSON error
                // alert.
                mHandle.handleError(ChildListActivity.this, error);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The exit dialog appears only when the launching intent carries a coming_from extra.
        // Without it, back simply finishes this screen.
        if(getIntent().getStringExtra("coming_from") != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ChildListActivity.this, R.style.RightButtonsDialog);
            builder.setMessage("Are you sure you want to exit?");
            builder.setPositiveButton("Logout & Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // Logging out clears is_logged_in and child_selected. Each is written with its
                    // own commit before the default back action runs.
                    mPrefs.edit().putString("is_logged_in", "false").commit();
                    mPrefs.edit().putString("child_selected", "false").commit();

                    // Calls the framework's back handling directly, because calling onBackPressed
                    // here would re-enter this override and show the dialog again.
                    ChildListActivity.super.onBackPressed();
                }
            });

            builder.setNegativeButton("Just Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    ChildListActivity.super.onBackPressed();
                }
            });

            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();

        }else{

            finish();

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity;
        // without it, the interceptor set up in onCreate would not apply here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
