/*
 * Fills a grid of home tiles from a list of HomeGrid items. Each tile shows the item's text, its
 * image resource and a badge with its new count. Items are read by position from the list passed
 * in, and the item id is the position itself. A holder object rides on each inflated view's tag,
 * but its view fields are looked up again on every bind.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.HomeGrid;

import java.util.List;

public class HomeGridAdapter extends BaseAdapter {
    private List<HomeGrid> mTimeList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public HomeGridAdapter(Context context, List<HomeGrid> TimeList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mTimeList = TimeList;
    }

    @Override
    public int getCount() {
        return mTimeList.size();
    }

    @Override
    public HomeGrid getItem(int i) {
        return mTimeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it follows the list order rather than the item.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HViewHolder holder;
        if(view == null){
            // Inflated without a parent, so the layout attributes on the file's root element are
            // not applied from the grid.
            view = mLayoutInflater.inflate(R.layout.list_item_grid_old,null);
            holder = new HViewHolder();
            view.setTag(holder);
        }
        else{
            holder = (HViewHolder) view.getTag();
        }

        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_grid_text);
        holder.img = (ImageView) view.findViewById(R.id.list_item_grid_image);
        holder.txtNew = (TextView) view.findViewById(R.id.list_item_grid_new);
        holder.txtTitle.setText(mTimeList.get(position).getText());
        holder.img.setImageResource(mTimeList.get(position).getImage());
        // The badge is hidden for a count of "0" or an empty string and shown for anything else,
        // so "3" shows as 3; INVISIBLE keeps its space so tiles stay aligned, and both branches
        // set visibility so a recycled tile never keeps the earlier badge state.
        if(mTimeList.get(position).getNewCnt().equals("0") || mTimeList.get(position).getNewCnt().equals("")) {
            holder.txtNew.setVisibility(View.INVISIBLE);
        }
        else{
            holder.txtNew.setVisibility(View.VISIBLE);
            holder.txtNew.setText(mTimeList.get(position).getNewCnt());
            holder.txtNew.setTextColor(Color.parseColor("#ffffff"));
            holder.txtNew.setBackgroundResource(R.drawable.due_msg_bg);
        }
        return view;
    }

    class HViewHolder{
        LinearLayout mainLayout;
        TextView txtTitle, txtNew;
        ImageView img;
    }
}
