/*
 * Lists NotificationBean items and lets the list be narrowed by a case-insensitive search over
 * each message. The first filter pass saves the shown list in orig, and later searches run over
 * orig. publishResults then swaps the shown list for the result, so getCount, getItem and getView
 * see only matches, while getItemId maps a shown row back to its place in the full list. After
 * each pass the adapter switches the host NotificationActivity between its list and its empty-text
 * view, so the context must be that activity.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.activities.NotificationActivity;
import com.prilania.parent.models.NotificationBean;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter implements Filterable{

    private Context mContext;

    /**
     * List currently shown; starts as the caller's list and is replaced by each published filter
     * result.
     */
    private List<NotificationBean> mNotificationList;

    /**
     * Full list: null until the first filter pass, then fixed to the list shown at that moment, so
     * later searches start from it rather than from a narrowed result.
     */
    private List<NotificationBean> orig;

    private LayoutInflater mLayoutInflater;

    public NotificationAdapter(Context mContext, List<NotificationBean> mBeen) {
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mNotificationList = mBeen;
    }

    @Override
    public Filter getFilter()
    {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Takes the filter result as the shown list and redraws before the empty check
                // below.
                mNotificationList = (ArrayList<NotificationBean>) results.values;
                notifyDataSetChanged();

                // An empty result hides the list and shows the empty text instead; a non-empty one
                // reverses this.
                if( mNotificationList.isEmpty() ){
                    ((NotificationActivity)mContext).mEmptyView.setVisibility(View.VISIBLE);
                    ((NotificationActivity)mContext).mEmptyView.setText("No data found...");
                    ((NotificationActivity)mContext).mListview.setVisibility(View.GONE);
                } else {
                    ((NotificationActivity)mContext).mEmptyView.setVisibility(View.GONE);
                    ((NotificationActivity)mContext).mListview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();
                ArrayList<NotificationBean> filteredArrayList = new ArrayList<>();

                // Captured only once, so the list must be complete when the first search starts.
                if(orig == null)
                {
                    orig = mNotificationList;
                }

                if(constraint != null) {

                    if( orig != null && orig.size() > 0 ){

                        for( NotificationBean dictBean : orig) {
                            // Both sides are lower-cased before the substring test, so the
                            // constraint 'Fee' keeps the message 'School fee due'. An empty
                            // constraint is contained in every message, so it keeps all items.
                            if( dictBean.getMessage().toLowerCase().contains(constraint.toString().toLowerCase()) ) {
                                filteredArrayList.add(dictBean);
                            }
                        }
                        results.count = filteredArrayList.size();
                        results.values = filteredArrayList;
                    } else {
                        // With nothing saved to search, the current list passes through unchanged.
                        results.count = mNotificationList.size();
                        results.values = mNotificationList;
                    }


                } else {
                    // No text at all, as when the search is reset, keeps every item.
                    results.count = orig.size();
                    results.values = orig;
                }
                return results;
            }
        };
    }

    @Override
    public int getCount() {
        return mNotificationList.size();
    }

    @Override
    public NotificationBean getItem(int i) {
        return mNotificationList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Before any filtering, shown positions and full-list positions are the same.
        if(orig == null)
        {
            return i;
        }
        // After filtering, the id is the item's index in the full list, found by indexOf. If the
        // only match was the fifth item, shown row 0 gets id 4; equal items resolve to the first
        // match.
        return orig.indexOf(mNotificationList.get(i));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_notification, null );
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }
        viewHolder.txtTitle = (TextView) view.findViewById(R.id.list_item_notification_title);
        viewHolder.txtDate = (TextView) view.findViewById(R.id.list_item_notification_date);
        viewHolder.txtTime = (TextView) view.findViewById(R.id.list_item_notification_time);
        viewHolder.txtMessage = (TextView) view.findViewById(R.id.list_item_notification_message);

        NotificationBean notificationBean = mNotificationList.get(i);

        // The date text is split on runs of whitespace and must have at least three parts. The
        // first goes to the date view, and the second and third are rejoined with one space for
        // the time view; fewer parts throw ArrayIndexOutOfBoundsException.
        String[] split = notificationBean.getDate().split("\\s+");

        viewHolder.txtDate.setText(split[0]);
        viewHolder.txtTime.setText(split[1] + " " + split[2]);
        viewHolder.txtMessage.setText(notificationBean.getMessage());

        return view;
    }

    /**
     * Holds the views of a list row
     */
    class HViewHolder{

        public TextView txtTitle;

        public TextView txtDate;

        public TextView txtTime;

        public TextView txtMessage;

    }

}
