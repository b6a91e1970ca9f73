/*
 * Shows the selected student's assignments. onCreate sets up fonts, the toolbar and the helper
 * objects, then, if the network is up, posts the student and parent ids from the default
 * SharedPreferences to one of two assignment URLs. The response callback fills mAssignmentList and
 * binds it to the ListView through AssignmentAdapter, which calls back into downloadFile for a
 * row's files. initializeViews must run before the network check, because that check uses mCheck
 * and mDisplay, which it creates. The list is loaded once per creation; there is no reload on
 * resume.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.AssignmentAdapter;
import com.prilania.parent.models.Assignment;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.FileDownload;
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
 * Lists the selected student's assignments; a row's attachment or flash audio is downloaded
 * through the system DownloadManager.
 */
public class AssignmentActivity extends AppCompatActivity {

    private ListView mListView;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;

    private List<Assignment> mAssignmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is set up before setContentView so that inflating the layout goes through the
        // Calligraphy interceptor, and views without a fontPath attribute get Poppins.ttf; the
        // other activities here run the same global init.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_assignment);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_assignment_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The two leading spaces put a gap between the launcher icon and the title text.
        setTitle("  Assignments");

        // The toolbar builds its title TextView itself once a title is set, not from the layout,
        // so setTitle must come before this loop. The view is found by walking the toolbar's
        // children, and the font is applied to it directly.
        Toolbar toolbar = findViewById(R.id.activity_assignment_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                CalligraphyUtils.applyFontToTextView((TextView) view, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        if (mCheck.isNetworkAvailable(this))
            callAssignmentApi();
        else
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button; the super result is still returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mListView = findViewById(R.id.activity_assignment_listview);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);
        mAssignmentList = new ArrayList<>();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void callAssignmentApi() {

        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        // Missing preferences are sent as empty strings, not nulls.
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));

        // class_group "1" is a Montessori child, as in AttendanceActivity.
        String url;
        if (mPrefs.getString("class_group", "").equals("1"))
            url = Singleton.getInstance().getUrlMontAssignment();
        else
            url = Singleton.getInstance().getUrlAssignment();

        mApiRequest.getApiResponse(this, params, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                // The animation is stopped first so it is dismissed on every path through the
                // callback, including a parse error.
                mLoading.stopAnim();
                Log.d("assignments", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // A status other than "success" leaves the list unchanged (empty on the first
                    // load), so the empty view shows and no alert appears.
                    if (object.getString("status").equals("success")) {
                        JSONArray array = object.getJSONArray("assignmentlist");

                        // Cleared before filling so that a repeated response replaces the rows
                        // rather than appending duplicates.
                        mAssignmentList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            Assignment assignment = new Assignment();
                            // Each key is required. A missing one throws JSONException and jumps
                            // to the catch, but rows added before it stay in the list and are
                            // still shown below.
                            assignment.setDate(obj.getString("date"));
                            assignment.setTeacher(obj.getString("teacher"));
                            assignment.setContent(obj.getString("content"));
                            assignment.setTitle(obj.getString("title"));
                            assignment.setCurriculum(obj.getString("curriculum"));
                            // Paths are relative to the base URL; an empty path leaves the bare
                            // base URL, which the adapter treats as no file.
                            assignment.setUrl(Singleton.getInstance().getUrlBase() + obj.getString("file"));
                            assignment.setFlashAudio(Singleton.getInstance().getUrlBase() + obj.getString("flash_audio"));

                            mAssignmentList.add(assignment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(AssignmentActivity.this, "Something went wrong!\nPlease try again...");
                }

                // Set only now, so the empty text does not show while the list loads.
                mListView.setEmptyView(findViewById(R.id.activity_assignment_empty_view));
                // A new adapter is bound on every response, even after a parse error, so the list
                // shows whatever was parsed.
                mListView.setAdapter(new AssignmentAdapter(AssignmentActivity.this, mAssignmentList));
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // On error no adapter or empty view is set, so the list area stays blank.
                mHandle.handleError(AssignmentActivity.this, error);
            }
        });
    }

    /**
     * Called by AssignmentAdapter for an attachment or a flash audio; the file goes to the public
     * Downloads folder.
     */
    public void downloadFile(String url) {
        // enqueue returns the name shown in the toast.
        String fileName = FileDownload.enqueue(this, url, null, null);
        Toast.makeText(this, "Downloading " + fileName + "...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the ViewPump interceptors see this activity's
        // inflation; without it the fonts would not apply.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
