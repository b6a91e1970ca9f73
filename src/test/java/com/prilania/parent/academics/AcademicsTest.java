/*
 * Robolectric tests that drive the academic screens against the shared test server and read back
 * what their views show. The screens cover competitions (with a signed accept or reject),
 * Montessori curriculum, planner and report card, exams, report cards and the time table. Each
 * test first stores a signed-in child in shared preferences through schoolChild or
 * montessoriChild, builds the activity, and then uses waitFor until the asynchronous load has
 * filled a list or shown a dialog. Expected dates and academic years are computed from today with
 * day and yearLabel. The helpers row, picker, yes and sign force layout, find dialogs and imitate
 * taps and strokes, so assertions can read real row views.
 */
package com.prilania.parent.academics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.AppTestBase;
import com.prilania.parent.R;
import com.prilania.parent.activities.CircularWebActivity;
import com.prilania.parent.activities.CompetitionDetailsActivity;
import com.prilania.parent.activities.CompetitionListActivity;
import com.prilania.parent.activities.CurriculumActivity;
import com.prilania.parent.activities.CurriculumDetailsActivity;
import com.prilania.parent.activities.ExamActivity;
import com.prilania.parent.activities.PlannerActivity;
import com.prilania.parent.activities.ReportCardListActivity;
import com.prilania.parent.activities.ReportCardMActivity;
import com.prilania.parent.activities.SignatureActivity;
import com.prilania.parent.activities.TimeTableActivity;
import com.prilania.parent.adapters.MarksListAdapter;
import com.prilania.parent.adapters.ReportCardListAdapter;
import com.prilania.parent.fragments.ReportCardFragment;
import com.prilania.parent.fragments.TimeTableFragment;
import com.prilania.parent.fragments.ViewResultFragment;
import com.prilania.parent.models.ExamBean;
import com.prilania.parent.models.MarksBean;
import com.prilania.parent.models.ReportCard;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Competitions, Montessori curriculum / planner / report card, exams, report cards and time table. */
public class AcademicsTest extends AppTestBase {

    // ---------------------------------------------------------------- jobs

    @Test
    public void competitionListShowsEachChoiceAndOpensDetailsWithTimingsAndReport() {
        // schoolChild clears the preferences before writing, so no value from an earlier test
        // carries over.
        schoolChild();
        Activity list = Robolectric.buildActivity(CompetitionListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.activity_competition_list_listview);
        // count stays -1 until an adapter is set and the list is visible, so this waits for the
        // load to finish with exactly three competitions.
        waitFor(() -> count(lv) == 3);

        // Rows come in adapter order: the quiz still awaits a choice, chess was accepted two days
        // ago, and painting's registration has closed.
        View quiz = row(lv, 0), chess = row(lv, 1), painting = row(lv, 2);
        assertEquals("Inter-school Science Quiz", text(quiz, R.id.list_item_competition_name));
        assertTrue(quiz.findViewById(R.id.list_item_competition_accept).isShown());
        assertTrue(quiz.findViewById(R.id.list_item_competition_reject).isShown());
        assertFalse(quiz.findViewById(R.id.list_item_competition_text).isShown());
        // An answered row hides the accept and reject buttons and shows the status text with the
        // answer's date and time instead.
        assertEquals("Accepted on ", text(chess, R.id.list_item_competition_text));
        assertTrue(chess.findViewById(R.id.list_item_competition_date).isShown());
        assertEquals(day(-2), text(chess, R.id.list_item_competition_date));
        assertEquals("10:00 AM", text(chess, R.id.list_item_competition_time));
        assertFalse(chess.findViewById(R.id.list_item_competition_accept).isShown());
        // registration closed a month ago: no choice any more
        assertFalse(painting.findViewById(R.id.list_item_competition_accept).isShown());

        // performItemClick takes the row view, its position and its id; here the id is passed
        // equal to the position.
        lv.performItemClick(painting, 2, 2);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CompetitionDetailsActivity.class.getName(), open.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(CompetitionDetailsActivity.class, open).setup().get();
        View main = details.findViewById(R.id.activity_comp_details_main_layout);
        // The details layout is only made visible once the load succeeds, so its visibility marks
        // the data as bound.
        waitFor(() -> main.getVisibility() == View.VISIBLE);
        assertEquals("Inter-school Painting Contest", text(details, R.id.activity_comp_details_comp_name));
        assertEquals("\u20b9100", text(details, R.id.activity_comp_details_comp_amount));
        assertEquals("Second Prize", text(details, R.id.activity_comp_details_comp_result));
        ViewGroup timings = details.findViewById(R.id.activity_comp_details_date_layout);
        // The timings layout holds three TextViews in a fixed order: date, start time, end time.
        assertEquals("Date: " + day(-21), ((TextView) timings.getChildAt(0)).getText().toString());
        assertEquals("Start Time: 10:00 AM", ((TextView) timings.getChildAt(1)).getText().toString());
        assertEquals("End Time: 12:00 PM", ((TextView) timings.getChildAt(2)).getText().toString());

        details.findViewById(R.id.activity_competition_details_view_reports).performClick();
        Intent report = shadowOf(details).getNextStartedActivity();
        assertEquals(CircularWebActivity.class.getName(), report.getComponent().getClassName());
        // The report URL is the server's base URL plus the competition id. Fetching it with get
        // confirms the server really serves that result page.
        assertEquals(server.baseUrl() + "competition_report?id=403", report.getStringExtra("url"));
        assertTrue(get(report.getStringExtra("url")).contains("Second Prize"));
    }

