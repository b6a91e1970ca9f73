/*
 * Binds a list of Child entries to rows showing the child's name, class and section, and a photo
 * loaded through Glide. Each bind reuses a row or inflates a new one and fills the text from the
 * entry at that position. It then either loads the entry's image string into the image view or,
 * when that string is empty, clears the view.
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
import com.prilania.parent.models.Child;

import java.util.List;

public class SiblingsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Child> mSiblingsList;


    public SiblingsAdapter(Context context, List<Child> list) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mSiblingsList = list;
    }

    @Override
    public int getCount() {
        return mSiblingsList.size();
    }

    @Override
    public Child getItem(int i) {
        return mSiblingsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HViewHolder holder;

        // A new row and holder are created only when no view is offered for reuse.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_sibling, null);
            holder = new HViewHolder();
            view.setTag(holder);

        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtName = (TextView) view.findViewById(R.id.list_item_sibling_textview_student_name);
        holder.txtClass = (TextView) view.findViewById(R.id.list_item_sibling_textview_class_section);
        holder.img = (ImageView) view.findViewById(R.id.list_item_sibling_imageview_image);

        // Leading and trailing whitespace is trimmed from the name. For class 5 and section A, the
        // class line reads Class : 5, Section : "A", with the section in quotes.
        holder.txtName.setText(mSiblingsList.get(position).getName().trim());
        holder.txtClass.setText("Class : " + mSiblingsList.get(position).getSclass() + ", Section : \"" + mSiblingsList.get(position).getSection() + "\"");
        // Glide.with(mContext) ties the load to that context's lifecycle. The empty case calls
        // clear, which cancels any pending load and empties the view, so a reused row does not
        // keep the previous child's photo.
        if(!mSiblingsList.get(position).getImage().equals("")) {
            Glide.with(mContext)
                    .load(mSiblingsList.get(position).getImage())
                    .into(holder.img);

        } else {
            Glide.with(mContext).clear(holder.img);
        }

        return view;
    }

    class HViewHolder {
        TextView txtName, txtClass;
        ImageView img;
    }
}
