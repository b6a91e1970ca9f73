/*
 * Shows the page at Singleton's QR URL in a WebView under a toolbar. onCreate sets the Poppins
 * font and the toolbar, then links the WebView and preferences in initializeViews. It then loads
 * the page, adding the parent and student ids from default SharedPreferences as query parameters.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.prilania.parent.R;
import com.prilania.parent.utilities.Singleton;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class QRActivity extends AppCompatActivity {

    //initialization
    private WebView mWebView;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Poppins font config
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // This screen reuses the FAQ layout and its view ids.
        setContentView(R.layout.activity_faq);
        //toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.activity_faq_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);//show home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//back arrow
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  " + "QR Code");//title of toolbar

        //set font to action bar title
        Toolbar toolbar = findViewById(R.id.activity_faq_toolbar);

        // The toolbar creates its title view in code, so Poppins is set on it directly after
        // setTitle has created it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CalligraphyUtils.applyFontToTextView(textView, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must run before the WebView setup below, since it assigns mWebView and mPrefs.
        initializeViews();

        //load url
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled before loading so the page's scripts can run. The parameters go
        // straight after the base URL with no separator added here, and missing ids are sent as
        // empty values.
        mWebView.loadUrl(Singleton.getInstance().getUrlQR() + "parent_id=" + mPrefs.getString("user_id", "") + "&student_id=" + mPrefs.getString("student_id", ""));
    }

    //toolbar menu items click listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After going back, control still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        //link views
        mWebView = findViewById(R.id.activity_faq_webview);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets the Poppins setup from onCreate apply to this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
