/*
 * Lets a parent edit a student's profile. onCreate fills the form from intent extras. Lookup
 * fields open single-choice dialogs whose lists are fetched from the server on first use and then
 * cached. Photo slots go through camera or gallery, then cropping, then scaling. Save validates
 * the form and posts it, with any new photos, as one multipart request. Picked options are kept as
 * ids in String fields that updateProfile sends, while gender, blood group and transport mode are
 * matched and sent by their shown text. mSelectedImage and currentPhotoPath carry state across the
 * permission, camera, gallery and crop callbacks, so those steps must run in that order.
 */
package com.prilania.parent.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prilania.parent.R;
import com.prilania.parent.adapters.YearAdapter;
import com.prilania.parent.models.Instalment;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the click listener for every tappable view on the form, and onClick tells
 * them apart by view id. Values move in three stages: extras into String fields and views in
 * onCreate, picker choices into id fields as the user taps, and typed text into String fields when
 * Save is pressed. updateProfile then reads the String fields, plus a few views directly, to build
 * the request.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * A single static AsyncHttpClient is shared by every instance of this activity. updateProfile
     * sets a 50-second timeout on it before each post, so that setting also applies to any later
     * post through the same client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Default shared preferences, read for student_class_id, school_id, student_id, user_id and
     * st_class. This screen only reads them and never writes them.
     */
    private SharedPreferences mPrefs;
    /**
     * Volley-based helper used by every lookup fetch. Its listener gets either onError or
     * onResponse, and both stop the loading animation before doing anything else.
     */
    private ApiRequest mApiRequest;
    private HandleVolleyError mHandle;
    private LoadingAnimation mLoading;
    private DisplayAlert mDisplay;
    /**
     * Network check consulted before every server call. When there is no connection, an alert is
     * shown and nothing else happens.
     */
    private CheckNetworkConnection mCheck;

    private ScrollView mScrollView;
    private ImageView mStudentImage, mFatherImage, mMotherImage;
    private EditText mEditTextFatherName, mEditTextMotherName, mEditTextFatherEmail, mEditTextMotherEmail, mEditTextHouse;
    private EditText mEditTextAddress, mEditTextFatherAltPhone, mEditTextMotherAltPhone, mEditTextReligion, mEditTextMotherTongue;
    private EditText mEditTextFatherOccupation, mEditTextMotherOccupation, mEditTextFatherOfficeAddress, mEditTextMotherOfficeAddress;
    private EditText mEditTextFatherIncome, mEditTextMotherIncome, mEditTextFatherOfficePhone, mEditTextMotherOfficePhone;
    private EditText mEditTextPlaceOfBirth, mEditTextMode, mEditTextBloodGroup, mEditTextCompany, mEditTextGender, mEditTextNationality;
    private EditText mEditTextRelationship, mEditTextDriverName, mEditTextDriverPhone, mEditTextEmergencyContact;
    private EditText mEditTextClub, mEditTextVpa, mEditTextEca, mEditTextAllergy, mEditTextPast, mEditTextAadhar, mEditTextCaste;

    private TextView mTextViewDriverLabel, mTextViewRelationshipLabel, mTextViewSibling, mTextViewClub, mTextViewVPA, mTextViewECA;
    private Button mButtonSave;
    private LinearLayout mHouseLayout, mTransportLayout, mCompanyLayout, mClubLayout;
    private RadioGroup mRadioSibling;

    /**
     * Option lists for the picker dialogs, each holding Instalment rows with a name, an id and a
     * selected flag. Gender, mode and blood group are filled locally in initializeViews. The
     * others start empty and are filled by their call...Api method on the first tap. An empty list
     * is what makes onClick fetch again instead of opening the cached dialog.
     */
    private List<Instalment> mReligionList, mHouseList, mMotherTongueList, mGenderList, mBloodGroupList, mModeList, mNationalityList;
    private List<Instalment> mClubList, mVpaList, mEcaList, mCasteList;

    /**
     * Profile values are filled from intent extras in onCreate and overwritten from the EditTexts
     * when Save is tapped. updateProfile reads them from these fields rather than from the views,
     * apart from blood group, mode, company, gender, driver name and driver phone.
     */
    private String placeOfBirth, fatherName, motherName, address, fatherEmail, motherEmail, fatherOccupation, motherOccupation;
    private String fatherOfficeAddress, motherOfficeAddress, fatherOfficePhone, motherOfficePhone, fatherAltPhone, motherAltPhone;
    /**
     * studentImage, fatherImage and motherImage hold the image URLs passed in and are only used to
     * show pictures with Glide. fatherPath, motherPath and studentPath stay "" until a crop
     * succeeds for that slot. updateProfile attaches a photo only when its path is non-empty, so
     * untouched photos are never re-uploaded.
     */
    private String studentImage, fatherImage, motherImage, fatherPath = "", motherPath = "", studentPath = "";
    /**
     * The photo slot currently being replaced. onClick sets it before the source chooser opens,
     * and the crop result reads its id to decide which path field to fill and which view gets the
     * new picture.
     */
    private ImageView mSelectedImage;
    /**
     * Ids of picked options, defaulting to "". Extras may replace them in onCreate, and item
     * clicks in the pickers update them. Save refuses to submit while nationalityId, religionId or
     * motherTongueId is "".
     */
    private String houseId = "", religionId = "", motherTongueId = "", nationalityId = "", emergencyContact = "", aadharNo = "", club = "", clubId = "";
    private String vpa = "", vpaId = "", eca = "", ecaId = "", age = "", allergy = "", past = "";
    private String relationship = "", siblingSchool = "", sibling = "", fatherIncome = "", motherIncome = "";

    /**
     * Absolute path of the file the camera writes into. createImageFile sets it, and galleryAddPic
     * and the 321 branch of onActivityResult read it later. It must therefore be set before the
     * capture intent is started, which startCameraIntent guarantees by creating the file first.
     */
    private String currentPhotoPath = "";

    /**
     * Caste text and id, passed in as extras. The caste picker updates casteId, which is posted as
     * caste. The caste text itself is only shown, not sent.
     */
    private String caste = "", casteId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is initialised before setContentView so the Calligraphy interceptor gives
        // Poppins.ttf, or the font named by the fontPath attribute, to views inflated from the
        // layout. attachBaseContext supplies the wrapped context that the interceptor works
        // through.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_edit_profile);

        Toolbar mToolbar = (Toolbar)findViewById(R.id.activity_edit_profile_toolbar);
        // The toolbar from the layout becomes the action bar, which is what makes
        // getSupportActionBar non-null for the calls below.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Enabling Up / Back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launcher icon is shown beside the up arrow, and the title set next starts with two
        // spaces to leave a gap after that icon.
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Edit Profile");
        // Toolbar children are scanned after setTitle so that the title TextView already exists.
        // Each TextView found gets Poppins.ttf applied directly, because the toolbar creates its
        // title view in code rather than inflating it through the interceptor.
        Toolbar mToolbarTitle = findViewById(R.id.activity_edit_profile_toolbar);
        for(int i = 0; i < mToolbarTitle.getChildCount(); i++) {
            View view = mToolbarTitle.getChildAt(i);
            if(view instanceof TextView) {
                TextView textView = (TextView)view;
                CalligraphyUtils.applyFontToTextView(textView, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must come before the extras block, which writes into the views and relies on the option
        // lists existing.
        initializeViews();

        // The father_image extra works as the marker that a full profile was passed. When it is
        // absent, nothing is prefilled, the String fields keep their defaults, and the form starts
        // blank.
        if(getIntent().getStringExtra("father_image") != null) {
            placeOfBirth = getIntent().getStringExtra("place_of_birth");
            fatherImage = getIntent().getStringExtra("father_image");
            motherImage = getIntent().getStringExtra("mother_image");
            studentImage = getIntent().getStringExtra("student_image");
            motherEmail = getIntent().getStringExtra("mother_email");
            fatherEmail = getIntent().getStringExtra("father_email");
            fatherAltPhone = getIntent().getStringExtra("father_altphone");
            motherAltPhone = getIntent().getStringExtra("mother_altphone");
            address = getIntent().getStringExtra("address");
            emergencyContact = getIntent().getStringExtra("emergency_contact");
            aadharNo = getIntent().getStringExtra("aadhar_no");
            caste = getIntent().getStringExtra("caste");
            casteId = getIntent().getStringExtra("caste_id");
            fatherName = getIntent().getStringExtra("father_name");
            motherName = getIntent().getStringExtra("mother_name");
            houseId = getIntent().getStringExtra("house_id");
            club = getIntent().getStringExtra("club");
            clubId = getIntent().getStringExtra("club_id");
            vpa = getIntent().getStringExtra("vpa");
            vpaId = getIntent().getStringExtra("vpa_id");
            eca = getIntent().getStringExtra("eca");
            ecaId = getIntent().getStringExtra("eca_id");
            allergy = getIntent().getStringExtra("allergy");
            past = getIntent().getStringExtra("past");
            sibling = getIntent().getStringExtra("sibling");
            siblingSchool = getIntent().getStringExtra("sibling_school");
            fatherOccupation = getIntent().getStringExtra("father_occupation");
            motherOccupation = getIntent().getStringExtra("mother_occupation");
            fatherOfficeAddress = getIntent().getStringExtra("father_office_address");
            motherOfficeAddress = getIntent().getStringExtra("mother_office_address");
            fatherOfficePhone = getIntent().getStringExtra("father_office_phone");
            motherOfficePhone = getIntent().getStringExtra("mother_office_phone");
            relationship = getIntent().getStringExtra("relationship");
            fatherIncome = getIntent().getStringExtra("father_income");
            motherIncome = getIntent().getStringExtra("mother_income");

            mEditTextFatherName.setText(fatherName);
            mEditTextMotherName.setText(motherName);
            mEditTextFatherEmail.setText(fatherEmail);
            mEditTextMotherEmail.setText(motherEmail);
            mEditTextAddress.setText(address);
            // Several extras arrive as "--" when the server had no value. Each such field is set
            // and then cleared, so the box shows empty rather than a dash. For example, an address
            // of "--" leaves the box blank, and Save then stops with the address prompt until one
            // is typed.
            if(address.equals("--"))
                mEditTextAddress.setText("");
            mEditTextFatherAltPhone.setText(fatherAltPhone);
            mEditTextMotherAltPhone.setText(motherAltPhone);
            mEditTextNationality.setText(getIntent().getStringExtra("nationality"));
            // Nationality text and nationalityId are stored separately. Clearing a "--" text does
            // not touch the id taken from nationality_id on the next line, and that id is what
            // Save checks and sends.
            if(getIntent().getStringExtra("nationality").equals("--"))
                mEditTextNationality.setText("");
            nationalityId = getIntent().getStringExtra("nationality_id");
            mEditTextMode.setText(getIntent().getStringExtra("mode"));
            // Transport details stay hidden for an unset mode. "Private" shows the driver section
            // without the company row. "School Bus" shows both and prefills the company from
            // company_name. Any other text leaves the layout as inflated.
            if(getIntent().getStringExtra("mode").equals("--")) {
                mEditTextMode.setText("");
            } else if(getIntent().getStringExtra("mode").equals("Private")) {
                mTransportLayout.setVisibility(View.VISIBLE);
                mCompanyLayout.setVisibility(View.GONE);
            } else if(getIntent().getStringExtra("mode").equals("School Bus")) {
                mTransportLayout.setVisibility(View.VISIBLE);
                mCompanyLayout.setVisibility(View.VISIBLE);
                mEditTextCompany.setText(getIntent().getStringExtra("company_name"));
            }
            mEditTextReligion.setText(getIntent().getStringExtra("religion"));
            if(getIntent().getStringExtra("religion").equals("--"))
                mEditTextReligion.setText("");
            religionId = getIntent().getStringExtra("religion_id");
            mEditTextPlaceOfBirth.setText(placeOfBirth);
            if(placeOfBirth.equals("--"))
                mEditTextPlaceOfBirth.setText("");
            mEditTextCaste.setText(caste);
            // Caste is cleared for "--" and also for the literal text "null", which can come
            // through when the server serialised a missing value.
            if(caste.equals("--") || caste == null || caste.equals("null"))
                mEditTextCaste.setText("");
            mEditTextMotherTongue.setText(getIntent().getStringExtra("mother_tongue"));
            if(getIntent().getStringExtra("mother_tongue").equals("--"))
                mEditTextMotherTongue.setText("");
            motherTongueId = getIntent().getStringExtra("mother_tongue_id");
            mEditTextDriverName.setText(getIntent().getStringExtra("driver_name"));
            if(getIntent().getStringExtra("driver_name").equals("--"))
                mEditTextDriverName.setText("");
            mEditTextDriverPhone.setText(getIntent().getStringExtra("driver_phone"));
            if(getIntent().getStringExtra("driver_phone").equals("--"))
                mEditTextDriverPhone.setText("");
            // A second test on "Private" relabels the driver field for whoever picks up the child
            // and shows the relationship field. Every other mode, including "School Bus", hides
            // the relationship label and field.
            if(getIntent().getStringExtra("mode").equals("Private")) {
                mCompanyLayout.setVisibility(View.GONE);
                mTextViewDriverLabel.setText("Name of the person who comes to pick up / drop the child");
                mTextViewRelationshipLabel.setVisibility(View.VISIBLE);
                mEditTextRelationship.setVisibility(View.VISIBLE);
            } else {
                mTextViewRelationshipLabel.setVisibility(View.GONE);
                mEditTextRelationship.setVisibility(View.GONE);
            }
            mEditTextGender.setText(getIntent().getStringExtra("gender"));
            if(getIntent().getStringExtra("gender").equals("--"))
                mEditTextGender.setText("");
            mEditTextBloodGroup.setText(getIntent().getStringExtra("blood_group"));
            if(getIntent().getStringExtra("blood_group").equals("--"))
                mEditTextBloodGroup.setText("");
            mEditTextRelationship.setText(relationship);

            // Glide loads each passed image URL into its slot, and an empty string keeps the
            // layout's default picture. These URLs are for display only; only a newly cropped file
            // is ever uploaded.
            if(!fatherImage.equals("")) {
                Glide.with(this)
                        .load(fatherImage)
                        .into(mFatherImage);
            }
            if(!motherImage.equals("")) {
                Glide.with(this)
                        .load(motherImage)
                        .into(mMotherImage);
            }
            if(!studentImage.equals("")) {
                Glide.with(this)
                        .load(studentImage)
                        .into(mStudentImage);
            }

            // The sibling question is shown with the school's name only when sibling_school is
            // non-empty. The radio is pre-checked only for the exact values "yes" or "no", and any
            // other value leaves both buttons unchecked.
            if(siblingSchool != null && !siblingSchool.equals("")) {
                mTextViewSibling.setText("Siblings studying in "+siblingSchool+"?");
                if(!sibling.equals("")) {
                    if(sibling.equals("yes")) {
                        mRadioSibling.check(R.id.activity_edit_profile_radio_yes);
                    } else if(sibling.equals("no")) {
                        mRadioSibling.check(R.id.activity_edit_profile_radio_no);
                    }
                }
            }

            // Incomes are filled only when non-empty. The String fields still hold the passed
            // values even when the boxes are left untouched.
            if(!fatherIncome.equals("")) {
                mEditTextFatherIncome.setText(fatherIncome);
            }
            if(!motherIncome.equals("")) {
                mEditTextMotherIncome.setText(motherIncome);
            }
            mEditTextFatherOccupation.setText(fatherOccupation);
            mEditTextMotherOccupation.setText(motherOccupation);

            mEditTextFatherOfficeAddress.setText(fatherOfficeAddress);
            mEditTextMotherOfficeAddress.setText(motherOfficeAddress);
            mEditTextFatherOfficePhone.setText(fatherOfficePhone);
            mEditTextMotherOfficePhone.setText(motherOfficePhone);
            mEditTextEmergencyContact.setText(emergencyContact);
            mEditTextAadhar.setText(aadharNo);
            mEditTextAllergy.setText(allergy);
            mEditTextPast.setText(past);
            // The house name is shown from the house extra, while houseId was stored earlier from
            // house_id. The house picker later matches rows against that id, not against this
            // text.
            mEditTextHouse.setText(getIntent().getStringExtra("house"));
            mEditTextClub.setText(club);
            mEditTextVpa.setText(vpa);
            mEditTextEca.setText(eca);
            // A non-null club_id, even "", reveals the club section. When the extra is missing,
            // the section keeps the visibility from the layout, and the Save check on club then
            // depends on whether it is shown.
            if(clubId != null)
                mClubLayout.setVisibility(View.VISIBLE);
        }

        // Every listener is this activity, so each tap ends up in the switch in onClick. The
        // lookup EditTexts are registered as well, so tapping them opens their picker dialog.
        mFatherImage.setOnClickListener(this);
        mMotherImage.setOnClickListener(this);
        mStudentImage.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);
        mEditTextReligion.setOnClickListener(this);
        mEditTextHouse.setOnClickListener(this);
        mEditTextMotherTongue.setOnClickListener(this);
        mEditTextMode.setOnClickListener(this);
        mEditTextBloodGroup.setOnClickListener(this);
        mEditTextGender.setOnClickListener(this);
        mEditTextNationality.setOnClickListener(this);
        mEditTextClub.setOnClickListener(this);
        mEditTextVpa.setOnClickListener(this);
        mEditTextEca.setOnClickListener(this);
        mEditTextCaste.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view and helper and builds the three fixed option lists. Row order in each list
     * is the order shown in its dialog. This must run before anything in onCreate touches a view,
     * a list or a helper.
     */
    private void initializeViews() {
        mScrollView = (ScrollView)findViewById(R.id.activity_edit_profile_scrollview);
        mStudentImage = (ImageView)findViewById(R.id.activity_edit_profile_student_image);
        mFatherImage = (ImageView)findViewById(R.id.activity_edit_profile_father_image);
        mMotherImage = (ImageView)findViewById(R.id.activity_edit_profile_mother_image);
        mEditTextPlaceOfBirth = (EditText)findViewById(R.id.activity_edit_profile_place_of_birth);
        mEditTextFatherName = (EditText)findViewById(R.id.activity_edit_profile_father_name);
        mEditTextMotherName = (EditText)findViewById(R.id.activity_edit_profile_mother_name);
        mEditTextFatherEmail = (EditText)findViewById(R.id.activity_edit_profile_father_email);
        mEditTextMotherEmail = (EditText)findViewById(R.id.activity_edit_profile_mother_email);
        mEditTextFatherAltPhone = (EditText)findViewById(R.id.activity_edit_profile_father_phone);
        mEditTextMotherAltPhone = (EditText)findViewById(R.id.activity_edit_profile_mother_phone);
        mEditTextFatherOccupation = (EditText)findViewById(R.id.activity_edit_profile_father_occupation);
        mEditTextMotherOccupation = (EditText)findViewById(R.id.activity_edit_profile_mother_occupation);
        mEditTextFatherOfficeAddress = (EditText)findViewById(R.id.activity_edit_profile_father_office_address);
        mEditTextMotherOfficeAddress = (EditText)findViewById(R.id.activity_edit_profile_mother_office_address);
        mEditTextFatherOfficePhone = (EditText)findViewById(R.id.activity_edit_profile_father_office_phone);
        mEditTextMotherOfficePhone = (EditText)findViewById(R.id.activity_edit_profile_mother_office_phone);
        mEditTextFatherIncome = (EditText)findViewById(R.id.activity_edit_profile_father_income);
        mEditTextMotherIncome = (EditText)findViewById(R.id.activity_edit_profile_mother_income);
        mEditTextAddress = (EditText)findViewById(R.id.activity_edit_profile_address);
        mEditTextReligion = (EditText) findViewById(R.id.activity_edit_profile_religion);
        mEditTextMotherTongue = (EditText) findViewById(R.id.activity_edit_profile_mother_tongue);
        mEditTextHouse = (EditText) findViewById(R.id.activity_edit_profile_house);
        mEditTextMode = (EditText)findViewById(R.id.activity_edit_profile_mode);
        mEditTextBloodGroup = (EditText)findViewById(R.id.activity_edit_profile_blood_group);
        mEditTextDriverName = (EditText)findViewById(R.id.activity_edit_profile_driver_name);
        mEditTextDriverPhone = (EditText)findViewById(R.id.activity_edit_profile_driver_phone);
        mEditTextCompany = (EditText)findViewById(R.id.activity_edit_profile_company);
        mEditTextGender = (EditText)findViewById(R.id.activity_edit_profile_gender);
        mEditTextNationality = (EditText)findViewById(R.id.activity_edit_profile_nationality);
        mEditTextRelationship = (EditText)findViewById(R.id.activity_edit_profile_relationship);
        mEditTextEmergencyContact = (EditText)findViewById(R.id.activity_edit_profile_emergency_contact);
        mEditTextClub = (EditText)findViewById(R.id.activity_edit_profile_club);
        mEditTextVpa = (EditText)findViewById(R.id.activity_edit_profile_vpa_opted);
        mEditTextEca = (EditText)findViewById(R.id.activity_edit_profile_eca_opted);
        mEditTextAllergy = (EditText)findViewById(R.id.activity_edit_profile_allergy);
        mEditTextPast = (EditText)findViewById(R.id.activity_edit_profile_past);
        mEditTextAadhar = (EditText)findViewById(R.id.activity_edit_profile_aadhar);
        mEditTextCaste = (EditText)findViewById(R.id.activity_edit_profile_caste);

        mTextViewDriverLabel = (TextView)findViewById(R.id.activity_edit_profile_driver_label);
        mTextViewRelationshipLabel = (TextView)findViewById(R.id.activity_edit_profile_relationship_label);
        mTextViewSibling = (TextView)findViewById(R.id.activity_edit_profile_sibling_school);
        mTextViewClub = (TextView)findViewById(R.id.activity_edit_profile_textview_club);
        mTextViewVPA = (TextView)findViewById(R.id.activity_edit_profile_textview_vpa);
        mTextViewECA = (TextView)findViewById(R.id.activity_edit_profile_textview_eca);

        mRadioSibling = (RadioGroup)findViewById(R.id.activity_edit_profile_radio_sibling);
        mHouseLayout = (LinearLayout)findViewById(R.id.activity_edit_profile_house_layout);
        mTransportLayout = (LinearLayout)findViewById(R.id.activity_edit_profile_transport_layout);
        mCompanyLayout = (LinearLayout)findViewById(R.id.activity_edit_profile_company_layout);
        mClubLayout = (LinearLayout)findViewById(R.id.activity_edit_profile_club_layout);
        mButtonSave = (Button)findViewById(R.id.activity_edit_profile_button_save);

        // The helper objects are created here, after the views, because LoadingAnimation and
        // ApiRequest are given this activity as context.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mCheck = new CheckNetworkConnection();
        mLoading = new LoadingAnimation(this);
        mDisplay = new DisplayAlert();
        mApiRequest = new ApiRequest(this);
        mHandle = new HandleVolleyError();
        mReligionList = new ArrayList<>();
        mHouseList = new ArrayList<>();
        mMotherTongueList = new ArrayList<>();
        mGenderList = new ArrayList<>();
        mBloodGroupList = new ArrayList<>();
        mModeList = new ArrayList<>();
        mNationalityList = new ArrayList<>();
        mClubList = new ArrayList<>();
        mVpaList = new ArrayList<>();
        mEcaList = new ArrayList<>();
        mCasteList = new ArrayList<>();

        // Gender and transport mode options are built locally with names only and no ids, so their
        // pickers match and submit by name. updateProfile maps the mode names "School Bus" and
        // "Private" to codes, so renaming these strings changes what is sent.
        Instalment instalment = new Instalment();
        instalment.setName("Boy");
        mGenderList.add(instalment);
        Instalment instalment2 = new Instalment();
        instalment2.setName("Girl");
        mGenderList.add(instalment2);

        Instalment instalment3 = new Instalment();
        instalment3.setName("School Bus");
        mModeList.add(instalment3);
        Instalment instalment4 = new Instalment();
        instalment4.setName("Private");
        mModeList.add(instalment4);

        // Eight blood groups, each written with a space before the sign, such as "A +". The picker
        // compares them with the field text exactly after trimming. A passed-in value spelled "A+"
        // is shown but no row is pre-selected.
        Instalment instalment5 = new Instalment();
        instalment5.setName("A +");
        mBloodGroupList.add(instalment5);
        Instalment instalment6 = new Instalment();
        instalment6.setName("A -");
        mBloodGroupList.add(instalment6);
        Instalment instalment7 = new Instalment();
        instalment7.setName("B +");
        mBloodGroupList.add(instalment7);
        Instalment instalment8 = new Instalment();
        instalment8.setName("B -");
        mBloodGroupList.add(instalment8);
        Instalment instalment9 = new Instalment();
        instalment9.setName("AB +");
        mBloodGroupList.add(instalment9);
        Instalment instalment10 = new Instalment();
        instalment10.setName("AB -");
        mBloodGroupList.add(instalment10);
        Instalment instalment11 = new Instalment();
        instalment11.setName("O +");
        mBloodGroupList.add(instalment11);
        Instalment instalment12 = new Instalment();
        instalment12.setName("O -");
        mBloodGroupList.add(instalment12);
    }

    /**
     * Fetches clubs for the class stored as student_class_id, replaces mClubList with the rows of
     * club_list, then opens the picker. The dialog opens even when status is not "yes" or parsing
     * fails. In that case it shows whatever the list holds, possibly nothing, and the next tap
     * fetches again because the list is still empty.
     */
    private void callClubListApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("class_id", mPrefs.getString("student_class_id", ""));
        mApiRequest.getApiResponse(EditProfileActivity.this, params, Singleton.getInstance().getUrlClubList(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                // Errors stop the spinner and go to the shared Volley error handler. No dialog
                // opens, and the list stays as it was.
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("club", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("club_list");
                        // Clearing before the loop keeps a repeated fetch from doubling the rows.
                        mClubList.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            // Each row needs both club_name and id. A row missing either key
                            // throws. Rows already added stay in the list, later rows are skipped,
                            // and the dialog still opens with the partial list.
                            instalment.setName(obj.getString("club_name"));
                            instalment.setId(obj.getString("id"));
                            mClubList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every picker reuses the dialog_box_instalment layout, a title plus a list.
                // YearAdapter renders the Instalment rows and their selected flags.
                final Dialog dialogClub = new Dialog(EditProfileActivity.this);
                dialogClub.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogClub.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle = (TextView)dialogClub.findViewById(R.id.dialog_box_instalment_title);
                mTitle.setText("Select Club");
                ListView mListView = (ListView)dialogClub.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mClubList);
                mListView.setAdapter(mAdapter);

                // Setting selection
                for(int i = 0; i < mClubList.size(); i++) {
                    // Flags the row whose id equals clubId so the adapter can show the current
                    // choice. Flags are stored on the shared Instalment objects, so they carry
                    // over to the next time this dialog opens, until an item click resets them.
                    if(mClubList.get(i).getId().equals(clubId)) {
                        mClubList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // A pick writes the club name into the field and its id into clubId together,
                    // leaves exactly one row flagged, refreshes the list and closes the dialog.
                    // updateProfile sends clubId as club_id and the field text as club.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Setting club name on text field
                        mEditTextClub.setText(mClubList.get(position).getName());
                        // Removing previous selections, if any
                        for(int i = 0; i < mClubList.size(); i++) {
                            mClubList.get(i).setSelected(false);
                        }
                        // Selecting club
                        mClubList.get(position).setSelected(true);
                        // Saving club id
                        clubId = mClubList.get(position).getId();
                        // Notify adapter
                        mAdapter.notifyDataSetChanged();
                        // Dismiss dialog
                        dialogClub.dismiss();
                    }
                });

                dialogClub.show();

            }
        });
    }

    /**
     * Fetches the caste list. No parameters are needed, so the map is sent empty. It fills
     * mCasteList from casteList using the name and id keys, then opens the same single-choice
     * dialog, with casteId marking the current row.
     */
    private void callCasteApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        mApiRequest.getApiResponse(EditProfileActivity.this, params, Singleton.getInstance().getUrlCaste(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                // Each response is logged under its own tag before parsing, which makes a bad
                // payload visible even when parsing fails silently below.
                Log.d("caste", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("casteList");
                        mCasteList.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            instalment.setName(obj.getString("name"));
                            instalment.setId(obj.getString("id"));
                            mCasteList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Dialog dialogCaste = new Dialog(EditProfileActivity.this);
                dialogCaste.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogCaste.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle = (TextView)dialogCaste.findViewById(R.id.dialog_box_instalment_title);
                mTitle.setText("Select Caste");
                ListView mListView = (ListView)dialogCaste.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mCasteList);
                mListView.setAdapter(mAdapter);

                // Setting selection
                for(int i = 0; i < mCasteList.size(); i++) {
                    // Matches by id because the caste text shown may differ from the list's names.
                    // A casteId of "" or an unknown id simply leaves every row unflagged.
                    if(mCasteList.get(i).getId().equals(casteId)) {
                        mCasteList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Updates the caste text and casteId. Only casteId goes to the server, as the
                    // caste parameter.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Setting caste name on text field
                        mEditTextCaste.setText(mCasteList.get(position).getName());
                        // Removing previous selections, if any
                        for(int i = 0; i < mCasteList.size(); i++) {
                            mCasteList.get(i).setSelected(false);
                        }
                        // Selecting caste
                        mCasteList.get(position).setSelected(true);
                        // Saving caste id
                        casteId = mCasteList.get(position).getId();
                        // Notify adapter
                        mAdapter.notifyDataSetChanged();
                        // Dismiss dialog
                        dialogCaste.dismiss();
                    }
                });

                dialogCaste.show();

            }
        });
    }

    /**
     * Same flow as the club fetch: it is keyed by student_class_id, reads vpa_list with the keys
     * vpa and id, and stores the pick in vpaId and the VPA field.
     */
    private void callVpaListApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("class_id", mPrefs.getString("student_class_id", ""));
        mApiRequest.getApiResponse(EditProfileActivity.this, params, Singleton.getInstance().getUrlVpaList(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("vpa", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "yes" leaves the old list untouched. Because the list
                    // was empty, the dialog then shows no rows.
                    if(jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("vpa_list");
                        mVpaList.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            instalment.setName(obj.getString("vpa"));
                            instalment.setId(obj.getString("id"));
                            mVpaList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Dialog dialogClub = new Dialog(EditProfileActivity.this);
                dialogClub.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogClub.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle = (TextView)dialogClub.findViewById(R.id.dialog_box_instalment_title);
                mTitle.setText("Select VPA");
                ListView mListView = (ListView)dialogClub.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mVpaList);
                mListView.setAdapter(mAdapter);

                // Setting selection
                for(int i = 0; i < mVpaList.size(); i++) {
                    if(mVpaList.get(i).getId().equals(vpaId)) {
                        mVpaList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The VPA name goes into the field, and the id into vpaId, which is posted as
                    // vpa_id whatever the class. The name is posted as vpa_opted only for classes
                    // above 6.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Setting VPA name on text field
                        mEditTextVpa.setText(mVpaList.get(position).getName());
                        // Removing previous selections, if any
                        for(int i = 0; i < mVpaList.size(); i++) {
                            mVpaList.get(i).setSelected(false);
                        }
                        // Selecting VPA
                        mVpaList.get(position).setSelected(true);
                        // Saving VPA id
                        vpaId = mVpaList.get(position).getId();
                        // Notify adapter
                        mAdapter.notifyDataSetChanged();
                        // Dismiss dialog
                        dialogClub.dismiss();
                    }
                });

                dialogClub.show();

            }
        });
    }

    /**
     * Extra-curricular activities for the student's class, read from eca_list, taking each name
     * from activity_name. The pick sets ecaId, which updateProfile posts as eca_id. The ECA text
     * itself is not sent.
     */
    private void callEcaListApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("class_id", mPrefs.getString("student_class_id", ""));
        mApiRequest.getApiResponse(EditProfileActivity.this, params, Singleton.getInstance().getUrlEcaList(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("eca", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("eca_list");
                        mEcaList.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            instalment.setName(obj.getString("activity_name"));
                            instalment.setId(obj.getString("id"));
                            mEcaList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Dialog dialogClub = new Dialog(EditProfileActivity.this);
                dialogClub.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogClub.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle = (TextView)dialogClub.findViewById(R.id.dialog_box_instalment_title);
                mTitle.setText("Select ECA");
                ListView mListView = (ListView)dialogClub.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mEcaList);
                mListView.setAdapter(mAdapter);

                // Setting selection
                for(int i = 0; i < mEcaList.size(); i++) {
                    // Highlights the row matching the ecaId passed in from the intent or picked
                    // earlier.
                    if(mEcaList.get(i).getId().equals(ecaId)) {
                        mEcaList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Setting ECA name on text field
                        mEditTextEca.setText(mEcaList.get(position).getName());
                        // Removing previous selections, if any
                        for(int i = 0; i < mEcaList.size(); i++) {
                            mEcaList.get(i).setSelected(false);
                        }
                        // Selecting ECA
                        mEcaList.get(position).setSelected(true);
                        // Saving ECA id
                        ecaId = mEcaList.get(position).getId();
                        // Notify adapter
                        mAdapter.notifyDataSetChanged();
                        // Dismiss dialog
                        dialogClub.dismiss();
                    }
                });

                dialogClub.show();

            }
        });
    }

    /**
     * Religion list fetch with no parameters. Rows come from religionList as name and id. The pick
     * sets religionId, which Save requires to be non-empty.
     */
    private void callReligionApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        mApiRequest.getApiResponse(EditProfileActivity.this, params, Singleton.getInstance().getUrlReligionList(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("religion", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("religionList");
                        mReligionList.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            instalment.setName(obj.getString("name"));
                            instalment.setId(obj.getString("id"));
                            mReligionList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final Dialog dialogReligion = new Dialog(EditProfileActivity.this);
                dialogReligion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogReligion.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle = (TextView)dialogReligion.findViewById(R.id.dialog_box_instalment_title);
                mTitle.setText("Select Religion");
                ListView mListView = (ListView)dialogReligion.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mReligionList);
                mListView.setAdapter(mAdapter);

                // Setting selection
                for(int i = 0; i < mReligionList.size(); i++) {
                    if(mReligionList.get(i).getId().equals(religionId)) {
                        mReligionList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Unlike the club, VPA and ECA pickers, this one has no inline comments, but
                    // it follows the same sequence: set the text, clear all flags, flag the pick,
                    // store the id, refresh and dismiss.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextReligion.setText(mReligionList.get(position).getName());
                        for(int i = 0; i < mReligionList.size(); i++) {
                            mReligionList.get(i).setSelected(false);
                        }
                        mReligionList.get(position).setSelected(true);
                        religionId = mReligionList.get(position).getId();
                        mAdapter.notifyDataSetChanged();
                        dialogReligion.dismiss();
                    }
                });

                dialogReligion.show();

            }
        });
    }

    /**
     * Nationality fetch with no parameters, reading nationalityList. The stored nationalityId is
     * what Save checks and what is posted as nationality. The shown text is only for display.
     */
    private void callNationalityApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        mApiRequest.getApiResponse(EditProfileActivity.this, params, Singleton.getInstance().getUrlNationalityList(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("nationality", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("nationalityList");
                        mNationalityList.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            instalment.setName(obj.getString("name"));
                            instalment.setId(obj.getString("id"));
                            mNationalityList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final Dialog dialogNationality = new Dialog(EditProfileActivity.this);
                dialogNationality.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogNationality.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle = (TextView)dialogNationality.findViewById(R.id.dialog_box_instalment_title);
                mTitle.setText("Select Nationality");
                ListView mListView = (ListView)dialogNationality.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mNationalityList);
                mListView.setAdapter(mAdapter);

                // Setting selection
                for(int i = 0; i < mNationalityList.size(); i++) {
                    if(mNationalityList.get(i).getId().equals(nationalityId)) {
                        mNationalityList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Picking here is the only way to change nationalityId once the screen is
                    // open. Typing into the field would not change what is sent.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextNationality.setText(mNationalityList.get(position).getName());
                        for(int i = 0; i < mNationalityList.size(); i++) {
                            mNationalityList.get(i).setSelected(false);
                        }
                        mNationalityList.get(position).setSelected(true);
                        nationalityId = mNationalityList.get(position).getId();
                        mAdapter.notifyDataSetChanged();
                        dialogNationality.dismiss();
                    }
                });

                dialogNationality.show();

            }
        });
    }

    /**
     * Mother-tongue fetch through getUrlMotherTougueList, reading mothertongueList. The pick goes
     * into motherTongueId, posted as mother_tongue.
     */
    private void callMotherTongueApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        mApiRequest.getApiResponse(EditProfileActivity.this, params, Singleton.getInstance().getUrlMotherTougueList(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("mother_tongue", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("mothertongueList");
                        mMotherTongueList.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            instalment.setName(obj.getString("name"));
                            instalment.setId(obj.getString("id"));
                            mMotherTongueList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final Dialog dialogMotherTongue = new Dialog(EditProfileActivity.this);
                dialogMotherTongue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMotherTongue.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle = (TextView)dialogMotherTongue.findViewById(R.id.dialog_box_instalment_title);
                mTitle.setText("Select Mother Tongue");
                ListView mListView = (ListView)dialogMotherTongue.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mMotherTongueList);
                mListView.setAdapter(mAdapter);

                // Setting selection
                for(int i = 0; i < mMotherTongueList.size(); i++) {
                    // An id that matches no row, such as "" on a fresh form, leaves the dialog
                    // with nothing pre-selected.
                    if(mMotherTongueList.get(i).getId().equals(motherTongueId)) {
                        mMotherTongueList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextMotherTongue.setText(mMotherTongueList.get(position).getName());
                        for(int i = 0; i < mMotherTongueList.size(); i++) {
                            mMotherTongueList.get(i).setSelected(false);
                        }
                        mMotherTongueList.get(position).setSelected(true);
                        motherTongueId = mMotherTongueList.get(position).getId();
                        mAdapter.notifyDataSetChanged();
                        dialogMotherTongue.dismiss();
                    }
                });

                dialogMotherTongue.show();

            }
        });
    }

    /**
     * Houses are listed per school, using school_id from preferences. Unlike the other fetches,
     * the current house is flagged before the dialog is built. The adapter is created afterwards
     * over the same objects, so the effect is the same.
     */
    private void callHouseApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", mPrefs.getString("school_id", ""));
        mApiRequest.getApiResponse(EditProfileActivity.this, params, Singleton.getInstance().getUrlHouseList(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("house", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("houseList");
                        mHouseList.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            instalment.setName(obj.getString("name"));
                            instalment.setId(obj.getString("id"));
                            mHouseList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Selecting previously chosen house
                for(int i = 0; i < mHouseList.size(); i++) {
                    // Matching is by houseId from house_id or from an earlier pick, not by the
                    // house name shown in the field.
                    if(mHouseList.get(i).getId().equals(houseId)) {
                        mHouseList.get(i).setSelected(true);
                    }
                }

                final Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle = (TextView)dialog.findViewById(R.id.dialog_box_instalment_title);
                mTitle.setText("Select House");
                ListView mListView = (ListView)dialog.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mHouseList);
                mListView.setAdapter(mAdapter);

                // Setting item click listener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The pick replaces both the house text and houseId. houseId is posted as
                    // house.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextHouse.setText(mHouseList.get(position).getName());
                        for(int i = 0; i < mHouseList.size(); i++) {
                            mHouseList.get(i).setSelected(false);
                        }
                        mHouseList.get(position).setSelected(true);
                        houseId = mHouseList.get(position).getId();
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Scrolls the form so the given field's bottom edge reaches the top of the scroll view.
     * Posting the scroll defers it until after the pending layout pass, so getBottom returns a
     * measured position rather than 0.
     */
    private final void focusView(EditText et) {
        /*
         * Method focus on the view specified by parameter 'et'
         * */
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, et.getBottom());
            }
        });
    }

    /**
     * Central click dispatcher. Photo slots record which ImageView is being replaced and open the
     * source chooser. Server-backed lookups fetch on first use and otherwise open a dialog over
     * the cached list. Local lists open directly. Save validates the form and submits it.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.activity_edit_profile_student_image:
                // mSelectedImage must be set before the chooser, because the crop result, which
                // comes several callbacks later, uses it to decide where the new photo goes.
                mSelectedImage = mStudentImage;
                showSelectDialog();
                break;
            case R.id.activity_edit_profile_father_image:
                mSelectedImage = mFatherImage;
                showSelectDialog();
                break;
            case R.id.activity_edit_profile_mother_image:
                mSelectedImage = mMotherImage;
                showSelectDialog();
                break;
            case R.id.activity_edit_profile_religion:
                // An empty cache means the list was never fetched, or the last fetch produced no
                // rows. Without a network connection an alert is shown and nothing changes. With a
                // cached list, the same dialog the fetch would have built is built here.
                if(mReligionList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(EditProfileActivity.this))
                        callReligionApi();
                    else
                        mDisplay.displayAlert(EditProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                } else {
                    final Dialog dialogReligion = new Dialog(EditProfileActivity.this);
                    dialogReligion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogReligion.setContentView(R.layout.dialog_box_instalment);
                    TextView mTitle = (TextView)dialogReligion.findViewById(R.id.dialog_box_instalment_title);
                    mTitle.setText("Select Religion");
                    ListView mListView = (ListView)dialogReligion.findViewById(R.id.dialog_box_instalment_listview);
                    YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mReligionList);
                    mListView.setAdapter(mAdapter);

                    // Setting selection
                    for(int i = 0; i < mReligionList.size(); i++) {
                        // Because the list is cached, flags from earlier picks are still on the
                        // rows. This loop adds the flag for religionId, and the item click clears
                        // the rest.
                        if(mReligionList.get(i).getId().equals(religionId)) {
                            mReligionList.get(i).setSelected(true);
                        }
                    }

                    // Setting item click listener
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextReligion.setText(mReligionList.get(position).getName());
                            for(int i = 0; i < mReligionList.size(); i++) {
                                mReligionList.get(i).setSelected(false);
                            }
                            mReligionList.get(position).setSelected(true);
                            religionId = mReligionList.get(position).getId();
                            mAdapter.notifyDataSetChanged();
                            dialogReligion.dismiss();
                        }
                    });

                    dialogReligion.show();
                }
                break;

            case R.id.activity_edit_profile_mother_tongue:
                // Mother tongue follows the same cache-or-fetch rule, so its list is requested
                // from the server at most once per screen unless it comes back empty.
                if(mMotherTongueList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(EditProfileActivity.this))
                        callMotherTongueApi();
                    else
                        mDisplay.displayAlert(EditProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                } else {
                    final Dialog dialogMotherTongue = new Dialog(EditProfileActivity.this);
                    dialogMotherTongue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMotherTongue.setContentView(R.layout.dialog_box_instalment);
                    TextView mTitle = (TextView)dialogMotherTongue.findViewById(R.id.dialog_box_instalment_title);
                    mTitle.setText("Select Mother Tongue");
                    ListView mListView = (ListView)dialogMotherTongue.findViewById(R.id.dialog_box_instalment_listview);
                    YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mMotherTongueList);
                    mListView.setAdapter(mAdapter);

                    // Setting selection
                    for(int i = 0; i < mMotherTongueList.size(); i++) {
                        if(mMotherTongueList.get(i).getId().equals(motherTongueId)) {
                            mMotherTongueList.get(i).setSelected(true);
                        }
                    }

                    // Setting item click listener
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextMotherTongue.setText(mMotherTongueList.get(position).getName());
                            for(int i = 0; i < mMotherTongueList.size(); i++) {
                                mMotherTongueList.get(i).setSelected(false);
                            }
                            mMotherTongueList.get(position).setSelected(true);
                            motherTongueId = mMotherTongueList.get(position).getId();
                            mAdapter.notifyDataSetChanged();
                            dialogMotherTongue.dismiss();
                        }
                    });

                    dialogMotherTongue.show();
                }
                break;

            case R.id.activity_edit_profile_nationality:
                // The nationality dialog is rebuilt from the cache on every tap. A new Dialog and
                // YearAdapter are created each time over the same list objects.
                if(mNationalityList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(EditProfileActivity.this))
                        callNationalityApi();
                    else
                        mDisplay.displayAlert(EditProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                } else {
                    final Dialog dialogNationality = new Dialog(EditProfileActivity.this);
                    dialogNationality.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogNationality.setContentView(R.layout.dialog_box_instalment);
                    TextView mTitle = (TextView)dialogNationality.findViewById(R.id.dialog_box_instalment_title);
                    mTitle.setText("Select Nationality");
                    ListView mListView = (ListView)dialogNationality.findViewById(R.id.dialog_box_instalment_listview);
                    YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mNationalityList);
                    mListView.setAdapter(mAdapter);

                    // Setting selection
                    for(int i = 0; i < mNationalityList.size(); i++) {
                        if(mNationalityList.get(i).getId().equals(nationalityId)) {
                            mNationalityList.get(i).setSelected(true);
                        }
                    }

                    // Setting item click listener
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextNationality.setText(mNationalityList.get(position).getName());
                            for(int i = 0; i < mNationalityList.size(); i++) {
                                mNationalityList.get(i).setSelected(false);
                            }
                            mNationalityList.get(position).setSelected(true);
                            nationalityId = mNationalityList.get(position).getId();
                            mAdapter.notifyDataSetChanged();
                            dialogNationality.dismiss();
                        }
                    });
                    dialogNationality.show();
                }
                break;

            case R.id.activity_edit_profile_club:
                // The club list is cached for this screen, so changes on the server after the
                // first fetch are not seen until the activity is opened again.
                if(mClubList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(EditProfileActivity.this))
                        callClubListApi();
                    else
                        mDisplay.displayAlert(EditProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                } else {
                    final Dialog dialogClub = new Dialog(EditProfileActivity.this);
                    dialogClub.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogClub.setContentView(R.layout.dialog_box_instalment);
                    TextView mTitle = (TextView)dialogClub.findViewById(R.id.dialog_box_instalment_title);
                    mTitle.setText("Select Club");
                    ListView mListView = (ListView)dialogClub.findViewById(R.id.dialog_box_instalment_listview);
                    YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mClubList);
                    mListView.setAdapter(mAdapter);

                    // Setting selection
                    for(int i = 0; i < mClubList.size(); i++) {
                        if(mClubList.get(i).getId().equals(clubId)) {
                            mClubList.get(i).setSelected(true);
                        }
                    }

                    // Setting item click listener
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Setting club name on text field
                            mEditTextClub.setText(mClubList.get(position).getName());
                            // Removing previous selections, if any
                            for(int i = 0; i < mClubList.size(); i++) {
                                mClubList.get(i).setSelected(false);
                            }
                            // Selecting club
                            mClubList.get(position).setSelected(true);
                            // Saving club id
                            clubId = mClubList.get(position).getId();
                            // Notify adapter
                            mAdapter.notifyDataSetChanged();
                            // Dismiss dialog
                            dialogClub.dismiss();
                        }
                    });

                    dialogClub.show();
                }
                break;

            case R.id.activity_edit_profile_vpa_opted:
                // The VPA list is cached in the same way. The dialog keeps the variable name
                // dialogClub from the club branch, but it holds the VPA picker.
                if(mVpaList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(EditProfileActivity.this))
                        callVpaListApi();
                    else
                        mDisplay.displayAlert(EditProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                } else {
                    final Dialog dialogClub = new Dialog(EditProfileActivity.this);
                    dialogClub.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogClub.setContentView(R.layout.dialog_box_instalment);
                    TextView mTitle = (TextView)dialogClub.findViewById(R.id.dialog_box_instalment_title);
                    mTitle.setText("Select VPA");
                    ListView mListView = (ListView)dialogClub.findViewById(R.id.dialog_box_instalment_listview);
                    YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mVpaList);
                    mListView.setAdapter(mAdapter);

                    // Setting selection
                    for(int i = 0; i < mVpaList.size(); i++) {
                        if(mVpaList.get(i).getId().equals(vpaId)) {
                            mVpaList.get(i).setSelected(true);
                        }
                    }

                    // Setting item click listener
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Setting VPA name on text field
                            mEditTextVpa.setText(mVpaList.get(position).getName());
                            // Removing previous selections, if any
                            for(int i = 0; i < mVpaList.size(); i++) {
                                mVpaList.get(i).setSelected(false);
                            }
                            // Selecting VPA
                            mVpaList.get(position).setSelected(true);
                            // Saving VPA id
                            vpaId = mVpaList.get(position).getId();
                            // Notify adapter
                            mAdapter.notifyDataSetChanged();
                            // Dismiss dialog
                            dialogClub.dismiss();
                        }
                    });

                    dialogClub.show();
                }
                break;

            case R.id.activity_edit_profile_eca_opted:
                // The ECA list is cached in the same way. The request's class_id is read from
                // preferences only when the list is first fetched.
                if(mEcaList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(EditProfileActivity.this))
                        callEcaListApi();
                    else
                        mDisplay.displayAlert(EditProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                } else {
                    final Dialog dialogClub = new Dialog(EditProfileActivity.this);
                    dialogClub.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogClub.setContentView(R.layout.dialog_box_instalment);
                    TextView mTitle = (TextView)dialogClub.findViewById(R.id.dialog_box_instalment_title);
                    mTitle.setText("Select ECA");
                    ListView mListView = (ListView)dialogClub.findViewById(R.id.dialog_box_instalment_listview);
                    YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mEcaList);
                    mListView.setAdapter(mAdapter);

                    // Setting selection
                    for(int i = 0; i < mEcaList.size(); i++) {
                        if(mEcaList.get(i).getId().equals(ecaId)) {
                            mEcaList.get(i).setSelected(true);
                        }
                    }

                    // Setting item click listener
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Setting ECA name on text field
                            mEditTextEca.setText(mEcaList.get(position).getName());
                            // Removing previous selections, if any
                            for(int i = 0; i < mEcaList.size(); i++) {
                                mEcaList.get(i).setSelected(false);
                            }
                            // Selecting ECA
                            mEcaList.get(position).setSelected(true);
                            // Saving ECA id
                            ecaId = mEcaList.get(position).getId();
                            // Notify adapter
                            mAdapter.notifyDataSetChanged();
                            // Dismiss dialog
                            dialogClub.dismiss();
                        }
                    });

                    dialogClub.show();
                }
                break;

            case R.id.activity_edit_profile_caste:
                // Caste likewise fetches once, then reuses mCasteList. The fetch carries no class
                // or school filter.
                if(mCasteList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(EditProfileActivity.this))
                        callCasteApi();
                    else
                        mDisplay.displayAlert(EditProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                } else {
                    final Dialog dialogCaste = new Dialog(EditProfileActivity.this);
                    dialogCaste.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogCaste.setContentView(R.layout.dialog_box_instalment);
                    TextView mTitle = (TextView)dialogCaste.findViewById(R.id.dialog_box_instalment_title);
                    mTitle.setText("Select Caste");
                    ListView mListView = (ListView)dialogCaste.findViewById(R.id.dialog_box_instalment_listview);
                    YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mCasteList);
                    mListView.setAdapter(mAdapter);

                    // Setting selection
                    for(int i = 0; i < mCasteList.size(); i++) {
                        if(mCasteList.get(i).getId().equals(casteId)) {
                            mCasteList.get(i).setSelected(true);
                        }
                    }

                    // Setting item click listener
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Setting caste name on text field
                            mEditTextCaste.setText(mCasteList.get(position).getName());
                            // Removing previous selections, if any
                            for(int i = 0; i < mCasteList.size(); i++) {
                                mCasteList.get(i).setSelected(false);
                            }
                            // Selecting caste
                            mCasteList.get(position).setSelected(true);
                            // Saving caste id
                            casteId = mCasteList.get(position).getId();
                            // Notify adapter
                            mAdapter.notifyDataSetChanged();
                            // Dismiss dialog
                            dialogCaste.dismiss();
                        }
                    });

                    dialogCaste.show();
                }
                break;

            case R.id.activity_edit_profile_gender:
                // Gender uses the local two-row list and needs no network. Selection is matched on
                // the trimmed field text, so a prefilled "Girl" is highlighted. The pick only sets
                // the text, which updateProfile posts as gender.
                final Dialog dialogGen = new Dialog(EditProfileActivity.this);
                dialogGen.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogGen.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle = (TextView)dialogGen.findViewById(R.id.dialog_box_instalment_title);
                mTitle.setText("Select Gender");
                ListView mListView = (ListView)dialogGen.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter = new YearAdapter(EditProfileActivity.this, mGenderList);
                mListView.setAdapter(mAdapter);

                // Setting selection
                for(int i = 0; i < mGenderList.size(); i++) {
                    if(mGenderList.get(i).getName().equals(mEditTextGender.getText().toString().trim())) {
                        mGenderList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextGender.setText(mGenderList.get(position).getName());
                        for(int i = 0; i < mGenderList.size(); i++) {
                            mGenderList.get(i).setSelected(false);
                        }
                        mGenderList.get(position).setSelected(true);
                        mAdapter.notifyDataSetChanged();
                        dialogGen.dismiss();
                    }
                });

                dialogGen.show();

                break;

            case R.id.activity_edit_profile_blood_group:
                // The blood group picker marks the row equal to the field's trimmed text. A pick
                // writes the name straight into the field, and Save requires it to be non-empty
                // before sending it as blood_group.
                Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle1 = (TextView)dialog.findViewById(R.id.dialog_box_instalment_title);
                mTitle1.setText("Select Blood Group");
                ListView mListView1 = (ListView)dialog.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter1 = new YearAdapter(EditProfileActivity.this, mBloodGroupList);
                mListView1.setAdapter(mAdapter1);

                // Setting selection
                for(int i = 0; i < mBloodGroupList.size(); i++) {
                    if(mBloodGroupList.get(i).getName().equals(mEditTextBloodGroup.getText().toString().trim())) {
                        mBloodGroupList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextBloodGroup.setText(mBloodGroupList.get(position).getName());
                        for(int i = 0; i < mBloodGroupList.size(); i++) {
                            mBloodGroupList.get(i).setSelected(false);
                        }
                        mBloodGroupList.get(position).setSelected(true);
                        mAdapter1.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;

            case R.id.activity_edit_profile_mode:
                // The mode picker is matched on the field text like gender. Its item click also
                // changes which transport fields are visible, as described at the click handler.
                final Dialog dialogMode = new Dialog(EditProfileActivity.this);
                dialogMode.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMode.setContentView(R.layout.dialog_box_instalment);
                TextView mTitle2 = (TextView)dialogMode.findViewById(R.id.dialog_box_instalment_title);
                mTitle2.setText("Select Mode of Transport");
                ListView mListView2 = (ListView)dialogMode.findViewById(R.id.dialog_box_instalment_listview);
                YearAdapter mAdapter2 = new YearAdapter(EditProfileActivity.this, mModeList);
                mListView2.setAdapter(mAdapter2);

                // Setting selection
                for(int i = 0; i < mModeList.size(); i++) {
                    if(mModeList.get(i).getName().equals(mEditTextMode.getText().toString().trim())) {
                        mModeList.get(i).setSelected(true);
                    }
                }

                // Setting item click listener
                mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking any mode shows the transport section. "Private" relabels the
                        // driver field for the pickup person, hides the company row and shows
                        // relationship. "School Bus" restores the driver wording, shows the
                        // company row and hides relationship. The choice is saved only as field
                        // text, which updateProfile turns into a code.
                        mTransportLayout.setVisibility(View.VISIBLE);
                        mEditTextMode.setText(mModeList.get(position).getName());
                        for(int i = 0; i < mModeList.size(); i++) {
                            mModeList.get(i).setSelected(false);
                        }
                        mModeList.get(position).setSelected(true);
                        mAdapter2.notifyDataSetChanged();
                        dialogMode.dismiss();
                        if(mModeList.get(position).getName().equals("Private")) {
                            mTextViewDriverLabel.setText("Name of the person who comes to pick up / drop the child");
                            mEditTextDriverName.setHint("Enter Name");
                            mCompanyLayout.setVisibility(View.GONE);
                            mTextViewRelationshipLabel.setVisibility(View.VISIBLE);
                            mEditTextRelationship.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewDriverLabel.setText("Driver Name");
                            mEditTextDriverName.setHint("Enter Driver Name");
                            mCompanyLayout.setVisibility(View.VISIBLE);
                            mTextViewRelationshipLabel.setVisibility(View.GONE);
                            mEditTextRelationship.setVisibility(View.GONE);
                        }
                    }
                });

                dialogMode.show();

                break;

            case R.id.activity_edit_profile_house:
                // The house list is cached like the other server lists, but its request is keyed
                // by school rather than by class.
                if(mHouseList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(EditProfileActivity.this))
                        callHouseApi();
                    else
                        mDisplay.displayAlert(EditProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                } else {
                    final Dialog dialog2 = new Dialog(EditProfileActivity.this);
                    dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog2.setContentView(R.layout.dialog_box_instalment);
                    TextView mTitle3 = (TextView)dialog2.findViewById(R.id.dialog_box_instalment_title);
                    mTitle3.setText("Select House");
                    ListView mListView3 = (ListView)dialog2.findViewById(R.id.dialog_box_instalment_listview);
                    YearAdapter mAdapter3 = new YearAdapter(EditProfileActivity.this, mHouseList);
                    mListView3.setAdapter(mAdapter3);

                    // Setting previously selected house
                    for(int i = 0; i < mHouseList.size(); i++) {
                        if(mHouseList.get(i).getId().equals(houseId)) {
                            mHouseList.get(i).setSelected(true);
                        }
                    }

                    // Setting item click listener
                    mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextHouse.setText(mHouseList.get(position).getName());
                            for(int i = 0; i < mHouseList.size(); i++) {
                                mHouseList.get(i).setSelected(false);
                            }
                            mHouseList.get(position).setSelected(true);
                            houseId = mHouseList.get(position).getId();
                            mAdapter3.notifyDataSetChanged();
                            dialog2.dismiss();
                        }
                    });

                    dialog2.show();
                }
                break;

            case R.id.activity_edit_profile_button_save:
                // Every free-text field is copied into its String field before validation, so
                // updateProfile sees the latest edits. The picker ids need no copying because the
                // item clicks already updated them.
                placeOfBirth = mEditTextPlaceOfBirth.getText().toString();
                fatherName = mEditTextFatherName.getText().toString();
                motherName = mEditTextMotherName.getText().toString();
                club = mEditTextClub.getText().toString();
                vpa = mEditTextVpa.getText().toString();
                fatherEmail = mEditTextFatherEmail.getText().toString();
                motherEmail = mEditTextMotherEmail.getText().toString();
                fatherAltPhone = mEditTextFatherAltPhone.getText().toString();
                motherAltPhone = mEditTextMotherAltPhone.getText().toString();
                fatherOccupation = mEditTextFatherOccupation.getText().toString();
                motherOccupation = mEditTextMotherOccupation.getText().toString();
                fatherOfficeAddress = mEditTextFatherOfficeAddress.getText().toString();
                motherOfficeAddress = mEditTextMotherOfficeAddress.getText().toString();
                fatherOfficePhone = mEditTextFatherOfficePhone.getText().toString();
                motherOfficePhone = mEditTextMotherOfficePhone.getText().toString();
                address = mEditTextAddress.getText().toString();
                aadharNo = mEditTextAadhar.getText().toString();
                emergencyContact = mEditTextEmergencyContact.getText().toString();
                allergy = mEditTextAllergy.getText().toString();
                fatherIncome = mEditTextFatherIncome.getText().toString();
                motherIncome = mEditTextMotherIncome.getText().toString();
                past = mEditTextPast.getText().toString();
                relationship = mEditTextRelationship.getText().toString();

                // When a sibling button is checked, its label is lower-cased and stored. For
                // example, a button labelled "Yes" gives "yes". With nothing checked, sibling
                // keeps the value passed in, or "" by default.
                if(mRadioSibling.getCheckedRadioButtonId() != -1) {
                    int id= mRadioSibling.getCheckedRadioButtonId();
                    View radioButton = mRadioSibling.findViewById(id);
                    int radioId = mRadioSibling.indexOfChild(radioButton);
                    RadioButton btn = (RadioButton) mRadioSibling.getChildAt(radioId);
                    sibling = btn.getText().toString().toLowerCase();
                }

                // Validations
                // Field address cannot be empty
                if(address.isEmpty()) {
                    // Checks run in a fixed order, and only the first failing one reports, with a
                    // toast and for some checks an error mark on the field. The request goes out
                    // only when all pass. For example, an empty address together with a bad father
                    // email reports only the address.
                    Toast.makeText(EditProfileActivity.this, "Address cannot be empty...", Toast.LENGTH_LONG).show();
                } else if(!fatherAltPhone.isEmpty() && fatherAltPhone.length() < 10) {
                    // Alternate phone number of father should be of 10 digits
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 10 digit phone number...", Toast.LENGTH_LONG).show();
                    // A non-empty alternate number shorter than 10 characters is rejected. For
                    // example, "98765" has 5 characters and is rejected. An empty alternate number
                    // is accepted.
                    mEditTextFatherAltPhone.setError("Invalid phone number!");
                } else if(!motherAltPhone.isEmpty() && motherAltPhone.length() < 10) {
                    // Alternate phone number of mother should be of 10 digits
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 10 digit phone number...", Toast.LENGTH_LONG).show();
                    mEditTextMotherAltPhone.setError("Invalid phone number!");
                }
                // Email ids must be valid
                else if(!fatherEmail.isEmpty() && (!isValidEmail(fatherEmail))) {
                    // If email id of father is invalid
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid Email ID...", Toast.LENGTH_LONG).show();
                    // Emails are checked only when filled in, using isValidEmail. The error mark
                    // lands on the field that failed.
                    mEditTextFatherEmail.setError("Invalid Email ID!");
                } else if(!motherEmail.isEmpty() && (!isValidEmail(motherEmail))) {
                    // If email id of mother is invalid
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid Email ID...", Toast.LENGTH_LONG).show();
                    mEditTextMotherEmail.setError("Invalid Email ID!");
                } else if(!mEditTextDriverPhone.getText().toString().trim().equals("") && mEditTextDriverPhone.getText().toString().trim().length() < 10) {
                    //Phone number of the driver should be of 10 digits
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 10 digit phone no...", Toast.LENGTH_LONG).show();
                    // The driver phone is read and trimmed straight from the view, since it has no
                    // String field, so surrounding spaces do not count towards its 10 characters.
                    mEditTextDriverPhone.setError("Invalid Phone Number!");
                } else if(emergencyContact.equals("")) {
                    // Emergency contact should be filled
                    Toast.makeText(EditProfileActivity.this, "Emergency Contact cannot be empty...", Toast.LENGTH_LONG).show();
                } else if(!emergencyContact.equals("") && emergencyContact.length() < 10) {
                    // Emergency contact should be 10 digit
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 10 digit phone no...", Toast.LENGTH_LONG).show();
                    // The emergency contact is required and needs at least 10 characters. The
                    // empty case is reported by the branch before this one with its own message.
                    mEditTextEmergencyContact.setError("Invalid Phone Number!");
                } else if(aadharNo.equals("")) {
                    // Aadhar number should be filled
                    Toast.makeText(EditProfileActivity.this, "Aadhar Number cannot be empty...", Toast.LENGTH_LONG).show();
                } else if(!aadharNo.equals("") && aadharNo.length() < 12) {
                    // Aadhar number should be 12 digit
                    mEditTextAadhar.setError("Invalid Aadhar Number!");
                    // The Aadhar number is required and needs at least 12 characters. Here the
                    // error mark is set before the toast, the reverse of the other checks, which
                    // does not change what the user sees.
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 12 digit aadhar no...", Toast.LENGTH_LONG).show();
                } else if(fatherOccupation.equals("")) {
                    // Both occupations must be non-empty. Whitespace alone passes, because these
                    // checks compare untrimmed text with "".
                    Toast.makeText(EditProfileActivity.this, "Please enter father's occupation...", Toast.LENGTH_LONG).show();
                } else if(motherOccupation.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please enter mother's occupation...", Toast.LENGTH_LONG).show();
                } else if(address.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please enter address...", Toast.LENGTH_LONG).show();
                } else if(mEditTextClub.isShown() && mEditTextClub.getText().toString().equals("")) {
                    // Club and VPA are required only while their fields are on screen. isShown
                    // checks every parent's visibility too, so a hidden club layout skips both
                    // checks.
                    Toast.makeText(EditProfileActivity.this, "Please select Club...", Toast.LENGTH_LONG).show();
                } else if(mEditTextVpa.isShown() && mEditTextVpa.getText().toString().equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please select VPA...", Toast.LENGTH_LONG).show();
                } else if(nationalityId.equals("")) {
                    // These check stored ids, not the field text. A name that was prefilled
                    // without its id still blocks saving until a pick is made in that dialog.
                    Toast.makeText(EditProfileActivity.this, "Please select Nationality...", Toast.LENGTH_LONG).show();
                } else if(religionId.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please select Religion...", Toast.LENGTH_LONG).show();
                } else if(motherTongueId.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please select Mother Tongue...", Toast.LENGTH_LONG).show();
                } else if(mEditTextBloodGroup.getText().toString().trim().equals("")) {
                    // Blood group is the last requirement and is checked on the trimmed text,
                    // since the local blood-group list has no ids.
                    Toast.makeText(EditProfileActivity.this, "Please select Blood Group...", Toast.LENGTH_LONG).show();
                } else {
                    // A final network check runs before submitting. Without a connection, the
                    // String fields keep the copied values, and the next Save recopies them
                    // anyway.
                    if(mCheck.isNetworkAvailable(EditProfileActivity.this))
                        updateProfile();
                    else
                        mDisplay.displayAlert(EditProfileActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                }
                break;
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp uses the yyyyMMdd_HHmmss pattern, so photo names sort by capture time.
        String imageFileName = "NPS_YPR_Parent_" + timeStamp + "_";
        // The app's own pictures folder in external storage. Files here belong to the app and need
        // no media permission for the app itself to read or write them.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts a random number between the prefix and the .jpg suffix, so two
        // captures in the same second still get different files. The file is created empty and the
        // camera fills it.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path for use when the camera result arrives
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Chooser with a camera row and a gallery row. Each row dismisses the chooser first, then
     * either launches its source or, if permissions are missing, asks for them and stops.
     * onRequestPermissionsResult then continues where this left off.
     */
    private void showSelectDialog() {
        final Dialog dialog = new Dialog(EditProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_select_image);
        LinearLayout mCamLayout = (LinearLayout)dialog.findViewById(R.id.dialog_box_select_image_cam_layout);
        LinearLayout mGalLayout = (LinearLayout)dialog.findViewById(R.id.dialog_box_select_image_gal_layout);

        // Click listener on 'Select from Camera'
        mCamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If any of the three permissions is missing, a request with code 3 is made and
                // nothing else happens here. The code 3 branch of onRequestPermissionsResult
                // starts the camera once all three are granted.
                if(verifyCameraPermission(EditProfileActivity.this)) {
				/* To let Camera app open a file, we must allow this method to do so
				 * using StrictMode
				 */
                    if(Build.VERSION.SDK_INT >= 24){
                        try{
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    startCameraIntent();
                }

            }
        });

        // Click listener on 'Select from Gallery'
        mGalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The gallery needs both storage permissions. When they are missing, the request
                // uses code 2, and the storage branch of onRequestPermissionsResult opens the
                // gallery on grant.
                if(verifyStoragePermissions(EditProfileActivity.this)) {
                    if(Build.VERSION.SDK_INT >= 24){
                        try{
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 322 marks gallery results in onActivityResult, where the
                    // returned content Uri goes straight to the cropper.
                    startActivityForResult(intent, 322);
                }
            }
        });

        dialog.show();
    }

    /**
     * Does nothing when no app can handle image capture or when the file cannot be created.
     * Otherwise the camera writes the full-size photo to a FileProvider content Uri for the new
     * file, and the result returns under request code 321.
     */
    private void startCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                Log.d("error", "unable to create file");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match the FileProvider declared in the manifest, or
                // getUriForFile throws. The content Uri lets the camera app write into this app's
                // private pictures folder.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.prilania.parent.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Code 321 tells onActivityResult that the photo is already on disk at
                // currentPhotoPath. With EXTRA_OUTPUT set, the returned Intent carries no picture.
                startActivityForResult(takePictureIntent, 321);
            }
        }
    }

    /**
     * Checks if the app has camera and storage permissions
     * If the app does not have them then the user will be prompted to grant permissions
     *
    */
    public boolean verifyCameraPermission(Activity activity) {
        // Check if we have camera and storage permissions
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
        // Camera plus both storage permissions are all required. They are requested in the order
        // camera, write, read, which is the order the code 3 branch reads grantResults[0] to
        // grantResults[2].
        int permission1 = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED || permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    3
            );
            // False tells the caller to stop. The follow-up action happens only in
            // onRequestPermissionsResult after the user answers.
            return false;
        }
        else
            return true;
    }

    /**
     * Request code for the storage pair. onRequestPermissionsResult handles it together with code
     * 0, and both lead to the gallery pick.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    // Storage Permissions variables
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     */
    public boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both read and write must already be granted to open the gallery at once.
        // PERMISSIONS_STORAGE asks for read first and write second.
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        }
        else
            return true;
    }

    /**
     * Resumes the action the verify methods put on hold. Codes 0 and 2 continue to the gallery
     * pick, and code 3 continues to the camera. Any other request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 0:
            // Both storage results must be granted before the gallery opens. An empty result array
            // means the prompt was cancelled, so it falls to the last branch and shows a short
            // toast.
            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // permission granted, now we can pick image
					/* To let Camera app open a file, we must allow this method to do so
					 * using StrictMode
					 */
                    if(Build.VERSION.SDK_INT >= 24){
                        try{
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 322);
                } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // When the first permission was denied and Android advises showing a
                    // rationale, an alert offers to ask again with code 2, so granting leads back
                    // into this branch. Otherwise a long toast says the permission is needed.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EditProfileActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                        builder.setTitle("Alert!");
                        builder.setMessage("You need to allow our app to access your device's storage in order to pick images.");
                        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        EditProfileActivity.this,
                                        PERMISSIONS_STORAGE,
                                        REQUEST_EXTERNAL_STORAGE
                                );
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(EditProfileActivity.this, "You won't be able to pick images without granting this permission...", Toast.LENGTH_LONG).show();
                            }
                        });
                        builder.create();
                        builder.show();
                    } else {
                        Toast.makeText(EditProfileActivity.this, "Permission is necessary to pick images...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(EditProfileActivity.this, "Permission is necessary to pick images...", Toast.LENGTH_SHORT).show();
                }
                break;
            // Camera flow: all three results must be granted. The StrictMode step is repeated
            // before startCameraIntent, because the permission prompt interrupted the click
            // handler that would have done it.
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    // permission granted, now we can take image from camera
					/* To let Camera app open a file, we must allow this method to do so
					 * using StrictMode
					 */
                    if(Build.VERSION.SDK_INT >= 24){
                        try{
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    startCameraIntent();
                } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EditProfileActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                        builder.setTitle("Alert!");
                        builder.setMessage("You need to allow our app to access your device's camera in order to take pictures.");
                        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        EditProfileActivity.this,
                                        PERMISSIONS_STORAGE,
                                        REQUEST_EXTERNAL_STORAGE
                                );
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(EditProfileActivity.this, "You won't be able to take pictures without granting this permission...", Toast.LENGTH_LONG).show();
                            }
                        });
                        builder.create();
                        builder.show();
                    } else {
                        Toast.makeText(EditProfileActivity.this, "Permission is necessary to take pictures...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(EditProfileActivity.this, "Permission is necessary to take pictures...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Results arrive in three stages: 321 for a camera capture, 322 for a gallery pick, and the
     * cropper's request code. The first two both hand an image to the cropper, and only the crop
     * result updates the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 321 && resultCode == RESULT_OK) {
            // The media scan is requested before the file is replaced by its scaled copy below.
            // The copy is written to the same path.
            galleryAddPic();
            File file = new File(currentPhotoPath);
            try {
                // Resizing image
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Scales the full camera photo to 512 pixels wide, keeping its aspect ratio. A
                // 4000 by 3000 photo gives a ratio of 0.128 and a height of 384, so 512 by 384. If
                // decoding fails, the null bitmap throws, the outer catch prints it, and no crop
                // starts.
                Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, options);
                double y = bitmap.getHeight();
                double x = bitmap.getWidth();
                double ratio = (512 / x);
                double yScaled = y * ratio;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512, (int) yScaled, true);

                // Delete original file
                String filename = currentPhotoPath;
                // The original file is deleted and a new one is written at the same path as JPEG
                // quality 85. Errors while writing are only printed, and the crop is still started
                // with whatever is at that path.
                file.delete();

                // Write new file
                File newFile = new File(filename);
                try {
                    OutputStream fOut = new FileOutputStream(newFile);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startCropImageActivity(Uri.fromFile(newFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == 322 && resultCode == RESULT_OK) {
            // A gallery pick returns a content Uri. The DATA column is looked up only to log the
            // file path. The cropper gets the Uri itself, so a null path does not stop the flow.
            Uri uri = data.getData();
            String[] projection = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndex(projection[0]);
            cursor.moveToFirst();

            String pathFor = cursor.getString(column_index);
            cursor.close();

            Log.w("path_gallery", ""+pathFor);
            File file = pathFor != null ? new File(pathFor) : null;
            startCropImageActivity(uri);
        } else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The cropper returns its own output file. On success, the path of that file is stored
            // for the slot chosen earlier, and that file is what updateProfile uploads.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                android.util.Log.d("crop image path===>", resultUri.toString());
                Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath());
                // mSelectedImage's id picks which of the three path fields is filled. Cropping
                // again for the same slot replaces the earlier path.
                if(mSelectedImage.getId() == R.id.activity_edit_profile_student_image) {
                    studentPath = resultUri.getPath();
                } else if(mSelectedImage.getId() == R.id.activity_edit_profile_father_image) {
                    fatherPath = resultUri.getPath();
                } else if(mSelectedImage.getId() == R.id.activity_edit_profile_mother_image) {
                    motherPath = resultUri.getPath();
                }

                // Resizing image on the basis of original width and height
                double y = bitmap.getHeight();
                double x = bitmap.getWidth();
                double ratio = (512 / x);
                double yScaled = y * ratio;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512, (int) yScaled, true);

                File file = new File(resultUri.getPath());
                mSelectedImage.setImageBitmap(scaledBitmap);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error shows its message. A plain cancel matches neither branch and leaves
                // the slot and its path unchanged.
                Toast.makeText(EditProfileActivity.this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the cropping screen with guidelines always shown and multi-touch enabled. Its result
     * comes back to onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    /**
     * Reads the String fields copied on Save and a few views directly, attaches any cropped
     * photos, and posts everything in one request. Success shows the server's message and finishes
     * the activity. Anything else leaves the form open for another try.
     */
    private void updateProfile() {
        // Posts a multipart form through the shared client. The keys are the server's field names
        // and must keep their spelling. Ids neither handed on nor picked are sent as "", or left out
        // (null) when the caller passed a profile without them.
        mLoading.startAnim(EditProfileActivity.this);

        RequestParams params = new RequestParams();
        params.put("place_ofbirth", placeOfBirth);
        // student_id and user_id come from preferences rather than the intent, so the profile
        // being saved belongs to the logged-in student.
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("father_name", fatherName);
        params.put("mother_name", motherName);
        params.put("father_email_id", fatherEmail);
        params.put("mother_email_id", motherEmail);
        params.put("fatheraltphoneno", fatherAltPhone);
        params.put("motheraltphoneno", motherAltPhone);
        params.put("father_occupation", fatherOccupation);
        params.put("mother_occupation", motherOccupation);
        params.put("fcompany_address", fatherOfficeAddress);
        params.put("mcompany_address", motherOfficeAddress);
        params.put("foffice_no", fatherOfficePhone);
        params.put("moffice_no", motherOfficePhone);
        params.put("fannual_income", fatherIncome);
        params.put("mannual_income", motherIncome);
        params.put("address", address);
        params.put("aadhar_no", aadharNo);
        params.put("mother_tongue", motherTongueId);
        params.put("religion", religionId);
        params.put("caste", casteId);
        params.put("house", houseId);
        params.put("blood_group", mEditTextBloodGroup.getText().toString().trim());
        // The transport mode is sent as a code: "Private" becomes "2", "School Bus" becomes "1",
        // and any other text, including an empty field, becomes "".
        if(mEditTextMode.getText().toString().trim().equals("Private"))
            params.put("transport_mode", "2");
        else if(mEditTextMode.getText().toString().trim().equals("School Bus"))
            params.put("transport_mode", "1");
        else
            params.put("transport_mode", "");
        params.put("transport_comp", mEditTextCompany.getText().toString().trim());
        params.put("gender", mEditTextGender.getText().toString().trim());
        params.put("driver_name", mEditTextDriverName.getText().toString().trim());
        params.put("relationship", relationship);
        params.put("contact_no", mEditTextDriverPhone.getText().toString().trim());
        params.put("nationality", nationalityId);
        // Club and VPA names are sent only when st_class parses to a number above 6, and the
        // default "0" leaves them out. The club_id and vpa_id fields below are sent for every
        // class.
        if(Integer.parseInt(mPrefs.getString("st_class", "0")) > 6) {
            params.put("club", club);
            params.put("vpa_opted", vpa);
        }
        params.put("allergy", allergy);
        params.put("famhistory", past);
        // sibling is "yes" or "no" from the radio, or whatever was passed in when neither button
        // was touched.
        params.put("have_sibling", sibling);
        params.put("emergency_no", emergencyContact);
        params.put("club_id", clubId);
        params.put("vpa_id", vpaId);
        params.put("eca_id", ecaId);

        Log.d("post params", params.toString());
        // student_image

        if(!studentPath.equals("")) {
            // Each photo is attached only after a crop set its path. Size is measured in whole KB
            // using integer division. 700,000 bytes is 683 KB, so the file is shrunk by
            // saveBitmapToFile first. 614,400 bytes is exactly 600 KB, so the file goes as it is.
            // A missing file is logged, and the form is sent without that photo.
            try {
                File file = new File(studentPath);
                Log.d("file_size", String.valueOf(file.length()/1024));
                String url = Singleton.getInstance().getUrlAcceptReject();
                Log.d("path", studentPath);
                Log.d("filename", file.getName());
                if(file.length()/1024 > 600)
                    params.put("student_image", saveBitmapToFile(file));
                else
                    params.put("student_image", file);
            } catch(FileNotFoundException e)
            {
                Log.d("file", "file not found!!!");
            }
        }
        // father_image
        if(!fatherPath.equals("")) {
            try {
                // Same size rule as the student photo, using the father's cropped file, posted
                // under father_image.
                File file = new File(fatherPath);
                Log.d("file_size", String.valueOf(file.length()/1024));
                String url = Singleton.getInstance().getUrlAcceptReject();
                Log.d("path", fatherPath);
                Log.d("filename", file.getName());
                if(file.length()/1024 > 600)
                    params.put("father_image", saveBitmapToFile(file));
                else
                    params.put("father_image", file);
            } catch(FileNotFoundException e)
            {
                Log.d("file", "file not found!!!");
            }
        }
        // mother_image
        if(!motherPath.equals("")) {
            try {
                // Same size rule again for the mother's cropped file, posted under mother_image.
                File file = new File(motherPath);
                Log.d("file_size", String.valueOf(file.length()/1024));
                String url = Singleton.getInstance().getUrlAcceptReject();
                Log.d("path", motherPath);
                Log.d("filename", file.getName());
                if(file.length()/1024 > 600)
                    params.put("mother_image", saveBitmapToFile(file));
                else
                    params.put("mother_image", file);
            } catch(FileNotFoundException e)
            {
                Log.d("file", "file not found!!!");
            }
        }

        // The timeout is in milliseconds, so 50 seconds, which leaves room for a slow multipart
        // photo upload.
        client.setTimeout(50000);
        // The callbacks run on the main thread, which is why they can stop the animation and show
        // toasts and dialogs directly.
        client.post(Singleton.getInstance().getUrlEditProfile(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                mLoading.stopAnim();
                Log.d("Async upload", "uploadFile response: " + response);

                // Parsing JSON response
                try {
                    // The reply must be JSON with status and msg. Anything that does not parse
                    // shows a generic retry alert and keeps the form.
                    JSONObject obj = new JSONObject(response);

                    // If status is yes
                    if(obj.getString("status").equals("yes")) {
                        Toast.makeText(EditProfileActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        // finish returns to the previous screen. No result is set, so the caller
                        // has to reload the profile to see the change.
                        finish();
                    }
                    // If status is no
                    else {
                        mDisplay.displayAlert(EditProfileActivity.this, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If exception occurs
                    mDisplay.displayAlert(EditProfileActivity.this, "Some error occurred!\nPlease try again...");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // A transport or HTTP error stops the spinner and shows the exception text, so the
                // user can retry by pressing Save again.
                mLoading.stopAnim();
                Log.d("Async upload", "uploadFile ERROR!" + errorResponse);
                mDisplay.displayAlert(EditProfileActivity.this, "File upload failed! Please try again...\n\n"+e);
            }
        });
    }

    /**
     * Rewrites the given file in place as a much smaller JPEG and returns the same File, or
     * returns null on any exception. A bounds-only pass reads the dimensions. The loop picks a
     * power-of-two sample size, and a second pass decodes at that size before the result
     * overwrites the crop output.
     */
    public File saveBitmapToFile(File file) {
        try {
            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight,
            // without allocating pixels. That is why the stream is opened again for the real
            // decode.
            o.inJustDecodeBounds = true;
            // factor of downsizing the image
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE=75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // The sample size doubles while halving again would still leave both sides at least
            // 75. If the bounds pass reports 4000 by 3000, the scale goes 2, 4, 8, 16, 32. At 32,
            // halving would give 62 and 46, so the loop stops, and the decode is about 125 by 93.
            while(o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = null;
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // here i override the original image file
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);

            // The small bitmap is written at full JPEG quality. The byte size still drops sharply
            // because of the pixel reduction chosen above.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps the base context with ViewPump so the interceptor set up in onCreate can apply fonts
     * to every view this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
