/*
 * Robolectric tests for three screens: the monthly attendance calendar, the online period
 * attendance for a day, and the events calendar. Each test starts a screen and waits with settle
 * until no spinner dialog is up. It then posts the same form the screen would post to the test
 * server through ask, and compares the answer with what the views show, cell by cell or row by
 * row. The prev and next buttons move one month at a time, so a test's expected YearMonth must
 * follow every click. The check helpers return the kinds or counts they saw, so tests can assert
 * that a month really covered the case.
 */
package com.prilania.parent.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.activities.AttendanceActivity;
import com.prilania.parent.activities.CalendarActivity;
import com.prilania.parent.activities.OnlineAttendanceActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AttendanceTest extends AreaTestBase {

    /**
     * Dates in the server's answers come as day-month-year with dashes, and the online attendance
     * label shows the same form.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * The US locale keeps the month name in the calendar title in English whatever the device
     * locale is, followed by the four-digit year.
     */
    private static final DateTimeFormatter TITLE = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);

    // ---------------------------------------------------------------- attendance

    @Test
    public void attendanceShowsTheMonthsDaysAndCountsAndChangesMonth() throws Exception {
        // setup() takes the activity through create, start and resume, so its first month request
        // is already sent when settle starts waiting.
        Activity screen = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        settle();
        YearMonth now = YearMonth.now();
        // The screen opens on the current month.
        checkAttendance(screen, now, "parentapi/");

        screen.findViewById(R.id.calendar_prev_button).performClick();
        settle();
        // The month before the current one is expected to hold both present and absent days, so
        // the returned kinds are checked.
        Set<String> kinds = checkAttendance(screen, now.minusMonths(1), "parentapi/");
        assertTrue(kinds.contains("present") && kinds.contains("absent"));

        // One click forward must return to exactly the opening month, with its markers and counts
        // redrawn rather than left over from the earlier month.
        screen.findViewById(R.id.calendar_next_button).performClick();
        settle();
        checkAttendance(screen, now, "parentapi/");
    }

    @Test
    public void montessoriChildsAttendanceComesFromTheMontessoriAddresses() throws Exception {
        // The screen reads child 2002 with class_group "1" from prefs and then posts to the
        // montessori_api addresses; checkAttendance asks the same prefix to learn what should be
        // shown.
        prefs().edit().putString("student_id", "2002").putString("class_group", "1").commit();
        Activity screen = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        settle();
        screen.findViewById(R.id.calendar_prev_button).performClick();
        settle();
        // No dialog message means the month request did not end in an error dialog.
        assertNull(dialogMessage());
        assertTrue(checkAttendance(screen, YearMonth.now().minusMonths(1), "montessori_api/").contains("present"));
    }

    @Test
    public void everyKindOfDayGetsItsMarker() throws Exception {
        Activity screen = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        settle();
        // The kinds are copied into a fresh HashSet so that the later addAll calls can add to it.
        Set<String> kinds = new HashSet<>(checkAttendance(screen, YearMonth.now(), "parentapi/"));
        // Walking back two months collects markers over three months, since no single month is
        // expected to show every kind.
        for (int back = 1; back <= 2; back++) {
            screen.findViewById(R.id.calendar_prev_button).performClick();
            settle();
            kinds.addAll(checkAttendance(screen, YearMonth.now().minusMonths(back), "parentapi/"));
        }
        // Equality rather than containment also fails when a kind turns up that checkAttendance
        // does not expect.
        assertEquals(Set.of("present", "absent", "late", "early", "special", "competition", "holiday"), kinds);
    }

    @Test
    public void aMonthWithNoSchoolDaysYetShowsNoMarkersAndZeroCounts() throws Exception {
        Activity screen = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        settle();
        // Prev followed by two nexts lands one month past the current one; passing through a month
        // with data first shows that its markers and counts get reset.
        screen.findViewById(R.id.calendar_prev_button).performClick();
        settle();
        screen.findViewById(R.id.calendar_next_button).performClick();
        settle();
        screen.findViewById(R.id.calendar_next_button).performClick();
        settle();
        // An empty set of kinds means no cell of next month got any marker.
        assertTrue(checkAttendance(screen, YearMonth.now().plusMonths(1), "parentapi/").isEmpty());
        assertEquals("0", text(screen, R.id.activity_attendance_present_count));
        assertEquals("0", text(screen, R.id.activity_attendance_absent_count));
        assertEquals("0", text(screen, R.id.activity_attendance_holiday_count));
    }

    @Test
    public void countsWithoutAWorkingDayTotalLeaveTheScreenOpen() throws Exception {
        // The counts reply carries a null working_days beside a present_days of 3; the screen must
        // still show the present count and must not finish.
        server.replyWith("parentapi/getpresentAbsentdays", "{\"working_days\":null,\"present_days\":\"3\"}");
        Activity screen = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        settle();
        assertEquals("3", text(screen, R.id.activity_attendance_present_count));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aReusedAttendanceCellShowsOnlyItsOwnDay() throws Exception {
        Activity screen = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        settle();
        // Reuse is checked on the opening month and again after a month change, because a month
        // change rebuilds the grid's data.
        checkReuse(screen.findViewById(R.id.calendar_grid), R.id.single_cell_attendance_main_layout);
        screen.findViewById(R.id.calendar_prev_button).performClick();
        settle();
        checkReuse(screen.findViewById(R.id.calendar_grid), R.id.single_cell_attendance_main_layout);
    }

    /** Draws every cell on the view the cell before it was drawn on, as the grid reuses views; each looks as if drawn anew. */
    private static void checkReuse(GridView grid, int main) {
        // On the first cell this is null, so getView builds a new view; every later cell is drawn
        // onto the view the previous cell used.
        View reused = null;
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            // A view drawn fresh for the same position gives the expected look to compare against.
            String fresh = look(grid.getAdapter().getView(p, null, grid), main);
            reused = grid.getAdapter().getView(p, reused, grid);
            // A difference means the adapter kept a colour or marker from the previous cell where
            // it did not set that value again.
            assertEquals("cell " + p, fresh, look(reused, main));
        }
    }

    private static String look(View cell, int main) {
        // The look joins the main layout's ColorDrawable colour (0 if there is none), the date's
        // text colour and, for each marker view the cell has, what marker returns.
        String out = colour(cell.findViewById(main)) + " " + ((TextView) cell.findViewById(R.id.calendar_date_id)).getCurrentTextColor();
        for (int id : new int[] {R.id.single_cell_attendance_marker1, R.id.single_cell_attendance_marker2,
                R.id.single_cell_attendance_marker3, R.id.single_cell_attendance_marker4}) {
            // Event calendar cells have no marker views, so for them only the two colours count.
            out += cell.findViewById(id) == null ? "" : " " + marker(cell.findViewById(id));
        }
        return out;
    }

    /**
     * Checks the month shown against the stand-in's days and counts for it (asked at the given api); returns the
     * kinds of marker seen.
     */
    private Set<String> checkAttendance(Activity screen, YearMonth ym, String api) throws Exception {
        // The student is read from prefs so that the montessori test, which switched to 2002, asks
        // about the same child the screen shows.
        String student = prefs().getString("student_id", "");
        assertEquals(ym.atDay(1).format(TITLE), text(screen, R.id.calendar_display_current_date));
        // The month goes out zero-padded, so March is sent as "03".
        String month = String.format("%02d", ym.getMonthValue());
        JSONArray days = ask(api + "attendancelistnewHol", "studentid", student, "parent_login_id", "3001",
                "year", ym.getYear() + "", "month", month, "cyear", yearLabel).getJSONArray("attendancelist");
        // Attendance records are keyed by date, and a later record for the same date replaces an
        // earlier one.
        Map<LocalDate, JSONObject> byDay = new HashMap<>();
        for (int i = 0; i < days.length(); i++) {
            byDay.put(LocalDate.parse(days.getJSONObject(i).getString("attendance_date"), DMY), days.getJSONObject(i));
        }
        Set<String> kinds = new HashSet<>();
        List<View> cells = rows((GridView) screen.findViewById(R.id.calendar_grid));
        // The grid is expected to hold 42 cells, six weeks of seven days.
        assertEquals(42, cells.size());
        // getValue runs from 1 for Monday to 7 for Sunday, so % 7 gives the number of days back to
        // the Sunday on or before the 1st. A month starting on a Wednesday steps back 3 days, so
        // its first cell shows the previous month's Sunday; a month starting on a Sunday steps
        // back 0.
        LocalDate first = ym.atDay(1), day = first.minusDays(first.getDayOfWeek().getValue() % 7);
        for (View cell : cells) {
            boolean inMonth = YearMonth.from(day).equals(ym);
            assertEquals(String.valueOf(day.getDayOfMonth()), ((TextView) cell.findViewById(R.id.calendar_date_id)).getText());
            // Cells outside the month keep disabled_view showing; only in-month cells hide it with
            // GONE.
            assertEquals(inMonth, cell.findViewById(R.id.disabled_view).getVisibility() == View.GONE);
            // Days outside the shown month must have no markers, even when their own month has
            // records for them.
            JSONObject d = inMonth ? byDay.get(day) : null;
            String present = d == null ? "" : d.getString("attendance");
            boolean late = d != null && d.getString("late_comer").equals("1");
            boolean special = d != null && d.getString("special_entry").equals("1");
            boolean early = d != null && d.getString("early_depart").equals("1");
            boolean comp = d != null && !d.getString("comp_name").isEmpty();
            boolean holiday = d != null && d.getString("holiday").equals("1");
            // Marker slots are: first, present or absent; second, late or else special, with late
            // winning when both are set; third, early departure; fourth, a competition name. A 0
            // means the marker must not be visible.
            int[] want = {present.equals("1") ? R.drawable.present_bg : present.equals("0") ? R.drawable.absent_bg : 0,
                    late ? R.drawable.late_bg : special ? R.drawable.special_bg : 0,
                    early ? R.drawable.early_bg : 0, comp ? R.drawable.comp_bg : 0};
            int[] markers = {R.id.single_cell_attendance_marker1, R.id.single_cell_attendance_marker2,
                    R.id.single_cell_attendance_marker3, R.id.single_cell_attendance_marker4};
            for (int k = 0; k < 4; k++) {
                assertEquals(day + " marker " + (k + 1), want[k], marker(cell.findViewById(markers[k])));
            }
            // The holiday red is the same colour the event calendar uses for Holidays.
            boolean red = colour(cell.findViewById(R.id.single_cell_attendance_main_layout)) == Color.parseColor("#e41a4c");
            // A holiday on a Sunday keeps its normal background; every other holiday day is red.
            assertEquals(day + " holiday", holiday && day.getDayOfWeek() != DayOfWeek.SUNDAY, red);
            if (present.equals("1")) kinds.add("present");
            if (present.equals("0")) kinds.add("absent");
            if (late) kinds.add("late");
            if (special) kinds.add("special");
            if (early) kinds.add("early");
            if (comp) kinds.add("competition");
            if (holiday) kinds.add("holiday");
            // day advances in step with the cells, which run one day at a time from the grid's
            // first Sunday.
            day = day.plusDays(1);
        }
        // The counts are asked for a range running from this month to this month, each written as
        // year, dash, month.
        JSONObject counts = ask(api + "getpresentAbsentdays", "studentid", student, "parent_login_id", "3001",
                "frommonth", ym.getYear() + "-" + month, "tomonth", ym.getYear() + "-" + month, "acyear", yearLabel);
        int working = counts.getInt("working_days"), present = counts.getInt("present_days");
        assertEquals(present + "", text(screen, R.id.activity_attendance_present_count));
        // The absent count is working days minus present days, so 20 working and 17 present shows
        // 3; the view named for holidays shows the working days.
        assertEquals((working - present) + "", text(screen, R.id.activity_attendance_absent_count));
        assertEquals(working + "", text(screen, R.id.activity_attendance_holiday_count));
        return kinds;
    }

    private static int marker(View marker) {
        // A hidden marker gives 0, matching the 0 in the wanted array; -1 flags a visible marker
        // with no background, which matches no expected value.
        if (marker.getVisibility() != View.VISIBLE) {
            return 0;
        }
        Drawable bg = marker.getBackground();
        // shadowOf records the drawable resource the background was created from, so it can be
        // compared with R.drawable ids.
        return bg == null ? -1 : shadowOf(bg).getCreatedFromResId();
    }

    private static int colour(View v) {
        // Anything other than a plain colour background, including no background, reads as 0.
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- online attendance

    @Test
    public void onlineAttendanceShowsTodaysPeriodsThenAPickedDays() throws Exception {
        Activity screen = Robolectric.buildActivity(OnlineAttendanceActivity.class).setup().get();
        settle();
        // The online attendance screen opens on today's date.
        LocalDate today = LocalDate.now();
        checkPeriods(screen, today);

        // getValue minus 1 gives the days since this week's Monday, and 7 more reaches the Monday
        // of the week before; a Thursday steps back 10 days. That Monday is expected to have
        // periods.
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1 + 7);
        screen.findViewById(R.id.activity_online_att_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence the minus one.
        picker.updateDate(monday.getYear(), monday.getMonthValue() - 1, monday.getDayOfMonth());
        // Pressing the positive button fires the date listener, which sends the request for the
        // new day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(checkPeriods(screen, monday) > 0);
    }

    /** Checks the periods shown against the stand-in's for that day; returns how many there are. */
    private int checkPeriods(Activity screen, LocalDate day) throws Exception {
        assertEquals("Date: " + day.format(DMY), text(screen, R.id.activity_online_att_select_date));
        JSONArray periods = ask("parentapi/onlineAttendance", "parent_login_id", "3001", "class_id", "12",
                "section_id", "34", "day_no", (day.getDayOfWeek().getValue() % 7) + "", "student_id", "2001",
                "year_id", "9", "school_id", "101", "date", day.toString()).getJSONArray("periods");
        ListView list = screen.findViewById(R.id.activity_online_att_listview);
        // The empty view is shown exactly when the server lists no periods.
        assertEquals(periods.length() == 0, screen.findViewById(R.id.activity_online_att_empty_view).isShown());
        if (periods.length() == 0) {
            return 0;
        }
        List<View> rows = rows(list);
        assertEquals(periods.length(), rows.size());
        // Times arrive on a 24-hour clock and the rows show them on a 12-hour clock with AM or PM,
        // so 13:30 shows as 01:30 PM.
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject p = periods.getJSONObject(i);
            View row = rows.get(i);
            String time = LocalTime.parse(p.getString("from_time")).format(clock) + "\n"
                    + LocalTime.parse(p.getString("to_time")).format(clock);
            // A period_type of "0" is a teaching period. For any other type the main layout is
            // hidden, and the break is named as a snack break for "1" or as a lunch break
            // otherwise.
            if (p.getString("period_type").equals("0")) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_period_main_layout).getVisibility());
                assertEquals(time, text(row, R.id.list_item_period_time));
                assertEquals(p.getString("subject_short").toUpperCase(), text(row, R.id.list_item_period_subject_name));
                assertEquals(p.getString("period_name"), text(row, R.id.list_item_period_period_name));
            } else {
                assertEquals(View.GONE, row.findViewById(R.id.list_item_period_main_layout).getVisibility());
                assertEquals(time, text(row, R.id.list_item_period_break_time));
                assertEquals(p.getString("period_type").equals("1") ? "Snack Break" : "Lunch Break",
                        text(row, R.id.list_item_period_break_name));
            }
            // A null attendance field counts as no marks.
            JSONArray marks = p.isNull("attendance") ? new JSONArray() : p.getJSONArray("attendance");
            LinearLayout strip = row.findViewById(R.id.list_item_period_att_layout);
            // The mark strip shows only when there is at least one mark, and then holds one child
            // per mark.
            assertEquals(marks.length() > 0, strip.getVisibility() == View.VISIBLE);
            assertEquals(marks.length(), marks.length() == 0 ? 0 : strip.getChildCount());
            for (int j = 0; j < marks.length(); j++) {
                String mark = marks.getJSONObject(j).getString("att_text");
                View chip = strip.getChildAt(j).findViewById(R.id.list_item_att_count_text);
                assertEquals(mark, ((TextView) chip).getText().toString());
                // The text "P" gets the present chip background, and every other text gets the
                // absent one.
                assertEquals(mark.equals("P") ? R.drawable.present_count_bg : R.drawable.absent_count_bg,
                        shadowOf(chip.getBackground()).getCreatedFromResId());
            }
        }
        return rows.size();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- calendar

    @Test
    public void calendarShowsTheMonthsEventsAndChangesMonth() throws Exception {
        Activity screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        settle();
        YearMonth now = YearMonth.now();
        // The current and the previous month are both expected to hold events; next month may hold
        // none, so only its contents are checked.
        assertTrue(checkEvents(screen, now) > 0);
        screen.findViewById(R.id.calendar_prev_button).performClick();
        settle();
        assertTrue(checkEvents(screen, now.minusMonths(1)) > 0);
        screen.findViewById(R.id.calendar_next_button).performClick();
        settle();
        screen.findViewById(R.id.calendar_next_button).performClick();
        settle();
        // Two next clicks from the previous month end one month past the current one.
        checkEvents(screen, now.plusMonths(1));
    }

    @Test
    public void aReusedCalendarCellShowsOnlyItsOwnDay() throws Exception {
        Activity screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        settle();
        // Calendar cells use a different main layout id but are held to the same reuse check.
        checkReuse(screen.findViewById(R.id.calendar_grid), R.id.single_cell_main_layout);
    }

    @Test
    public void anEventOverThreeMonthsColoursTheMiddleOne() throws Exception {
        YearMonth now = YearMonth.now();
        // A single Events entry runs from the first of last month to the first of next month, so
        // it covers every day of the current month. Sundays are included because Events are not
        // skipped on Sundays.
        server.replyWith("parentapi/eventslist", new JSONObject().put("status", "success").put("eventslist", new JSONArray()
                .put(new JSONObject().put("event_from", now.minusMonths(1).atDay(1).format(DMY)).put("event_to",
                        now.plusMonths(1).atDay(1).format(DMY)).put("category", "Events").put("event_name", "Science fair")
                        .put("applicable_classes", "All"))).toString());
        Activity screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        settle();
        // The event must still be listed once in the month between its two ends.
        assertEquals(1, checkEvents(screen, now));
    }

    /** Checks the month's cells and event list against the stand-in's events; returns how many are listed. */
    private int checkEvents(Activity screen, YearMonth ym) throws Exception {
        assertEquals(ym.atDay(1).format(TITLE), text(screen, R.id.calendar_display_current_date));
        JSONArray events = ask("parentapi/eventslist", "studentid", "2001", "parent_login_id", "3001",
                "year", ym.getYear() + "", "month", String.format("%02d", ym.getMonthValue()), "cyear", yearLabel)
                .getJSONArray("eventslist");
        // Each listed category must be one of these three, since the casts below unbox the colour
        // looked up here.
        Map<String, Integer> colours = Map.of("Exams", Color.parseColor("#3e61b0"),
                "Holidays", Color.parseColor("#e41a4c"), "Events", Color.parseColor("#52b9db"));
        DateTimeFormatter listDay = DateTimeFormatter.ofPattern("MMMM dd", Locale.US);
        List<View> rows = rows((ListView) screen.findViewById(R.id.calendar_events_list));
        assertEquals(events.length(), rows.size());
        Map<LocalDate, Integer> wanted = new HashMap<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            LocalDate from = LocalDate.parse(e.getString("event_from"), DMY), to = LocalDate.parse(e.getString("event_to"), DMY);
            String category = e.getString("category");
            View row = rows.get(i);
            // A one-day event shows a single date; a longer one shows both ends joined by " - ".
            assertEquals(from.format(listDay) + (from.equals(to) ? "" : " - " + to.format(listDay)),
                    text(row, R.id.event_date));
            assertEquals(e.getString("event_name"), text(row, R.id.event_text));
            assertEquals("Applicable for: " + e.getString("applicable_classes"), text(row, R.id.event_class));
            assertEquals((int) colours.get(category), ((TextView) row.findViewById(R.id.event_text)).getCurrentTextColor());
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                // Only days inside the shown month are coloured, and Sundays only for the Events
                // category. Where events overlap, the later event in the list sets the day's
                // colour.
                if (YearMonth.from(d).equals(ym) && (d.getDayOfWeek() != DayOfWeek.SUNDAY || category.equals("Events"))) {
                    wanted.put(d, colours.get(category));
                }
            }
        }
        // The grid starts on the same Sunday as the attendance grid.
        LocalDate first = ym.atDay(1), day = first.minusDays(first.getDayOfWeek().getValue() % 7);
        for (View cell : rows((GridView) screen.findViewById(R.id.calendar_grid))) {
            int colour = colour(cell.findViewById(R.id.single_cell_main_layout));
            if (wanted.containsKey(day)) {
                assertEquals(day.toString(), (int) wanted.get(day), colour);
            } else {
                // A day without an event may have any background except one of the three category
                // colours.
                assertFalse(day.toString(), colours.containsValue(colour));
            }
            day = day.plusDays(1);
        }
        return rows.size();
    }
}
