/*
 * Loads a student's current fee summary from the server, shows grand total, paid and balance in a
 * header and a one-row list, and runs online fee payment through whichever gateway the server
 * picks. onCreateView starts the fee list call. The parsed summary and breakup rows are kept in
 * fields that callPaymentApi and displayFeeBreakup read later. A payment request returns gateway
 * parameters for either Paytm or Razorpay. The Paytm result arrives through the transaction
 * callback or onActivityResult, the Razorpay result through checkRazorResponse, and both are
 * posted to a server URL for verification before a success or failure dialog reloads the screen.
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
import com.prilania.parent.adapters.FeeListAdapter;
import com.prilania.parent.models.Component;
import com.prilania.parent.models.FeeList;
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
 * Can only be hosted by FeePaymentActivity: onAttach casts the context to that class, so attaching
 * it to any other activity throws ClassCastException.
 */
public class FeeParticularFragment extends Fragment {
    /**
     * Passed to startTransaction and compared in onActivityResult; the two must stay equal or a
     * Paytm result delivered as an activity result is ignored.
     */
    private static final int paytmRequestCode = 123;
    /**
     * Stays empty until the Razorpay branch of the payment response sets it to the simple class
     * name.
     */
    private static String TAG = "";
    private TextView mTextViewGrandTotal,mTextViewTotalPaid,mTextViewTotalBalance,mTextViewTotalRupee,
            mTextViewPaidRupee,mTextViewBalanceRupee;
    private ListView mListView;
    private LinearLayout mTopLayout;
    /**
     * Rows from the server's fee_breakup array, replaced on each successful load and shown by
     * displayFeeBreakup; empty before the first load.
     */
    private ArrayList<Component> mBreakupList;
    private String mMerchantId, mSurl, mFurl, key, salt, mFirstName, mProductInfo, mAmount,
            mEmail, mPhone;
    private ApiRequest mApiRequest;
    private FeePaymentActivity mActivity;
    private LoadingAnimation mLoading;
    /**
     * Taken from the last successful fee load and sent as class_id and year_id in the payment
     * request; they are still empty strings if no load has succeeded.
     */
    private String mClassId = "",
            mYearId = "";
    /**
     * Relative path from the Razorpay payment parameters, appended to the base URL in
     * callRazorPayResponseApi; it is only set once a Razorpay payment has been started.
     */
    private String mRazorCallback = "";
    private HandleVolleyError mHandle;
    private View mView;
    private SharedPreferences mPrefs;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    /**
     * Holds zero or one summary: each fee response clears it, and only the success path adds a
     * single FeeList.
     */
    private List<FeeList> mFeeListList;
    private PaytmPGService mPaytmService;
    private String mKey, mSalt, mTxnId, mValue;

    public FeeParticularFragment() {
        // Required empty public constructor
    }

    /**
     * Relies on onAttach having already set mActivity, which the fragment lifecycle runs before
     * onCreateView; initializeViews must come first because it creates the helpers used on the
     * next lines.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_fee_particulars, container, false);
        initializeViews();
        // Preloads Razorpay checkout before any payment is started, so that opening it later does
        // not begin from nothing.
        Checkout.preload(mActivity.getApplicationContext());
        // When offline only an alert is shown; no adapter is set, so the list stays empty.
        if (mCheck.isNetworkAvailable(mActivity))
            callFeeParticularsApi();
        else
            mDisplay.displayAlert(mActivity,"Network connection unavailable!\nPlease check your network connection...");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        return mView;
    }

    /**
     * Needs mView inflated and mActivity attached, since every lookup and helper here uses them.
     */
    private void initializeViews(){
        mTextViewGrandTotal = (TextView) mView.findViewById(R.id.fragment_fee_particulars_grand_total);
        mTextViewTotalPaid = (TextView) mView.findViewById(R.id.fragment_fee_particulars_total_paid);
        mTextViewTotalBalance = (TextView) mView.findViewById(R.id.fragment_fee_particulars_total_balance);
        mTextViewTotalRupee = (TextView) mView.findViewById(R.id.fragment_fee_particulars_textview_total_rupee);
        mTextViewPaidRupee = (TextView) mView.findViewById(R.id.fragment_fee_particulars_textview_paid_rupee);
        mTextViewBalanceRupee = (TextView) mView.findViewById(R.id.fragment_fee_particulars_textview_balance_rupee);
        // A null typeface makes these labels fall back to the default typeface.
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
        // The default preferences supply student_id, user_id, current_year, user_email and
        // user_phone, which the later requests read.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

    }

