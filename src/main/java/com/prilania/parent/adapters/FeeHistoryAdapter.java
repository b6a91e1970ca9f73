/*
 * Binds one row per past fee payment: the paid date, the year and class, the amount with a rupee
 * sign, and a receipt image. Tapping the receipt starts ReceiptActivity from the constructor's
 * context. The item's view URL and download URL travel as the extras "view_url" and
 * "download_url". Rows are reused through a holder kept in the view's tag. The tag is set when a
 * row is inflated and read back when the row is recycled.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.activities.ReceiptActivity;
import com.prilania.parent.models.FeeHistory;

import java.util.List;

public class FeeHistoryAdapter extends BaseAdapter {

    private List<FeeHistory> mFeeHistoryList;
    private LayoutInflater mLayoutInflater;
    /**
     * Used both to inflate rows and to start ReceiptActivity from the receipt click.
     */
    private Context mContext;

    public FeeHistoryAdapter(Context context, List<FeeHistory> feeHistoryList) {
        this.mContext = context;
        this.mFeeHistoryList = feeHistoryList;
        mLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return mFeeHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeeHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder viewHolder;
        // A null convertView means nothing can be recycled: a new row is inflated and a holder
        // attached; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_fee_history, null);
            viewHolder = new HViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) convertView.getTag();
        }

        //initializing the ui objects
        viewHolder.icon = convertView.findViewById(R.id.list_item_fee_history_imageview);
        viewHolder.imgPaytype = convertView.findViewById(R.id.list_item_fee_history_imageview_payment_type);
        viewHolder.imgView = convertView.findViewById(R.id.list_item_fee_history_imageview_receipt);
        viewHolder.txtdate = convertView.findViewById(R.id.list_item_fee_history_textview_date);
        viewHolder.txtAmt = convertView.findViewById(R.id.list_item_fee_history_textview_amount);
        viewHolder.txtfeetype = convertView.findViewById(R.id.list_item_fee_history_textview_fee_type);

        // Read once and kept final so the anonymous click listener can capture this row's item.
        final FeeHistory item = mFeeHistoryList.get(position);

        //set content
        viewHolder.txtdate.setText("Paid on: " + item.getPaydate());
        // The newline puts the class name on a second line under the year.
        viewHolder.txtfeetype.setText("School Fee for " + item.getYear() + ",\n" + item.getClassname());
        viewHolder.txtAmt.setText("₹" + item.getAmount());
        viewHolder.txtAmt.setTypeface(null);

        // A new listener is set on every bind and replaces the one from the row's earlier
        // position. A recycled row therefore opens the receipt of the item it now shows.
        viewHolder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ReceiptActivity.class);
                // Both URLs are sent as given; a null value is stored as a null extra.
                intent.putExtra("view_url", item.getViewUrl());
                intent.putExtra("download_url", item.getDownloadUrl());
                mContext.startActivity(intent);
            }
        });


        return convertView;
    }

    class HViewHolder {
        ImageView icon;
        ImageView imgPaytype;
        ImageView imgView;
        TextView txtdate;
        TextView txtAmt;
        TextView txtfeetype;
    }
}
