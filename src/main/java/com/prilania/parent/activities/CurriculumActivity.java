/*
 * Shows the selected child's curriculum areas as animated tiles; each tile opens that area's
 * details. onCreate sets up the fonts, the toolbar and the helpers, then loads the curriculum once
 * if the network is up. The loaded list drives both the tiles and the click targets. onResume
 * refills the student banner (name, class, section, photo) from shared preferences each time the
 * screen returns, so a child switched in ChildListActivity shows up. The banner's profile and
 * switch links open the profile and child-selection screens.
 */
package com.prilania.parent.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.prilania.parent.R;
import com.prilania.parent.adapters.CurriculumAdapter;
import com.prilania.parent.models.CurriculumBean;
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

public class CurriculumActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImageView;
    private TextView mTextViewName;
    private TextView mTextViewClass;
    private TextView mTextViewProfile;
    private TextView mTextViewSwitch;
    private LinearLayout mLinearLayoutProfileBanner;
    private LinearLayout mLinearLayoutMain;
    private FrameLayout mFrameLayoutPracticalLife;
    private FrameLayout mFrameLayoutSensorial;
    private FrameLayout mFrameLayoutArithmetic;
    private FrameLayout mFrameLayoutCulture;
    private FrameLayout mFrameLayoutLanguage;

    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert1 mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    private RequestQueue mRequestQueue;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mPrefs;
    private List<CurriculumBean> mCurriculumBeanList;

    /**
     * Each Animation object is loaded once and shared by every tile that slides in from that side.
     */
    private Animation animSlideFromLeft;
    private Animation animSlideFromRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes PatrickHandRegular the default font. This must happen before setContentView so the
        // inflated layout picks it up.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("PatrickHandRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build()
        );

        setContentView(R.layout.activity_curriculum);

        initializeViews();

        if (mCheckNetworkConnection.isNetworkAvailable(CurriculumActivity.this)) {

            callCurriculumApi();

        } else {
            mDisplayAlert.ShowAlert(CurriculumActivity.this, "Network Error", "Please check your internet connection!");
        }

        mTextViewProfile.setOnClickListener(this);
        mTextViewSwitch.setOnClickListener(this);
    }

    private void initializeViews() {

        Toolbar toolbar = findViewById(R.id.activity_curriculum_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle("  Curriculum");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's title TextView is built in code rather than inflated, so the font is
        // applied by hand to each TextView child. This loop runs after setTitle, once that view
        // exists.
        Toolbar mToolbar = findViewById(R.id.activity_curriculum_toolbar);
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "PatrickHandRegular.ttf"));
            }
        }


        mCheckNetworkConnection = new CheckNetworkConnection();
        // This queue is separate from the one ApiRequest uses for the curriculum call; onDestroy
        // stops it.
        mRequestQueue = Volley.newRequestQueue(CurriculumActivity.this);
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(CurriculumActivity.this);
        mDisplayAlert = new DisplayAlert1();
        mApiRequest = new ApiRequest(CurriculumActivity.this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(CurriculumActivity.this);

        mImageView = (ImageView) findViewById(R.id.activity_curriculum_image);
        mTextViewName = findViewById(R.id.activity_curriculum_name);
        mTextViewClass = findViewById(R.id.activity_curriculum_class_section);
        mLinearLayoutProfileBanner = findViewById(R.id.activity_c_ll_profile_banner);
        mLinearLayoutMain = (LinearLayout) findViewById(R.id.activity_curriculum_ll_main);

        mCurriculumBeanList = new ArrayList<>();

        mTextViewProfile = (TextView) findViewById(R.id.activity_curriculum_textView_profile);
        mTextViewSwitch = (TextView) findViewById(R.id.activity_curriculum_textView_switch);


        animSlideFromLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
        animSlideFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);

    }

    /**
     * Sends the parent login id and school id from preferences, with missing values sent as empty
     * strings. It shows a progress dialog until a reply or error arrives.
     */
    private void callCurriculumApi() {

        mProgressDialog.setMessage("Loading curriculum...");
        mProgressDialog.show();
        Map<String, String> map = new HashMap<>();

        map.put("parent_login_id", mPrefs.getString("user_id", ""));
        map.put("school_id", mPrefs.getString("school_id", ""));

        mApiRequest.getApiResponse(CurriculumActivity.this, map, Singleton.getInstance().getUrlCurriculum(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                Log.d("Curriculum Success===>", response);
                mProgressDialog.dismiss();

                if (response != null) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // Unlike the competition list, success here means a status of "yes" in any
                        // letter case.
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {

                            JSONArray array = jsonObject.getJSONArray("curriculum");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject curriculumJsonObject = array.getJSONObject(i);
                                CurriculumBean curriculumBean = new CurriculumBean();

                                curriculumBean.setId(curriculumJsonObject.getString("id"));
                                curriculumBean.setCurriculumName(curriculumJsonObject.getString("curriculum_name"));

                                // An empty image path is stored as an empty string rather than as
                                // the bare base URL. A path such as "img/a.png" becomes the base
                                // URL followed by "img/a.png".
                                if (curriculumJsonObject.getString("image_path").isEmpty()) {
                                    curriculumBean.setIconPath("");
                                } else {
                                    curriculumBean.setIconPath(Singleton.getInstance().getUrlMontBase() + curriculumJsonObject.getString("image_path"));
                                }

                                mCurriculumBeanList.add(curriculumBean);
                            }

                            CurriculumAdapter mCurriculumAdapter = new CurriculumAdapter(CurriculumActivity.this, mCurriculumBeanList);

                            // Tiles are made by calling the adapter's getView by hand into a
                            // LinearLayout rather than a ListView. Child i therefore matches index
                            // i of mCurriculumBeanList, which the click handlers rely on.
                            mLinearLayoutMain.removeAllViews();
                            for (int i = 0; i < mCurriculumAdapter.getCount(); i++) {
                                View item = mCurriculumAdapter.getView(i, null, mLinearLayoutMain);
                                mLinearLayoutMain.addView(item);
                            }

                            // Animation on view

                            for (int i = 0; i < mLinearLayoutMain.getChildCount(); i++) {
                                View animateView = mLinearLayoutMain.getChildAt(i);
                                // Tiles alternate direction by index: tile 0 slides in from the
                                // right, tile 1 from the left, tile 2 from the right again.
                                if (i % 2 == 0) {
                                    animateView.startAnimation(animSlideFromRight);
                                } else {
                                    animateView.startAnimation(animSlideFromLeft);
                                }
                                // The index is copied into a final local so the anonymous listener
                                // can capture the value for this tile.
                                final int position = i;
                                animateView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(CurriculumActivity.this, CurriculumDetailsActivity.class);
                                        intent.putExtra("curriculum_id", mCurriculumBeanList.get(position).getId());
                                        intent.putExtra("curriculum_name", mCurriculumBeanList.get(position).getCurriculumName());
                                        startActivity(intent);
                                    }
                                });

                            }

                        } else {
                            mDisplayAlert.ShowAlert(CurriculumActivity.this, "Failed!", "Something went wrong at server side");
                        }

                    } catch (JSONException e) {
                        // Any missing key or malformed JSON ends parsing, and a generic parse
                        // error is shown instead.
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(CurriculumActivity.this, "oh! Error", "Unable to parse json data");
                    }

                } else {
                    mDisplayAlert.ShowAlert(CurriculumActivity.this, "oh! Error", "Unable to fetch data from server");
                }

            }

            @Override
            public void onError(VolleyError error) {

                Log.d("Curriculum Fail===>", error.toString());
                mProgressDialog.dismiss();
                // HandleVolley turns the Volley error into the message text shown in the alert.
                mDisplayAlert.ShowAlert(CurriculumActivity.this, "oh! Error", mHandleVolley.handleError(error));

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            // Returning true consumes the up-arrow event, so it ends in the same onBackPressed and
            // exit transition as the hardware back key.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // The queue's dispatcher threads would otherwise outlive this activity.
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Runs right after finish so the slide transition replaces the default one when this
        // screen closes.
        overridePendingTransition(R.anim.slide_fast, R.anim.move_fast);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_curriculum_textView_profile:
                startActivity(new Intent(this, ProfileMActivity.class));
                break;
            case R.id.activity_curriculum_textView_switch:
                Intent child = new Intent(this, ChildListActivity.class);
                // Tells ChildListActivity which flow it was opened from.
                child.putExtra("type", "montessori");
                startActivity(child);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        // Builds the class line as the class, three spaces, then the section in quotes: class "5"
        // and section "A" give 5   "A".
        mTextViewClass.setText(mPrefs.getString("student_class", "") + "   \"" + mPrefs.getString("student_section", "") + "\"");
        // The default user icon is set first, so it stays when no photo is stored; otherwise Glide
        // replaces it once the image loads.
        mImageView.setImageResource(R.mipmap.ic_user);
        if (!mPrefs.getString("student_image", "").equals("")) {
            Glide.with(this).
                    load(mPrefs.getString("student_image", ""))
                    .into(mImageView);
        }

        mTextViewSwitch.setOnClickListener(this);
        mTextViewProfile.setOnClickListener(this);

        String single_child = mPrefs.getString("single_child", "");
        // Hides the switch link when only one child is stored; nothing on this screen makes it
        // visible again.
        if (single_child.equals("true")) {
            mTextViewSwitch.setVisibility(View.GONE);
        }
    }
}
