package com.prilania.parent.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.activities.AttendanceActivity;
import com.prilania.parent.activities.CalendarActivity;
import com.prilania.parent.adapters.AttendanceAdapter;
import com.prilania.parent.adapters.EventsAdapter;
import com.prilania.parent.adapters.GridAdapter;
import com.prilania.parent.models.EventObjects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A month calendar with previous and next buttons, a grid of 42 day cells starting on the Sunday
 * on or before the 1st, and (for school events) a list of the month's events. On a month change
 * it draws the new month empty and asks the host activity for that month's data.
 */
public class CalendarCustomView extends LinearLayout {

    private static final int MAX_CALENDAR_COLUMN = 42;

    private TextView mTextViewMonth;
    private GridView mGridView;
    private ListView mListViewEvents;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("MMMM yyyy");
    private Calendar mCal = Calendar.getInstance();

    public CalendarCustomView(Context context) {
        super(context);
        initializeUILayout();
    }

    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeUILayout();
    }

    public CalendarCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeUILayout();
    }

    private void initializeUILayout() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.calendar_layout, this);
        Button previousButton = (Button) findViewById(R.id.calendar_prev_button);
        Button nextButton = (Button) findViewById(R.id.calendar_next_button);
        mTextViewMonth = (TextView) findViewById(R.id.calendar_display_current_date);
        mGridView = (GridView) findViewById(R.id.calendar_grid);
        mListViewEvents = (ListView) findViewById(R.id.calendar_events_list);

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        drawEmptyMonth();
    }

    private void changeMonth(int amount) {
        mCal.add(Calendar.MONTH, amount);
        drawEmptyMonth();

        // The host gets its own copy, so a later month change does not alter a request in progress.
        Activity activity = getActivity();
        if (activity instanceof CalendarActivity) {
            ((CalendarActivity) activity).callCalendarApi((Calendar) mCal.clone());
        } else if (activity instanceof AttendanceActivity) {
            ((AttendanceActivity) activity).callAttencanceApi((Calendar) mCal.clone());
        }
    }

    private void drawEmptyMonth() {
        if (getActivity() instanceof AttendanceActivity) {
            setUpAttendanceAdapter(new ArrayList<EventObjects>());
        } else {
            setUpCalendarAdapter(new ArrayList<EventObjects>());
        }
    }

    /**
     * Draws the displayed month with the given school events, and lists those that fall in it.
     */
    public void setUpCalendarAdapter(List<EventObjects> events) {
        List<Date> dayValueInCells = getMonthDates();
        mTextViewMonth.setText(mFormatter.format(mCal.getTime()));
        mGridView.setAdapter(new GridAdapter(getContext(), dayValueInCells, mCal, events));

        // An event is listed when its range overlaps the displayed month.
        Calendar monthStart = (Calendar) mCal.clone();
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        Calendar nextMonthStart = (Calendar) monthStart.clone();
        nextMonthStart.add(Calendar.MONTH, 1);
        List<EventObjects> monthEvents = new ArrayList<>();
        for (EventObjects event : events) {
            if (event.getFromDate().before(nextMonthStart.getTime())
                    && !event.getToDate().before(monthStart.getTime())) {
                monthEvents.add(event);
            }
        }
        mListViewEvents.setVisibility(View.VISIBLE);
        mListViewEvents.setAdapter(new EventsAdapter(getContext(), monthEvents));
    }

    /**
     * Draws the displayed month with the given attendance days. No event list is shown.
     */
    public void setUpAttendanceAdapter(List<EventObjects> events) {
        List<Date> dayValueInCells = getMonthDates();
        mTextViewMonth.setText(mFormatter.format(mCal.getTime()));
        mGridView.setAdapter(new AttendanceAdapter(getContext(), dayValueInCells, mCal, events));
        mListViewEvents.setVisibility(View.GONE);
    }

    private List<Date> getMonthDates() {
        List<Date> dayValueInCells = new ArrayList<>();
        Calendar mCalendar = (Calendar) mCal.clone();
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this steps back to the Sunday on or before the 1st.
        int firstDayOfTheMonth = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        mCalendar.add(Calendar.DAY_OF_MONTH, -firstDayOfTheMonth);
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCalendar.getTime());
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dayValueInCells;
    }

    /**
     * The activity this view is shown in; its context may be wrapped, for example by ViewPump.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
