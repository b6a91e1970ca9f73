/*
 * Shows a student's profile, loaded fresh from a server each time the screen resumes, and passes
 * the loaded values on to an edit screen. onCreate sets up fonts, binds views through
 * initializeViews and wires the edit and change-password buttons. onResume then checks the network
 * and calls callProfileApi, whose success callback parses the JSON reply and fills the text views,
 * the images and a set of string fields. The edit button later copies those string fields, plus
 * the current text of several views, into its Intent, so its extras always reflect the last load.
 * The toolbar's up arrow and the back button both close the screen with a custom slide animation.
 */
package com.prilania.parent.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert1;
import com.prilania.parent.utilities.HandleVolley;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses savedInstanceState only to pass it to super; each resume rebuilds the shown data from a
 * fresh server reply instead of restoring it.
 */
public class ProfileMActivity extends AppCompatActivity {

    /**
     * Student, parent and teacher photos keep their layout image until a load supplies a non-empty
     * image path. A later empty path leaves the earlier photo in place, because Glide is only
     * called when a path exists.
     */
    private CircleImageView mCircleImageViewPhoto, mCircleImageViewFather, mCircleImageViewMother,mCircleImageViewTeacher1, mCircleImageViewTeacher2;
    private ImageView mImageViewGender, mImageViewEdit;
    /**
     * callProfileApi fills these display views. Several of them (names, emails, address, religion,
     * gender, blood group, mode, nationality) are also read back as the values sent to the edit
     * screen.
     */
    private TextView mTextViewName,mTextViewUserId,mTextViewPass,mTextViewMsg, mTextViewClass, mTextViewSection, mTextViewStudentId, mTextViewRollNumber, mTextViewBlood,
            mTextViewDOB, mTextViewGender, mTextViewAddress, mTextViewFatherName,
            mTextViewFatherPhone, mTextViewFatherEmail, mTextViewMotherName, mTextViewMotherPhone,
            mTextViewMotherEmail, mTextViewTeacher1, mTextViewTeacher2,mTextViewReligion,mTextViewMotherTongue, mTextViewRelationship,mTextViewDriverName,mTextViewCompanyName,
            mTextViewDriverPhone, mTextViewMode, mTextViewNationality;
    /**
     * The change-password row opens ChangePasswordActivity. The other layout is shown only when
     * the profile carries a non-empty Tusername.
     */
    private LinearLayout mChangePasswordLayout,mLayoutMicrosoft;
    /**
     * Default shared preferences: read for the student_id and user_id request parameters, and
     * written when the server reports that the parent app is deactivated.
     */
    private SharedPreferences mPrefs;
    private HandleVolley mHandleVolley;
    private ApiRequest mApiRequest;
    /**
     * One dialog is reused for every load. It is made non-cancelable and is dismissed first thing
     * in both the success and the error callbacks.
     */
    private ProgressDialog mProgressDialog;
    private CheckNetworkConnection mCheckNetworkConnection;
    /**
     * Shows every error and status alert on this screen.
     */
    private DisplayAlert1 mDisplayAlert;
    /**
     * Raw server values kept for the edit screen. Each starts empty and is set from every load,
     * except the images, which are set only when the matching server value is non-empty.
     */
    private String fatherImage = "", motherImage = "", studentImage = "",
            fatherAltPhone = "", motherAltPone = "",motherTongueId="",
            religionId="",driverPhone="",nationalityId="",comp="",driverName="",relationship="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewPump interceptor is installed before setContentView, so the layout inflated just
        // below gets the default font. attachBaseContext supplies the wrapped context that routes
        // inflation through ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("PatrickHandRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_profile_montessori);

        // Views and helpers must exist before the listeners below reference them and before
        // onResume starts the first load.
        initializeViews();

