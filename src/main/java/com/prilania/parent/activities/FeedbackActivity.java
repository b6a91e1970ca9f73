/*
 * Shows a feedback page and a rate-app page in one WebView, switched by two tabs. The feedback URL
 * carries the parent, student, school and branch ids from default shared preferences, and the
 * rate-app URL carries only the parent id. Both base URLs come from Singleton and get the query
 * text appended directly. The loading animation runs from each page start to its finish, including
 * loads started by switching tabs.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.R;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Singleton;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FeedbackActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private WebView mWebView;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private SharedPreferences mPrefs;
    private LoadingAnimation mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The font interceptor is installed before super.onCreate and setContentView, so this
        // activity's layout is inflated with it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_feedback_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Feedback");

        // Toolbar builds its title view in code rather than inflating it, so Poppins is applied to
        // its TextView children directly.
        Toolbar toolbar = findViewById(R.id.activity_feedback_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must run before the URLs are built below, since it sets mPrefs and mLoading.
        initializeViews();

        // The first tab becomes selected as it is added, but no listener is registered yet, so the
        // first page is loaded explicitly below.
        mTabLayout.addTab(mTabLayout.newTab().setText("Feedback"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Rate App"));

        // Pages run with JavaScript enabled; the onJsAlert override only defers to the default
        // WebChromeClient handling.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // The base URL is joined straight to "parent_login_id=", so it must already end with a
        // query separator; absent preferences give empty values.
        mWebView.loadUrl(Singleton.getInstance().getUrlFeedback()
                + "parent_login_id=" + mPrefs.getString("user_id", "")
                + "&student_id=" + mPrefs.getString("student_id", "")
                + "&school_id=" + mPrefs.getString("school_id", "")
                + "&branch_id=" + mPrefs.getString("branch_id", ""));

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Started for each navigation and stopped in onPageFinished, so the animation
                // covers every page load.
                mLoading.startAnim(FeedbackActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoading.stopAnim();
            }
        });

        // Each tab selection loads its page afresh; onTabReselected is empty, so tapping the
        // current tab does not reload it.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {

                    mWebView.loadUrl(Singleton.getInstance().getUrlFeedback()
                            + "parent_login_id=" + mPrefs.getString("user_id", "")
                            + "&student_id=" + mPrefs.getString("student_id", "")
                            + "&school_id=" + mPrefs.getString("school_id", "")
                            + "&branch_id=" + mPrefs.getString("branch_id", ""));

                } else if (tab.getPosition() == 1) {

                    // The rate-app page receives only the parent login id.
                    mWebView.loadUrl(Singleton.getInstance().getUrlRateApp()
                            + "parent_login_id=" + mPrefs.getString("user_id", ""));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {

        mTabLayout = (TabLayout) findViewById(R.id.activity_feedback_tab_layout);
        mWebView = (WebView) findViewById(R.id.activity_feedback_web_webview);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);

        // Reads the same default shared preferences as the rest of the app, where the ids used in
        // both URLs are kept.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor take part in inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
