/*
 * Displays one web page. onCreate takes the toolbar title from the "title" extra, enables
 * JavaScript and installs a WebViewClient that runs the loading animation from page start to page
 * finish, then loads the "url" extra. Because shouldOverrideUrlLoading returns false, links the
 * page follows load inside the same WebView. CircularActivity starts it with both extras.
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

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the page of the "url" extra in a WebView, under the toolbar title of the "title" extra.
 */
public class CircularWebActivity extends AppCompatActivity {

    private WebView mWebView;
    private LoadingAnimation mLoading;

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
        setContentView(R.layout.activity_circular_web);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_circular_web_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // Callers put the leading spaces into the title themselves.
        setTitle(getIntent().getStringExtra("title"));

        Toolbar toolbar = findViewById(R.id.activity_circular_web_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                CalligraphyUtils.applyFontToTextView((TextView) view, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client is installed before loadUrl so that the first page's start and finish
        // callbacks reach it.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with stopAnim in onPageFinished; each navigation inside the WebView
                // starts the animation again.
                mLoading.startAnim(CircularWebActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoading.stopAnim();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load the link itself instead of handing it to
                // another app.
                return false;
            }
        });

        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void initializeViews() {
        mWebView = findViewById(R.id.activity_circular_web_webview);
        // Built once and reused for every page load.
        mLoading = new LoadingAnimation(CircularWebActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
