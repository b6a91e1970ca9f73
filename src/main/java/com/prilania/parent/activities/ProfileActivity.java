/*
 * Shows one student's profile to a signed-in parent. Each time the screen comes to the foreground,
 * it posts the stored student and parent IDs to the profile endpoint and fills dozens of text and
 * image views from the "myprofile" object and "siblings" array of the JSON reply. onCreate sets up
 * fonts, the toolbar and click listeners, and it creates the network, alert, error and loading
 * helpers that onResume needs. The response handler also copies raw values and IDs into string
 * fields. onClick packs those fields, plus some displayed texts, into extras for the edit screen,
 * so that screen sees whatever the last successful response left behind.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.prilania.parent.R;
import com.prilania.parent.adapters.SiblingsAdapter;
import com.prilania.parent.models.Child;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the change-password row, the edit icon and the healthcare "view more"
 * text, so any view registered with this listener needs a case in that switch.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    //views
    private LinearLayout mLayoutMain, mChangePasswordLayout, mHealthcardLayout, mSiblingsLayout, mLayoutMicrosoft;
    /**
     * Filled only by the success branch of callProfileApi. Most fall back to "--", or to a label
     * followed by "--", when the matching JSON value is an empty string.
     */
    private TextView mTextViewStudentName, mTextViewClass, mTextViewSection, mTextViewRollNo, mTextViewBloodGroup;
    private TextView mTextViewStudentId, mTextViewBirthDate, mTextViewGender, mTextViewAddress, mTextViewNationality;
    private TextView mTextViewFatherName, mTextViewFatherPhone, mTextViewMotherName, mTextViewMotherPhone, mTextViewHouse;
    private TextView mTextViewFatherEmail, mTextViewMotherEmail, mTextViewTeacherName, mTextViewMode, mTextViewAllergy;
    private TextView mTextViewDriverName, mTextViewDriverPhone, mTextViewAadharNo, mTextViewClub, mTextViewVpaOpted, mTextViewPast;
    private TextView mTextViewPlace, mTextViewMotherTongue, mTextViewCaste, mTextViewCbse;
    private TextView mTextViewFatherIncome, mTextViewMotherIncome, mTextViewLanguage2;
    private TextView mTextViewLanguage3, mTextViewElective, mTextViewSibling, mTextViewFatherOccupation, mTextViewMotherOccupation;
    private TextView mTextViewFatherOfficeAddress, mTextViewMotherOfficeAddress, mTextViewFatherOfficeNo, mTextViewMotherOfficeNo;
    private TextView mTextViewAge, mTextViewEcaOpted, mTextViewYOJ, mTextViewEmergencyContact, mTextViewRelationship;
    private TextView mTextViewCompanyName, mTextViewReligion, mTextViewHealthcareViewMore, mTextViewUserId, mTextViewPass, mTextViewMsg;
    /**
     * mImageViewEdit opens the edit screen, and its visibility follows the "editable" flag of each
     * response. The photo views are loaded with Glide only when the response carries a non-empty
     * URL.
     */
    private ImageView mImageViewEdit, mProfileImage, mFatherImage, mMotherImage, mTeacherImage, mGenderImage;

    /**
     * These helpers are created in initializeViews, which onCreate calls. onResume runs after
     * onCreate, so mCheck and mDisplay are set before first use.
     */
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private LoadingAnimation mLoading;

    /**
     * Default shared preferences hold the session values. The keys "student_id", "user_id" and
     * "st_class" are read here; "student_image", "is_logged_in" and "child_selected" are written.
     */
    private SharedPreferences mPrefs;

    /**
     * These fields hold raw response values and IDs that are passed on to the edit screen. Each
     * stays "" until a successful response sets it, and a later response with an empty photo does
     * not reset it.
     */
    private String fatherImage="", motherImage="", studentImage="";
    /**
     * Unlike the photo fields, the two alternate phones are reset to "" when a response has them
     * empty. club, clubId, vpa, vpaId, eca and ecaId are only updated when the stored class falls
     * inside their range.
     */
    private String fatherAltPhone ="", motherAltPhone="", fatherEmail="", motherEmail="", fatherIncome="", motherIncome="";
    private String aadharNo="", yoj="", fatherOccupation="", motherOccupation="", fatherOfficeAddress="", motherOfficeAddress="", fatherOfficePhone="";
    private String motherOfficePhone="", motherTongueId="", nationalityId="", houseId="", religionId="", casteId="";
    private String comp="", driverName="", driverPhone="", emergencyContact="", sibling="";
    private String club="", clubId="", vpa="", vpaId="", eca="", ecaId="", age="", allergy="", past="", place="";
    private String relationship="", siblingSchool="", house="";

    /**
     * Reloading here instead of in onCreate means the profile is fetched again each time the
     * activity returns to the foreground. This includes coming back from the edit screen, so saved
     * changes appear without extra wiring.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When offline, no request is sent and the views keep whatever a previous load put in
        // them.
        if (mCheck.isNetworkAvailable(ProfileActivity.this))
            callProfileApi();
        else
            mDisplay.displayAlert(ProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interceptor must be installed before setContentView, so that the layout inflated
        // next gets Poppins.ttf as its default font wherever a view does not set the fontPath
        // attribute itself.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // This must come before initializeViews, because every findViewById there looks inside
        // this layout.
        setContentView(R.layout.activity_profile);

        //initializing views
        initializeViews();

        Toolbar toolbar = findViewById(R.id.activity_profile_toolbar);
        // getSupportActionBar returns the toolbar only after this call, so the three calls below
        // depend on this ordering.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The two leading spaces put a gap between the launcher icon and the title text.
        setTitle("  Profile");

        // The font is applied by hand to each direct TextView child of the toolbar. This covers
        // the title view the toolbar creates for setTitle, which was not part of the inflated
        // layout.
        toolbar = findViewById(R.id.activity_profile_toolbar);
        for(int i=0;i<toolbar.getChildCount();i++)
        {
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView) {
                TextView t = (TextView) view;
                CalligraphyUtils.applyFontToTextView(t, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // These three long texts are forced onto a single line and marked as selected, which is
        // the state a TextView needs before it can run a marquee scroll.
        mTextViewAddress.setSelected(true);
        mTextViewAddress.setSingleLine(true);

        mTextViewFatherOfficeAddress.setSelected(true);
        mTextViewFatherOfficeAddress.setSingleLine(true);

        mTextViewMotherOfficeAddress.setSelected(true);
        mTextViewMotherOfficeAddress.setSingleLine(true);

        // Only these three views get the click listener, and they match the three cases in
        // onClick.
        mChangePasswordLayout.setOnClickListener(this);
        mImageViewEdit.setOnClickListener(this);
        mTextViewHealthcareViewMore.setOnClickListener(this);
    }

    /**
     * The toolbar's up arrow behaves like the system back button. The call still falls through to
     * super for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //initializing views
    private void initializeViews () {
        // This has to run after setContentView, or every lookup returns null. The field names
        // mirror the layout IDs one to one.
        mLayoutMain = findViewById(R.id.activity_profile_main_layout);
        mChangePasswordLayout = findViewById(R.id.activity_profile_ll_change_password);
        mHealthcardLayout = findViewById(R.id.activity_profile_healthcard_details);
        mLayoutMicrosoft = findViewById(R.id.activity_profile_microsoft_layout);

        mTextViewUserId = findViewById(R.id.activity_profile_userid);
        mTextViewPass = findViewById(R.id.activity_profile_pass);
        mTextViewMsg = findViewById(R.id.activity_profile_msg);

        mProfileImage = findViewById(R.id.activity_profile_imageview_image);
        mGenderImage = findViewById(R.id.activity_profile_imageview_gender);
        mFatherImage = findViewById(R.id.activity_profile_imageview_father);
        mMotherImage = findViewById(R.id.activity_profile_imageview_mother);
        mTeacherImage = findViewById(R.id.activity_profile_imageview_teacher);
        mImageViewEdit = findViewById(R.id.activity_profile_imageview_edit);

        mTextViewStudentName = findViewById(R.id.activity_profile_textview_name);
        mTextViewClass = findViewById(R.id.activity_profile_textview_class);
        mTextViewSection = findViewById(R.id.activity_profile_textview_section);
        mTextViewStudentId = findViewById(R.id.activity_profile_textview_student_id);
        mTextViewRollNo = findViewById(R.id.activity_profile_textview_roll_no);
        mTextViewBloodGroup = findViewById(R.id.activity_profile_textview_blood_group);
        mTextViewBirthDate = findViewById(R.id.activity_profile_textview_birth_date);
        mTextViewGender = findViewById(R.id.activity_profile_textview_gender);
        mTextViewAddress = findViewById(R.id.activity_profile_textview_address);
        mTextViewFatherName = findViewById(R.id.activity_profile_textview_father_name);
        mTextViewFatherPhone = findViewById(R.id.activity_profile_textview_father_phone);
        mTextViewFatherEmail = findViewById(R.id.activity_profile_textview_father_email);
        mTextViewMotherName = findViewById(R.id.activity_profile_textview_mother_name);
        mTextViewMotherPhone = findViewById(R.id.activity_profile_textview_mother_phone);
        mTextViewMotherEmail = findViewById(R.id.activity_profile_textview_mother_email);
        mTextViewTeacherName = findViewById(R.id.activity_profile_textview_teacher_name);
        mTextViewMode = findViewById(R.id.activity_profile_textview_mode);
        mTextViewDriverName = findViewById(R.id.activity_profile_textview_driver_name);
        mTextViewRelationship = findViewById(R.id.activity_profile_textview_relationship);
        mTextViewDriverPhone = findViewById(R.id.activity_profile_textview_driver_phone);
        mTextViewCompanyName = findViewById(R.id.activity_profile_textview_company);
        mTextViewReligion = findViewById(R.id.activity_profile_textview_religion);
        mTextViewHouse = findViewById(R.id.activity_profile_house);
        mTextViewMotherTongue = findViewById(R.id.activity_profile_textview_mother_tongue);
        mTextViewCaste = findViewById(R.id.activity_profile_textview_caste);
        mTextViewNationality = findViewById(R.id.activity_profile_textview_nationality);
        mTextViewLanguage2 = findViewById(R.id.activity_profile_language2);
        mTextViewLanguage3 = findViewById(R.id.activity_profile_language3);
        mTextViewElective = findViewById(R.id.activity_profile_elective);
        mTextViewCbse = findViewById(R.id.activity_profile_textview_cbse);
        mTextViewFatherOccupation = findViewById(R.id.activity_profile_textview_father_occupation);
        mTextViewMotherOccupation = findViewById(R.id.activity_profile_textview_mother_occupation);
        mTextViewFatherOfficeAddress = findViewById(R.id.activity_profile_textview_father_office_address);
        mTextViewMotherOfficeAddress = findViewById(R.id.activity_profile_textview_mother_office_address);
        mTextViewFatherOfficeNo = findViewById(R.id.activity_profile_textview_father_office_phone);
        mTextViewMotherOfficeNo = findViewById(R.id.activity_profile_textview_mother_office_phone);
        mTextViewPlace = findViewById(R.id.activity_profile_textview_birth_place);
        mTextViewEmergencyContact = findViewById(R.id.activity_profile_textview_emergency_contact);
        mTextViewAadharNo = findViewById(R.id.activity_profile_textview_aadhar_no);
        mTextViewClub = findViewById(R.id.activity_profile_club);
        mTextViewVpaOpted = findViewById(R.id.activity_profile_vpa_opted);
        mTextViewEcaOpted = findViewById(R.id.activity_profile_eca_opted);
        mTextViewAge = findViewById(R.id.activity_profile_age);
        mTextViewAllergy = findViewById(R.id.activity_profile_allergy);
        mTextViewPast = findViewById(R.id.activity_profile_past);
        mTextViewHealthcareViewMore = findViewById(R.id.activity_profile_healthcare_view_more);
        mTextViewSibling = findViewById(R.id.activity_profile_textview_sibling);
        mTextViewFatherIncome = findViewById(R.id.activity_profile_textview_father_income);
        mTextViewMotherIncome = findViewById(R.id.activity_profile_textview_mother_income);
        mTextViewYOJ = findViewById(R.id.activity_profile_yoj);

        mSiblingsLayout = findViewById(R.id.activity_profile_siblings_layout);

        // The helpers are plain objects created once per activity instance. ApiRequest and
        // LoadingAnimation keep this activity as their context.
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);

        // This is the same default preferences file that callProfileApi reads for IDs and the
        // class number, and writes for the photo URL and logout flags.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ProfileActivity.this);
    }

    //api
    private void callProfileApi() {
        // Both callbacks stop the animation first, so it never stays on after a reply or an error.
        mLoading.startAnim(ProfileActivity.this);
        HashMap<String, String> params = new HashMap<>();
        // If either preference is missing, an empty string is sent for that parameter rather than
        // leaving it out.
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));

        // The listener runs its callbacks on this activity's behalf, so every view update below
        // uses the activity's fields directly.
        mApiRequest.getApiResponse(ProfileActivity.this, params, Singleton.getInstance().getUrlProfile(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("profile", response);
                // Each getString throws JSONException when a key is absent. One missing key aborts
                // the rest of the handler, leaving views already set with new values, the others
                // with old ones, and then shows the generic alert.
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A deactivated parent account is detected by a substring match on "msg". Both
                    // session flags are written with commit, so they reach storage before the
                    // alert that finishes the activity. The status check below still runs
                    // afterward.
                    if(jsonObject.getString("msg").contains("Parent app deactivated")){
                        mPrefs.edit()
                                .putString("is_logged_in", "false")
                                .putString("child_selected", "false").commit();
                        mDisplay.displayAlertAndFinish(ProfileActivity.this, "Alert!", jsonObject.getString("msg"));
                    }
                    // Any status other than "success" leaves the screen as it was, with no message
                    // of its own.
                    if (jsonObject.getString("status").equals("success")) {
                        // A value of exactly "0" shows the edit icon, and any other value hides
                        // it.
                        if(jsonObject.getString("editable").equals("0")){
                            mImageViewEdit.setVisibility(View.VISIBLE);
                        }
                        else{
                            mImageViewEdit.setVisibility(View.GONE);
                        }
                        // Every profile value below is read from this nested object. Only
                        // "siblings" is read from the top level.
                        JSONObject object = jsonObject.getJSONObject("myprofile");

                        // A non-empty "Tusername" shows the account block with its message, user
                        // ID and password. An empty one hides the whole block.
                        if(!object.getString("Tusername").equals("")){
                            mLayoutMicrosoft.setVisibility(View.VISIBLE);
                            mTextViewMsg.setText(object.getString("Tmsg"));
                            mTextViewUserId.setText(object.getString("Tusername"));
                            mTextViewPass.setText(object.getString("Tpassword"));
                        }
                        else{
                            mLayoutMicrosoft.setVisibility(View.GONE);
                        }

                        mTextViewStudentName.setText(object.getString("studentname"));
                        // The bold typeface is loaded from assets on every successful response and
                        // overrides the default Poppins font for the name only.
                        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
                        mTextViewStudentName.setTypeface(myCustomFont);

                        // This pattern repeats through the handler: the raw value is set first,
                        // then replaced by "--" if the value was empty.
                        mTextViewStudentId.setText(object.getString("studentid"));
                        if(object.getString("studentid").equals("")){
                            mTextViewStudentId.setText("--");
                        }

                        // From API 24 the mode-aware fromHtml overload is used, and older devices
                        // use the single-argument form. Either way, markup in the address is
                        // rendered instead of shown as tags.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            mTextViewAddress.setText(Html.fromHtml(object.getString("address"),Html.FROM_HTML_MODE_COMPACT));
                        else
                            mTextViewAddress.setText(Html.fromHtml(object.getString("address")));

                        // The emptiness test checks the raw JSON string, not the rendered text.
                        if(object.getString("address").equals("")){
                            mTextViewAddress.setText("--");
                        }

                        mTextViewClass.setText("Class : " + object.getString("classname"));

                        // The section is wrapped in literal double quotes, so "A" is displayed as
                        // Section : "A".
                        mTextViewSection.setText("Section : \"" + object.getString("sectionname") + "\"");
                        // The "Mr. " and "Mrs. " prefixes are removed again in onClick with
                        // replace before the names are sent to the edit screen.
                        mTextViewFatherName.setText("Mr. " + object.getString("fathername"));
                        mTextViewMotherName.setText("Mrs. " + object.getString("mothername"));
                        // The age line is only written when a birth date is present. With an empty
                        // dob, the age view keeps its previous text.
                        if(object.getString("dob").equals("")){
                            mTextViewBirthDate.setText("--");
                        }
                        else{
                            mTextViewBirthDate.setText(object.getString("dob"));
                            mTextViewAge.setText("Age: " + object.getString("age") + " years");
                        }
                        mTextViewTeacherName.setText(object.getString("classteachername"));
                        if(object.getString("classteachername").equals("")){
                            mTextViewTeacherName.setText("--");
                        }
                        // The roll number has no "--" fallback, so an empty value leaves the view
                        // blank.
                        mTextViewRollNo.setText(object.getString("studentrollno"));

                        if(object.getString("bloodgroup").equals("")){
                            mTextViewBloodGroup.setText("--");
                        }
                        else{
                            mTextViewBloodGroup.setText(object.getString("bloodgroup"));
                        }

                        // The formatting loop inserts a space before the character at index 5.
                        // "9876543210" becomes "98765 43210" and is shown as "Mobile No.: +91
                        // 98765 43210". Strings of five characters or fewer get no space.
                        if(object.getString("fatherphoneno").equals("")){
                            mTextViewFatherPhone.setText("--");
                        }
                        else{
                            String fatherPhone = object.getString("fatherphoneno");
                            StringBuilder builder = new StringBuilder();
                            for(int i = 0; i < fatherPhone.length(); i++){
                                if(i == 5){
                                    builder.append(" ");
                                }
                                builder.append(fatherPhone.charAt(i));
                            }
                            mTextViewFatherPhone.setText("Mobile No.: +91 " + builder);
                        }

                        // The alternate number is appended to whatever the primary line holds, so
                        // an empty primary gives "--, +91 …". The unformatted alternate is what
                        // gets stored for the edit screen.
                        if(!object.getString("fatheraltphoneno").equals("")){
                            String altPhone = object.getString("fatheraltphoneno");
                            StringBuilder builder = new StringBuilder();
                            for(int i = 0; i < altPhone.length(); i++){
                                if(i == 5){
                                    builder.append(" ");
                                }
                                builder.append(altPhone.charAt(i));
                            }

                            mTextViewFatherPhone.append(", +91 " + builder);
                            fatherAltPhone = object.getString("fatheraltphoneno");
                        }
                        else{
                            fatherAltPhone = "";
                        }

                        if(object.getString("motherphoneno").equals("")){
                            mTextViewMotherPhone.setText("--");
                        }
                        else{
                            String motherPhone = object.getString("motherphoneno");
                            StringBuilder builder = new StringBuilder();
                            for(int i = 0; i < motherPhone.length(); i++){
                                if(i == 5){
                                    builder.append(" ");
                                }
                                builder.append(motherPhone.charAt(i));
                            }
                            mTextViewMotherPhone.setText("Mobile No.: +91 " + builder);
                        }

                        if(!object.getString("motheraltphoneno").equals("")){
                            String altPhone = object.getString("motheraltphoneno");
                            StringBuilder builder = new StringBuilder();
                            for(int i = 0; i < altPhone.length(); i++){
                                if(i == 5){
                                    builder.append(" ");
                                }
                                builder.append(altPhone.charAt(i));
                            }
                            mTextViewMotherPhone.append(", +91 " + builder);
                            motherAltPhone = object.getString("motheraltphoneno");
                        }
                        else{
                            motherAltPhone = "";
                        }

                        // The raw email is stored even when it is empty, while the view is hidden
                        // in that case and shown with an "Email: " prefix otherwise.
                        fatherEmail = object.getString("fatheremailid");
                        if(object.getString("fatheremailid").equals("")){
                            mTextViewFatherEmail.setVisibility(View.GONE);
                        }
                        else{
                            mTextViewFatherEmail.setVisibility(View.VISIBLE);
                            mTextViewFatherEmail.setText("Email: " + object.getString("fatheremailid"));
                        }
                        motherEmail = object.getString("motheremailid");
                        if(object.getString("motheremailid").equals("")){
                            mTextViewMotherEmail.setVisibility(View.GONE);
                        }
                        else{
                            mTextViewMotherEmail.setVisibility(View.VISIBLE);
                            mTextViewMotherEmail.setText("Email: " + object.getString("motheremailid"));
                        }

                        // The raw income string is kept for the edit screen, and only the
                        // displayed text gets the "--" fallback.
                        fatherIncome = object.getString("fannual_income");
                        if(fatherIncome.equals("")){
                            mTextViewFatherIncome.setText("Annual Income: --");
                        }
                        else{
                            mTextViewFatherIncome.setText("Annual Income: " + fatherIncome);
                        }
                        motherIncome = object.getString("mannual_income");
                        if(motherIncome.equals("")){
                            mTextViewMotherIncome.setText("Annual Income: --");
                        }
                        else{
                            mTextViewMotherIncome.setText("Annual Income: " + motherIncome);
                        }
                        // The year of joining comes from the "batch" key and has no empty-value
                        // fallback.
                        mTextViewYOJ.setText("YOJ: " + object.getString("batch"));
                        mTextViewGender.setText(object.getString("gender"));

                        // Only the exact value "Boy" picks the boy icon, and every other value
                        // picks the girl icon. The empty check that follows must come after this
                        // step, because it overwrites both the text and the icon with the generic
                        // user icon.
                        if(object.getString("gender").equals("Boy")){
                            mGenderImage.setImageResource(R.mipmap.ic_boy);
                        }
                        else {
                            mGenderImage.setImageResource(R.mipmap.ic_girl);
                        }

                        if(object.getString("gender").equals("")){
                            mTextViewGender.setText("--");
                            mGenderImage.setImageResource(R.mipmap.ic_user);
                        }

                        // Only non-empty photo URLs are loaded. The student photo URL is also
                        // saved to preferences under "student_image" with commit. An empty URL
                        // keeps the previous image and field value.
                        if(!object.getString("studentphoto").equals("")){
                            Glide.with(ProfileActivity.this).load(object.getString("studentphoto")).into(mProfileImage);
                            mPrefs.edit()
                                    .putString("student_image", object.getString("studentphoto")).commit();
                            studentImage = object.getString("studentphoto");
                        }
                        if(!object.getString("fatherphoto").equals("")){
                            Glide.with(ProfileActivity.this).load(object.getString("fatherphoto")).into(mFatherImage);
                            fatherImage = object.getString("fatherphoto");
                        }
                        if(!object.getString("motherphoto").equals("")){
                            Glide.with(ProfileActivity.this).load(object.getString("motherphoto")).into(mMotherImage);
                            motherImage = object.getString("motherphoto");
                        }
                        // The teacher photo is displayed but not stored, because the edit screen
                        // gets no teacher data.
                        if(!object.getString("classteacherphoto").equals("")){
                            Glide.with(ProfileActivity.this).load(object.getString("classteacherphoto")).into(mTeacherImage);
                        }

                        // The display name goes to the view, and the matching ID goes into a field
                        // for the edit screen. Caste, mother tongue, house and nationality follow
                        // the same split.
                        mTextViewReligion.setText(object.getString("religion"));
                        if(object.getString("religion").equals("")){
                            mTextViewReligion.setText("--");
                        }
                        religionId = object.getString("religion_id");

                        mTextViewCaste.setText(object.getString("caste"));
                        if(object.getString("caste").equals("")){
                            mTextViewCaste.setText("--");
                        }
                        casteId = object.getString("caste_id");

                        mTextViewMotherTongue.setText(object.getString("mother_tongue"));
                        motherTongueId = object.getString("mother_tongue_id");
                        if(object.getString("mother_tongue").equals("")){
                            mTextViewMotherTongue.setText("--");
                        }

                        // The raw house value is kept separately, because the view text carries
                        // the "House: " prefix.
                        mTextViewHouse.setText("House: " + object.getString("house"));
                        house = object.getString("house");
                        houseId = object.getString("house_id");
                        if(object.getString("house").equals("")){
                            mTextViewHouse.setText("House: --");
                        }

                        // "1" is shown as "School Bus" and "2" as "Private". Any other non-empty
                        // code leaves the mode text as it was.
                        if(object.getString("transport_mode").equals("1")){
                            mTextViewMode.setText("School Bus");
                        }
                        else if(object.getString("transport_mode").equals("2")){
                            mTextViewMode.setText("Private");
                        }

                        // The driver name and company are stored whatever the mode is, so the edit
                        // screen always receives them.
                        driverName = object.getString("driver_name");
                        comp = object.getString("transport_comp");
                        // With no mode, both company and relationship are hidden. Mode "2" shows
                        // relationship and labels the person "Name: ". Mode "1" shows company and
                        // labels the person "Driver Name: ".
                        if(object.getString("transport_mode").equals("")){
                            mTextViewMode.setText("--");
                            mTextViewCompanyName.setVisibility(View.GONE);
                            mTextViewDriverName.setText("--");
                            mTextViewRelationship.setVisibility(View.GONE);
                        }
                        else {
                            if(object.getString("transport_mode").equals("2")){
                                mTextViewCompanyName.setVisibility(View.GONE);
                                mTextViewRelationship.setVisibility(View.VISIBLE);

                                mTextViewDriverName.setText("Name: " + object.getString("driver_name"));
                            }
                            else if(object.getString("transport_mode").equals("1")){
                                mTextViewRelationship.setVisibility(View.GONE);
                                mTextViewCompanyName.setVisibility(View.VISIBLE);

                                mTextViewDriverName.setText("Driver Name: " + object.getString("driver_name"));
                                mTextViewCompanyName.setText("Company: " + object.getString("transport_comp"));
                            }
                        }
                        // This runs after the mode branch, so an empty driver name always ends as
                        // "--" regardless of which label was set.
                        if(object.getString("driver_name").equals("")){
                            mTextViewDriverName.setText("--");
                        }

                        // Inside this block, the local driverPhone shadows the field. That is why
                        // the assignment below qualifies the field with ProfileActivity.this,
                        // while the else branch can use the bare name.
                        if(!object.getString("contact_no").equals("")){
                            String driverPhone = object.getString("contact_no");
                            StringBuilder builder = new StringBuilder();
                            for(int i = 0; i < driverPhone.length(); i++){
                                if(i == 5){
                                    builder.append(" ");
                                }
                                builder.append(driverPhone.charAt(i));
                            }
                            mTextViewDriverPhone.setText("Phone No.: +91 " + builder);
                            ProfileActivity.this.driverPhone = object .getString("contact_no");
                        }
                        else{
                            mTextViewDriverPhone.setText("Phone No.: --");
                            driverPhone = "";
                        }

                        mTextViewNationality.setText(object.getString("nationality"));
                        nationalityId = object.getString("nationality_id");
                        if(object.getString("nationality").equals("")){
                            mTextViewNationality.setText("--");
                        }

                        mTextViewCbse.setText(object.getString("cbse_regno"));
                        if(object.getString("cbse_regno").equals("")){
                            mTextViewCbse.setText("--");
                        }

                        // Language 2, language 3 and electives are hidden when empty instead of
                        // showing "--". This handler never sets them back to visible.
                        mTextViewLanguage2.setText("Language 2: " + object.getString("language2"));
                        if(object.getString("language2").equals("")){
                            mTextViewLanguage2.setVisibility(View.GONE);
                        }

                        mTextViewLanguage3.setText("Language 3: " + object.getString("language3"));
                        if(object.getString("language3").equals("")){
                            mTextViewLanguage3.setVisibility(View.GONE);
                        }

                        mTextViewElective.setText("Electives: " + object.getString("electives"));
                        if(object.getString("electives").equals("")){
                            mTextViewElective.setVisibility(View.GONE);
                        }

                        // Occupation, office address and office number each keep the raw value for
                        // the edit screen and show "--" after the label when it is empty.
                        fatherOccupation = object.getString("father_occupation");
                        mTextViewFatherOccupation.setText("Occupation: " + fatherOccupation);
                        if(fatherOccupation.equals("")){
                            mTextViewFatherOccupation.setText("Occupation: --");
                        }
                        motherOccupation = object.getString("mother_occupation");
                        mTextViewMotherOccupation.setText("Occupation: " + motherOccupation);
                        if(motherOccupation.equals("")){
                            mTextViewMotherOccupation.setText("Occupation: --");
                        }

                        fatherOfficeAddress = object.getString("fcompany_address");
                        mTextViewFatherOfficeAddress.setText("Office Address: " + fatherOfficeAddress);
                        if(fatherOfficeAddress.equals("")){
                            mTextViewFatherOfficeAddress.setText("Office Address: --");
                        }

                        motherOfficeAddress = object.getString("mcompany_address");
                        mTextViewMotherOfficeAddress.setText("Office Address: " + motherOfficeAddress);
                        if(motherOfficeAddress.equals("")){
                            mTextViewMotherOfficeAddress.setText("Office Address: --");
                        }

                        fatherOfficePhone = object.getString("foffice_no");
                        mTextViewFatherOfficeNo.setText("Office No.: " + fatherOfficePhone);
                        if(fatherOfficePhone.equals("")){
                            mTextViewFatherOfficeNo.setText("Office No.: --");
                        }

                        motherOfficePhone = object.getString("moffice_no");
                        mTextViewMotherOfficeNo.setText("Office No.: " + motherOfficePhone);
                        if(motherOfficePhone.equals("")){
                            mTextViewMotherOfficeNo.setText("Office No.: --");
                        }

                        // The stored class string is parsed as an int, and club and VPA are shown
                        // only for classes 6 to 10 inclusive. For example, "7" shows them, while
                        // "11" or the default "0" skips the block and leaves the club and VPA
                        // fields unchanged.
                        if(Integer.parseInt(mPrefs.getString("st_class", "0")) >= 6 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10){
                            mTextViewClub.setVisibility(View.VISIBLE);
                            mTextViewVpaOpted.setVisibility(View.VISIBLE);

                            vpa = object.getString("vpa");
                            vpaId = object.getString("vpa_id");
                            mTextViewVpaOpted.setText("VPA Opted: " + vpa);

                            if(vpa.equals("")){
                                mTextViewVpaOpted.setText("VPA Opted: --");
                            }

                            club = object.getString("club_name");
                            clubId = object.getString("club_id");
                            mTextViewClub.setText("Club: " + club);

                            if(club.equals("")){
                                mTextViewClub.setText("Club: --");
                            }
                        }

                        // The activity ("ECA") line uses a wider range, classes 1 to 10 inclusive.
                        // So class 3 shows it but not the club or VPA lines.
                        if(Integer.parseInt(mPrefs.getString("st_class", "0")) >= 1 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10){
                            mTextViewEcaOpted.setVisibility(View.VISIBLE);
                            eca = object.getString("activity_name");
                            ecaId = object.getString("eca_id");
                            mTextViewEcaOpted.setText("ECA Opted: " + eca);

                            if(eca.equals("")){
                                mTextViewEcaOpted.setText("ECA Opted: --");
                            }
                        }

                        allergy = object.getString("allergy");
                        mTextViewAllergy.setText("Allergy: " + allergy);

                        if(allergy.equals("")){
                            mTextViewAllergy.setText("Allergy: --");
                        }

                        past = object.getString("famhistory");
                        mTextViewPast.setText("Past / Family History: " + past);

                        if(past.equals("")){
                            // The empty case replaces the whole line, label included, with its own
                            // fixed text.
                            mTextViewPast.setText("Past/ Family History: --");
                        }

                        place = object.getString("place_ofbirth");
                        mTextViewPlace.setText(place);

                        if(place.equals("")){
                            mTextViewPlace.setText("--");
                        }

                        relationship = object.getString("relationship");
                        mTextViewRelationship.setText("Relationship: " + relationship);

                        if(relationship.equals("")){
                            mTextViewRelationship.setText("Relationship: --");
                        }

                        aadharNo = object.getString("aadhar_no");
                        mTextViewAadharNo.setText(aadharNo);

                        if(aadharNo.equals("")){
                            mTextViewAadharNo.setText("--");
                        }

                        // Both sibling values are stored only for the edit screen. The view always
                        // starts with the school name, even when it is empty.
                        sibling = object.getString("have_sibling");
                        siblingSchool = object.getString("school_name");
                        mTextViewSibling.setText("Siblings studying in " + siblingSchool);

                        //siblings
                        List<Child> childList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("siblings");
                        if(jsonArray.length() > 0){
                            for(int i = 0; i < jsonArray.length(); i++){
                                Child child = new Child();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                child.setStudentId(jsonObject1.getString("id"));
                                child.setName(jsonObject1.getString("name"));
                                child.setImage(jsonObject1.getString("photo"));
                                child.setSclass(jsonObject1.getString("class"));
                                child.setSection(jsonObject1.getString("section"));
                                childList.add(child);
                            }
                        }
                        else{
                            mTextViewSibling.setText("Siblings studying in " + siblingSchool + "\nNo Siblings");
                        }
                        // The adapter serves only as a row factory, and its rows are added
                        // straight into a LinearLayout. Clearing the layout first stops rows from
                        // piling up on every onResume reload.
                        SiblingsAdapter adapter = new SiblingsAdapter(ProfileActivity.this, childList);
                        mSiblingsLayout.removeAllViews();
                        for(int i = 0; i < adapter.getCount(); i++){
                            // Passing null as convertView makes getView build a fresh row each
                            // time, which is required because each row is kept in the layout.
                            View view = adapter.getView(i,null, mSiblingsLayout);
                            mSiblingsLayout.addView(view);
                        }

                        emergencyContact = object.getString("emergency_no");
                        mTextViewEmergencyContact.setText(emergencyContact);

                        if(emergencyContact.equals("")){
                            mTextViewEmergencyContact.setText("--");
                        }
                        // The main layout is revealed only after every field above was filled
                        // without an exception.
                        mLayoutMain.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(ProfileActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Volley errors skip every view update and are passed whole to the shared error
                // handler.
                mLoading.stopAnim();
                mHandle.handleError(ProfileActivity.this,error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_profile_ll_change_password:
                startActivity(new Intent(ProfileActivity.this, ChangePasswordActivity.class));
                break;

            case R.id.activity_profile_imageview_edit:
                // "coming_from" is set to "main" to mark this screen as the caller. The other
                // extras carry the current values for the edit form.
                Intent intent = new Intent(ProfileActivity.this, EditProfileActivity.class);
                intent.putExtra("coming_from", "main");
                // replace removes every occurrence of the prefix, not just the leading one.
                intent.putExtra("father_name", mTextViewFatherName.getText().toString().replace("Mr. ", ""));
                intent.putExtra("mother_name", mTextViewMotherName.getText().toString().replace("Mrs. ", ""));
                intent.putExtra("father_email", fatherEmail);
                intent.putExtra("mother_email", motherEmail);
                // Several extras, including place of birth, address, nationality, religion, mother
                // tongue, caste, gender and blood group, are read back from the views. When the
                // response value was empty, the edit screen receives "--". The address arrives as
                // rendered plain text, without markup.
                intent.putExtra("place_of_birth", mTextViewPlace.getText().toString().trim());
                intent.putExtra("father_altphone", fatherAltPhone);
                intent.putExtra("mother_altphone", motherAltPhone);
                intent.putExtra("father_image", fatherImage);
                intent.putExtra("mother_image", motherImage);
                intent.putExtra("father_occupation", fatherOccupation);
                intent.putExtra("mother_occupation", motherOccupation);
                intent.putExtra("father_office_address", fatherOfficeAddress);
                intent.putExtra("mother_office_address", motherOfficeAddress);
                intent.putExtra("father_office_phone", fatherOfficePhone);
                intent.putExtra("mother_office_phone", motherOfficePhone);
                intent.putExtra("student_image", studentImage);
                intent.putExtra("address", mTextViewAddress.getText().toString().trim());

                // The nationality text is sent untrimmed, while the texts around it are trimmed.
                intent.putExtra("nationality",  mTextViewNationality.getText().toString());
                intent.putExtra("nationality_id", nationalityId);
                intent.putExtra("religion", mTextViewReligion.getText().toString());
                intent.putExtra("religion_id", religionId);
                intent.putExtra("mother_tongue", mTextViewMotherTongue.getText().toString().trim());
                intent.putExtra("mother_tongue_id", motherTongueId);
                intent.putExtra("caste", mTextViewCaste.getText().toString().trim());
                intent.putExtra("caste_id", casteId);
                intent.putExtra("house", house);
                intent.putExtra("house_id", houseId);
                // The mode is sent as its display label, such as "School Bus" or "Private", not
                // the numeric code, or "--" when no mode was set.
                intent.putExtra("mode", mTextViewMode.getText().toString().trim());
                intent.putExtra("driver_name", driverName);
                intent.putExtra("relationship", relationship);
                intent.putExtra("driver_phone", driverPhone);
                intent.putExtra("company_name", comp);
                intent.putExtra("gender", mTextViewGender.getText().toString().trim());
                intent.putExtra("blood_group", mTextViewBloodGroup.getText().toString().trim());
                intent.putExtra("emergency_contact", emergencyContact);
                intent.putExtra("aadhar_no", aadharNo);
                // These checks match the ranges used when displaying the values. For classes
                // outside them the extras are not added at all, so the edit screen gets null for
                // those keys.
                if(Integer.parseInt(mPrefs.getString("st_class", "0")) >= 6 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10){
                    intent.putExtra("club", club);
                    intent.putExtra("vpa", vpa);
                    intent.putExtra("club_id", clubId);
                    intent.putExtra("vpa_id", vpaId);
                }
                if(Integer.parseInt(mPrefs.getString("st_class", "0")) >= 1 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10){
                    intent.putExtra("eca", eca);
                    intent.putExtra("eca_id", ecaId);
                }

                intent.putExtra("allergy", allergy);
                intent.putExtra("past", past);
                intent.putExtra("sibling", sibling);
                intent.putExtra("sibling_school", siblingSchool);

                // The incomes are the raw strings, without the "Annual Income: " label.
                intent.putExtra("father_income", fatherIncome);
                intent.putExtra("mother_income", motherIncome);

                // When the edit screen closes, onResume fetches the profile again, so saved
                // changes show up.
                startActivity(intent);
                break;

            case R.id.activity_profile_healthcare_view_more:
                // No extras are passed, so the healthcard screen must find the student on its own.
                startActivity(new Intent(ProfileActivity.this, HealthcardActivity.class));
                break;
        }

    }

    /**
     * Wrapping the base context is what routes this activity's view inflation through the ViewPump
     * interceptor. Without it, the Poppins default font would not be applied.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
