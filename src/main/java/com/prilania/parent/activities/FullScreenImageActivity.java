/*
 * Full-screen image viewer: onCreate sets the font, toolbar and title, and initializeViews reads
 * the image URL list from the intent. The list is then handed to a pager adapter that makes one
 * GridImageFragment per URL. The list must be filled before the adapter is set, because the
 * adapter reads its size and entries from mImageList.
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

import com.prilania.parent.R;
import com.prilania.parent.fragments.GridImageFragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * Pages through the full image URLs of the "images" extra, one GridImageFragment each, starting
 * at the "position" extra.
 */
public class FullScreenImageActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    /**
     * Absolute image URLs, one page each. It is never null after initializeViews: a missing extra
     * becomes an empty list, which gives zero pages.
     */
    private ArrayList<String> mImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the Calligraphy interceptor with ViewPump so views inflated through the
        // context wrapped in attachBaseContext default to Poppins.ttf.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_full_screen_image);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_full_screen_image_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The two leading spaces put a gap between the launcher icon and the title text. Through
        // string concatenation, a missing "title" extra shows as the word null.
        setTitle("  " + getIntent().getStringExtra("title"));

        // The font is applied directly to each TextView child of the toolbar, which includes the
        // title set just above.
        Toolbar toolbar = findViewById(R.id.activity_full_screen_image_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                CalligraphyUtils.applyFontToTextView((TextView) view, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        mViewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        // Starts on the tapped photo; without the extra, the default 0 opens the first page.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    private void initializeViews() {
        mViewPager = findViewById(R.id.activity_full_screen_image_viewpager);
        mImageList = getIntent().getStringArrayListExtra("images");
        if (mImageList == null)
            mImageList = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as Back and returns to the previous screen; super still runs and its
        // result is returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * FragmentStatePagerAdapter creates fragments only as pages are needed and drops those far off
     * screen, keeping their saved state. So getItem may be called again for the same position and
     * builds a new fragment each time.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ImagePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return GridImageFragment.newInstance(mImageList.get(position));
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }
    }
}
