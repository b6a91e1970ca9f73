/*
 * Binds exam records to rows that show the subject, time, a date split into day, month and year,
 * the exam type and the portions text. getView reuses a row's holder and shows the subject in a
 * bold font loaded from the app's assets. It breaks the date into its parts and renders the
 * portions as HTML.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.ExamBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExamAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<ExamBean> mExamList;

    public ExamAdapter(Context context, List<ExamBean> examList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mExamList = examList;
    }

    @Override
    public int getCount() {
        return mExamList.size();
    }

    @Override
    public ExamBean getItem(int i) {
        return mExamList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_exam, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else
            holder = (HViewHolder) view.getTag();

        holder.txtSubject = (TextView) view.findViewById(R.id.list_item_exam_subject);
        holder.txtDate = (TextView) view.findViewById(R.id.list_item_exam_date);
        holder.txtMonth = (TextView) view.findViewById(R.id.list_item_exam_month);
        holder.txtYear = (TextView) view.findViewById(R.id.list_item_exam_year);
        holder.txtTime = (TextView) view.findViewById(R.id.list_item_exam_time);
        holder.txtType = (TextView) view.findViewById(R.id.list_item_exam_type);
        holder.txtPortions = (TextView) view.findViewById(R.id.list_item_exam_portions);
        holder.imgIcon = (ImageView) view.findViewById(R.id.list_item_exam_icon);

        ExamBean exam = mExamList.get(i);
        holder.txtSubject.setText(exam.getSubject());
        // The typeface is created from the asset file on every bind, and creation throws if the
        // file is not in assets.
        holder.txtSubject.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Poppins_Bold.ttf"));
        holder.txtTime.setText(exam.getTime());

        // The exam date must be "yyyy-MM-dd". If it does not parse, the stack trace is printed and
        // the day, month and year fields are cleared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar;
        try {
            Date date = format.parse(exam.getDate());
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The day is zero-padded to two digits, so the 5th shows "05". The month shows as its
            // short name in the default locale, for example "Mar".
            holder.txtDate.setText(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
            holder.txtMonth.setText(new SimpleDateFormat("MMM").format(calendar.getTime()));
            holder.txtYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txtDate.setText("");
            holder.txtMonth.setText("");
            holder.txtYear.setText("");
        }

        holder.txtType.setText("Exam Type: " + exam.getType());
        // From API 24 the two-argument fromHtml with compact mode is used, and older versions use
        // the one-argument form. In both cases HTML tags in the portions become styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.txtPortions.setText(Html.fromHtml(exam.getPortions(), Html.FROM_HTML_MODE_COMPACT));
        else
            holder.txtPortions.setText(Html.fromHtml(exam.getPortions()));

        return view;
    }

    class HViewHolder {
        TextView txtSubject, txtTime, txtDate, txtMonth, txtYear, txtType, txtPortions;
        ImageView imgIcon;
    }
}
