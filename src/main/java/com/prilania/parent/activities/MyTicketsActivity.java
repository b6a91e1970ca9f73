/*
 * Two-tab ticket screen: onCreate sets the font, toolbar and title, then attaches a two-page pager
 * adapter to the ViewPager. It links the TabLayout to that pager, so swiping and tapping tabs stay
 * in step. The tab labels come from the adapter's page titles.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.R;
import com.prilania.parent.fragments.NewRequestsFragment;
import com.prilania.parent.fragments.ResolvedRequestsFragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Support tickets in two tabs: NewRequestsFragment and ResolvedRequestsFragment.
 */
public class MyTicketsActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the ViewPump interceptor so views inflated through the context wrapped in
        // attachBaseContext default to Poppins.ttf.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_my_tickets);

        Toolbar toolbar = findViewById(R.id.activity_my_tickets_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The two leading spaces separate the title from the launcher icon.
        setTitle("  My Tickets");

        // Applies Poppins directly to every TextView child of the toolbar, including the title
        // just set.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // Runs after setAdapter so the tabs are built from the adapter's two titles at once.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as Back; super still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mTabLayout = findViewById(R.id.activity_my_tickets_tab_layout);
        mViewPager = findViewById(R.id.activity_my_tickets_viewpager);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * FragmentStatePagerAdapter may drop and later recreate a page's fragment, so getItem returns
     * a new instance on every call.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is new requests. Every other position is resolved, and since getCount is
            // 2, that is only position 1.
            if (position == 0) {
                return new NewRequestsFragment();
            } else {
                return new ResolvedRequestsFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem; TabLayout uses them as the tab labels.
            if (position == 0) {
                return "New Requests";
            } else {
                return "Resolved Requests";
            }
        }
    }
}
