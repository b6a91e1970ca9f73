/*
 * Shows a student's current school fee totals and instalments, and starts payment of one
 * instalment through Paytm or Razorpay. onCreateView builds the views and helpers, then fetches
 * the fee list; a successful reply fills mFeeListList, the three totals and the list adapter,
 * which is handed this fragment so that displayFeeBreakup and callPaymentApi can be driven by a
 * row index into the first FeeList's instalments. callPaymentApi sends the instalment number, with
 * mYearId and mClassId from the fee reply, to the payment endpoint, and the reply's pg_type picks
 * the gateway. A Paytm result arrives through the SDK callback or onActivityResult and is posted
 * by callPaytmResponseApi; a Razorpay result arrives through checkRazorResponse and is posted to
 * the path kept in mRazorCallback. onAttach must run before onCreateView, because every helper is
 * built with mActivity.
 */
package com.prilania.parent.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilania.parent.R;
import com.prilania.parent.activities.FeePaymentActivity;
import com.prilania.parent.adapters.FeeBreakupAdapter;
import com.prilania.parent.adapters.InstalmentNewAdapter;
import com.prilania.parent.models.Component;
import com.prilania.parent.models.FeeList;
import com.prilania.parent.models.Instalment;
import com.prilania.parent.models.InstalmentNew;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted only by FeePaymentActivity: onAttach casts its context to that type, and both result
 * dialogs call back into it.
 */
public class InstalmentsFragment extends Fragment {
    /**
     * Static, so every instance shares it; it starts empty and is set only when the Razorpay
     * branch of a payment reply runs.
     */
    private static String TAG = "";
    /**
     * Passed to startTransaction and compared in onActivityResult, so both places must use this
     * same value for a Paytm result to be handled.
     */
    private static final int paytmRequestCode = 124;
    /**
     * Set in onAttach by a cast, so attaching to any other activity type throws
     * ClassCastException; it is also the context for dialogs, prefs and requests.
     */
    private FeePaymentActivity mActivity;
    private View mView;
    private ListView mListView;
    private String key;
    private TextView mTextViewGrandTotal, mTextViewTotalPaid, mTextViewTotalBalance;
    private TextView mTextViewTotalRupee, mTextViewPaidRupee, mTextViewBalanceRupee;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private SharedPreferences mPrefs;
    private CheckNetworkConnection mCheck;
    private ApiRequest mApiRequest;
    /**
     * Cleared at the start of each fee list reply and given at most one entry; displayFeeBreakup
     * and callPaymentApi read get(0), so they need a successful reply with a fixed fee structure
     * first.
     */
    private List<FeeList> mFeeListList;
    /**
     * Empty until a fee list reply with a fee structure arrives; then they hold that reply's
     * year_id and class_id and are sent with the payment request.
     */
    private String mYearId = "", mClassId = "";
    private LinearLayout mTopLayout;
    private PaytmPGService mPaytmService;
    private String mMerchantId, mTxnId, mAmount;
    private String mProductInfo, mSalt;
    private String mFurl, mSurl, mKey, value, salt;
    /**
     * Path segment from the Razorpay payment reply; callRazorPayResponseApi appends it to the base
     * URL after "parentapi/", so it stays empty until a Razorpay reply has been received in this
     * instance.
     */
    private String mRazorCallback = "";
    private String mFirstName, mPhone, mEmail;
    /**
     * Rebuilt from the reply's fee_breakup array each time a fee structure is present; a reply
     * without a structure leaves its old entries in place.
     */
    private ArrayList<Instalment> mBreakupList;

    public InstalmentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        mView = inflater.inflate(R.layout.fragment_fee_particulars, container, false);

        // Must come first: the calls below use mCheck, mDisplay and mListView, which exist only
        // after initializeViews.
        initializeViews();

        // Lets the Razorpay SDK load its checkout resources ahead of time, so opening checkout
        // later in callFeePaymentApi is quicker.
        Checkout.preload(mActivity.getApplicationContext());

