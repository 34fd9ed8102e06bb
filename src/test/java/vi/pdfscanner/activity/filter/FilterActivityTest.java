/*
 * Robolectric tests of the filter screen, opened with the intent the scanner builds. setUp grants
 * permissions and writes a sample page into the originals folder with Pages.page. It then puts a
 * 400 x 600 cut of that page, taken from (100, 100), into BitmapSingleton. The saved pages below
 * are 400 wide, or 600 wide once turned. Saving is checked through the NoteGroupActivity intent
 * that follows, the DB rows that intent points to, and the page, thumbnail and original files.
 * Back is checked through the result intent that carries the crop choices to the scanner.
 */
package vi.pdfscanner.activity.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vi.pdfscanner.activity.scanner.Pages.await;
import static vi.pdfscanner.activity.scanner.Pages.next;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.activity.scanner.Pages;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.BitmapSingleton;
import vi.pdfscanner.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {
    /**
     * A detected quad. It is sent as both the original and the user crop point, and as entry 1 of
     * pointArray, the entry that currentSelectedPoint 1 selects.
     */
    private static final String AUTO = "[Point(110, 100), Point(480, 130), Point(500, 700), Point(90, 680)]";
    private File origin;

    @Before
    public void setUp() throws Exception {
        Pages.grant();
        origin = Pages.page(new File(Const.FOLDERS.ORIGINAL_ROOT_PATH, "File0filter.jpg"));
        BitmapSingleton.getInstance().setBitmap(Bitmap.createBitmap(BitmapFactory.decodeFile(origin.getPath()), 100, 100, 400, 600));
    }

    /** The intent ScannerController.openFilterActivity builds. */
    private Intent fromScanner(NoteGroup group) {
        return new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("originalCropPoint", AUTO)
                .putExtra("originPicturePath", origin.getPath())
                .putExtra("userCropPoint", AUTO)
                .putExtra("inputType", "camera")
                .putExtra("pointArray", new ArrayList<>(Arrays.asList("[Point(0, 0), Point(600, 0), Point(600, 800), Point(0, 800)]", AUTO)))
                .putExtra("currentSelectedPoint", 1)
                .putExtra("mDegreesRotated", 0)
                .putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(group));
    }

    private static FilterActivity open(Intent intent) {
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        RecyclerView filters = activity.findViewById(R.id.filter_recycleview);
        // The filter list binds asynchronously. await polls until it has an adapter and at least
        // one child, so the taps in the tests have views to hit.
        await(() -> filters.getAdapter() != null && filters.getChildCount() > 0);
        return activity;
    }

    private static void tapFilter(FilterActivity activity, int position) {
        RecyclerView filters = activity.findViewById(R.id.filter_recycleview);
        filters.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recycleImage).performClick();
    }

    private static Note saveAndReadPage(FilterActivity activity) {
        activity.findViewById(R.id.ok_ib).performClick();
        Intent toGroup = next(activity, NoteGroupActivity.class);
        // After a save the screen moves on to the document screen and ends with RESULT_CANCELED.
        // The document id is read from the NoteGroup extra, with -1 if that extra is missing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        NoteGroup group = DBManager.getInstance().getNoteGroup2(toGroup.getIntExtra(NoteGroup.class.getSimpleName(), -1));
        // The newly added page is the last one in the document's list.
        Note page = group.notes.get(group.notes.size() - 1);
        assertTrue(Note.getFilePath(page.name).exists());
        assertTrue(Note.getThumbPath(page.name).exists());
        assertTrue(Note.getOriginalFilePath(page.name).exists());
        return page;
    }

    /**
     * A page saved without picking a filter keeps the stored filter in its pixels and in the DB,
     * in a new document with its page, thumbnail and original files.
     */
    @Test
    public void savesNewDocumentWithStoredFilter() {
        // The stored "filter_name" preference is what a page gets when no filter is tapped.
        new Preference(RuntimeEnvironment.getApplication()).setString("filter_name", "Dark");
        // With a null group, saving creates a new document, which is why exactly one document
        // exists afterwards.
        FilterActivity activity = open(fromScanner(null));
        Note page = saveAndReadPage(activity);

        assertEquals(1, DBManager.getInstance().getAllNoteGroupSize());
        assertEquals("Dark", page.filterName);
        assertEquals("camera", page.input_type);
        assertEquals(AUTO, page.userCropPoint);
        Bitmap saved = BitmapFactory.decodeFile(Note.getFilePath(page.name).getPath());
        // The saved page has the 400-px width of the bitmap set in setUp.
        assertEquals(400, saved.getWidth());
        // "Dark" is grey: the page's yellowish white (235, 235, 225) loses its tint.
        int pixel = saved.getPixel(200, 300);
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) <= 3);
    }

    /** Pick a filter, adjust it, turn the page, and add it to the open document. */
    @Test
    public void filterAdjustRotateAddsPageToOpenDocument() {
        // An existing document with one page. After the save below it holds two.
        NoteGroup group = DBManager.getInstance().createNoteGroup("File1.jpg", "origin_File1.jpg", "camera", "null", "null", 0, "Original");
        FilterActivity activity = open(fromScanner(group));
        // Position 3 is the filter whose name, "Scan", ends up in the preference that the next
        // await polls.
        tapFilter(activity, 3);
        await(() -> "Scan".equals(new Preference(activity).getString("filter_name", "")));
        // The picked filter tapped again opens the adjust panel.
        tapFilter(activity, 3);
        View panel = activity.findViewById(R.id.seekbar_ly);
        await(() -> panel.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.loutBrightness).performClick();
        activity.findViewById(R.id.loutDone).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The test waits until the latest dialog has closed, so that the turn is not tapped while
        // that dialog is up.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.rotate_right_ib).performClick();
        ImageView photo = activity.findViewById(R.id.photo);
        // Turned by 90 degrees, the 400 x 600 page shows as 600 wide.
        await(() -> photo.getDrawable().getIntrinsicWidth() == 600);

        Note page = saveAndReadPage(activity);
        assertEquals(2, DBManager.getInstance().getNoteGroup2(group.id).notes.size());
        assertEquals("Scan", page.filterName);
        assertEquals(90, page.rotation);
        assertEquals(600, BitmapFactory.decodeFile(Note.getFilePath(page.name).getPath()).getWidth());
    }

    /** Back closes the adjust panel first, then hands the crop choices back to the scanner. */
    @Test
    public void backReturnsCropChoices() {
        FilterActivity activity = open(fromScanner(null));
        // Here a single tap on position 0 is enough to show the adjust panel.
        tapFilter(activity, 0);
        await(() -> activity.findViewById(R.id.seekbar_ly).getVisibility() == View.VISIBLE);
        // The first back only hides the panel. The second back finishes with RESULT_OK and the
        // point list.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.seekbar_ly).getVisibility());
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // The point list comes back with AUTO still at entry 1 and entry 1 still selected, so the
        // scanner reopens on the same crop choice.
        assertEquals(AUTO, data.getStringArrayListExtra("pointArray").get(1));
        assertEquals(1, data.getIntExtra("currentSelectedPoint", 0));
    }
}
