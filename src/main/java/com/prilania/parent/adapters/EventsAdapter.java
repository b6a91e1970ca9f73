/*
 * Binds calendar events to rows that show a date or date range, the message, the classes it
 * applies to and a coloured dot. getView compares the start and end by calendar day only and
 * formats them with the month name and a two-digit day. It then colours the message text and an
 * oval background from the event's category. Exams, Holidays and Events each have their own
 * colour, used for both the text and the dot.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.EventObjects;

import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class EventsAdapter extends BaseAdapter {
    /**
     * This comparator looks only at the date part, so two times on the same day count as equal.
     */
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<EventObjects> mEvents;

    public EventsAdapter(Context context, List<EventObjects> events) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mEvents = events;
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public EventObjects getItem(int i) {
        return mEvents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder holder;
        if (view == null) {
            // With a null parent on inflation, the row root's XML layout parameters are not
            // applied.
            view = mLayoutInflater.inflate(R.layout.list_item_cal_envent, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else
            holder = (HViewHolder) view.getTag();

        holder.img = (ImageView) view.findViewById(R.id.event_icon);
        holder.txtDate = (TextView) view.findViewById(R.id.event_date);
        holder.txtText = (TextView) view.findViewById(R.id.event_text);
        holder.txtClass = (TextView) view.findViewById(R.id.event_class);

        // When both ends fall on the same day, a single date is shown. Otherwise a range is shown,
        // so a start on the 5th and an end on the 7th of March give "March 05 - March 07".
        if (comparator.compare(mEvents.get(i).getFromDate(), mEvents.get(i).getToDate()) == 0)
            holder.txtDate.setText(new SimpleDateFormat("MMMM dd").format(mEvents.get(i).getFromDate()));
        else
            holder.txtDate.setText(new SimpleDateFormat("MMMM dd").format(mEvents.get(i).getFromDate()) + " - " + new SimpleDateFormat("MMMM dd").format(mEvents.get(i).getToDate()));
        holder.txtText.setText(mEvents.get(i).getMessage());
        holder.txtClass.setText("Applicable for: " + mEvents.get(i).getClasses());

        EventObjects event = mEvents.get(i);

        // Category matching is exact and case-sensitive, and a null category throws here. Each
        // known category builds a fresh oval drawable filled with the same colour as its text.
        if (event.getCateg().equals("Exams")) {
            holder.txtText.setTextColor(Color.parseColor("#3e61b0"));
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setShape(GradientDrawable.OVAL);
            bgShape.setColor(Color.parseColor("#3e61b0"));
            holder.img.setBackgroundDrawable(bgShape);
        } else if (event.getCateg().equals("Holidays")) {
            holder.txtText.setTextColor(Color.parseColor("#e41a4c"));
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setShape(GradientDrawable.OVAL);
            bgShape.setColor(Color.parseColor("#e41a4c"));
            holder.img.setBackgroundDrawable(bgShape);
        } else if (event.getCateg().equals("Events")) {
            holder.txtText.setTextColor(Color.parseColor("#52b9db"));
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setShape(GradientDrawable.OVAL);
            bgShape.setColor(Color.parseColor("#52b9db"));
            holder.img.setBackgroundDrawable(bgShape);
        } else {
            // Any other category shows no colour of its own, also in a reused row.
            holder.txtText.setTextColor(holder.txtClass.getTextColors());
            holder.img.setBackgroundDrawable(null);
        }


        return view;
    }

    class HViewHolder {
        TextView txtDate, txtText, txtClass;
        ImageView img;
    }
}
