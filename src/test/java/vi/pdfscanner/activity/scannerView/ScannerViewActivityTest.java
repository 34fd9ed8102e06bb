/*
 * Tests batch capture through the review screen, ScannerViewActivity, into a saved document. setUp
 * writes two synthetic pages; batchFromHome returns them as a camera result with mode "batch", a
 * filter name and autoCrop on; open waits until the first page in the RecyclerView shows corners;
 * savedPages follows the intent to NoteGroupActivity and reads that group's notes from DBManager.
 * The tests check the stored notes, their files and that crops chosen in review persist.
 */
package vi.pdfscanner.activity.scannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vi.pdfscanner.activity.scanner.Pages.await;
import static vi.pdfscanner.activity.scanner.Pages.next;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.sourceforge.ralsario.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pqpo.smartcropperlib.view.ScannerCropImageView;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.note.HomeActivity;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.activity.scanner.Pages;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.adapters.gallaryScannerAdapter.GalleryItem;
import vi.pdfscanner.adapters.gallaryScannerAdapter.GalleryScannerAdapter;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class ScannerViewActivityTest {
    /**
     * Paths of the two pages written in setUp, File0batch.jpg and File1batch.jpg.
     */
    private ArrayList<String> shots;

    @Before
    public void setUp() throws Exception {
        Pages.grant();
        shots = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            shots.add(Pages.page(new File(Const.FOLDERS.ORIGINAL_ROOT_PATH, "File" + i + "batch.jpg")).getPath());
        }
    }

    /** Home gets the camera's batch result and starts what follows. */
    private HomeActivity batchFromHome(HomeActivity home) {
        home.findViewById(R.id.fabCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The filter name and autoCrop ride along with the batch, and the saved notes are checked
        // against them.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("uri_new", shots)
                .putExtra("mode", "batch").putExtra("filterName", "Xerox").putExtra("autoCrop", true));
        return home;
    }

    private static ScannerViewActivity open(Intent intent) {
        ScannerViewActivity activity = Robolectric.buildActivity(ScannerViewActivity.class, intent).setup().get();
        RecyclerView pages = activity.findViewById(R.id.photo_vp);
        // The child-count check keeps getChildAt(0) from being null; corners for the first page
        // are found asynchronously.
        await(() -> pages.getAdapter() != null && pages.getChildCount() > 0
                && ((ScannerCropImageView) pages.getChildAt(0).findViewById(R.id.scannerImageView)).getCropPoints() != null);
        return activity;
    }

    private static List<Note> savedPages(Activity activity) {
        Intent toGroup = next(activity, NoteGroupActivity.class);
        // The new group's id travels under the NoteGroup simple class name; -1 is read if it is
        // missing.
        return DBManager.getInstance().getNoteGroup2(toGroup.getIntExtra(NoteGroup.class.getSimpleName(), -1)).notes;
    }

    /** preview_mode on: the pages are reviewed, and ok saves them all into a new document. */
    @Test
    public void batchPreviewSavesAllPages() {
        // preview_mode is on by default, so the batch goes to the review screen first.
        Intent toPreview = next(batchFromHome(Robolectric.buildActivity(HomeActivity.class).setup().get()), ScannerViewActivity.class);
        ScannerViewActivity activity = open(toPreview);
        assertEquals("1 Of 2", ((TextView) activity.findViewById(R.id.TxtImageCount)).getText().toString());
        // The first page's crop string is kept before saving, to check what the document screen
        // stores.
        String autoCrop = ((GalleryScannerAdapter) ((RecyclerView) activity.findViewById(R.id.photo_vp)).getAdapter()).getStringSelectedPointArrayList().get(0);
        activity.findViewById(R.id.ok_ib).performClick();

        Intent toGroup = next(activity, NoteGroupActivity.class);
        int groupId = toGroup.getIntExtra(NoteGroup.class.getSimpleName(), -1);
        List<Note> pages = DBManager.getInstance().getNoteGroup2(groupId).notes;
        assertEquals(2, pages.size());
        for (Note page : pages) {
            assertEquals("camera", page.input_type);
            assertEquals("Xerox", page.filterName);
            assertTrue(Note.getOriginalFilePath(page.name).exists());
        }
        // Right after saving the task value is 0; once the document screen has run, the test waits
        // for it to become 1.
        assertEquals(0, DBManager.getInstance().getNoteTask(groupId));
        // The camera shot itself is expected gone, while each note has its own original file.
        assertFalse(new File(shots.get(0)).exists());

        // The document screen builds each page with the crop chosen in the review (the page quad
        // of the 600x800 shot is about 410x600), and keeps those points.
        Robolectric.buildActivity(NoteGroupActivity.class, toGroup).setup();
        await(() -> DBManager.getInstance().getNoteTask(groupId) == 1);
        Bitmap built = BitmapFactory.decodeFile(Note.getImageFile(pages.get(0).name).getPath());
        // Bounds of 450 x 650 sit above the about 410 x 600 page but well below the full 600x800
        // shot, so a build without the crop fails.
        assertTrue(built.getWidth() < 450 && built.getHeight() < 650);
        assertEquals(autoCrop, DBManager.getInstance().getNote(pages.get(0).id).userCropPoint);
    }

    /** preview_mode off: the pages are saved at once, with the camera's filter and autoCrop. */
    @Test
    public void batchWithoutPreviewSavesAtOnce() {
        // With preview_mode off, home is expected to save the batch without the review screen.
        new Preference(RuntimeEnvironment.getApplication()).setBoolean("preview_mode", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        batchFromHome(home);

        List<Note> pages = savedPages(home);
        assertEquals(2, pages.size());
        assertEquals("Xerox", pages.get(1).filterName);
        // autoCrop: the corners are found later, so none are stored yet.
        assertEquals("null", pages.get(1).userCropPoint);
        assertTrue(Note.getOriginalFilePath(pages.get(0).name).exists());
    }

    /**
     * Editing one page's crop in the scanner (turned there) comes back into the review, and the
     * gallery pages are saved as "gallery".
     */
    @Test
    public void editedCropComesBackAndGalleryPagesSaveAsGallery() {
        // A gallery batch opened straight in the review screen, with input type "gallery".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerViewActivity.class)
                .putExtra("pathArrayList", shots).putExtra("filterName", "Original")
                .putExtra("autoCrop", true).putExtra("inputType", "gallery");
        ScannerViewActivity activity = open(intent);
        // The edit row starts ScannerActivity for request code 2 with the current page.
        activity.findViewById(R.id.loutEdit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.requestCode);

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, edit.intent).setup().get();
        ScannerCropImageView cropView = scanner.findViewById(R.id.cropImageView);
        await(() -> cropView.getCropPoints() != null);
        // The page's size before the turn, read from the review adapter; the checks below expect
        // its two values swapped after the turn.
        int[] before = ((GalleryScannerAdapter) ((RecyclerView) activity.findViewById(R.id.photo_vp)).getAdapter()).getBitmapSize().get(0);
        scanner.findViewById(R.id.rotate_right_ib).performClick();
        // The turn is asynchronous; the portrait page is done once the drawable is wider than
        // tall.
        await(() -> cropView.getDrawable().getIntrinsicWidth() > cropView.getDrawable().getIntrinsicHeight());
        scanner.findViewById(R.id.ok_ib).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // The result crosses a Parcel, as it does between screens.
        Parcel parcel = Parcel.obtain();
        shadowOf(scanner).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent result = Intent.CREATOR.createFromParcel(parcel);
        ArrayList<Point> cropPoints = result.getParcelableArrayListExtra("cropPoints");
        // The returned crop holds four corners.
        assertEquals(4, cropPoints.size());

        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, result);
        GalleryScannerAdapter adapter = (GalleryScannerAdapter) ((RecyclerView) activity.findViewById(R.id.photo_vp)).getAdapter();
        GalleryItem page = adapter.getGalleryItemArrayList().get(0);
        assertEquals(before[1], page.getBitmapSize()[0]);
        assertEquals(before[0], page.getBitmapSize()[1]);
        // The review stores the returned corners as their Arrays.toString form.
        assertEquals(Arrays.toString(cropPoints.toArray(new Point[0])), adapter.getStringSelectedPointArrayList().get(0));

        activity.findViewById(R.id.ok_ib).performClick();
        List<Note> pages = savedPages(activity);
        assertEquals("gallery", pages.get(0).input_type);
        // Saving keeps the edited crop string on the note.
        assertEquals(adapter.getStringSelectedPointArrayList().get(0), pages.get(0).userCropPoint);
    }
}
