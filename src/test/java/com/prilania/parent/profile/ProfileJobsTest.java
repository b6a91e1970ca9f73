/*
 * Drives the parent app's profile screens through Robolectric against the test server at
 * server.baseUrl(). It checks what the school and Montessori profiles show, that values saved on
 * the edit screen reach the profile after a pause and resume, and that the password and health
 * card screens act on server answers. Each test seeds shared preferences with chooseChild, builds
 * an activity, and uses waitFor on a visible sign that the asynchronous load has finished before
 * it reads TextViews and the latest toast. Photo tests register the Gallery provider and an input
 * stream for one content URI, then answer the permission request, the gallery and the cropper by
 * hand through the activity shadow.
 */
package com.prilania.parent.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prilania.parent.AppTestBase;
import com.prilania.parent.R;
import com.prilania.parent.activities.ChangePasswordActivity;
import com.prilania.parent.activities.EditProfileActivity;
import com.prilania.parent.activities.HealthcardActivity;
import com.prilania.parent.activities.ProfileActivity;
import com.prilania.parent.activities.ProfileMActivity;
import com.prilania.parent.adapters.ChildListAdapter;
import com.prilania.parent.models.Child;
import com.prilania.parent.models.Instalment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test starts from preferences written by chooseChild, so tests depend on commit() having
 * finished before an activity is built.
 */
public class ProfileJobsTest extends AppTestBase {

    /** The phone's media store, holding one picture: its row (the file path under "_data"; none for a cloud picture). */
    public static class Gallery extends ContentProvider {
        /**
         * Shared static state: pickFromGallery assigns it before registering the provider, and
         * query reads it on each call, so it must be set before the app queries the media store.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded, which lets setupContentProvider
            // register it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection and selection, so every query gets this same
            // single-column, single-row cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // A file named "cloud_0043.png" yields a null path, which stands for a picture with no
            // local file; "IMG_0041.png" yields its full cache path.
            cursor.addRow(new Object[]{picture.getName().startsWith("cloud") ? null : picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Gives the same type for any uri.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The app is only expected to read from the media store, so insert, delete and update
            // change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** What login, the child list and the dashboard store for the parent and the chosen child. */
    private static void chooseChild(String studentId, String classId, String classGroup, String stClass) {
        // commit() writes synchronously, so the next activity built reads these values; parent and
        // school stay fixed and only the child fields vary.
        prefs().edit().putString("user_id", "3001").putString("user_name", "9876543210").putString("school_id", "101")
                .putString("is_logged_in", "true").putString("student_id", studentId).putString("student_class_id", classId)
                .putString("class_group", classGroup).putString("st_class", stClass).commit();
    }

    private static String text(Activity a, int id) {
        // Casting to TextView also covers EditText; an unknown id gives a NullPointerException
        // rather than a failed assertion.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String toast() {
        // This is the last toast of the whole test, so a step that shows no toast can still appear
        // to pass on an older one.
        return ShadowToast.getTextOfLatestToast();
    }

    private ActivityController<ProfileActivity> openProfile() {
        // Class group "0" selects the school (non-Montessori) profile for child 2001.
        chooseChild("2001", "12", "0", "7");
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
        // The main layout turns VISIBLE only once the profile data is in, so assertions made
        // before then would read empty views.
        waitFor(() -> c.get().findViewById(R.id.activity_profile_main_layout).getVisibility() == View.VISIBLE);
        return c;
    }