        // With no network nothing is fetched, so the list keeps no adapter and callPaymentApi has
        // no data to act on.
        if (mCheck.isNetworkAvailable(mActivity)) {
            callFeeParticularsApi();
        } else {
            mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network " +
                    "connection...");
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        return mView;
    }

    /**
     * Reads from mView and mActivity, so it needs both the inflation in onCreateView and the
     * earlier onAttach.
     */
    private void initializeViews() {
        mTextViewGrandTotal = (TextView) mView.findViewById(R.id.fragment_fee_particulars_grand_total);
        mTextViewTotalPaid = (TextView) mView.findViewById(R.id.fragment_fee_particulars_total_paid);
        mTextViewTotalBalance = (TextView) mView.findViewById(R.id.fragment_fee_particulars_total_balance);
        mTextViewTotalRupee = (TextView) mView.findViewById(R.id.fragment_fee_particulars_textview_total_rupee);
        mTextViewPaidRupee = (TextView) mView.findViewById(R.id.fragment_fee_particulars_textview_paid_rupee);
        mTextViewBalanceRupee = (TextView) mView.findViewById(R.id.fragment_fee_particulars_textview_balance_rupee);

        // A null typeface makes each of these three views use the default typeface, whatever the
        // layout set.
        mTextViewTotalRupee.setTypeface(null);
        mTextViewPaidRupee.setTypeface(null);
        mTextViewBalanceRupee.setTypeface(null);

        mListView = (ListView) mView.findViewById(R.id.fragment_fee_particulars_listview);
        mTopLayout = (LinearLayout) mView.findViewById(R.id.fragment_fee_particulars_top_layout);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(mActivity);
        mFeeListList = new ArrayList<>();
        mBreakupList = new ArrayList<>();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    /**
     * Sends the student id and parent login id from default shared preferences; a key that is
     * missing is sent as an empty string.
     */
    private void callFeeParticularsApi() {
        // The loading animation started here is stopped first thing in both onResponse and
        // onError.
        mLoading.startAnim(mActivity);
        HashMap<String, String> params = new HashMap<>();
        Log.d("stu_id", mPrefs.getString("student_id", ""));
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        mApiRequest.getApiResponse(mActivity, params, Singleton.getInstance().getUrlFeeList(),
                new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("fee_particulars", response);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // Cleared before parsing, so a non-success status, a missing structure or a
                    // parse error leaves the list empty and the adapter step below is skipped.
                    mFeeListList.clear();
                    if (mainObject.getString("status").equals("success")) {
                        JSONObject feeListObject = mainObject.getJSONObject("currentfeelist");
                        // The server sends schoolfee as an array when no fee structure is fixed
                        // and as an object otherwise; the return also skips the adapter step.
                        if (feeListObject.get("schoolfee") instanceof JSONArray) {
                            mDisplay.displayAlert(mActivity, "Your fee structure has not been fixed yet...");
                            return;
                        } else {

                            JSONObject schoolFeeObject = feeListObject.getJSONObject("schoolfee");

                            FeeList feeList = new FeeList();

                            feeList.setGrandTotal(schoolFeeObject.getString("grandtotal"));
                            feeList.setFeeAmt(schoolFeeObject.getString("feeamount"));
                            feeList.setTotalBalance(schoolFeeObject.getString("totalbalance"));
                            feeList.setTotalPaid(schoolFeeObject.getString("totalpaid"));

                            // Stage and opted are not part of this reply, so they are set to empty
                            // strings.
                            feeList.setStage("");
                            feeList.setOpted("");

                            feeList.setCanPay(schoolFeeObject.getString("can_pay"));
                            feeList.setFeesPaid(schoolFeeObject.getString("paid_fee"));
                            feeList.setLastDate(schoolFeeObject.getString("fee_msg"));
                            feeList.setClassName(schoolFeeObject.getString("class_name"));
                            feeList.setYearName(schoolFeeObject.getString("academic_year"));

                            JSONArray instalmentArray = schoolFeeObject.getJSONArray("installments");
                            ArrayList<InstalmentNew> instalmentList = new ArrayList<>();
                            for (int j = 0; j < instalmentArray.length(); j++) {
                                JSONObject innerInstalmentObject = instalmentArray.getJSONObject(j);
                                InstalmentNew instalmentNew = new InstalmentNew();
                                instalmentNew.setInstallNo(innerInstalmentObject.getString("intall_no"));
                                instalmentNew.setTotalAmt(innerInstalmentObject.getString("total_amt"));
                                // Any is_paid value other than "0" counts as paid; for example "1"
                                // or "2" both set paid to true.
                                instalmentNew.setPaid(!innerInstalmentObject.getString("is_paid").equals("0"));
                                instalmentNew.setCanPay(innerInstalmentObject.getString("can_pay"));

                                // Each instalment keeps its own components; displayFeeBreakup
                                // later shows them for the row that was tapped.
                                JSONArray componentArray = innerInstalmentObject.getJSONArray("components");
                                ArrayList<Component> componentList = new ArrayList<>();
                                for (int k = 0; k < componentArray.length(); k++) {
                                    JSONObject innerObject = componentArray.getJSONObject(k);
                                    Component component = new Component();
                                    component.setFeeName(innerObject.getString("fee_name"));
                                    component.setAmount(innerObject.getString("amount"));
                                    componentList.add(component);
                                }

                                instalmentNew.setComponentList(componentList);
                                instalmentList.add(instalmentNew);
                            }

                            feeList.setInstalments(instalmentList);

                            // Kept for callFeePaymentApi, which sends them as year_id and
                            // class_id.
                            mClassId = schoolFeeObject.getString("class_id");
                            mYearId = schoolFeeObject.getString("year_id");

                            mFeeListList.add(feeList);

                            JSONArray feeArray = schoolFeeObject.getJSONArray("fee_breakup");

                            // Cleared only here, inside the branch where a fee structure exists.
                            mBreakupList.clear();

                            for (int i = 0; i < feeArray.length(); i++) {
                                Instalment instalment = new Instalment();
                                JSONObject object1 = feeArray.getJSONObject(i);
                                instalment.setName(object1.getString("fee_name"));
                                instalment.setAmount(object1.getString("amount"));
                                mBreakupList.add(instalment);
                            }

                            // grandtotal must be a whole-number string, for example "15000"; a
                            // value such as "15000.50" throws NumberFormatException, which the
                            // JSONException handler below does not catch.
                            int grandTotal = Integer.parseInt(schoolFeeObject.getString("grandtotal"));
                            // getString returns the text "null" when the field holds JSON null, so
                            // that case is shown as 0; for example a null totalpaid displays " 0".
                            int totalPaid = !schoolFeeObject.getString("totalpaid").equals("null") ? Integer
                                    .parseInt(schoolFeeObject.getString("totalpaid")) : 0;
                            int totalBalance = !schoolFeeObject.getString("totalbalance").equals("null") ?
                                    Integer.parseInt(schoolFeeObject.getString("totalbalance")) : 0;
                            mTextViewGrandTotal.setText(" " + grandTotal);
                            mTextViewTotalPaid.setText(" " + totalPaid);
                            mTextViewTotalBalance.setText(" " + totalBalance);

                            // The summary block is shown only after all three totals have been
                            // set.
                            mTopLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When the status is not "success", the server's own msg text is shown.
                        mDisplay.displayAlert(mActivity, mainObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(mActivity, "Something went wrong!\nPlease try again...");
                }

                // Nothing to list when the request failed or returned no fee structure
                if (!mFeeListList.isEmpty()) {
                    // The adapter gets the first FeeList's instalments and this fragment, so any
                    // index it passes back refers to positions in this same list.
                    InstalmentNewAdapter adapter = new InstalmentNewAdapter(mActivity, mFeeListList.get(0).getInstalments(),
                            InstalmentsFragment.this);
                    mListView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FeePaymentActivity) context;
    }

    /**
     * Asks the server for payment parameters for one instalment; the reply's payment_param.pg_type
     * chooses Paytm or Razorpay, and any other value does nothing beyond stopping the loading
     * animation.
     */
    private void callFeePaymentApi(int amount, String installNo) {

        mLoading.startAnim(mActivity);

        try {
            Log.d("student_id", mPrefs.getString("student_id", ""));
            JSONObject params = new JSONObject();
            params.put("studentid", mPrefs.getString("student_id", ""));
            params.put("year", mPrefs.getString("current_year", ""));

            params.put("paytype", "paytm");

            JSONArray amountArray = new JSONArray();

            // Reads this app's own package info so its versionName can be sent as the version
            // field.
            PackageInfo packageInfo = null;
            try {
                packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionName = packageInfo.versionName;

            Log.d("fee_json", params.toString());

            // These form fields are what the payment endpoint receives; year_id and class_id come
            // from the last fee list reply, which callPaymentApi needs anyway.
            HashMap<String, String> checkPayment = new HashMap<>();
            checkPayment.put("studentid", mPrefs.getString("student_id", ""));
            checkPayment.put("parent_login_id", mPrefs.getString("user_id", ""));
            checkPayment.put("year_id", mYearId);
            checkPayment.put("class_id", mClassId);
            checkPayment.put("install_no", installNo);
            checkPayment.put("source", "android");
            checkPayment.put("version", versionName);
            Log.d("checkPayment params:", checkPayment.toString());

            mApiRequest.getApiResponse(mActivity, checkPayment, Singleton
                            .getInstance().getUrlSchoolFeePayment(),
                    new VolleyResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            mLoading.stopAnim();
                            Log.d("payment_response", response);

                            try {
                                // A reply without payment_param throws JSONException; the catch
                                // only prints it, and the animation has already stopped, so the
                                // user sees no message.
                                JSONObject mainObject = new JSONObject(response).getJSONObject("payment_param");

                                if (mainObject.getString("pg_type").equals("paytm")) {

                                    HashMap<String, String> paramMap = new HashMap<String, String>();
                                    paramMap.put("MID", mainObject.getString("paytmMID"));
                                    paramMap.put("ORDER_ID", mainObject.getString("orderID"));
                                    paramMap.put("CUST_ID", mainObject.getString("custID"));
                                    paramMap.put("CHANNEL_ID", mainObject.getString("paytmCHANNEL"));
                                    paramMap.put("TXN_AMOUNT", mainObject.getString("amount"));
                                    paramMap.put("WEBSITE", mainObject.getString("paytmWEBSITE"));
                                    paramMap.put("INDUSTRY_TYPE_ID", mainObject.getString("paytmRETAIL"));
                                    paramMap.put("CALLBACK_URL", mainObject.getString("paytmCallback"));
                                    paramMap.put("CHECKSUMHASH", mainObject.getString("checkSum"));

                                    Log.d("paytm post params", "" + mainObject.getString("orderID") + ", "
                                            + mainObject.getString("paytmMID") + ", " + mainObject.getString("paytmToken")
                                            + ", " + mainObject.getString("amount") + ", " + mainObject.getString
                                            ("paytmCallback"));

                                    // The order is built from the server's order id, merchant id,
                                    // token, amount and callback URL, so the app holds no gateway
                                    // data of its own.
                                    PaytmOrder paytmOrder = new PaytmOrder(mainObject.getString("orderID"),
                                            mainObject.getString("paytmMID"), mainObject.getString("paytmToken"),
                                            mainObject.getString("amount"), mainObject.getString("paytmCallback"));

                                    // The in-SDK outcome arrives in onTransactionResponse; the
                                    // other callbacks only print to standard output and show
                                    // nothing to the user.
                                    TransactionManager transactionManager = new TransactionManager(paytmOrder,
                                            new PaytmPaymentTransactionCallback() {
                                                @Override
                                                public void onTransactionResponse(Bundle bundle) {
                                                    Log.d("paytm: ", bundle.toString());

                                                    // Only a TXN_FAILURE with exactly this RESPMSG text
                                                    // counts as a cancel; every other outcome, other
                                                    // failures included, is sent to the server for
                                                    // checking.
                                                    if (bundle.getString("STATUS").equals("TXN_FAILURE") && bundle.getString
                                                            ("RESPMSG").equals("User has not completed transaction.")) {
                                                        mDisplay.displayAlert(mActivity, "Your transaction was " +
                                                                "cancelled...");
                                                    } else {
                                                        // Copies every bundle entry as a string so
                                                        // callPaytmResponseApi can post them as form fields.
                                                        HashMap<String, String> paytmMap = new HashMap<>();
                                                        for (String key : bundle.keySet()) {
                                                            paytmMap.put(key, bundle.get(key).toString());
                                                        }
                                                        callPaytmResponseApi(paytmMap);
                                                    }
                                                }

                                                @Override
                                                public void networkNotAvailable() {
                                                    System.out.println("network not available");
                                                }

                                                @Override
                                                public void onErrorProceed(String s) {
                                                    System.out.println("Error: " + s);
                                                }

                                                @Override
                                                public void clientAuthenticationFailed(String s) {
                                                    System.out.println("Authentication failed: " + s);
                                                }

                                                @Override
                                                public void someUIErrorOccurred(String s) {
                                                    System.out.println("UI error:" + s);
                                                }

                                                @Override
                                                public void onErrorLoadingWebPage(int i, String s, String s1) {
                                                    System.out.println("Web page error: " + s + " , " + s1);
                                                }

                                                @Override
                                                public void onBackPressedCancelTransaction() {
                                                    System.out.println("user cancelled transaction");
                                                }

                                                @Override
                                                public void onTransactionCancel(String s, Bundle bundle) {
                                                    System.out.println("order cancelled" + s + bundle.toString());
                                                }
                                            });
                                    // When the server reports test mode, the payment page is
                                    // loaded from the gateway's staging host.
                                    if (mainObject.getString("mode").equals("test")) {
                                        transactionManager.setShowPaymentUrl("https://securegw-stage.paytm.in/theia/api/" +
                                                "v1/showPaymentPage");
                                    }
                                    // Keeps the payment inside the SDK's own page instead of
                                    // handing it to an installed Paytm app.
                                    transactionManager.setAppInvokeEnabled(false);

                                    // Uses paytmRequestCode, the value onActivityResult checks
                                    // before reading the result.
                                    transactionManager.startTransaction(mActivity, paytmRequestCode);

                                } else if (mainObject.getString("pg_type").equals("razorpay")) {

                                    // Stored for callRazorPayResponseApi, which reports the
                                    // payment result to this server-given path.
                                    mRazorCallback = mainObject.getString("razor_callback");

                                    TAG = FeeParticularFragment.class.getSimpleName();

                                    // Captured as a final local so the catch block below can show
                                    // its toast with it.
                                    final Activity activity = mActivity;

                                    final Checkout co = new Checkout();

                                    try {
                                        JSONObject options = new JSONObject();
                                        options.put("name", mainObject.getString("name"));
                                        options.put("description", "School Fees");
                                        options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
                                        options.put("currency", mainObject.getString("currency"));
                                        options.put("amount", mainObject.getString("amount"));
                                        // The order id comes from the server, so the checkout
                                        // payment is tied to an order the server created.
                                        options.put("order_id", mainObject.getString("razor_oid"));

                                        JSONObject preFill = new JSONObject();
                                        // Prefill comes from preferences; a missing email or phone
                                        // is sent as an empty string.
                                        preFill.put("email", mPrefs.getString("user_email", ""));
                                        preFill.put("contact", mPrefs.getString("user_phone", ""));

                                        options.put("prefill", preFill);

                                        // The Razorpay key id comes from the server reply rather
                                        // than being built into the app.
                                        co.setKeyID(mainObject.getString("razor_apikey"));

                                        // Opens the checkout screen; this fragment learns the
                                        // outcome only when checkRazorResponse is called.
                                        co.open(activity, options);

                                    } catch (Exception e) {
                                        // Any failure while building the options or opening
                                        // checkout is shown as a short toast with the exception
                                        // message.
                                        Toast.makeText(activity, "Error in payment: " + e.getMessage(),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        e.printStackTrace();
                                    }

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            mLoading.stopAnim();
                            mHandle.handleError(mActivity, error);
                        }
                    });

        } catch (JSONException e) {
            // Catches JSONException from the params.put calls above, before any request has been
            // sent.
            e.printStackTrace();
            mDisplay.displayAlert(mActivity, "Something went wrong!\nPlease try again...");
        }
    }

    /**
     * Shows the components of the instalment at index in a dialog; it needs a loaded mFeeListList
     * and an index within its instalments.
     */
    public void displayFeeBreakup(int index) {
        final Dialog dialog = new Dialog(mActivity);
        // Must be requested before setContentView, or the window feature request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_fee_breakup);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_box_fee_breakup_title);
        title.setText("Fee Breakup");
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_fee_breakup_listview);
        FeeBreakupAdapter adapter = new FeeBreakupAdapter(mActivity, mFeeListList.get(0).getInstalments().get(index)
                .getComponentList());
        listView.setAdapter(adapter);
        dialog.show();
        // Set after show() so the dialog spans the screen width instead of keeping its default
        // window size.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Starts payment only when the instalment has canPay "1" and is not yet paid; for example
     * canPay "1" with paid true gives isPaid "1" and nothing happens.
     */
    public void callPaymentApi(int index) {
        ArrayList<InstalmentNew> instalments = mFeeListList.get(0).getInstalments();
        String canPay = instalments.get(index).getCanPay();
        String isPaid = instalments.get(index).isPaid() ? "1" : "0";
        if (canPay.equals("1") && isPaid.equals("0")) {
            // With no network this returns without any message to the user.
            if (mCheck.isNetworkAvailable(mActivity)) {
                // The total amount must parse as a whole number, for example "4500"; a value such
                // as "4500.00" throws NumberFormatException before any request is sent.
                callFeePaymentApi(Integer.parseInt(instalments.get(index).getTotalAmt()), instalments.get(index)
                        .getInstallNo());
            }
        }
    }

    /**
     * Returns one form pair followed by an ampersand; for example key "a" and value "1" give
     * "a=1&".
     */
    protected String concatParams(String key, String value) {
        return key + "=" + value + "&";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == paytmRequestCode && data != null) {

            System.out.println("paytm response: " + data.getStringExtra("nativeSdkForMerchantMessage")
                    + data.getStringExtra("response"));
            try {
                JSONObject object = new JSONObject(data.getStringExtra("response"));
                Iterator<String> iterator = object.keys();

                HashMap<String, String> paytmMap = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    paytmMap.put(key, object.get(key).toString());
                }
                callPaytmResponseApi(paytmMap);
            } catch (JSONException e) {
                e.printStackTrace();
                // If the response extra is not valid JSON, the raw text is shown in the alert.
                mDisplay.displayAlert(mActivity, data.getStringExtra("response"));
            }
        }
    }

    /**
     * Posts every Paytm result field as a form field to the Paytm response endpoint; status "yes"
     * shows success, any other status shows the server's msg, and both dialogs ask the activity to
     * reload its fee data.
     */
    private void callPaytmResponseApi(final HashMap<String, String> paytmMap) {

        mLoading.startAnim(mActivity);
        StringRequest request = new StringRequest(Request.Method.POST, Singleton
                .getInstance().getUrlPaytmResponse(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("response", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("yes")) {
                        // Not cancelable, so the user must press OK, and pressing it is what
                        // starts the reload.
                        new AlertDialog.Builder(mActivity).setCancelable(false).setTitle("Success!!!")
                                .setMessage("Your payment was completed successfully.\nYou can check your payment " +
                                        "history in Fee History.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        mActivity.callFeeParticularsApi();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(mActivity).setCancelable(false).setTitle("Failed...")
                                .setMessage(object.getString("msg"))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        mActivity.callFeeParticularsApi();
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the server reply is not the expected JSON, so the payment may
                    // already have been taken.
                    mDisplay.displayAlert(mActivity, "Some error occurred. If your amount was deducted, please " +
                            "contact our support team.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paytmMap;
            }

            @Override
            public String getBodyContentType() {
                // Matches the form-encoded body that getParams produces.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // This request goes through its own new queue rather than through ApiRequest, so that
        // helper's headers and handling do not apply here. The queue is stopped once the request
        // finishes.
        final RequestQueue queue = Volley.newRequestQueue(mActivity);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
        // Not cached, so each payment result is sent to the server rather than answered from a
        // stored reply.
        request.setShouldCache(false);
        // One attempt with a 30000 ms timeout and zero retries, so a slow reply does not cause the
        // same payment result to be posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * flag true sends the Razorpay data for checking when the network is up; without network the
     * data is not kept and cannot be sent again from here; flag false only shows a failure alert.
     */
    public void checkRazorResponse(PaymentData paymentData, boolean flag) {
        if (flag) {
            if (mCheck.isNetworkAvailable(mActivity)) {
                callRazorPayResponseApi(paymentData);
            } else {
                mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network " +
                        "connection...");
            }
        } else {
            mDisplay.displayAlert(mActivity, "Payment failed...");
        }
    }

    /**
     * Posts the payment id, order id, signature and student id to the base URL plus "parentapi/"
     * plus mRazorCallback; for example a callback value "x" gives base + "parentapi/x".
     */
    private void callRazorPayResponseApi(PaymentData paymentData) {
        mLoading.startAnim(mActivity);
        Log.d("student_id", mPrefs.getString("student_id", ""));
        Log.d("payment data", "" + paymentData.toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("paymentID", paymentData.getPaymentId());
        params.put("orderID", paymentData.getOrderId());
        params.put("signature", paymentData.getSignature());
        params.put("student_id", mPrefs.getString("student_id", ""));

        mApiRequest.getApiResponse(mActivity, params, Singleton.getInstance().getUrlBase() + "parentapi/" +
                mRazorCallback, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();

                Log.d("razor response", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // Uses the same convention as the Paytm path: status "yes" means success, and
                    // anything else shows the server's msg.
                    if (object.getString("status").equals("yes")) {
                        new AlertDialog.Builder(mActivity).setCancelable(false).setTitle("Success!!!")
                                .setMessage("Your payment was completed successfully.\nYou can check your payment " +
                                        "history in Fee History.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // After Razorpay the activity reloads the fee list and
                                        // rebuilds its pager, as the Paytm path does.
                                        mActivity.setupViewPager();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(mActivity).setCancelable(false).setTitle("Failed...")
                                .setMessage(object.getString("msg"))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        mActivity.setupViewPager();
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply cannot be parsed, so the user is told to contact
                    // support in case the amount was deducted.
                    mDisplay.displayAlert(mActivity, "Some error occurred. If your amount was deducted, please " +
                            "contact our support team.");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }
}
