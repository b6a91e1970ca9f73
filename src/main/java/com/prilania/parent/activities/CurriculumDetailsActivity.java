/*
 * Shows a student's track-of-work records for one curriculum, one academic year at a time, picked
 * from three year tabs. onCreate takes the curriculum id from the intent, labels and colors the
 * tabs from the cached "color_json" preference, and loads the year at index 2 first. Tapping a tab
 * moves the marker image to it and requests again, using that tab's label text as the year.
 * callTrackWorkApi sends curriculum, parent, student and year, parses the reply into TrackWorkBean
 * items with nested SubTrackBean lists, and binds them to the ListView through a fresh
 * TrackWorkAdapter.
 */
package com.prilania.parent.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.CurriculumAdapter;
import com.prilania.parent.adapters.TrackWorkAdapter;
import com.prilania.parent.models.CurriculumBean;
import com.prilania.parent.models.SubTrackBean;
import com.prilania.parent.models.TrackWorkBean;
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

public class CurriculumDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    private ProgressDialog mProgressDialog;
    private DisplayAlert1 mDisplayAlert;
    private CheckNetworkConnection mCheckNetworkConnection;
    private ListView mListView;
    private LinearLayout mLinearLayoutFresher, mLinearLayoutJunior, mLinearLayoutSenior;
    private TextView mTextViewFresher, mTextViewJunior, mTextViewSenior;
    private ImageView mImageViewFresher, mImageViewJunior, mImageViewSenior;
    private SharedPreferences mPrefs;
    private List<CurriculumBean> mCurriculumBeanList;
    /**
     * Holds the rows of the most recent successful request; it is cleared and refilled on each
     * "yes" response, so rows from different years never mix.
     */
    private List<TrackWorkBean> mTrackWorkBeanList;
    private CurriculumAdapter mCurriculumAdapter;

    /**
     * Stays empty when the intent has no "curriculum_id" extra, and is then sent as an empty
     * parameter.
     */
    private String mCurriculumId = "";
    private String mCurriculumName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interceptor is installed before setContentView so views inflated from the layout get
        // the default font; attachBaseContext supplies the wrapping context it needs.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("PatrickHandRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_curriculum_details);

        // Must run before the preference parsing below, because it creates
        // mCheckNetworkConnection, mDisplayAlert and mPrefs, which that code and callTrackWorkApi
        // use.
        initializeViews();

        // Both extras are read only when the id is present; the name may still come back null if
        // only the id was passed.
        if (getIntent().getStringExtra("curriculum_id") != null) {
            mCurriculumId = getIntent().getStringExtra("curriculum_id");
            mCurriculumName = getIntent().getStringExtra("curriculum_name");
        }

        try {
            SharedPreferences mAppPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // With the empty default, new JSONObject throws a JSONException, which is caught
            // below, so no tab is labelled and no request is made.
            String colorCode = mAppPreferences.getString("color_json", "");

            JSONObject colorObject = new JSONObject(colorCode);
            // A missing "status" key also throws and skips everything up to the catch.
            if (colorObject.getString("status").equalsIgnoreCase("yes")) {
                JSONArray yearsArray = colorObject.getJSONArray("colorcode");

                if (yearsArray != null && yearsArray.length() > 0) {
                    if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                        // the third entry (fresher year) is loaded first
                        JSONObject year = yearsArray.getJSONObject(2);
                        String acyear = year.getString("year");
                        callTrackWorkApi(acyear);
                    } else {
                        mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                    }

                    // Index 0 fills the senior tab, 1 the junior tab and 2 the fresher tab; later
                    // entries are ignored. Example: years "Y0", "Y1", "Y2" label senior Y0, junior
                    // Y1 and fresher Y2, and Y2 is the one requested above.
                    for (int i = 0; i < yearsArray.length(); i++) {
                        JSONObject yearObject = yearsArray.getJSONObject(i);

                        if (i == 0) {
                            mTextViewSenior.setText(yearObject.getString("year"));
                            // An empty color_code keeps the layout's background, while a value
                            // Color.parseColor rejects throws IllegalArgumentException, which ends
                            // the loop and leaves the remaining tabs unlabelled.
                            if (!yearObject.getString("color_code").isEmpty())
                                mLinearLayoutSenior.setBackgroundColor(Color.parseColor(yearObject.getString("color_code")));
                        } else if (i == 1) {
                            mTextViewJunior.setText(yearObject.getString("year"));
                            if (!yearObject.getString("color_code").isEmpty())
                                mLinearLayoutJunior.setBackgroundColor(Color.parseColor(yearObject.getString("color_code")));
                        } else if (i == 2) {
                            mTextViewFresher.setText(yearObject.getString("year"));
                            if (!yearObject.getString("color_code").isEmpty())
                                mLinearLayoutFresher.setBackgroundColor(Color.parseColor(yearObject.getString("color_code")));
                        }

                    }
                }
            }


        } catch (JSONException | IllegalArgumentException e) {
            // Parse and color errors are only logged; the screen keeps whatever tabs were set
            // before the failure.
            e.printStackTrace();
        }

        // Listeners are attached outside the try, so tabs stay clickable even when the preference
        // failed to parse; a click then requests whatever text the tab's label holds.
        mLinearLayoutFresher.setOnClickListener(this);
        mLinearLayoutJunior.setOnClickListener(this);
        mLinearLayoutSenior.setOnClickListener(this);
    }

    private void initializeViews() {
        Toolbar mToolbar = findViewById(R.id.activity_curriculum_details_toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar just above makes getSupportActionBar return this toolbar's bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle("  Curriculum Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Toolbar toolbar = findViewById(R.id.activity_curriculum_details_toolbar);
        // Applies the font to every direct TextView child of the toolbar, which includes the title
        // set above.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                CalligraphyUtils.applyFontToTextView(textView, TypefaceUtils.load(getAssets(), "PatrickHandRegular.ttf"));
            }
        }

        mListView = findViewById(R.id.activity_curriculum_details_listView);

        mLinearLayoutFresher = findViewById(R.id.activity_curriculum_details_ll_fresher);
        mLinearLayoutJunior = findViewById(R.id.activity_curriculum_details_ll_junior);
        mLinearLayoutSenior = findViewById(R.id.activity_curriculum_details_ll_senior);

        mTextViewFresher = findViewById(R.id.activity_curriculum_details_textView_fresher);
        mTextViewJunior = findViewById(R.id.activity_curriculum_details_textView_junior);
        mTextViewSenior = findViewById(R.id.activity_curriculum_details_textView_senior);

        mImageViewFresher = findViewById(R.id.activity_curriculum_details_imageView_fresher);
        mImageViewJunior = findViewById(R.id.activity_curriculum_details_imageView_junior);
        mImageViewSenior = findViewById(R.id.activity_curriculum_details_imageView_senior);

        // Both lists exist before any request, so the response callback can clear and fill
        // mTrackWorkBeanList without a null check.
        mCurriculumBeanList = new ArrayList<>();
        mTrackWorkBeanList = new ArrayList<>();

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest(this);
        mHandleVolley = new HandleVolley();
        // One dialog is reused for every request; each callback path dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mDisplayAlert = new DisplayAlert1();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Called from onCreate with the index-2 year and from onClick with the tapped tab's label;
     * each call shows the dialog and replaces the list contents on success.
     */
    private void callTrackWorkApi(String year) {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("curriculum_id", mCurriculumId);
        // Missing "user_id" or "student_id" preferences are sent as empty strings.
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("acyear", year);

        mApiRequest.getApiResponse(CurriculumDetailsActivity.this, params, Singleton.getInstance().getUrlTrackWork(), new VolleyResponseListener() {
            @Override
            public void onResponse(String body) {
                // Dismissed first so that every outcome of the response, including the early
                // return, closes the dialog.
                mProgressDialog.dismiss();
                Log.d("Track Success", body);
                if (body != null) {
                    try {
                        JSONObject trackOfWorkObject = new JSONObject(body);

                        // Checked before "status", so a deactivation message wins whatever the
                        // status says; a reply without "msg" throws and ends in the parse-error
                        // alert.
                        if (trackOfWorkObject.getString("msg").contains("Parent app deactivated")){

                            // commit writes the flags synchronously, so they are stored before the
                            // alert finishes the activity.
                            mPrefs.edit()
                                    .putString("is_logged_in", "false")
                                    .putString("child_selected", "false")
                                    .commit();

                            mDisplayAlert.ShowAlertAndFinish(CurriculumDetailsActivity.this, "Alert!", trackOfWorkObject.getString("msg"));
                            return;
                        }

                        if (trackOfWorkObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray trackWorkArray = trackOfWorkObject.getJSONArray("track_of_work");

                            // Cleared before refilling so rows from the previously selected year
                            // do not remain.
                            mTrackWorkBeanList.clear();
                            for (int i = 0; i < trackWorkArray.length(); i++) {
                                JSONObject trackWorkObject = trackWorkArray.getJSONObject(i);

                                TrackWorkBean trackWorkBean = new TrackWorkBean();
                                trackWorkBean.setId(trackWorkObject.getString("id"));
                                trackWorkBean.setBatch(trackWorkObject.getString("batch"));
                                trackWorkBean.setCompletedDate(trackWorkObject.getString("complete_date"));
                                trackWorkBean.setCurriculumName(trackWorkObject.getString("curriculum_name"));
                                trackWorkBean.setModuleName(trackWorkObject.getString("module_name"));
                                trackWorkBean.setLevel(trackWorkObject.getString("module_difficultylevel"));

                                // Every record must carry a "submodule" array, or the whole reply
                                // goes to the parse-error alert; an empty array gives the record
                                // an empty sub-list.
                                JSONArray subTrackArray = trackWorkObject.getJSONArray("submodule");

                                List<SubTrackBean> subTrackBeans = new ArrayList<>();

                                for (int j = 0; j < subTrackArray.length(); j++) {
                                    JSONObject subTrackObject = subTrackArray.getJSONObject(j);

                                    SubTrackBean subTrackBean = new SubTrackBean();
                                    subTrackBean.setSubModule(subTrackObject.getString("submodule_name"));
                                    subTrackBean.setLesson(subTrackObject.getString("lesson_name"));
                                    subTrackBean.setLevel(subTrackObject.getString("difficulty_level"));
                                    subTrackBeans.add(subTrackBean);
                                }

                                trackWorkBean.setmSubTrackBeanList(subTrackBeans);
                                mTrackWorkBeanList.add(trackWorkBean);
                            }

                            // A new adapter is set on each successful reply, replacing the one
                            // from the previous year.
                            TrackWorkAdapter trackWorkAdapter = new TrackWorkAdapter(CurriculumDetailsActivity.this, mTrackWorkBeanList);
                            mListView.setAdapter(trackWorkAdapter);

                        } else {
                            // Any status other than "yes" leaves the list showing its previous
                            // adapter and rows.
                            mDisplayAlert.ShowAlert(CurriculumDetailsActivity.this, "Failed!", "Something went wrong at server side");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(CurriculumDetailsActivity.this, "oh! Error", "Unable to parse json data");
                    }
                } else {
                    mDisplayAlert.ShowAlert(CurriculumDetailsActivity.this, "oh! Error", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                Log.d("Track Fail===>", error.toString());
                mProgressDialog.dismiss();
                // handleError turns the Volley error into the message text shown in the alert.
                mDisplayAlert.ShowAlert(CurriculumDetailsActivity.this, "oh! Error", mHandleVolley.handleError(error));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar up arrow through onBackPressed so both exits use the same transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Runs after finish so the given animations apply to leaving this screen.
        overridePendingTransition(R.anim.slide_fast, R.anim.move_fast);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor set up in onCreate act on layout
        // inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Each case shows the marker image of the tapped tab and hides the other two, even when
        // offline, then requests the trimmed label text of that tab as the year.
        switch (v.getId()) {
            case R.id.activity_curriculum_details_ll_fresher:
                mImageViewJunior.setVisibility(View.INVISIBLE);
                mImageViewSenior.setVisibility(View.INVISIBLE);
                mImageViewFresher.setVisibility(View.VISIBLE);

                if (mCheckNetworkConnection.isNetworkAvailable(CurriculumDetailsActivity.this)) {
                    String year = mTextViewFresher.getText().toString().trim();
                    callTrackWorkApi(year);
                } else {
                    mDisplayAlert.ShowAlert(CurriculumDetailsActivity.this, "Network Error", "Please check your internet connection!");
                }
                break;

            case R.id.activity_curriculum_details_ll_junior:
                mImageViewFresher.setVisibility(View.INVISIBLE);
                mImageViewSenior.setVisibility(View.INVISIBLE);
                mImageViewJunior.setVisibility(View.VISIBLE);
                if (mCheckNetworkConnection.isNetworkAvailable(CurriculumDetailsActivity.this)) {
                    String year = mTextViewJunior.getText().toString().trim();
                    callTrackWorkApi(year);
                } else {
                    mDisplayAlert.ShowAlert(CurriculumDetailsActivity.this, "Network Error", "Please check your internet connection!");
                }
                break;

            case R.id.activity_curriculum_details_ll_senior:
                mImageViewFresher.setVisibility(View.INVISIBLE);
                mImageViewJunior.setVisibility(View.INVISIBLE);
                mImageViewSenior.setVisibility(View.VISIBLE);
                if (mCheckNetworkConnection.isNetworkAvailable(CurriculumDetailsActivity.this)) {
                    String year = mTextViewSenior.getText().toString().trim();
                    callTrackWorkApi(year);
                } else {
                    mDisplayAlert.ShowAlert(CurriculumDetailsActivity.this, "Network Error", "Please check your internet connection!");
                }
                break;
        }
    }
}
