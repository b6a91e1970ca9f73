/*
 * Shows a parent's notifications for one academic year, with a year picker and a search box that
 * filters the list. onCreate sets up fonts and the toolbar, creates the helpers in
 * initializeViews, then asks the server for the school's academic years. The first years response
 * picks the first year and fetches its notifications. Tapping the year label either fetches the
 * years again, if none are loaded, or opens a dialog whose choice stores the year and fetches its
 * notifications. The year list, notification list, selected year and isFirstTime flag are shared
 * by these callbacks, and initializeViews must run before any of them.
 */
package com.prilania.parent.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.NotificationAdapter;
import com.prilania.parent.adapters.YearAdapter;
import com.prilania.parent.models.Instalment;
import com.prilania.parent.models.NotificationBean;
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

public class NotificationActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Public list and empty-state views; callNotificationApi shows exactly one of the two,
     * depending on whether any notifications were parsed.
     */
    public ListView mListview;
    public TextView mEmptyView;
    private TextView mTextViewSelectYear;

    /**
     * These helpers are null until initializeViews runs, and every network call and click handler
     * below uses them.
     */
    private ApiRequest mApiRequest;
    private HandleVolleyError mHandle;
    private CheckNetworkConnection mCheck;
    private LoadingAnimation mLoading;
    private DisplayAlert mDisplay;
    private SharedPreferences mPrefs;

    /**
     * Backing list given to each NotificationAdapter; callNotificationApi clears it and refills it
     * for every response.
     */
    private List<NotificationBean> mNotificationList;
    /**
     * Filled by callAcademicYearsApi; each Instalment holds one year's name and id plus the
     * selected flag that YearAdapter displays.
     */
    private List<Instalment> mYearsList;
    /**
     * Stored along with the year name, but only mSelectedYear is sent to the notifications API;
     * both stay empty until a year is chosen.
     */
    private String mSelectedId = "";
    private String mSelectedYear = "";
    /**
     * True until the first successful years response, which auto-selects a year; later responses
     * open the picker dialog instead.
     */
    private boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Configured before setContentView so the views this layout inflates get Poppins as their
        // default font through the wrapped context from attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.activity_notification_toolbar);// Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);                   // Setting toolbar as the ActionBar with setSupportActionBar() call
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("  Notifications");

        // Runs after setTitle so the toolbar already holds its title TextView, and each TextView
        // child gets the font set directly.
        Toolbar toolBar = findViewById(R.id.activity_notification_toolbar);
        for (int i = 0; i < toolBar.getChildCount(); i++) {
            View child = toolBar.getChildAt(i);
            if (child instanceof TextView) {
                //-- To set header and title to custom fonts --
                CalligraphyUtils.applyFontToTextView((TextView) child, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }
        initializeViews();
        // The first years fetch starts here; if the network is down the year list stays empty, and
        // tapping the year label retries.
        if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
            callAcademicYearsApi();
        } else {
            mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }
        mTextViewSelectYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty list means the years were never loaded, failed, or came back empty, so
                // the tap retries the fetch rather than opening an empty dialog.
                if (mYearsList.isEmpty()) {
                    if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
                        callAcademicYearsApi();
                    } else {
                        mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                    }
                } else {
                    final Dialog dialog = new Dialog(NotificationActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);
                    ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_instalment_listview);
                    final YearAdapter adapter = new YearAdapter(NotificationActivity.this, mYearsList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                            mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(position).getName());
                            // Every flag is cleared before the tapped one is set, so at most one
                            // year is marked selected in the adapter.
                            for (int i = 0; i < mYearsList.size(); i++) {
                                mYearsList.get(i).setSelected(false);
                            }
                            mYearsList.get(position).setSelected(true);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            // The selection must be stored before callNotificationApi, which reads
                            // mSelectedYear when it builds its request.
                            mSelectedYear = mYearsList.get(position).getName();
                            mSelectedId = mYearsList.get(position).getId();
                            if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
                                callNotificationApi();
                            } else {
                                mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * This method will initialize all components
     */

    private void initializeViews() {

        // Looked up once; the API callbacks later toggle the visibility of these views and replace
        // their content.
        mListview = (ListView) findViewById(R.id.activity_notification_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_notification_empty_view);
        mTextViewSelectYear = (TextView) findViewById(R.id.activity_notification_select_year);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(NotificationActivity.this);
        mLoading = new LoadingAnimation(NotificationActivity.this);

        // Created once here; adapters hold these same list objects, so they are cleared and
        // refilled rather than replaced.
        mNotificationList = new ArrayList<>();
        mYearsList = new ArrayList<>();

        // Default preferences supply the school, user and student ids sent with each request, and
        // hold the login flags that a deactivation response resets.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(NotificationActivity.this);
    }

    /**
     * This method will perform on creating options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Search menu setup; every query change goes to onQueryTextChange through this activity as
        // listener.
        getMenuInflater().inflate(R.menu.menu_search, menu);        // Inflate the menu; this adds items to the action bar if present
        MenuItem search = menu.findItem(R.id.action_search);        // Search option in the top menu
        SearchView searchView = (SearchView) search.getActionView();    // Search View initialization
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search Here");
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.LTGRAY);
        // Expands the search field at once instead of showing only the search icon.
        searchView.setIconified(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This method will get called on changing the query from search view
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        // The adapter is null until the first years response installs one, so typing before then
        // does nothing.
        if (mListview.getAdapter() != null) {
            ((NotificationAdapter) mListview.getAdapter()).getFilter().filter(newText);
        }
        return true;
    }

    /**
     * Submitting the search query is not handled here
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling, because
        // filtering already happens on every text change.
        return false;
    }

    /**
     * This method will perform on the user clicking the back option
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up button is handled; every item still reaches the superclass call below.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void callAcademicYearsApi() {
        mLoading.startAnim(NotificationActivity.this);
        // school_id falls back to an empty string if it was never stored.
        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", mPrefs.getString("school_id", ""));
        mApiRequest.getApiResponse(NotificationActivity.this, params, Singleton.getInstance().getUrlGetYears(), new VolleyResponseListener() {
            @Override
            public void onResponse(String result) {
                mLoading.stopAnim();
                Log.d("years", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // If the message is anything other than "success", the years list is left
                    // untouched, no notifications are fetched and no alert is shown.
                    if (obj.getString("message").equals("success")) {
                        JSONArray jArray = obj.getJSONArray("result");
                        // Cleared first so a repeated call, such as a retry from the label, does
                        // not add duplicate years.
                        mYearsList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            Instalment bean = new Instalment();
                            bean.setName(json.getString("year"));
                            bean.setId(json.getString("id"));
                            mYearsList.add(bean);
                        }

                        // On the first response, index 0 is auto-selected: for years [A (id 1), B
                        // (id 2)], the label reads "Academic Year : A", mSelectedYear becomes "A"
                        // and mSelectedId becomes "1".
                        if (isFirstTime) {
                            isFirstTime = false;
                            if (!mYearsList.isEmpty()) {
                                mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(0).getName());
                                mSelectedYear=mYearsList.get(0).getName();
                                mSelectedId=mYearsList.get(0).getId();
                                for (int i = 0; i < mYearsList.size(); i++) {
                                    mYearsList.get(i).setSelected(false);
                                }
                                mYearsList.get(0).setSelected(true);
                            }
                        } else {
                            // On a later response, such as a retry after an empty or failed first
                            // load, the picker opens with the fresh list; it behaves like the
                            // label's dialog in onCreate.
                            final Dialog dialog = new Dialog(NotificationActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_box_instalment);
                            ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_instalment_listview);
                            final YearAdapter adapter = new YearAdapter(NotificationActivity.this, mYearsList);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                                    mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(position).getName());
                                    for (int i = 0; i < mYearsList.size(); i++) {
                                        mYearsList.get(i).setSelected(false);
                                    }
                                    mYearsList.get(position).setSelected(true);
                                    mSelectedYear = mYearsList.get(position).getName();
                                    mSelectedId = mYearsList.get(position).getId();
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
                                        callNotificationApi();
                                    } else {
                                        mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                                    }
                                }
                            });
                            dialog.show();
                        }

                        // Runs for both branches, so notifications are requested right after the
                        // years load, even while a retry dialog is still open; with zero years an
                        // empty year string is sent.
                        if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
                            callNotificationApi();
                        } else {
                            mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(NotificationActivity.this, "Something went wrong!\nPlease try again...");
                }
                // Runs even after a non-success message or a parse error, so the list always gets
                // an adapter for search to filter; callNotificationApi later replaces it.
                NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, mNotificationList);
                mListview.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the years list and selection are unchanged, so tapping the
                // label can retry.
                mLoading.stopAnim();
                mHandle.handleError(NotificationActivity.this, error);
            }
        });
    }

    private void callNotificationApi() {
        mLoading.startAnim(NotificationActivity.this);
        HashMap<String, String> params = new HashMap<>();
        // User and student ids come from preferences and fall back to empty strings; the year is
        // sent by name, not by id.
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("current_year", mSelectedYear);
        params.put("studentid", mPrefs.getString("student_id", ""));
        mApiRequest.getApiResponse(NotificationActivity.this, params, Singleton.getInstance().getUrlNotifications(), new VolleyResponseListener() {
            @Override
            public void onResponse(String result) {
                mLoading.stopAnim();
                Log.d("notifications", result);
                // The list is cleared before parsing, so after a failed status or a parse error
                // the previous year's notifications are not shown under the new year.
                mNotificationList.clear();
                // A parse error here leaves the list empty, so after the alert the code below
                // shows the empty view.
                try {
                    JSONObject obj = new JSONObject(result);
                    // "msg" is read before "status". If the key is absent, getString throws,
                    // parsing stops, and the empty list is shown.
                    if (obj.getString("msg").contains("Parent app deactivated")) {
                        // commit writes the logged-out flags synchronously before the alert that
                        // finishes the activity, and parsing then goes on to the status check.
                        mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                        mDisplay.displayAlertAndFinish(NotificationActivity.this, "Alert!", obj.getString("msg"));
                    }
                    // Any status other than "success" leaves the list empty, which shows the "no
                    // notifications" view.
                    if (obj.getString("status").equals("success")) {
                        JSONArray jArray = obj.getJSONArray("notificationlist");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            NotificationBean bean = new NotificationBean();
                            // The message text is trimmed so that leading or trailing whitespace
                            // from the server is not displayed.
                            bean.setMessage(json.getString("message").trim());
                            bean.setDate(json.getString("sent_datetime"));
                            mNotificationList.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(NotificationActivity.this, "Something went wrong!\nPlease try again...");
                }
                // Shows the empty view when nothing was parsed; otherwise a new adapter over the
                // refilled list replaces the earlier one.
                if (mNotificationList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText("You don't have any notifications...");
                    mListview.setVisibility(View.GONE);
                } else {
                    mListview.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, mNotificationList);
                    mListview.setAdapter(adapter);
                    // Filtering is driven by onQueryTextChange calling the adapter's filter, so
                    // the ListView's own type-to-filter is turned off.
                    mListview.setTextFilterEnabled(false);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(NotificationActivity.this, error);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptors, including the Calligraphy font
        // interceptor, process every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