        // callProfileApi shows this edit icon only when the reply's editable value is "0", and
        // hides it for any other value.
        mImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Packs the last loaded profile into extras. Values this screen never shows
                // (incomes, place of birth, caste) go as empty strings, and coming_from is "mont".
                Intent i = new Intent(ProfileMActivity.this, EditProfileActivity.class);
                i.putExtra("coming_from", "mont");
                // Removes the "Mr. " prefix that callProfileApi adds in front of the name, so the
                // bare name is sent. replace drops every occurrence of the text, not just a
                // leading one.
                i.putExtra("father_name", mTextViewFatherName.getText().toString().replace("Mr. ", ""));
                // Email extras come from the view text. callProfileApi clears that text to "" when
                // the server email is empty, so a hidden email is sent as empty rather than as
                // text from an earlier load.
                i.putExtra("father_email", mTextViewFatherEmail.getText().toString());
                i.putExtra("mother_name", mTextViewMotherName.getText().toString().replace("Mrs. ", ""));
                i.putExtra("mother_email", mTextViewMotherEmail.getText().toString());
                // Image extras are full URLs, made of the base URL plus the server path. They stay
                // "" until a non-empty path has been loaded.
                i.putExtra("father_image", fatherImage);
                i.putExtra("mother_image", motherImage);
                i.putExtra("father_income", "");
                i.putExtra("mother_income", "");
                i.putExtra("student_image", studentImage);
                // Alternate phones are sent as the raw server values, not as the "+91 " formatted
                // text in the phone views.
                i.putExtra("father_altphone", fatherAltPhone);
                i.putExtra("mother_altphone", motherAltPone);
                i.putExtra("address",mTextViewAddress.getText().toString().trim());
                // Text-based extras such as religion, mother tongue, gender, blood group and
                // nationality carry whatever the view shows, which is "--" when the server sent an
                // empty value. The matching *_id extras come from raw fields instead.
                i.putExtra("religion",mTextViewReligion.getText().toString());
                i.putExtra("religion_id",religionId);
                i.putExtra("mother_tongue",mTextViewMotherTongue.getText().toString().trim());
                i.putExtra("mother_tongue_id",motherTongueId);
                // mode carries the display label ("School Bus", "Private" or "--"), not the
                // transport_mode code.
                i.putExtra("mode",mTextViewMode.getText().toString().trim());
                i.putExtra("driver_name",driverName);
                i.putExtra("driver_phone",driverPhone);
                i.putExtra("company_name",comp);
                i.putExtra("gender",mTextViewGender.getText().toString().trim());
                i.putExtra("blood_group",mTextViewBlood.getText().toString().trim());
                i.putExtra("nationality",mTextViewNationality.getText().toString().trim());
                i.putExtra("nationality_id",nationalityId);
                i.putExtra("place_of_birth", "");
                i.putExtra("caste", "");
                // relationship is the raw value from the reply, or "" when the key is absent,
                // unlike the view, which shows "Relationship: --".
                i.putExtra("relationship", relationship);

