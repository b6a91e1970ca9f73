/*
 * Binds circular notices: title, optional category, description, a day, month and year badge, an
 * attachment icon and the acknowledgement state. Whether categories show is read from preferences
 * once, in the constructor, so a changed setting affects only adapters built afterwards. The
 * acknowledge button asks for confirmation and, on Yes, passes the circular's id to callAckApi, so
 * the context must be a CircularActivity.
 */
package com.prilania.parent.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.activities.CircularActivity;
import com.prilania.parent.models.CircularBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CircularAdapter extends BaseAdapter {
    /**
     * The constructor always overwrites this initial value.
     */
    private boolean showCateg = true;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<CircularBean> mCircularList;

    public CircularAdapter(Context context, List<CircularBean> circularList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mCircularList = circularList;

        // A missing key defaults to "true"; any stored value other than exactly "true" hides
        // categories.
        if(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("show_circular_categ", "true").equals("true"))
            showCateg = true;
        else
            showCateg = false;
    }

    @Override
    public int getCount() {
        return mCircularList.size();
    }

    @Override
    public CircularBean getItem(int position) {
        return mCircularList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder holder;
        View v = convertView;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.list_item_circular, null);
            holder = new HViewHolder();
            v.setTag(holder);
        } else {
            holder = (HViewHolder) v.getTag();
        }
        holder.img = (ImageView) v.findViewById(R.id.list_item_circular_icon);
        holder.txtTitle = (TextView) v.findViewById(R.id.list_item_circular_title);
        holder.txtCateg = (TextView) v.findViewById(R.id.list_item_circular_category);
        holder.txtDesc = (TextView) v.findViewById(R.id.list_item_circular_desc);
        holder.txtDate = (TextView) v.findViewById(R.id.list_item_circular_date);
        holder.txtMonth = (TextView) v.findViewById(R.id.list_item_circular_month);
        holder.txtYear = (TextView) v.findViewById(R.id.list_item_circular_year);
        holder.txtAckDate = (TextView) v.findViewById(R.id.list_item_circular_ack_date);
        holder.txtAckTime = (TextView) v.findViewById(R.id.list_item_circular_ack_time);
        holder.ackLayout = (LinearLayout) v.findViewById(R.id.list_item_circular_ack_layout);
        holder.btnAck = (Button) v.findViewById(R.id.list_item_circular_button_ack);

        final CircularBean circular = mCircularList.get(position);

        holder.txtTitle.setText(circular.getTitle());
        if(showCateg) {
            holder.txtCateg.setVisibility(View.VISIBLE);
            holder.txtCateg.setText("Category: " + circular.getCateg());
        } else {
            holder.txtCateg.setVisibility(View.GONE);
        }
        holder.txtDesc.setText(circular.getDesc());

        // Dates arrive as dd-MM-yyyy and are spread across three views: the day zero-padded to two
        // digits, the short month name in the default locale, and the year. Day 7 shows as "07".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // If parsing fails, the trace is printed and the three badge views keep their earlier
        // text.
        Date date = null;
        try {
            date = simpleDateFormat.parse(circular.getDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            holder.txtDate.setText(String.format("%02d", (calendar.get(Calendar.DATE))));
            holder.txtMonth.setText(new SimpleDateFormat("MMM").format(calendar.getTime()));
            holder.txtYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For "Yes", the acknowledgement text is split on runs of whitespace. The first part goes
        // to the date view, and the second and third are joined for the time view, so the parts
        // "10:15" and "AM" show as "10:15 AM". At least three parts are needed.
        if(circular.getAck().equals("Yes")) {
            holder.btnAck.setVisibility(View.GONE);
            holder.ackLayout.setVisibility(View.VISIBLE);
            String[] ackDates = circular.getAckdate().split("\\s+");
            holder.txtAckDate.setText(ackDates[0]);
            holder.txtAckTime.setText(ackDates[1] + " " + ackDates[2]);
        }
        else if(circular.getAck().equals("No")) {
            holder.btnAck.setVisibility(View.VISIBLE);
            holder.ackLayout.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the icon's space, so rows without a PDF keep the same
        // layout.
        if (circular.getPdf().equals(""))
            holder.img.setVisibility(View.INVISIBLE);
        else
            holder.img.setVisibility(View.VISIBLE);

        // A new listener is set on every bind, so a reused button acknowledges the circular now in
        // the row, captured through the final local.
        holder.btnAck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alert before calling circular acknowledge api
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Acknowledge Circular");
                builder.setMessage("Are you sure?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog is closed before the activity's call is made.
                        dialogInterface.dismiss();
                        ((CircularActivity)mContext).callAckApi(circular.getId());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });
        return v;
    }

    /**
     * Per-row holder, stored as the row view's tag.
     */
    class HViewHolder {
        ImageView img;
        TextView txtTitle, txtCateg, txtDesc, txtDate, txtMonth, txtYear, txtAckDate, txtAckTime;
        LinearLayout ackLayout;
        Button btnAck;
    }
}
