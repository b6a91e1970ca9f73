/*
 * Fills a grid of tiles, each showing a HomeGrid item's trimmed text and its image resource, read
 * by position from the list passed in. The item id is the position. A holder is kept on each
 * view's tag, but its fields are looked up again on every bind.
 */
package com.prilania.parent.adapters;

import android.content.Context;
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

public class MontGridAdapter extends BaseAdapter {
    private List<HomeGrid> mTimeList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public MontGridAdapter(Context context, List<HomeGrid> TimeList){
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
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HViewHolder holder;
        if(view == null){
            // Inflated without a parent, so the root element's layout attributes from the file are
            // not kept.
            view = mLayoutInflater.inflate(R.layout.list_item_mont_grid,null);
            holder = new HViewHolder();
            view.setTag(holder);
        }
        else{
            holder = (HViewHolder) view.getTag();
        }

        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_mont_grid_text);
        holder.img = (ImageView) view.findViewById(R.id.list_item_mont_grid_image);
        // The text is trimmed so leading or trailing spaces do not shift the title.
        holder.txtTitle.setText(mTimeList.get(position).getText().trim());
        // getImage supplies a resource id, which is set directly on the image view.
        holder.img.setImageResource(mTimeList.get(position).getImage());
        return view;
    }

    class HViewHolder{
        LinearLayout mainLayout;
        TextView txtTitle;
        ImageView img;
    }
}
