/*
 * Covers the edge cases and recycled-row paths of the album, circular and document screens, using
 * ContentJobsTest's static helpers and the same data from the test server. The tests cover
 * circulars listed without a category, albums that depend on the branch, empty years and albums,
 * and uploads refused on the device or by the server. The last two tests rebind a row view that
 * already showed other data, to check the adapters reset each field they set.
 */
package com.prilania.parent.content;

import static com.prilania.parent.content.ContentJobsTest.chooseChild;
import static com.prilania.parent.content.ContentJobsTest.open;
import static com.prilania.parent.content.ContentJobsTest.page;
import static com.prilania.parent.content.ContentJobsTest.row;
import static com.prilania.parent.content.ContentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.AppTestBase;
import com.prilania.parent.R;
import com.prilania.parent.activities.AlbumActivity;
import com.prilania.parent.activities.CircularActivity;
import com.prilania.parent.activities.CircularCategoryActivity;
import com.prilania.parent.activities.DocUploadActivity;
import com.prilania.parent.activities.GalleryActivity;
import com.prilania.parent.fragments.AlbumFragment;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the album, circular and document screens rest on. */
public class ContentRulesTest extends AppTestBase {

    @Test
    public void circularsWithoutCategoryListEveryCategoryOfTheChildsBranch() {
        chooseChild(false);
        prefs().edit().putString("show_circular_categ", "false").commit();   // what the dashboard stores for show_circular "0"
        // Opened without an "id" extra, so the screen lists circulars from every category rather
        // than from one.
        CircularActivity circulars = open(CircularActivity.class);
        ListView list = circulars.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());   // newest first; the Montessori branch's circular is left out
        assertEquals("Unit Test 3 schedule", text(row(list, 0), R.id.list_item_circular_title));
        // With no category screen in front, each row hides its category label entirely.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.list_item_circular_category).getVisibility());

        View acked = row(list, 1);                         // acknowledged two weeks ago
        assertEquals("School timings during monsoon", text(acked, R.id.list_item_circular_title));
        // An acknowledged row shows the date in dd-MM-yyyy and the time in 12-hour form with AM or
        // PM.
        assertEquals(LocalDate.now().minusDays(14).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                text(acked, R.id.list_item_circular_ack_date));
        assertEquals("04:30 PM", text(acked, R.id.list_item_circular_ack_time));
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.list_item_circular_icon).getVisibility());  // no PDF
    }

    @Test
    public void albumsFollowTheBranchAndAnEmptyYearOrAlbumShowsItsEmptyText() {
        chooseChild(true);
        AlbumActivity album = open(AlbumActivity.class);
        waitFor(() -> page(album, AlbumFragment.class, "year_id", "9") != null);
        AdapterView<?> grid = page(album, AlbumFragment.class, "year_id", "9").getView().findViewById(R.id.fragment_album_grid_view);
        waitFor(() -> grid.getAdapter() != null);
        // The Montessori child's branch sees three albums for year 9, the third being that
        // branch's own.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Montessori Play Day", text(row(grid, 2), R.id.list_item_album_textview));

        ((TabLayout) album.findViewById(R.id.activity_album_tab_layout)).getTabAt(2).select();
        // Tab 2 is year_id "7", which has no albums, so its page shows the empty text and hides
        // the grid.
        waitFor(() -> page(album, AlbumFragment.class, "year_id", "7") != null);
        View oldest = page(album, AlbumFragment.class, "year_id", "7").getView();
        waitFor(() -> oldest.findViewById(R.id.fragment_album_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, oldest.findViewById(R.id.fragment_album_grid_view).getVisibility());

        // cat_id 99 names an album with no photos: the adapter is still set, but the empty view is
        // shown.
        GalleryActivity gone = open(GalleryActivity.class,
                new Intent(context(), GalleryActivity.class).putExtra("cat_id", "99").putExtra("title", "Old album"));
        AdapterView<?> photos = gone.findViewById(R.id.activity_gallery_gridview);
        waitFor(() -> photos.getAdapter() != null);
        assertEquals(View.VISIBLE, gone.findViewById(R.id.activity_gallery_empty_view).getVisibility());
    }

    @Test
    public void uploadNeedsAFileAndTheServerRefusesAnEmptyOne() throws Exception {
        chooseChild(false);
        DocUploadActivity docs = open(DocUploadActivity.class);
        ListView list = docs.findViewById(R.id.activity_doc_upload_listview);
        waitFor(() -> list.getAdapter() != null);

        // With no file chosen, tapping upload only shows a dialog; nothing is sent.
        docs.findViewById(R.id.activity_doc_upload_button_upload).performClick();
        assertEquals("Please choose a file...", dialogMessage());

        docs.findViewById(R.id.activity_doc_upload_button_choose).performClick();
        File empty = new File(context().getCacheDir(), "empty.pdf");
        // createNewFile leaves a zero-byte file, which the screen accepts but the server refuses.
        empty.createNewFile();
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(empty)));
        docs.findViewById(R.id.activity_doc_upload_button_upload).performClick();
        // The refusal shows as a dialog, not the success toast, and the list keeps its single
        // document.
        waitFor(() -> "Please attach a file".equals(dialogMessage()));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aRecycledAlbumRowWithoutCoverShowsThePlaceholder() {
        chooseChild(true);
        AlbumActivity album = open(AlbumActivity.class);
        waitFor(() -> page(album, AlbumFragment.class, "year_id", "9") != null);
        AdapterView<?> grid = page(album, AlbumFragment.class, "year_id", "9").getView().findViewById(R.id.fragment_album_grid_view);
        // Waits for all three album cells to be laid out as children, so a real cell view can be
        // reused.
        waitFor(() -> grid.getChildCount() == 3);
        View v = grid.getChildAt(0);                            // Sports Meet, with its cover
        ImageView img = v.findViewById(R.id.list_item_album_image);
        // The cover loads asynchronously; the test waits until the first cell shows it.
        waitFor(() -> img.getDrawable() != null);
        // Binding position 2 into the first cell's view reuses the same ImageView; unless the
        // adapter resets it, the Sports Meet cover would stay.
        grid.getAdapter().getView(2, v, grid);                  // Montessori Play Day has no cover
        // The placeholder must be the ic_gallery mipmap, checked through the resource the drawable
        // was created from.
        assertEquals(R.mipmap.ic_gallery, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecycledCategoryRowShowsItsNewCount() {
        chooseChild(false);
        CircularCategoryActivity categories = open(CircularCategoryActivity.class);
        AdapterView<?> grid = categories.findViewById(R.id.activity_circular_categories_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The General row hides its count, so its view comes back with that count INVISIBLE.
        View general = grid.getAdapter().getView(0, null, grid);    // no new circulars
        // Reusing that view for Examinations checks that the adapter makes the count visible
        // again, not only sets its text.
        View exams = grid.getAdapter().getView(1, general, grid);
        assertEquals(View.VISIBLE, exams.findViewById(R.id.list_item_circular_category_count).getVisibility());
    }
}
