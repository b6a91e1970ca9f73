/*
 * Robolectric tests for the notification list, with its academic-year chooser and search box, and
 * for the leave list and leave application form. Each test opens a screen for the child and parent
 * set in prefs, waits for loading spinners to go, then posts the screen's own request to the test
 * server through ask and compares the answer with the rows shown. Choosing a year goes through the
 * year dialog's list, whose rows must match the getyears answer in order. After the form finishes,
 * the leave test reads the list again to confirm that the new application appears.
 */
package com.prilania.parent.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.prilania.parent.R;
import com.prilania.parent.activities.LeaveActivity;
import com.prilania.parent.activities.LeaveApplicationActivity;
import com.prilania.parent.activities.NotificationActivity;
import com.prilania.parent.adapters.NotificationAdapter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NotificationLeaveTest extends AreaTestBase {

    /**
     * Leave dates are sent and shown as day-month-year with dashes.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    // ---------------------------------------------------------------- notifications

    @Test
    public void notificationsOfTheFirstYearThenOfAChosenYear() throws Exception {
        Activity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        settle();
        // The screen opens on the first year from getyears, which is the year stored in prefs, and
        // that year may have no notifications.
        checkNotifications(screen, yearLabel);

        // Starting the search at position 1 makes the chosen year differ from the opening one.
        String other = chooseYearWithNotifications(screen, 1);
        assertTrue(checkNotifications(screen, other) > 0);
    }

    /** Picks, in the year dialog, the first year from the given position on that has notifications; returns it. */
    private static String chooseYearWithNotifications(Activity screen, int from) throws Exception {
        JSONArray years = ask("parentapi/getyears", "school_id", "101").getJSONArray("result");
        // The loop steps forward from the given position until it finds a year with notifications;
        // if none has any, getJSONObject throws once it passes the last year.
        int pick = from;
        while (notifications(years.getJSONObject(pick).getString("year")).isEmpty()) {
            pick++;
        }
        screen.findViewById(R.id.activity_notification_select_year).performClick();
        // The year dialog holds its list under the id named for instalments.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_instalment_listview);
        List<View> rows = rows(choices);
        // There is one dialog row per year, in the server's order, so a row position is also an
        // index into years.
        assertEquals(years.length(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(years.getJSONObject(i).getString("year"), text(rows.get(i), R.id.list_item_dialog_time_textview));
        }
        // Clicking the row at position pick selects that year and starts a new notification
        // request.
        choices.performItemClick(null, pick, pick);
        settle();
        return years.getJSONObject(pick).getString("year");
    }

    @Test
    public void searchKeepsTheNotificationsWhoseMessageHoldsTheText() throws Exception {
        Activity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        settle();
        // The test uses the first year that has notifications, either the opening year or one
        // chosen through the dialog.
        List<String> all = notifications(notifications(yearLabel).isEmpty() ? chooseYearWithNotifications(screen, 0) : yearLabel);
        // The search word is the second word of the first message, upper-cased so that matching
        // must ignore case; this needs that message to have at least two words.
        String word = all.get(0).split(" ")[1].toUpperCase();
        List<String> matching = new ArrayList<>();
        for (String message : all) {
            // The expected matches use the same case-insensitive contains test on the trimmed
            // messages and keep the server's order.
            if (message.toLowerCase().contains(word.toLowerCase())) {
                matching.add(message);
            }
        }
        ListView list = screen.findViewById(R.id.activity_notification_listview);
        TextView empty = screen.findViewById(R.id.activity_notification_empty_view);
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.activity_notification_toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        // Passing false changes the query text without submitting it.
        search.setQuery(word, false);
        // The filter may not have applied yet when setQuery returns, so the test waits until the
        // shown rows equal the expected ones.
        waitFor(() -> shown(list).equals(matching));
        assertFalse(matching.isEmpty());

        search.setQuery("no such words", false);
        // A search with no match hides the list and shows the empty view with the search message,
        // not the no-notifications text.
        waitFor(() -> empty.isShown());
        assertEquals("No data found...", empty.getText().toString());
        assertFalse(list.isShown());

        // Clearing the text brings back every notification, in order.
        search.setQuery("", false);
        waitFor(() -> list.isShown() && shown(list).equals(all));
        assertFalse(empty.isShown());

        // A filter run with no text at all shows them all too.
        search.setQuery("no such words", false);
        waitFor(() -> empty.isShown());
        ((NotificationAdapter) list.getAdapter()).getFilter().filter(null);
        waitFor(() -> list.isShown() && shown(list).equals(all));
    }

    @Test
    public void aYearTheServerFindsNoneForShowsNoneOfTheLastYearsNotifications() throws Exception {
        Activity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        settle();
        String shown = notifications(yearLabel).isEmpty() ? chooseYearWithNotifications(screen, 0) : yearLabel;
        // From here on, the notification request is answered with a failed status.
        server.replyWith("parentapi/notificationlist", "{\"status\":\"failed\",\"msg\":\"No notifications found\"}");
        // Index 0 of getyears is the opening year, so this picks a row other than the year being
        // shown.
        int other = shown.equals(yearLabel) ? 1 : 0;
        screen.findViewById(R.id.activity_notification_select_year).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_instalment_listview)).performItemClick(null, other, other);
        settle();
        TextView empty = screen.findViewById(R.id.activity_notification_empty_view);
        // The failed answer must clear the earlier rows and show the no-notifications text rather
        // than keep the last year's list.
        assertTrue(empty.isShown());
        assertEquals("You don't have any notifications...", empty.getText().toString());
        assertFalse(screen.findViewById(R.id.activity_notification_listview).isShown());
    }

    private static List<String> notifications(String year) throws Exception {
        JSONArray items = ask("parentapi/notificationlist", "parent_login_id", "3001", "current_year", year,
                "studentid", "2001").getJSONArray("notificationlist");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // Messages are trimmed because the rows show them without surrounding blanks.
            out.add(items.getJSONObject(i).getString("message").trim());
        }
        return out;
    }

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            out.add(text(row, R.id.list_item_notification_message));
        }
        return out;
    }

    /** Checks the year label and the list against the stand-in's notifications of that year; returns how many. */
    private int checkNotifications(Activity screen, String year) throws Exception {
        // The decor view is passed because this class's text helper takes a View.
        assertEquals("Academic Year : " + year, text(screen.getWindow().getDecorView(), R.id.activity_notification_select_year));
        JSONArray items = ask("parentapi/notificationlist", "parent_login_id", "3001", "current_year", year,
                "studentid", "2001").getJSONArray("notificationlist");
        ListView list = screen.findViewById(R.id.activity_notification_listview);
        TextView empty = screen.findViewById(R.id.activity_notification_empty_view);
        // The empty view shows exactly when the year has no notifications.
        assertEquals(items.length() == 0, empty.isShown());
        if (items.length() == 0) {
            assertEquals("You don't have any notifications...", empty.getText().toString());
            return 0;
        }
        List<View> rows = rows(list);
        assertEquals(items.length(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // sent_datetime splits on whitespace into date, time and AM/PM; the date field shows
            // the first part, and the time field shows the other two joined by one space.
            String[] sent = items.getJSONObject(i).getString("sent_datetime").split("\\s+");
            assertEquals(items.getJSONObject(i).getString("message").trim(), text(rows.get(i), R.id.list_item_notification_message));
            assertEquals(sent[0], text(rows.get(i), R.id.list_item_notification_date));
            assertEquals(sent[1] + " " + sent[2], text(rows.get(i), R.id.list_item_notification_time));
        }
        return rows.size();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- leave

    @Test
    public void leaveListShowsTheChildsApplicationsWithTheirStatus() throws Exception {
        Activity screen = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        settle();
        // The opening child is expected to have leaves already.
        assertTrue(checkLeaves(screen).length() > 0);
    }

    @Test
    public void applyingForLeaveSendsTheDatesAndMessageAndTheListShowsIt() throws Exception {
        prefs().edit().putString("user_id", "3002").putString("student_id", "2003").commit();    // no leaves yet
        // The list's controller is kept so that the list can be stopped while the form is open and
        // brought back afterwards.
        ActivityController<LeaveActivity> leaves = Robolectric.buildActivity(LeaveActivity.class).setup();
        settle();
        leaves.get().findViewById(R.id.activity_leave_button_apply).performClick();
        // Apply only starts the form by intent, so the test builds the form itself from that
        // intent.
        Intent started = shadowOf(leaves.get()).getNextStartedActivity();
        assertEquals(LeaveApplicationActivity.class.getName(), started.getComponent().getClassName());
        // Pausing and stopping the list matches it going behind the form.
        leaves.pause().stop();
        Activity form = Robolectric.buildActivity(LeaveApplicationActivity.class, started).setup().get();

        // Sent without dates, the server's own answer shows.
        EditText message = form.findViewById(R.id.activity_leave_application_edittext);
        message.setText("Fever");
        form.findViewById(R.id.activity_leave_application_button_send).performClick();
        settle();
        // With no dates picked the form still posts, and the toast shows the server's reply.
        assertEquals("Please choose the from and to dates", ShadowToast.getTextOfLatestToast());

        LocalDate from = LocalDate.now(), to = from.plusDays(1);
        pickDate(form, R.id.activity_leave_application_from_layout, from);
        pickDate(form, R.id.activity_leave_application_to_layout, to);
        assertEquals("From: " + from.format(DMY), text(form.getWindow().getDecorView(), R.id.activity_leave_application_textview_from_date));
        assertEquals("To: " + to.format(DMY), text(form.getWindow().getDecorView(), R.id.activity_leave_application_textview_to_date));

        // A message of only blanks is refused on the form itself: no request goes out, so no
        // settle is needed, and the form stays open.
        message.setText("   ");
        form.findViewById(R.id.activity_leave_application_button_send).performClick();
        assertEquals("Please enter a message...", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        message.setText(" Cousin's wedding at Kochi ");
        // The arrow beside Send sends too.
        form.findViewById(R.id.activity_leave_application_button_go).performClick();
        settle();
        assertEquals("Leave applied successfully", ShadowToast.getTextOfLatestToast());
        // A successful send finishes the form.
        assertTrue(form.isFinishing());

        // restart and resume bring the list back to the front, where it must now show the new
        // leave.
        leaves.restart().resume();
        settle();
        JSONArray listed = checkLeaves(leaves.get());
        // The newest leave comes first, so index 0 is the one just applied.
        JSONObject mine = listed.getJSONObject(0);
        assertEquals(from.format(DMY), mine.getString("from_date"));
        assertEquals(to.format(DMY), mine.getString("to_date"));
        assertEquals("PENDING", mine.getString("status"));
        // The message is expected trimmed of the spaces typed around it.
        assertEquals("Cousin's wedding at Kochi", mine.getString("message"));
    }

    private static void pickDate(Activity form, int layout, LocalDate day) {
        form.findViewById(layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Checks the list against the stand-in's leaves of the current year, newest first; returns them. */
    private JSONArray checkLeaves(Activity screen) throws Exception {
        // The student comes from prefs, so after the switch to 2003 it is the new child's leaves
        // that are asked for.
        JSONArray items = ask("parentapi/leaveslist", "studentid", prefs().getString("student_id", ""), "year", yearLabel)
                .getJSONArray("leaveslist");
        List<View> rows = rows((ListView) screen.findViewById(R.id.activity_leave_listview));
        assertEquals(items.length(), rows.size());
        // addeddate comes as day-month-year with a 12-hour time and is shown with the month
        // spelled out, so month 03 appears as March.
        DateTimeFormatter added = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.US);
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd MMMM yyyy hh:mm a", Locale.US);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject leave = items.getJSONObject(i);
            View row = rows.get(i);
            String status = leave.getString("status");
            assertEquals("From: " + leave.getString("from_date"), text(row, R.id.list_item_leave_textview_from));
            // The two leading spaces are part of the expected text.
            assertEquals("  To: " + leave.getString("to_date"), text(row, R.id.list_item_leave_textview_to));
            assertEquals("Applied on: " + LocalDateTime.parse(leave.getString("addeddate"), added).format(shown),
                    text(row, R.id.list_item_leave_textview_applied_date));
            TextView statusView = row.findViewById(R.id.list_item_leave_textview_status);
            assertEquals(status, statusView.getText().toString());
            boolean approved = status.equals("APPROVED");
            // Only APPROVED shows green with the approve icon; every other status, PENDING
            // included, shows red with the reject icon.
            assertEquals(Color.parseColor(approved ? "#1BA51E" : "#FE3018"), statusView.getCurrentTextColor());
            ImageView icon = row.findViewById(R.id.list_item_leave_imageview_status);
            // Icons are compared by the mipmap resource they were created from.
            assertEquals(approved ? R.mipmap.ic_approve : R.mipmap.ic_reject, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return items;
    }
}