    /** Taps a view and builds the screen the app starts from it. */
    private static <T extends Activity> T tapToOpen(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap must be matched with
        // exactly one call.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Passing the started intent lets the new screen receive the extras the app put on it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps a picker field and chooses an entry of the list the server answered with. */
    private static void pick(Activity a, int field, String name) {
        // The tap opens a dialog whose list is filled from the server's answer, so the wait covers
        // both the dialog showing and the list existing.
        a.findViewById(field).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_instalment_listview) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_instalment_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by Instalment.getName(); the first match is clicked with a
            // freshly built row view.
            if (((Instalment) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Failing with the missing name makes a changed server list easy to spot.
        throw new AssertionError(name + " is not in the list");
    }

    private static void save(EditProfileActivity edit) {
        edit.findViewById(R.id.activity_edit_profile_button_save).performClick();
        // The edit screen finishes only after a successful save, so waiting on isFinishing also
        // waits for the server reply.
        waitFor(edit::isFinishing);
        assertEquals("Profile updated successfully", toast());
    }

    private static void tapButton(Activity a, String label) {
        // Only the direct children of the content root are searched, so a button nested deeper
        // would not be found.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button && ((Button) root.getChildAt(i)).getText().toString().equals(label)) {
                root.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Taps a photo, chooses the gallery, lets the app read storage and answers the gallery with the picture. */
    private static Intent pickFromGallery(EditProfileActivity edit, File picture, boolean allow) {
        // The gallery result carries this URI, and the same URI is given the stream supplier
        // below, so the app reads the picture it was handed.
        Uri chosen = Uri.parse("content://media/external/images/media/41");
        Gallery.picture = picture;
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The supplier opens the file anew on each read, so a crop that reads the stream more than
        // once still gets the whole picture.
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(chosen, () -> {
            try {
                return new FileInputStream(picture);
            } catch (FileNotFoundException e) {
                // Returning null lets the missing-file case reach the cropper instead of throwing
                // here.
                return null;    // gone from the phone: the media store has no file to open
            }
        });
        // The photo tap shows a chooser dialog, and the gallery row in it triggers the storage
        // permission request.
        edit.findViewById(R.id.activity_edit_profile_student_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_select_image_gal_layout).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(edit).getLastRequestedPermission();
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow) {
            // Granting on the application shadow makes later permission checks agree with the
            // answer sent below.
            shadowOf((Application) context()).grantPermissions(ask.requestedPermissions);
        }
        // The same answer is sent for two entries of the results array.
        edit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{answer, answer});
        if (!allow) {
            // After a denial no gallery is started, so there is no intent to return.
            return null;
        }
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The app gets RESULT_OK with the chosen URI as data, just as a real gallery pick returns
        // it.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        // The app's answer to the gallery result must be to start CropImageActivity; that request
        // is returned for cropAndReturn.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** The crop screen, built from the app's request; Crop is tapped when it still shows. */
    private static void cropAndReturn(EditProfileActivity edit, Intent request) {
        // The cropper may finish during setup, for example when it cannot read the picture, and
        // then it has no Crop button to tap.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        if (!crop.isFinishing()) {
            tapButton(crop, "Crop");
        }
        // The crop screen's result code and intent, success or error, go back to the edit screen
        // under the request it was started with.
        shadowOf(edit).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void profileShowsTheChildParentsTransportSiblingsAndHealth() {
        // Checks the labelled formats the profile adds, such as "Class : VII", "Mobile No.: " with
        // both numbers, and the "House: ", "Club: " and "Allergy: " prefixes.
        ProfileActivity p = openProfile().get();

        assertEquals("Arjun Menon", text(p, R.id.activity_profile_textview_name));
        assertEquals("Class : VII", text(p, R.id.activity_profile_textview_class));
        assertEquals("Mr. Anil Menon", text(p, R.id.activity_profile_textview_father_name));
        assertEquals("Mobile No.: +91 98765 43210, +91 98470 12345", text(p, R.id.activity_profile_textview_father_phone));
        assertEquals("House: Blue House", text(p, R.id.activity_profile_house));
        assertEquals("School Bus", text(p, R.id.activity_profile_textview_mode));
        assertEquals("Driver Name: Suresh K", text(p, R.id.activity_profile_textview_driver_name));
        assertEquals("Club: Science Club", text(p, R.id.activity_profile_club));
        assertEquals("Allergy: Dust", text(p, R.id.activity_profile_allergy));
        ViewGroup siblings = p.findViewById(R.id.activity_profile_siblings_layout);
        // Exactly one sibling row is inflated into the siblings layout.
        assertEquals(1, siblings.getChildCount());
        assertEquals("Meera Menon", text(p, R.id.list_item_sibling_textview_student_name));
        assertEquals("Class : Junior, Section : \"Lotus\"", text(p, R.id.list_item_sibling_textview_class_section));
        // The edit icon must show, since the edit tests reach the edit screen through it.
        assertEquals(View.VISIBLE, p.findViewById(R.id.activity_profile_imageview_edit).getVisibility());
    }

    @Test
    public void theOneChildParentsProfileShowsTheChild() {
        // Student 2003 belongs to parent 3002, so user_id and user_name are replaced after
        // chooseChild.
        chooseChild("2003", "12", "0", "7");
        prefs().edit().putString("user_id", "3002").putString("user_name", "9876500002").commit();
        // Built directly rather than through openProfile, which would write parent 3001 back.
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> p.findViewById(R.id.activity_profile_main_layout).getVisibility() == View.VISIBLE);
        assertEquals("Rohan Pillai", text(p, R.id.activity_profile_textview_name));
        assertEquals("Mr. Suresh Pillai", text(p, R.id.activity_profile_textview_father_name));
    }

    @Test
    public void editFormStartsFromTheProfileAndSaveShowsTheNewValues() {
        ActivityController<ProfileActivity> profile = openProfile();
        EditProfileActivity edit = tapToOpen(profile.get(), R.id.activity_profile_imageview_edit, EditProfileActivity.class);

        // The form is filled from the profile without the "Mr. " and "House: " style labels the
        // profile shows.
        assertEquals("Anil Menon", text(edit, R.id.activity_edit_profile_father_name));
        assertEquals("Divya Menon", text(edit, R.id.activity_edit_profile_mother_name));
        assertEquals("Kochi", text(edit, R.id.activity_edit_profile_place_of_birth));
        assertEquals("Blue House", text(edit, R.id.activity_edit_profile_house));
        assertTrue(edit.findViewById(R.id.activity_edit_profile_club).isShown());
        assertEquals("Science Club", text(edit, R.id.activity_edit_profile_club));
        assertEquals("Painting", text(edit, R.id.activity_edit_profile_vpa_opted));
        assertEquals("Chess", text(edit, R.id.activity_edit_profile_eca_opted));
        assertEquals("School Bus Route 7", text(edit, R.id.activity_edit_profile_company));

        // Each pick waits for the server's list and chooses an entry by name.
        pick(edit, R.id.activity_edit_profile_religion, "Christian");
        pick(edit, R.id.activity_edit_profile_house, "Green House");
        pick(edit, R.id.activity_edit_profile_club, "Eco Club");
        type(edit, R.id.activity_edit_profile_mother_occupation, "Principal");
        save(edit);

        // Pausing and resuming makes the profile load again, and the new religion shows once that
        // load is done.
        profile.pause().resume();
        ProfileActivity p = profile.get();
        waitFor(() -> text(p, R.id.activity_profile_textview_religion).equals("Christian"));
        assertEquals("House: Green House", text(p, R.id.activity_profile_house));
        assertEquals("Club: Eco Club", text(p, R.id.activity_profile_club));
        assertEquals("Occupation: Principal", text(p, R.id.activity_profile_textview_mother_occupation));
        // What was handed on unchanged is kept, not blanked.
        assertEquals("Mr. Anil Menon", text(p, R.id.activity_profile_textview_father_name));
        assertEquals("Mrs. Divya Menon", text(p, R.id.activity_profile_textview_mother_name));
        assertEquals("VPA Opted: Painting", text(p, R.id.activity_profile_vpa_opted));
        assertEquals("ECA Opted: Chess", text(p, R.id.activity_profile_eca_opted));
        assertEquals("Driver Name: Suresh K", text(p, R.id.activity_profile_textview_driver_name));
        assertEquals("Company: School Bus Route 7", text(p, R.id.activity_profile_textview_company));
    }

    @Test
    public void galleryPhotoIsCroppedAndUploadedWithTheSave() throws Exception {
        ActivityController<ProfileActivity> profile = openProfile();
        // The old image URL is kept so the wait below can detect that the upload replaced it.
        String before = prefs().getString("student_image", "");
        EditProfileActivity edit = tapToOpen(profile.get(), R.id.activity_profile_imageview_edit, EditProfileActivity.class);
        File picture = new File(context().getCacheDir(), "IMG_0041.png");
        // A 2000 by 1500 PNG is written into the cache directory, where the Gallery row points.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", picture);

        // The cropped picture is uploaded together with the save, not when the crop returns.
        cropAndReturn(edit, pickFromGallery(edit, picture, true));
        save(edit);

        profile.pause().resume();
        waitFor(() -> !prefs().getString("student_image", "").equals(before));
        String photo = prefs().getString("student_image", "");
        // The stored URL must point at the test server and include the path for student 2001.
        assertTrue(photo, photo.startsWith(server.baseUrl()) && photo.contains("uploads/profile/2001_student"));
        assertEquals(1600, ImageIO.read(new URL(photo)).getWidth());    // the crop as it was, not shrunk
    }

    @Test
    public void cloudPictureWithoutAFilePathGoesToTheCropper() throws Exception {
        // A null file path from the media store must still lead to the cropper; pickFromGallery's
        // assertion on the crop intent is the check.
        EditProfileActivity edit = tapToOpen(openProfile().get(), R.id.activity_profile_imageview_edit,
                EditProfileActivity.class);
        File cloud = new File(context().getCacheDir(), "cloud_0043.png");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", cloud);
        pickFromGallery(edit, cloud, true);
    }

    @Test
    public void profileShowsWhatTheEditScreenAddedOrCleared() {
        ActivityController<ProfileActivity> profile = openProfile();
        ProfileActivity p = profile.get();
        EditProfileActivity edit = tapToOpen(p, R.id.activity_profile_imageview_edit, EditProfileActivity.class);
        // Clearing these three fields tests that a save can blank a value and does not only add.
        type(edit, R.id.activity_edit_profile_father_email, "");
        type(edit, R.id.activity_edit_profile_father_phone, "");
        type(edit, R.id.activity_edit_profile_driver_phone, "");
        save(edit);

        profile.pause().resume();
        // An empty father email hides its row (GONE) instead of showing a bare label.
        waitFor(() -> p.findViewById(R.id.activity_profile_textview_father_email).getVisibility() == View.GONE);
        // Reopening the edit screen shows the blanks, so the cleared values were stored and not
        // merely hidden.
        edit = tapToOpen(p, R.id.activity_profile_imageview_edit, EditProfileActivity.class);
        assertEquals("", text(edit, R.id.activity_edit_profile_father_phone));
        assertEquals("", text(edit, R.id.activity_edit_profile_driver_phone));
        // Putting an email back must bring its row back into view.
        type(edit, R.id.activity_edit_profile_father_email, "anil@mail.example");
        save(edit);

        profile.pause().resume();
        waitFor(() -> text(p, R.id.activity_profile_textview_father_email).equals("Email: anil@mail.example"));
        assertTrue(p.findViewById(R.id.activity_profile_textview_father_email).isShown());
    }

    /** Opens the Montessori edit screen and types in what that profile does not hold. */
    private static EditProfileActivity montessoriEdit(ProfileMActivity p) {
        // Fills emergency contact, aadhar and both occupations so the save passes its checks,
        // since at least three of these fields are refused when empty or invalid.
        EditProfileActivity edit = tapToOpen(p, R.id.activity_profile_montessori_imageview_edit, EditProfileActivity.class);
        type(edit, R.id.activity_edit_profile_emergency_contact, "9876501234");
        type(edit, R.id.activity_edit_profile_aadhar, "998877665544");
        type(edit, R.id.activity_edit_profile_father_occupation, "Civil Engineer");
        type(edit, R.id.activity_edit_profile_mother_occupation, "Teacher");
        return edit;
    }

    @Test
    public void montessoriProfileKeepsNothingTheEditScreenCleared() {
        // Class group "1" and st_class "0" select the Montessori profile for child 2002.
        chooseChild("2002", "3", "1", "0");
        ActivityController<ProfileMActivity> profile = Robolectric.buildActivity(ProfileMActivity.class).setup();
        ProfileMActivity p = profile.get();
        // The child's name showing is the sign that the Montessori profile has loaded.
        waitFor(() -> text(p, R.id.activity_profile_montessori_textView_name).equals("Meera Menon"));
        EditProfileActivity edit = montessoriEdit(p);
        type(edit, R.id.activity_edit_profile_father_phone, "");
        type(edit, R.id.activity_edit_profile_father_email, "");
        // The driver phone is filled here so the second save can clear a value that was shown.
        type(edit, R.id.activity_edit_profile_driver_phone, "9847000001");
        save(edit);

        profile.pause().resume();
        // The profile formats the saved number with the "+91" prefix and grouping.
        waitFor(() -> text(p, R.id.activity_profile_montessori_textview_driver_phone).equals("Phone No.: +91 98470 00001"));
        // The cleared email row must not show after the reload.
        assertFalse(p.findViewById(R.id.activity_profile_montessori_textView_father_email).isShown());
        edit = montessoriEdit(p);
        // Both fields cleared by the first save stay empty when the form opens again.
        assertEquals("", text(edit, R.id.activity_edit_profile_father_phone));
        assertEquals("", text(edit, R.id.activity_edit_profile_father_email));
        type(edit, R.id.activity_edit_profile_driver_phone, "");
        save(edit);

        profile.pause().resume();
        // A cleared driver phone shows as "--" on the Montessori profile instead of the old
        // number.
        waitFor(() -> text(p, R.id.activity_profile_montessori_textview_driver_phone).equals("Phone No.: --"));
        assertEquals("", text(montessoriEdit(p), R.id.activity_edit_profile_driver_phone));
    }

    @Test
    public void childRowReusedForAChildWithoutAPhotoShowsNoPhoto() {
        List<Child> children = new ArrayList<>();
        // Two rows that differ only in photo: one image URL on the test server and one empty
        // string.
        for (String image : new String[]{server.baseUrl() + "images/student_2001.png", ""}) {
            Child c = new Child();
            c.setName("Arjun Menon");
            c.setSclass("VII");
            c.setSection("A");
            c.setClassGroup("0");
            c.setImage(image);
            children.add(c);
        }
        ChildListAdapter adapter = new ChildListAdapter(context(), children);
        // Row 0 is built first and its photo is loaded from the server before the view is reused.
        View row = adapter.getView(0, null, null);
        ImageView photo = row.findViewById(R.id.list_item_child_imageview_image);
        waitFor(() -> photo.getDrawable() != null);
        // Reusing that row for the child with no photo must clear the drawable, or it would keep
        // the first child's picture.
        adapter.getView(1, row, null);
        assertNull(photo.getDrawable());
    }

    @Test
    public void montessoriProfileShowsTheChildAndItsEditSavesWithoutLabels() {
        chooseChild("2002", "3", "1", "0");
        ActivityController<ProfileMActivity> profile = Robolectric.buildActivity(ProfileMActivity.class).setup();
        ProfileMActivity p = profile.get();
        waitFor(() -> text(p, R.id.activity_profile_montessori_textView_name).equals("Meera Menon"));
        assertEquals("Mr. Anil Menon", text(p, R.id.activity_profile_montessori_textView_father_name));
        // The Montessori profile shows teacher and transport details in its own formats, such as
        // "Name: " for the driver and a two-line address.
        assertEquals("Ms. Anita George", text(p, R.id.activity_profile_montessori_textView_teacher_name_1));
        assertEquals("Private", text(p, R.id.activity_profile_montessori_textview_mode));
        assertEquals("Name: Thomas K", text(p, R.id.activity_profile_montessori_textview_driver_name));
        assertEquals("Flat 4B, Green Meadows,\nPanampilly Nagar, Kochi 682036",
                text(p, R.id.activity_profile_montessori_textView_address));

        EditProfileActivity edit = montessoriEdit(p);
        // The form drops the "Name: " and "Mr. " labels that the Montessori profile adds.
        assertEquals("Thomas K", text(edit, R.id.activity_edit_profile_driver_name));
        assertEquals("Anil Menon", text(edit, R.id.activity_edit_profile_father_name));
        type(edit, R.id.activity_edit_profile_address, "12 Lake Road, Kochi");
        save(edit);

        profile.pause().resume();
        // After the reload, the new address shows and fields not touched in the form keep their
        // values.
        waitFor(() -> text(p, R.id.activity_profile_montessori_textView_address).equals("12 Lake Road, Kochi"));
        assertEquals("Name: Thomas K", text(p, R.id.activity_profile_montessori_textview_driver_name));
        assertEquals("Relationship: Daughter", text(p, R.id.activity_profile_montessori_textview_relationship));
        assertEquals("Mrs. Divya Menon", text(p, R.id.activity_profile_montessori_textView_mother_name));
    }

    @Test
    public void passwordChangeIsCheckedByTheServerAndClosesTheScreen() {
        ChangePasswordActivity c = tapToOpen(openProfile().get(), R.id.activity_profile_ll_change_password,
                ChangePasswordActivity.class);
        // The old password must match what the test server holds, and the new one is typed twice
        // to pass the match check.
        type(c, R.id.activity_change_editText_old_password, "secret123");
        type(c, R.id.activity_change_editText_new_password, "moonlight7");
        type(c, R.id.activity_change_editText_retype_password, "moonlight7");
        c.findViewById(R.id.activity_change_button_change).performClick();

        // The screen finishes only once the server accepts the change.
        waitFor(c::isFinishing);
        assertEquals("Password changed successfully", toast());
    }

    @Test
    public void healthCardShowsThreeTabsAndReloadsAfterUpdate() {
        HealthcardActivity h = tapToOpen(openProfile().get(), R.id.activity_profile_healthcare_view_more,
                HealthcardActivity.class);
        // A height of "148" shows that the health card data has arrived from the server.
        waitFor(() -> text(h, R.id.activity_healthcard_details_height).equals("148"));
        assertEquals("Dr. Sanjay Pillai", text(h, R.id.activity_healthcard_details_dentist));
        RadioGroup comp = h.findViewById(R.id.activity_healthcard_details_comp_group);
        // The server's answer decides which comp radio button starts checked.
        assertEquals(R.id.activity_healthcard_details_comp_yes, comp.getCheckedRadioButtonId());

        TabLayout tabs = h.findViewById(R.id.activity_healthcard_details_tab_layout);
        // Tab 2 shows the dental layout and hides the general one; tab 0 brings the general layout
        // back.
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, h.findViewById(R.id.activity_healthcard_details_dental_layout).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.activity_healthcard_details_general_layout).getVisibility());
        // The dentist is typed while its tab shows, so the update must send fields from hidden
        // tabs as well.
        type(h, R.id.activity_healthcard_details_dentist, "Dr. Meena Das");
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, h.findViewById(R.id.activity_healthcard_details_general_layout).getVisibility());
        type(h, R.id.activity_healthcard_details_weight, "41");
        comp.check(R.id.activity_healthcard_details_comp_no);
        h.findViewById(R.id.activity_healthcard_details_button_update).performClick();
        // Other screens may have shown toasts before, so the wait is for this message in
        // particular.
        waitFor(() -> "Health card updated successfully".equals(toast()));

