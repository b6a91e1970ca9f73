/*
 * Shows one image per gallery entry in an adapter view. Each entry is a path loaded with Glide
 * from the base URL held by Singleton followed by that path. Rows are inflated once and reused
 * through a holder kept in the view's tag.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilania.parent.R;
import com.prilania.parent.utilities.Singleton;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Holds paths that are appended to the base URL when loaded.
     */
    private List<String> mGalleryList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public GalleryAdapter(Context context, List<String> galleryList) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mGalleryList = galleryList;
    }

    @Override
    public int getCount() {
        return mGalleryList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the stored path, not the full URL.
        return mGalleryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder viewHolder;

        // A new row and holder are made only when nothing can be recycled.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_gallery, null);
            viewHolder = new HViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) convertView.getTag();
        }

        viewHolder.img = convertView.findViewById(R.id.list_item_gallery_imageview);

        // Nothing is loaded for an empty path; an earlier load into a recycled row is cleared.
        if (!mGalleryList.get(position).equals(""))
            Glide.with(mContext).load(Singleton.getInstance().getUrlBase() + mGalleryList.get(position)).into(viewHolder.img);
        else
            Glide.with(mContext).clear(viewHolder.img);

        return convertView;
    }

    class HViewHolder {
        ImageView img;
    }
}
