/*
 * Lists Period items as timetable rows. Type '0' is a class period showing its times, subject and
 * period name; any other type hides that part and fills the break section, which is named for
 * types '1' and '2'. Each row also lists its attendance entries: it asks an AttendanceCountAdapter
 * for one child view per entry and adds those views straight into a LinearLayout, which is not a
 * list view.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.Period;

import java.util.List;

public class PeriodsAdapter extends BaseAdapter{

    /**
     * Passed to the AttendanceCountAdapter built for each row.
     */
    private Context mContext;

    private List<Period> mPeriodsList;

    private LayoutInflater mLayoutInflater;

    public PeriodsAdapter(Context mContext, List<Period> mBeen) {
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mPeriodsList = mBeen;
    }

    @Override
    public int getCount() {
        return mPeriodsList.size();
    }

    @Override
    public Period getItem(int i) {
        return mPeriodsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_period, null );
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }
        viewHolder.mainLayout = (LinearLayout) view.findViewById(R.id.list_item_period_main_layout);
        viewHolder.breakLayout = (LinearLayout) view.findViewById(R.id.list_item_period_break_layout);
        viewHolder.time = (TextView) view.findViewById(R.id.list_item_period_time);
        viewHolder.breakTime = (TextView) view.findViewById(R.id.list_item_period_break_time);
        viewHolder.subject = (TextView) view.findViewById(R.id.list_item_period_subject_name);
        viewHolder.breakName = (TextView) view.findViewById(R.id.list_item_period_break_name);
        viewHolder.period = (TextView) view.findViewById(R.id.list_item_period_period_name);
        viewHolder.countLayout = (LinearLayout) view.findViewById(R.id.list_item_period_att_layout);

        Period period = mPeriodsList.get(i);

        // Type is compared as a string, so it must be exactly "0" for a class period; the subject
        // is upper-cased for display.
        if(period.getType().equals("0")){
            viewHolder.mainLayout.setVisibility(View.VISIBLE);
            viewHolder.countLayout.setVisibility(View.VISIBLE);
            // From and to times share one text view on two lines.
            viewHolder.time.setText(period.getFromTime()+"\n"+period.getToTime());
            viewHolder.subject.setText(period.getSubject().toUpperCase());
            viewHolder.period.setText(period.getPeriod());
        }else{
            viewHolder.mainLayout.setVisibility(View.GONE);
            viewHolder.countLayout.setVisibility(View.GONE);
            viewHolder.breakTime.setText(period.getFromTime()+"\n"+period.getToTime());
            // Only types '1' and '2' set a break name; any other non-zero type keeps whatever name
            // the view already shows.
            if(period.getType().equals("1")){
                viewHolder.breakName.setText("Snack Break");
            }else if(period.getType().equals("2")){
                viewHolder.breakName.setText("Lunch Break");
            }
        }

        // This check runs after the type branch and sets the final visibility of countLayout for
        // every type. A break row with attendance entries shows the layout again, and a class row
        // with none hides it.
        if(period.getAttList().isEmpty()){

            viewHolder.countLayout.setVisibility(View.GONE);

        }else{

            viewHolder.countLayout.setVisibility(View.VISIBLE);

            // A new AttendanceCountAdapter is built on each bind; it only produces views and is
            // not attached to any list.
            AttendanceCountAdapter countAdapter = new AttendanceCountAdapter(mContext, period.getAttList());

            // Clears the children from an earlier bind of a reused row; without this, entries from
            // previous items would pile up.
            viewHolder.countLayout.removeAllViews();

            for (int j = 0; j < countAdapter.getCount(); j++) {
                // Passing null as the reusable view makes the count adapter produce a new child on
                // each call.
                View child = countAdapter.getView(j, null, viewHolder.countLayout);
                viewHolder.countLayout.addView(child);
            }

        }

        return view;
    }

    /**
     * Holds the views of a list row
     */
    class HViewHolder{

        public TextView time;

        public TextView breakTime;

        public TextView subject;

        public TextView period;

        public TextView breakName;

        public LinearLayout mainLayout;

        public LinearLayout breakLayout;

        public LinearLayout countLayout;

    }

}
