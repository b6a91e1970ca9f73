/*
 * Lists attendance entries as a time and a status label. Each entry's stored timestamp is parsed
 * and shown as a 12-hour time in upper case. The label gets one background for "P" and another for
 * any other text.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.Attendance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class AttendanceCountAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Attendance> mAttList;

    public AttendanceCountAdapter(Context context, List<Attendance> attList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAttList = attList;
    }

    @Override
    public int getCount() {
        return mAttList.size();
    }

    @Override
    public Attendance getItem(int position) {
        return mAttList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder holder;
        View v = convertView;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.list_item_att_count, null);
            holder = new HViewHolder();
            v.setTag(holder);
        } else {
            holder = (HViewHolder) v.getTag();
        }
        // The views are looked up on every bind, so the holder caches nothing between calls.
        holder.txtTime = (TextView) v.findViewById(R.id.list_item_att_count_time);
        holder.txtTxt = (TextView) v.findViewById(R.id.list_item_att_count_text);

        Attendance attendance = mAttList.get(position);

        try {
            // The stored text must match yyyy-MM-dd HH:mm:ss. The time of day 14:30:00 comes out
            // as "02:30 PM", with hh giving a zero-padded 12-hour value and aa the marker. If
            // parsing fails, the stack trace is printed and the view keeps whatever text it held.
            holder.txtTime.setText(new SimpleDateFormat("hh:mm aa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(attendance.getDate())).toUpperCase());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.txtTxt.setText(attendance.getAttText());

        // Only the exact string "P" gets the present background; lowercase, empty or any other
        // text gets the absent one.
        if(attendance.getAttText().equals("P")) {
            holder.txtTxt.setBackgroundResource(R.drawable.present_count_bg);
        }
        else {
            holder.txtTxt.setBackgroundResource(R.drawable.absent_count_bg);
        }

        return v;
    }

    /**
     * Per-row holder, stored as the row view's tag.
     */
    class HViewHolder {
        TextView txtTime, txtTxt;
    }
}
