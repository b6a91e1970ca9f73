/*
 * Binds a list of Instalment entries to rows that each hold a name and a radio button. Each bind
 * shows the trimmed name and checks the radio from the entry's isSelected flag. The adapter itself
 * never changes which entry is selected.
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

public class YearAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Instalment> mTimeList;


    public YearAdapter(Context c, List<Instalment> value) {
        mLayoutInflater = LayoutInflater.from(c);
        this.mContext = c;
        this.mTimeList = value;
    }

    @Override
    public int getCount() {
        return mTimeList.size();
    }

    @Override
    public Instalment getItem(int position) {
        return mTimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        HViewHolder viewHolder;
        // A new row and holder are created only when no view is offered for reuse.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_dialog_time, null);
            viewHolder = new HViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) convertView.getTag();
        }

        viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.list_item_dialog_time_textview);
        viewHolder.rbtn = (RadioButton) convertView.findViewById(R.id.list_item_dialog_time_radiobutton);
        viewHolder.txtTitle.setText(mTimeList.get(position).getName().trim());
        // The checked state is read from the entry on every bind, so a reused row never keeps the
        // previous entry's state. To change the selection, update isSelected on the entries and
        // rebind the list.
        viewHolder.rbtn.setChecked(mTimeList.get(position).isSelected());
        return convertView;
    }

    class HViewHolder {
        TextView txtTitle;
        RadioButton rbtn;
    }
}
