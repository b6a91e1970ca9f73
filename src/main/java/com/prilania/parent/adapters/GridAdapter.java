/*
 * Builds one calendar cell view for each date in monthlyDates, for a grid that shows the month
 * held in currentDate. Each cell shows its day number and shows a disabled overlay when the date
 * lies outside that month. Today's cell gets a highlighted background. Cells also take category
 * colours from the first event in allEvents whose start-to-end range covers the date. Dates are
 * compared by calendar day with a Joda date-only comparator, so the time of day never decides a
 * match. Sunday numbers get a fixed colour before events are applied, and an event colour can
 * overwrite it.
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

import org.joda.time.DateTimeComparator;

public class GridAdapter extends ArrayAdapter {
    private final static String TAG = GridAdapter.class.getSimpleName();

    /**
     * Dates to show, one per grid position; getCount, getItem and getPosition all read this list.
     */
    private List<Date> monthlyDates;
    /**
     * Any date inside the month on display; only its month and year are read, to decide which
     * cells are in range.
     */
    private Calendar currentDate;
    /**
     * Events with from and to dates and a category string; list order decides which event colours
     * a date that several events cover.
     */
    private List<EventObjects> allEvents;
    private LayoutInflater mInflater;
    /**
     * Date-only comparator: compare returns negative, zero or positive by calendar day alone.
     */
    private DateTimeComparator comparator ;

    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, List<EventObjects> allEvents) {
        // The ArrayAdapter is given no list of its own, so its internal list stays empty; the
        // overrides at the end make the adapter read monthlyDates instead.
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        mInflater = LayoutInflater.from(context);
        comparator = DateTimeComparator.getDateOnlyInstance();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        //Date object for each cell
        Date monthDate = monthlyDates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(monthDate);
        int calDate = dateCal.get(Calendar.DAY_OF_MONTH);
        int calDay = dateCal.get(Calendar.DAY_OF_WEEK);
        // Calendar months count from 0, so one is added to give 1 to 12; every month read below
        // gets the same shift, so the comparisons line up.
        int calMonth = dateCal.get(Calendar.MONTH) + 1;
        int calYear = dateCal.get(Calendar.YEAR);

        int currMonth = currentDate.get(Calendar.MONTH) + 1;
        int currYear = currentDate.get(Calendar.YEAR);

        View cellView;

        if (view == null) {
            cellView = mInflater.inflate(R.layout.single_cell_layout, parent, false);
            // Keeps the date text's colours as the layout inflated them; the tag is read on every
            // bind, this first one included, so recycled cells can be reset.
            cellView.setTag(((TextView) cellView.findViewById(R.id.calendar_date_id)).getTextColors());
        } else {
            cellView =view;
        }

        LinearLayout main = (LinearLayout) cellView.findViewById(R.id.single_cell_main_layout);
        View disabledView = cellView.findViewById(R.id.disabled_view);
        TextView cellNumber = (TextView)cellView.findViewById(R.id.calendar_date_id);
        LinearLayout eventGrp = (LinearLayout) cellView.findViewById(R.id.event_wrapper);
        cellNumber.setText(String.valueOf(calDate));
        // A reused cell starts again from the layout's own colours.
        cellNumber.setTextColor((ColorStateList) cellView.getTag());
        // Clears any today or event background left on a recycled cell before the checks below set
        // a new one.
        main.setBackground(null);

        // Cells in the displayed month hide the overlay and cells from neighbouring months show
        // it; the today and event checks later test that visibility.
        if (calMonth == currMonth && calYear == currYear) {
            disabledView.setVisibility(View.GONE);
            if(calDay == Calendar.SUNDAY){
                cellNumber.setTextColor(Color.parseColor("#EA394D"));
            }
        } else {
            disabledView.setVisibility(View.VISIBLE);
            if(calDay == Calendar.SUNDAY){
                cellNumber.setTextColor(Color.parseColor("#EA394D"));
            }
        }
        Calendar today = Calendar.getInstance();
        // Today is highlighted only when day, month and year match and the overlay is hidden, so a
        // today cell shown from a neighbouring month stays plain.
        if(dateCal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                && calMonth == (today.get(Calendar.MONTH) + 1)
                && calYear == today.get(Calendar.YEAR)
                && (disabledView.getVisibility() == View.GONE)){
            main.setBackgroundColor(Color.parseColor("#FCF8E3"));
        }
        // Add events to the calendar
        LinearLayout dateHight = (LinearLayout) cellView.findViewById(R.id.date_bg);
        TextView readDay = (TextView) cellView.findViewById(R.id.event_id);

        Calendar fromCal = Calendar.getInstance();
        Calendar toCal = Calendar.getInstance();
        // Walks the events in list order and stops at the first one that covers this date.
        for (int i = 0; i < allEvents.size(); i++) {
            // Months are counted as year times 12 plus month for the check below: a cell in month
            // 3 of year 10 gives 123, and an event from month 12 of year 9 (120) to month 4 of
            // year 10 (124) passes.
            fromCal.setTime(allEvents.get(i).getFromDate());
            toCal.setTime(allEvents.get(i).getToDate());
            // This pre-filter keeps only events whose months, from start to end, include the cell's
            // month before the day-level comparison runs.
            if (calYear * 12 + calMonth >= fromCal.get(Calendar.YEAR) * 12 + fromCal.get(Calendar.MONTH) + 1
                    && calYear * 12 + calMonth <= toCal.get(Calendar.YEAR) * 12 + toCal.get(Calendar.MONTH) + 1) {
                // Both results ignore the time of day: fromResult at or above zero means on or
                // after the start day, and toResult at or below zero means on or before the end
                // day, so both ends are inclusive.
                int fromResult = comparator.compare(monthDate,allEvents.get(i).getFromDate());
                int toResult = comparator.compare(monthDate,allEvents.get(i).getToDate());
                if (fromResult >= 0 && toResult <= 0) {
                    // Event colours apply only to cells of the displayed month, yet the break
                    // below still ends the search for a disabled cell.
                    if (disabledView.getVisibility() == View.GONE) {
                        // Exams and Holidays colour the cell only on days other than Sunday,
                        // leaving the Sunday number colour in place; Events colours every day,
                        // Sundays included.
                        if (allEvents.get(i).getCateg().equals("Exams")) {
                            if(calDay != Calendar.SUNDAY) {
                                readDay.setTextColor(Color.parseColor("#3e61b0"));
                                main.setBackgroundColor(Color.parseColor("#3e61b0"));
                                cellNumber.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                            break;
                        } else if (allEvents.get(i).getCateg().equals("Holidays")) {
                            if(calDay != Calendar.SUNDAY) {
                                readDay.setTextColor(Color.parseColor("#e41a4c"));
                                    main.setBackgroundColor(Color.parseColor("#e41a4c"));
                                    cellNumber.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                            break;
                        } else if(allEvents.get(i).getCateg().equals("Events")){
                                readDay.setTextColor(Color.parseColor("#52b9db"));
                                main.setBackgroundColor(Color.parseColor("#52b9db"));
                                cellNumber.setTextColor(Color.parseColor("#FFFFFF"));
                            break;
                        }
                    }
                    // only the first event covering this date is considered
                    break;

                }
            }
        }
        return cellView;
    }

    /**
     * Count, item and position all come from monthlyDates, one grid cell per date.
     */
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
        return monthlyDates.indexOf(item);
    }
}
