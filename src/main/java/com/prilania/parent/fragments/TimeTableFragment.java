/*
 * Shows the timetable periods for one day inside a TimeTableActivity, with one fragment per day
 * position. newInstance stores the zero-based position in the arguments, and onCreate reads it
 * back into pos. onCreateView inflates the layout, builds helpers in initializeViews and, if the
 * network check passes, calls callTimeTableApi. That request sends saved preference values plus
 * day_no = pos + 1, parses the JSON reply into TimeTable items, keeps only allotted periods and
 * then shows either the list or the empty view. onAttach captures the host activity, and the
 * fragment lifecycle runs it before onCreateView, so mActivity is set before any helper uses it.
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
import com.prilania.parent.activities.TimeTableActivity;
import com.prilania.parent.adapters.TimeTableAdapter;
import com.prilania.parent.models.TimeTable;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableFragment extends Fragment {

    private TimeTableActivity mActivity;
    private View mView;
    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Zero-based day position taken from the arguments; both the request and the reply key use pos
     * + 1, so position 0 asks for and reads day "1".
     */
    private int pos;
    private List<TimeTable> mTimeTableList;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private SharedPreferences mPrefs;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;

    /**
     * sdf1 parses the server's 24-hour "HH:mm:ss" strings, and sdf2 reformats them as 12-hour text
     * with an AM/PM marker.
     */
    private SimpleDateFormat sdf1, sdf2;

    public TimeTableFragment() {}

    /**
     * Stores the position under the "position" key, so onCreate can restore pos from the arguments
     * even when the fragment is recreated.
     */
    public static TimeTableFragment newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("position", pos);
        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments pos stays 0, so the fragment asks for day 1.
        if (getArguments() != null)
            pos = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_time_table, container, false);
        initializeViews();
        // With no network the request is skipped and only the alert is shown, so the list and the
        // empty view stay as inflated.
        if (mCheck.isNetworkAvailable(mActivity))
            callTimeTableApi();
        else
            mDisplay.displayAlertAndFinish(mActivity, "Oops!", "Network connection unavailable!\nPlease check your network connection...");
        return mView;
    }

    /**
     * Must run before callTimeTableApi, because the request uses mLoading, mPrefs, mApiRequest and
     * mTimeTableList, which are built here.
     */
    private void initializeViews() {
        mListView = mView.findViewById(R.id.fragment_time_table_listview);
        mEmptyView = mView.findViewById(R.id.fragment_time_table_empty_view);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(mActivity);
        mLoading = new LoadingAnimation(mActivity);

        mTimeTableList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

        sdf1 = new SimpleDateFormat("HH:mm:ss");
        sdf2 = new SimpleDateFormat("hh:mm aa");
    }

    private void callTimeTableApi() {
        mLoading.startAnim(mActivity);
        HashMap<String, String> params = new HashMap<>();
        // Any missing preference is sent as an empty string rather than left out.
        params.put("parent_login_id", mPrefs.getString("user_id",""));
        params.put("section_id", mPrefs.getString("student_section_id",""));
        params.put("day_no", String.valueOf(pos+1));
        params.put("student_id", mPrefs.getString("student_id",""));
        params.put("year_id", mPrefs.getString("current_year_id",""));
        params.put("school_id", mPrefs.getString("school_id",""));
        mApiRequest.getApiResponse(mActivity, params, Singleton.getInstance().getUrlTimeTable(), new VolleyResponseListener() {
            @Override
            public void onResponse(String message) {
                mLoading.stopAnim();
                Log.d("time table",message);
                try {
                    JSONObject obj = new JSONObject(message);
                    // The reply is an object keyed by the requested day number and holds a
                    // "periods" array; a missing key or array throws JSONException and skips all
                    // parsing.
                    JSONObject day = obj.getJSONObject(String.valueOf(pos+1));
                    JSONArray arr = day.getJSONArray("periods");
                    if (arr.length() > 0) {
                        mTimeTableList.clear();
                        for (int j = 0; j < arr.length(); j++) {
                            JSONObject period = arr.getJSONObject(j);
                            TimeTable timeTable = new TimeTable();
                            timeTable.setId(period.getString("id"));
                            try {
                                // For example, "13:45:00" parses with sdf1 and prints through sdf2
                                // as "01:45 PM" in an English locale; if a time fails to parse,
                                // the period is still built, and the time that failed stays unset.
                                timeTable.setFromTime(sdf2.format(sdf1.parse(period.getString("from_time"))));
                                timeTable.setToTime(sdf2.format(sdf1.parse(period.getString("to_time"))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            timeTable.setType(period.getString("period_type"));
                            timeTable.setSubject(period.getString("subject_short"));
                            timeTable.setIsAlloted(period.getString("is_alloted"));
                            timeTable.setPeriod(period.getString("period_name"));
                            // Only periods whose is_alloted is exactly "1" are listed.
                            if (timeTable.getIsAlloted().equals("1"))
                                mTimeTableList.add(timeTable);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop, but periods already added stay in the list and
                    // are still shown below.
                    e.printStackTrace();
                }

                // The list and the empty view are toggled as a pair, so exactly one of them ends
                // up visible after a reply.
                if (mTimeTableList.isEmpty()) {
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    TimeTableAdapter adapter = new TimeTableAdapter(mActivity,mTimeTableList);
                    mListView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // Error display is delegated to HandleVolleyError, and the list and empty view are
                // left unchanged.
                mHandle.handleError(mActivity, error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a TimeTableActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (TimeTableActivity) context;
    }
}
