/*
 * Binds a list of TimeTable slots to rows that show either a class period or a break. The slot
 * type decides which. Type "0" fills the period layout with the time range, subject and period
 * name. Any other type hides that layout and fills the break time, plus a break name for types "1"
 * and "2". The period layout's background colour is chosen from a fixed set by list position, not
 * by the slot's content.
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
import com.prilania.parent.models.TimeTable;

import java.util.List;

public class TimeTableAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<TimeTable> mTiemTableList;

    public TimeTableAdapter(Context context, List<TimeTable> list) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mTiemTableList = list;
    }

    @Override
    public int getCount() {
        return mTiemTableList.size();
    }

    @Override
    public TimeTable getItem(int i) {
        return mTiemTableList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;

        // A new row and holder are created only when no view is offered for reuse.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_time_table, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.mainLayout = (LinearLayout) view.findViewById(R.id.list_item_time_table_main_layout);
        holder.breakLayout = (LinearLayout) view.findViewById(R.id.list_item_time_table_break_layout);
        holder.time = (TextView) view.findViewById(R.id.list_item_time_table_time);
        holder.breakTime = (TextView) view.findViewById(R.id.list_item_time_table_break_time);
        holder.subject = (TextView) view.findViewById(R.id.list_item_time_table_subject_name);
        holder.breakName = (TextView) view.findViewById(R.id.list_item_time_table_break_name);
        holder.period = (TextView) view.findViewById(R.id.list_item_time_table_period_name);

        TimeTable timeTable = mTiemTableList.get(i);
        // Colours follow position only. Positions 0 and 6 share a colour, as do 1 and 8, 2 and 9,
        // and 4 and 10; position 5 has its own. Positions 3, 7 and any past 10 get no call, so
        // they keep whatever background the row already had, from the layout or from an earlier
        // bind.
        if(i==0) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#CC373B"));
        } else if(i==1) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#E9B222"));
        } else if(i==2) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#4477E0"));
        }  else if(i==4) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#DF52A1"));
        } else if(i==5) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#7CCB31"));
        } else if(i==6) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#CC373B"));
        } else if(i==8) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#E9B222"));
        } else if(i==9) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#4477E0"));
        } else if(i==10) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#DF52A1"));
        }

        // Type is compared as a string. Only "0" marks a period; every other value is treated as a
        // break.
        if (timeTable.getType().equals("0")) {
            holder.mainLayout.setVisibility(View.VISIBLE);
            // From and to times are stacked on two lines, so 09:00 and 09:40 show as 09:00 above
            // 09:40. The subject is uppercased, so a null subject throws here.
            holder.time.setText(timeTable.getFromTime() + "\n" + timeTable.getToTime());
            holder.subject.setText(timeTable.getSubject().toUpperCase());
            holder.period.setText(timeTable.getPeriod());


        } else {
            // Only the period layout is hidden here; the break layout's visibility is not changed
            // in this method.
            holder.mainLayout.setVisibility(View.GONE);
            holder.breakTime.setText(timeTable.getFromTime() + "\n" + timeTable.getToTime());

            // Types other than "1" and "2" set no break name, leaving the text from the layout or
            // from the row's previous use.
            if (timeTable.getType().equals("1")) {
                holder.breakName.setText("Snack Break");
            } else if (timeTable.getType().equals("2")) {
                holder.breakName.setText("Lunch Break");
            }
        }
        return view;
    }

    class HViewHolder {
        LinearLayout mainLayout, breakLayout;
        TextView time, breakTime, subject, breakName, period;
    }
}
