/*
 * Supplies an adapter view with one row per fee component, showing the component's trimmed name
 * and its amount. Each row is inflated once and then reused through a holder kept in the view's
 * tag.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.Component;

import java.util.List;

public class FeeBreakupAdapter extends BaseAdapter {


    /**
     * Stored as passed in, not copied, so getCount and getView read the caller's list directly.
     */
    private List<Component> mBreakupList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;


    public FeeBreakupAdapter(Context context, List<Component> breakupList) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mBreakupList = breakupList;
    }

    @Override
    public int getCount() {
        // An empty list gives no rows; a null list would throw here.
        return mBreakupList.size();
    }

    @Override
    public Component getItem(int position) {
        return mBreakupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder viewHolder;

        // With no recycled row, a new one is inflated and its holder is attached as the tag;
        // otherwise the holder is read back from the tag.
        if (convertView == null) {
            // With a null parent, the layout_* attributes on the row's root are not applied.
            convertView = mLayoutInflater.inflate(R.layout.list_item_fee_breakup, null);
            viewHolder = new HViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) convertView.getTag();
        }

        // Initializing the UI objects
        viewHolder.txtTitle =  convertView.findViewById(R.id.list_item_fee_breakup_name);
        viewHolder.txtAmount =  convertView.findViewById(R.id.list_item_fee_breakup_amount);
        viewHolder.txtRupee =  convertView.findViewById(R.id.list_item_fee_breakup_rupee);

        // trim() throws if the fee name is null.
        viewHolder.txtTitle.setText(mBreakupList.get(position).getFeeName().trim());
        viewHolder.txtAmount.setText(" " + mBreakupList.get(position).getAmount());
        // Passing null resets the view to the default typeface.
        viewHolder.txtRupee.setTypeface(null);

        return convertView;
    }

    class HViewHolder{
        TextView txtTitle;
        TextView txtAmount;
        TextView txtRupee;
    }
}