    /**
     * Walks the whole reject flow: confirm dialog, signature screen, upload, and the list's
     * refreshed state, then a failing reload.
     */
    @Test
    public void rejectingSignsAndSendsTheChoiceAndTheListShowsItOnReturn() {
        schoolChild();
        ActivityController<CompetitionListActivity> listCtl = Robolectric.buildActivity(CompetitionListActivity.class).setup();
        ListView lv = listCtl.get().findViewById(R.id.activity_competition_list_listview);
        waitFor(() -> count(lv) == 3);

        row(lv, 0).findViewById(R.id.list_item_competition_reject).performClick();
        // The reject tap only asks first; nothing is sent until the positive button is pressed and
        // a signature is submitted.
        assertEquals("Do you to want to reject your child's participation?", dialogMessage());
        yes();
        Intent sign = shadowOf(listCtl.get()).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        // The signature screen receives the competition id and status "2" for this reject.
        assertEquals("401", sign.getStringExtra("comp_id"));
        assertEquals("2", sign.getStringExtra("status"));
        // The list is paused and stopped, as it would be while covered by the signature screen.
        // This lets restart().resume() below run the same callbacks as a real return.
        listCtl.pause().stop();

        Activity signature = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        sign(signature);
        signature.findViewById(R.id.activity_signature_button_submit).performClick();
        waitFor(signature::isFinishing);
        assertEquals("You have rejected the competition", ShadowToast.getTextOfLatestToast());
        // The server keeps the uploaded signature per competition id. Its first four bytes, read
        // as ISO-8859-1 so each byte maps to one char, must be the PNG file signature.
        assertEquals("\u0089PNG", new String(server.signatureOf("401"), 0, 4, StandardCharsets.ISO_8859_1));

        listCtl.restart().resume();
        // The count is already three before the reload, so the wait also checks the new status
        // text to know the refreshed data is bound.
        waitFor(() -> count(lv) == 3 && "Rejected on ".equals(text(row(lv, 0), R.id.list_item_competition_text)));
        View quiz = row(lv, 0);
        // The answer date is today in dd-MM-yyyy form.
        assertEquals(LocalDate.now().format(DMY), text(quiz, R.id.list_item_competition_date));
        assertFalse(quiz.findViewById(R.id.list_item_competition_reject).isShown());
        // the rejected row's view, recycled for the accepted chess row, loses the red
        View recycled = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
        // Position 0 was inflated with a null convertView, so position 1 is bound into a view that
        // certainly carries the rejected styling.
        assertNull(recycled.findViewById(R.id.list_item_competition_accept_reject_layout).getBackground());

        // From now on the competition list endpoint answers with a failure, so the next resume
        // must hide the list and show the empty view.
        server.replyWith("parentapi/competition_list", "{\"status\":\"failed\",\"msg\":\"No competitions found\"}");
        listCtl.pause().resume();
        waitFor(() -> lv.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, listCtl.get().findViewById(R.id.activity_competition_list_empty_view).getVisibility());
    }

