/*
 * Robolectric tests of batch editing. Each test starts from a two-page document made by
 * NoteGroupActivityTest.document(2), selects every page on the document screen and opens
 * BatchEditActivity from the intent that screen starts. It then applies rotate, a filter or
 * crop-all, and presses done. Results are checked in the DB rows read through DBManager and in the
 * sizes of the page files decoded from disk. The crop tests build BatchEditCropActivity themselves
 * from the started intent and pass its result back with receiveResult, because under Robolectric
 * the started activity does not run on its own.
 */
package vi.pdfscanner.activity.batchEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vi.pdfscanner.activity.notegroup.NoteGroupActivityTest.document;
import static vi.pdfscanner.activity.notegroup.NoteGroupActivityTest.open;
import static vi.pdfscanner.activity.notegroup.NoteGroupActivityTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.pqpo.smartcropperlib.view.ScannerCropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditCropAdapter;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.activity.notegroup.NoteGroupActivityTest;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;

@RunWith(RobolectricTestRunner.class)
public class BatchEditActivityTest {
    /**
     * A 20 x 30 quad at the top-left corner. The pages here are 40 x 60 (the "All" quad checked
     * below is 40 x 60), so this quad keeps a quarter of the page's area.
     */
    private static final String QUARTER = "[Point(0, 0), Point(20, 0), Point(20, 30), Point(0, 30)]";
    private final DBManager db = DBManager.getInstance();
    private NoteGroup group;

    @Before
    public void setUp() throws Exception {
        NoteGroupActivityTest.storage();
        group = document(2);
    }

    /** Selects every page of the document and opens batch edit on them, as the document screen does. */
    private BatchEditActivity batchEdit() {
        NoteGroupActivity document = NoteGroupActivityTest.open(group.id);
        RecyclerView grid = document.findViewById(R.id.noteGroup_rv);
        // Laying the grid out at a fixed 1080 x 4000 makes it bind its items, so the view holder
        // at position 0 exists. The long click starts selection, and tv_select then selects the
        // rest.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        document.findViewById(R.id.tv_select).performClick();
        document.findViewById(R.id.loutBatchEdit).performClick();
        // Batch edit is started for a result, possibly after work off the main thread, so the
        // helper polls until the started intent is there before reading it.
        waitFor(() -> shadowOf(document).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(document).getNextStartedActivityForResult().intent;
        assertEquals(BatchEditActivity.class.getName(), intent.getComponent().getClassName());
        return open(BatchEditActivity.class, intent);
    }

    private void done(BatchEditActivity activity) {
        activity.findViewById(R.id.loutDone).performClick();
        // Done saves and then finishes, so the result code is read only once isFinishing turns
        // true.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Picks the filter at the given position for every page. */
    private static void filter(BatchEditActivity activity, int position) {
        activity.findViewById(R.id.loutFilter).performClick();
        RecyclerView filters = activity.findViewById(R.id.filter_recycleview);
        // The filter row is laid out 4000 wide so that a holder exists even for later positions
        // such as 7.
        filters.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 4000, 1000);
        filters.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recycleImage).performClick();
    }

    private static BatchEditController controller(BatchEditActivity activity) {
        // The controller is a private field of the activity, so it is read by reflection. Its
        // adapter's rotation is the value the rotate waits poll.
        return ReflectionHelpers.getField(activity, "batchEditController");
    }

    private static Bitmap page(String name) {
        return BitmapFactory.decodeFile(Note.getImageFile(name).getPath());
    }

    /** Rotate all turns every page, in its pixels and its DB row. */
    @Test
    public void rotatesAllPages() {
        BatchEditActivity activity = batchEdit();
        activity.findViewById(R.id.loutRight).performClick();
        // One right turn sets 90 degrees. The 40 x 60 page file comes out 60 wide, which is what
        // the loop checks for both pages.
        waitFor(() -> controller(activity).batchEditAdapter.rotation == 90);
        done(activity);

        for (Note note : group.notes) {
            assertEquals(90, db.getNote(note.id).rotation);
            assertEquals(60, page(note.name).getWidth());
        }
    }

