/*
 * Loads and shows report cards for the selected student and academic year. On first view it
 * fetches the school's years, preselects the first one and then requests the report cards for that
 * year's id. Tapping the year label either refetches the years, if none are held, or opens a
 * dialog whose choice triggers a new report-card request. The report-card list adapter receives
 * this fragment, so row actions can call callAckApi and downloadReportCard, which work on the same
 * mReportCardList by position. Shared preferences supply the school, parent and student ids, and
 * every request is gated by a network check that shows an alert when offline.
 */
package com.prilania.parent.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.activities.ReportCardListActivity;
import com.prilania.parent.adapters.ReportCardListAdapter;
import com.prilania.parent.adapters.YearAdapter;
import com.prilania.parent.models.Instalment;
import com.prilania.parent.models.ReportCard;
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

public class ReportCardFragment extends Fragment {

    private View mView;
    private ReportCardListActivity mActivity;
    /**
     * Rows for the current year. The list is cleared and refilled by each report-card response
     * whose status is yes, and callAckApi and downloadReportCard index into it by position.
     */
    private List<ReportCard> mReportCardList;
    private TextView mEmptyView;
    private ListView mListView;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private SharedPreferences mPrefs;
    private TextView mTextViewSelectYear;
    /**
     * Academic years returned by the server, stored as Instalment objects with the year in name
     * and its server id in id. The selected flag marks which row the YearAdapter highlights.
     */
    private List<Instalment> mYearsList;
    private ApiRequest mApiRequest;
    /**
     * Stays true until the first non-empty years response. That response auto-selects the first
     * year; later ones open the picker dialog instead.
     */
    private boolean isFirstTime = true;
    private String mSelectedYear = "";
    /**
     * Server id of the chosen year, sent as the year parameter of the report-card request; it is
     * empty until a year is selected.
     */
    private String mSelectedId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reportcard_list, container, false);
        initializeViews();

        // A successful years response also triggers the first report-card request, so this single
        // call loads the whole screen.
        if (mCheck.isNetworkAvailable(mActivity)) {
            callAcademicYearsApi();
        } else {
            mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network connection...");
        }

        mTextViewSelectYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty years list means the first fetch failed, found no years, or has not
                // returned yet. A tap then retries the fetch rather than opening an empty dialog.
                if (mYearsList.isEmpty()) {
                    if (mCheck.isNetworkAvailable(mActivity)) {
                        callAcademicYearsApi();
                    } else {
                        mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network connection...");
                    }
                } else {
                    final Dialog dialog = new Dialog(mActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);
                    ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_instalment_listview);
                    YearAdapter adapter = new YearAdapter(mActivity, mYearsList);
                    listView.setAdapter(adapter);
                    // Clears every selected flag and sets only the tapped row's, so the adapter
                    // highlights one year. The tapped row's id then becomes mSelectedId before
                    // report cards are fetched for it.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(position).getName());

                            for (int i = 0; i < mYearsList.size(); i++) {
                                mYearsList.get(i).setSelected(false);
                            }

                            mYearsList.get(position).setSelected(true);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            mSelectedId = mYearsList.get(position).getId();
                            if (mCheck.isNetworkAvailable(mActivity)) {
                                callReportCardListApi();
                            } else {
                                mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network connection...");
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        return mView;
    }

    /**
     * Called from onCreateView after onAttach has set mActivity, which the helpers and the
     * preferences lookup here need as their context.
     */
    private void initializeViews() {
        mTextViewSelectYear = (TextView) mView.findViewById(R.id.activity_report_card_list_select_year);
        mListView = (ListView) mView.findViewById(R.id.activity_report_card_list_listview);
        mEmptyView = (TextView) mView.findViewById(R.id.activity_report_card_list_empty_view);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(mActivity);

        mReportCardList = new ArrayList<>();
        mYearsList = new ArrayList<>();

        mLoading = new LoadingAnimation(mActivity);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    /**
     * Posts the stored school id to the years endpoint. The loading animation started here is
     * stopped in both the response and the error callback.
     */
    private void callAcademicYearsApi() {
        mLoading.startAnim(mActivity);

        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("school_id", mPrefs.getString("school_id", ""));

        //calling the api
        mApiRequest.getApiResponse(mActivity, postParam, Singleton.getInstance().getUrlGetYears(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();

                Log.d("years", response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Only a message of success is parsed. Any other message leaves the years list
                    // as it was and skips the report-card request, but still falls through to the
                    // adapter setup below.
                    if (jsonObj.getString("message").equals("success")) {
                        JSONArray jsonArr = jsonObj.getJSONArray("result");
                        // Cleared before refilling, so a repeated fetch after a tap does not
                        // duplicate years.
                        mYearsList.clear();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject innerObj = jsonArr.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            instalment.setName(innerObj.getString("year"));
                            instalment.setId(innerObj.getString("id"));
                            mYearsList.add(instalment);
                        }

                        // With no years there is nothing to select or list; a tap on the selector
                        // asks again.
                        if (mYearsList.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            return;
                        }
                        // Example: a first response with years A and B shows "Academic Year : A",
                        // stores A's id and marks only A as selected. The report-card request
                        // below then runs for A.
                        if (isFirstTime) {
                            isFirstTime = false;
                            mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(0).getName());
                            mSelectedYear = mYearsList.get(0).getName();
                            mSelectedId = mYearsList.get(0).getId();

                            for (int i = 0; i < mYearsList.size(); i++) {
                                mYearsList.get(i).setSelected(false);
                            }

                            mYearsList.get(0).setSelected(true);

                        } else {
                            // Reached for every non-empty years response after the first one. The
                            // picker dialog opens, and the report-card request below still runs at
                            // once with the mSelectedId held before the user picks.
                            final Dialog dialog = new Dialog(mActivity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_box_instalment);
                            ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_instalment_listview);
                            YearAdapter adapter = new YearAdapter(mActivity, mYearsList);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(position).getName());

                                    for (int i = 0; i < mYearsList.size(); i++) {
                                        mYearsList.get(i).setSelected(false);
                                    }

                                    mYearsList.get(position).setSelected(true);
                                    mSelectedYear = mYearsList.get(position).getName();
                                    mSelectedId = mYearsList.get(position).getId();
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    if (mCheck.isNetworkAvailable(mActivity)) {
                                        callReportCardListApi();
                                    } else {
                                        mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network connection...");
                                    }
                                }
                            });
                            dialog.show();
                        }
                        // Runs after both branches, so the first load shows the first year's
                        // report cards without any tap.
                        if (mCheck.isNetworkAvailable(mActivity)) {
                            callReportCardListApi();
                        } else {
                            mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network connection...");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(mActivity, "Something went wrong!\nPlease try again...");
                }
                // The report-card request above is asynchronous, so this adapter shows
                // mReportCardList as it is now. On the first load that list is empty until a
                // non-empty report-card response sets a new adapter.
                ReportCardListAdapter adapter = new ReportCardListAdapter(mActivity, mReportCardList, ReportCardFragment.this);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    /**
     * Posts the parent, student, year and school ids and rebuilds the list from examList. It is
     * called after a year choice, after the first years load and after each acknowledgement.
     */
    private void callReportCardListApi() {
        mLoading.startAnim(mActivity);
        String url;

        // Class groups 1 and 2 use the newer report-card endpoint. Any other value, for example a
        // stored class_group of "3" or a missing value read as empty, uses the older one.
        if (mPrefs.getString("class_group", "").equals("1") || mPrefs.getString("class_group", "").equals("2")) {
            url = Singleton.getInstance().getUrlReportCardsNew();
        } else {
            url = Singleton.getInstance().getUrlReportCards();
        }

        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("parent_login_id", mPrefs.getString("user_id", ""));
        postParam.put("student_id", mPrefs.getString("student_id", ""));
        Log.d("year_id", mSelectedId);
        postParam.put("year", mSelectedId);
        postParam.put("school_id", mPrefs.getString("school_id", ""));

        //calling the api
        mApiRequest.getApiResponse(mActivity, postParam, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();

                Log.d("report_card", response);
                // A literal body of null skips parsing, so mReportCardList keeps its previous rows
                // and the empty check below decides what is shown.
                if (!response.equals("null")) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.getString("status").equals("yes")) {
                            //checking for user deactivated
                            if (jsonObj.getString("msg").contains("Parent app deactivated")) {
                                mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                                mDisplay.displayAlertAndFinish(mActivity, "Alert!", jsonObj.getString("msg"));
                            }
                            JSONArray jsonArr = jsonObj.getJSONArray("examList");
                            // The list is cleared only after the status is yes, so a status other
                            // than yes keeps the earlier rows.
                            mReportCardList.clear();
                            if (jsonArr.length() > 0) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject innerObj = jsonArr.getJSONObject(i);
                                    ReportCard reportCard = new ReportCard();
                                    reportCard.setId(innerObj.getString("exam_id"));
                                    reportCard.setName(innerObj.getString("label"));
                                    // The shown date joins the start and end with " - ". For
                                    // example, a start of 01-03 and an end of 05-03 give "01-03 -
                                    // 05-03".
                                    reportCard.setDate(innerObj.getString("exam_start") + " - " + innerObj.getString("exam_end"));
                                    reportCard.setAname(innerObj.getString("ack_by"));
                                    reportCard.setAdate(innerObj.getString("ack"));
                                    reportCard.setViewId(innerObj.getString("view_link"));
                                    reportCard.setReportCardId(innerObj.getString("reportcard_id"));
                                    reportCard.setDownloadPath(innerObj.getString("reportcard_path"));
                                    mReportCardList.add(reportCard);
                                }
                            }

                        } else
                            Toast.makeText(mActivity, "Could not fetch data from server...", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //checking for empty
                if (mReportCardList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    ReportCardListAdapter adapter = new ReportCardListAdapter(mActivity, mReportCardList, ReportCardFragment.this);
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

    /**
     * Acknowledges the report card at position in mReportCardList, so position must be a valid
     * index into the list the adapter is showing. The server's reply is shown verbatim as a toast,
     * then the list is fetched again so the acknowledged-by fields update.
     */
    public void callAckApi(final int position) {
        mLoading.startAnim(mActivity);

        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("parent", mPrefs.getString("user_id", ""));
        postParam.put("student", mPrefs.getString("student_id", ""));
        postParam.put("examination", mReportCardList.get(position).getId());
        postParam.put("reportcard_id", mReportCardList.get(position).getReportCardId());

        //calling the api
        mApiRequest.getApiResponse(mActivity, postParam, Singleton.getInstance().getUrlAcknowledge(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();

                Log.d("ack", response);
                Toast.makeText(mActivity, response, Toast.LENGTH_LONG).show();

                if (mCheck.isNetworkAvailable(mActivity)) {
                    callReportCardListApi();
                } else {
                    mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network connection...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    /**
     * A null or empty path stops here with an alert. Otherwise the path is appended to the base
     * URL with no separator added, so "files/r1.pdf" becomes the base followed by "files/r1.pdf",
     * and the host activity performs the download.
     */
    public void downloadReportCard(int position) {
        String path = mReportCardList.get(position).getDownloadPath();
        if (path == null || path.isEmpty()) {
            mDisplay.displayAlert(mActivity, "Report card not found. Please contact admin...");
            return;
        }
        String url = Singleton.getInstance().getUrlBase() + path;
        mActivity.downloadReportCard(url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to ReportCardListActivity. onAttach runs before
        // onCreateView, which relies on mActivity already being set.
        mActivity = (ReportCardListActivity) context;
    }
}
