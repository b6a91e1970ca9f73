/*
 * Lists the selected student's leave records for the current year, and its Apply button opens the
 * leave application screen. The list is fetched in onResume rather than onCreate, so it reloads
 * every time the screen comes back to the front, such as on return from the application screen.
 * Each request posts student_id and current_year from the default shared preferences. It parses
 * the reply's leaveslist array into LeaveBean objects and binds them to the ListView through a new
 * LeaveListAdapter.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.LeaveListAdapter;
import com.prilania.parent.models.LeaveBean;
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
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveActivity extends AppCompatActivity {

    private Button mButtonApply;
    private ListView mListView;

    //OBJECTS FOR USING CLASSES
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;

    private List<LeaveBean> mLeaveList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before setContentView, so the layout inflated next picks up the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_leave);

        // initializeViews runs before the toolbar and button setup because mButtonApply is only
        // assigned there.
        initializeViews();

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_leave_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Leaves");

        mButtonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LeaveActivity.this,
                        LeaveApplicationActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, behaves like Back.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mButtonApply = (Button) findViewById(R.id.activity_leave_button_apply);
        mListView = (ListView) findViewById(R.id.activity_leave_listview);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(LeaveActivity.this);
        mLoading = new LoadingAnimation(LeaveActivity.this);
        mLeaveList = new ArrayList<>();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(LeaveActivity.this);
    }

    /**
     * Shows the loading dialog, posts the student id and year, and rebuilds the list from the
     * reply.
     */
    private void callLeaveListApi() {

        mLoading.startAnim(LeaveActivity.this);

        //ADDING ALL REQUIRED PARAMETERS TO POST TO THE SERVER
        HashMap<String, String> params = new HashMap<>();
        params.put("studentid", mPrefs.getString("student_id", ""));
        // current_year is the value the home screen stores after its year request succeeds; if
        // nothing is stored yet, an empty string is sent.
        params.put("year", mPrefs.getString("current_year", ""));

        mApiRequest.getApiResponse(LeaveActivity.this, params, Singleton.getInstance().getUrlLeaveList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                //CALLING METHOD TO STOP LOADING DIALOG ANIMATION
                mLoading.stopAnim();

                Log.d("leave list", response);

                //HANDLING JSON ELEMENTS
                try {
                    JSONObject object = new JSONObject(response);
                    // The list is cleared only when status is "success"; on any other status the
                    // previous entries stay and are bound again below.
                    if(object.getString("status").equals("success")){
                        JSONArray array = object.getJSONArray("leaveslist");

                        mLeaveList.clear();
                        // An array of two objects yields two LeaveBean entries, each holding the
                        // from and to dates, the date added and the leave's status as strings. A
                        // missing key throws JSONException and ends the loop, keeping the entries
                        // already added.
                        for(int i=0;i<array.length();i++){

                            JSONObject obj = array.getJSONObject(i);

                            LeaveBean leaveBean = new LeaveBean();
                            leaveBean.setFromDate(obj.getString("from_date"));
                            leaveBean.setToDate(obj.getString("to_date"));
                            leaveBean.setAddedDate(obj.getString("addeddate"));
                            leaveBean.setStatus(obj.getString("status"));

                            mLeaveList.add(leaveBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is set even after a parse failure, so the list shows whatever
                // mLeaveList holds at that point.
                LeaveListAdapter adapter = new LeaveListAdapter(LeaveActivity.this, mLeaveList);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {

                //CALLING METHOD TO STOP LOADING DIALOG ANIMATION
                mLoading.stopAnim();
                mHandle.handleError(LeaveActivity.this, error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume; when offline, only an alert appears and the list keeps its last
        // contents.
        if(mCheck.isNetworkAvailable(LeaveActivity.this))
            callLeaveListApi();
        else
            mDisplay.displayAlert(LeaveActivity.this, "Network connection " +
                    "unavailable!\nPlease check your network connection...");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor set in onCreate apply to this
        // activity's inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
