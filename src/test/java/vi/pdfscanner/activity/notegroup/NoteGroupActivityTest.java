/*
 * Drives the screen of a single document through Robolectric, checking pages, selection, drag
 * reorder, rename, sharing, printing, deletion and adding pages against the database and the
 * files. storage() points external storage at the folder tree Const.FOLDERS already fixed, empties
 * it, and recreates the crop and temp folders before every test. document() then writes each
 * page's three image files and rows, and open() starts the activity and waits for its grid.
 * Background work runs on real threads here, so waitFor() pumps the main looper until a condition
 * holds. Several helpers are public or package-visible and static so other tests can build
 * documents the same way.
 */
package vi.pdfscanner.activity.notegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.sourceforge.ralsario.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import vi.pdfscanner.PDFGridCreator.Activity.PdfGridCreationActivity;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.preview.PreviewActivity;
import vi.pdfscanner.adapters.notegroupAdapter.NoteGroupAdapter;
import vi.pdfscanner.adapters.notegroupAdapter.NoteGroupItem;
import vi.pdfscanner.customGallery.ImagesSelectorActivity;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.views.ItemMoveCallback;

@RunWith(RobolectricTestRunner.class)
public class NoteGroupActivityTest {
    private final DBManager db = DBManager.getInstance();

    @Before
    public void setUp() {
        storage();
    }

