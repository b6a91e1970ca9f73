/*
 * Shows a student's health card as an editable form split over three tabbed sections, loads it
 * from the server when the screen opens, and posts the edited values back. onCreate sets up fonts,
 * the toolbar and tab switching. If a network is available, it starts the loading animation and
 * calls the details endpoint, whose response fills both the string fields and the form inputs.
 * Pressing update copies every input into those same string fields and sends them to the update
 * endpoint; a reply with status "yes" reloads the details. Both requests carry the student id and
 * login id kept in the default shared preferences.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Font handling comes in two parts: the ViewPump setup in onCreate and the context wrapping in
 * attachBaseContext.
 */
public class HealthcardActivity extends AppCompatActivity {

    /**
     * These helpers and the preferences are assigned in initializeViews, which onCreate calls
     * before anything uses them.
     */
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private SharedPreferences mPrefs;
    /**
     * One input per health-card entry; each is paired with the string field of matching meaning,
     * in both the load and the update calls.
     */
    private EditText mEditTextAllergy, mEditTextPast, mEditTextHeight, mEditTextWeight, mEditTextHair, mEditTextSkin,
            mEditTextAnaemia, mEditTextEar, mEditTextNose, mEditTextThroat, mEditTextNeck, mEditTextRespiratory,
            mEditTextCardio, mEditTextAbdomen, mEditTextNervous, mEditTextLeftEye, mEditTextRightEye,
            mEditTextMedicalOfficer, mEditTextExtraOral, mEditTextToothCavity, mEditTextPlaque, mEditTextGumInflammation,
            mEditTextStains, mEditTextTartar, mEditTextBadBreath, mEditTextGumBleeding, mEditTextSoftTissue, mEditTextDentistName;
    /**
     * Each group holds a yes button and a no button; the load response checks one of them in every
     * group, and the update reads the label of the checked one.
     */
    private RadioGroup mRadioParticipate, mRadioPreParticipate, mRadioCompetitive;
    /**
     * Shared by the load response, the update click handler and the update request. The response
     * writes server values here, the click handler overwrites them with trimmed input text, and
     * callUpdateHealthcareApi sends whatever they hold at that moment.
     */
    private String allergy, past, height, weight, hair, skin, anaemia, ear, nose, throat, neck, respiratory, cardio,
            abdomen, nervous, leftEye, rightEye, fit, fitp, comp, medicalOfficer, extraOral, cavity, plaque, inflammation,
            stains, tartar, badBreath, bleeding, softTissue, dentistName;
    private TabLayout mTabLayout;
    private ScrollView mScrollView;
    /**
     * Exactly one of these three sections is visible at a time; the tab listener switches between
     * them.
     */
    private LinearLayout mGeneralLayout, mSystematicLayout, mDentalLayout;
    private Button mButtonUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewPump is set up before setContentView so the Calligraphy interceptor with the Poppins
        // default is in place when the layout is inflated.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_healthcard_details);

        // Must run after setContentView and before the listeners and network check below, since
        // those use the views and helpers it assigns.
        initializeViews();

        Toolbar toolbar = findViewById(R.id.activity_healthcard_details_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Healthcard Details");
        // Same toolbar as above; the loop sets Poppins directly on each TextView child, such as
        // the one showing the title set just before.
        final Toolbar toolbarApply = findViewById(R.id.activity_healthcard_details_toolbar);

        for (int i = 0; i < toolbarApply.getChildCount(); ++i) {
            View child = toolbarApply.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                Typeface poppins = TypefaceUtils.load(getAssets(), "Poppins.ttf");
                CalligraphyUtils.applyFontToTextView(tv, poppins);
            }
        }

