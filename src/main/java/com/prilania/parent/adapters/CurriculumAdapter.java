/*
 * Binds curriculum entries to rows that have a title and an optional icon, and places the rows
 * alternately at the start and end of their frame. getView reuses a row's holder from its tag and
 * fills in the title. It loads the icon path through Glide when the path is not empty, and it sets
 * the gravity from whether the position is even or odd.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilania.parent.R;
import com.prilania.parent.models.CurriculumBean;

import java.util.List;

public class CurriculumAdapter extends BaseAdapter {
    private Context mContext;
    private List<CurriculumBean> mCurriculumBeanList;
    private LayoutInflater mLayoutInflater;

    public CurriculumAdapter(Context context, List<CurriculumBean> curriculumBeanList) {
        this.mContext = context;
        this.mCurriculumBeanList = curriculumBeanList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCurriculumBeanList.size();
    }

    @Override
    public CurriculumBean getItem(int i) {
        return mCurriculumBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CurriculumAdapter.HViewHolder holder;
        if (view == null) {
            // Passing the parent with attachToRoot false lets the row keep its XML layout
            // parameters without adding it to the list directly.
            view = mLayoutInflater.inflate(R.layout.linear_layout_curriculum, viewGroup, false);
            holder = new HViewHolder();
            view.setTag(holder);
        } else
            holder = (HViewHolder) view.getTag();

        holder.txtTitle = (TextView) view.findViewById(R.id.linear_layout_curriculum_textView_title);
        holder.imageViewIcon = (ImageView) view.findViewById(R.id.linear_layout_curriculum_imageView_icon);
        holder.mLinearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_curriculum_frame);

        holder.txtTitle.setText(mCurriculumBeanList.get(i).getCurriculumName());

        // An empty path hides the icon with INVISIBLE, so the row still keeps the icon's space. A
        // null path throws here.
        if (!mCurriculumBeanList.get(i).getIconPath().isEmpty()) {
            holder.imageViewIcon.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mCurriculumBeanList.get(i).getIconPath()).into(holder.imageViewIcon);
        }
        else {
            holder.imageViewIcon.setBackgroundResource(R.mipmap.ic_language_144);
            holder.imageViewIcon.setVisibility(View.INVISIBLE);
        }

        // Even positions align to the start and odd ones to the end, so position 0 is at the
        // start, 1 at the end and 2 at the start.
        if (i % 2 == 0)
            holder.mLinearLayout.setGravity(Gravity.START);
        else
            holder.mLinearLayout.setGravity(Gravity.END);

        return view;
    }

    private class HViewHolder {
        private TextView txtTitle;
        private ImageView imageViewIcon;
        private LinearLayout mLinearLayout;
    }
}
