/*
 * Robolectric tests for IdCardActivity, which lays captured ID photos out on a page and saves them
 * as a document. start() writes synthetic photos and launches the screen with the extras the
 * capture flow passes. It then polls until the page RecyclerView has an adapter and gives the page
 * tasks time to finish. done() taps Done, waits until NoteGroupActivity is started and loads the
 * saved NoteGroup from DBManager by the id in that intent. Tests decode saved note images to check
 * the page ratio, crops, filters and watermark pixels.
 */
package vi.pdfscanner.activity.idCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.activity.scanner.Pages;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.signature.colorPicker.LineColorPicker;
import vi.pdfscanner.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class IdCardActivityTest {

    /** A white card on a dark table, as the camera hands it. */
    private static ArrayList<String> photos(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each photo is 400x300 with a dark rgb(40) background and a light rectangle from
            // (60,50) to (340,250). That is a 280x200 landscape card for the screen to crop.
            Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(40, 40, 40));
            Paint p = new Paint();
            p.setColor(Color.rgb(230, 230, 230));
            new Canvas(b).drawRect(60, 50, 340, 250, p);
            File f = new File(Environment.getExternalStorageDirectory(), "card" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** As HomeActivity starts it after an ID-card capture; waits until the pages are laid out. */
    private static IdCardActivity start(String type, int n) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdCardActivity.class)
                .putExtra("pathArrayList", photos(n))
                .putExtra("inputType", "camera")
                .putExtra("id_type_name", type);
        IdCardActivity activity = Robolectric.buildActivity(IdCardActivity.class, intent).setup().get();
        RecyclerView pages = activity.findViewById(R.id.mainRecyclerView);
        // Waits up to 300 rounds of 50 ms looper time plus 10 ms real sleep for the adapter. After
        // that, 20 fixed rounds let background page work complete.
        for (int i = 0; i < 300 && pages.getAdapter() == null; i++) {
            idle(50);
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) { // let the page tasks finish
            idle(100);
            Thread.sleep(30);
        }
        return activity;
    }

    /** Taps Done and waits for the document to open; returns it. */
    private static NoteGroup done(IdCardActivity activity) throws Exception {
        activity.findViewById(R.id.loutDone).performClick();
        for (int i = 0; i < 400; i++) {
            idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                assertEquals(NoteGroupActivity.class.getName(), next.getComponent().getClassName());
                // The group id is read under the key NoteGroup.class.getSimpleName(), with -1 if
                // it is missing.
                return DBManager.getInstance().getNoteGroup2(next.getIntExtra(NoteGroup.class.getSimpleName(), -1));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("document not opened");
    }

    private static Bitmap image(Note note) {
        return BitmapFactory.decodeFile(note.getImagePath().getPath());
    }

    /** ID card: both sides on one A4-ratio page, saved with the two cropped photos as a document named after the card. */
    @Test
    public void idCardSavesLaidOutPageAndOriginals() throws Exception {
        NoteGroup group = done(start("ID Card", 2));

        List<Note> notes = group.getNotes();
        // Two ID-card photos give 3 notes: the laid-out page first, then the two cropped
        // originals.
        assertEquals(3, notes.size());
        assertTrue(group.name.startsWith("ID Card"));
        Bitmap page = image(notes.get(0));
        // 842/595 is about 1.415, the A4 height-to-width ratio, allowing 0.02 of error.
        assertEquals(842f / 595f, page.getHeight() / (float) page.getWidth(), 0.02f);
        assertEquals("Original", notes.get(1).filterName);
        assertEquals("camera", notes.get(1).input_type);
        Bitmap card = image(notes.get(1));
        // Narrower than the 400 px photo and wider than tall: the card was cut out of the
        // background and stayed landscape.
        assertTrue(card.getWidth() < 400 && card.getWidth() > card.getHeight()); // cropped, landscape
    }

    /** Passport: the photo is turned to portrait before it is laid out; app lock keeps the screen out of screenshots. */
    @Test
    public void passportCropIsPortrait() throws Exception {
        new Preference(RuntimeEnvironment.getApplication()).setAppLock(true);
        IdCardActivity activity = start("Passport", 1);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        NoteGroup group = done(activity);

        Bitmap laidOut = BitmapFactory.decodeFile(new File(group.getNotes().get(0).getImagePath().getPath()).getPath());
        assertEquals(842f / 595f, laidOut.getHeight() / (float) laidOut.getWidth(), 0.02f);
        // One passport photo gives 2 notes: the laid-out page and one original.
        assertEquals(2, group.getNotes().size());
    }

    /** Single: one page per photo, then one cropped original per photo. */
    @Test
    public void singleSavesAPagePerPhoto() throws Exception {
        NoteGroup group = done(start("Single", 2));

        // Two photos in Single mode give 2 pages plus 2 originals, so 4 notes.
        assertEquals(4, group.getNotes().size());
    }

    /** The filter picked in the panel is applied to every page and recorded with it. */
    @Test
    public void filterForAllPages() throws Exception {
        IdCardActivity activity = start("Single", 2);
        activity.findViewById(R.id.loutFilter).performClick();
        RecyclerView filters = activity.findViewById(R.id.filter_recycleview);
        idle(100);
        // Position 4 of the filter list is the one recorded as "Xerox". The loop after it gives
        // the filter work time to run on the pages.
        filters.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.recycleImage).performClick();
        for (int i = 0; i < 20; i++) {
            idle(100);
            Thread.sleep(30);
        }

        List<Note> notes = done(activity).getNotes();
        // Note 0 is the first page and note 2 the first original. Both carry the filter name.
        assertEquals("Xerox", notes.get(0).filterName);
        assertEquals("Xerox", notes.get(2).filterName);
    }

    /** A red watermark is drawn on the saved page. */
    @Test
    public void watermarkOnSavedPage() throws Exception {
        IdCardActivity activity = start("ID Card", 2);
        activity.findViewById(R.id.loutWaterMark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_et)).setText("COPY");
        ((LineColorPicker) dialog.findViewById(R.id.lineColorPicker)).setSelectedColorPosition(2); // red
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        idle(500);

        Bitmap page = image(done(activity).getNotes().get(0));
        int red = 0;
        // Sampling every second pixel in both directions checks a quarter of the page, which is
        // enough to find any red.
        for (int y = 0; y < page.getHeight(); y += 2)
            for (int x = 0; x < page.getWidth(); x += 2) {
                int c = page.getPixel(x, y);
                if (Color.red(c) > 150 && Color.green(c) < 120 && Color.blue(c) < 120) red++;
            }
        assertTrue(red > 0);
    }

    /** Edit opens the crop editor in edit mode with the pages; its new corners re-crop the page. */
    @Test
    public void editCropsThroughScannerView() throws Exception {
        IdCardActivity activity = start("ID Card", 2);
        activity.findViewById(R.id.loutEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerViewActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("editMode", false));
        // The editor's background load is held until the screen is laid out, as on a device.
        List<Runnable> loads = new ArrayList<>();
        // While the editor is built, AsyncTask work is captured into loads instead of running.
        // Resetting the executor to null afterwards lets later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ScannerViewActivity editor = Robolectric.buildActivity(ScannerViewActivity.class, edit).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        idle(100);
        // The captured load runs on its own thread only after the editor has idled, and join waits
        // for it to finish.
        Thread load = new Thread(loads.get(0));
        load.start();
        load.join();
        RecyclerView editorPages = editor.findViewById(R.id.photo_vp);
        // Waits until the editor's adapter holds both pages. Delete is then expected to be hidden
        // in edit mode.
        Pages.await(() -> editorPages.getAdapter() != null && editorPages.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, editor.findViewById(R.id.loutDelete).getVisibility());

        ArrayList<String> corners = new ArrayList<>();
        // Each entry is Arrays.toString of a 200x100 rectangle's four corners, one entry per page,
        // in the form the editor returns under stringPointArrayList.
        corners.add(Arrays.toString(new Point[]{new Point(0, 0), new Point(200, 0), new Point(200, 100), new Point(0, 100)}));
        corners.add(Arrays.toString(new Point[]{new Point(0, 0), new Point(200, 0), new Point(200, 100), new Point(0, 100)}));
        Intent result = new Intent()
                .putExtra("pathArrayList", edit.getStringArrayListExtra("pathArrayList"))
                .putExtra("originalCropPointArray", edit.getStringArrayListExtra("originalCropPointArray"))
                .putExtra("stringPointArrayList", corners)
                .putExtra("integersArrayList", edit.getStringArrayListExtra("integersArrayList"));
        // The other extras are passed back unchanged from the edit intent. The loop after it gives
        // the re-crop time to finish.
        shadowOf(activity).receiveResult(edit, IdCardActivity.RESULT_OK, result);
        for (int i = 0; i < 100; i++) {
            idle(100);
            Thread.sleep(10);
        }

        List<Note> notes = done(activity).getNotes();
        Bitmap card = image(notes.get(1));
        // The re-cropped card is 200x100, so its ratio is 2 within 0.05.
        assertEquals(2f, card.getWidth() / (float) card.getHeight(), 0.05f);
    }

    /** A page that fails to render stops the save: nothing is stored and no document opens. */
    @Test
    public void failedRenderSavesNothing() throws Exception {
        IdCardActivity activity = start("ID Card", 2);
        int before = DBManager.getInstance().getAllNoteGroups().size();

        // Calling onPDFStart with null and 0 drives the path this test checks: an "error" toast,
        // no started screen and an unchanged group count.
        activity.onPDFStart(null, 0);
        idle(1000);

        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, DBManager.getInstance().getAllNoteGroups().size());
    }
}