        // Tab positions 0, 1 and 2 follow the order the tabs are added in initializeViews:
        // General, Systematic Examination, Dental Info. Each branch shows its own section, hides
        // the other two and scrolls back to the top, so a newly chosen section never opens
        // part-way down.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    mGeneralLayout.setVisibility(View.VISIBLE);
                    mSystematicLayout.setVisibility(View.GONE);
                    mDentalLayout.setVisibility(View.GONE);
                    mScrollView.smoothScrollTo(0, 0);
                } else if (tab.getPosition() == 1) {
                    mGeneralLayout.setVisibility(View.GONE);
                    mSystematicLayout.setVisibility(View.VISIBLE);
                    mDentalLayout.setVisibility(View.GONE);
                    mScrollView.smoothScrollTo(0, 0);
                } else if (tab.getPosition() == 2) {
                    mGeneralLayout.setVisibility(View.GONE);
                    mSystematicLayout.setVisibility(View.GONE);
                    mDentalLayout.setVisibility(View.VISIBLE);
                    mScrollView.smoothScrollTo(0, 0);
                }
            }

            // Unselecting or reselecting needs no action, because the next onTabSelected resets
            // all three visibilities.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The load starts only when a network is available. Either callback in
        // callHealthcardDetailsApi stops the loading animation begun here. Without a network, only
        // an alert is shown and the form stays empty.
        if (mCheck.isNetworkAvailable(HealthcardActivity.this)) {
            mLoading.startAnim(HealthcardActivity.this);
            callHealthcardDetailsApi();
        } else {
            mDisplay.displayAlert(HealthcardActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }

        // The click handler copies every input into the shared string fields before calling
        // callUpdateHealthcareApi, which reads those fields. Reversing the order would send the
        // values from the last load or edit instead of the current text.
        mButtonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheck.isNetworkAvailable(HealthcardActivity.this)) {
                    allergy = mEditTextAllergy.getText().toString().trim();
                    past = mEditTextPast.getText().toString().trim();
                    height = mEditTextHeight.getText().toString().trim();
                    weight = mEditTextWeight.getText().toString().trim();
                    hair = mEditTextHair.getText().toString().trim();
                    skin = mEditTextSkin.getText().toString().trim();
                    anaemia = mEditTextAnaemia.getText().toString().trim();
                    ear = mEditTextEar.getText().toString().trim();
                    nose = mEditTextNose.getText().toString().trim();
                    throat = mEditTextThroat.getText().toString().trim();
                    neck = mEditTextNeck.getText().toString().trim();
                    respiratory = mEditTextRespiratory.getText().toString().trim();
                    cardio = mEditTextCardio.getText().toString().trim();
                    abdomen = mEditTextAbdomen.getText().toString().trim();
                    nervous = mEditTextNervous.getText().toString().trim();
                    leftEye = mEditTextLeftEye.getText().toString().trim();
                    rightEye = mEditTextRightEye.getText().toString().trim();
                    // The three radio values are the trimmed labels of the checked buttons, for
                    // example the yes button's label. The load step checks one button in each
                    // group.
                    fit = ((RadioButton) findViewById(mRadioParticipate.getCheckedRadioButtonId())).getText().toString().trim();
                    fitp = ((RadioButton) findViewById(mRadioPreParticipate.getCheckedRadioButtonId())).getText().toString().trim();
                    comp = ((RadioButton) findViewById(mRadioCompetitive.getCheckedRadioButtonId())).getText().toString().trim();
                    medicalOfficer = mEditTextMedicalOfficer.getText().toString().trim();
                    extraOral = mEditTextExtraOral.getText().toString().trim();
                    cavity = mEditTextToothCavity.getText().toString().trim();
                    plaque = mEditTextPlaque.getText().toString().trim();
                    inflammation = mEditTextGumInflammation.getText().toString().trim();
                    stains = mEditTextStains.getText().toString().trim();
                    tartar = mEditTextTartar.getText().toString().trim();
                    badBreath = mEditTextBadBreath.getText().toString().trim();
                    bleeding = mEditTextGumBleeding.getText().toString().trim();
                    softTissue = mEditTextSoftTissue.getText().toString().trim();
                    dentistName = mEditTextDentistName.getText().toString().trim();

                    // The update callbacks stop this animation, in both the response path and the
                    // error path.
                    mLoading.startAnim(HealthcardActivity.this);
                    callUpdateHealthcareApi();
                } else {
                    mDisplay.displayAlert(HealthcardActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and acts like the back
        // button; the item is still passed to the superclass, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view by id, adds the three tabs, shows only the General section, and creates the
     * helpers and preferences that the API calls use.
     */
    private void initializeViews() {
        mScrollView = findViewById(R.id.activity_healthcard_details_scrollview);
        mTabLayout = findViewById(R.id.activity_healthcard_details_tab_layout);
        // The order of these three addTab calls fixes the positions 0, 1 and 2 that the tab
        // listener in onCreate tests.
        mTabLayout.addTab(mTabLayout.newTab().setText("General"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Systematic Examination"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Dental Info"));
        mGeneralLayout = findViewById(R.id.activity_healthcard_details_general_layout);
        mSystematicLayout = findViewById(R.id.activity_healthcard_details_systematic_info_layout);
        mDentalLayout = findViewById(R.id.activity_healthcard_details_dental_layout);
        mEditTextAllergy = findViewById(R.id.activity_healthcard_details_allergy);
        mEditTextPast = findViewById(R.id.activity_healthcard_details_past);
        mEditTextHeight = findViewById(R.id.activity_healthcard_details_height);
        mEditTextWeight = findViewById(R.id.activity_healthcard_details_weight);
        mEditTextHair = findViewById(R.id.activity_healthcard_details_hair);
        mEditTextSkin = findViewById(R.id.activity_healthcard_details_skin);
        mEditTextAnaemia = findViewById(R.id.activity_healthcard_details_anaemia);
        mEditTextEar = findViewById(R.id.activity_healthcard_details_ear);
        mEditTextNose = findViewById(R.id.activity_healthcard_details_nose);
        mEditTextThroat = findViewById(R.id.activity_healthcard_details_throat);
        mEditTextNeck = findViewById(R.id.activity_healthcard_details_neck);
        mEditTextRespiratory = findViewById(R.id.activity_healthcard_details_respiratory);
        mEditTextCardio = findViewById(R.id.activity_healthcard_details_cardio);
        mEditTextAbdomen = findViewById(R.id.activity_healthcard_details_abdomen);
        mEditTextNervous = findViewById(R.id.activity_healthcard_details_nervous);
        mEditTextLeftEye = findViewById(R.id.activity_healthcard_details_left_eye);
        mEditTextRightEye = findViewById(R.id.activity_healthcard_details_right_eye);
        mEditTextMedicalOfficer = findViewById(R.id.activity_healthcard_details_medical_officer);
        mEditTextExtraOral = findViewById(R.id.activity_healthcard_details_extra_oral);
        mEditTextToothCavity = findViewById(R.id.activity_healthcard_details_cavity);
        mEditTextPlaque = findViewById(R.id.activity_healthcard_details_plaque);
        mEditTextGumInflammation = findViewById(R.id.activity_healthcard_details_gum);
        mEditTextStains = findViewById(R.id.activity_healthcard_details_stains);
        mEditTextTartar = findViewById(R.id.activity_healthcard_details_tartar);
        mEditTextBadBreath = findViewById(R.id.activity_healthcard_details_bad_breath);
        mEditTextGumBleeding = findViewById(R.id.activity_healthcard_details_gum_bleeding);
        mEditTextSoftTissue = findViewById(R.id.activity_healthcard_details_soft_tissue);
        mEditTextDentistName = findViewById(R.id.activity_healthcard_details_dentist);
        mRadioParticipate = findViewById(R.id.activity_healthcard_details_fit_group);
        mRadioPreParticipate = findViewById(R.id.activity_healthcard_details_fitp_group);
        mRadioCompetitive = findViewById(R.id.activity_healthcard_details_comp_group);
        mButtonUpdate = findViewById(R.id.activity_healthcard_details_button_update);

        // The tab listener is attached later, in onCreate, so it never runs for the initial
        // selection of the first tab. These visibilities are therefore set by hand to match
        // General.
        mGeneralLayout.setVisibility(View.VISIBLE);
        mSystematicLayout.setVisibility(View.GONE);
        mDentalLayout.setVisibility(View.GONE);
        mScrollView.fullScroll(View.FOCUS_UP);

        // Each helper is created once per activity and reused by both requests and by the update
        // button.
        mApiRequest = new ApiRequest(HealthcardActivity.this);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(HealthcardActivity.this);
        mHandle = new HandleVolleyError();

        // The default preferences supply student_id and user_id to both requests; a missing key is
        // sent as an empty string.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(HealthcardActivity.this);
    }

    /**
     * Posts the student and login ids to the details URL held by the Singleton. A successful
     * response fills every string field and its matching input, and sets the three radio groups.
     */
    private void callHealthcardDetailsApi() {
        HashMap<String, String> postDetails = new HashMap<>();
        postDetails.put("student_id", mPrefs.getString("student_id", ""));
        // The stored user_id is sent under the key parent_login_id.
        postDetails.put("parent_login_id", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(HealthcardActivity.this, postDetails, Singleton.getInstance().getUrlHealthCardDetails(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The animation is stopped before parsing, so it ends even when the body is not
                // valid JSON.
                mLoading.stopAnim();
                Log.d("healthcard details", response);
                try {
                    JSONObject root = new JSONObject(response);
                    // Only a status of exactly "success" fills the form. Any other status leaves
                    // the inputs and fields as they were, and no message is shown.
                    if (root.getString("status").equals("success")) {
                        JSONObject obj = root.getJSONObject("healthcardList");
                        // Each getString throws JSONException if its key is missing. That jumps to
                        // the catch: entries already set stay filled and every later one is left
                        // unchanged. A JSON null comes back as the text "null" and is shown as
                        // such.
                        allergy = obj.getString("allergy");
                        mEditTextAllergy.setText(allergy);

                        past = obj.getString("famhistory");
                        mEditTextPast.setText(past);

                        height = obj.getString("height");
                        mEditTextHeight.setText(height);

                        weight = obj.getString("weight");
                        mEditTextWeight.setText(weight);

                        hair = obj.getString("hair");
                        mEditTextHair.setText(hair);

                        skin = obj.getString("skin");
                        mEditTextSkin.setText(skin);

                        anaemia = obj.getString("anaemia");
                        mEditTextAnaemia.setText(anaemia);

                        ear = obj.getString("ear");
                        mEditTextEar.setText(ear);

                        nose = obj.getString("nose");
                        mEditTextNose.setText(nose);

                        throat = obj.getString("throat");
                        mEditTextThroat.setText(throat);

                        neck = obj.getString("neck");
                        mEditTextNeck.setText(neck);

                        respiratory = obj.getString("respiratory_system");
                        mEditTextRespiratory.setText(respiratory);

                        cardio = obj.getString("cardio_system");
                        mEditTextCardio.setText(cardio);

                        abdomen = obj.getString("abdomen");
                        mEditTextAbdomen.setText(abdomen);

                        nervous = obj.getString("nervous_system");
                        mEditTextNervous.setText(nervous);

                        leftEye = obj.getString("eyes_left");
                        mEditTextLeftEye.setText(leftEye);

                        rightEye = obj.getString("eyes_right");
                        mEditTextRightEye.setText(rightEye);

                        fit = obj.getString("physical_activity");
                        // Only the exact string "Yes" checks the yes button. Anything else, such
                        // as "No", "yes" or an empty string, checks no; the two groups below
                        // follow the same rule.
                        if (fit.equals("Yes")) {
                            mRadioParticipate.check(R.id.activity_healthcard_details_fit_yes);
                        } else {
                            mRadioParticipate.check(R.id.activity_healthcard_details_fit_no);
                        }

                        fitp = obj.getString("physical_activity_pre");
                        if (fitp.equals("Yes")) {
                            mRadioPreParticipate.check(R.id.activity_healthcard_details_fitp_yes);
                        } else {
                            mRadioPreParticipate.check(R.id.activity_healthcard_details_fitp_no);
                        }

                        comp = obj.getString("comp_sport");
                        if (comp.equals("Yes")) {
                            mRadioCompetitive.check(R.id.activity_healthcard_details_comp_yes);
                        } else {
                            mRadioCompetitive.check(R.id.activity_healthcard_details_comp_no);
                        }

                        medicalOfficer = obj.getString("medical_offname");
                        mEditTextMedicalOfficer.setText(medicalOfficer);

                        extraOral = obj.getString("extra_oral");
                        mEditTextExtraOral.setText(extraOral);

                        cavity = obj.getString("tooth_cavity");
                        mEditTextToothCavity.setText(cavity);

                        // The keys plague, gum_inflamation and soft_issue are read here and sent
                        // back under the same names in callUpdateHealthcareApi, so renaming one
                        // means changing both places along with the server.
                        plaque = obj.getString("plague");
                        mEditTextPlaque.setText(plaque);

                        inflammation = obj.getString("gum_inflamation");
                        mEditTextGumInflammation.setText(inflammation);

                        stains = obj.getString("stains");
                        mEditTextStains.setText(stains);

                        tartar = obj.getString("tartar");
                        mEditTextTartar.setText(tartar);

                        badBreath = obj.getString("bad_breath");
                        mEditTextBadBreath.setText(badBreath);

                        bleeding = obj.getString("gum_bleeding");
                        mEditTextGumBleeding.setText(bleeding);

                        softTissue = obj.getString("soft_issue");
                        mEditTextSoftTissue.setText(softTissue);

                        dentistName = obj.getString("dentist_name");
                        mEditTextDentistName.setText(dentistName);
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key is only printed to the stack trace. The
                    // user sees no message, and the animation has already stopped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network and server errors stop the animation and go to HandleVolleyError, which
                // decides what the user is shown.
                mLoading.stopAnim();
                mHandle.handleError(HealthcardActivity.this, error);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity; this
        // pairs with the ViewPump.init call in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds the update body from the shared string fields as they stand, so it relies on the
     * click handler having just copied the inputs into them. Every health-card value goes under
     * the same key the details response uses, and the two ids come from the preferences exactly as
     * in the details call.
     */
    private void callUpdateHealthcareApi() {
        HashMap<String, String> postDetails = new HashMap<>();
        postDetails.put("parent_login_id", mPrefs.getString("user_id", ""));
        postDetails.put("student_id", mPrefs.getString("student_id", ""));
        postDetails.put("allergy", allergy);
        postDetails.put("famhistory", past);
        postDetails.put("height", height);
        postDetails.put("weight", weight);
        postDetails.put("hair", hair);
        postDetails.put("skin", skin);
        postDetails.put("anaemia", anaemia);
        postDetails.put("ear", ear);
        postDetails.put("nose", nose);
        postDetails.put("throat", throat);
        postDetails.put("neck", neck);
        postDetails.put("respiratory_system", respiratory);
        postDetails.put("cardio_system", cardio);
        postDetails.put("abdomen", abdomen);
        postDetails.put("nervous_system", nervous);
        postDetails.put("eyes_left", leftEye);
        postDetails.put("eyes_right", rightEye);
        // These three carry the labels of the checked radio buttons, not the "Yes" test used when
        // loading.
        postDetails.put("physical_activity", fit);
        postDetails.put("physical_activity_pre", fitp);
        postDetails.put("comp_sport", comp);
        postDetails.put("medical_offname", medicalOfficer);
        postDetails.put("extra_oral", extraOral);
        postDetails.put("tooth_cavity", cavity);
        postDetails.put("plague", plaque);
        postDetails.put("gum_inflamation", inflammation);
        postDetails.put("stains", stains);
        postDetails.put("tartar", tartar);
        postDetails.put("bad_breath", badBreath);
        postDetails.put("gum_bleeding", bleeding);
        postDetails.put("soft_issue", softTissue);
        postDetails.put("dentist_name", dentistName);

        mApiRequest.getApiResponse(HealthcardActivity.this, postDetails, Singleton.getInstance().getUrlUpdateHealthCard(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("update healthcard", response);
                try {
                    JSONObject root = new JSONObject(response);
                    // The server's msg is shown in a toast before the status is checked, so it
                    // appears on success and failure alike. If msg is missing, getString throws,
                    // and the status is never examined.
                    Toast.makeText(HealthcardActivity.this, root.getString("msg"), Toast.LENGTH_LONG).show();
                    // This endpoint signals success with "yes", unlike the "success" of the
                    // details endpoint. On "yes", the form is reloaded from the server so it shows
                    // the stored values; the reload restarts the animation, and its own callbacks
                    // stop it.
                    if (root.getString("status").equals("yes")) {
                        if (mCheck.isNetworkAvailable(HealthcardActivity.this)) {
                            mLoading.startAnim(HealthcardActivity.this);
                            callHealthcardDetailsApi();
                        } else {
                            mDisplay.displayAlert(HealthcardActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Same error handling as the details call: the animation stops, the error is
                // handed to HandleVolleyError, and the inputs keep the user's unsent edits.
                mLoading.stopAnim();
                mHandle.handleError(HealthcardActivity.this, error);
            }
        });

    }
}