        // A new instance reads the card from the server again, showing that the update was stored
        // there.
        HealthcardActivity again = Robolectric.buildActivity(HealthcardActivity.class).setup().get();
        waitFor(() -> text(again, R.id.activity_healthcard_details_weight).equals("41"));
        assertEquals("Dr. Meena Das", text(again, R.id.activity_healthcard_details_dentist));
        assertEquals(R.id.activity_healthcard_details_comp_no,
                ((RadioGroup) again.findViewById(R.id.activity_healthcard_details_comp_group)).getCheckedRadioButtonId());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void passwordFieldsAreCheckedAndAWrongOldPasswordIsRefused() {
        // The screen is built before the child's preferences are written; they are needed only
        // when a request is sent.
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        chooseChild("2001", "12", "0", "7");
        type(c, R.id.activity_change_editText_new_password, "moonlight7");
        c.findViewById(R.id.activity_change_button_change).performClick();
        // With the old password empty, the check refuses locally and no request is sent.
        assertEquals("Please enter your old password and new password...", toast());

        type(c, R.id.activity_change_editText_old_password, "secret123");
        type(c, R.id.activity_change_editText_retype_password, "moonlight8");
        c.findViewById(R.id.activity_change_button_change).performClick();
        // The new and retyped passwords differ, and this is caught before the server is asked.
        assertEquals("Passwords do not match...", toast());

        type(c, R.id.activity_change_editText_old_password, "secret999");
        type(c, R.id.activity_change_editText_retype_password, "moonlight7");
        c.findViewById(R.id.activity_change_button_change).performClick();
        // The server refuses the wrong old password, and the screen stays open.
        waitFor(() -> "Old password is incorrect".equals(toast()));
        assertFalse(c.isFinishing());
    }

