/*
 * Binds fee instalment rows showing an amount with a rupee sign, the label "Instalment" plus its
 * number, a Due or Paid badge, and a pay button. The pay button's background depends on whether
 * the instalment is paid and whether canPay is "0". Two controls per row hand the row position
 * back to the owning InstalmentsFragment, one for the fee breakup and one for the payment call.
 * The fragment receives only that position, which indexes the list given here. The last-date field
 * is always hidden.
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
import com.prilania.parent.fragments.InstalmentsFragment;
import com.prilania.parent.models.InstalmentNew;
import com.prilania.parent.utilities.Log;

import java.util.List;

public class InstalmentNewAdapter extends BaseAdapter {
    private Context mContext;
    private List<InstalmentNew> mInstalmentList;
    private LayoutInflater mLayoutInflater;
    private InstalmentsFragment mFragment;
    public InstalmentNewAdapter(Context context, List<InstalmentNew> TimeList, InstalmentsFragment fragment){
        this.mContext = context;
        this.mInstalmentList = TimeList;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mInstalmentList.size();
    }

    @Override
    public Object getItem(int i) {
        return mInstalmentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if(view == null){
            view = mLayoutInflater.inflate(R.layout.list_item_fee_type,null);
            holder = new HViewHolder();
            view.setTag(holder);
        }
        else{
            holder = (HViewHolder) view.getTag();
        }

        holder.icon = (ImageView) view.findViewById(R.id.list_item_fee_type_icon);
        holder.txtType = (TextView) view.findViewById(R.id.list_item_fee_type_textview_type);
        holder.txtAmt = (TextView) view.findViewById(R.id.list_item_fee_type_textview_fee_amount);
        // Resets the amount's typeface to the default on every bind.
        holder.txtAmt.setTypeface(null);
        holder.btnPay = (TextView) view.findViewById(R.id.list_item_fee_type_button_pay);
        holder.txtDue = (TextView) view.findViewById(R.id.list_item_fee_type_due);
        holder.txtLastDate = (TextView) view.findViewById(R.id.list_item_fee_type_last_date);
        holder.btnBreakup = (Button) view.findViewById(R.id.list_item_fee_type_button_breakup);
        final InstalmentNew item = mInstalmentList.get(pos);
        // Prefixes the amount with the rupee sign and a space, showing getTotalAmt as returned.
        holder.txtAmt.setText("\u20b9 "+item.getTotalAmt());
        holder.icon.setImageResource(R.mipmap.ic_school_48);
        holder.txtType.setText("Instalment "+item.getInstallNo());
        Log.d("isPaid: ",""+item.isPaid());
        // Unpaid rows show Due and the active pay background, while paid rows show Paid and always
        // get the disabled background.
        if(!item.isPaid()) {
            holder.txtDue.setText("Due");
            holder.txtDue.setBackgroundResource(R.drawable.due_bg);
            holder.btnPay.setBackgroundResource(R.drawable.pay_button_bg);

            // A canPay of "0" only swaps the background; the pay click listener below is attached
            // for every row, paid or not.
            if(item.getCanPay().equals("0")) {
                holder.btnPay.setBackgroundResource(R.drawable.disabled_pay);
            }
        }
        else{
            holder.txtDue.setText("Paid");
            holder.txtDue.setBackgroundResource(R.drawable.paid_bg);
            holder.btnPay.setBackgroundResource(R.drawable.disabled_pay);
        }
        // The last-date line is hidden for every row.
        holder.txtLastDate.setVisibility(View.GONE);

        // Listeners are set on every bind, replacing those of a recycled row, so each click
        // carries the position now shown.
        holder.btnBreakup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.displayFeeBreakup(pos);
            }
        });

        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.callPaymentApi(pos);
            }
        });

        return view;
    }

    class HViewHolder{
        TextView txtType, txtDue, txtAmt, btnPay, txtLastDate;
        ImageView icon;
        Button btnBreakup;
    }
}
