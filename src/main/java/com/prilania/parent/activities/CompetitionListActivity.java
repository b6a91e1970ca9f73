/*
 * Shows the competitions for the selected student and lets the parent open one for details or send
 * an accept or reject status. onResume fetches the list through ApiRequest each time the screen
 * comes back, using student and parent ids from the default shared preferences. The response is
 * parsed into mCompetitionList, which backs a new CompetitionAdapter and maps list positions to
 * competition ids. callUpdateStatusApi posts a status change and, on success, fetches the list
 * again. If the server says the parent app is deactivated, the stored login flags are cleared and
 * an alert is shown.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.CompetitionAdapter;
import com.prilania.parent.models.CompetitionBean;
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

public class CompetitionListActivity extends AppCompatActivity {
    private ListView mListView;
    private TextView mEmptyView;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private LoadingAnimation mLoading;
    private SharedPreferences mPrefs;

    /**
     * Holds the parsed competitions in server order. Index i here is row i of the ListView, which
     * the click handler relies on when it looks up the id.
     */
    private List<CompetitionBean> mCompetitionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets up ViewPump with Poppins as the default font. It runs before setContentView so the
        // views inflated from the layout below pass through the font interceptor.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_competition_list);

        Toolbar toolbar = findViewById(R.id.activity_competition_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Outdoor Activity");

        // Runs after setTitle, so the toolbar's title TextView exists by now. The toolbar builds
        // that view in code rather than inflating it, so the font is applied here by walking the
        // toolbar's children.
        Toolbar mToolbar = findViewById(R.id.activity_competition_list_toolbar);
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must come before the click listener below, because mListView is still null until this
        // call assigns it.
        initializeViews();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent intent = new Intent(CompetitionListActivity.this, CompetitionDetailsActivity.class);
                // Row position i is used directly as an index into mCompetitionList, which holds
                // because the adapter is built from that same list.
                intent.putExtra("comp_id", mCompetitionList.get(i).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is routed to onBackPressed, and the result of super is returned
        // in every case.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mListView = findViewById(R.id.activity_competition_list_listview);
        mEmptyView = findViewById(R.id.activity_competition_list_empty_view);

        // These helpers are created once, here. onResume runs after onCreate, so mCheck and
        // mApiRequest are set before the first fetch.
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(CompetitionListActivity.this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        mCompetitionList = new ArrayList<>();
    }

    /**
     * Posts the student id and parent login id read from preferences; a missing preference is sent
     * as an empty string. The response then rebuilds the list and switches between the list and
     * the empty view.
     */
    private void callCompetitionListApi() {
        mLoading.startAnim(CompetitionListActivity.this);

        HashMap<String, String> map = new HashMap<>();
        map.put("studentid", mPrefs.getString("student_id", ""));
        map.put("parent_login_id", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(CompetitionListActivity.this, map, Singleton.getInstance().getUrlCompList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("competition list", response);

                try {
                    JSONObject job = new JSONObject(response);

                    String msg = job.getString("msg");

                    // commit writes both flags synchronously before the alert, which ends the
                    // screen. Parsing still continues below with the same response.
                    if (msg.contains("Parent app deactivated")) {
                        mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                        mDisplay.displayAlertAndFinish(CompetitionListActivity.this, "Alert!", job.getString("msg"));
                    }

                    // onResume reloads on every return, so the list must be emptied or entries
                    // would repeat. It is cleared whatever the status, so a failed status shows
                    // the empty view rather than the previous entries.
                    mCompetitionList.clear();
                    // Any status other than exactly "success" adds nothing, so the empty view is
                    // shown.
                    String status = job.getString("status");
                    if (status.equals("success")) {
                        JSONArray jArrComp_list = job.getJSONArray("competition_list");

                        // A JSONException on any entry leaves the loop. Entries parsed before it
                        // stay in the list: if the third entry lacks "descr", the first two are
                        // still shown.
                        for (int i = 0; i < jArrComp_list.length(); i++) {
                            CompetitionBean compBean = new CompetitionBean();

                            JSONObject jComp_list = jArrComp_list.getJSONObject(i);

                            compBean.setId(jComp_list.getString("id"));
                            compBean.setName(jComp_list.getString("comp_name"));
                            compBean.setDesc(jComp_list.getString("descr"));
                            compBean.setAccepted(jComp_list.getString("parent_status"));
                            compBean.setAcceptedDateTime(jComp_list.getString("parent_status_datetime"));
                            compBean.setLastDate(jComp_list.getString("last_reg_date"));

                            mCompetitionList.add(compBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // This runs after the try block, so the visible view is chosen even when parsing
                // failed. A fresh adapter is set on each load rather than refreshing an old one.
                if (mCompetitionList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    CompetitionAdapter adapter = new CompetitionAdapter(CompetitionListActivity.this, mCompetitionList);
                    mListView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(CompetitionListActivity.this, error);
            }
        });
    }

    /**
     * Sends the competition id and the new status for the stored student. The server's message is
     * toasted, and a "success" reply triggers a list reload so the row shows the new state.
     */
    public void callUpdateStatusApi(String id, String status) {
        mLoading.startAnim(CompetitionListActivity.this);

        HashMap<String, String> map = new HashMap<>();
        map.put("studentid", mPrefs.getString("student_id", ""));
        map.put("compid", id);
        map.put("status", status);

        mApiRequest.getApiResponse(CompetitionListActivity.this, map, Singleton.getInstance().getUrlAcceptReject(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("accept_reject", response);

                try {
                    JSONObject job = new JSONObject(response);
                    // The toast comes before the status check, so the server's message is shown on
                    // failure as well as on success.
                    Toast.makeText(CompetitionListActivity.this, job.getString("msg"), Toast.LENGTH_LONG).show();

                    String status = job.getString("status");
                    if (status.equals("success")) {
                        // Network availability is checked again before the reload, because it may
                        // have dropped while the update request was in flight.
                        if (mCheck.isNetworkAvailable(CompetitionListActivity.this)) {
                            callCompetitionListApi();
                        } else {
                            mDisplay.displayAlert(CompetitionListActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(CompetitionListActivity.this, error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs right after onCreate, so this single call covers the first load and every
        // later return to the screen.
        if (mCheck.isNetworkAvailable(CompetitionListActivity.this)) {
            callCompetitionListApi();
        } else {
            mDisplay.displayAlert(CompetitionListActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump's font interceptor takes part in view inflation
        // for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
