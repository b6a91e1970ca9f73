/*
 * Shows the children as rows with a photo, a bold name and a class line. How the class line is
 * worded depends on the child's class group. The photo is loaded with Glide directly from the
 * child's image value, with no base URL added.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilania.parent.R;
import com.prilania.parent.models.Child;

import java.util.List;

public class ChildListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Child> mChildList;

    public ChildListAdapter(Context context, List<Child> childList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mChildList = childList;
    }

    @Override
    public int getCount() {
        return mChildList.size();
    }

    @Override
    public Child getItem(int position) {
        return mChildList.get(position);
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
            v = mLayoutInflater.inflate(R.layout.list_item_child, null);
            holder = new HViewHolder();
            v.setTag(holder);
        } else {
            holder = (HViewHolder) v.getTag();
        }
        holder.img = (ImageView) v.findViewById(R.id.list_item_child_imageview_image);
        holder.txtName = (TextView) v.findViewById(R.id.list_item_child_textview_student_name);
        holder.txtClass = (TextView) v.findViewById(R.id.list_item_child_textview_class_section);

        holder.txtName.setText(mChildList.get(position).getName().trim());
        // The bold font is loaded from the app assets on every bind and applied to the name view.
        Typeface fontBold = Typeface.createFromAsset(mContext.getAssets(), "Poppins_Bold.ttf");
        holder.txtName.setTypeface(fontBold);

        // For class "5" and section "A", group "1" gives "Class : 5" followed by a new line and
        // "\"A\"". Every other group gives "Class : 5", a new line, then "Section : \"A\"".
        if(mChildList.get(position).getClassGroup().equals("1"))
            holder.txtClass.setText("Class : " + mChildList.get(position).getSclass() + "\n\"" +
                    mChildList.get(position).getSection() + "\"");
        else
            holder.txtClass.setText("Class : " + mChildList.get(position).getSclass() + "\nSection : \"" +
                    mChildList.get(position).getSection() + "\"");

        // An empty image value cancels any pending load for a recycled row. Unlike the album rows,
        // no placeholder resource is set here.
        if (!mChildList.get(position).getImage().equals(""))
            Glide.with(mContext).load(mChildList.get(position).getImage()).into(holder.img);
        else
            Glide.with(mContext).clear(holder.img);
        return v;
    }

    /**
     * Per-row holder, stored as the row view's tag.
     */
    class HViewHolder {
        FrameLayout mainLayout;
        ImageView img;
        TextView txtName, txtClass;
    }
}
