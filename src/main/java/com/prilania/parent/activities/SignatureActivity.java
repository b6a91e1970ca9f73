/*
 * Signature capture and submit: the intent supplies the competition id and the status to send, and
 * a SignatureView added to the pad layout records the strokes. Submit checks, in order, that
 * something is signed and that a network is available, then posts. The request carries the stored
 * student id, the competition id, the status and the signature bitmap as a one-line base64 PNG. On
 * a readable reply, the server's "msg" is toasted and the screen closes. A parse failure shows an
 * alert and keeps the signature for another try, while request errors go to HandleVolleyError.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parent signs with a finger, then the accept ("1") or reject ("2") choice for the competition
 * is sent with the signature. CompetitionListActivity reloads its list in onResume.
 */
public class SignatureActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout mLayoutPad;
    private Button mButtonClear, mButtonSubmit;
    private SignatureView mSignatureView;

    /**
     * Read once from the "comp_id" and "status" extras and sent unchanged; a missing extra leaves
     * null here.
     */
    private String mCompId, mStatus;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private LoadingAnimation mLoading;
    private SharedPreferences mPrefs;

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

        setContentView(R.layout.activity_signature);

        Toolbar toolbar = findViewById(R.id.activity_signature_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Signature");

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

        mCompId = getIntent().getStringExtra("comp_id");
        mStatus = getIntent().getStringExtra("status");

        mButtonClear.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mLayoutPad = findViewById(R.id.activity_signature_pad_layout);
        mButtonClear = findViewById(R.id.activity_signature_button_clear);
        mButtonSubmit = findViewById(R.id.activity_signature_button_submit);

        // The pad view is created in code and sized to fill the layout. Its bitmap exists only
        // once layout gives it a nonzero size.
        mSignatureView = new SignatureView(this);
        mLayoutPad.addView(mSignatureView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(SignatureActivity.this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id picks the action.
        switch (v.getId()) {
            case R.id.activity_signature_button_clear:
                mSignatureView.clear();
                break;
            case R.id.activity_signature_button_submit:
                // Checked before the network, so an empty pad is rejected even when offline. The
                // pad counts as signed once any stroke has been lifted onto the bitmap.
                if (!mSignatureView.isSigned()) {
                    mDisplay.displayAlert(SignatureActivity.this, "Please sign in the box before submitting...");
                } else if (mCheck.isNetworkAvailable(SignatureActivity.this)) {
                    callUpdateStatusApi();
                } else {
                    mDisplay.displayAlert(SignatureActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                }
                break;
        }
    }

    /**
     * Same request as CompetitionListActivity.callUpdateStatusApi, plus the signature as a base64
     * PNG in "signature".
     */
    private void callUpdateStatusApi() {
        mLoading.startAnim(SignatureActivity.this);

        HashMap<String, String> map = new HashMap<>();
        // A missing stored "student_id" is sent as an empty string.
        map.put("studentid", mPrefs.getString("student_id", ""));
        map.put("compid", mCompId);
        map.put("status", mStatus);
        // getSignature needs the bitmap, which exists here because isSigned is true only after a
        // stroke was drawn onto it.
        map.put("signature", mSignatureView.getSignature());

        mApiRequest.getApiResponse(SignatureActivity.this, map, Singleton.getInstance().getUrlAcceptReject(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("accept_reject", response);

                try {
                    JSONObject job = new JSONObject(response);
                    // The toast outlives this screen; the list behind it reloads in onResume.
                    Toast.makeText(SignatureActivity.this, job.getString("msg"), Toast.LENGTH_LONG).show();
                    // If the reply has no "msg", the JSONException skips finish and the alert
                    // shows instead.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(SignatureActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // The screen stays open with the signature intact, so the user can submit again.
                mHandle.handleError(SignatureActivity.this, error);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * A signature pad: each finger stroke is drawn onto a white bitmap the size of the view.
     */
    private static class SignatureView extends View {

        /**
         * Draws black 6-pixel lines with round caps and joins.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Holds the stroke in progress, which is drawn live over the bitmap until the finger
         * lifts.
         */
        private final Path mPath = new Path();
        /**
         * Holds the committed strokes; it is null until the view first gets a nonzero size.
         */
        private Bitmap mBitmap;
        private Canvas mCanvas;
        /**
         * True once a stroke is committed; both clear and a new bitmap reset it.
         */
        private boolean mSigned;

        private SignatureView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6f);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A size change replaces the bitmap with a blank one, so earlier strokes are lost and
            // the pad counts as unsigned again. ARGB_8888 uses 4 bytes per pixel, so 800 by 400
            // takes 1,280,000 bytes.
            if (w > 0 && h > 0) {
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mBitmap.eraseColor(Color.WHITE);
                mCanvas = new Canvas(mBitmap);
                mSigned = false;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The bitmap is drawn first and the live path on top, so the current stroke shows
            // before it is committed.
            if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, null);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // Returning true for ACTION_DOWN is what lets the view receive the move and up
                // events that follow.
                case MotionEvent.ACTION_DOWN:
                    mPath.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    // On lift, the last point is added and the whole path is painted into the
                    // bitmap. Without a bitmap, the stroke is dropped and mSigned stays false.
                    mPath.lineTo(x, y);
                    if (mCanvas != null) {
                        mCanvas.drawPath(mPath, mPaint);
                        mSigned = true;
                    }
                    mPath.reset();
                    break;
                // A cancelled gesture discards the unfinished stroke without committing it.
                case MotionEvent.ACTION_CANCEL:
                    mPath.reset();
                    break;
                // Other actions, such as a second finger touching down, are left unhandled.
                default:
                    return false;
            }
            // Redraws after each handled event so the live path follows the finger.
            invalidate();
            return true;
        }

        private void clear() {
            mPath.reset();
            // Erasing the existing bitmap keeps its size, so a later stroke can still be committed
            // without waiting for a new layout.
            if (mBitmap != null) mBitmap.eraseColor(Color.WHITE);
            mSigned = false;
            invalidate();
        }

        private boolean isSigned() {
            return mSigned;
        }

        private String getSignature() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. The image is the whole
            // white pad with the strokes on it.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // NO_WRAP keeps the base64 text on one line, with no line breaks inside the form
            // value.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
