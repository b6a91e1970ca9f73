/*
 * Drives the parent app's content screens end to end under Robolectric. Each test stores a
 * logged-in parent and chosen child through chooseChild, opens an activity with open, and waits
 * with waitFor for the activity's data to arrive from the test server. It then checks adapter
 * rows, the Intents the screen started, DownloadManager requests or WebView URLs. fetch then reads
 * what the server returns for those URLs, so each test checks both the address the screen built
 * and the content behind it. ContentRulesTest calls chooseChild, open, page, row and text
 * statically, so their signatures are shared with it.
 */
package com.prilania.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.AppTestBase;
import com.prilania.parent.R;
import com.prilania.parent.activities.AlbumActivity;
import com.prilania.parent.activities.AssignmentActivity;
import com.prilania.parent.activities.CircularActivity;
import com.prilania.parent.activities.CircularCategoryActivity;
import com.prilania.parent.activities.CircularWebActivity;
import com.prilania.parent.activities.CompetitionDetailsActivity;
import com.prilania.parent.activities.DocUploadActivity;
import com.prilania.parent.activities.EventsActivity;
import com.prilania.parent.activities.FeedbackActivity;
import com.prilania.parent.activities.FullScreenImageActivity;
import com.prilania.parent.activities.GalleryActivity;
import com.prilania.parent.activities.HomeActivity;
import com.prilania.parent.activities.QRActivity;
import com.prilania.parent.activities.SupportActivity;
import com.prilania.parent.fragments.AlbumFragment;
import com.prilania.parent.fragments.GridImageFragment;
import com.prilania.parent.models.CircularBean;
import com.prilania.parent.models.HomeGrid;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Albums, gallery, circulars, assignments, documents and the web pages, each through its own screens. */
public class ContentJobsTest extends AppTestBase {

    /** What login and the child list store for the school child Arjun (or the Montessori child Meera). */
    static void chooseChild(boolean montessori) {
        // Every value, the flags included, is stored as a string, and commit() writes
        // synchronously so the activity opened next reads them. The montessori flag switches
        // student_id, branch_id, class_group and st_class together: false gives student 2001,
        // branch 1, group 0 and class 7, and true gives 2002, branch 2, group 1 and class 0.
        prefs().edit().putString("user_id", "3001").putString("school_id", "101").putString("is_logged_in", "true")
                .putString("child_selected", "true").putString("student_id", montessori ? "2002" : "2001")
                .putString("branch_id", montessori ? "2" : "1").putString("class_group", montessori ? "1" : "0")
                .putString("st_class", montessori ? "0" : "7").commit();
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so the
     * returned screen is shown and has already started its own loading.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        // Uses a plain Intent with no extras, for screens that need nothing passed in.
        return open(screen, new Intent(context(), screen));
    }

