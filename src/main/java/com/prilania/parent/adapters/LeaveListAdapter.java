/*
 * Shows leave requests as rows. Each row has the from and to dates as given and the applied-on
 * date reformatted for display. It also has a status label with an icon and colour chosen from the
 * status text. Items are read by position and the item id is the position. A holder rides on the
 * view tag, while each view is looked up again on every bind.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.LeaveBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class LeaveListAdapter extends BaseAdapter {
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
    private List<LeaveBean> mLeaveList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public LeaveListAdapter(Context context, List<LeaveBean> timeList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mLeaveList = timeList;
    }

    @Override
    public int getCount() {
        return mLeaveList.size();
    }

    @Override
    public LeaveBean getItem(int i) {
        return mLeaveList.get(i);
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
            view = mLayoutInflater.inflate(R.layout.list_item_leave,null);
            holder = new HViewHolder();
            view.setTag(holder);
        }
        else{
            holder = (HViewHolder) view.getTag();
        }

        holder.img = (ImageView) view.findViewById(R.id.list_item_leave_imageview_status);
        holder.txtFromDate = (TextView) view.findViewById(R.id.list_item_leave_textview_from);
        holder.txtToDate = (TextView) view.findViewById(R.id.list_item_leave_textview_to);
        holder.txtAppliedOn = (TextView) view.findViewById(R.id.list_item_leave_textview_applied_date);
        holder.txtStatus = (TextView) view.findViewById(R.id.list_item_leave_textview_status);
        LeaveBean bean = mLeaveList.get(i);
        // From and to dates are shown exactly as the bean holds them, with no parsing.
        holder.txtFromDate.setText("From: "+bean.getFromDate());
        holder.txtToDate.setText("  To: "+bean.getToDate());
        try {
            // Reparses the added date from numeric day-month-year with 12-hour time into day, full
            // month name and year. Both formats use the default locale for month names and AM/PM
            // markers. On a parse failure, the added date is shown as the server sent it.
            holder.txtAppliedOn.setText("Applied on: "+(new SimpleDateFormat("dd MMMM yyyy hh:mm aa").format(new SimpleDateFormat("dd-MM-yyyy hh:mm aa").parse(bean.getAddedDate()))));
        } catch (ParseException e) {
            // The stack trace is printed before the fallback text is set, so a bad date still
            // yields a filled row.
            e.printStackTrace();
            holder.txtAppliedOn.setText("Applied on: "+bean.getAddedDate());
        }
        // The status text itself is shown, whatever its value.
        holder.txtStatus.setText(bean.getStatus());
        // PENDING shares the reject icon and colour with REJECTED; the match is exact and
        // case-sensitive, so "Pending" matches neither branch.
        if(bean.getStatus().equals("PENDING") || bean.getStatus().equals("REJECTED")){
            holder.img.setImageResource(R.mipmap.ic_reject);
            holder.txtStatus.setTextColor(Color.parseColor("#FE3018"));
        }
        else if(bean.getStatus().equals("APPROVED")){
            holder.img.setImageResource(R.mipmap.ic_approve);
            holder.txtStatus.setTextColor(Color.parseColor("#1BA51E"));
        }

        return view;
    }

    class HViewHolder{
        ImageView img;
        TextView txtFromDate, txtToDate, txtAppliedOn, txtStatus;

    }
}
