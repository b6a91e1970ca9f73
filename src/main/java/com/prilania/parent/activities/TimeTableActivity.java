/*
 * Shows the school week as swipeable tabs. onCreate sets the font interceptor and the toolbar,
 * then gives the ViewPager an adapter that makes one TimeTableFragment per position. It links the
 * TabLayout to the pager and opens today's page. DAYS sets the adapter's page count, its tab
 * titles and the bounds check on today's index, so all three change together when the array
 * changes.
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
import com.prilania.parent.fragments.TimeTableFragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;

/**
 * One TimeTableFragment tab per school day. Page pos shows day pos+1 (TimeTableFragment sends
 * day_no = pos+1), so pages 0..5 are Monday..Saturday.
 */
public class TimeTableActivity extends AppCompatActivity {

    /**
     * Order matters: index i is both the page position and its tab label, and the Calendar
     * arithmetic in onCreate assumes index 0 is Monday.
     */
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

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

        setContentView(R.layout.activity_time_table);

        Toolbar toolbar = findViewById(R.id.activity_time_table_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Time Table");

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        // The adapter is set before setupWithViewPager so the tabs are built from its page titles;
        // today's page is chosen after both.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);

        // Calendar.MONDAY is 2, so Monday..Saturday give pages 0..5; Sunday keeps the first page.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        // Example: on Wednesday DAY_OF_WEEK is 4, so today is 4 − 2 = 2 and page 2, "Wednesday",
        // opens.
        if (today >= 0 && today < DAYS.length) {
            mViewPager.setCurrentItem(today);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run before the adapter is set in onCreate; both fields are null until then.
     */
    private void initializeViews() {
        mTabLayout = findViewById(R.id.activity_time_table_tab_layout);
        mViewPager = findViewById(R.id.activity_time_table_viewpager);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * A state pager adapter may destroy off-screen fragments and later call getItem again, so
     * getItem builds a new fragment on each call instead of caching one.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the zero-based position unchanged; the shift to a day number happens inside
            // the fragment.
            return TimeTableFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return DAYS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position stays within 0..5 because getCount limits it to DAYS.length.
            return DAYS[position];
        }
    }
}
