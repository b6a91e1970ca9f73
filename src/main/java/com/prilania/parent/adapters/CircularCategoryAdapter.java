/*
 * Lists circular categories, each with a scrolling name and a count of new items. The count reads
 * as the category's ack count followed by " New", and is hidden, while still keeping its space,
 * when the count is exactly "0".
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.CircularCategory;

import java.util.List;

public class CircularCategoryAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<CircularCategory> mCategList;

    public CircularCategoryAdapter(Context context, List<CircularCategory> categList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        // Kept as passed in; positions index straight into it.
        mCategList = categList;
    }

    @Override
    public int getCount() {
        return mCategList.size();
    }

    @Override
    public CircularCategory getItem(int position) {
        return mCategList.get(position);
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
            v = mLayoutInflater.inflate(R.layout.list_item_circular_category, null);
            holder = new HViewHolder();
            v.setTag(holder);
        } else {
            holder = (HViewHolder) v.getTag();
        }
        // The views are looked up on every bind, so the holder caches nothing between calls.
        holder.txtTitle = (TextView) v.findViewById(R.id.list_item_circular_category_title);
        holder.txtCnt = (TextView) v.findViewById(R.id.list_item_circular_category_count);

        CircularCategory categ = mCategList.get(position);

        holder.txtTitle.setText(categ.getName());
        // An ack count of "3" shows as "3 New".
        holder.txtCnt.setText(categ.getAckCount() + " New");

        // The test compares text, so only the exact string "0" hides the count; a value such as
        // "00" would still show. INVISIBLE keeps the count's space, so titles line up across rows.
        if(categ.getAckCount().equals("0"))
            holder.txtCnt.setVisibility(View.INVISIBLE);
        else
            holder.txtCnt.setVisibility(View.VISIBLE);

        // To configure marquee
        holder.txtTitle.setSelected(true);
        return v;
    }

    /**
     * Per-row holder, stored as the row view's tag.
     */
    class HViewHolder {
        TextView txtTitle, txtCnt;
    }
}
