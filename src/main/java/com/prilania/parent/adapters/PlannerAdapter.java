/*
 * Serves a list of PlannerBean items to a list view, one row per item, with positions as ids.
 * getView inflates a row or reuses a recycled one, keeps a holder in the view's tag, and looks up
 * the row's four text views.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.PlannerBean;

import java.util.List;

public class PlannerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; getCount and getItem read it directly, so its size bounds valid
     * positions.
     */
    private List<PlannerBean> mPlannerBeanList;
    private LayoutInflater mLayoutInflater;

    public PlannerAdapter(Context mContext, List<PlannerBean> mBeen) {
        this.mContext = mContext;
        this.mPlannerBeanList = mBeen;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mPlannerBeanList.size();
    }

    @Override
    public PlannerBean getItem(int i) {
        return mPlannerBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        HViewHolder hViewHolder = null;

        if (view == null) {
            // The parent is passed so its layout params apply, with attach set to false because
            // the list view adds the row itself.
            view = mLayoutInflater.inflate(R.layout.list_item_planner, viewGroup, false);
            hViewHolder = new HViewHolder();
            view.setTag(hViewHolder);
        }else{
            hViewHolder = (HViewHolder) view.getTag();
        }

        // Lookups run on every call, so the holder always refers to the views of the row being
        // returned.
        hViewHolder.txtDateMonth = (TextView) view.findViewById(R.id.list_item_planner_textView_date_month);
        hViewHolder.txtActivityName = (TextView) view.findViewById(R.id.list_item_planner_textView_activity_name);
        hViewHolder.txtActivityDetails = (TextView) view.findViewById(R.id.list_item_planner_textView_activity_details);
        hViewHolder.txtLevel = (TextView) view.findViewById(R.id.list_item_planner_textView_level);

        return view;
    }

    /**
     * view holder pattern
     */
    private class HViewHolder {
        public TextView txtDateMonth;
        public TextView txtActivityName;
        public TextView txtActivityDetails;
        public TextView txtLevel;
    }
}