    /**
     * Checks the curriculum areas, the year tabs coloured from stored codes, and the completed
     * work shown per year.
     */
    @Test
    public void curriculumAreaOpensCompletedWorkPerYearTabFromStoredColours() throws Exception {
        montessoriChild();
        Activity curriculum = Robolectric.buildActivity(CurriculumActivity.class).setup().get();
        ViewGroup areas = curriculum.findViewById(R.id.activity_curriculum_ll_main);
        // Four curriculum areas are expected; the third is checked by its title.
        waitFor(() -> areas.getChildCount() == 4);
        assertEquals("Language", text(areas.getChildAt(2), R.id.linear_layout_curriculum_textView_title));

        areas.getChildAt(0).performClick();
        Intent open = shadowOf(curriculum).getNextStartedActivity();
        // The first area opens details with curriculum id "1" as a string extra.
        assertEquals("1", open.getStringExtra("curriculum_id"));
        Activity details = Robolectric.buildActivity(CurriculumDetailsActivity.class, open).setup().get();
        // Reads back the colour JSON that montessoriChild stored. Entry i of its colorcode array
        // is paired with tab i below, in the order senior, junior, fresher.
        JSONArray levels = new JSONObject(prefs().getString("color_json", "")).getJSONArray("colorcode");
        int[] tabs = {R.id.activity_curriculum_details_ll_senior, R.id.activity_curriculum_details_ll_junior,
                R.id.activity_curriculum_details_ll_fresher};
        int[] labels = {R.id.activity_curriculum_details_textView_senior, R.id.activity_curriculum_details_textView_junior,
                R.id.activity_curriculum_details_textView_fresher};
        for (int i = 0; i < 3; i++) {
            assertEquals(levels.getJSONObject(i).getString("year"), text(details, labels[i]));
            // Color.parseColor accepts #RRGGBB style strings and throws on anything else, so this
            // comparison needs codes that parse. The test that strips the # only checks that the
            // screens still load.
            assertEquals(Color.parseColor(levels.getJSONObject(i).getString("color_code")),
                    ((ColorDrawable) details.findViewById(tabs[i]).getBackground()).getColor());
        }

        ListView work = details.findViewById(R.id.activity_curriculum_details_listView);
        waitFor(() -> count(work) == 1);   // first load: the fresher year
        assertEquals("Module: Pouring", text(row(work, 0), R.id.list_item_curriculum_textView_activity));

        details.findViewById(R.id.activity_curriculum_details_ll_junior).performClick();
        // The count is one both before and after the switch, so the text check shows the junior
        // year's work has replaced the fresher one.
        waitFor(() -> count(work) == 1 && text(row(work, 0), R.id.list_item_curriculum_textView_activity).contains("environment"));
        View done = row(work, 0);
        assertEquals(day(-20), text(done, R.id.list_item_curriculum_textView_date_month));
        assertEquals("Level: Medium", text(done, R.id.list_item_curriculum_textView_level));
        // Sub-activities are shown as "name - detail" pairs joined by a comma and a space.
        assertEquals("Sub Module: Table washing - Washing a small table, Plant care - Watering the plants",
                text(done, R.id.list_item_curriculum_textView_sub_activity));
        // After junior is chosen, its image view becomes visible.
        assertEquals(View.VISIBLE, details.findViewById(R.id.activity_curriculum_details_imageView_junior).getVisibility());
    }

    @Test
    public void plannerGroupsThePlannedWorkByDate() {
        montessoriChild();
        Activity planner = Robolectric.buildActivity(PlannerActivity.class).setup().get();
        ExpandableListView list = planner.findViewById(R.id.activity_planner_expandable_listView);
        waitFor(() -> count(list) == 5);   // both dates open: 2 + 1 planned works
        // Expanded rows interleave headers and children: row 0 is the first date, rows 1 and 2 its
        // works, row 3 the second date, row 4 its work.
        assertEquals(day(1), text(row(list, 0), R.id.list_item_group_textView_date_month));
        View work = row(list, 1);
        assertEquals("Curriculum: Language", text(work, R.id.list_item_child_textView_curriculum_name));
        assertEquals("Module: Sandpaper letters", text(work, R.id.list_item_child_textView_activity_name));
        assertEquals("Level: Medium", text(work, R.id.list_item_child_textView_level));
        assertEquals("Sub Module: Phonetic sounds - m, c, p", text(work, R.id.list_item_child_textView_activity_details));
        assertEquals("Module: Number rods", text(row(list, 2), R.id.list_item_child_textView_activity_name));
        assertEquals(day(3), text(row(list, 3), R.id.list_item_group_textView_date_month));
        assertEquals("Level: High", text(row(list, 4), R.id.list_item_child_textView_level));
    }

