/*
 * Album photo grid: onCreate sets up the toolbar and helpers, then posts the album and student
 * ids, but only when a network is available. The response fills mImageList with image paths, and a
 * GalleryAdapter shows them. A tap turns every path into a full URL by prefixing the base URL and
 * opens FullScreenImageActivity at the tapped index. That index matches the list index because the
 * grid adapter is built on the same list. The loading animation starts before the request and is
 * stopped in both the success and the error callback.
 */
package com.prilania.parent.activities;

import android.content.Context;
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
import com.prilania.parent.adapters.GalleryAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the photos of the album in the "cat_id" extra, titled with the "title" extra. A photo
 * opens FullScreenImageActivity at that photo.
 */
public class GalleryActivity extends AppCompatActivity {

    private GridView mGridView;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;

    // Image paths relative to the base URL, as GalleryAdapter loads them.
    private ArrayList<String> mImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the ViewPump interceptor so views inflated through the wrapped context default to
        // Poppins.ttf.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_gallery);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_gallery_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The two leading spaces separate the title from the launcher icon; a missing "title"
        // extra shows as the word null.
        setTitle("  " + getIntent().getStringExtra("title"));

        // Applies Poppins directly to every TextView child of the toolbar, including the title set
        // just above.
        Toolbar toolbar = findViewById(R.id.activity_gallery_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                CalligraphyUtils.applyFontToTextView((TextView) view, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        // With no network, no request is sent and no adapter or empty view is set, so the grid
        // stays blank behind the alert.
        if (mCheck.isNetworkAvailable(this))
            callGalleryApi();
        else
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Built fresh on each tap from the current list. Each entry is getUrlBase()
                // followed directly by the stored path, with no separator added.
                ArrayList<String> images = new ArrayList<>();
                for (String path : mImageList)
                    images.add(Singleton.getInstance().getUrlBase() + path);

                Intent intent = new Intent(GalleryActivity.this, FullScreenImageActivity.class);
                intent.putStringArrayListExtra("images", images);
                // i is the grid position, which is the same index into mImageList, so the viewer
                // opens on the tapped photo.
                intent.putExtra("position", i);
                // Passes the album title on so the viewer's toolbar shows the same text.
                intent.putExtra("title", getIntent().getStringExtra("title"));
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

    /**
     * Must run before callGalleryApi and before the click listener fires, since both use these
     * helpers and mImageList.
     */
    private void initializeViews() {
        mGridView = findViewById(R.id.activity_gallery_gridview);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);
        mImageList = new ArrayList<>();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void callGalleryApi() {

        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        // cat_id comes from the intent; parent_login_id and student_id come from the stored
        // "user_id" and "student_id", and a missing preference is sent as an empty string.
        params.put("cat_id", getIntent().getStringExtra("cat_id"));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlGallery(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();
                Log.d("gallery", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // Any status other than "yes" leaves the list as it was, which is empty on
                    // first load. The empty view then appears and no alert is shown.
                    if (object.getString("status").equals("yes")) {
                        JSONArray array = object.getJSONArray("gallery_list");

                        // Cleared before the loop so a repeated response does not append
                        // duplicates.
                        mImageList.clear();
                        for (int i = 0; i < array.length(); i++)
                            mImageList.add(array.getJSONObject(i).getString("image"));
                    }
                } catch (JSONException e) {
                    // A parse failure partway through keeps the entries already added. For
                    // example, if the third item lacks "image", the first two are still shown
                    // after the alert.
                    e.printStackTrace();
                    mDisplay.displayAlert(GalleryActivity.this, "Something went wrong!\nPlease try again...");
                }

                // Set only now, so the empty text does not show while the list loads.
                mGridView.setEmptyView(findViewById(R.id.activity_gallery_empty_view));
                // Reached after both success and parse failure, so the grid reflects mImageList
                // once any response arrives.
                mGridView.setAdapter(new GalleryAdapter(GalleryActivity.this, mImageList));
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // HandleVolleyError decides what the user sees; the grid gets no adapter and no
                // empty view in this case.
                mHandle.handleError(GalleryActivity.this, error);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
