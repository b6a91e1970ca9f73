/*
 * Shows a list of RequestBean items as list-view rows, one per element in list order. getCount,
 * getItem and getView all read the list the caller passed in, and ids are positions. getView
 * builds or reuses a row, fills the labelled texts, and tints the priority text and the top strip
 * with one colour chosen from the priority value.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.RequestBean;

import java.util.List;

public class NewRequestsAdapter extends BaseAdapter{

    private Context mContext;

    /**
     * Held by reference, not copied, so any index given to getItem or getView must be below its
     * current size.
     */
    private List<RequestBean> mRequestList;

    private LayoutInflater mLayoutInflater;

    public NewRequestsAdapter(Context mContext, List<RequestBean> mBeen) {
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mRequestList = mBeen;
    }

    @Override
    public int getCount() {
        return mRequestList.size();
    }

    @Override
    public RequestBean getItem(int i) {
        return mRequestList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it shifts when items are added or removed ahead of a row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder viewHolder;
        // A row is inflated only when the list view offers no recycled view; the holder rides in
        // the view's tag so a reused row brings it back.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_new_requests, null );
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }
        // Lookups run on every call, even for a reused row, so the holder always points at the
        // views of the row being returned.
        viewHolder.topLayout = (LinearLayout) view.findViewById(R.id.list_item_new_request_top_layout);
        viewHolder.txtTicket = (TextView) view.findViewById(R.id.list_item_new_request_ticket_id);
        viewHolder.txtRaisedon = (TextView) view.findViewById(R.id.list_item_new_request_raised_date);
        viewHolder.txtIssuewith = (TextView) view.findViewById(R.id.list_item_new_request_issue_with);
        viewHolder.txtComment = (TextView) view.findViewById(R.id.list_item_new_request_comments);
        viewHolder.txtStatus = (TextView) view.findViewById(R.id.list_item_new_request_status);
        viewHolder.txtPriority = (TextView) view.findViewById(R.id.list_item_new_request_priority);

        RequestBean requestBean = mRequestList.get(i);

        viewHolder.txtTicket.setText("Ticket ID: " + requestBean.getTicketid() );
        viewHolder.txtRaisedon.setText("Raised on: " + requestBean.getRaisedon() );
        viewHolder.txtIssuewith.setText("Issue with: " + requestBean.getIssuewith() );
        viewHolder.txtComment.setText("Comments: " + requestBean.getComment() );
        viewHolder.txtStatus.setText("Status: " + requestBean.getStatus() );
        // Unlike the fields above, the priority is shown as raw text with no label.
        viewHolder.txtPriority.setText(requestBean.getPriority());

        // Matching is exact and case-sensitive: 'High', 'Medium' and 'Low' each set one colour on
        // both the text and the top strip, while any other value sets none, so the row keeps the
        // colours it already had.
        if (requestBean.getPriority().equals("High")) {
            viewHolder.txtPriority.setTextColor(Color.parseColor("#EB3831"));
            viewHolder.topLayout.setBackgroundColor(Color.parseColor("#EB3831"));
        } else if (requestBean.getPriority().equals("Medium")) {
            viewHolder.txtPriority.setTextColor(Color.parseColor("#EBA231"));
            viewHolder.topLayout.setBackgroundColor(Color.parseColor("#EBA231"));
        } else if (requestBean.getPriority().equals("Low")) {
            viewHolder.txtPriority.setTextColor(Color.parseColor("#1C76CC"));
            viewHolder.topLayout.setBackgroundColor(Color.parseColor("#1C76CC"));
        }

        return view;
    }

    /**
     * Holds the views of a list row
     */
    class HViewHolder{

        public TextView txtTicket;

        public TextView txtStatus;

        public TextView txtIssuewith;

        public TextView txtRaisedon;

        public TextView txtPriority;

        public TextView txtComment;

        /**
         * Strip at the top of the row whose background takes the priority colour.
         */
        public LinearLayout topLayout;

    }

}
