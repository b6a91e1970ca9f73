/*
 * Draws one calendar cell per date and marks attendance for the month held in currentDate. Each
 * call rebuilds the cell. It resets colours and markers, covers dates outside that month with the
 * disabled overlay, highlights today, then scans every event; events on the cell's day turn on up
 * to four markers and can set a holiday background. The overlay's visibility, set early in the
 * call, is then read back as the test for today's highlight and for the markers, so that step must
 * come first.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.EventObjects;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceAdapter extends ArrayAdapter {
    private static final String TAG = AttendanceAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Cells follow this list's order. Any date whose month or year differs from currentDate is
     * drawn with the disabled overlay.
     */
    private List<Date> monthlyDates;
    /**
     * Only its month and year are read, to decide which cells belong to the shown month.
     */
    private Calendar currentDate;
    /**
     * Scanned in full for every cell, so each bind costs time in proportion to the number of
     * events.
     */
    private List<EventObjects> allEvents;

    public AttendanceAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, List<EventObjects> allEvents) {
        super(context, R.layout.single_cell_attendance);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return monthlyDates.size();
    }

    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        // Relies on Date.equals, so an item matches only a list entry at the same millisecond
        // instant.
        return monthlyDates.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Date mDate = monthlyDates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(mDate);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = dateCal.get(Calendar.DAY_OF_WEEK);
        // Calendar months are zero-based, so one is added on both sides of every month comparison;
        // Calendar returns 2 for March, and it is compared as 3.
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);
        if(v == null) {
            v = mInflater.inflate(R.layout.single_cell_attendance, parent, false);
            // The tag is set only when a cell is inflated, capturing the date text's original
            // colours before any recolouring so that later reuses can restore them.
            v.setTag(((TextView) v.findViewById(R.id.calendar_date_id)).getTextColors());
        }
        LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.single_cell_attendance_main_layout);
        View dView = v.findViewById(R.id.disabled_view);

        TextView dateView = (TextView) v.findViewById(R.id.calendar_date_id);
        dateView.setText(String.valueOf(dateCal.get(Calendar.DAY_OF_MONTH)));
        // A reused cell starts again from the layout's own colours, with no markers.
        dateView.setTextColor((ColorStateList) v.getTag());
        mainLayout.setBackground(null);
        if (displayMonth == currentMonth && displayYear == currentYear) {
            dView.setVisibility(View.GONE);
            // Sundays get red date text in both branches.
            if(dayOfWeek==Calendar.SUNDAY) {
                dateView.setTextColor(Color.parseColor("#EA394D"));
            }
        } else {
            dView.setVisibility(View.VISIBLE);
            if(dayOfWeek==Calendar.SUNDAY) {
                dateView.setTextColor(Color.parseColor("#EA394D"));
            }
        }
        // Set yellow background to today
        Calendar eventCal = Calendar.getInstance();
        Calendar todayCal = Calendar.getInstance();
        // Today is read from the device clock at bind time. The highlight needs day, month and
        // year to match, and applies only when the cell belongs to the shown month.
        if (dateCal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH) &&
                (displayMonth == todayCal.get(Calendar.MONTH) + 1) &&
                (displayYear == todayCal.get(Calendar.YEAR)) && dView.getVisibility()==View.GONE) {
            mainLayout.setBackgroundColor(Color.parseColor("#FCF8E3"));
        }

        LinearLayout holiday_bg = (LinearLayout)v.findViewById(R.id.date_bg);

        LinearLayout attMarker1 = (LinearLayout) v.findViewById(R.id.single_cell_attendance_marker1);
        LinearLayout attMarker2 = (LinearLayout) v.findViewById(R.id.single_cell_attendance_marker2);
        LinearLayout attMarker3 = (LinearLayout) v.findViewById(R.id.single_cell_attendance_marker3);
        LinearLayout attMarker4 = (LinearLayout) v.findViewById(R.id.single_cell_attendance_marker4);
        // Every marker is hidden first, so a recycled cell shows only the markers that this date's
        // events turn on.
        attMarker1.setVisibility(View.GONE);
        attMarker2.setVisibility(View.GONE);
        attMarker3.setVisibility(View.GONE);
        attMarker4.setVisibility(View.GONE);

        // Set Markers
        for (int i = 0; i < allEvents.size(); i++) {
            eventCal.setTime(allEvents.get(i).getDate());
            // An event counts for this cell only when its day, month and year all match and the
            // cell is inside the shown month.
            if (dayValue == eventCal.get(Calendar.DAY_OF_MONTH) &&
                    (displayMonth == eventCal.get(Calendar.MONTH) + 1) &&
                    (displayYear == eventCal.get(Calendar.YEAR)) && dView.getVisibility()==View.GONE) {
                // Only "1" and "0" are recognised; any other value leaves marker one hidden.
                if(allEvents.get(i).getPresent().equals("1")) {
                    attMarker1.setVisibility(View.VISIBLE);
                    attMarker1.setBackgroundResource(R.drawable.present_bg);
                } else if(allEvents.get(i).getPresent().equals("0")) {
                    attMarker1.setVisibility(View.VISIBLE);
                    attMarker1.setBackgroundResource(R.drawable.absent_bg);
                }

                // Late takes precedence over special for marker two; the special drawable shows
                // only when late is not "1".
                if(allEvents.get(i).getLate().equals("1")) {
                    attMarker2.setVisibility(View.VISIBLE);
                    attMarker2.setBackgroundResource(R.drawable.late_bg);
                } else if (allEvents.get(i).getSpecial().equals("1")) {
                    attMarker2.setVisibility(View.VISIBLE);
                    attMarker2.setBackgroundResource(R.drawable.special_bg);
                }
                if(allEvents.get(i).getEarly().equals("1")) {
                    attMarker3.setVisibility(View.VISIBLE);
                    attMarker3.setBackgroundResource(R.drawable.early_bg);
                }
                // Marker four appears for any non-empty comp name.
                if(!allEvents.get(i).getCompName().equals("")) {
                    attMarker4.setVisibility(View.VISIBLE);
                    attMarker4.setBackgroundResource(R.drawable.comp_bg);
                }
                // A holiday colours the cell and whitens its text, except on Sundays, which keep
                // their red text and no background. Markers are only ever turned on in this loop,
                // and a later matching event's drawable replaces an earlier one in the same slot.
                if(allEvents.get(i).getHoliday().equals("1")) {
                    if(dayOfWeek != Calendar.SUNDAY) {
                        mainLayout.setBackgroundColor(Color.parseColor("#e41a4c"));
                        dateView.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            }
        }
        return v;
    }
}