    /** One filter goes to every page, a rotated one included, in its pixels and its DB row; a cropped page keeps its crop. */
    @Test
    public void filtersAllPagesRotatedOrNot() {
        // Only the first page is cropped, to QUARTER, before batch edit opens, so the loop can
        // tell a cropped page from an uncropped one.
        db.updateUserCropPoint(group.notes.get(0).id, QUARTER, "Original");
        BatchEditActivity activity = batchEdit();
        activity.findViewById(R.id.loutLeft).performClick();
        // A left turn counts as 270 degrees, not -90.
        waitFor(() -> controller(activity).batchEditAdapter.rotation == 270);
        filter(activity, 7); // "Dark"
        done(activity);

        for (Note note : group.notes) {
            Note row = db.getNote(note.id);
            assertEquals("Dark", row.filterName);
            assertEquals(270, row.rotation);
            Bitmap bitmap = page(note.name);
            // The first page keeps its 20 x 30 crop, so turned by 270 it is as wide as the crop is
            // tall, 30. The uncropped page is 60 wide.
            assertEquals(note == group.notes.get(0) ? 30 : 60, bitmap.getWidth());
            int pixel = bitmap.getPixel(15, 10); // the red and green pages turn grey
            assertTrue(Math.abs(Color.red(pixel) - Color.green(pixel)) < 16);
        }
    }

