/*
 * Receipt viewer: onCreate sets the font and toolbar, then loads the "view_url" page into a
 * WebView with JavaScript on. The loading animation shows from each page start to its finish. The
 * Download button reads "download_url" from the intent at tap time and passes it to
 * FileDownload.enqueue as a PDF titled "Receipt". The returned file name goes into a toast.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prilania.parent.R;
import com.prilania.parent.utilities.FileDownload;
import com.prilania.parent.utilities.LoadingAnimation;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows a fee receipt ("view_url" extra) in a WebView; the Download button saves the receipt
 * file ("download_url" extra) through the system DownloadManager.
 */
public class ReceiptActivity extends AppCompatActivity {

    private WebView mWebView;
    private Button mButtonDownload;
    private LoadingAnimation mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the ViewPump interceptor so views inflated through the wrapped context default to
        // Poppins.ttf.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_receipt);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_receipt_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The two leading spaces separate the title from the launcher icon.
        setTitle("  Receipt");

        Toolbar toolbar = findViewById(R.id.activity_receipt_toolbar);
        // Applies Poppins directly to every TextView child of the toolbar, including the title
        // just set.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                CalligraphyUtils.applyFontToTextView((TextView) view, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser app. Its callbacks also drive the loading animation.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for each page load the WebView starts and is paired with stopAnim in
                // onPageFinished.
                mLoading.startAnim(ReceiptActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoading.stopAnim();
            }
        });
        // Loaded only after the client is set, so the first page's start and finish reach the
        // callbacks above.
        mWebView.loadUrl(getIntent().getStringExtra("view_url"));

        mButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra is read on each tap rather than kept in a field.
                downloadFile(getIntent().getStringExtra("download_url"));
            }
        });
    }

    private void initializeViews() {
        mWebView = findViewById(R.id.activity_receipt_webview);
        mButtonDownload = findViewById(R.id.activity_receipt_button_download);
        mLoading = new LoadingAnimation(ReceiptActivity.this);
    }

    private void downloadFile(String url) {
        // The name enqueue returns is used only for the toast text, which reads "Downloading
        // <name>...".
        String fileName = FileDownload.enqueue(this, url, "Receipt", "application/pdf");
        Toast.makeText(this, "Downloading " + fileName + "...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as Back; super still runs and its result is returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
