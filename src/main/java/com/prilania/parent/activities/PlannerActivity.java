/*
 * Shows the student's planner as an expandable list grouped by planning date. onCreate sets the
 * font, builds the toolbar and helpers in initializeViews, then calls callPlanerApi if a network
 * is available. callPlanerApi posts the student and parent ids from default SharedPreferences
 * while a progress dialog shows. It turns the JSON reply into PlanGroupBean groups, each holding
 * PlannerBean entries with their SubTrackBean submodules, which PlanExpandAdapter displays with
 * every group expanded. Network, server, parse and deactivation cases are reported through
 * DisplayAlert1.
 */
package com.prilania.parent.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.PlanExpandAdapter;
import com.prilania.parent.models.PlanGroupBean;
import com.prilania.parent.models.PlannerBean;
import com.prilania.parent.models.SubTrackBean;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert1;
import com.prilania.parent.utilities.HandleVolley;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlannerActivity extends AppCompatActivity {

    //init
    private ListView mListView;
    /**
     * Reassigned for each date group during parsing, so after a response it refers only to the
     * last group's entries.
     */
    private List<PlannerBean> mPlanerBeanList;
    /**
     * Cleared and refilled on each successful response; this is the list given to the adapter.
     */
    private List<PlanGroupBean> mPlanGroupBeanList;
    private ExpandableListView mExpandableListView;
    private CheckNetworkConnection mCheckNetworkConnection;
    private HandleVolley mHandleVolley;
    /**
     * Created once and reused: shown before the request and dismissed in both callbacks.
     */
    private ProgressDialog mProgressDialog;
    private DisplayAlert1 mDisplayAlert;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set custom font
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("PatrickHandRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // The ViewPump.init above is process-wide and replaces any font another activity set, so
        // it must come before setContentView for this layout to use PatrickHandRegular.
        setContentView(R.layout.activity_planner);
        // Creates the helpers used by the network check and the request below, so it must run
        // first.
        initializeViews();
        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
            callPlanerApi();
        } else {
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
        }
    }

    //initialize all views
    private void initializeViews() {
        //set toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.activity_planner_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle("  " + "Planner");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//back button
        //font set to title
        Toolbar toolbar = findViewById(R.id.activity_planner_toolbar);

        // The toolbar creates its title view in code rather than inflating it, so the font is set
        // on it directly; this runs after setTitle, which creates that view.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CalligraphyUtils.applyFontToTextView(textView, TypefaceUtils.load(getAssets(), "PatrickHandRegular.ttf"));
            }
        }

        mListView = findViewById(R.id.activity_planner_listView);
        mPlanerBeanList = new ArrayList<>();
        mPlanGroupBeanList = new ArrayList<>();
        mExpandableListView = findViewById(R.id.activity_planner_expandable_listView);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(this);
        mDisplayAlert = new DisplayAlert1();
        mApiRequest = new ApiRequest(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    //calling planner api
    private void callPlanerApi() {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();
        Map<String, String> tileParams = new HashMap<>();
        // Preference keys that are absent are sent as empty strings.
        tileParams.put("student_id", mPrefs.getString("student_id", ""));
        tileParams.put("parent_login_id", mPrefs.getString("user_id", ""));
        mApiRequest.getApiResponse(PlannerActivity.this, tileParams, Singleton.getInstance().getUrlPlanner(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                // A null body skips parsing and goes straight to the fetch error alert.
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        Log.d("Planner Success", response);
                        // A missing "msg" key throws and ends in the parse error alert. On
                        // deactivation the login and child flags are written synchronously with
                        // commit before the alert, and the code then goes on to the status check.
                        if (object.getString("msg").contains("Parent app deactivated")) {
                            mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                            //show alert
                            mDisplayAlert.ShowAlertAndFinish(PlannerActivity.this, "Alert!", object.getString("msg"));
                        }
                        // Status is compared case-insensitively, so "YES" or "Yes" also count as
                        // success.
                        if (object.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = object.getJSONArray("planning_date");
                            mPlanGroupBeanList.clear();
                            // Each planning_date entry holds a group array of modules, and each
                            // module holds a submodules array; a missing key anywhere throws to
                            // the parse error alert, and no adapter is set for that response.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                PlanGroupBean planGroupBean = new PlanGroupBean();
                                planGroupBean.setCompletedDate(jsonObject.getString("planning_date"));
                                //each date group gets its own planner list
                                mPlanerBeanList = new ArrayList<>();
                                JSONArray groupArr = jsonObject.getJSONArray("group");
                                for (int j = 0; j < groupArr.length(); j++) {
                                    JSONObject groupObj = groupArr.getJSONObject(j);
                                    PlannerBean plannerBean = new PlannerBean();
                                    plannerBean.setId(groupObj.getString("id"));
                                    plannerBean.setBatch(groupObj.getString("batch"));
                                    plannerBean.setCurriculumName(groupObj.getString("curriculum_name"));
                                    plannerBean.setModuleName(groupObj.getString("module_name"));
                                    plannerBean.setLevel(groupObj.getString("module_difficultylevel"));
                                    JSONArray subModuleArr = groupObj.getJSONArray("submodules");
                                    List<SubTrackBean> submodules = new ArrayList<>();
                                    for (int k = 0; k < subModuleArr.length(); k++) {
                                        JSONObject subObj = subModuleArr.getJSONObject(k);
                                        SubTrackBean subTrackBean = new SubTrackBean();
                                        subTrackBean.setSubModule(subObj.getString("submodule_name"));
                                        subTrackBean.setLesson(subObj.getString("lesson_name"));
                                        subTrackBean.setLevel(subObj.getString("difficulty_level"));
                                        submodules.add(subTrackBean);
                                    }
                                    plannerBean.setmSubTrackBeanList(submodules);
                                    mPlanerBeanList.add(plannerBean);
                                }
                                planGroupBean.setmPlannerBeanList(mPlanerBeanList);
                                mPlanGroupBeanList.add(planGroupBean);
                            }
                            Log.d("size", "" + mPlanGroupBeanList.size());
                            // Every group is expanded right after the adapter is set, so all
                            // planner entries show without tapping.
                            PlanExpandAdapter adapter = new PlanExpandAdapter(PlannerActivity.this, mPlanGroupBeanList);
                            mExpandableListView.setAdapter(adapter);
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                mExpandableListView.expandGroup(i);
                            }
                            // Checked after the adapter is set, so an empty reply still gets an
                            // empty adapter before the alert.
                            if (mPlanGroupBeanList.isEmpty()) {
                                mDisplayAlert.ShowAlertAndFinish(PlannerActivity.this, "Oops!", "No data found...");
                            }
                        } else {
                            mDisplayAlert.ShowAlert(PlannerActivity.this, "Failed!", "Something went wrong at server side");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(PlannerActivity.this, "oh! Error", "Unable to parse json data");
                    }
                } else {
                    mDisplayAlert.ShowAlert(PlannerActivity.this, "oh! Error", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                Log.d("Planner Fail===>", error.toString());
                mProgressDialog.dismiss();
                // handleError turns the Volley error into the message text shown in the alert.
                mDisplayAlert.ShowAlert(PlannerActivity.this, "oh! Error", mHandleVolley.handleError(error));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            // Returning true consumes the event, so super is not called for home.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //press back button
    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish, so the given animation pair replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_fast, R.anim.move_fast);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation here, so the
        // PatrickHandRegular setup applies to this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
