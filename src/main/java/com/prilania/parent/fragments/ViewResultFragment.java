/*
 * Shows a report card of marks inside a ReportCardListActivity, built from five fixed MarksBean
 * entries rather than loaded data. onCreateView fills mMarksList and then asks MarksListAdapter
 * for each row view. It adds each row straight into a LinearLayout instead of binding a ListView,
 * so every row is created at once.
 */
package com.prilania.parent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.prilania.parent.R;
import com.prilania.parent.activities.ReportCardListActivity;
import com.prilania.parent.adapters.MarksListAdapter;
import com.prilania.parent.models.MarksBean;

import java.util.ArrayList;
import java.util.List;

public class ViewResultFragment extends Fragment {

    private ReportCardListActivity mActivity;
    private View mView;
    private LinearLayout mLayoutMarks;
    private DonutProgress mProgress;
    private List<MarksBean> mMarksList;

    public ViewResultFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_view_result, container, false);
        initializeViews();

        MarksBean bb0 = new MarksBean();
        bb0.setSubject("English");
        bb0.setMarks("89");
        bb0.setTotal("100");
        bb0.setResult("PASS");
        mMarksList.add(bb0);

        MarksBean bb = new MarksBean();
        bb.setSubject("Maths");
        bb.setMarks("75");
        bb.setTotal("100");
        bb.setResult("PASS");
        mMarksList.add(bb);

        MarksBean bb1 = new MarksBean();
        bb1.setSubject("Hindi");
        bb1.setMarks("13");
        bb1.setTotal("100");
        bb1.setResult("FAIL");
        mMarksList.add(bb1);

        MarksBean bb2 = new MarksBean();
        bb2.setSubject("Social Studies");
        bb2.setMarks("69");
        bb2.setTotal("100");
        bb2.setResult("PASS");
        mMarksList.add(bb2);

        MarksBean bb3 = new MarksBean();
        bb3.setSubject("Science");
        bb3.setMarks("94");
        bb3.setTotal("100");
        bb3.setResult("PASS");
        mMarksList.add(bb3);

        MarksListAdapter adapter = new MarksListAdapter(mActivity, mMarksList);
        // Rows are rebuilt from scratch: existing children are removed, and getView gets a null
        // convertView, so the adapter has to produce a new view for each of the five positions.
        mLayoutMarks.removeAllViews();
        for (int x = 0; x < adapter.getCount(); x++) {
            View v = adapter.getView(x, null, mLayoutMarks);
            mLayoutMarks.addView(v);
        }

        return mView;
    }

    private void initializeViews() {
        mLayoutMarks = mView.findViewById(R.id.fragment_view_result_linearlayout);
        // A new list is made on each onCreateView, so the five entries are not appended twice when
        // the view is recreated.
        mMarksList = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ReportCardListActivity, or this cast throws ClassCastException; the
        // adapter receives it as its context.
        mActivity = (ReportCardListActivity) context;
    }
}
