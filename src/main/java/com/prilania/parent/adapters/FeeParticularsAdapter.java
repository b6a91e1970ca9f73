/*
 * Shows expandable fee particular rows inside FeeParticularsActivity. Each row has a header with
 * the fee name and total, and a detail part for one instalment: its name, amount, due and last
 * date. State that must survive recycling is written to the activity's mFeeParticularsList at the
 * row's position. Expanding sets the expanded flag; picking an instalment in a dialog sets the
 * selected id and edited amount. Each change is followed by updateFooterView. getView reads from
 * the adapter's own list, so both lists must hold the same items in the same order for a rebind to
 * show what was stored. The context must be a FeeParticularsActivity, because every click casts
 * it.
 */
package com.prilania.parent.adapters;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.activities.FeeParticularsActivity;
import com.prilania.parent.models.FeeParticulars;
import com.prilania.parent.models.Instalment;
import com.prilania.parent.utilities.Log;

import java.util.List;

public class FeeParticularsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Read when binding; clicks write to the activity's list instead.
     */
    private List<FeeParticulars> mFeeParticularsList;

    public FeeParticularsAdapter(Context context, List<FeeParticulars> feeParticularsList) {
        this.mContext = context;
        this.mFeeParticularsList = feeParticularsList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mFeeParticularsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeeParticularsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        HViewHolder viewHolder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_fee_particular_parent, null);
            viewHolder = new HViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) convertView.getTag();
        }

        //initializing ui objects
        viewHolder.mainParent = convertView.findViewById(R.id.list_item_fee_particular_parent_main_layout);
        viewHolder.txtType = convertView.findViewById(R.id.list_item_fee_particular_parent_type);
        viewHolder.txtAmt = convertView.findViewById(R.id.list_item_fee_particular_parent_amt);
        viewHolder.mainLayout = convertView.findViewById(R.id.list_item_fee_particular_child_main_layout);
        viewHolder.txtInst = convertView.findViewById(R.id.list_item_fee_particular_child_instalment);
        viewHolder.imgArrow = convertView.findViewById(R.id.list_item_fee_particular_parent_indicator);
        viewHolder.txtFee = convertView.findViewById(R.id.list_item_fee_particular_child_fee_amt);
        viewHolder.etPayable = convertView.findViewById(R.id.list_item_fee_particular_child_payable);
        viewHolder.txtLastDate = convertView.findViewById(R.id.list_item_fee_particular_child_date);
        viewHolder.instalmentLayout = convertView.findViewById(R.id.list_item_fee_particular_child_instalment_layout);


        // Every item needs at least one instalment, because index 0 is read on each bind. Opening
        // the dialog also needs a second one at index 1. The row shows the instalment whose id the
        // item holds as selected, and instalment 0 until one is chosen.
        final FeeParticulars item = mFeeParticularsList.get(pos);
        // If several instalments carry the selected id, the last match wins. TextUtils.equals
        // treats two nulls as equal, so a null selected id matches an instalment whose id is null.
        int sel = 0;
        for (int i = 0; i < item.getInstalmentList().size(); i++)
            if (TextUtils.equals(item.getInstalmentList().get(i).getId(), item.getSelectedInst())) sel = i;

        //set content
        viewHolder.txtType.setText(item.getFeename());
        // The selected instalment's amount and due fill the detail part; the header shows the
        // fee's overall amount.
        viewHolder.txtFee.setText("₹ " + item.getInstalmentList().get(sel).getAmount());
        viewHolder.txtAmt.setText("₹ " + item.getFeeamount());
        viewHolder.txtAmt.setTypeface(null);
        viewHolder.etPayable.setText("₹ " + item.getInstalmentList().get(sel).getDue());
        viewHolder.txtFee.setTypeface(null);
        viewHolder.etPayable.setTypeface(null);
        // The open or closed state comes from the item, so a recycled row does not keep the
        // previous row's look.
        viewHolder.mainLayout.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
        viewHolder.imgArrow.setImageResource(item.isExpanded() ? R.mipmap.ic_up : R.mipmap.ic_down);

        // An empty date clears the text so a recycled row shows no stale date; a null date would
        // throw.
        if (!item.getInstalmentList().get(sel).getDate().isEmpty())
            viewHolder.txtLastDate.setText("Last Date: " + item.getInstalmentList().get(sel).getDate());
        else
            viewHolder.txtLastDate.setText("");


        //set onclick listener for expanding and contraction of list view item
        final HViewHolder holder = viewHolder;
        // The toggle follows the detail view's current visibility rather than the item's flag, so
        // it matches what is on screen.
        viewHolder.mainParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Layout is expanded so Click should collapse
                if (holder.mainLayout.getVisibility() == View.VISIBLE) {
                    holder.mainLayout.setVisibility(View.GONE);
                    holder.imgArrow.setImageResource(R.mipmap.ic_down);

                    //set expanded overall array for further view updates
                    ((FeeParticularsActivity) mContext).mFeeParticularsList.get(pos).setExpanded(false);

                    //hide the keypad if a view currently has focus
                    if (((FeeParticularsActivity) mContext).getWindow().getCurrentFocus() != null) {
                        // Runs only when some view has focus, since getCurrentFocus() returns null
                        // otherwise and its window token could not be read.
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((FeeParticularsActivity) mContext).getWindow().getCurrentFocus().getWindowToken(), 0);
                    }

                    ((FeeParticularsActivity) mContext).updateFooterView();

                } else {
                    // Layout is collapsed. Click should expand it.
                    holder.mainLayout.setVisibility(View.VISIBLE);
                    holder.imgArrow.setImageResource(R.mipmap.ic_up);

                    //set expanded overall array for further view updates
                    ((FeeParticularsActivity) mContext).mFeeParticularsList.get(pos).setExpanded(true);

                    ((FeeParticularsActivity) mContext).updateFooterView();
                }
            }
        });


        //set instalment details
        viewHolder.txtInst.setText(item.getInstalmentList().get(sel).getName());

        // Repeats the earlier date binding; an empty date leaves the text already set above.
        if (!item.getInstalmentList().get(sel).getDate().isEmpty())
            viewHolder.txtLastDate.setText("Last Date: " + item.getInstalmentList().get(sel).getDate());

        //set onclick of instalment field to display instalment list in dialog box
        viewHolder.instalmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //display instalment dialog box
                if (holder.txtInst.getText().toString().trim().contains("All")) {
                    Log.d("selected", "all");
                    item.getInstalmentList().get(0).setSelected(false);
                    item.getInstalmentList().get(1).setSelected(true);
                } else {
                    Log.d("selected", "not all");
                    item.getInstalmentList().get(0).setSelected(true);
                    item.getInstalmentList().get(1).setSelected(false);
                }
                // A new dialog is built on each tap, listing this row's instalments.
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                ListView listView = dialog.findViewById(R.id.dialog_box_instalment_listview);
                // The adapter gets the same instalment objects whose selected flags were just set.
                InstalmentAdapter adapter = new InstalmentAdapter(mContext, item.getInstalmentList());
                listView.setAdapter(adapter);

                //onclick of the list view item
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        //dismiss the dialog box
                        dialog.dismiss();

                        //set name
                        holder.txtInst.setText(item.getInstalmentList().get(i).getName());
                        //set amount
                        holder.txtFee.setText("₹ " + item.getInstalmentList().get(i).getAmount());

                        //set deductible amount
                        holder.etPayable.setText("₹ " + item.getInstalmentList().get(i).getDue());

                        //set last date
                        if (!item.getInstalmentList().get(i).getDate().isEmpty())
                            holder.txtLastDate.setText("Last Date: " + item.getInstalmentList().get(i).getDate());
                        else
                            holder.txtLastDate.setText("");

                        //set the selected instalment id in the overall array for further view
                        ((FeeParticularsActivity) mContext).mFeeParticularsList.get(pos).setSelectedInst(item.getInstalmentList().get(i).getId());

                        //set the selected edittext amount upon instalment selection
                        ((FeeParticularsActivity) mContext).mFeeParticularsList.get(pos).setEditedAmt(item.getInstalmentList().get(i).getDue());

                        //update the Footer view in activity
                        ((FeeParticularsActivity) mContext).updateFooterView();

                    }
                });
                dialog.show();
            }
        });

        return convertView;
    }

    class HViewHolder {
        LinearLayout mainLayout;
        TextView txtInst;
        TextView txtFee;
        TextView etPayable;
        ImageView imgArrow;
        TextView txtType;
        TextView txtAmt;
        TextView txtLastDate;
        LinearLayout mainParent;
        LinearLayout instalmentLayout;
    }
}
