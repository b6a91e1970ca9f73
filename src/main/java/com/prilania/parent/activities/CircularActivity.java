/*
 * Lists circulars for the selected student. onCreate builds the screen and wires row clicks, and
 * onResume, which runs after every start or return, loads the list, so coming back from
 * CircularWebActivity refreshes it. Every request posts the student and parent ids from the
 * default SharedPreferences; the list request also sends mCategId, read once from the intent.
 * CircularAdapter calls callAckApi for a row, and that request's response path reloads the list
 * through callCircularApi. mCircularList is rebuilt by the list response and read by position in
 * the click listener.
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
import com.prilania.parent.adapters.CircularAdapter;
import com.prilania.parent.models.CircularBean;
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

/**
 * Lists the circulars of the category given in the "id" extra, or of every category when the
 * extra is absent. A row opens the circular's page; its button acknowledges the circular.
 */
public class CircularActivity extends AppCompatActivity {

    private SharedPreferences mPrefs;
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheck;
    private HandleVolleyError mHandle;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private ListView mListView;
    /**
     * Backing list of the adapter; click positions index straight into it.
     */
    private List<CircularBean> mCircularList;
    private String mCategId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_circular);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_circular_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Circulars");

        Toolbar toolbar = findViewById(R.id.activity_circular_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                CalligraphyUtils.applyFontToTextView((TextView) view, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        // position matches the index in mCircularList because the adapter is built on that list.
        // The id is appended to the web URL base, so an id of "42" opens getUrlCircularWeb() +
        // "42".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CircularActivity.this, CircularWebActivity.class);
                // Two spaces are prefixed because CircularWebActivity sets the title exactly as
                // given.
                intent.putExtra("title", "  " + mCircularList.get(position).getTitle());
                intent.putExtra("url", Singleton.getInstance().getUrlCircularWeb() + mCircularList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mListView = findViewById(R.id.activity_circular_listview);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);

        mCircularList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Started without "id" (from the dashboards), the list holds every category.
        mCategId = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
    }

    /**
     * It does no network check of its own; onResume checks before calling it, and callAckApi
     * checks before its ack request.
     */
    private void callCircularApi() {

        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        // This endpoint and the ack endpoint take the key "studentid", while the other screens
        // send "student_id".
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("category_id", mCategId);

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlCircular(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();
                Log.d("circulars", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("circularlist");
                        // Cleared so that each reload replaces the rows; onResume reloads on every
                        // return, so appending would repeat them.
                        mCircularList.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);

                            CircularBean circular = new CircularBean();
                            // Each key is required. A missing one throws, and the rows parsed
                            // before it are kept and shown.
                            circular.setId(json.getString("id"));
                            circular.setTitle(json.getString("title"));
                            circular.setCateg(json.getString("category_name"));
                            circular.setDesc(json.getString("description"));
                            circular.setDate(json.getString("date"));
                            circular.setAck(json.getString("ack"));
                            circular.setAckdate(json.getString("ackdate"));
                            circular.setPdf(json.getString("pdf"));

                            mCircularList.add(circular);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(CircularActivity.this, "Something went wrong!\nPlease try again...");
                }

                // Set only now, so the empty text does not show while the list loads.
                mListView.setEmptyView(findViewById(R.id.activity_circular_empty_view));
                // Rebound on every reload, including after a parse error.
                mListView.setAdapter(new CircularAdapter(CircularActivity.this, mCircularList));
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(CircularActivity.this, error);
            }
        });
    }

    /**
     * Called by CircularAdapter after the parent confirms. The list is reloaded afterwards so the
     * row shows its acknowledgement date.
     */
    public void callAckApi(String circularId) {

        // The network is checked before the animation starts, so an offline tap never leaves the
        // spinner running.
        if (!mCheck.isNetworkAvailable(this)) {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
            return;
        }

        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("circular_id", circularId);
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlCircularAck(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();
                Log.d("circular ack", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's "msg" is shown whatever the status; if it is missing, no toast
                    // appears but the list still reloads.
                    Toast.makeText(CircularActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reload runs after any parsed or unparsed response, so the row reflects the
                // server's state either way.
                callCircularApi();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // On error the list is not reloaded and keeps its current rows.
                mHandle.handleError(CircularActivity.this, error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also follows onCreate on the first start, so this is where the first load
        // happens; onCreate does not load the list itself.
        if (mCheck.isNetworkAvailable(this))
            callCircularApi();
        else
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
