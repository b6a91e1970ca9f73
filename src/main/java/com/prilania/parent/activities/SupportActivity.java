/*
 * Opens a web page inside the app. onCreate installs a ViewPump font interceptor, inflates the
 * layout, sets up the toolbar with an up arrow, and then points the WebView at pageUrl(). The
 * protected hooks pageTitle and pageUrl are each read once in onCreate, so overriding them changes
 * what is shown without touching the setup. mWebView and mLoading are filled by initializeViews
 * and shared with the WebViewClient callbacks, so that call must come before the WebView is
 * configured.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prilania.parent.R;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Singleton;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the support page in a WebView, reusing the FAQ layout and its ids as QRActivity does.
 * EventsActivity shows its own page the same way.
 */
public class SupportActivity extends AppCompatActivity {

    private WebView mWebView;
    /**
     * Shared by onPageStarted and onPageFinished, which start and stop this same spinner instance.
     */
    private LoadingAnimation mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set up before setContentView so it reaches views inflated through the context
        // wrapped in attachBaseContext; a view can still pick its own font through the fontPath
        // attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_faq);

        Toolbar toolbar = findViewById(R.id.activity_faq_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle(pageTitle());

        // Runs after setTitle so the toolbar already holds its title TextView, and sets the font
        // on it directly.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must come before the WebView setup below, which would otherwise use a null mWebView and
        // mLoading.
        initializeViews();

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links stay in this WebView; the spinner shows while a page loads.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoading.startAnim(SupportActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoading.stopAnim();
            }
        });
        mWebView.loadUrl(pageUrl());
    }

    /**
     * The two leading spaces put a gap between the launcher icon and the title text.
     */
    protected String pageTitle() {
        return "  Support";
    }

    /**
     * Read once when onCreate calls loadUrl, so a later change to the Singleton value does not
     * reload the page.
     */
    protected String pageUrl() {
        return Singleton.getInstance().getUrlAbout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back key; super still runs and its result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mWebView = findViewById(R.id.activity_faq_webview);
        mLoading = new LoadingAnimation(SupportActivity.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
