/*
 * Lists closed support requests for the MyTicketsActivity host, reusing the new-requests layout
 * and its view ids. onCreateView builds three fixed RequestBean entries, each with a raised-on and
 * a closed-on time and no status, and shows them through a ResolvedRequestsAdapter. No data comes
 * from anywhere else, so the rows never change.
 */
package com.prilania.parent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prilania.parent.R;
import com.prilania.parent.activities.MyTicketsActivity;
import com.prilania.parent.adapters.ResolvedRequestsAdapter;
import com.prilania.parent.models.RequestBean;

import java.util.ArrayList;
import java.util.List;

public class ResolvedRequestsFragment extends Fragment {

    private List<RequestBean> mRequests;
    private ListView mListView;
    private View mView;
    private TextView mEmptyView;
    private MyTicketsActivity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is shared with NewRequestsFragment, so the ids looked up in initializeViews
        // must keep their fragment_new_requests names.
        mView = inflater.inflate(R.layout.fragment_new_requests, container, false);
        // Creates mRequests, which the additions below need. Each new view gets a fresh list, so
        // the three rows are never doubled.
        initializeViews();

        RequestBean bean = new RequestBean();
        bean.setTicketid("SAIWEB5324");
        bean.setRaisedon("27-01-2019 02:00 PM");
        bean.setIssuewith("Web Application");
        bean.setComment("This is a test comment");
        bean.setPriority("High");
        bean.setClosedon("28-01-2019 02:00 PM");
        mRequests.add(bean);

        RequestBean bean1 = new RequestBean();
        bean1.setTicketid("SAIWEB5324");
        bean1.setRaisedon("27-01-2019 02:00 PM");
        bean1.setIssuewith("Mobile Application");
        bean1.setComment("This is a test comment");
        bean1.setPriority("Medium");
        bean1.setClosedon("28-01-2019 02:00 PM");
        mRequests.add(bean1);

        RequestBean bean2 = new RequestBean();
        bean2.setTicketid("SAIWEB5324");
        bean2.setRaisedon("27-01-2019 02:00 PM");
        bean2.setIssuewith("Desktop Software");
        bean2.setComment("This is a test comment");
        bean2.setClosedon("28-01-2019 02:00 PM");
        bean2.setPriority("Low");
        mRequests.add(bean2);

        // The adapter receives the activity stored by onAttach, which the framework runs before
        // onCreateView.
        ResolvedRequestsAdapter adapter = new ResolvedRequestsAdapter(mActivity, mRequests);
        mListView.setAdapter(adapter);

        return mView;
    }

    private void initializeViews() {

        mListView = (ListView) mView.findViewById(R.id.fragment_new_requests_listview);
        mEmptyView = (TextView) mView.findViewById(R.id.fragment_new_requests_empty_view);
        mRequests = new ArrayList<>();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is attached to any other activity.
        mActivity = (MyTicketsActivity) context;
    }
}
