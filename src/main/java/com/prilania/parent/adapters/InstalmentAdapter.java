/*
 * Lists instalments by name, with a radio button on each row whose checked state mirrors that
 * item's isSelected flag. The adapter only reads the selection: nothing here changes an item or
 * listens for clicks. A change of selection shows only after the flags are updated and the rows
 * are bound again.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.Instalment;

import java.util.List;

public class InstalmentAdapter extends BaseAdapter {
    private List<Instalment> mTimeList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public InstalmentAdapter(Context context, List<Instalment> TimeList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mTimeList = TimeList;
    }

    @Override
    public int getCount() {
        return mTimeList.size();
    }

    @Override
    public Instalment getItem(int i) {
        return mTimeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HViewHolder holder;
        if(view == null){
            // Inflated without a parent, so the root element's layout attributes from the file are
            // not kept.
            view = mLayoutInflater.inflate(R.layout.list_item_dialog_time,null);
            holder = new HViewHolder();
            view.setTag(holder);
        }
        else{
            holder = (HViewHolder) view.getTag();
        }

        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_dialog_time_textview);
        holder.rbtn = (RadioButton) view.findViewById(R.id.list_item_dialog_time_radiobutton);
        // The name is trimmed so leading or trailing spaces do not show in the row.
        holder.txtTitle.setText(mTimeList.get(position).getName().trim());
        // Checked is set in both cases, so a recycled row never carries the earlier item's state.
        if(mTimeList.get(position).isSelected())
            holder.rbtn.setChecked(true);
        else
            holder.rbtn.setChecked(false);
        return view;
    }

    class HViewHolder{
        TextView txtTitle;
        RadioButton rbtn;
    }
}