    @Test
    public void saveChecksTheFormBeforeSending() {
        EditProfileActivity edit = tapToOpen(openProfile().get(), R.id.activity_profile_imageview_edit,
                EditProfileActivity.class);
        // Each row holds a field id as text, a bad value and the toast expected; the id is kept as
        // a string only to fit into String[][].
        String[][] cases = {
                {"" + R.id.activity_edit_profile_address, "", "Address cannot be empty..."},
                {"" + R.id.activity_edit_profile_father_email, "anil.menon@", "Please enter a valid Email ID..."},
                {"" + R.id.activity_edit_profile_emergency_contact, "", "Emergency Contact cannot be empty..."},
                {"" + R.id.activity_edit_profile_emergency_contact, "98765", "Please enter a valid 10 digit phone no..."},
                {"" + R.id.activity_edit_profile_aadhar, "43218765", "Please enter a valid 12 digit aadhar no..."},
                {"" + R.id.activity_edit_profile_father_occupation, "", "Please enter father's occupation..."}};
        for (String[] c : cases) {
            int id = Integer.parseInt(c[0]);
            // The good value is saved and put back after the case, so each save attempt has
            // exactly one invalid field.
            String kept = text(edit, id);
            type(edit, id, c[1]);
            edit.findViewById(R.id.activity_edit_profile_button_save).performClick();
            assertEquals(c[2], toast());
            // A refused save must leave the screen open.
            assertFalse(edit.isFinishing());
            type(edit, id, kept);
        }
    }

    @Test
    public void photoNeedsStorageAndAPictureTheCropperCanRead() {
        EditProfileActivity edit = tapToOpen(openProfile().get(), R.id.activity_profile_imageview_edit,
                EditProfileActivity.class);
        // This file is never written, so the stream supplier returns null when the cropper tries
        // to read it.
        File removed = new File(context().getCacheDir(), "IMG_0042.png");

        // A denial shows the permission toast and starts no gallery.
        pickFromGallery(edit, removed, false);
        assertEquals("Permission is necessary to pick images...", toast());

        // With permission granted the pick goes through, but the cropper cannot read the picture
        // and returns an error result.
        cropAndReturn(edit, pickFromGallery(edit, removed, true));
        assertTrue(toast(), toast().startsWith("Cropping failed: "));
    }
}
