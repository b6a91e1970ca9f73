/*
 * Lists the fee receipts paid for the selected student in the saved current year. onAttach
 * captures the payment activity, and onCreateView inflates the layout, builds the helpers and,
 * when online, requests the history. The response callback first checks for a deactivation message
 * that logs the parent out. On a "success" status it then parses each receipt into mFeeHistoryList
 * and shows either the list or the empty view. Unlike the album screen, the empty view is only
 * chosen after a success status; other statuses and parse errors leave the views as laid out.
 */
package com.prilania.parent.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.activities.FeePaymentActivity;
import com.prilania.parent.adapters.FeeHistoryAdapter;
import com.prilania.parent.models.FeeHistory;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeHistoryFragment extends Fragment {

    /**
     * Set in onAttach; only FeePaymentActivity can host this fragment.
     */
    private FeePaymentActivity mActivity;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private SharedPreferences mPrefs;
    private View mView;
    /**
     * Filled once per response and handed to the adapter only after the whole array has been
     * parsed.
     */
    private List<FeeHistory> mFeeHistoryList;
    private ListView mListView;
    private TextView mEmptyView;

    public FeeHistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_fee_history, container, false);
        // Must precede the network check, because mCheck and mDisplay are created there.
        initializeViews();

        if (mCheck.isNetworkAvailable(mActivity)) {
            callFeeHistoryApi();
        }
        else {
            mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network connection...");
        }

        return mView;
    }


    private void initializeViews() {

        mListView = (ListView) mView.findViewById(R.id.fragment_fee_history_listview);
        mEmptyView = (TextView) mView.findViewById(R.id.fragment_fee_history_empty_view);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(mActivity);
        mFeeHistoryList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    private void callFeeHistoryApi() {

        // Hidden again in both callbacks.
        mLoading.startAnim(mActivity);

        HashMap<String, String> params = new HashMap<>();
        // The keys differ from the album request, and the year comes from the saved current_year
        // preference, not from arguments.
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("year", mPrefs.getString("current_year", ""));

        mApiRequest.getApiResponse(mActivity, params, Singleton.getInstance().getUrlFeeHistory(),
                new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();
                Log.d("history", response);
                try {
                    JSONObject res = new JSONObject(response);
                    // getString throws when msg is absent, so a response without msg goes straight
                    // to the generic alert, even if it carries a valid list.
                    String message = res.getString("msg");
                    if (message.contains("Parent app deactivated")) {
                        // commit writes synchronously, so the logged-out flags are stored before
                        // the alert is shown; parsing still continues below.
                        mPrefs.edit().putString("is_logged_in", "false")
                                .putString("child_selected", "false").commit();
                        mDisplay.displayAlertAndFinish(mActivity, "Alert!", res.getString("msg"));
                    }

                    String status = res.getString("status");
                    // Only the exact value "success" is accepted here, while the album endpoint
                    // uses "yes".
                    if (status.equals("success")) {
                        JSONArray feeArray = res.getJSONArray("feehistory");
                        // A missing key in any entry throws inside the loop, so the adapter below
                        // is never set, even for entries already parsed.
                        for (int i = 0; i < feeArray.length(); i++) {

                            JSONObject jsonObject = feeArray.getJSONObject(i);
                            FeeHistory history = new FeeHistory();
                            history.setYear(jsonObject.getString("year"));
                            history.setClassname(jsonObject.getString("class_name"));
                            history.setPaydate(jsonObject.getString("receipt_date"));
                            history.setReceiptno(jsonObject.getString("receiptno"));
                            history.setAmount(jsonObject.getString("amountpaid"));
                            history.setViewUrl(jsonObject.getString("receipturl"));
                            history.setDownloadUrl(jsonObject.getString("receiptpdf"));
                            mFeeHistoryList.add(history);
                        }

                        // A success response with an empty feehistory array shows the empty view.
                        if (mFeeHistoryList.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        else {
                            mEmptyView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);

                            FeeHistoryAdapter historyAdapter = new FeeHistoryAdapter(mActivity, mFeeHistoryList);
                            mListView.setAdapter(historyAdapter);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(mActivity, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The loader is stopped before the error is handed to the shared handler, so it
                // closes on failure too.
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host activity throws ClassCastException when the fragment attaches.
        mActivity = (FeePaymentActivity) context;
    }
}
