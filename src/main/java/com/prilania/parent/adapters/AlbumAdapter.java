/*
 * Feeds a list of album entries into an AdapterView, one row per entry showing a trimmed name and
 * a cover image. The constructor keeps the caller's list as is, so the count and the rows reflect
 * whatever that list holds when the view asks. getView reuses rows through a holder stored as the
 * view's tag and loads images through Glide.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilania.parent.R;
import com.prilania.parent.models.AlbumBean;
import com.prilania.parent.utilities.Singleton;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Read directly by getCount, getItem and getView, with list indices used as positions.
     */
    private List<AlbumBean> mAlbumList;

    public AlbumAdapter(Context context, List<AlbumBean> albumList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAlbumList = albumList;
    }

    @Override
    public int getCount() {
        return mAlbumList.size();
    }

    @Override
    public AlbumBean getItem(int position) {
        return mAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift if entries are inserted or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder holder;
        View v = convertView;
        // A null convertView means there is no row to reuse, so a new row is inflated and a fresh
        // holder is stored in its tag; a recycled row hands back the holder it already carries.
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.list_item_album, null);
            holder = new HViewHolder();
            v.setTag(holder);
        } else {
            holder = (HViewHolder) v.getTag();
        }
        // The child views are looked up again on every call, so the holder carries nothing between
        // binds.
        holder.img = (ImageView) v.findViewById(R.id.list_item_album_image);
        holder.txtName = (TextView) v.findViewById(R.id.list_item_album_textview);

        // The name must be non-null, because trim is called on it directly.
        holder.txtName.setText(mAlbumList.get(position).getName().trim());
        // An empty image value cancels any earlier load into a recycled row and shows the layout's
        // placeholder. Otherwise the value is appended to the Singleton base URL, so "a.jpg"
        // becomes base + "a.jpg".
        if (!mAlbumList.get(position).getImage().equals("")) {
            Glide.with(mContext)
                    .load(Singleton.getInstance().getUrlBase() + mAlbumList.get(position).getImage())
                    .into(holder.img);
        } else {
            Glide.with(mContext).clear(holder.img);
            holder.img.setImageResource(R.mipmap.ic_gallery);
        }
        return v;
    }

    /**
     * Plain per-row holder, stored as the row view's tag.
     */
    class HViewHolder {
        ImageView img;
        TextView txtName;
    }
}
