/*
 * Binds uploaded-document records to rows showing the title, category, description, date and time,
 * plus one tappable link for each attached file. getView reuses a row's holder, fills in the text
 * fields and then rebuilds the file links from the record's file list. Tapping a link joins the
 * base URL from Singleton with that file's path and passes the result to downloadFile on the
 * hosting DocUploadActivity. dpToPx sizes the links' padding and margins.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.activities.DocUploadActivity;
import com.prilania.parent.models.DocListBean;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;

import java.util.List;

public class DocListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<DocListBean> mDocList;
    private boolean showCateg = true;

    public DocListAdapter(Context context, List<DocListBean> docList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mDocList = docList;
    }

    @Override
    public int getCount() {
        return mDocList.size();
    }

    @Override
    public DocListBean getItem(int i) {
        return mDocList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;
        if (view == null) {
            // With a null parent on inflation, the row root's XML layout parameters are not
            // applied.
            view = mLayoutInflater.inflate(R.layout.list_item_doc_upload, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else
            holder = (HViewHolder) view.getTag();

        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_doc_upload_textview_title);
        holder.txtCateg = (TextView) view.findViewById(R.id.list_item_doc_upload_textview_categ);
        holder.txtDesc = (TextView) view.findViewById(R.id.list_item_doc_upload_textview_desc);
        holder.fileLayout = (LinearLayout) view.findViewById(R.id.list_item_doc_upload_file_layout);
        holder.txtDate = (TextView) view.findViewById(R.id.list_item_doc_upload_date);
        holder.txtTime = (TextView) view.findViewById(R.id.list_item_doc_upload_time);

        final DocListBean docBean = mDocList.get(i);

        holder.txtTitle.setText(docBean.getName());
        holder.txtCateg.setText("Category: " + docBean.getCategory());
        holder.txtDesc.setText(docBean.getDesc());

        // An empty date-time clears the date and time fields. Otherwise the text must have at
        // least three space-separated parts: the first is the date and the next two form the time.
        if (!"".equals(docBean.getDateTime())) {
            holder.txtDate.setText(docBean.getDateTime().split(" ")[0]);
            holder.txtTime.setText(docBean.getDateTime().split(" ")[1] + " " + docBean.getDateTime().split(" ")[2]);
        } else {
            holder.txtDate.setText("");
            holder.txtTime.setText("");
        }

        // Old links are removed first, because a reused row would otherwise keep the previous
        // record's files as well as the new ones. An empty file list leaves the layout empty.
        holder.fileLayout.removeAllViews();
        for (int j = 0; j < docBean.getFiles().size(); j++) {
            TextView textView = new TextView(mContext);
            // Links are numbered from 1, so three files give File - 1, File - 2 and File - 3.
            textView.setText("File - " + (j + 1));
            textView.setTextColor(Color.parseColor("#0A64BA"));
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
            textView.setBackgroundResource(R.drawable.linear_home_bg);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
            textView.setLayoutParams(layoutParams);
            // setElevation exists only from API 21, so older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                textView.setElevation(5);

            // The loop index is copied into a final local so that each listener keeps its own file
            // position.
            final int finalI = j;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("file path", docBean.getFiles().get(finalI));
                    // The adapter's context must be a DocUploadActivity, or a tap throws
                    // ClassCastException.
                    DocUploadActivity docUploadActivity = (DocUploadActivity) mContext;
                    docUploadActivity.downloadFile(Singleton.getInstance().getUrlBase() + docBean.getFiles().get(finalI));
                }
            });
            holder.fileLayout.addView(textView);
        }
        return view;
    }

    /**
     * Converts dp to pixels using the screen's physical horizontal dpi over the default 160. At
     * 320 xdpi, 5 dp gives round(5 × 2) = 10 px.
     */
    public int dpToPx(int dp) {
        float dpi = mContext.getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (dpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    class HViewHolder {
        TextView txtTitle, txtCateg, txtDesc, txtDate, txtTime;
        LinearLayout fileLayout;
    }
}
