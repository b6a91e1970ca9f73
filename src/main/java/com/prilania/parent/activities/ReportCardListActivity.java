/*
 * Report card screen: onCreate sets the font and toolbar, then fills a ViewPager with two fixed
 * pages. It links the TabLayout to the pager so tabs and swipes stay in step. downloadReportCard
 * is the activity's only public method besides the overrides. It passes the given PDF URL to
 * FileDownload.enqueue and confirms with a toast.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.R;
import com.prilania.parent.fragments.ReportCardFragment;
import com.prilania.parent.fragments.ViewResultFragment;
import com.prilania.parent.utilities.FileDownload;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Hosts ReportCardFragment ("Report Cards") and ViewResultFragment ("View Result") in tabs, and
 * downloads the report card PDF that ReportCardFragment asks for.
 */
public class ReportCardListActivity extends AppCompatActivity {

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

        setContentView(R.layout.activity_report_card);

        Toolbar toolbar = findViewById(R.id.activity_report_card_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The two leading spaces separate the title from the launcher icon.
        setTitle("  Report Card");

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
        mTabLayout = findViewById(R.id.activity_report_card_tab_layout);
        mViewPager = findViewById(R.id.activity_report_card_viewpager);
    }

    /**
     * Called by ReportCardFragment with the full address of the PDF.
     */
    public void downloadReportCard(String url) {
        // The download gets the title "Report Card" and the MIME type application/pdf. The file
        // name enqueue returns is not used, so the toast text is fixed.
        FileDownload.enqueue(this, url, "Report Card", "application/pdf");
        // Shown as soon as the request is queued.
        Toast.makeText(ReportCardListActivity.this, "Downloading report card...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * FragmentStatePagerAdapter may drop and later recreate a page's fragment, so getItem builds a
     * new instance on every call.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the report card list; every other position, in practice only 1 since
            // getCount is 2, is the result view.
            if (position == 0) {
                return new ReportCardFragment();
            } else {
                return new ViewResultFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow getItem's order; TabLayout shows them as the tab labels.
            if (position == 0) {
                return "Report Cards";
            } else {
                return "View Result";
            }
        }
    }
}
