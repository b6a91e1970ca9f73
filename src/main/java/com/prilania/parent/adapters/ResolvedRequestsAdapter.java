/*
 * Binds a list of RequestBean entries to rows for resolved requests. Each row shows an identifier,
 * the raised and closed dates, what the issue concerns, a comment and a priority. Each bind reuses
 * a row or inflates a new one, looks up the child views into a holder, writes labelled text for
 * each field and colours the priority by its value. The reopen button is looked up, but no click
 * handling is attached here.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.RequestBean;

import java.util.List;

public class ResolvedRequestsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<RequestBean> mRequestList;

    public ResolvedRequestsAdapter(Context context, List<RequestBean> list) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mRequestList = list;
    }

    @Override
    public int getCount() {
        // Count follows the list held by reference, so changes to it appear after the adapter is
        // notified.
        return mRequestList.size();
    }

    @Override
    public RequestBean getItem(int i) {
        return mRequestList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;
        // A new row is inflated only when none is offered for reuse, and its holder is stored as
        // the tag.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_resolved_request, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }
        holder.txtTicket = (TextView) view.findViewById(R.id.list_item_resolved_request_ticket_id);
        holder.txtRaisedon = (TextView) view.findViewById(R.id.list_item_resolved_request_raised_date);
        holder.txtIssuewith = (TextView) view.findViewById(R.id.list_item_resolved_request_issue_with);
        holder.txtComment = (TextView) view.findViewById(R.id.list_item_resolved_request_comments);
        holder.txtPriority = (TextView) view.findViewById(R.id.list_item_resolved_request_priority);
        holder.txtClosedon = (TextView) view.findViewById(R.id.list_item_resolved_request_closed_on);
        holder.btnReopen = (Button) view.findViewById(R.id.list_item_resolved_request_button_reopen);

        // Each label is joined to the raw getter value by string concatenation, so a null field
        // shows as the text "null".
        RequestBean requestBean = mRequestList.get(i);
        holder.txtTicket.setText("Ticket ID: " + requestBean.getTicketid());
        holder.txtRaisedon.setText("Raised on: " + requestBean.getRaisedon());
        holder.txtIssuewith.setText("Issue with: " + requestBean.getIssuewith());
        holder.txtComment.setText("Comments: " + requestBean.getComment());
        holder.txtClosedon.setText("Closed on: " + requestBean.getClosedon());
        // Priority is shown as its bare value, with no label.
        holder.txtPriority.setText(requestBean.getPriority());


        // Matching is exact and case-sensitive. "High", "Medium" and "Low" each get their own
        // colour. A value such as "high", or any other string, leaves the text colour as it was
        // before this bind. A null priority throws here because equals is called on it.
        if(requestBean.getPriority().equals("High")) {
            holder.txtPriority.setTextColor(Color.parseColor("#EB3831"));
        } else if (requestBean.getPriority().equals("Medium")){
            holder.txtPriority.setTextColor(Color.parseColor("#EBA231"));
        } else if (requestBean.getPriority().equals("Low")){
            holder.txtPriority.setTextColor(Color.parseColor("#1C76CC"));
        }

        return view;
    }

    /**
     * Holds the row's child views between binds.
     */
    class HViewHolder {
        TextView txtTicket,txtRaisedon, txtIssuewith, txtComment, txtClosedon, txtPriority;
        Button btnReopen;
    }
}
