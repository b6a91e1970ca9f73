/*
 * Shows the circular categories of the selected student in a grid and opens CircularActivity for
 * the tapped category. The category list is fetched in onResume, so it reloads each time the
 * screen becomes visible, including on return from a circular. The student and parent ids are read
 * from the default shared preferences written when a child is selected. mCategList is shared by
 * the response handler, which refills it, and the grid click listener, which reads an id from it
 * by position.
 */
package com.prilania.parent.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.CircularCategoryAdapter;
import com.prilania.parent.models.CircularCategory;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularCategoryActivity extends AppCompatActivity{

    private SharedPreferences mPrefs;
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheck;
    private HandleVolleyError mHandle;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private GridView mGridView;
    private List<CircularCategory> mCategList;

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

        setContentView(R.layout.activity_circular_categories);

        setSupportActionBar((Toolbar)findViewById(R.id.activity_circular_categories_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up navigation is enabled here, and onOptionsItemSelected turns the home item into a
        // normal back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Circulars");

        Toolbar toolbar = findViewById(R.id.activity_circular_categories_toolbar);
        TextView toolbarTitle = null;
        for(int i = 0; i < toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);

            // Apply the font to the Toolbar's title TextView
            if(child instanceof TextView) {
                toolbarTitle = (TextView)child;
                CalligraphyUtils.applyFontToTextView(toolbarTitle, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(CircularCategoryActivity.this, CircularActivity.class);
                // The adapter is built from mCategList, so the grid position indexes the same
                // category; only its id is passed on.
                intent.putExtra("id", mCategList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            // There is no return or break here, so after onBackPressed the call still falls
            // through to the superclass handler.
            case android.R.id.home:{
                onBackPressed();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    private void initializeViews(){

        mGridView = findViewById(R.id.activity_circular_categories_gridview);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);

        mCategList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void callCategApi(){

        mLoading.startAnim(this);

        HashMap<String, String> header = new HashMap<>();
        // Both ids come from stored preferences; if either key is missing, its header is sent as
        // an empty string.
        header.put("studentid", mPrefs.getString("student_id", ""));
        header.put("parent_login_id", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(this, header, Singleton.getInstance().getUrlCircularCategories(), new VolleyResponseListener() {

            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();

                Log.d("circular categs", response);

                try{

                    JSONObject jsonObject = new JSONObject(response);

                    // A deactivated parent app clears the login and child-selection flags and
                    // shows an alert that finishes this screen. Parsing then still goes on to the
                    // status check.
                    if(jsonObject.getString("msg").contains("Parent app deactivated")){

                        mPrefs.edit()
                                .putString("is_logged_in", "false")
                                .putString("child_selected", "false").commit();

                        mDisplay.displayAlertAndFinish(CircularCategoryActivity.this, "Alert!", jsonObject.getString("msg"));

                    }

                    if(jsonObject.getString("status").equals("success")){

                        JSONArray jsonArray = jsonObject.getJSONArray("circularcategorylist");

                        // Clearing before refilling keeps repeated onResume loads from appending
                        // duplicate categories.
                        mCategList.clear();

                        for(int i = 0; i < jsonArray.length(); i++){

                            CircularCategory categ = new CircularCategory();

                            JSONObject json = jsonArray.getJSONObject(i);

                            categ.setId(json.getString("id"));
                            categ.setName(json.getString("category_name"));
                            // The acknowledgement count is kept as the raw string from the
                            // response and is not parsed as a number.
                            categ.setAckCount(json.getString("ackcnt"));

                            mCategList.add(categ);
                        }
                    }

                }catch(JSONException e){

                    e.printStackTrace();
                }

                // The adapter is created outside the try block, so the grid is rebuilt from
                // whatever mCategList holds even when parsing throws or the status is not success.
                CircularCategoryAdapter adapter = new CircularCategoryAdapter(CircularCategoryActivity.this, mCategList);

                mGridView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {

                mLoading.stopAnim();

                mHandle.handleError(CircularCategoryActivity.this, error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The network is checked on every resume, so coming back offline shows the alert and keeps
        // the grid as it was.
        if(mCheck.isNetworkAvailable(this)){

            callCategApi();

        }else{

            mDisplay.displayAlert(this,
                    "Network connection unavailable!\nPlease check your network connection...");

        }
    }
}
