/*
 * Binds a list of TrackWorkBean entries to rows showing a completion date, the module name, its
 * level and one line listing the sub-modules with their lessons. Each bind reuses a row or
 * inflates a new one and writes the entry's date and module. It then maps the level code to a
 * label and colour. Finally it joins the entry's sub-track list into a single text line, or hides
 * that line when the list is empty.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.TrackWorkBean;

import java.util.List;

public class TrackWorkAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<TrackWorkBean> mTrackWorkBeanList;

    public TrackWorkAdapter(Context context, List<TrackWorkBean> list) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mTrackWorkBeanList = list;
    }

    @Override
    public int getCount() {
        return mTrackWorkBeanList.size();
    }

    @Override
    public TrackWorkBean getItem(int position) {
        return mTrackWorkBeanList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;
        if (view == null) {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // parameters to the row without adding it to the parent.
            view = mLayoutInflater.inflate(R.layout.list_item_curriculum, viewGroup,
                    false);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtCompletedDate = (TextView) view.findViewById(R.id.list_item_curriculum_textView_date_month);
        holder.txtModuleName = (TextView) view.findViewById(R.id.list_item_curriculum_textView_activity);
        holder.txtSubModule = (TextView) view.findViewById(R.id.list_item_curriculum_textView_sub_activity);
        holder.txtLevel = (TextView) view.findViewById(R.id.list_item_curriculum_textView_level);

        // The completed date is shown as delivered, with no reformatting.
        holder.txtCompletedDate.setText(mTrackWorkBeanList.get(i).getCompletedDate());
        holder.txtModuleName.setText("Module: "+mTrackWorkBeanList.get(i).getModuleName());

        // Level codes "0", "1" and "2" map to Low, Medium and High, each with its own colour. Any
        // other code clears the level text.
        if (mTrackWorkBeanList.get(i).getLevel().equalsIgnoreCase("0")) {
            holder.txtLevel.setText("Level: Low");
            holder.txtLevel.setTextColor(Color.parseColor("#048633"));
        } else if (mTrackWorkBeanList.get(i).getLevel().equalsIgnoreCase("1")) {
            holder.txtLevel.setText("Level: Medium");
            holder.txtLevel.setTextColor(Color.parseColor("#ff8109"));
        } else if (mTrackWorkBeanList.get(i).getLevel().equalsIgnoreCase("2")) {
            holder.txtLevel.setText("Level: High");
            holder.txtLevel.setTextColor(Color.parseColor("#cc0000"));
        } else {
            holder.txtLevel.setText("");
        }

        // An empty sub-track list hides the line. A non-empty list sets it VISIBLE again, which
        // matters when a reused row had it hidden.
        if(mTrackWorkBeanList.get(i).getmSubTrackBeanList().isEmpty()) {
            holder.txtSubModule.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            // Each entry is written as "subModule - lesson", with ", " after every entry except
            // the last. The single-entry and last-entry branches append the same text. For
            // sub-modules A and B with lessons 1 and 2, the line reads Sub Module: A - 1, B - 2.
            for (int j = 0; j < mTrackWorkBeanList.get(i).getmSubTrackBeanList().size(); j++) {
                if(mTrackWorkBeanList.get(i).getmSubTrackBeanList().size()==1) {
                    sb.append(mTrackWorkBeanList.get(i).getmSubTrackBeanList().get(j).getSubModule() + " - " + mTrackWorkBeanList.get(i).getmSubTrackBeanList().get(j).getLesson());
                } else if(j==mTrackWorkBeanList.get(i).getmSubTrackBeanList().size()-1) {
                    sb.append(mTrackWorkBeanList.get(i).getmSubTrackBeanList().get(j).getSubModule() + " - " + mTrackWorkBeanList.get(i).getmSubTrackBeanList().get(j).getLesson());
                } else {
                    sb.append(mTrackWorkBeanList.get(i).getmSubTrackBeanList().get(j).getSubModule() + " - " + mTrackWorkBeanList.get(i).getmSubTrackBeanList().get(j).getLesson());
                    sb.append(", ");
                }
            }
            holder.txtSubModule.setVisibility(View.VISIBLE);
            holder.txtSubModule.setText("Sub Module: "+sb.toString());
        }
        return view;
    }

    /**
     * Holds the row's text views between binds.
     */
    private class HViewHolder {
        TextView txtCompletedDate, txtModuleName, txtSubModule, txtLevel;
    }
}
