/*
 * Shows a gallery screen with one tab per school year fetched from the server and one album page
 * per tab. onCreate installs the Calligraphy font interceptor, inflates the layout and styles the
 * toolbar. It then builds the helpers in initializeViews and calls callYearApi only when a network
 * is available; otherwise it shows an alert and the pager stays empty. callYearApi sends the
 * parent and school ids from default shared preferences, fills mYearList from the JSON array
 * reply, and then attaches a ViewPagerAdapter whose page count, titles and fragments all read that
 * list.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.R;
import com.prilania.parent.fragments.AlbumFragment;
import com.prilania.parent.models.YearBean;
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

public class AlbumActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private List<YearBean> mYearList;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewPump.init runs before setContentView so the interceptor is in place when the layout
        // inflates. It makes Poppins.ttf the default font and R.attr.fontPath the attribute a view
        // can use to override it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_album);

        Toolbar toolbar = findViewById(R.id.activity_album_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Gallery");

        // The toolbar creates its own title TextView rather than inflating it from the layout, so
        // the font is applied to it by hand after setTitle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }


        // Must run before the network check below, because mCheck and mDisplay are created here.
        initializeViews();

        if (mCheck.isNetworkAvailable(AlbumActivity.this)) {
            callYearApi();
        } else {
            mDisplay.displayAlert(AlbumActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) arrow behaves like the back button, and the item is still passed on to the
        // superclass afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mTabLayout = findViewById(R.id.activity_album_tab_layout);
        mViewPager = findViewById(R.id.activity_album_viewpager);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(AlbumActivity.this);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(AlbumActivity.this);
        mYearList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(AlbumActivity.this);
    }

    private void callYearApi() {

        mLoading.startAnim(AlbumActivity.this);

        HashMap<String, String> params = new HashMap<>();
        // A missing preference is sent as an empty string rather than being left out of the
        // request.
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("school_id", mPrefs.getString("school_id", ""));

        // Both callbacks stop the loading animation started above, so it is dismissed on success
        // and on error alike.
        mApiRequest.getApiResponse(AlbumActivity.this, params, Singleton.getInstance().getUrlYearList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("year", response);

                // Expects a top-level array of objects that each have an id and a year, e.g.
                // [{"id":"3","year":"Term A"}] yields one tab titled Term A whose fragment
                // receives id 3. A JSONException stops the loop but keeps the entries already
                // added, and the adapter is still attached below.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        YearBean yearBean = new YearBean();
                        yearBean.setId(jsonObject.getString("id"));
                        yearBean.setName(jsonObject.getString("year"));

                        mYearList.add(yearBean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is created only after mYearList is filled, because getCount reads
                // the list size when the pager is attached. setupWithViewPager then builds one tab
                // per page, taking each tab's text from getPageTitle.
                mViewPager.removeAllViews();
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(viewPagerAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(AlbumActivity.this, error);
            }
        });

    }

    /**
     * Position i maps to the i-th entry of the outer mYearList for the page, its title and its
     * fragment. As a state pager adapter it can destroy off-screen pages and rebuild them later
     * through getItem.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // newInstance is called on a fresh AlbumFragment, and the fragment it returns, built
            // from the year id, becomes the page.
            AlbumFragment albumFragment = new AlbumFragment();
            return albumFragment.newInstance(mYearList.get(position).getId());
        }

        @Override
        public int getCount() {
            return mYearList.size();
        }

        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mYearList.get(position).getName();
        }
    }

    /**
     * Wrapping the base context is what lets ViewPump, and through it the Calligraphy interceptor,
     * take part in view inflation for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
