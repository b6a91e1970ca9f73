/*
 * Binds a list of competition records to rows that show each one's name, description and response
 * state, and lets a parent accept or reject participation. getView inflates or reuses a row, looks
 * up its views into a holder, then sets which accept/reject controls and which dated status strip
 * are visible from the record's status text and its last date. A confirmed accept or reject opens
 * SignatureActivity with the competition id and a status code, and the response is finished there.
 * The constructor keeps the given list itself, so the list's current contents drive getCount and
 * every bind.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilania.parent.R;
import com.prilania.parent.activities.SignatureActivity;
import com.prilania.parent.models.CompetitionBean;
import com.prilania.parent.utilities.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CompetitionAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<CompetitionBean> mCompetitionList;

    public CompetitionAdapter(Context context, List<CompetitionBean> competitionList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mCompetitionList = competitionList;
    }

    @Override
    public int getCount() {
        return mCompetitionList.size();
    }

    @Override
    public CompetitionBean getItem(int i) {
        return mCompetitionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays tied to a record only while the list
        // order is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;
        // A recycled row already carries its holder as a tag, and only a fresh inflation creates
        // one. Inflating with a null parent means the row root's XML layout parameters are not
        // applied.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_competition, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else
            holder = (HViewHolder) view.getTag();

        // The views are looked up again on every bind, so the holder saves only its own
        // allocation, not the lookups.
        holder.txtName = (TextView) view.findViewById(R.id.list_item_competition_name);
        holder.txtDesc = (TextView) view.findViewById(R.id.list_item_competition_desc);
        holder.txtText = (TextView) view.findViewById(R.id.list_item_competition_text);
        holder.btnAccept = (LinearLayout) view.findViewById(R.id.list_item_competition_accept);
        holder.btnReject = (LinearLayout) view.findViewById(R.id.list_item_competition_reject);
        holder.txtDate = (TextView) view.findViewById(R.id.list_item_competition_date);
        holder.txtTime = (TextView) view.findViewById(R.id.list_item_competition_time);
        holder.accrejLayout = (LinearLayout) view.findViewById(R.id.list_item_competition_accept_reject_layout);

        CompetitionBean comp = mCompetitionList.get(i);
        holder.txtName.setText(comp.getName());
        holder.txtDesc.setText(comp.getDesc());

        // Status is matched against the exact strings PENDING, ACCEPTED and REJECTED, and a null
        // status throws here. PENDING shows both buttons and hides the dated strip.
        if (comp.getAccepted().equals("PENDING")) {
            holder.btnAccept.setVisibility(View.VISIBLE);
            holder.btnReject.setVisibility(View.VISIBLE);
            holder.txtText.setVisibility(View.GONE);
            holder.accrejLayout.setVisibility(View.GONE);
        } else if (comp.getAccepted().equals("ACCEPTED")) {
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
            holder.accrejLayout.setVisibility(View.VISIBLE);
            // The background is cleared because a reused row may still carry the red colour set by
            // the rejected branch.
            holder.accrejLayout.setBackground(null);
            holder.txtText.setVisibility(View.VISIBLE);
            holder.txtText.setText("Accepted on ");

            // The date-time must split on whitespace into at least three parts. Parts A B C give
            // date A and time "B C". Fewer parts throw an index exception.
            String date[] = comp.getAcceptedDateTime().split("\\s+");

            holder.txtDate.setText(date[0]);
            holder.txtTime.setText(date[1] + " " + date[2]);
        } else if (comp.getAccepted().equals("REJECTED")) {
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
            holder.accrejLayout.setVisibility(View.VISIBLE);
            holder.txtText.setVisibility(View.VISIBLE);
            holder.txtText.setText("Rejected on ");

            String date[] = comp.getAcceptedDateTime().split("\\s+");

            holder.txtDate.setText(date[0]);
            holder.txtTime.setText(date[1] + " " + date[2]);

            // Rejected rows get a red strip behind the date and time.
            holder.accrejLayout.setBackgroundColor(Color.parseColor("#ff2b2b"));
        }

        // The last date is parsed with the pattern yyyy-MM-dd. If it does not match, the catch
        // prints the trace and leaves the buttons as the status set them.
        try {
            Log.d("equal", String.valueOf(DateUtils.isToday(new SimpleDateFormat("yyyy-MM-dd").parse(comp.getLastDate()).getTime())));
            // A parsed date is midnight at its start, so a last date of today is already before
            // now. The isToday test keeps the buttons for that whole day and hides them only from
            // the next day on.
            if (new SimpleDateFormat("yyyy-MM-dd").parse(comp.getLastDate()).before(new Date()) && !DateUtils.isToday(new SimpleDateFormat("yyyy-MM-dd").parse(comp.getLastDate()).getTime())) {
                holder.btnReject.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Listeners are replaced on every bind, so a reused row acts on its current record, which
        // the listener captures as comp.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Alert");
                builder.setMessage("Do you want to accept your child's participation?");

                builder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Status "1" marks acceptance for SignatureActivity, and the
                                // reject path below sends "2" for the same competition id.
                                Intent intent = new Intent(mContext, SignatureActivity.class);
                                intent.putExtra("comp_id", comp.getId());
                                intent.putExtra("status", "1");
                                mContext.startActivity(intent);
                            }
                        });

                builder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create();
                builder.show();
            }
        });

        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Alert");
                builder.setMessage("Do you to want to reject your child's participation?");

                builder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(mContext, SignatureActivity.class);
                                intent.putExtra("comp_id", comp.getId());
                                intent.putExtra("status", "2");
                                mContext.startActivity(intent);
                            }
                        });

                builder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create();
                builder.show();
            }
        });

        return view;
    }

    class HViewHolder {
        TextView txtName, txtDesc, txtText, txtDate, txtTime;
        LinearLayout btnAccept, btnReject, accrejLayout;
    }
}