    /** Const.FOLDERS is fixed by the first test of the run: later tests keep external storage there. */
    public static void storage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // CROP_IMAGE_PATH lies two levels under a Pictures-style folder. Its parent is the storage
        // root that both external storage and the public directories are redirected to.
        File pictures = new File(Const.FOLDERS.CROP_IMAGE_PATH).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(pictures.getParentFile().toPath());
        // Empties the whole root left by earlier tests and then recreates the two folders. The
        // order matters, because clearing afterwards would remove the folders the pages are
        // written to.
        clear(pictures.getParentFile());
        new File(Const.FOLDERS.CROP_IMAGE_PATH).mkdirs();
        new File(Const.FOLDERS.TEMP_PATH).mkdirs();
    }

    static void clear(File dir) {
        // listFiles returns null for a plain file, so the recursion deletes files directly and
        // removes a folder only after its contents.
        File[] files = dir.listFiles();
        if (files != null) for (File file : files) clear(file);
        dir.delete();
    }

    /** Writes a page as the scanner leaves it: origin_, cropped image and thumbnail, one colour each. */
    public static void page(String name, int color) throws Exception {
        // The crop and origin copies are 40x60. The thumbnail at half size goes under TEMP_PATH
        // with the name AppUtility.getThumbFile gives.
        jpeg(new File(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + name), color, 40, 60);
        jpeg(new File(Const.FOLDERS.CROP_IMAGE_PATH, name), color, 40, 60);
        jpeg(new File(Const.FOLDERS.TEMP_PATH, AppUtility.getThumbFile(name)), color, 20, 30);
    }

    public static void jpeg(File file, int color, int w, int h) throws Exception {
        // One solid colour per page lets tests tell pages apart by pixels.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** A finished document of pages File1.jpg..FileN.jpg (page i rotated i*90, red, green, blue...). */
    public static NoteGroup document(int pages) throws Exception {
        // Colours repeat in page order: page i takes colors[(i - 1) % 3], so pages 1 to 4 are red,
        // green, blue, red.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Crop corners covering the whole 40x60 image, stored as both point sets of each page.
        String full = "[Point(0, 0), Point(40, 0), Point(40, 60), Point(0, 60)]";
        page("File1.jpg", colors[0]);
        // Page 1 is written and creates the group unconditionally, so even document(0) yields one
        // page. Every page has rotation 0 and the "Original" filter.
        NoteGroup group = DBManager.getInstance().createNoteGroup("File1.jpg", "origin_File1.jpg", "camera", full, full, 0, "Original");
        for (int i = 2; i <= pages; i++) {
            page("File" + i + ".jpg", colors[(i - 1) % 3]);
            DBManager.getInstance().insertNote(group, "File" + i + ".jpg", "camera", full, full, 0, "Original");
        }
        // Sets the group's task value to 1, then reloads so the returned group holds its notes in
        // order.
        DBManager.getInstance().updateNoteTask(group.id, 1);
        return DBManager.getInstance().getNoteGroup2(group.id);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static NoteGroupActivity open(int groupId) {
        // The id goes under NoteGroup's simple class name, the extra key the activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteGroupActivity.class)
                .putExtra(NoteGroup.class.getSimpleName(), groupId);
        NoteGroupActivity activity = open(NoteGroupActivity.class, intent);
        // The activity either loads its pages on another thread and then sets the grid adapter, or
        // finishes when the id is unknown. Waiting for either keeps the unknown-id test from
        // timing out.
        waitFor(() -> activity.isFinishing() || grid(activity).getAdapter() != null);
        return activity;
    }

    /** Runs the main looper while background tasks finish. */
    public static void waitFor(Callable<Boolean> done) {
        try {
            // At most 400 rounds. Each idles the main looper, moves the Robolectric clock with
            // SystemClock.sleep, and gives background threads real time with Thread.sleep, so a
            // wait ends after about 4 real seconds.
            for (int i = 0; i < 400 && !done.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                SystemClock.sleep(10);
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A last idle and check after the loop, so work finished during the final sleep still
            // counts.
            assertTrue("timed out", done.call());
        } catch (Exception e) {
            // Checked exceptions from the condition become test failures. An AssertionError thrown
            // inside is an Error and passes through unchanged.
            throw new AssertionError(e);
        }
    }

    static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.noteGroup_rv);
    }

    static RecyclerView.ViewHolder holder(Activity activity, int position) {
        RecyclerView rv = grid(activity);
        // Lays the grid out at 1080x4000 so every page cell in these small documents is bound.
        // Otherwise findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    static View cell(Activity activity, int position) {
        return holder(activity, position).itemView;
    }

    static List<String> pageNames(int groupId) {
        List<String> names = new ArrayList<>();
        for (Note note : DBManager.getInstance().getNoteGroup2(groupId).notes) names.add(note.name);
        return names;
    }

    static void pick(int option) {
        // Unlike HomeActivityTest's sheet(), this clicks without idling. Callers that need the
        // posted work wait with waitFor.
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottomSheetRv);
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, 1080, 1000);
        sheet.findViewHolderForAdapterPosition(option).itemView.performClick();
    }

    static void confirm(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // null leaves the field alone, for confirm dialogs that only need OK pressed.
        if (text != null) ((EditText) dialog.findViewById(R.id.rename_et)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A page opens the viewer at its position; the viewer's result reloads, and no pages left deletes the document. */
    @Test
    public void pageOpensPreviewAndItsResultReloads() throws Exception {
        NoteGroup group = document(2);
        NoteGroupActivity activity = open(group.id);

        // Tapping the second cell opens PreviewActivity for a result, with the tapped position.
        cell(activity, 1).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));

        db.deleteNote(group.notes.get(1).id); // the viewer deleted the page it showed
        // noteGroupSize 1 after a viewer deletion reloads the grid down to one page.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("noteGroupSize", 1));
        waitFor(() -> grid(activity).getAdapter().getItemCount() == 1);
        // noteGroupSize 0 deletes the now empty document and closes the screen.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("noteGroupSize", 0));
        assertNull(db.getNoteGroup(group.id));
        assertTrue(activity.isFinishing());
    }

    /** Long-press selects; a drag reorders pages in the DB, rotation and filter move with the image. */
    @Test
    public void longPressSelectsAndDragReorders() throws Exception {
        NoteGroup group = document(3);
        // Page 1 is given rotation 90 and the Dark filter, so the test can check that both follow
        // the image when it moves.
        db.updateUserRotateDegree(group.notes.get(0).id, 90, "Dark");
        NoteGroupActivity activity = open(group.id);

        cell(activity, 0).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selection_ly).getVisibility());
        assertEquals("1 item(s) selected", ((TextView) activity.findViewById(R.id.tv_selection_count)).getText().toString());

        RecyclerView rv = grid(activity);
        NoteGroupAdapter adapter = (NoteGroupAdapter) rv.getAdapter();
        // The callback is driven by hand in the order ItemTouchHelper uses: start the drag, two
        // single-step moves, then clearView, which ends the drag.
        ItemMoveCallback drag = new ItemMoveCallback(adapter);
        RecyclerView.ViewHolder first = holder(activity, 0);
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        // Moving page 0 to 1 and then to 2 takes File1 from first to last.
        drag.onMove(rv, first, holder(activity, 1));
        drag.onMove(rv, first, holder(activity, 2));
        drag.clearView(rv, first);

        // The database order becomes File2, File3, File1, and the row now holding File1 still has
        // rotation 90 and Dark.
        assertEquals(Arrays.asList("File2.jpg", "File3.jpg", "File1.jpg"), pageNames(group.id));
        Note moved = db.getNote(db.getNoteId("File1.jpg"));
        assertEquals(90, moved.rotation);
        assertEquals("Dark", moved.filterName);
        // Every adapter item's name matches the database row with its id, so ids and names stayed
        // paired after the reorder.
        for (NoteGroupItem item : adapter.getNoteGroupItems()) {
            assertEquals(item.getNote().name, db.getNote(item.getNote().id).name);
        }
    }

    /** Rename refuses another document's name and stores a new one. */
    @Test
    public void renameRefusesDuplicate() throws Exception {
        NoteGroup group = document(1);
        // A second group made through the name-and-date overload only supplies a taken name.
        NoteGroup other = db.createNoteGroup("Taxes", "01/01/2024 10:00");
        NoteGroupActivity activity = open(group.id);
        TextView title = activity.findViewById(R.id.txtDirectoryDate);

        activity.findViewById(R.id.loutEditFolderName).performClick();
        // Entering the other group's name leaves this group's name unchanged.
        confirm(other.name);
        assertEquals(group.name, db.getNoteGroup(group.id).name);

        activity.findViewById(R.id.loutEditFolderName).performClick();
        confirm("Receipts");
        assertEquals("Receipts", db.getNoteGroup(group.id).name);
        // txtDirectoryDate is the title view that shows the name, and it updates together with the
        // database.
        assertEquals("Receipts", title.getText().toString());
    }

    /** All pages as PDF go to the PDF builder; a selected page as JPG goes to a share chooser. */
    @Test
    public void sharesPdfOrJpg() throws Exception {
        NoteGroup group = document(2);
        NoteGroupActivity activity = open(group.id);

        activity.findViewById(R.id.loutShareAll).performClick();
        // Entry 0 is PDF. All pages go to PdfGridCreationActivity for a result, with the
        // document's name.
        pick(0);
        Intent pdf = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PdfGridCreationActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(2, pdf.getStringArrayListExtra("PdfPageSet").size());
        assertEquals(group.name, pdf.getStringExtra("PdfFileName"));

        cell(activity, 1).performLongClick();
        activity.findViewById(R.id.loutShareSingle).performClick();
        // After a long-press on page 1, entry 1 (JPG) shares that page through a chooser wrapping
        // a single ACTION_SEND with one stream.
        pick(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The more sheet saves the pages to the album, mails them to the stored address and prints a PDF. */
    @Test
    public void savesMailsAndPrints() throws Exception {
        NoteGroup group = document(2);
        new Preference(RuntimeEnvironment.getApplication()).setString("user_mail", "me@example.org");
        NoteGroupActivity activity = open(group.id);

        activity.findViewById(R.id.loutSaveToAlbum).performClick();
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String app = activity.getString(R.string.app_name);
        // Saving runs in the background. Album copies are numbered from 1 in page order after the
        // app's name.
        waitFor(() -> new File(album, app + " 1.jpg").exists() && new File(album, app + " 2.jpg").exists());

        activity.findViewById(R.id.loutMailMySelf).performClick();
        // With user_mail stored, mailing starts a multi-file send at once, with no address prompt.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("me@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.loutAirPrint).performClick();
        // Printing writes the PDF, named after the document, into ROOT + "_PDF". The test ends
        // once that file exists.
        File pdf = new File(Environment.getExternalStorageDirectory(), Const.FOLDERS.ROOT + "_PDF/" + group.name + ".pdf");
        waitFor(pdf::exists);
    }

    /** Deleting a selected page removes it and its files; deleting the last page deletes the document. */
    @Test
    public void deletesSelectedPages() throws Exception {
        NoteGroup group = document(2);
        NoteGroupActivity activity = open(group.id);

        // Page 0 is selected and deleted after confirmation. Only File2.jpg remains, and File1's
        // crop file is gone.
        cell(activity, 0).performLongClick();
        activity.findViewById(R.id.loutDelete).performClick();
        confirm(null);
        waitFor(() -> pageNames(group.id).size() == 1);
        assertEquals(Arrays.asList("File2.jpg"), pageNames(group.id));
        assertTrue(!new File(Const.FOLDERS.CROP_IMAGE_PATH, "File1.jpg").exists());

        // Deleting the last remaining page deletes the whole document and closes the screen.
        cell(activity, 0).performLongClick();
        activity.findViewById(R.id.loutDelete).performClick();
        confirm(null);
        waitFor(activity::isFinishing);
        assertNull(db.getNoteGroup(group.id));
    }

    /** Pages from the camera and from the gallery land in this document, not a new one. */
    @Test
    public void addsCameraAndGalleryPagesHere() throws Exception {
        NoteGroup group = document(1);
        // preview_mode off and the camera permission granted, so the camera result is added
        // directly.
        new Preference(RuntimeEnvironment.getApplication()).setBoolean("preview_mode", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NoteGroupActivity activity = open(group.id);
        ArrayList<String> shots = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File shot = new File(Const.FOLDERS.TEMP_PATH, "shot" + i + ".jpg");
            jpeg(shot, Color.WHITE, 40, 60);
            shots.add(shot.getPath());
        }

        activity.findViewById(R.id.loutAddCamera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        // A batch result with one shot adds one page: 1 + 1 = 2.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("mode", "batch")
                .putStringArrayListExtra("uri_new", new ArrayList<>(shots.subList(0, 1))).putExtra("filterName", "Original"));
        waitFor(() -> pageNames(group.id).size() == 2);

        activity.findViewById(R.id.loutImportGallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImagesSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        // Two gallery picks bring the total to 4, and the database still holds only this one
        // group.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", shots));
        waitFor(() -> pageNames(group.id).size() == 4);
        assertEquals(1, db.getAllNoteGroupSize());
    }

    /** Once the camera permission is granted, "camera_mode" still picks the system camera. */
    @Test
    public void grantedCameraHonoursCameraMode() throws Exception {
        NoteGroup group = document(1);
        // camera_mode asks for the system camera. A resolver is registered for
        // ACTION_IMAGE_CAPTURE so that intent has an app to start.
        new Preference(RuntimeEnvironment.getApplication()).setBoolean("camera_mode", true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        NoteGroupActivity activity = open(group.id);

        activity.findViewById(R.id.loutAddCamera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is set in the shadow before the result arrives, so the activity's own
        // permission check also passes. The result is sent with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** The pages show in a grid under the document's name; an unknown id closes the screen. */
    @Test
    public void showsPagesTitledWithName() throws Exception {
        NoteGroup group = document(3);
        NoteGroupActivity activity = open(group.id);

        assertEquals(3, grid(activity).getAdapter().getItemCount());
        assertEquals(group.name, ((TextView) activity.findViewById(R.id.txtDirectoryDate)).getText().toString());
        // An id 7 past the document's is not in the database, so the activity finishes instead of
        // showing a grid.
        assertTrue(open(group.id + 7).isFinishing());
    }
}
