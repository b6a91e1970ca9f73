/*
 * Shows one row per subject with its marks, total and result. Alternate rows are shaded. Marks and
 * result turn red when the marks parse as a number below 35. Items are read by position and the
 * item id is the position. Views are found again on each bind through a holder kept on the tag.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.MarksBean;

import java.util.List;

import org.joda.time.DateTimeComparator;

public class MarksListAdapter extends BaseAdapter {
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
    private List<MarksBean> mMarksList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public MarksListAdapter(Context context, List<MarksBean> timeList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mMarksList = timeList;
    }

    @Override
    public int getCount() {
        return mMarksList.size();
    }

    @Override
    public MarksBean getItem(int i) {
        return mMarksList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;
        if(view == null){
            // Inflated without a parent, so the root element's layout attributes from the file are
            // not kept.
            view = mLayoutInflater.inflate(R.layout.list_item_subjects_marks,null);
            holder = new HViewHolder();
            view.setTag(holder);
        }
        else{
            holder = (HViewHolder) view.getTag();
        }
        holder.mainLayout = (LinearLayout) view.findViewById(R.id.list_item_subjects_marks_mainlayout);
        holder.txtSubject = (TextView) view.findViewById(R.id.list_item_subjects_marks_textview_subject);
        holder.txtMarks = (TextView) view.findViewById(R.id.list_item_subjects_marks_textview_marks);
        holder.txtTotal = (TextView) view.findViewById(R.id.list_item_subjects_marks_textview_total);
        holder.txtResult = (TextView) view.findViewById(R.id.list_item_subjects_marks_textview_result);
        MarksBean bean = mMarksList.get(i);
        holder.txtSubject.setText(bean.getSubject());
        // Marks are passed as a string, which the colour check below also reads.
        holder.txtMarks.setText(bean.getMarks());
        // Total and result are shown as the bean gives them, with no formatting.
        holder.txtTotal.setText(bean.getTotal());
        holder.txtResult.setText(bean.getResult());
        // Even positions get the grey shade and odd ones white, so position 0 is shaded; both
        // branches set a colour, so recycled rows switch correctly.
        if((i % 2) == 0) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
        }
        else{
            holder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // Below 35 turns marks and result red, so "34" and "34.5" are red and "35" is normal.
        // Marks that are not a number, such as "" or "AB", keep the normal colours.
        if(bean.getMarks().matches("\\d+(\\.\\d+)?") && Double.parseDouble(bean.getMarks()) < 35){
            holder.txtMarks.setTextColor(Color.parseColor("#FD2D2E"));
            holder.txtResult.setTextColor(Color.parseColor("#FD2D2E"));
        }
        else{
            // Resets marks and result to their normal colours, so a recycled row that was red does
            // not stay red.
            holder.txtMarks.setTextColor(Color.parseColor("#585858"));
            holder.txtResult.setTextColor(Color.parseColor("#41A24D"));
        }


        return view;
    }

    class HViewHolder{
        TextView txtSubject, txtMarks, txtTotal, txtResult;
        LinearLayout mainLayout;
    }
}
