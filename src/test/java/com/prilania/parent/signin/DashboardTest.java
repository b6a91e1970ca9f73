/*
 * Walks a logged-in parent from the child list into the school or Montessori dashboard and checks
 * where each tile, the switch control and logout lead. loggedIn seeds shared preferences, and
 * childList builds ChildListActivity as if it were opened after login. chooseChild waits for the
 * two rows of parent 3001, taps one and builds the dashboard from the intent the list started.
 * started removes and names each next started intent, so the tile loops click one view and read
 * one intent in turn; the version-update prompt and several smaller screens are covered too.
 */
package com.prilania.parent.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.AppTestBase;
import com.prilania.parent.R;
import com.prilania.parent.activities.ChildListActivity;
import com.prilania.parent.activities.ComplaintActivity;
import com.prilania.parent.activities.HomeActivity;
import com.prilania.parent.activities.HomeActivityNew;
import com.prilania.parent.activities.MontessoriDashboardActivity;
import com.prilania.parent.activities.MyTicketsActivity;
import com.prilania.parent.activities.SchoolIdActivity;
import com.prilania.parent.models.HomeGrid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends AppTestBase {

    /** What the login stores for the parent. */
    private static void loggedIn(String parentId) {
        // commit() is synchronous, so the activity built next sees the login.
        prefs().edit().putString("user_id", parentId).putString("school_id", "101").putString("is_logged_in", "true").commit();
    }

    private static ChildListActivity childList() {
        // The "login" extra gives the list the start it would get straight after login.
        Intent intent = new Intent(context(), ChildListActivity.class).putExtra("coming_from", "login");
        return Robolectric.buildActivity(ChildListActivity.class, intent).setup().get();
    }

    /** The simple class name (or the action) of the next screen the activity started. */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing was started and the action for an intent without a component,
        // such as the VIEW intent of a web link.
        if (next == null || next.getComponent() == null) {
            return next == null ? null : next.getAction();
        }
        String name = next.getComponent().getClassName();
        // Keeps the simple name, so a class in the app's activities package reads as
        // "HomeActivity".
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // The decor view covers the whole window, so ids inside the content can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Parent 3001 logs in and taps that row of the child list; the dashboard it opens. */
    private static <T extends Activity> T chooseChild(int row, Class<T> dashboard) {
        loggedIn("3001");
        ChildListActivity list = childList();
        LinearLayout rows = list.findViewById(R.id.activity_child_list_listview);
        // Both children of parent 3001 must be inflated before a row can be tapped.
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(row).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(dashboard.getName(), next.getComponent().getClassName());
        // Building from the started intent hands the dashboard whatever extras the list set.
        return Robolectric.buildActivity(dashboard, next).setup().get();
    }

    @Test
    public void childListShowsTheChildrenAndOpensTheDashboardOfTheOneTapped() {
        loggedIn("3001");
        ChildListActivity list = childList();
        LinearLayout rows = list.findViewById(R.id.activity_child_list_listview);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Anil Menon", text(list, R.id.activity_child_list_textview_father_name));
        assertEquals("Arjun Menon", text(rows.getChildAt(0), R.id.list_item_child_textview_student_name));
        assertEquals("Meera Menon", text(rows.getChildAt(1), R.id.list_item_child_textview_student_name));

        // Tapping a row writes the child's id and single_child "false" before the school dashboard
        // starts.
        rows.getChildAt(0).performClick();
        assertEquals("HomeActivity", started(list));
        assertEquals("2001", prefs().getString("student_id", ""));
        assertEquals("false", prefs().getString("single_child", ""));

        // The second child has class group "1", so the list stores child_type "montessori" and
        // opens the Montessori dashboard.
        rows.getChildAt(1).performClick();
        assertEquals("MontessoriDashboardActivity", started(list));
        assertEquals("2002", prefs().getString("student_id", ""));
        assertEquals("1", prefs().getString("class_group", ""));
        assertEquals("montessori", prefs().getString("child_type", ""));
    }

    @Test
    public void aSingleChildIsTakenAtOnce() {
        // Parent 3002 has one child, so the list stores it with single_child "true" and finishes
        // without waiting for a tap.
        loggedIn("3002");
        ChildListActivity list = childList();
        waitFor(list::isFinishing);
        assertEquals("HomeActivity", started(list));
        assertEquals("2003", prefs().getString("student_id", ""));
        assertEquals("true", prefs().getString("single_child", ""));
        assertEquals("school", prefs().getString("child_type", ""));
    }

    @Test
    public void schoolDashboardShowsTheChildAndEachTileOpensItsScreen() {
        HomeActivity home = chooseChild(0, HomeActivity.class);
        GridView grid = home.findViewById(R.id.activity_home_gridview);
        // The grid gets its adapter only after the dashboard's load, so tiles can't be clicked
        // before then.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("Arjun Menon", text(home, R.id.activity_home_textview_student_name));
        assertEquals("Class : VII   Section : \"A\"", text(home, R.id.activity_home_textview_class_section));
        // The dashboard stores the current year's id and a "yyyy-yyyy" label, and writes st_class
        // for the chosen child.
        assertEquals("9", prefs().getString("current_year_id", ""));
        assertTrue(prefs().getString("current_year", "").matches("\\d{4}-\\d{4}"));
        assertEquals("7", prefs().getString("st_class", ""));
        // The version check finds this build current: no prompt.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // dialogMessage() giving null means no dialog message was found.
        assertNull(dialogMessage());

        StringBuilder tiles = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            // A null view is enough here because the click is handled by position; started then
            // removes that tile's intent, so each tile is paired with its own screen.
            grid.performItemClick(null, i, i);
            tiles.append(((HomeGrid) grid.getItemAtPosition(i)).getText().trim().replace('\n', ' '))
                    .append('>').append(started(home)).append(", ");
        }
        // The expected string follows grid order; the fee tile opens a VIEW intent, and Gallery
        // and Support both open CircularWebActivity.
        assertEquals("Fee Payment>FeePaymentActivity, School Fee 20-21>android.intent.action.VIEW, "
                + "Notifications>NotificationActivity, Attendance>AttendanceActivity, Time Table>TimeTableActivity, "
                + "Report Card>ReportCardListActivity, Assignment>AssignmentActivity, Calendar>CalendarActivity, "
                + "Circular>CircularCategoryActivity, Gallery>CircularWebActivity, Profile>ProfileActivity, "
                + "Outdoor Activity>CompetitionListActivity, Support>CircularWebActivity, Feedback>FeedbackActivity, "
                + "QR Code>QRActivity, Events>EventsActivity, Upload Docs>DocUploadActivity, "
                + "Online Attendance>OnlineAttendanceActivity, ", tiles.toString());

        View switchChild = home.findViewById(R.id.activity_home_button_switch);
        assertEquals(View.VISIBLE, switchChild.getVisibility());
        switchChild.performClick();
        // peek is called before started, because started removes the intent that holds the "type"
        // extra.
        assertEquals("school", shadowOf(home).peekNextStartedActivity().getStringExtra("type"));
        assertEquals("ChildListActivity", started(home));

        // Logout stores is_logged_in as "false", opens the login screen and finishes the
        // dashboard.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertEquals("LoginActivity", started(home));
        assertEquals("false", prefs().getString("is_logged_in", ""));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anOlderInstalledVersionIsAskedToUpdate() {
        // Setting an older installed versionName makes the dashboard's version check show the
        // update prompt.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.0.4";
        HomeActivity home = chooseChild(0, HomeActivity.class);
        waitFor(() -> dialogMessage() != null);
        assertEquals("A newer version of this app is available on play store.\nPlease update your app...", dialogMessage());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.prilania.parent", store.getDataString());
    }

    @Test
    public void montessoriDashboardStoresColourCodesAndEachTileOpensItsScreen() {
        MontessoriDashboardActivity mont = chooseChild(1, MontessoriDashboardActivity.class);
        // The colour codes and the year id come from separate requests, so both are awaited.
        waitFor(() -> prefs().getString("color_json", "").contains("colorcode") && "9".equals(prefs().getString("current_year_id", "")));
        assertEquals("Meera Menon", text(mont, R.id.activity_md_name));
        assertEquals("Class : Junior, \"Lotus\"", text(mont, R.id.activity_md_class_section));
        assertEquals("0", prefs().getString("st_class", ""));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(dialogMessage());

        // Ids are clicked in this order, and each is paired with the next entry of the expected
        // string.
        int[] ids = {R.id.activity_md_ll_fee_payment, R.id.activity_md_ll_school_fee, R.id.activity_md_ll_curriculum,
                R.id.activity_md_ll_attendance, R.id.activity_md_ll_planner, R.id.activity_md_ll_report_card,
                R.id.activity_md_ll_assignment, R.id.activity_md_ll_gallery, R.id.activity_md_ll_calendar,
                R.id.activity_md_ll_notifications, R.id.activity_md_ll_circular, R.id.activity_md_ll_profile,
                R.id.activity_md_ll_support, R.id.activity_md_ll_feedback, R.id.activity_md_ll_qr, R.id.activity_md_ll_events,
                R.id.activity_md_ll_upload_docs, R.id.activity_md_textView_profile, R.id.activity_md_textView_switch};
        StringBuilder tiles = new StringBuilder();
        for (int id : ids) {
            mont.findViewById(id).performClick();
            tiles.append(started(mont)).append(", ");
        }
        // The profile tile and the profile text both open ProfileActivity, and the switch text
        // opens the child list.
        assertEquals("FeePaymentActivity, android.intent.action.VIEW, CurriculumActivity, AttendanceActivity, PlannerActivity, "
                + "ReportCardListActivity, AssignmentActivity, AlbumActivity, CalendarActivity, NotificationActivity, "
                + "CircularCategoryActivity, ProfileActivity, CircularWebActivity, FeedbackActivity, QRActivity, EventsActivity, "
                + "DocUploadActivity, ProfileActivity, ChildListActivity, ", tiles.toString());
        assertEquals(View.VISIBLE, mont.findViewById(R.id.activity_md_textView_switch).getVisibility());

        shadowOf(mont).clickMenuItem(R.id.action_logout);
        assertEquals("LoginActivity", started(mont));
        assertEquals("false", prefs().getString("is_logged_in", ""));
    }

    @Test
    public void otherScreensOpenAndTheComplaintTileOpensMyTickets() {
        HomeActivity home = chooseChild(0, HomeActivity.class);
        // The complaint tile opens MyTicketsActivity, not ComplaintActivity.
        home.findViewById(R.id.activity_home_complaint_layout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyTicketsActivity.class.getName(), next.getComponent().getClassName());
        MyTicketsActivity tickets = Robolectric.buildActivity(MyTicketsActivity.class, next).setup().get();
        TabLayout tabs = tickets.findViewById(R.id.activity_my_tickets_tab_layout);
        assertEquals("New Requests", tabs.getTabAt(0).getText().toString());
        assertEquals("Resolved Requests", tabs.getTabAt(1).getText().toString());
        ViewPager pager = tickets.findViewById(R.id.activity_my_tickets_viewpager);
        // Each of the two pages holds a list of three requests.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(3, ((ListView) pager.getChildAt(i).findViewById(R.id.fragment_new_requests_listview)).getCount());
        }
        // The priority shows in its own colour, so on no background painted in that colour.
        ListView requests = pager.getChildAt(0).findViewById(R.id.fragment_new_requests_listview);
        TextView priority = requests.getAdapter().getView(0, null, requests).findViewById(R.id.list_item_new_request_priority);
        assertEquals("High", priority.getText().toString());
        // Walks every ancestor of the priority text up to the root and refuses a plain colour
        // background equal to the text colour.
        for (ViewParent p = priority.getParent(); p instanceof View; p = p.getParent()) {
            Drawable bg = ((View) p).getBackground();
            assertFalse(bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == priority.getCurrentTextColor());
        }

        // Removing current_year makes HomeActivityNew fetch it again, and the wait detects the
        // write.
        prefs().edit().remove("current_year").commit();
        HomeActivityNew homeNew = Robolectric.buildActivity(HomeActivityNew.class).setup().get();
        waitFor(() -> prefs().contains("current_year"));
        assertTrue(prefs().getString("current_year", "").matches("\\d{4}-\\d{4}"));
        // HomeActivityNew's grid has nine tiles and shows the child chosen in the preferences.
        assertEquals(9, ((GridView) homeNew.findViewById(R.id.activity_home_new_gridview)).getCount());
        assertEquals("Arjun Menon", text(homeNew, R.id.activity_home_new_textview_student_name));

        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        // The title is checked with its two leading spaces.
        assertEquals("  Complaints", complaint.getTitle().toString());
        assertTrue(complaint.findViewById(R.id.activity_complaint_edittext).isShown());
        assertFalse(text(complaint, R.id.activity_complaint_button_send).isEmpty());

        SchoolIdActivity schoolId = Robolectric.buildActivity(SchoolIdActivity.class).setup().get();
        // SchoolIdActivity is only checked to open and show its content.
        assertTrue(schoolId.findViewById(android.R.id.content).isShown());
    }
}