                startActivity(i);
            }
        });

        mChangePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMActivity.this, ChangePasswordActivity.class);
                startActivity(i);
            }
        });
    }
    private void initializeViews()
    {
        // Makes the toolbar the action bar with the launcher icon, a title and an up arrow. The up
        // arrow reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar((Toolbar) findViewById(R.id.activity_profile_m_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Toolbar toolbar = findViewById(R.id.activity_profile_m_toolbar);
        // Applies the same font to each TextView child of the toolbar. It runs after setTitle, so
        // the title's text view is among the children. The typeface is loaded again for each
        // matching child.
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView)
            {
                TextView tv = (TextView) view;
                Typeface myTypeface = TypefaceUtils.load(this.getAssets(), "PatrickHandRegular.ttf");
                CalligraphyUtils.applyFontToTextView(tv, myTypeface);
            }
        }

        mCircleImageViewPhoto = findViewById(R.id.activity_profile_montessori_circle_imageView_photo);
        mCircleImageViewFather = findViewById(R.id.activity_profile_montessori_imageView_father);
        mCircleImageViewMother = findViewById(R.id.activity_profile_montessori_imageView_mother);
        mCircleImageViewTeacher1 = findViewById(R.id.activity_profile_montessori_imageView_teacher_1);
        mCircleImageViewTeacher2 = findViewById(R.id.activity_profile_montessori_imageView_teacher_2);
        mImageViewGender = findViewById(R.id.activity_profile_montessori_imageView_gender);
        mImageViewEdit = findViewById(R.id.activity_profile_montessori_imageview_edit);
        mLayoutMicrosoft=findViewById(R.id.activity_profile_montessori_microsoft_layout);
        mTextViewUserId=findViewById(R.id.activity_profile_montessori_userid);
        mTextViewPass=findViewById(R.id.activity_profile_montessori_pass);
        mTextViewMsg=findViewById(R.id.activity_profile_montessori_msg);

        mTextViewName = findViewById(R.id.activity_profile_montessori_textView_name);
        mTextViewClass = findViewById(R.id.activity_profile_montessori_textView_class);
        mTextViewSection = findViewById(R.id.activity_profile_montessori_textView_section);
        mTextViewStudentId = findViewById(R.id.activity_profile_montessori_textView_student_id);
        mTextViewRollNumber = findViewById(R.id.activity_profile_montessori_textView_roll_no);
        mTextViewBlood = findViewById(R.id.activity_profile_montessori_textView_blood_group);
        mTextViewDOB = findViewById(R.id.activity_profile_montessori_textView_birth_date);
        mTextViewGender = findViewById(R.id.activity_profile_montessori_textView_gender);
        mTextViewAddress = findViewById(R.id.activity_profile_montessori_textView_address);
        mTextViewAddress.setSelected(true);
        mTextViewFatherName = findViewById(R.id.activity_profile_montessori_textView_father_name);
        mTextViewFatherPhone = findViewById(R.id.activity_profile_montessori_textView_father_phone);
        mTextViewFatherEmail = findViewById(R.id.activity_profile_montessori_textView_father_email);
        mTextViewMotherName = findViewById(R.id.activity_profile_montessori_textView_mother_name);
        mTextViewMotherPhone = findViewById(R.id.activity_profile_montessori_textView_mother_phone);
        mTextViewMotherEmail = findViewById (R.id.activity_profile_montessori_textView_mother_email);
        mTextViewTeacher1 = findViewById(R.id.activity_profile_montessori_textView_teacher_name_1);
        mTextViewTeacher2 = findViewById(R.id.activity_profile_montessori_textView_teacher_name_2);

        mTextViewRelationship = findViewById(R.id.activity_profile_montessori_textview_relationship);
        mTextViewMode = findViewById(R.id.activity_profile_montessori_textview_mode);
        mTextViewDriverName = findViewById(R.id.activity_profile_montessori_textview_driver_name);
        mTextViewDriverPhone = findViewById(R.id.activity_profile_montessori_textview_driver_phone);
        mTextViewCompanyName = findViewById(R.id.activity_profile_montessori_textview_company);
        mTextViewReligion = findViewById(R.id.activity_profile_montessori_textview_religion);
        mTextViewMotherTongue = findViewById(R.id.activity_profile_montessori_textview_mother_tongue);
        mTextViewNationality = findViewById(R.id.activity_profile_montessori_textview_nationality);

        mChangePasswordLayout = findViewById(R.id.activity_profile_montessori_ll_change_password);

        // Helpers are created once and kept for the activity's life. onResume uses the network
        // checker, and callProfileApi uses the rest.
        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest(this);
        mDisplayAlert = new DisplayAlert1();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void callProfileApi()
    {
        // The dialog blocks touches and the back key until one of the two callbacks dismisses it.
        mProgressDialog.setMessage("Loading profile...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Both parameters come from default preferences. A missing key sends an empty string, and
        // the server's reply to that decides what follows.
        Map<String, String> params = new HashMap<>();
        params.put("student_id",mPrefs.getString("student_id",""));
        params.put("parent_login_id",mPrefs.getString("user_id",""));

        // Replies arrive through VolleyResponseListener: onResponse handles a body (or null), and
        // onError handles Volley failures.
        mApiRequest.getApiResponse(ProfileMActivity.this, params, Singleton.getInstance().getUrlMontessoriProfile(), new VolleyResponseListener()
        {
            @Override
            public void onResponse(String result)
            {
                // The response carries account passwords, so its body is not logged
                Log.d("Profile Success===>", "response received");

                // Dismissed before parsing, so a parse failure below leaves only the alert on
                // screen.
                mProgressDialog.dismiss();
                
                // A null body skips parsing and shows the "Unable to fetch data from server"
                // alert.
                if (result != null)
                {
                    // Any required key that is missing makes getString throw JSONException, which
                    // jumps to the parse-error alert. Views already set before the throw keep
                    // their new values.
                    try {
                    JSONObject mainObject = new JSONObject(result);

                    // Deactivation is detected by a substring of msg. The login and child flags
                    // are written with commit, which saves synchronously. Parsing then still goes
                    // on to the status check below.
                    if (mainObject.getString("msg").contains("Parent app deactivated"))
                    {
                        mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                        mDisplayAlert.ShowAlertAndFinish(ProfileMActivity.this, "Alert!", mainObject.getString("msg")); //Inform the user that this is an invalid user
                    }
                    // Only a status of "yes", in any letter case, leads to parsing the profile.
                    // Any other value shows the server-side failure alert.
                    if (mainObject.getString("status").equalsIgnoreCase("yes"))
                    {
                        // Only the exact string "0" shows the edit icon; an empty or any other
                        // value hides it.
                        if (mainObject.getString("editable").equals("0"))//to check profile is editable or not
                        {
                            mImageViewEdit.setVisibility(View.VISIBLE);

                        }
                        else
                            mImageViewEdit.setVisibility(View.GONE);

                        // An empty array skips every student view and field, leaving them as the
                        // previous load or the layout set them, while staff details are still
                        // read.
                        JSONArray profileArray = mainObject.getJSONArray("profile");  //Student's detail

                        if (profileArray != null && profileArray.length() > 0) {

                            //Student's detail
                            JSONObject individualStudentObject = profileArray.getJSONObject(0);
                            // Only the first profile entry is used. A non-empty Tusername shows
                            // the extra account layout filled with Tmsg, Tusername and Tpassword;
                            // an empty one hides it.
                            if(!individualStudentObject.getString("Tusername").equals(""))
                            {
                                mLayoutMicrosoft.setVisibility(View.VISIBLE);
                                mTextViewMsg.setText(individualStudentObject.getString("Tmsg"));
                                mTextViewUserId.setText(individualStudentObject.getString("Tusername"));
                                mTextViewPass.setText(individualStudentObject.getString("Tpassword"));
                            }
                            else
                                mLayoutMicrosoft.setVisibility(View.GONE);

                            // The student photo needs a non-null JSON value and a non-empty path.
                            // Its URL is the Singleton base URL joined to that path, kept in
                            // studentImage for the edit screen.
                            if (!individualStudentObject.isNull("student_image") &&
                                    individualStudentObject.getString("student_image") != null &&
                                    !individualStudentObject.getString("student_image").isEmpty())
                            {
                                Glide.with(ProfileMActivity.this).load(Singleton.getInstance().getUrlMontBase() +
                                        individualStudentObject.getString("student_image")).into(mCircleImageViewPhoto);
                                studentImage = Singleton.getInstance().getUrlMontBase() +
                                        individualStudentObject.getString("student_image");
                            }


                            mTextViewName.setText(individualStudentObject.getString("std_name"));
                            mTextViewClass.setText("Class: " + individualStudentObject.getString("class_name"));
                            mTextViewSection.setText(individualStudentObject.getString("section_name"));
                            mTextViewStudentId.setText(individualStudentObject.getString("id"));
                            // An empty id is shown as "--". The same set-then-override pattern is
                            // used for blood group, religion, mother tongue and nationality.
                            if(individualStudentObject.getString("id").equals(""))
                                mTextViewStudentId.setText("--");
                            mTextViewDOB.setText(individualStudentObject.getString("dob"));
                            mTextViewBlood.setText(individualStudentObject.getString("blood_group"));
                            if(individualStudentObject.getString("blood_group").equals(""))
                                mTextViewBlood.setText("--");
                            mTextViewGender.setText(individualStudentObject.getString("gender"));
                            // "Boy" in any letter case picks the boy icon, and every other value
                            // the girl icon. An empty gender then overrides both with the generic
                            // user icon and "--".
                            if(individualStudentObject.getString("gender").equalsIgnoreCase("Boy"))
                                mImageViewGender.setImageResource(R.mipmap.ic_boy);
                            else
                                mImageViewGender.setImageResource(R.mipmap.ic_girl);
                            if(individualStudentObject.getString("gender").equals(""))
                            {
                                mImageViewGender.setImageResource(R.mipmap.ic_user);
                                mTextViewGender.setText("--");
                            }

                            mTextViewAddress.setText(individualStudentObject.getString("address"));
                            // The "Mr. " prefix added here is the one the edit listener strips
                            // back off.
                            mTextViewFatherName.setText("Mr. " + individualStudentObject.getString("father_name"));
                            // A phone is shown as "+91 " plus its characters, with a space before
                            // the sixth one. For example, "9876543210" becomes "+91 98765 43210".
                            // A value of five characters or fewer gets no space, and an empty
                            // value shows "--".
                            if(individualStudentObject.getString("father_phoneno").equals(""))
                                mTextViewFatherPhone.setText("--");
                            else
                            {
                                String phone = individualStudentObject.getString("father_phoneno");
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < phone.length(); j++) {
                                    if (j == 5) {
                                        builder.append(" ");
                                    }
                                    builder.append(phone.charAt(j));
                                }
                                mTextViewFatherPhone.setText("+91 " + builder);
                            }
                            // A non-empty alternate phone is formatted the same way and appended
                            // after a comma, giving for example "+91 98765 43210, +91 91234
                            // 56789". If the main phone was empty, the view reads "--, +91 ...".
                            // The raw value goes to fatherAltPhone.
                            if (!individualStudentObject.getString("father_alt_phone_no").equals(""))
                            {
                                String phone = individualStudentObject.getString("father_alt_phone_no");
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < phone.length(); j++) {
                                    if (j == 5) {
                                        builder.append(" ");
                                    }
                                    builder.append(phone.charAt(j));
                                }
                                mTextViewFatherPhone.append(", +91 " + builder);
                                fatherAltPhone = individualStudentObject.getString("father_alt_phone_no");
                            }
                            else
                                fatherAltPhone = "";
                            // The "Mrs. " prefix is the one the edit listener removes before
                            // sending mother_name.
                            mTextViewMotherName.setText("Mrs. " + individualStudentObject.getString("mother_name"));
                            // Uses the same "+91 " and space-before-sixth-character format as the
                            // father's phone, with "--" for an empty value.
                            if(individualStudentObject.getString("mother_contactno").equals(""))
                                mTextViewMotherPhone.setText("--");
                            else
                            {
                                String phone = individualStudentObject.getString("mother_contactno");
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < phone.length(); j++) {
                                    if (j == 5) {
                                        builder.append(" ");
                                    }
                                    builder.append(phone.charAt(j));
                                }
                                mTextViewMotherPhone.setText("+91 " + builder);
                            }
                            // The mother's alternate phone is appended the same way, and its raw
                            // value is kept in motherAltPone, or "" when empty.
                            if (!individualStudentObject.getString("mother_alt_phone_no").equals(""))
                            {
                                String phone = individualStudentObject.getString("mother_alt_phone_no");
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < phone.length(); j++) {
                                    if (j == 5) {
                                        builder.append(" ");
                                    }
                                    builder.append(phone.charAt(j));
                                }
                                mTextViewMotherPhone.append(", +91 " + builder);
                                motherAltPone = individualStudentObject.getString("mother_alt_phone_no");
                            }
                            else
                                motherAltPone = "";

                            // Unlike the student photo, these checks use only isEmpty. An empty
                            // path leaves both the URL field and the image view as they were.
                            if (!individualStudentObject.getString("father_image").isEmpty()) {
                                fatherImage = Singleton.getInstance().getUrlMontBase() +
                                        individualStudentObject.getString("father_image");
                                Glide.with(ProfileMActivity.this).load(Singleton.getInstance().getUrlMontBase() +
                                        individualStudentObject.getString("father_image")).into(mCircleImageViewFather);
                            }

                            if (!individualStudentObject.getString("mother_image").isEmpty()) {
                                motherImage = Singleton.getInstance().getUrlMontBase() +
                                        individualStudentObject.getString("mother_image");
                                Glide.with(ProfileMActivity.this).load(Singleton.getInstance().getUrlMontBase() +
                                        individualStudentObject.getString("mother_image")).into(mCircleImageViewMother);
                            }

                            // An empty email hides and clears the view, since its text is handed
                            // to the edit screen.
                            if (!individualStudentObject.getString("father_emailid").equals(""))
                            {
                                mTextViewFatherEmail.setVisibility(View.VISIBLE);
                                mTextViewFatherEmail.setText(individualStudentObject.getString("father_emailid"));

                            }
                            else
                            {
                                mTextViewFatherEmail.setVisibility(View.GONE);
                                mTextViewFatherEmail.setText("");
                            }
                            // Follows the father's rule: an empty mother email is hidden and
                            // cleared, so the edit screen receives "".
                            if (!individualStudentObject.getString("mother_emailid").equals(""))
                            {
                                mTextViewMotherEmail.setVisibility(View.VISIBLE);
                                mTextViewMotherEmail.setText(individualStudentObject.getString("mother_emailid"));
                            }
                            else
                            {
                                mTextViewMotherEmail.setVisibility(View.GONE);
                                mTextViewMotherEmail.setText("");
                            }
                            mTextViewReligion.setText(individualStudentObject.getString("religion"));
                            if(individualStudentObject.getString("religion").equals(""))
                                mTextViewReligion.setText("--");
                            // religion_id is stored raw even when the view shows "--".
                            religionId=individualStudentObject.getString("religion_id");

                            mTextViewMotherTongue.setText(individualStudentObject.getString("mother_tongue"));
                            motherTongueId=individualStudentObject.getString("mother_tongue_id");
                            if(individualStudentObject.getString("mother_tongue").equals(""))
                                mTextViewMotherTongue.setText("--");

                            // relationship is the only optional key here. has() avoids the
                            // exception a missing key would raise, and falls back to "".
                            if(individualStudentObject.has("relationship"))
                                relationship=individualStudentObject.getString("relationship");
                            else
                                relationship="";
                            mTextViewRelationship.setText("Relationship: "+relationship);
                            if(relationship.equals(""))
                                mTextViewRelationship.setText("Relationship: --");
                            // Codes "1" and "2" map to labels. Any other non-empty code leaves the
                            // mode view's earlier text and matches none of the visibility branches
                            // below.
                            if(individualStudentObject.getString("transport_mode").equals("1"))
                                mTextViewMode.setText("School Bus");
                            else if(individualStudentObject.getString("transport_mode").equals("2"))
                                mTextViewMode.setText("Private");

                            // Raw driver name and company are stored for the edit screen whatever
                            // the mode.
                            driverName=individualStudentObject.getString("driver_name");
                            comp=individualStudentObject.getString("transport_comp");

                            // An empty mode hides the company and relationship rows and shows
                            // "--". Mode "2" shows relationship with a "Name: " label. Mode "1"
                            // shows the company, with "Driver Name: " and "Company: " labels.
                            if(individualStudentObject.getString("transport_mode").equals(""))
                            {
                                mTextViewMode.setText("--");
                                mTextViewCompanyName.setVisibility(View.GONE);
                                mTextViewDriverName.setText("--");
                                mTextViewRelationship.setVisibility(View.GONE);
                            }
                            else if(individualStudentObject.getString("transport_mode").equals("2"))
                            {
                                mTextViewCompanyName.setVisibility(View.GONE);
                                mTextViewRelationship.setVisibility(View.VISIBLE);
                                mTextViewDriverName.setText("Name: " + individualStudentObject.getString("driver_name"));
                            }
                            else if(individualStudentObject.getString("transport_mode").equals("1"))
                            {
                                mTextViewRelationship.setVisibility(View.GONE);
                                mTextViewCompanyName.setVisibility(View.VISIBLE);
                                mTextViewDriverName.setText("Driver Name: " + individualStudentObject.getString("driver_name"));
                                mTextViewCompanyName.setText("Company: " + individualStudentObject.getString("transport_comp"));

                            }
                            // Runs after the mode branches, so an empty driver name replaces any
                            // label with "--" in every mode.
                            if(individualStudentObject.getString("driver_name").equals(""))
                                mTextViewDriverName.setText("--");

                            // The driver contact uses the same space rule behind a "Phone No.: +91
                            // " prefix. The raw value is stored in driverPhone, or "" when empty.
                            if(!individualStudentObject.getString("contact_no").equals(""))
                            {
                                String phone = individualStudentObject.getString("contact_no");
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < phone.length(); j++) {
                                    if (j == 5) {
                                        builder.append(" ");
                                    }
                                    builder.append(phone.charAt(j));
                                }
                                mTextViewDriverPhone.setText("Phone No.: +91 " + builder);
                                driverPhone=individualStudentObject.getString("contact_no");
                            }
                            else
                            {
                                mTextViewDriverPhone.setText("Phone No.: --");
                                driverPhone="";
                            }


                            mTextViewNationality.setText(individualStudentObject.getString("nationality"));
                            // nationality_id is stored raw even when the view shows "--".
                            nationalityId=individualStudentObject.getString("nationality_id");
                            if(individualStudentObject.getString("nationality").equals(""))
                                mTextViewNationality.setText("--");
                        }
                        // getJSONArray throws if staff_details is missing. That sends even a fully
                        // filled profile to the parse-error alert.
                        JSONArray staffArray = mainObject.getJSONArray("staff_details");

                        if (staffArray != null && staffArray.length() > 0) {


                            // Only the first two staff entries fill the two teacher slots; later
                            // entries are read but not shown. With a single entry, the second slot
                            // keeps its earlier content.
                            for (int i = 0; i < staffArray.length(); i++) {
                                JSONObject individualStaffObject = staffArray.getJSONObject(i);

                                if (i == 0) {

                                    mTextViewTeacher1.setText(individualStaffObject.getString("staff_name"));
                                    if (!individualStaffObject.getString("emp_photo").isEmpty()) {
                                        Glide.with(ProfileMActivity.this).load(Singleton.getInstance().getUrlMontBase() +
                                                individualStaffObject.getString("emp_photo")).into(mCircleImageViewTeacher1);
                                    }

                                } else if (i == 1) {

                                    mTextViewTeacher2.setText(individualStaffObject.getString("staff_name"));
                                    if (!individualStaffObject.getString("emp_photo").isEmpty()) {
                                        Glide.with(ProfileMActivity.this).load(Singleton.getInstance().getUrlMontBase() +
                                                individualStaffObject.getString("emp_photo")).into(mCircleImageViewTeacher2);
                                    }
                                }
                            }
                        }



                    } else {
                        mDisplayAlert.ShowAlert(ProfileMActivity.this, "Failed!", "Something went wrong at server side");
                    }
                } catch (JSONException e) {
                    // The stack trace is printed, and then a generic parse-error alert is shown
                    // instead of the server message.
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(ProfileMActivity.this, "oh! Error", "Unable to parse json data");
                }
            }
            else
            {
                mDisplayAlert.ShowAlert(ProfileMActivity.this, "oh! Error", "Unable to fetch data from server");
            }
            }

            @Override
            public void onError(VolleyError error)
            {
                // The Volley error is logged and the dialog dismissed, and then
                // HandleVolley.handleError turns the error into the message shown in the alert.
                Log.d("Profile Error===>", error.toString());
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(ProfileMActivity.this, "oh! Error", mHandleVolley.handleError(error));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow goes through onBackPressed, so it closes with the same animation;
        // returning true marks the item as handled, and other items go to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context so views inflated through this activity pass through ViewPump and
        // its font interceptor.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate and each return from the
        // edit or change-password screens, so the profile is reloaded each time. With no network,
        // only an alert is shown and the screen keeps its last data.
        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
            callProfileApi();
        } else {
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
        }
    }
    @Override
    public void onBackPressed()
    {
        finish();
        // Called right after finish, so the slide animations replace the default exit transition
        // for this close.
        overridePendingTransition(R.anim.slide_fast, R.anim.move_fast);
    }
}