    @Test
    public void montessoriReportCardTabsLoadTheReportCardPage() throws Exception {
        montessoriChild();
        Activity report = Robolectric.buildActivity(ReportCardMActivity.class).setup().get();
        WebView web = report.findViewById(R.id.activity_report_card_m_webView);
        // Only class_id changes between the tabs, as the clicks below show: 0 for fresher, 1 for
        // junior, 2 for senior. The student and login ids come from montessoriChild.
        String page = server.baseUrl() + "montessori_api/mont_reportcard?student_id=2002&parent_login_id=3001&class_id=";
        // On creation the page loads with the fresher year, class_id 0.
        assertEquals(page + "0&school_id=101", shadowOf(web).getLastLoadedUrl());
        JSONArray levels = new JSONObject(prefs().getString("color_json", "")).getJSONArray("colorcode");
        // Tab labels come from the stored colour JSON, entry 1 being the junior year.
        assertEquals(levels.getJSONObject(1).getString("year"), text(report, R.id.activity_report_card_m_textView_junior));

        report.findViewById(R.id.activity_report_card_m_ll_junior).performClick();
        assertEquals(page + "1&school_id=101", shadowOf(web).getLastLoadedUrl());
        // get fetches the same URL directly to confirm the server returns the junior report.
        assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("Washes the table on her own."));
        report.findViewById(R.id.activity_report_card_m_ll_senior).performClick();
        assertEquals(page + "2&school_id=101", shadowOf(web).getLastLoadedUrl());
        report.findViewById(R.id.activity_report_card_m_ll_fresher).performClick();
        assertEquals(page + "0&school_id=101", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void examPickerShowsTheChosenTestsSubjectsAndDates() {
        schoolChild();
        Activity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
        // The test picker opens by itself once the tests load. picker() returns null until a
        // dialog with that list is showing.
        waitFor(() -> picker() != null);
        ListView choices = picker();
        assertEquals(3, count(choices));
        assertEquals("Unit Test 3", text(row(choices, 0), R.id.list_item_dialog_time_textview));

        choices.performItemClick(row(choices, 0), 0, 0);
        TextView select = exam.findViewById(R.id.activity_exam_select_term);
        assertEquals("Unit Test 3", select.getText().toString());
        ListView subjects = exam.findViewById(R.id.activity_exam_listview);
        // Checking the first bean's subject, not just the count, confirms the list holds this
        // test's subjects rather than stale ones.
        waitFor(() -> count(subjects) == 3 && ((ExamBean) subjects.getAdapter().getItem(0))
                .getSubject().equals("English"));
        View english = row(subjects, 0);
        assertEquals("09:15 AM to 10:15 AM", text(english, R.id.list_item_exam_time));
        LocalDate on = LocalDate.now().plusDays(6);
        // The exam is six days from today. Its day is shown zero-padded to two digits, and its
        // year in a separate view.
        assertEquals(String.format("%02d", on.getDayOfMonth()), text(english, R.id.list_item_exam_date));
        assertEquals(String.valueOf(on.getYear()), text(english, R.id.list_item_exam_year));
        assertEquals("Exam Type: Theory", text(english, R.id.list_item_exam_type));
        // trim makes the check ignore leading or trailing whitespace in the portions text.
        assertEquals("Unit 6: The Last Leaf", text(english, R.id.list_item_exam_portions).trim());

        // Tapping the title reopens the picker. Choosing the third entry switches to the annual
        // exam, which has four subjects.
        select.performClick();
        ListView again = picker();
        again.performItemClick(row(again, 2), 2, 2);
        assertEquals("Annual Examination", select.getText().toString());
        waitFor(() -> count(subjects) == 4);
        assertEquals("Social Science", text(row(subjects, 3), R.id.list_item_exam_subject));
    }

    /**
     * Covers the report card page (per-year list, acknowledgement, download, year switch) and then
     * the result tab.
     */
    @Test
    public void reportCardsByYearAcknowledgeDownloadAndViewResult() {
        schoolChild();
        ReportCardListActivity host = Robolectric.buildActivity(ReportCardListActivity.class).setup().get();
        // The report card page is a fragment hosted by the activity; its view already exists after
        // setup.
        View page = fragment(host, ReportCardFragment.class).getView();
        ListView cards = page.findViewById(R.id.activity_report_card_list_listview);
        waitFor(() -> count(cards) == 1);
        // yearLabel(0) is the current academic year, the same value schoolChild stores as
        // current_year.
        assertEquals("Academic Year : " + yearLabel(0), text(page, R.id.activity_report_card_list_select_year));
        View half = row(cards, 0);
        assertEquals("Half Yearly Examination", text(half, R.id.list_item_report_card_textview_name));
        // The date shown is the exam's start and end date joined by " - ".
        assertEquals(day(-60) + " - " + day(-52), text(half, R.id.list_item_report_card_textview_date));
        assertFalse(half.findViewById(R.id.list_item_report_card_ack_layout).isShown());

        // After acknowledging, the list reloads, so the row is fetched again with row() rather
        // than reusing the old view.
        half.findViewById(R.id.list_item_report_card_ack).performClick();
        waitFor(() -> "Report card acknowledged successfully".equals(ShadowToast.getTextOfLatestToast())
                && count(cards) == 1 && row(cards, 0).findViewById(R.id.list_item_report_card_ack_layout).isShown());
        View acked = row(cards, 0);
        assertEquals("Acknowledged by Anil Menon ON :", text(acked, R.id.list_item_report_card_ack_text));
        // The acknowledgement date is today in dd MMM yyyy form, using the default locale's month
        // names.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), text(acked, R.id.list_item_report_card_ack_date));
        assertFalse(acked.findViewById(R.id.list_item_report_card_ack).isShown());

        // The view icon on an acknowledged card queues exactly one DownloadManager request for the
        // card's PDF and shows a toast.
        acked.findViewById(R.id.list_item_report_card_imageview_view).performClick();
        DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Takes the stored request at index 0, or at index 1 when none is stored at 0.
        DownloadManager.Request request = shadowOf(dm).getRequest(0) != null ? shadowOf(dm).getRequest(0) : shadowOf(dm).getRequest(1);
        assertEquals(server.baseUrl() + "files/reportcard_901.pdf", shadowOf(request).getUri().toString());
        assertEquals("Downloading report card...", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.activity_report_card_list_select_year).performClick();
        // The year picker lists three academic years; position 1 is the previous one,
        // yearLabel(-1).
        ListView years = picker();
        assertEquals(3, count(years));
        years.performItemClick(row(years, 1), 1, 1);
        assertEquals("Academic Year : " + yearLabel(-1), text(page, R.id.activity_report_card_list_select_year));
        // The count is one before and after the switch, so the card name is checked too.
        waitFor(() -> count(cards) == 1 && text(row(cards, 0), R.id.list_item_report_card_textview_name).equals("Annual Examination"));
        // The previous year's annual card arrives already acknowledged, so its acknowledgement
        // layout is shown.
        assertTrue(row(cards, 0).findViewById(R.id.list_item_report_card_ack_layout).isShown());

        TabLayout tabs = host.findViewById(R.id.activity_report_card_tab_layout);
        assertEquals("View Result", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // The result fragment may not exist until its tab is selected, so both the fragment and
        // its view are awaited.
        waitFor(() -> fragment(host, ViewResultFragment.class) != null && fragment(host, ViewResultFragment.class).getView() != null);
        ViewGroup marks = fragment(host, ViewResultFragment.class).getView().findViewById(R.id.fragment_view_result_linearlayout);
        // Five subject rows are added to the layout; the third, Hindi, shows a failing result.
        assertEquals(5, marks.getChildCount());
        assertEquals("Hindi", text(marks.getChildAt(2), R.id.list_item_subjects_marks_textview_subject));
        assertEquals("FAIL", text(marks.getChildAt(2), R.id.list_item_subjects_marks_textview_result));
    }

    @Test
    public void timeTableHasOneTabPerSchoolDayWithItsPeriodsAndBreaks() {
        schoolChild();
        TimeTableActivity table = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        TabLayout tabs = table.findViewById(R.id.activity_time_table_tab_layout);
        // Six tabs, one for each school day from Monday to Saturday.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Monday", tabs.getTabAt(0).getText().toString());
        assertEquals("Saturday", tabs.getTabAt(5).getText().toString());

        ListView monday = dayList(table, 0);
        waitFor(() -> count(monday) == 8);
        View first = row(monday, 0);
        // A period's start and end times are stacked with a newline.
        assertEquals("09:00 AM\n09:45 AM", text(first, R.id.list_item_time_table_time));
        assertEquals("ENG", text(first, R.id.list_item_time_table_subject_name));
        assertEquals("Period 1", text(first, R.id.list_item_time_table_period_name));
        View snack = row(monday, 2);
        // Break rows hide the period layout and show the break's name and times instead.
        assertFalse(snack.findViewById(R.id.list_item_time_table_main_layout).isShown());
        assertEquals("Snack Break", text(snack, R.id.list_item_time_table_break_name));
        assertEquals("10:30 AM\n10:45 AM", text(snack, R.id.list_item_time_table_break_time));
        assertEquals("Lunch Break", text(row(monday, 5), R.id.list_item_time_table_break_name));
        assertEquals("SCI", text(row(monday, 3), R.id.list_item_time_table_subject_name));

        ListView saturday = dayList(table, 5);   // two free periods are not shown
        waitFor(() -> count(saturday) == 6);
        assertEquals("PT", text(row(saturday, 3), R.id.list_item_time_table_subject_name));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void signatureIsNeededBeforeTheChoiceIsSentAndClearErasesIt() {
        schoolChild();
        // Starts the signature screen directly with the same extras the list would pass, here with
        // status "1".
        Intent intent = new Intent(context(), SignatureActivity.class).putExtra("comp_id", "401").putExtra("status", "1");
        Activity signature = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        View submit = signature.findViewById(R.id.activity_signature_button_submit);
        // With nothing drawn, submit only raises the alert and keeps the screen open.
        submit.performClick();
        assertEquals("Please sign in the box before submitting...", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        sign(signature);
        // Clear empties the pad, so the next submit is refused just as before any stroke.
        signature.findViewById(R.id.activity_signature_button_clear).performClick();
        submit.performClick();
        assertEquals("Please sign in the box before submitting...", dialogMessage());
        assertFalse(signature.isFinishing());
    }

    @Test
    public void unknownCompetitionShowsTheServerMessageAndNoDetails() {
        schoolChild();
        // "999" is a competition id the server does not know.
        Intent intent = new Intent(context(), CompetitionDetailsActivity.class).putExtra("comp_id", "999");
        Activity details = Robolectric.buildActivity(CompetitionDetailsActivity.class, intent).setup().get();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Competition not found", dialogMessage());
        // On failure the details layout stays gone, so no stale or empty fields are shown.
        assertEquals(View.GONE, details.findViewById(R.id.activity_comp_details_main_layout).getVisibility());
    }

    @Test
    public void emptyPlannerAndUnscheduledExamsSayWhyAndClose() {
        schoolChild();   // no Montessori planner for a school child
        Activity planner = Robolectric.buildActivity(PlannerActivity.class).setup().get();
        waitFor(() -> dialogMessage() != null);
        assertEquals("No data found...", dialogMessage());
        // Confirming the alert finishes the screen.
        yes();
        assertTrue(planner.isFinishing());

        montessoriChild();   // no tests or exams for the Montessori class
        // ShadowDialog.reset forgets the planner's alert, so the wait below sees only the exam
        // screen's own dialog.
        ShadowDialog.reset();
        Activity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Tests / Exams are not scheduled yet. Please come back later...", dialogMessage());
        yes();
        assertTrue(exam.isFinishing());

        schoolChild();   // cancelling the first picker, before any choice, leaves the screen
        Activity cancelled = Robolectric.buildActivity(ExamActivity.class).setup().get();
        waitFor(() -> picker() != null);
        // cancel, unlike dismiss, fires the dialog's cancel listener. Idling the main looper then
        // runs the finish before the check.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void aTestWithoutSubjectsShowsTheEmptyViewAndNoSubjects() {
        schoolChild();
        // For this test the subjects endpoint answers with an empty JSON array.
        server.replyWith("restapi/v1/getsubjects", "[]");
        Activity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
        waitFor(() -> picker() != null);
        picker().performItemClick(row(picker(), 0), 0, 0);
        TextView empty = exam.findViewById(R.id.activity_exam_empty_view);
        ListView subjects = exam.findViewById(R.id.activity_exam_listview);
        // Waits for either outcome, so the asserts below can report the wrong one instead of
        // timing out.
        waitFor(() -> empty.getVisibility() == View.VISIBLE || subjects.getAdapter() != null);
        assertEquals(View.GONE, subjects.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aStoredColourCodeThatIsNotAColourLeavesTheMontessoriTabsUsable() {
        montessoriChild();
        // Removes each # that opens a JSON string value, so the stored colour codes no longer
        // parse as colours.
        prefs().edit().putString("color_json", prefs().getString("color_json", "").replace("\"#", "\"")).commit();
        Activity report = Robolectric.buildActivity(ReportCardMActivity.class).setup().get();
        WebView web = report.findViewById(R.id.activity_report_card_m_webView);
        // The report card screen still loads its fresher page.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&class_id=0&school_id=101"));
        Activity details = Robolectric.buildActivity(CurriculumDetailsActivity.class,
                new Intent(context(), CurriculumDetailsActivity.class).putExtra("curriculum_id", "1")).setup().get();
        ListView work = details.findViewById(R.id.activity_curriculum_details_listView);
        // The curriculum details still fill their work list.
        waitFor(() -> count(work) == 1);
    }

    @Test
    public void noAcademicYearsShowTheEmptyView() {
        schoolChild();
        // A successful reply whose result array of years is empty.
        server.replyWith("parentapi/getyears", "{\"message\":\"success\",\"result\":[]}");
        ReportCardListActivity host = Robolectric.buildActivity(ReportCardListActivity.class).setup().get();
        View page = fragment(host, ReportCardFragment.class).getView();
        waitFor(() -> page.findViewById(R.id.activity_report_card_list_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.activity_report_card_list_listview).getVisibility());
    }

    @Test
    public void aRecycledReportCardRowShowsItsDate() {
        schoolChild();
        ReportCardListActivity host = Robolectric.buildActivity(ReportCardListActivity.class).setup().get();
        ReportCard undated = new ReportCard(), dated = new ReportCard();
        undated.setDate(" - ");
        dated.setDate("01-07-2025 - 05-07-2025");
        ReportCardListAdapter cards = new ReportCardListAdapter(host, List.of(undated, dated), fragment(host, ReportCardFragment.class));
        // Row 0 has a blank " - " date and row 1 a real range. Binding row 1 into row 0's view
        // checks that the date view is made visible again.
        View row = cards.getView(1, cards.getView(0, null, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_report_card_textview_date).getVisibility());
    }

    @Test
    public void marksThatAreDecimalOrEmptyAreListed() {
        MarksBean decimal = new MarksBean(), none = new MarksBean();   // Montessori results carry no marks
        decimal.setMarks("34.5");
        none.setMarks("");
        MarksListAdapter marks = new MarksListAdapter(context(), List.of(decimal, none));
        // A decimal mark of 34.5 must be handled and shown in the #FD2D2E text colour.
        assertEquals(Color.parseColor("#FD2D2E"), ((TextView) marks.getView(0, null, null)
                .findViewById(R.id.list_item_subjects_marks_textview_marks)).getCurrentTextColor());
        // An empty mark must still render, as empty text.
        assertEquals("", text(marks.getView(1, null, null), R.id.list_item_subjects_marks_textview_marks));
    }

    @Test
    public void montessoriReportCardsComeFromTheMontessoriAddressAndEmptyYearsShowTheEmptyView() {
        montessoriChild();
        ReportCardListActivity host = Robolectric.buildActivity(ReportCardListActivity.class).setup().get();
        View page = fragment(host, ReportCardFragment.class).getView();
        ListView cards = page.findViewById(R.id.activity_report_card_list_listview);
        waitFor(() -> count(cards) == 1);
        assertEquals("Term 1 Progress Report", text(row(cards, 0), R.id.list_item_report_card_textview_name));

        page.findViewById(R.id.activity_report_card_list_select_year).performClick();
        ListView years = picker();
        // The third academic year has no Montessori report cards.
        years.performItemClick(row(years, 2), 2, 2);
        TextView empty = page.findViewById(R.id.activity_report_card_list_empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cards.getVisibility());
    }

    @Test
    public void dayWithoutATimeTableShowsTheEmptyView() {
        montessoriChild();   // no class time table for the Montessori section
        TimeTableActivity table = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        // Reads the first day's fragment without selecting a tab.
        View page = fragment(table, TimeTableFragment.class).getView();
        TextView empty = page.findViewById(R.id.fragment_time_table_empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.fragment_time_table_listview).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** What login and the child list store for the school child. */
    private static void schoolChild() {
        // clear() first drops anything stored earlier, such as color_json, so a school child never
        // keeps Montessori values.
        prefs().edit().clear().putString("is_logged_in", "true").putString("child_selected", "true").putString("user_id", "3001")
                .putString("school_id", "101").putString("student_id", "2001").putString("student_name", "Arjun Menon")
                .putString("student_class", "VII").putString("student_section", "A").putString("student_class_id", "12")
                .putString("student_section_id", "34").putString("branch_id", "1").putString("class_group", "0")
                .putString("child_type", "school").putString("single_child", "false").putString("current_year_id", "9")
                .putString("current_year", yearLabel(0)).commit();
    }

    /** The same for the Montessori child, with the colour codes the Montessori dashboard stores. */
    private static void montessoriChild() {
        // Starts from all the school values and overrides only the child-specific ones. The colour
        // JSON is fetched from the server with post and stored as returned.
        schoolChild();
        prefs().edit().putString("student_id", "2002").putString("student_name", "Meera Menon").putString("student_class", "Junior")
                .putString("student_section", "Lotus").putString("student_class_id", "3").putString("student_section_id", "7")
                .putString("branch_id", "2").putString("class_group", "1").putString("child_type", "montessori")
                .putString("color_json", post("montessori_api/trackingcolorcode", "school_id=101")).commit();
    }

    private static String yearLabel(int offset) {
        LocalDate today = LocalDate.now();
        // The academic year is taken to start in June. Today in month 5 of year Y gives "Y-1 - Y"
        // for offset 0; in month 6 or later it gives "Y - Y+1". Offset -1 steps back one year.
        int start = (today.getMonthValue() >= 6 ? today.getYear() : today.getYear() - 1) + offset;
        return start + "-" + (start + 1);
    }

    private static String day(int offset) {
        // Today plus offset days in dd-MM-yyyy form; a negative offset gives a past day.
        return LocalDate.now().plusDays(offset).format(DMY);
    }

    /**
     * Sends a form-encoded POST with a UTF-8 body and returns the response body as text. Any
     * failure becomes an AssertionError, so callers fail the test without handling checked
     * exceptions.
     */
    private static String post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an HTTP error status, which also ends as an AssertionError.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a whole URL as UTF-8 text, turning any failure into an AssertionError.
     */
    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int count(ListView list) {
        Adapter adapter = list.getAdapter();
        // -1 for no adapter or a hidden list keeps conditions like count == 3 false until the data
        // is on screen, since a real count is never negative.
        return adapter == null || list.getVisibility() != View.VISIBLE ? -1 : adapter.getCount();
    }

    /** Row i as the list lays it out on screen. */
    private static View row(ListView list, int i) {
        // ListView makes no child views until measured and laid out, so the list is forced to a
        // fixed 1080 by 6000 pixels. The adapter position is then shifted by the first visible
        // position, and a row below that height gives null.
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        list.measure(w, View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 1080, list.getTop() + 6000);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        // Fails with ClassCastException if the id is not a TextView, or NullPointerException if it
        // is missing.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list of the picker dialog (test / exam, academic year) when one is showing. */
    private static ListView picker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is still showing, so a dismissed picker is never
        // read.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_box_instalment_listview);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type among those the support manager holds, or null
        // when none matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Turns the time table to a day's tab and gives that day's list. */
    private static ListView dayList(TimeTableActivity table, int position) {
        ((TabLayout) table.findViewById(R.id.activity_time_table_tab_layout)).getTabAt(position).select();
        // Selecting the tab moves the pager, so the test waits until its current item matches.
        ViewPager pager = table.findViewById(R.id.activity_time_table_viewpager);
        waitFor(() -> pager.getCurrentItem() == position);
        // The pager keeps neighbouring pages alive, so the fragment is matched by its position
        // argument and must already have a view.
        for (Fragment f : table.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimeTableFragment && f.getArguments().getInt("position") == position && f.getView() != null) {
                return f.getView().findViewById(R.id.fragment_time_table_listview);
            }
        }
        throw new AssertionError("no page for day " + position);
    }

    /** Taps the positive button of the alert showing. */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as finishing the activity,
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger stroke across the signature pad. */
    private static void sign(Activity signature) {
        ViewGroup pad = signature.findViewById(R.id.activity_signature_pad_layout);
        View view = pad.getChildAt(0);
        // The pad view must already be laid out with a size, or the touches would fall outside it.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        // One down, move and up sequence with rising event times, all sharing one down time, draws
        // a stroke from (20,20) through (60,40) to (100,30).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 30, 0));
    }
}
