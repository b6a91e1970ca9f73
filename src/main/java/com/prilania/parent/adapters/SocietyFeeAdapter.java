/*
 * Binds a list of FeeParticulars to rows showing a fee's name, its amount and the amount payable,
 * with each amount prefixed by the rupee sign. Each bind reuses a row or inflates a new one and
 * writes the entry's values. Nothing is read back from the rows.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.FeeParticulars;

import java.util.List;

public class SocietyFeeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<FeeParticulars> mFeeList;

    public SocietyFeeAdapter(Context context, List<FeeParticulars> list) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mFeeList = list;
    }

    @Override
    public int getCount() {
        return mFeeList.size();
    }

    @Override
    public FeeParticulars getItem(int i) {
        return mFeeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;

        // A new row and holder are created only when no view is offered for reuse.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_society_fee, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtName = (TextView) view.findViewById(R.id.list_item_society_fee_name);
        holder.txtAmt = (TextView) view.findViewById(R.id.list_item_society_fee_amount);
        holder.etPayable = (TextView) view.findViewById(R.id.list_item_society_fee_payable);

        holder.txtName.setText(mFeeList.get(i).getFeename());
        // The value is concatenated unchanged, so an amount of 1500 shows as "₹ 1500" with no
        // grouping or decimals added.
        holder.txtAmt.setText("₹ " +mFeeList.get(i).getFeeamount());
        holder.etPayable.setText("₹ " +mFeeList.get(i).getEditedAmt());
        // Passing a null typeface sets both amount views back to the default typeface on every
        // bind.
        holder.txtAmt.setTypeface(null);
        holder.etPayable.setTypeface(null);

        return view;
    }

    class HViewHolder {
        TextView txtName, txtAmt, etPayable;
    }
}
