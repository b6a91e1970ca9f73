/*
 * Renders one row per fee type. Each row has an icon and label, the amount, a Due or Paid badge,
 * an optional last date, and Pay and Breakup buttons. The label and icon come from the row's
 * position and the list size, not from the item. Status comes from the item's total paid and total
 * balance parsed as integers, and the canPay flag picks the pay button's background. Both buttons
 * call back into the FeeParticularFragment given to the constructor, and neither call passes the
 * row or its item.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.fragments.FeeParticularFragment;
import com.prilania.parent.models.FeeList;

import java.util.List;

public class FeeListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<FeeList> mFeeList;
    /**
     * Receives the Breakup and Pay clicks, so it must be non-null before any button is tapped.
     */
    private FeeParticularFragment mFragment;

    public FeeListAdapter(Context context, List<FeeList> feeList, FeeParticularFragment fragment) {
        this.mContext = context;
        this.mFeeList = feeList;
        mLayoutInflater = LayoutInflater.from(context);
        this.mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mFeeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is reused through the view tag. Every view reference is then looked up again
        // on each bind.
        HViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_fee_type, null);
            viewHolder = new HViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) convertView.getTag();
        }

        //initializing the ui objects
        viewHolder.icon = convertView.findViewById(R.id.list_item_fee_type_icon);
        viewHolder.txtType = convertView.findViewById(R.id.list_item_fee_type_textview_type);
        viewHolder.txtAmt = convertView.findViewById(R.id.list_item_fee_type_textview_fee_amount);
        // Resets the amount text to the default typeface.
        viewHolder.txtAmt.setTypeface(null);
        viewHolder.btnPay = convertView.findViewById(R.id.list_item_fee_type_button_pay);
        viewHolder.txtDue = convertView.findViewById(R.id.list_item_fee_type_due);
        viewHolder.txtLastDate = convertView.findViewById(R.id.list_item_fee_type_last_date);
        viewHolder.btnBreakup = convertView.findViewById(R.id.list_item_fee_type_button_breakup);

        final FeeList item = mFeeList.get(position);

        //set content
        viewHolder.txtAmt.setText("₹ " + item.getFeeAmt());

        // The label depends only on position and size. With three items the rows read school,
        // transport and society. With two items they read school and society. With four items,
        // positions 1 to 3 all read society.
        if (position == 0) {
            viewHolder.icon.setImageResource(R.mipmap.ic_school_48);
            viewHolder.txtType.setText("School Fee\nfor " + item.getYearName() + ",\n" + item.getClassName());
        } else if (position == 1) {
            if (mFeeList.size() == 3) {
                viewHolder.icon.setImageResource(R.mipmap.ic_van_48);
                viewHolder.txtType.setText("Transport Fee");
            } else {
                viewHolder.icon.setImageResource(R.mipmap.ic_society_48);
                viewHolder.txtType.setText("Society Fee");
            }
        } else {
            viewHolder.icon.setImageResource(R.mipmap.ic_society_48);
            viewHolder.txtType.setText("Society Fee");
        }

        // A literal "null" string for total paid or total balance counts as 0. Any other
        // non-numeric or empty value makes Integer.parseInt throw NumberFormatException.
        int totalPaid = 0;
        if(!item.getTotalPaid().equals("null"))
         totalPaid = Integer.parseInt(item.getTotalPaid());
        int totalBalance = 0;
        if(!item.getTotalBalance().equals("null"))
         totalBalance = Integer.parseInt(item.getTotalBalance());

        //check due or paid and if due, check can pay or not
        if (totalBalance > 0 || (totalBalance == 0 && totalPaid == 0)) {
            viewHolder.txtDue.setText("Due");
            viewHolder.txtDue.setBackgroundResource(R.drawable.due_bg);
            // The enabled background is set first, so a recycled row that was disabled is restored
            // before the canPay check.
            viewHolder.btnPay.setBackgroundResource(R.drawable.pay_button_bg);
            // Only the exact string "0" selects the disabled background; any other value keeps the
            // pay background, and a null canPay throws.
            if (item.getCanPay().equals("0")) {
                viewHolder.btnPay.setBackgroundResource(R.drawable.disabled_pay);
            }
        } else {
            viewHolder.txtDue.setText("Paid");
            viewHolder.txtDue.setBackgroundResource(R.drawable.paid_bg);
            viewHolder.btnPay.setBackgroundResource(R.drawable.disabled_pay);
        }

        //last date
        if (item.getLastDate().equals("")) {
            // GONE also removes the view's space from the row layout.
            viewHolder.txtLastDate.setVisibility(View.GONE);
        } else {
            // Made visible again because a recycled row may have been hidden by an earlier item.
            viewHolder.txtLastDate.setVisibility(View.VISIBLE);
            // Set the message in the last date text view
            viewHolder.txtLastDate.setText(item.getLastDate());
        }

        // Listeners are replaced on each bind and hold only the fragment reference.
        viewHolder.btnBreakup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.displayFeeBreakup();
            }
        });


        viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mFragment.callPaymentApi();

            }
        });

        return convertView;
    }



    class HViewHolder {
        ImageView icon;
        TextView txtType;
        TextView txtAmt;
        TextView txtLastDate;
        TextView txtDue;
        TextView btnPay;
        Button btnBreakup;

    }
}