    /**
     * Crop all: a dragged corner is kept as "Custom" while the selection still cycles through
     * "Auto"; pages pair by id when a page's original went missing, and done crops the page.
     */
    @Test
    public void cropsAllPages() {
        String quarter = QUARTER;
        Note second = group.notes.get(1);
        // The second page gets the QUARTER crop with "Original", and the first keeps its crop
        // point but is marked "Dark". The asserts then show that crop-all leaves each page's
        // filter as it was.
        db.updateUserCropPoint(second.id, quarter, "Original");
        db.updateUserCropPoint(group.notes.get(0).id, group.notes.get(0).userCropPoint, "Dark");
        BatchEditActivity activity = batchEdit();
        activity.findViewById(R.id.loutCrop).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The first page's stored original is deleted from the crop folder before the crop screen
        // opens. This is the missing-original case in which pages must pair by id, and the wait
        // below expects one page in the batch list afterwards.
        new File(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + group.notes.get(0).name).delete();
        BatchEditCropActivity crop = open(BatchEditCropActivity.class, intent);
        RecyclerView pager = crop.findViewById(R.id.photo_vp);
        // Each poll lays the pager out at 400 x 600 until the crop view has its points and its
        // drawable, so the drags below have a corner to grab.
        waitFor(() -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 400, 600);
            ScannerCropImageView view = pager.findViewById(R.id.scannerImageView);
            return pager.getAdapter() != null && view != null && view.mCropPoints != null && view.getDrawable() != null;
        });
        ScannerCropImageView view = pager.findViewById(R.id.scannerImageView);
        TextView selection = crop.findViewById(R.id.tv_selection);

        // The first tap shows "All". Corners 1 and 2, the right-hand ones in a quad's order, are
        // then pulled 20 px left. After that, taps run "All", "Auto" and then "Custom", the
        // dragged quad that ok saves.
        crop.findViewById(R.id.loutSelection).performClick();
        assertEquals("All", selection.getText().toString());
        drag(view, 1, -20, 0);
        drag(view, 2, -20, 0);
        crop.findViewById(R.id.loutSelection).performClick();
        assertEquals("All", selection.getText().toString());
        crop.findViewById(R.id.loutSelection).performClick();
        assertEquals("Auto", selection.getText().toString());
        crop.findViewById(R.id.loutSelection).performClick();
        assertEquals("Custom", selection.getText().toString());
        crop.findViewById(R.id.ok_ib).performClick();

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        waitFor(() -> controller(activity).batchEditAdapter.getAll().size() == 1);
        done(activity);
        Note row = db.getNote(second.id);
        assertEquals("Original", row.filterName);
        // The saved quad is no longer the QUARTER the page started with, and the page file is
        // narrower than the full 40 because its right corners were pulled in.
        assertNotEquals(quarter, row.userCropPoint);
        assertTrue(page(second.name).getWidth() < 40);
    }

    /** Crop all: a page turned there keeps its crop, and "All" chosen on the other is what done saves. */
    @Test
    public void cropScreenSavesTurnAndChosenQuad() {
        for (Note note : group.notes) db.updateUserCropPoint(note.id, QUARTER, "Original");
        BatchEditActivity activity = batchEdit();
        BatchEditCropActivity crop = cropScreen(activity);
        RecyclerView pager = crop.findViewById(R.id.photo_vp);
        BatchEditCropAdapter adapter = (BatchEditCropAdapter) pager.getAdapter();

        crop.findViewById(R.id.rotate_right_ib).performClick();
        // The first page is turned right and the wait polls until its bitmap reports 60 wide. The
        // relayout in each poll lets the turned page bind.
        waitFor(() -> laidOut(pager) && adapter.getEditCropItemArrayList().get(0).getBitmapSize()[0] == 60);
        pager.scrollToPosition(1);
        waitFor(() -> laidOut(pager) && adapter.getEditCropItemArrayList().get(1).getBitmapSize() != null);
        crop.findViewById(R.id.loutSelection).performClick();
        assertEquals("All", ((TextView) crop.findViewById(R.id.tv_selection)).getText().toString());
        // The quad contains "40" once "All", the full 40 x 60 quad, has replaced QUARTER on the
        // second page.
        waitFor(() -> laidOut(pager) && adapter.getEditCropItemArrayList().get(1).getRotatedCropPoint().contains("40"));
        crop.findViewById(R.id.ok_ib).performClick();

        shadowOf(activity).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        waitFor(() -> controller(activity).batchEditAdapter.getAll().get(1).getUserCropPoint().contains("40"));
        done(activity);
        Bitmap turned = page(group.notes.get(0).name);
        // The first page's QUARTER, 20 x 30, turned by 90 degrees, gives a 30 x 20 page file.
        assertEquals(30, turned.getWidth());
        assertEquals(20, turned.getHeight());
        assertEquals("[Point(0, 0), Point(40, 0), Point(40, 60), Point(0, 60)]", db.getNote(group.notes.get(1).id).userCropPoint);
        assertEquals(60, page(group.notes.get(1).name).getHeight());

        // A second batch edit that only applies a filter must keep the first page's 90-degree turn
        // and its crop, checked again as the 30-wide file.
        BatchEditActivity again = batchEdit();
        filter(again, 7);
        done(again);
        assertEquals(90, db.getNote(group.notes.get(0).id).rotation);
        assertEquals(30, page(group.notes.get(0).name).getWidth());
    }

    /** A second visit to crop all, left untouched, keeps the quad chosen on the first. */
    @Test
    public void secondCropVisitKeepsFirstChoice() {
        for (Note note : group.notes) db.updateUserCropPoint(note.id, QUARTER, "Original");
        BatchEditActivity activity = batchEdit();
        // The first visit picks "All". The second visit only presses ok, and it must not undo the
        // first visit's choice.
        for (int visit = 0; visit < 2; visit++) {
            BatchEditCropActivity crop = cropScreen(activity);
            if (visit == 0) {
                crop.findViewById(R.id.loutSelection).performClick();
                assertEquals("All", ((TextView) crop.findViewById(R.id.tv_selection)).getText().toString());
            }
            crop.findViewById(R.id.ok_ib).performClick();
            shadowOf(activity).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
            // The wait polls until the batch list's first page holds the full quad, with "40" in
            // it, before the next visit or done.
            waitFor(() -> controller(activity).batchEditAdapter.getAll().get(0).getUserCropPoint().contains("40"));
        }
        done(activity);
        assertEquals("[Point(0, 0), Point(40, 0), Point(40, 60), Point(0, 60)]", db.getNote(group.notes.get(0).id).userCropPoint);
    }

    /** Taps crop all and opens the crop screen once its first page shows. */
    private BatchEditCropActivity cropScreen(BatchEditActivity activity) {
        activity.findViewById(R.id.loutCrop).performClick();
        BatchEditCropActivity crop = open(BatchEditCropActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent);
        RecyclerView pager = crop.findViewById(R.id.photo_vp);
        // Crop-all loads its pages asynchronously, so the helper waits until the pager's first
        // page shows a drawable before handing back the screen.
        waitFor(() -> laidOut(pager) && pager.getAdapter() != null && pager.findViewById(R.id.scannerImageView) != null
                && ((ScannerCropImageView) pager.findViewById(R.id.scannerImageView)).getDrawable() != null);
        return crop;
    }

    private static boolean laidOut(RecyclerView pager) {
        // This helper always returns true. It is used inside waits only for its side effect: it
        // measures and lays the pager out again at 400 x 600, so that every poll binds pages that
        // have just changed.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 600);
        return true;
    }

    /** Drags a corner of the crop view by (dx, dy) image pixels, as a finger would. */
    private static void drag(ScannerCropImageView view, int corner, float dx, float dy) {
        // The corner and its target are given in image pixels. mapPoints moves both into view
        // coordinates through the image matrix. The view's padding is then added to reach the
        // view's touch coordinates.
        float[] p = {view.mCropPoints[corner].x, view.mCropPoints[corner].y, view.mCropPoints[corner].x + dx, view.mCropPoints[corner].y + dy};
        view.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // A down at the corner, one move to the target and an up there, 10 ms apart, form the
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0] + view.getPaddingLeft(), p[1] + view.getPaddingTop(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, p[2] + view.getPaddingLeft(), p[3] + view.getPaddingTop(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p[2] + view.getPaddingLeft(), p[3] + view.getPaddingTop(), 0));
    }
}
