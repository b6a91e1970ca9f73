/*
 * Shows the selected student's fee screen: a header with the child's name, class, section and
 * photo read from default shared preferences, and a tabbed pager whose pages depend on the
 * fee-list API response. onCreate sets up fonts and the toolbar, binds views and helpers, then
 * calls callFeeParticularsApi. That method sends the student and parent ids, turns the current
 * school fee into a FeeList, and picks one of three page sets for ViewPagerAdapter. Razorpay
 * checkout results come back to the activity and are passed to the fragment on the current page.
 * onResume refreshes the header, and onActivityResult forwards results to every attached fragment.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.R;
import com.prilania.parent.fragments.FeeHistoryFragment;
import com.prilania.parent.fragments.FeeParticularFragment;
import com.prilania.parent.fragments.InstalmentsFragment;
import com.prilania.parent.models.FeeList;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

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
 * The activity is the click listener for the two header buttons and the Razorpay result listener,
 * so checkout outcomes arrive here rather than in the fragments.
 */
public class FeePaymentActivity extends AppCompatActivity implements View.OnClickListener, PaymentResultWithDataListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Button mButtonView, mButtonSwitch;
    private LinearLayout mChildLayout;
    private TextView mTextViewClass, mTextViewName;
    private ImageView mImageViewChild;

    /**
     * Cleared at the start of each parsed response; it then holds at most one entry, the current
     * school fee.
     */
    private List<FeeList> mFeeListList;

    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers a global interceptor so views inflated through the context wrapped in
        // attachBaseContext get Poppins.ttf by default, or the font named by the fontPath
        // attribute; it must run before setContentView for this layout to be affected.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        setContentView(R.layout.activity_fee_payment);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_fee_payment_toolbar));
        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the layout's toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The leading spaces push the title away from the launcher icon set as the toolbar logo.
        setTitle("  Fee Payment");

        // Toolbar builds its title TextView in code rather than inflating it from the layout, so
        // the font is applied to each TextView child directly.
        Toolbar toolbar = findViewById(R.id.activity_fee_payment_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CalligraphyUtils.applyFontToTextView(tv, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        // Must run before the API call, which uses mLoading, mPrefs, mApiRequest, mDisplay and
        // mFeeListList created there.
        initializeViews();
        callFeeParticularsApi();
    }

    /**
     * Public way to reload fee data; it only re-runs the request, and the pager and tabs are
     * rebuilt in the response.
     */
    public void setupViewPager() {
        callFeeParticularsApi();
    }

    /**
     * Shows the loading animation, sends studentid and parent_login_id from preferences (an empty
     * string if absent) and chooses pages from the reply. No instalments, or paid_fee equal to 1,
     * gives Full Payment and Fee History. Instalments with none paid gives all three. At least one
     * paid instalment gives Instalments and Fee History. Both callbacks stop the animation first.
     */
    public void callFeeParticularsApi() {


        mLoading.startAnim(FeePaymentActivity.this);

        final HashMap<String, String> params = new HashMap<>();

        Log.d("stu_id",mPrefs.getString("student_id",""));
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(FeePaymentActivity.this, params, Singleton.getInstance().getUrlFeeList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("fee_particulars",response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Cleared before the status check, so an error reply or a fee structure that
                    // is not yet set leaves the list empty rather than holding an old entry.
                    mFeeListList.clear();

                    // Any status other than "success" shows the server's msg; a missing key throws
                    // JSONException and ends in the generic alert.
                    if (jsonObject.getString("status").equals("success")) {

                        JSONObject currentFeeList = jsonObject.getJSONObject("currentfeelist");


                        // An unset fee structure comes back as an array under schoolfee, and a set
                        // one as an object; the early return leaves the pager and tabs as they
                        // were.
                        if(currentFeeList.get("schoolfee") instanceof JSONArray) {

                            mDisplay.displayAlert(FeePaymentActivity.this,"Your fee structure has not been fixed yet...");
                            return;

                        } else {

                            JSONObject node = currentFeeList.getJSONObject("schoolfee");

                            FeeList feeList = new FeeList();

                            feeList.setGrandTotal(node.getString("grandtotal"));
                            feeList.setFeeAmt(node.getString("feeamount"));
                            feeList.setTotalBalance(node.getString("totalbalance"));
                            feeList.setTotalPaid(node.getString("totalpaid"));
                            // Stage and opted are not in this reply and are stored as empty
                            // strings; lastDate receives the fee_msg text.
                            feeList.setStage("");
                            feeList.setOpted("");
                            feeList.setCanPay(node.getString("can_pay"));
                            feeList.setFeesPaid(node.getString("paid_fee"));
                            feeList.setLastDate(node.getString("fee_msg"));
                            feeList.setClassName(node.getString("class_name"));
                            feeList.setYearName(node.getString("academic_year"));

                            mFeeListList.add(feeList);

                            // A non-numeric grandtotal, including the text "null", throws
                            // NumberFormatException, which the catch below turns into the generic
                            // alert, so no pages are built.
                            Integer grandTotal = Integer.parseInt(node.getString("grandtotal"));

                            Integer instAmount, balance = 0;

                            // getString yields the literal text "null" for a JSON null, so that
                            // text is skipped instead of parsed; balance then stays 0.
                            if(!node.getString("totalpaid").equals("null"))
                                instAmount = Integer.parseInt(node.getString("totalpaid"));

                            if(!node.getString("totalbalance").equals("null"))
                                balance = Integer.parseInt(node.getString("totalbalance"));

                            JSONArray instalments = node.getJSONArray("installments");

                            if(instalments.length() == 0) {

                                // The old adapter is detached before the new one is set, because
                                // each response may use a different page count.
                                mViewPager.setAdapter(null);

                                // These tabs do not last: setupWithViewPager rebuilds the tab list
                                // from the adapter's getPageTitle, so repeated loads do not pile
                                // up tabs.
                                mTabLayout.addTab(mTabLayout.newTab().setText("Full Payment"));
                                mTabLayout.addTab(mTabLayout.newTab().setText("Fee History"));

                                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), 2, false);
                                mViewPager.setAdapter(adapter);
                                mTabLayout.setupWithViewPager(mViewPager);

                            } else {

                                // getInt accepts a number or a numeric string; 1 means the fee is
                                // fully paid, so only Full Payment and Fee History are offered.
                                if(node.getInt("paid_fee") == 1) {
                                    mViewPager.setAdapter(null);

                                    mTabLayout.addTab(mTabLayout.newTab().setText("Full Payment"));
                                    mTabLayout.addTab(mTabLayout.newTab().setText("Fee History"));

                                    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), 2, false);
                                    mViewPager.setAdapter(adapter);
                                    mTabLayout.setupWithViewPager(mViewPager);
                                } else {

                                    // true once any instalment has already been paid
                                    Boolean flag = false;

                                    // Stops at the first instalment whose is_paid is "1". For
                                    // example, with [{"is_paid":"0"},{"is_paid":"1"}] the flag is
                                    // set at i = 1, which selects the two-page layout with
                                    // instPaid true.
                                    for(int i = 0; i < instalments.length(); i++) {
                                        JSONObject tempObj = instalments.getJSONObject(i);

                                        if(tempObj.getString("is_paid").equals("1")) {
                                            flag = true;
                                            break;
                                        }
                                    }

                                    // With no instalment paid, the adapter offers Full Payment,
                                    // Instalments and Fee History in that order.
                                    if(!flag) {
                                        mViewPager.setAdapter(null);

                                        mTabLayout.addTab(mTabLayout.newTab().setText("Full Payment"));
                                        mTabLayout.addTab(mTabLayout.newTab().setText("Instalments"));
                                        mTabLayout.addTab(mTabLayout.newTab().setText("Fee History"));

                                        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), 3, false);
                                        mViewPager.setAdapter(adapter);
                                        mTabLayout.setupWithViewPager(mViewPager);
                                    } else {
                                        // Once any instalment is paid, the Full Payment page is
                                        // dropped and Instalments takes position 0.
                                        mViewPager.setAdapter(null);

                                        mTabLayout.addTab(mTabLayout.newTab().setText("Instalments"));
                                        mTabLayout.addTab(mTabLayout.newTab().setText("Fee History"));

                                        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), 2, true);
                                        mViewPager.setAdapter(adapter);
                                        mTabLayout.setupWithViewPager(mViewPager);
                                    }
                                }
                            }
                        }
                    } else {
                        mDisplay.displayAlert(FeePaymentActivity.this, jsonObject.getString("msg"));
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(FeePaymentActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network and server errors are left to HandleVolleyError, and no pages are built.
                mLoading.stopAnim();
                mHandle.handleError(FeePaymentActivity.this, error);
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mChildLayout = (LinearLayout) findViewById(R.id.activity_fee_payment_child_layout);
        mTabLayout = (TabLayout) findViewById(R.id.activity_fee_payment_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.activity_fee_payment_viewpager);

        mTextViewClass = (TextView) findViewById(R.id.activity_fee_payment_textview_class_section);
        mTextViewName = (TextView) findViewById(R.id.activity_fee_payment_textview_student_name);

        mImageViewChild = (ImageView) findViewById(R.id.activity_fee_payment_imageview_image);

        mButtonView = (Button) findViewById(R.id.activity_fee_payment_button_view);
        mButtonSwitch = (Button) findViewById(R.id.activity_fee_payment_button_switch);

        // Default shared preferences supply the student and parent ids and the header values read
        // in onResume.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(FeePaymentActivity.this);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(FeePaymentActivity.this);

        mFeeListList = new ArrayList<>();
    }

    /**
     * Listeners are attached in onResume, so both buttons respond only after the activity has
     * resumed once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_fee_payment_button_switch:
                // Opens the child list; when the stored student changes, onResume shows the new
                // header on return.
                startActivity(new Intent(FeePaymentActivity.this, ChildListActivity.class));
                break;
            case R.id.activity_fee_payment_button_view:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            // Checkout was opened from the current page; the adapter hands back the fragment it
            // made for that position, a Full Payment or an Instalments page. The catch below only
            // logs a failure, so the payment callback cannot crash the activity.
            Fragment fragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());

            // Any page other than InstalmentsFragment is treated as FeeParticularFragment; true
            // tells the fragment that checkout succeeded.
            if (fragment instanceof InstalmentsFragment) ((InstalmentsFragment) fragment).checkRazorResponse(paymentData, true);
            else ((FeeParticularFragment) fragment).checkRazorResponse(paymentData, true);
        } catch (Exception e) {
            Log.e("Exception in onPaymentSuccess", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Routes the failure to the current page like onPaymentSuccess but passes false; the error
     * code and description are not forwarded.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {

        try {
            Fragment fragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());

            if (fragment instanceof InstalmentsFragment) ((InstalmentsFragment) fragment).checkRazorResponse(paymentData, false);
            else ((FeeParticularFragment) fragment).checkRazorResponse(paymentData, false);
        } catch (Exception e) {
            Log.e("Exception in onPaymentSuccess", e.toString());
            e.printStackTrace();
        }
    }


    /**
     * The header is rebuilt on every resume, so changes to the stored student made while another
     * screen was open show here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mTextViewName.setText(mPrefs.getString("student_name", ""));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        mTextViewName.setTypeface(typeface);

        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "")
                + "   Section : \"" + mPrefs.getString("student_section", "") + "\"");
        // The placeholder icon is set first and is replaced by the Glide load only when a
        // student_image URL is stored.
        mImageViewChild.setImageResource(R.mipmap.ic_user);
        if (!mPrefs.getString("student_image", "").equals(""))
            Glide.with(FeePaymentActivity.this).load(mPrefs.getString("student_image", "")).into(mImageViewChild);

        mButtonSwitch.setOnClickListener(this);
        mButtonView.setOnClickListener(this);

        // Only the exact string "true" hides the switch button; any other value leaves its
        // visibility unchanged.
        if (mPrefs.getString("single_child", "").equals("true")) mButtonSwitch.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each fragment in the support manager gets the result, including pager pages; the
        // instanceof check guards the raw list type.
        List fragments = getSupportFragmentManager().getFragments();

        for (Object f : fragments) {
            if (f instanceof Fragment) {
                ((Fragment) f).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor set up in onCreate take part in
        // this activity's inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * count and instPaid pick the page order: 2 with instPaid gives Instalments, Fee History; 2
     * without it gives Full Payment, Fee History; any other count gives Full Payment, Instalments,
     * Fee History.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private int count;
        private boolean instPaid;

        private ViewPagerAdapter(FragmentManager manager, int count, boolean instPaid) {
            super(manager);

            this.count = count;
            this.instPaid = instPaid;
        }

        @Override
        public Fragment getItem(int position) {

            // A new fragment is returned on each call; FragmentStatePagerAdapter calls this only
            // when it holds no fragment for that position.
            if (count == 2) {

                if (instPaid) {

                    if (position == 0) {
                        return new InstalmentsFragment();
                    } else {
                        return new FeeHistoryFragment();
                    }

                } else {
                    if (position == 0) {
                        return new FeeParticularFragment();
                    } else {
                        return new FeeHistoryFragment();
                    }
                }
            } else {

                if (position == 0) {
                    return new FeeParticularFragment();
                } else if (position == 1) {
                    return new InstalmentsFragment();
                } else {
                    return new FeeHistoryFragment();
                }
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Mirrors getItem's mapping; after setupWithViewPager these strings become the visible tab
         * labels.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (count == 2) {

                if (instPaid) {

                    if (position == 0) {
                        return "Instalments";
                    } else {
                        return "Fee History";
                    }

                } else {
                    if (position == 0) {
                        return "Full Payment";
                    } else {
                        return "Fee History";
                    }
                }
            } else {

                if (position == 0) {
                    return "Full Payment";
                } else if (position == 1) {
                    return "Instalments";
                } else {
                    return "Fee History";
                }
            }
        }
    }
}
