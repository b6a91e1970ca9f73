/*
 * Shows a student's outstanding fees, fetched from the server, in one of three layouts chosen by
 * the "type" extra of the launching intent: "school", "transport" or "society". onCreate sets
 * fonts and the toolbar, then calls callFeeParticularsApi, which posts the student, parent, fee
 * type and year taken from default shared preferences. The response handler fills either the list
 * view plus an inflated footer (school, society) or the single transport panel with its radio
 * group and option dialog. updateFooterView recomputes the footer total from mFeeParticularsList
 * and the stored penalty strings, so it may run only after the footer has been inflated. Every pay
 * button opens FeePaymentActivity with no extras.
 */
package com.prilania.parent.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.FeeParticularsAdapter;
import com.prilania.parent.adapters.SocietyFeeAdapter;
import com.prilania.parent.models.FeeParticulars;
import com.prilania.parent.models.Instalment;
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

public class FeeParticularsActivity extends AppCompatActivity {

    /**
     * Rows shown by the school and society adapters; the adapter gets this same list object, and
     * updateFooterView sums the edited amounts of its expanded rows.
     */
    public List<FeeParticulars> mFeeParticularsList;
    /**
     * Response values kept as strings; the three school penalty strings default to "0" so the
     * footer sum can parse them, and mSelectOpted holds the transport option text currently
     * chosen.
     */
    private String mType, mStageId, mOpted, mFeeAmt, mTxnId, mMerchantId, key, salt,
            mSelectOpted, value, mPenaltyAmount = "0", mAmount, mProductInfo, mFirstName,
            mPhone, mEmail, mSurl, mFurl, mKey, mSalt, mOrderId = "", mOrderEmailId = "",
            mStage, onePenalty = "0", twoPenalty = "0", threePenalty = "0", finalDate,
            initDate, initPercent, initPenalty, finalPenalty, socPenalty, blockingAmt, blockingDate;
    /**
     * Default shared preferences, the source of the student_id, user_id and current_year request
     * parameters.
     */
    private SharedPreferences mPrefs;
    private TextView mTextViewOpted, mTextViewFeeAmount, mEditTextPayable, mTextViewTotalAmt;
    private Button mButtonPay;
    private ListView mListView;
    private LinearLayout mTransportLayout, mPenaltyLayout, mPayableLayout;
    private TextView mTextViewStage, mEditTextPenalty;
    private HandleVolleyError mHandle;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    /**
     * Footer with the total, penalty row and pay button; it is inflated only when a school or
     * society list has at least one row, and stays null otherwise.
     */
    private View mFooterView;
    private RadioGroup mRadioGroup;
    /**
     * Relabelled per transport case: blocking/full when no option is opted yet, percentage/full
     * when one is.
     */
    private RadioButton mRadioButton1, mRadioButton2;
    private ApiRequest mApiRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the Calligraphy interceptor with Poppins as the default font; it takes effect
        // through the ViewPump wrapper set up in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_fee_particulars);

        // Must run before the network check below, because it creates mCheck, mDisplay and the
        // other helpers used later in onCreate.
        initializeViews();

        // The fee type drives the title here, the request's feetype parameter and the branch taken
        // in the response handler; a value other than the three known ones sets no title and fills
        // no views.
        mType = getIntent().getStringExtra("type");

        Toolbar toolbar = findViewById(R.id.activity_fee_particulars_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(mType.equals("school"))
            setTitle("  School Fee");
        else if(mType.equals("transport"))
            setTitle("  Transport Fee");
        else if(mType.equals("society"))
            setTitle("  Society Fee");

        // Applies Poppins to each direct TextView child of the toolbar; the loop runs after
        // setTitle so that the title view it styles is among the children.
        Toolbar toolBar = findViewById(R.id.activity_fee_particulars_toolbar);
        for (int i = 0; i < toolBar.getChildCount(); i++) {
            View view = toolBar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface face = TypefaceUtils.load(getAssets(), "Poppins.ttf");
                CalligraphyUtils.applyFontToTextView(tv, face);
            }
        }