    /** Opens the screen the given one started, with the Intent it started. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so consecutive calls
        // on the same activity see its starts in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        // The target class is checked before the Intent is reused, so extras such as cat_id reach
        // the new screen exactly as the old one set them.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    static String fetch(String url) throws Exception {
        // Goes to the server directly rather than through the app, so the test sees the bytes the
        // server actually serves at the URL under test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Passing the URL as the assertion message names the failing address when the status isn't
        // 200.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate and bind a fresh row, so the row's content
        // can be checked whether or not the AdapterView has laid out any children.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        // The id must name a TextView in the row, or the cast fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String lastDownload(Activity a) {
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        // getRequestCount() - 1 picks the request enqueued most recently, which is the one the
        // click just made.
        return shadowOf(dm.getRequest(dm.getRequestCount() - 1)).getUri().toString();
    }

    static String loadedUrl(Activity a, int webViewId) {
        // getLastLoadedUrl gives only the newest loadUrl call, so when a tab switch reloads the
        // same WebView, the new address is returned.
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    static <T extends Fragment> T page(FragmentActivity a, Class<T> type, String arg, String value) {
        // Fragments are matched by class and by one string argument, because each year's page is
        // an AlbumFragment that differs only in year_id. The result is null until the pager has
        // attached that page, so callers poll this inside waitFor.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && value.equals(f.getArguments().getString(arg))) return type.cast(f);
        return null;
    }

    @Test
    public void albumsShowOneTabPerYearAndOpenTheTappedAlbum() {
        chooseChild(false);
        AlbumActivity album = open(AlbumActivity.class);
        TabLayout tabs = album.findViewById(R.id.activity_album_tab_layout);
        // The server's data gives three academic years, so the tabs are filled only once the year
        // list has loaded.
        waitFor(() -> tabs.getTabCount() == 3);
        // The academic year is taken to start in June: in any month from June onward, tab 0 reads
        // Y-(Y+1) for the current year Y, and in January to May it reads (Y-1)-Y.
        int year = LocalDate.now().getMonthValue() >= 6 ? LocalDate.now().getYear() : LocalDate.now().getYear() - 1;
        assertEquals(year + "-" + (year + 1), tabs.getTabAt(0).getText().toString());
        assertEquals((year - 1) + "-" + year, tabs.getTabAt(1).getText().toString());

        // The first tab's page carries year_id "9" and the second's "8", as selecting tab 1 below
        // shows.
        waitFor(() -> page(album, AlbumFragment.class, "year_id", "9") != null);
        AdapterView<?> grid = page(album, AlbumFragment.class, "year_id", "9").getView().findViewById(R.id.fragment_album_grid_view);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());    // the Montessori branch's album is not Arjun's
        assertEquals("Onam Celebration", text(row(grid, 1), R.id.list_item_album_textview));

        // Tapping position 0, the first album, must start GalleryActivity with that album's cat_id
        // and title.
        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(album).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("61", started.getStringExtra("cat_id"));
        assertEquals("Sports Meet", started.getStringExtra("title"));

        // Selecting tab 1 is what makes the pager create the page for year_id "8", so the lookup
        // below waits for it.
        tabs.getTabAt(1).select();
        waitFor(() -> page(album, AlbumFragment.class, "year_id", "8") != null);
        AdapterView<?> last = page(album, AlbumFragment.class, "year_id", "8").getView().findViewById(R.id.fragment_album_grid_view);
        waitFor(() -> last.getAdapter() != null);
        assertEquals("Annual Day", text(row(last, 0), R.id.list_item_album_textview));
    }

    @Test
    public void galleryShowsTheAlbumsPhotosAndPagesFromTheTappedOne() throws Exception {
        chooseChild(false);
        GalleryActivity gallery = open(GalleryActivity.class,
                new Intent(context(), GalleryActivity.class).putExtra("cat_id", "61").putExtra("title", "Sports Meet"));
        // The screen puts two spaces before the title it receives as the extra.
        assertEquals("  Sports Meet", gallery.getTitle().toString());
        AdapterView<?> grid = gallery.findViewById(R.id.activity_gallery_gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping the second photo opens the full-screen pager on the same three photos, starting
        // at index 1.
        grid.performItemClick(null, 1, 1);
        FullScreenImageActivity full = next(gallery, FullScreenImageActivity.class);
        ViewPager pager = full.findViewById(R.id.activity_full_screen_image_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The second photo of album 61 is served as 2.jpg; GridImageFragment receives this full
        // URL as its "image" argument.
        String photo = server.baseUrl() + "uploads/gallery/61/2.jpg";
        waitFor(() -> page(full, GridImageFragment.class, "image", photo) != null);
        // The served file must start with the PNG signature, which fetch's byte-to-char mapping
        // keeps intact.
        assertTrue(fetch(photo).startsWith("\u0089PNG"));
    }

    @Test
    public void circularCategoriesShowNewCountsAndOpenTheirCirculars() {
        chooseChild(false);
        CircularCategoryActivity categories = open(CircularCategoryActivity.class);
        AdapterView<?> grid = categories.findViewById(R.id.activity_circular_categories_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        View general = row(grid, 0), exams = row(grid, 1);
        assertEquals("General", text(general, R.id.list_item_circular_category_title));
        // A category with no new circulars hides its count with INVISIBLE, so the row keeps its
        // space, while Examinations shows "1 New".
        assertEquals(View.INVISIBLE, general.findViewById(R.id.list_item_circular_category_count).getVisibility());
        assertEquals("Examinations", text(exams, R.id.list_item_circular_category_title));
        assertEquals("1 New", text(exams, R.id.list_item_circular_category_count));

        // Tapping Examinations passes its category id "2" to CircularActivity, the same id the
        // next test opens with.
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(categories).getNextStartedActivity();
        assertEquals(CircularActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("id"));
    }

    @Test
    public void circularOpensItsPageAndIsAcknowledged() throws Exception {
        chooseChild(false);
        CircularActivity circulars = open(CircularActivity.class,
                new Intent(context(), CircularActivity.class).putExtra("id", "2"));
        ListView list = circulars.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View unit = row(list, 0);
        assertEquals("Unit Test 3 schedule", text(unit, R.id.list_item_circular_title));
        assertEquals("Category: Examinations", text(unit, R.id.list_item_circular_category));
        // The acknowledge button shows only while the circular is not yet acknowledged.
        assertEquals(View.VISIBLE, unit.findViewById(R.id.list_item_circular_button_ack).getVisibility());

        // Tapping the row opens CircularWebActivity, which loads the description page for circular
        // 502.
        list.performItemClick(unit, 0, 0);
        CircularWebActivity web = next(circulars, CircularWebActivity.class);
        String url = loadedUrl(web, R.id.activity_circular_web_webview);
        assertEquals(server.baseUrl() + "adminapi/parentcircular_desc?id=502", url);
        assertTrue(fetch(url).contains("Unit Test 3 for classes V to X"));

        // The acknowledge button first asks for confirmation; only the positive button sends the
        // acknowledgement.
        unit.findViewById(R.id.list_item_circular_button_ack).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast and the updated bean arrive separately, so the test waits for each.
        waitFor(() -> "Circular acknowledged".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "Yes".equals(((CircularBean) list.getAdapter().getItem(0)).getAck()));
        // The row is bound again, because the unit view still shows the state from before the
        // acknowledgement; the new row must hide the button, show the acknowledgement block and
        // date it today.
        View acked = row(list, 0);
        assertEquals(View.GONE, acked.findViewById(R.id.list_item_circular_button_ack).getVisibility());
        assertEquals(View.VISIBLE, acked.findViewById(R.id.list_item_circular_ack_layout).getVisibility());
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                text(acked, R.id.list_item_circular_ack_date));
    }

    @Test
    public void assignmentsListAndDownloadForBothKindsOfChild() throws Exception {
        chooseChild(false);
        AssignmentActivity school = open(AssignmentActivity.class);
        ListView list = school.findViewById(R.id.activity_assignment_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View maths = row(list, 0);
        assertEquals("Mathematics", text(maths, R.id.list_item_assignment_title));
        assertEquals("Teacher: Mrs. Latha Nair", text(maths, R.id.list_item_assignment_teacher));
        // The second assignment has no attachment, so its download button is GONE rather than
        // merely hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.list_item_assignment_download).getVisibility());
        maths.findViewById(R.id.list_item_assignment_download).performClick();
        // The click enqueues a DownloadManager request for the attachment's URL on the server, and
        // the served file begins with the PDF header.
        assertEquals(server.baseUrl() + "files/assignment_601.pdf", lastDownload(school));
        assertTrue(fetch(lastDownload(school)).startsWith("%PDF"));

        // Switching to the Montessori child and opening a fresh activity makes the screen load
        // that branch's assignments.
        chooseChild(true);
        AssignmentActivity mont = open(AssignmentActivity.class);
        ListView montList = mont.findViewById(R.id.activity_assignment_listview);
        waitFor(() -> montList.getAdapter() != null);
        assertEquals(1, montList.getAdapter().getCount());
        View language = row(montList, 0);
        assertEquals("Language", text(language, R.id.list_item_assignment_title));
        // Montessori assignments offer a flash-audio button instead; its download is a WAV file,
        // so the served bytes begin with "RIFF".
        language.findViewById(R.id.list_item_assignment_flash_audio).performClick();
        assertEquals(server.baseUrl() + "files/flash_audio_611.wav", lastDownload(mont));
        assertTrue(fetch(lastDownload(mont)).startsWith("RIFF"));
    }

    @Test
    public void documentUploadStoresTheChosenFileAndListsIt() throws Exception {
        chooseChild(false);
        DocUploadActivity docs = open(DocUploadActivity.class);
        ListView list = docs.findViewById(R.id.activity_doc_upload_listview);
        Spinner categories = docs.findViewById(R.id.activity_doc_upload_spinner_categ);
        waitFor(() -> list.getAdapter() != null);
        // The category spinner holds four entries, and the list starts with the one document
        // already stored for this child.
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("Birth Certificate", text(row(list, 0), R.id.list_item_doc_upload_textview_title));

        docs.findViewById(R.id.activity_doc_upload_button_choose).performClick();
        // The choose button starts an ACTION_GET_CONTENT picker for a result; receiveResult then
        // hands the file's URI back as if the user had picked it.
        Intent chooser = shadowOf(docs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        File file = new File(context().getCacheDir(), "fitness.pdf");
        byte[] bytes = "%PDF-1.4 fitness certificate".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(file.toPath(), bytes);
        shadowOf(docs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The screen shows the picked file's name before anything is uploaded.
        assertEquals("fitness.pdf", ((TextView) docs.findViewById(R.id.activity_doc_upload_textview_file)).getText().toString());
        // Spinner position 2 is the category the uploaded row then shows, Medical Certificate.
        categories.setSelection(2);
        docs.findViewById(R.id.activity_doc_upload_button_upload).performClick();

        // Both the toast and the reloaded list, now two rows with the new upload first, are needed
        // before the rows are read.
        waitFor(() -> "Document uploaded successfully".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 2);
        View uploaded = row(list, 0);
        assertEquals("Category: Medical Certificate", text(uploaded, R.id.list_item_doc_upload_textview_categ));
        LinearLayout files = uploaded.findViewById(R.id.list_item_doc_upload_file_layout);
        // Each stored file is listed as "File - n", counting from 1; tapping it downloads the
        // file.
        assertEquals("File - 1", ((TextView) files.getChildAt(0)).getText().toString());
        files.getChildAt(0).performClick();
        assertTrue(lastDownload(docs).endsWith(".pdf"));
        // The served file must equal the uploaded bytes exactly; both sides use ISO-8859-1, so the
        // comparison is byte for byte.
        assertEquals(new String(bytes, StandardCharsets.ISO_8859_1), fetch(lastDownload(docs)));
    }

    @Test
    public void theOneChildParentsFirstUploadIsListedAndNoOtherFileIsReplaced() throws Exception {
        chooseChild(false);
        // Only the parent and student are changed after chooseChild; the school and branch stay as
        // set.
        prefs().edit().putString("user_id", "3002").putString("student_id", "2003").commit();
        DocUploadActivity docs = open(DocUploadActivity.class);
        ListView list = docs.findViewById(R.id.activity_doc_upload_listview);
        Spinner categories = docs.findViewById(R.id.activity_doc_upload_spinner_categ);
        // Also waits for the spinner's four categories, because the upload sends the selected
        // category and the default selection must exist.
        waitFor(() -> list.getAdapter() != null && categories.getCount() == 4);
        docs.findViewById(R.id.activity_doc_upload_button_choose).performClick();
        File file = new File(context().getCacheDir(), "transfer.pdf");
        Files.write(file.toPath(), "%PDF-1.4 transfer certificate".getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        docs.findViewById(R.id.activity_doc_upload_button_upload).performClick();

        // This parent's list shows only the new upload, one row.
        waitFor(() -> "Document uploaded successfully".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
        // Arjun's birth certificate (the data's document 701) keeps its own file.
        assertTrue(fetch(server.baseUrl() + "uploads/docs/701_1.pdf").contains("Birth Certificate"));
    }

    /** Taps the dashboard tile with that label. */
    static void tapTile(HomeActivity home, String label) {
        // Tiles are found by their HomeGrid label, not by position, so the test doesn't depend on
        // the dashboard's order.
        AdapterView<?> grid = home.findViewById(R.id.activity_home_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((HomeGrid) grid.getAdapter().getItem(i)).getText().equals(label)) {
                // Only the first tile with the label is tapped; if none matches, the
                // AssertionError names the missing label.
                grid.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void webPagesOpenWithTheParentAndChildAndAreServed() throws Exception {
        chooseChild(false);
        String base = server.baseUrl();
        HomeActivity home = open(HomeActivity.class);
        AdapterView<?> grid = home.findViewById(R.id.activity_home_gridview);
        waitFor(() -> grid.getAdapter() != null);

        tapTile(home, "QR Code");
        // QRActivity shows its page in a WebView with the activity_faq_webview id; the URL carries
        // the parent 3001 and student 2001 that chooseChild stored.
        String qr = loadedUrl(next(home, QRActivity.class), R.id.activity_faq_webview);
        assertEquals(base + "qrcode_api/showParentQrcode?parent_id=3001&student_id=2001", qr);
        assertTrue(fetch(qr).contains("Arjun Menon"));

        tapTile(home, "Feedback");
        FeedbackActivity feedback = next(home, FeedbackActivity.class);
        String form = loadedUrl(feedback, R.id.activity_feedback_web_webview);
        // The feedback form also needs the school and branch ids from the stored child.
        assertEquals(base + "feedback?parent_login_id=3001&student_id=2001&school_id=101&branch_id=1", form);
        assertTrue(fetch(form).contains("name=\"message\""));
        ((TabLayout) feedback.findViewById(R.id.activity_feedback_tab_layout)).getTabAt(1).select();
        // The rating tab reloads the same WebView, so the last loaded URL is now the rating page,
        // which needs only the parent id.
        String rating = loadedUrl(feedback, R.id.activity_feedback_web_webview);
        assertEquals(base + "feedback/parent_app_rating?parent_login_id=3001", rating);
        assertTrue(fetch(rating).contains("5 stars"));

        tapTile(home, "Events");
        // Each next(home, ...) takes the Intent the latest tap started, so taps and checks must
        // alternate in this order.
        String events = loadedUrl(next(home, EventsActivity.class), R.id.activity_faq_webview);
        assertEquals(base + "alumni_feedback?parent_id=3001&student_id=2001", events);
        assertTrue(fetch(events).contains("Founders Day"));

        tapTile(home, "Gallery");
        // The Gallery tile opens the shared CircularWebActivity, and its title tells it apart from
        // the other tiles that use that screen.
        CircularWebActivity galleryPage = next(home, CircularWebActivity.class);
        assertEquals("  Gallery", galleryPage.getTitle().toString());
        String gallery = loadedUrl(galleryPage, R.id.activity_circular_web_webview);
        assertEquals(base + "gallery_api/getGallery?parent_id=3001&student_id=2001", gallery);
        assertTrue(fetch(gallery).contains("Sports Meet"));

        tapTile(home, "Support");
        // The Support tile opens the same web screen, titled About App, on the server's support
        // page.
        CircularWebActivity about = next(home, CircularWebActivity.class);
        assertEquals("  About App", about.getTitle().toString());
        assertEquals(base + "support", loadedUrl(about, R.id.activity_circular_web_webview));
        assertTrue(fetch(base + "support").contains("How do I pay the school fee?"));

        // The support layout on the dashboard opens SupportActivity on that same support page.
        home.findViewById(R.id.activity_home_support_layout).performClick();
        assertEquals(base + "support", loadedUrl(next(home, SupportActivity.class), R.id.activity_faq_webview));

        // Competition details are opened directly with comp_id 403, not from the dashboard.
        CompetitionDetailsActivity details = open(CompetitionDetailsActivity.class,
                new Intent(context(), CompetitionDetailsActivity.class).putExtra("comp_id", "403"));
        View reports = details.findViewById(R.id.activity_competition_details_view_reports);
        // The main layout becomes visible once the competition's data has loaded, and only then is
        // the reports button clicked.
        waitFor(() -> details.findViewById(R.id.activity_comp_details_main_layout).getVisibility() == View.VISIBLE);
        reports.performClick();
        String report = loadedUrl(next(details, CircularWebActivity.class), R.id.activity_circular_web_webview);
        // The report page is addressed by the competition id alone.
        assertEquals(base + "competition_report?id=403", report);
        assertTrue(fetch(report).contains("Second Prize"));
    }
}