    /**
     * Posts the student id and parent login id to the fee list URL, then fills mFeeListList,
     * mBreakupList, mClassId, mYearId and the header totals from the response.
     */
    private void callFeeParticularsApi(){
        mLoading.startAnim(mActivity);
        HashMap<String, String> params = new HashMap<>();
        Log.d("stu_id",mPrefs.getString("student_id",""));
        params.put("studentid", mPrefs.getString("student_id",""));
        params.put("parent_login_id", mPrefs.getString("user_id",""));
        mApiRequest.getApiResponse(mActivity, params, Singleton.getInstance().getUrlFeeList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("fee_particulars", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Cleared before the status check, so a failed or empty response leaves no
                    // stale summary for callPaymentApi to act on.
                    mFeeListList.clear();
                    // Only a "success" status is parsed; any other status shows the server's msg
                    // text.
                    if (obj.getString("status").equals("success")){
                        JSONObject parentSchoolFees = obj.getJSONObject("currentfeelist");
                        // A schoolfee array instead of an object means no fee structure is set;
                        // returning here also skips the adapter below, so mFeeListList stays
                        // empty.
                        if (parentSchoolFees.get("schoolfee") instanceof JSONArray) {
                            mDisplay.displayAlert(mActivity, "Your fee structure has not been fixed yet...");
                            return;
                        }
                        JSONObject parentSchoolFee = parentSchoolFees.getJSONObject("schoolfee");
                        FeeList feeList = new FeeList();
                        feeList.setGrandTotal(parentSchoolFee.getString("grandtotal"));
                        feeList.setFeeAmt(parentSchoolFee.getString("feeamount"));
                        feeList.setTotalBalance(parentSchoolFee.getString("totalbalance"));
                        feeList.setTotalPaid(parentSchoolFee.getString("totalpaid"));
                        // Stage and opted are not sent by this endpoint, so they are stored blank.
                        feeList.setStage("");
                        feeList.setOpted("");
                        feeList.setCanPay(parentSchoolFee.getString("can_pay"));
                        feeList.setFeesPaid(parentSchoolFee.getString("paid_fee"));
                        feeList.setLastDate(parentSchoolFee.getString("fee_msg"));
                        feeList.setClassName(parentSchoolFee.getString("class_name"));
                        feeList.setYearName(parentSchoolFee.getString("academic_year"));
                        // Kept in fields because the payment request later sends these ids.
                        mClassId = parentSchoolFee.getString("class_id");
                        mYearId = parentSchoolFee.getString("year_id");
                        mFeeListList.add(feeList);
                        // The breakup array is read before the old rows are cleared, so if it is
                        // absent the JSONException leaves the previous breakup in place while the
                        // new summary is already in the list.
                        JSONArray parentComponents = parentSchoolFee.getJSONArray("fee_breakup");
                        mBreakupList.clear();
                        Component breakup;
                        for (int j = 0; j < parentComponents.length(); j++) {
                            breakup = new Component();
                            JSONObject brk = parentComponents.getJSONObject(j);
                            breakup.setFeeName(brk.getString("fee_name"));
                            breakup.setAmount(brk.getString("amount"));
                            mBreakupList.add(breakup);
                        }

                        // Paid and balance fall back to 0 when the server sends the literal string
                        // "null"; for example totalpaid "null" and totalbalance "1500" make the
                        // header show " 0" and " 1500".
                        int listTotal = 0,paidTotal = 0,balanceTotal = 0;
                        listTotal = Integer.parseInt(parentSchoolFee.getString("grandtotal"));
                        paidTotal += !parentSchoolFee.getString("totalpaid").equals("null") ?
                                Integer.parseInt(parentSchoolFee.getString("totalpaid")) : 0;
                        balanceTotal += !parentSchoolFee.getString("totalbalance").equals("null") ?
                                Integer.parseInt(parentSchoolFee.getString("totalbalance")) : 0;

                        // The leading space keeps the number apart from the rupee label beside it.
                        mTextViewGrandTotal.setText(" "+listTotal);
                        mTextViewTotalPaid.setText(" "+paidTotal);
                        mTextViewTotalBalance.setText(" "+balanceTotal);

                        // The header is revealed only after a full successful parse.
                        mTopLayout.setVisibility(View.VISIBLE);
                    }else
                        mDisplay.displayAlert(mActivity,obj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter below is still set after this alert, so the list shows whatever
                    // mFeeListList holds at that point.
                    mDisplay.displayAlert(mActivity,"Something went wrong!\nPlease try again...");
                }
                // Runs after success, after a non-success status and after a JSON error; the
                // fragment itself is handed to the adapter together with the current summary list.
                FeeListAdapter adapter = new FeeListAdapter(mActivity,mFeeListList,FeeParticularFragment.this);
                mListView.setAdapter(adapter);

            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity,error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast is what ties the fragment to FeePaymentActivity; its methods
        // callFeeParticularsApi and setupViewPager are used after verification.
        mActivity = (FeePaymentActivity)context;
    }

    /**
     * Asks the school fee payment URL for gateway parameters and opens Paytm or Razorpay according
     * to payment_param.pg_type; any other pg_type does nothing after the loading animation stops.
     */
    private void callFeePaymentApi(int amount){
        mLoading.startAnim(mActivity);
        try {
            Log.d("student_id",mPrefs.getString("student_id",""));

            JSONObject params = new JSONObject();
            params.put("studentid",mPrefs.getString("student_id",""));
            params.put("year",mPrefs.getString("current_year",""));
            params.put("paytype","paytm");
            JSONArray feeTypeArr = new JSONArray();
            PackageInfo packageInfo = null;
            try {
                // The app's version name is read from the package manager and sent as "version"
                // with source "android".
                packageInfo =mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String version = packageInfo.versionName;

            HashMap<String,String> postparams = new HashMap<>();
            postparams.put("studentid",mPrefs.getString("student_id",""));
            postparams.put("parent_login_id",mPrefs.getString("user_id",""));
            // Year and class ids come from the last fee load, so this request depends on
            // callFeeParticularsApi having succeeded.
            postparams.put("year_id",mYearId);
            postparams.put("class_id",mClassId);
            postparams.put("source","android");
            postparams.put("version",version);
            Log.d("checkPayment params:", postparams.toString());
            mApiRequest.getApiResponse(mActivity,postparams,Singleton.getInstance().getUrlSchoolFeePayment(), new VolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    mLoading.stopAnim();
                    Log.d("payment_response",response);

                    try {
                        JSONObject obj = new JSONObject(response);
                        // A response without payment_param throws here and is only printed; the
                        // animation has already stopped, so the user sees no message.
                        JSONObject payment_param = obj.getJSONObject("payment_param");
                        if (payment_param.getString("pg_type").equals("paytm")) {
                            HashMap<String, String> paramMap = new HashMap<String, String>();
                            paramMap.put("MID", payment_param.getString("paytmMID"));
                            paramMap.put("ORDER_ID", payment_param.getString("orderID"));
                            paramMap.put("CUST_ID", payment_param.getString("custID"));
                            paramMap.put("CHANNEL_ID", payment_param.getString("paytmCHANNEL"));
                            paramMap.put("TXN_AMOUNT", payment_param.getString("amount"));
                            paramMap.put("WEBSITE", payment_param.getString("paytmWEBSITE"));
                            paramMap.put("INDUSTRY_TYPE_ID", payment_param.getString("paytmRETAIL"));
                            paramMap.put("CALLBACK_URL", payment_param.getString("paytmCallback"));
                            paramMap.put("CHECKSUMHASH", payment_param.getString("checkSum"));
                            Log.d("paytm post params", payment_param.getString("orderID") + ", " +
                                    payment_param.getString("paytmMID") + ", " +
                                    payment_param.getString("amount") + ", " +
                                    payment_param.getString("paytmCallback"));
                            // The order is built entirely from server values, including the
                            // transaction token; the app computes nothing for the amount or order
                            // id.
                            PaytmOrder Order = new PaytmOrder(payment_param.getString("orderID"),
                                    payment_param.getString("paytmMID"),
                                    payment_param.getString("paytmToken"),
                                    payment_param.getString("amount"),
                                    payment_param.getString("paytmCallback"));
                            TransactionManager transactionManager = new TransactionManager(Order, new PaytmPaymentTransactionCallback() {
                                @Override
                                public void onTransactionResponse(Bundle bundle) {
                                    Log.d("paytm: ", bundle.toString());
                                    // Cancellation is detected only by STATUS TXN_FAILURE together
                                    // with this exact RESPMSG text; any other bundle, other
                                    // failures included, is sent to the server for verification.
                                    if (bundle.getString("STATUS").equals("TXN_FAILURE") &&
                                            bundle.getString("RESPMSG").equals("User has not completed transaction.")) {
                                        mDisplay.displayAlert(mActivity, "Your transaction was cancelled...");
                                    } else {
                                        HashMap<String, String> postParams = new HashMap<>();
                                        // Each bundle extra is turned into a string and posted as
                                        // its own form field, so the server receives the gateway's
                                        // keys unchanged.
                                        for (String key : bundle.keySet()) {
                                            postParams.put(key, bundle.get(key).toString());
                                        }
                                        callPaytmResponseApi(postParams);
                                    }
                                }

                                // This callback and the others below only print to standard
                                // output; the user sees no dialog for these outcomes.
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
                            // Use the Paytm staging gateway in test mode
                            if (payment_param.getString("mode").equals("test")) {
                                transactionManager.setShowPaymentUrl("https://securegw-stage.paytm.in/theia/api/v1/showPaymentPage");
                            }
                            // With app invoke off, the SDK does not hand off to the Paytm app and
                            // runs its own payment flow.
                            transactionManager.setAppInvokeEnabled(false);
                            // The request code lets a result that comes back as an activity result
                            // be matched in onActivityResult.
                            transactionManager.startTransaction(mActivity, paytmRequestCode);
                        } else if (payment_param.getString("pg_type").equals("razorpay")) {
                            // Saved now because the Razorpay result arrives later, through
                            // checkRazorResponse, and its verification URL needs this path.
                            mRazorCallback = payment_param.getString("razor_callback");
                            TAG = FeeParticularFragment.class.getSimpleName();
                            final Activity activity = mActivity;
                            final Checkout razorCheckout = new Checkout();

                            try {
                                JSONObject options = new JSONObject();
                                options.put("name", payment_param.getString("name"));
                                options.put("description", "School Fees");
                                options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
                                options.put("currency", payment_param.getString("currency"));
                                // The amount string is passed through from the server unchanged;
                                // Razorpay reads amount in the currency's smallest unit.
                                options.put("amount", payment_param.getString("amount"));
                                options.put("order_id", payment_param.getString("razor_oid"));
                                JSONObject preFill = new JSONObject();
                                // Prefill comes from preferences and is blank when those keys were
                                // never stored.
                                preFill.put("email", mPrefs.getString("user_email", ""));
                                preFill.put("contact", mPrefs.getString("user_phone", ""));
                                options.put("prefill", preFill);
                                // The API key id is supplied per payment by the server, not built
                                // into the app.
                                razorCheckout.setKeyID(payment_param.getString("razor_apikey"));
                                /**
                                 * Pass your payment options to the Razorpay Checkout as a JSONObject
                                 */
                                razorCheckout.open(activity, options);
                            } catch (Exception e) {
                                // Any failure while building options or opening checkout shows as
                                // a short toast with the exception message.
                                Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Network and HTTP errors go to the shared Volley error handler after the
                    // animation stops.
                    mLoading.stopAnim();
                    mHandle.handleError(mActivity,error);

                }
            });

        } catch (JSONException e) {
            // Reached when building the request body throws a JSONException, before any request is
            // sent.
            e.printStackTrace();
            mDisplay.displayAlert(mActivity,"Something went wrong!\nPlease try again...");

        }

    }

    /**
     * A payment starts only when the loaded summary has can_pay equal to "1" and a balance above
     * zero; a "null" balance counts as 0, as the loader shows it. The summary must be loaded
     * first, because get(0) on an empty list throws IndexOutOfBoundsException. When offline,
     * nothing happens.
     */
    public void callPaymentApi(){
        // Example: can_pay "1" and totalbalance "250.50" parse to 250.5, which is above 0, so
        // payment proceeds; a balance of "0" or "null" stops here.
        if (mFeeListList.get(0).getCanPay().equals("1") && !mFeeListList.get(0).getTotalBalance().equals("null") &&
                Double.parseDouble(mFeeListList.get(0).getTotalBalance()) > 0) {
            if (mCheck.isNetworkAvailable(mActivity))
            {
                // Fee amount is parsed as a whole number, so it must be an integer string such as
                // "1500".
                int amount = Integer.parseInt(mFeeListList.get(0).getFeeAmt());
                callFeePaymentApi(amount);
            }
        }
    }

    protected String concatParams(String key, String value) {
        // Builds one form pair ending in "&"; for example ("a", "1") gives "a=1&", so joined pairs
        // leave a trailing ampersand.
        return key + "=" + value + "&";
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the Paytm request code and non-null data are handled; other
        // requests pass through untouched.
        if (requestCode == paytmRequestCode && data != null) {
            System.out.println("paytm response: " + data.getStringExtra("nativeSdkForMerchantMessage")
                    + data.getStringExtra("response"));
            try {
                // The "response" extra is parsed as JSON and each key is flattened to a string
                // form field for verification.
                JSONObject response = new JSONObject(data.getStringExtra("response"));
                Iterator<?> keys = response.keys();
                HashMap<String, String> params = new HashMap<String, String>();
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    params.put(key, response.get(key).toString());
                }
                callPaytmResponseApi(params);
            } catch (JSONException e) {
                e.printStackTrace();
                // When the extra is not valid JSON, the raw response text is shown to the user
                // instead.
                mDisplay.displayAlert(mActivity,data.getStringExtra("response"));
            }
        }
    }

    /**
     * Shows the breakup rows from the last successful load in an untitled dialog; before any load
     * the list is empty.
     */
    public void displayFeeBreakup(){
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_fee_breakup);
        TextView textView = (TextView)dialog.findViewById(R.id.dialog_box_fee_breakup_title);
        textView.setText("Fee Breakup");
        ListView listView = (ListView)dialog.findViewById(R.id.dialog_box_fee_breakup_listview);
        FeeBreakupAdapter adapter = new FeeBreakupAdapter(mActivity,mBreakupList);
        listView.setAdapter(adapter);
        dialog.show();
        // Width is set after show() so that it applies to the window being displayed, stretching
        // the dialog across the screen.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Posts the Paytm result to the verification URL with its own StringRequest; getParams returns
     * the map so Volley sends it as a URL-encoded form body.
     */
    private void callPaytmResponseApi(final HashMap<String,String> params){
        mLoading.startAnim(mActivity);
        StringRequest stringRequest=new StringRequest(Request.Method.POST,Singleton.getInstance().getUrlPaytmResponse(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("response", response);
                try {
                    final JSONObject obj = new JSONObject(response);
                    // Status "yes" means verified; both outcomes use a dialog that cannot be
                    // cancelled, and OK reloads the fee list through the host activity.
                    if (obj.getString("status").equals("yes")){
                        new AlertDialog.Builder(mActivity).setCancelable(false).
                                setTitle("Success!!!").setMessage("Your payment was completed successfully.\nYou can check your payment history in Fee History.").
                                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mActivity.callFeeParticularsApi();
                                    }
                                }).show();
                    }else {
                        new AlertDialog.Builder(mActivity).setCancelable(false).
                                setTitle("Failed...").setMessage(obj.getString("msg")).
                                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mActivity.callFeeParticularsApi();
                                    }
                                }).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable verification reply may still follow a real charge, so the
                    // message tells the user to contact support instead of retrying.
                    mDisplay.displayAlert(mActivity,"Some error occurred. If your amount was deducted, please contact our support team.");
                }


            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity,error);
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Each verification call builds its own request queue, stopped once its request finishes.
        final RequestQueue requestQueue = Volley.newRequestQueue(mActivity);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Stopping the queue after its single request ends releases the worker threads
                // this call created.
                requestQueue.stop();
            }
        });

        stringRequest.setShouldCache(false);
        // Thirty-second timeout with zero retries, so the verification POST is never sent twice
        // for the same payment.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Entry point for the Razorpay outcome: a failure shows "Payment failed..." without contacting
     * the server, and when offline the payment data is not sent anywhere.
     */
    public void checkRazorResponse(PaymentData paymentData,boolean isSuccess){
        if (isSuccess) {
            if (mCheck.isNetworkAvailable(mActivity))
                callRazorPayResponseApi(paymentData);
            else
                mDisplay.displayAlert(mActivity,"Network connection unavailable!\nPlease check your network connection...");

        }else
            mDisplay.displayAlert(mActivity,"Payment failed...");
    }

    /**
     * Posts payment id, order id, signature and student id to the base URL plus "parentapi/" plus
     * mRazorCallback; for a callback path p the URL is base + "parentapi/" + p.
     */
    private void callRazorPayResponseApi(PaymentData paymentData){
        mLoading.startAnim(mActivity);
        Log.d("student_id",mPrefs.getString("student_id",""));
        Log.d("payment data",paymentData.toString());

        HashMap<String,String> params = new HashMap<>();
        params.put("paymentID",paymentData.getPaymentId());
        params.put("orderID",paymentData.getOrderId());
        params.put("signature",paymentData.getSignature());
        params.put("student_id",mPrefs.getString("student_id",""));
        mApiRequest.getApiResponse(mActivity, params, Singleton.getInstance().getUrlBase() + "parentapi/"
                + mRazorCallback, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("razor response",response);
                try {
                    final JSONObject obj = new JSONObject(response);
                    // Same "yes" rule as the Paytm path, but OK here rebuilds the activity's view
                    // pager instead of reloading the fee list.
                    if (obj.getString("status").equals("yes")){
                        new AlertDialog.Builder(mActivity).setCancelable(false).
                                setTitle("Success!!!").setMessage("Your payment was completed successfully.\nYou can check your payment history in Fee History.").
                                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mActivity.setupViewPager();
                                    }
                                }).show();
                    }else {
                        new AlertDialog.Builder(mActivity).setCancelable(false).
                                setTitle("Failed...").setMessage(obj.getString("msg")).
                                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mActivity.setupViewPager();
                                    }
                                }).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed leaves the result unknown, so the user is told
                    // to contact support if money was taken.
                    mDisplay.displayAlert(mActivity,"Some error occurred. If your amount was deducted, please contact our support team.");
                }

            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity,error);
            }
        });
    }

}
