/*
 * Shows a student's report card web page in a WebView, with three tabs (fresher, junior, senior)
 * that change which class the page shows. onCreate installs the font, binds views through
 * initializeViews, then labels and colours the tabs from the "color_json" preference string and
 * loads the page for class_id 0. Every load builds the same query from the stored student_id,
 * user_id and school_id, and only class_id changes: onClick sets it to 0, 1 or 2. The
 * WebViewClient set in onCreate stays attached, so the loading animation runs around every load,
 * including tab switches.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.prilania.parent.R;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Singleton;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCardMActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Loaded once in onCreate and again on each tab click.
     */
    private WebView mWebView;
    /**
     * Default shared preferences, read for the student, user and school IDs whenever a URL is
     * built; it is assigned in initializeViews and is null until then.
     */
    private SharedPreferences mPrefs;
    private LinearLayout mLinearLayoutFresher, mLinearLayoutJunior, mLinearLayoutSenior;
    private TextView mTextViewFresher, mTextViewJunior, mTextViewSenior;
    /**
     * Selection markers; after any tab click, exactly one of the three is visible.
     */
    private ImageView mImageViewFresher, mImageViewJunior, mImageViewSenior;
    private LoadingAnimation mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout's views are inflated with this font;
        // attachBaseContext supplies the wrapped context the interceptor works through.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("PatrickHandRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_report_card_m);
        // Binds every field, so it has to come before the colour loop and the listeners below,
        // which would otherwise use null views.
        initializeViews();

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ReportCardMActivity.this);
            String colorJson = prefs.getString("color_json", "");
            // If nothing is stored, the default is an empty string, which JSONObject rejects with
            // JSONException, so the tabs keep their layout text and colours.
            JSONObject jsonObject = new JSONObject(colorJson);
            if (jsonObject.getString("status").equalsIgnoreCase("yes")) {

                // Entry 0 goes to the senior tab, entry 1 to junior and entry 2 to fresher, and
                // entries past index 2 are read but ignored. A missing "year" or "color_code" key
                // throws midway, so earlier tabs stay updated and later ones are skipped.
                JSONArray jsonArray = jsonObject.getJSONArray("colorcode");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (i == 0) {
                            mTextViewSenior.setText(object.getString("year"));
                            // An empty colour code keeps the layout's background. A non-empty code
                            // Color.parseColor cannot read throws IllegalArgumentException, which
                            // the catch below handles like a bad entry.
                            if (!object.getString("color_code").isEmpty())
                                mLinearLayoutSenior.setBackgroundColor(Color.parseColor(object.getString("color_code")));
                        } else if (i == 1) {
                            mTextViewJunior.setText(object.getString("year"));
                            if (!object.getString("color_code").isEmpty())
                                mLinearLayoutJunior.setBackgroundColor(Color.parseColor(object.getString("color_code")));
                        } else if (i == 2) {
                            mTextViewFresher.setText(object.getString("year"));
                            if (!object.getString("color_code").isEmpty())
                                mLinearLayoutFresher.setBackgroundColor(Color.parseColor(object.getString("color_code")));
                        }
                    }
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            // A failure ends only the tab setup; the listeners and the page load below still run.
            e.printStackTrace();
        }

        mLinearLayoutFresher.setOnClickListener(this);
        mLinearLayoutJunior.setOnClickListener(this);
        mLinearLayoutSenior.setOnClickListener(this);

        // Lets the report card page's own scripts run.
        mWebView.getSettings ().setJavaScriptEnabled (true);
        mWebView.setWebViewClient (new WebViewClient () {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoading.startAnim(ReportCardMActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished (view, url);
                mLoading.stopAnim();
            }

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                // Returning false keeps link navigation inside this WebView instead of handing the
                // URL to another app.
                return false;
            }
        });

        // Example: with student_id 12, user_id 7 and school_id 3 stored, the query is
        // ?student_id=12&parent_login_id=7&class_id=0&school_id=3; a missing key leaves its value
        // empty. No tab marker is made visible at this point.
        mWebView.loadUrl(Singleton.getInstance().getUrlReportCardMont()
                + "?student_id=" + mPrefs.getString("student_id", "")
                + "&parent_login_id=" + mPrefs.getString("user_id", "")
                + "&class_id=0"
                + "&school_id=" + mPrefs.getString("school_id", ""));
        // Zoom controls plus wide-viewport overview mode let the whole page fit the screen and be
        // pinch-zoomed.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
    }

    // Method to initialize components
    private void initializeViews() {
        // The toolbar must be installed as the action bar before getSupportActionBar is called
        // below; otherwise those calls would get null.
        setSupportActionBar((Toolbar) findViewById(R.id.activity_report_card_m_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle("  Report Card");
        // Shows the up arrow, which onOptionsItemSelected sends to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(ReportCardMActivity.this);
        mWebView = (WebView) findViewById(R.id.activity_report_card_m_webView);
        mLinearLayoutFresher = (LinearLayout) findViewById(R.id.activity_report_card_m_ll_fresher);
        mLinearLayoutJunior = (LinearLayout) findViewById(R.id.activity_report_card_m_ll_junior);
        mLinearLayoutSenior = (LinearLayout) findViewById(R.id.activity_report_card_m_ll_senior);
        mTextViewFresher = (TextView) findViewById(R.id.activity_report_card_m_textView_fresher);
        mTextViewJunior = (TextView) findViewById(R.id.activity_report_card_m_textView_junior);
        mTextViewSenior = (TextView) findViewById(R.id.activity_report_card_m_textView_senior);
        mImageViewFresher = (ImageView) findViewById(R.id.activity_report_card_m_imageView_fresher);
        mImageViewJunior = (ImageView) findViewById(R.id.activity_report_card_m_imageView_junior);
        mImageViewSenior = (ImageView) findViewById(R.id.activity_report_card_m_imageView_senior);
        mLoading = new LoadingAnimation(ReportCardMActivity.this);
    }

    // Back button listener for action toolbar
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The home id belongs to the toolbar's up arrow; handling it as back gives the same finish
        // and transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor from onCreate restyle views as
        // they are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish, so closing uses these slide animations instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_fast, R.anim.move_fast);
    }

    @Override
    public void onClick (View v) {
        // Only the three tab layouts register this listener. Each case hides the other two
        // markers, shows its own and reloads the same query with class_id 0 for fresher, 1 for
        // junior or 2 for senior.
        switch (v.getId()) {
            case R.id.activity_report_card_m_ll_fresher:
                mImageViewJunior.setVisibility(View.INVISIBLE);
                mImageViewSenior.setVisibility(View.INVISIBLE);
                mImageViewFresher.setVisibility(View.VISIBLE);
                mWebView.loadUrl(Singleton.getInstance().getUrlReportCardMont() + "?student_id="
                        + mPrefs.getString("student_id", "") + "&parent_login_id="
                        + mPrefs.getString("user_id", "") + "&class_id=0&school_id="
                        + mPrefs.getString("school_id", ""));
                break;
            case R.id.activity_report_card_m_ll_junior:
                mImageViewFresher.setVisibility(View.INVISIBLE);
                mImageViewSenior.setVisibility(View.INVISIBLE);
                mImageViewJunior.setVisibility(View.VISIBLE);
                mWebView.loadUrl(Singleton.getInstance().getUrlReportCardMont() + "?student_id="
                        + mPrefs.getString("student_id", "") + "&parent_login_id="
                        + mPrefs.getString("user_id", "") + "&class_id=1&school_id="
                        + mPrefs.getString("school_id", ""));
                break;
            case R.id.activity_report_card_m_ll_senior:
                mImageViewFresher.setVisibility(View.INVISIBLE);
                mImageViewJunior.setVisibility(View.INVISIBLE);
                mImageViewSenior.setVisibility(View.VISIBLE);
                mWebView.loadUrl(Singleton.getInstance().getUrlReportCardMont() + "?student_id="
                        + mPrefs.getString("student_id", "") + "&parent_login_id="
                        + mPrefs.getString("user_id", "") + "&class_id=2&school_id="
                        + mPrefs.getString("school_id", ""));
                break;
            default:
                break;
        }

    }
}
