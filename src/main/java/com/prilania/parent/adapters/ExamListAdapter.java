/*
 * Binds exam or test entries to the rows of a selection list, each row with a title and a radio
 * button. The title and the checked state come only from each bean, so the selection is kept in
 * the beans and not in the views.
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
import com.prilania.parent.models.ExamListBean;
import com.prilania.parent.utilities.Log;

import java.util.List;

public class ExamListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<ExamListBean> mTimeList;

    public ExamListAdapter(Context context, List<ExamListBean> timeList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mTimeList = timeList;
    }

    @Override
    public int getCount() {
        return mTimeList.size();
    }

    @Override
    public ExamListBean getItem(int i) {
        return mTimeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_dialog_time, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else
            holder = (HViewHolder) view.getTag();

        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_dialog_time_textview);
        holder.rbtn = (RadioButton) view.findViewById(R.id.list_item_dialog_time_radiobutton);
        ExamListBean listBean = mTimeList.get(i);

        // A test id that is empty or is the literal text "null" counts as no test, so the exam
        // name is shown. Otherwise the test name is shown. Either name is trimmed, and a null id
        // throws here.
        if (!listBean.getTestId().isEmpty() && !listBean.getTestId().equals("null"))
            holder.txtTitle.setText(mTimeList.get(i).getTestName().trim());
        else
            holder.txtTitle.setText(mTimeList.get(i).getExamName().trim());
        Log.d("selected", String.valueOf(mTimeList.get(i).isSelected()));
        // The checked state is set on every bind so that a reused row does not keep the previous
        // entry's check.
        holder.rbtn.setChecked(mTimeList.get(i).isSelected());
        return view;
    }

    class HViewHolder {
        TextView txtTitle;
        RadioButton rbtn;
    }
}