        // Without a network only the alert is shown, no request is made, and the screen stays
        // unfilled.
        if (mCheck.isNetworkAvailable(this))
            callFeeParticularsApi();
        else
            mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                    "Please check your network connection...");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps the toolbar's up arrow to the back action; the call then falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the screen's views and creates the helpers; setTypeface(null) puts the amount views
     * back on the default typeface rather than the font applied through the interceptor.
     */
    private void initializeViews() {
        mListView = findViewById(R.id.activity_fee_particulars_listview);
        mTransportLayout = findViewById(R.id.activity_fee_particulars_transport_layout);
        mTextViewStage = findViewById(R.id.activity_fee_particulars_textview_stage_name);
        mTextViewOpted = findViewById(R.id.activity_fee_particulars_textview_opted);
        mTextViewFeeAmount = findViewById(R.id.activity_fee_particulars_textview_fee_amount);
        mTextViewFeeAmount.setTypeface(null);
        mEditTextPayable = findViewById(R.id.activity_fee_particulars_edittext_payable);
        mEditTextPayable.setTypeface(null);
        mTextViewTotalAmt = findViewById(R.id.activity_fee_particulars_textview_total);
        mTextViewTotalAmt.setTypeface(null);
        mButtonPay = findViewById(R.id.activity_fee_particulars_button_pay);
        mPenaltyLayout = findViewById(R.id.activity_fee_particulars_penalty_layout);
        mEditTextPenalty = findViewById(R.id.activity_fee_particulars_edittext_penalty);
        mPayableLayout = findViewById(R.id.activity_fee_particulars_payable_layout);
        mRadioGroup = findViewById(R.id.activity_fee_particulars_radio_group);
        mRadioButton1 = findViewById(R.id.activity_fee_particulars_radio_button_1);
        mRadioButton2 = findViewById(R.id.activity_fee_particulars_radio_button_2);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);
        mHandle = new HandleVolleyError();
        mFeeParticularsList = new ArrayList<>();
        mApiRequest = new ApiRequest(this);
    }

    private void callFeeParticularsApi() {
        // The loading animation is stopped in both onResponse and onError, so each request path
        // ends it.
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        // Missing preference values are sent as empty strings rather than being left out of the
        // parameter map.
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("feetype", mType);
        params.put("year", mPrefs.getString("current_year", ""));
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlFeeParticulars(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("fee_particulars", response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    String status = jObject.getString("status");
                    // A status other than "success" ends handling silently: no alert is shown and
                    // nothing is filled in.
                    if (!status.equals("success")) {
                        return;
                    }

                    JSONObject objFeeParticulars = jObject.getJSONObject("currentfeeparticulars");

                    // School fees: each fee row gets a list of at most two instalment choices, and
                    // the three penalty amounts are kept for updateFooterView.
                    if (mType.equals("school")) {

                        onePenalty = objFeeParticulars.getString("first_penality_amount");
                        twoPenalty = objFeeParticulars.getString("second_penality_amount");
                        threePenalty = objFeeParticulars.getString("third_penality_amount");
                        JSONArray arraySchoolFee = objFeeParticulars.getJSONArray("schoolfee");
                        for (int i = 0; i < arraySchoolFee.length(); i++) {
                            JSONObject objSchoolFee = arraySchoolFee.getJSONObject(i);
                            // Builds one fee row; the three instalments come from flat keys on the
                            // same JSON object, and each instalment's edited amount starts at its
                            // due.
                            final FeeParticulars feeParticulars = new FeeParticulars();
                            feeParticulars.setFeeid(objSchoolFee.getString("feeid"));
                            feeParticulars.setFeeamount(objSchoolFee.getString("feeamount"));
                            feeParticulars.setFeename(objSchoolFee.getString("feename"));
                            feeParticulars.setTotalpaid(objSchoolFee.getString("totalpaid"));
                            feeParticulars.setTotalbalance(objSchoolFee.getString("totalbalance"));

                            final List<Instalment> instalmentList = new ArrayList<>();
                            Instalment instalment1 = new Instalment();
                            // The selected instalment marker starts at "0" for every new row.
                            feeParticulars.setSelectedInst("0");
                            instalment1.setName("Instalment 1");
                            instalment1.setId("1");
                            instalment1.setAmount(objSchoolFee.getString("installoneamt"));
                            instalment1.setDate(objSchoolFee.getString("installonedate"));
                            instalment1.setPaid(objSchoolFee.getString("installonepaid"));
                            instalment1.setDue(objSchoolFee.getString("installonedue"));
                            instalment1.setEditedAmt(objSchoolFee.getString("installonedue"));
                            Instalment instalment2 = new Instalment();
                            instalment2.setName("Instalment 2");
                            instalment2.setId("2");
                            instalment2.setAmount(objSchoolFee.getString("installtwoamt"));
                            instalment2.setDate(objSchoolFee.getString("installtwodate"));
                            instalment2.setPaid(objSchoolFee.getString("installtwopaid"));
                            instalment2.setDue(objSchoolFee.getString("installtwodue"));
                            instalment2.setEditedAmt(objSchoolFee.getString("installtwodue"));
                            Instalment instalment3 = new Instalment();
                            instalment3.setName("Instalment 3");
                            instalment3.setId("3");
                            instalment3.setAmount(objSchoolFee.getString("installthreeamt"));
                            instalment3.setDate(objSchoolFee.getString("installthreedate"));
                            instalment3.setPaid(objSchoolFee.getString("installthreepaid"));
                            instalment3.setDue(objSchoolFee.getString("installthreedue"));
                            instalment3.setEditedAmt(objSchoolFee.getString("installthreedue"));
                            // Aggregate choice covering the whole fee: amount is the total fee,
                            // paid the total paid, and due and edited amount the total balance.
                            Instalment instalmentAll = new Instalment();
                            instalmentAll.setName("All Instalments");
                            instalmentAll.setDate("");
                            instalmentAll.setAmount(feeParticulars.getFeeamount());
                            instalmentAll.setPaid(feeParticulars.getTotalpaid());
                            instalmentAll.setDue(feeParticulars.getTotalbalance());
                            instalmentAll.setEditedAmt(feeParticulars.getTotalbalance());
                            // Only the earliest instalment with a positive due is offered,
                            // followed by "All Instalments"; for example dues of 0, 1500 and 2000
                            // give the list [Instalment 2, All Instalments]. If all three dues are
                            // zero or less the list stays empty.
                            if (Integer.parseInt(instalment1.getDue()) > 0) {
                                instalmentList.add(instalment1);
                                instalmentList.add(instalmentAll);
                            } else if (Integer.parseInt(instalment2.getDue()) > 0) {
                                instalmentList.add(instalment2);
                                instalmentList.add(instalmentAll);
                            } else if (Integer.parseInt(instalment3.getDue()) > 0) {
                                instalmentList.add(instalment3);
                                instalmentList.add(instalmentAll);
                            }
                            feeParticulars.setInstalmentList(instalmentList);
                            feeParticulars.setExpanded(false);
                            // Fees with no instalment left to pay are dropped; kept rows start
                            // with their edited amount at the offered instalment's due.
                            if (feeParticulars.getInstalmentList().size() != 0) {
                                feeParticulars.setEditedAmt(feeParticulars.getInstalmentList().get(0).getDue());
                                mFeeParticularsList.add(feeParticulars);
                            }

                        }

                        // With no row left, the list, adapter and footer are not set up, so
                        // nothing is shown for school fees.
                        if (!mFeeParticularsList.isEmpty()) {
                            mTransportLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            FeeParticularsAdapter adapter = new FeeParticularsAdapter(FeeParticularsActivity.this, mFeeParticularsList);
                            mListView.setAdapter(adapter);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // The footer is inflated without a parent and attached to the list,
                            // then updateFooterView fills its total and pay button.
                            mFooterView = inflater.inflate(R.layout.layout_fee_footer, null, false);
                            mListView.addFooterView(mFooterView);
                            updateFooterView();
                        }

                    } else if (mType.equals("transport")) {

                        JSONObject objTransport = objFeeParticulars.getJSONObject("transportfee");
                        FeeParticulars item = new FeeParticulars();
                        item.setFeeamount(objTransport.getString("feeamount"));
                        item.setTotalpaid(objTransport.getString("totalpaid"));
                        item.setTotalbalance(objTransport.getString("totalbalance"));
                        item.setStageid(objTransport.getString("stageid"));
                        item.setStagename(objTransport.getString("stagename"));
                        item.setOpted(objTransport.getString("opted"));
                        item.setEditedAmt(objTransport.getString("totalbalance"));
                        item.setPickAmount(objTransport.getString("pickamount"));
                        item.setDropAmount(objTransport.getString("dropamount"));
                        item.setPickDropAmount(objTransport.getString("pickdropamount"));

                        // The blocking and penalty values are read from the outer object, not from
                        // the transportfee object.
                        blockingAmt = objFeeParticulars.getString("blocking_amount");
                        blockingDate = objFeeParticulars.getString("blocking_date");
                        initDate = objFeeParticulars.getString("intial_penality_date");
                        initPercent = objFeeParticulars.getString("intial_paypercent");
                        initPenalty = objFeeParticulars.getString("intial_penality_amount");
                        finalDate = objFeeParticulars.getString("finalpay_penality_date");
                        finalPenalty = objFeeParticulars.getString("finalpay_penality_amount");

                        mOpted = item.getOpted();
                        mStageId = item.getStageid();
                        mFeeAmt = item.getFeeamount();

                        mTransportLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mTextViewStage.setText(item.getStagename());
                        mTextViewOpted.setText(item.getOpted());
                        mTextViewFeeAmount.setText("\u20B9 " + item.getFeeamount());
                        mEditTextPayable.setText("\u20B9 " + item.getEditedAmt());
                        // A one-element array so the anonymous listeners below can change the
                        // flag, since captured locals must be effectively final.
                        final boolean[] isFullSelected = {false};

                        // The penalty shown is the sum of both parts; for example an initial
                        // penalty of 50 and a final one of 100 show a ₹ 150 penalty row, while a
                        // sum of 0 hides the row.
                        int initPenaltyAmt = Integer.parseInt(initPenalty);
                        int finalPenaltyAmt = Integer.parseInt(finalPenalty);
                        int totPenalty = initPenaltyAmt + finalPenaltyAmt;

                        if (totPenalty > 0) {
                            mPenaltyLayout.setVisibility(View.VISIBLE);
                            mEditTextPenalty.setText("\u20B9 " + totPenalty);
                        } else {
                            mPenaltyLayout.setVisibility(View.GONE);
                        }

                        // An empty opted value means no transport option has been chosen yet: the
                        // option text becomes a dropdown defaulting to Pick & Drop, and the
                        // payable amount starts at the blocking amount.
                        if (mOpted.isEmpty()) {
                            mTextViewOpted.setText("Pick & Drop");
                            mTextViewOpted.setBackgroundResource(R.drawable.instalment_bg);
                            mTextViewOpted.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_instalment_down, 0);
                            mTextViewOpted.setCompoundDrawablePadding(5);

                            mEditTextPayable.setText("\u20B9 " + blockingAmt);
                            mTextViewFeeAmount.setText("\u20B9 " + item.getPickDropAmount());

                            // Holds the fee of the option currently picked in the dialog; the Full
                            // amount radio choice pays this value.
                            final String[] fullAmt = {""};

                            // isFullSelected[0] is still false at this point, so the total always
                            // starts at the blocking amount.
                            if (isFullSelected[0]) {
                                mTextViewTotalAmt.setText(mTextViewFeeAmount.getText().toString().trim());
                            } else {
                                mTextViewTotalAmt.setText("\u20B9 " + blockingAmt);
                            }
                            fullAmt[0] = item.getPickDropAmount();

                            // Each tap opens a new dialog offering three options; picking one
                            // updates the shown fee, fullAmt[0] and mSelectOpted, and changes the
                            // payable and total only while Full amount is selected, so a selected
                            // blocking amount stays as it is.
                            mTextViewOpted.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Dialog dialog = new Dialog(FeeParticularsActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_box_transport);
                                    final TextView textView1 = dialog.findViewById(R.id.dialog_box_transport_textview_1);
                                    final TextView textView2 = dialog.findViewById(R.id.dialog_box_transport_textview_2);
                                    final TextView textView3 = dialog.findViewById(R.id.dialog_box_transport_textview_3);
                                    LinearLayout layout1 = dialog.findViewById(R.id.dialog_box_transport_layout_1);
                                    LinearLayout layout2 = dialog.findViewById(R.id.dialog_box_transport_layout_2);
                                    LinearLayout layout3 = dialog.findViewById(R.id.dialog_box_transport_layout_3);
                                    textView1.setText("Pick only");
                                    textView2.setText("Drop only");
                                    textView3.setText("Pick & Drop");
                                    layout1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            mTextViewOpted.setText(textView1.getText().toString());
                                            mTextViewFeeAmount.setText("\u20B9 " + item.getPickAmount());
                                            fullAmt[0] = item.getPickAmount();
                                            mSelectOpted = textView1.getText().toString();
                                            if (isFullSelected[0]) {
                                                mEditTextPayable.setText("\u20B9 " + fullAmt[0]);
                                                mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                            }
                                        }
                                    });
                                    layout2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            mTextViewOpted.setText(textView2.getText().toString());
                                            mTextViewFeeAmount.setText("\u20B9 " + item.getDropAmount());
                                            fullAmt[0] = item.getDropAmount();
                                            mSelectOpted = textView2.getText().toString();
                                            if (isFullSelected[0]) {
                                                mEditTextPayable.setText("\u20B9 " + fullAmt[0]);
                                                mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                            }
                                        }
                                    });
                                    layout3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            mTextViewOpted.setText(textView3.getText().toString());
                                            mTextViewFeeAmount.setText("\u20B9 " + item.getPickDropAmount());
                                            fullAmt[0] = item.getPickDropAmount();
                                            mSelectOpted = textView3.getText().toString();
                                            if (isFullSelected[0]) {
                                                mEditTextPayable.setText("\u20B9 " + fullAmt[0]);
                                                mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                            mRadioButton1.setText("Blocking amount");
                            mRadioButton2.setText("Full amount");

                            // Switches the payable amount between the blocking amount and the
                            // picked option's full fee, and records the choice so later dialog
                            // picks know whether to refresh the payable; totals in this branch do
                            // not add totPenalty.
                            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    if (checkedId == R.id.activity_fee_particulars_radio_button_1) {
                                        mEditTextPayable.setText("\u20B9 " + blockingAmt);
                                        mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                        isFullSelected[0] = false;
                                    } else {
                                        mEditTextPayable.setText("\u20B9 " + fullAmt[0]);
                                        mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                        isFullSelected[0] = true;
                                    }
                                }
                            });

                        } else {
                            // An option is already opted, so it is shown as plain text: its
                            // background and arrow are removed and no dialog listener is attached.
                            mSelectOpted = mOpted;
                            mTextViewOpted.setBackgroundResource(0);
                            mTextViewOpted.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            // Example: initPercent 40 and fee 10000 give percentAmt 4000 and a
                            // threshold of 30%, i.e. 3000; a balance of 5000 offers the 4000 part
                            // payment, while a balance of 2500 offers only the full balance.
                            // Dividing by 100.0 avoids integer division.
                            double percentAmt = (Integer.parseInt(initPercent) / 100.0) * Integer.parseInt(item.getFeeamount());
                            double maxPercentAmt = Integer.parseInt(initPercent) - 10.0;
                            // Part payment is offered only while the balance exceeds (initPercent - 10)% of the fee
                            if (Integer.parseInt(item.getTotalbalance()) > (maxPercentAmt / 100.0) * Integer.parseInt(item.getFeeamount())) {
                                // The part amount is cut to an int for display, e.g. 33% of 1001
                                // is 330.33 and shows ₹ 330; the total adds the penalty, giving
                                // 330 + totPenalty.
                                mEditTextPayable.setText("\u20B9 " + (int) percentAmt);
                                mTextViewTotalAmt.setText("\u20B9 " + ((int) percentAmt + totPenalty));
                                mRadioButton1.setText(initPercent + "% of amount");
                                mRadioButton2.setText("Full amount");

                                // Toggles between the part amount and the full balance, and adds
                                // totPenalty to the total in both cases.
                                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        if (checkedId == R.id.activity_fee_particulars_radio_button_1) {
                                            mEditTextPayable.setText("\u20B9 " + (int) percentAmt);
                                            mTextViewTotalAmt.setText("\u20B9 " + ((int) percentAmt + totPenalty));
                                        } else {
                                            mEditTextPayable.setText("\u20B9 " + item.getTotalbalance());
                                            mTextViewTotalAmt.setText("\u20B9 " + (Integer.parseInt(item.getTotalbalance()) + totPenalty));
                                        }
                                    }
                                });
                            } else {
                                // Below the threshold only full payment remains: the part option
                                // is hidden, Full amount is checked, and the payable is shown as
                                // plain text without the dropdown look; this total does not add
                                // the penalty.
                                mRadioButton1.setVisibility(View.GONE);
                                mRadioButton2.setChecked(true);
                                mEditTextPayable.setText("\u20B9 " + item.getTotalbalance());
                                mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                mEditTextPayable.setBackgroundResource(0);
                                mEditTextPayable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                        }

                        // Opens the payment screen; the chosen option and amount are not put on
                        // the intent.
                        mButtonPay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(FeeParticularsActivity.this, FeePaymentActivity.class));
                            }
                        });

                    } else if (mType.equals("society")) {
                        // Society fees: the list is cleared first, then every fee with a balance
                        // is added as an expanded row, so each one counts toward the footer total
                        // at once.
                        JSONArray arraySocietyFee = objFeeParticulars.getJSONArray("societyfee");
                        mFeeParticularsList.clear();
                        for (int i = 0; i < arraySocietyFee.length(); i++) {
                            FeeParticulars item = new FeeParticulars();
                            JSONObject objSocietyFee = arraySocietyFee.getJSONObject(i);
                            item.setFeeid(objSocietyFee.getString("feeid"));
                            item.setFeename(objSocietyFee.getString("feename"));
                            item.setFeeamount(objSocietyFee.getString("feeamount"));
                            item.setTotalpaid(objSocietyFee.getString("totalpaid"));
                            item.setTotalbalance(objSocietyFee.getString("totalbalance"));
                            item.setEditedAmt(objSocietyFee.getString("totalbalance"));
                            item.setExpanded(true);
                            // The same outer penalty value is read on every pass, so it is set
                            // whenever the array has at least one entry, which the footer needs
                            // before it parses it.
                            socPenalty = objFeeParticulars.getString("penality_amount");
                            // Only a balance that is exactly the string "0" is left out; "0.00",
                            // for example, would still be listed.
                            if (!item.getTotalbalance().equals("0")) {
                                mFeeParticularsList.add(item);
                            }
                        }

                        if (!mFeeParticularsList.isEmpty()) {
                            mListView.setVisibility(View.VISIBLE);
                            mTransportLayout.setVisibility(View.GONE);
                            SocietyFeeAdapter adapter = new SocietyFeeAdapter(FeeParticularsActivity.this, mFeeParticularsList);
                            mListView.setAdapter(adapter);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            mFooterView = inflater.inflate(R.layout.layout_fee_footer, null, false);
                            mListView.addFooterView(mFooterView);
                            updateFooterView();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(FeeParticularsActivity.this, "Something went wrong!\n" +
                            "Please try again...");
                }
            }

            @Override
            public void onError(VolleyError e) {
                // Stops the animation first, then passes the Volley error to the shared handler,
                // which presents it.
                mLoading.stopAnim();
                mHandle.handleError(FeeParticularsActivity.this, e);
            }
        });
    }

    /**
     * Shows the total of the edited amounts of expanded rows plus the penalties for the current
     * type, and enables the pay button only when that amount is above zero. Example: school
     * penalties 100, 0 and 50 give 150; expanded rows with 2000 and 1500 show ₹ 3650. On first
     * school load every row is collapsed, so the total is just the 150 penalty and the button is
     * disabled.
     */
    public void updateFooterView() {

        int totalPenalty = 0, totalAmount = 0;
        // Transport leaves totalPenalty at 0; its panel computes its own totals and has no footer.
        if (mType.equals("school"))
            totalPenalty = Integer.parseInt(onePenalty) + Integer.parseInt(twoPenalty) + Integer.parseInt(threePenalty);
        if (mType.equals("society"))
            totalPenalty = Integer.parseInt(socPenalty);

        // Collapsed rows add nothing, so expanding or collapsing a row changes the sum the next
        // time this runs.
        for (int i = 0; i < mFeeParticularsList.size(); i++) {
            if (mFeeParticularsList.get(i).isExpanded()) {
                totalAmount += Integer.parseInt(mFeeParticularsList.get(i).getEditedAmt());
            }
        }

        LinearLayout penaltyLayout = mFooterView.findViewById(R.id.layout_fee_footer_penalty_layout);
        TextView editTextPenalty = mFooterView.findViewById(R.id.layout_fee_footer_edittext_penalty);
        TextView textViewTotal = mFooterView.findViewById(R.id.layout_fee_footer_textview_total);
        Button buttonPay = mFooterView.findViewById(R.id.layout_fee_footer_button_pay);
        textViewTotal.setText("\u20B9 " + (totalAmount + totalPenalty));
        textViewTotal.setTypeface(null);
        Log.d("totalPenalty", String.valueOf(totalPenalty));

        // With nothing to pay, the click listener is removed and the button disabled; the penalty
        // row is not made visible in this case even when totalPenalty is above zero.
        if (totalAmount == 0) {
            buttonPay.setOnClickListener(null);
            buttonPay.setEnabled(false);
        } else {
            if (totalPenalty > 0) {
                penaltyLayout.setVisibility(View.VISIBLE);
                editTextPenalty.setText("\u20B9 " + totalPenalty);
                editTextPenalty.setTypeface(null);
            }
            buttonPay.setEnabled(true);
            buttonPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(FeeParticularsActivity.this, FeePaymentActivity.class));
                }
            });
        }
    }

    /**
     * Builds one query-string fragment with a trailing ampersand, e.g. ("id", "7") gives "id=7&";
     * neither part is URL-encoded.
     */
    protected String concatParams(String key, String value) {
        return key + "=" + value + "&";
    }

    /**
     * Wraps the base context so ViewPump, and with it the Calligraphy font interceptor, takes part
     * in every layout inflation in this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
