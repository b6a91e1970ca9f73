/*
 * Binds a list of ReportCard entries to rows that show the card's name, an optional date, a view
 * icon and an acknowledgement area. Each bind reuses a row or inflates a new one, fills it from
 * the entry at that position, and wires two clicks back to the owning ReportCardFragment. The icon
 * calls downloadReportCard and the acknowledge button calls callAckApi, each with the row's
 * position. A row counts as acknowledged when its entry carries an acknowledger name; the button
 * is then hidden and the acknowledger and timestamp are shown instead. The list is held by
 * reference, so its contents at bind time decide what is drawn.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.fragments.ReportCardFragment;
import com.prilania.parent.models.ReportCard;
import com.prilania.parent.utilities.DisplayAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ReportCardListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ReportCard> mReportCardList;
    private DisplayAlert mDisplay;
    /**
     * Receives the row click callbacks, each called with the clicked row's position.
     */
    private ReportCardFragment mFragment;

    public ReportCardListAdapter(Context context, List<ReportCard> reportcardlist, ReportCardFragment fragment) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mReportCardList = reportcardlist;
        this.mFragment = fragment;
        mDisplay = new DisplayAlert();
    }

    @Override
    public int getCount() {
        // Count follows the live list, so changes to it appear only after the adapter is notified.
        return mReportCardList.size();
    }

    @Override
    public ReportCard getItem(int i) {
        return mReportCardList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids shift when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HViewHolder holder;

        // A null view means no row is available for reuse, so a new one is inflated and its holder
        // is stored as the tag for later reuse.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_report_card, null);
            holder = new HViewHolder();
            view.setTag(holder);

        } else {
            holder = (HViewHolder) view.getTag();
        }

        // The child views are looked up again on every bind and stored in the holder, whether the
        // row is new or reused.
        holder.txtName = (TextView) view.findViewById(R.id.list_item_report_card_textview_name);
        holder.txtDate = (TextView) view.findViewById(R.id.list_item_report_card_textview_date);
        holder.imgView = (ImageView) view.findViewById(R.id.list_item_report_card_imageview_view);
        holder.txtAck = (TextView) view.findViewById(R.id.list_item_report_card_ack_text);
        holder.ackLayout = (LinearLayout) view.findViewById(R.id.list_item_report_card_ack_layout);
        holder.txtAckDate = (TextView) view.findViewById(R.id.list_item_report_card_ack_date);
        holder.txtAckTime = (TextView) view.findViewById(R.id.list_item_report_card_ack_time);
        holder.btnAck = (Button) view.findViewById(R.id.list_item_report_card_ack);

        // A date of exactly " - " means no date. INVISIBLE keeps the space the view occupies. Both
        // branches set visibility because a reused row may have been hidden by an earlier bind.
        if(mReportCardList.get(position).getDate().equals(" - ")){
            holder.txtDate.setVisibility(View.INVISIBLE);
        }else {
            holder.txtDate.setVisibility(View.VISIBLE);
            holder.txtDate.setText(mReportCardList.get(position).getDate());
        }
        holder.txtName.setText(mReportCardList.get(position).getName());
        // The listener is replaced on each bind and captures this call's position, so a reused row
        // reports its current position rather than the one it was first built for.
        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.downloadReportCard(position);
            }
        });

        // Acknowledged means the name is non-null, non-empty and not the literal text "null". A
        // name of "null" takes the else branch and shows the button.
        if(mReportCardList.get(position).getAname() != null
                && !mReportCardList.get(position).getAname().equals("")
                && !mReportCardList.get(position).getAname().equals("null")) {
                holder.btnAck.setVisibility(View.GONE);
                holder.ackLayout.setVisibility(View.VISIBLE);

            try {
                holder.txtAck.setText("Acknowledged by " + mReportCardList.get(position).getAname() + " ON :");
                // Adate is parsed with the pattern yyyy-MM-dd HH:mm:ss for each view. The date
                // view shows day, abbreviated month and year. A time part of 14:05:00 becomes
                // 02:05 PM in the time view. Both outputs use the default locale.
                holder.txtAckDate.setText(new SimpleDateFormat("dd MMM yyyy").format(new
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mReportCardList.get(position).getAdate())));
                holder.txtAckTime.setText(new SimpleDateFormat("hh:mm aa").format(new
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mReportCardList.get(position).getAdate())));
            } catch (ParseException e) {
                // The acknowledger line is already set by this point; the date and time are
                // cleared so a recycled row does not show another card's.
                e.printStackTrace();
                holder.txtAckDate.setText("");
                holder.txtAckTime.setText("");
            }
        } else {
            // Each branch sets both visibilities, so a reused row coming from the other case ends
            // up in the correct state.
            holder.btnAck.setVisibility(View.VISIBLE);
            holder.ackLayout.setVisibility(View.GONE);
        }

        // Set for every row, even when the button is hidden. It captures the position the same way
        // the icon listener does.
        holder.btnAck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.callAckApi(position);
            }
        });



        return view;
    }

    /**
     * Caches the row's child views and is kept as the row's tag.
     */
    class HViewHolder {
        LinearLayout ackLayout;
        TextView txtName, txtDate, txtAck, txtAckDate, txtAckTime;
        ImageView imgView;
        Button btnAck;
    }

}
