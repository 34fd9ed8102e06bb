/*
 * Robolectric tests that drive the PDF-building screen end to end and then read the written file
 * back with iText. start() writes generated grey JPEG pages, builds the launch intent, sets up the
 * activity and idles the main looper. Helpers tap buttons, fill MaterialDialogs or pick entries
 * from bottom sheets, and done() taps Done and polls until the screen starts its next activity.
 * Each test then opens the PDF in the DocPdfVVv_PDF folder on external storage and checks page
 * count, page size, encryption or image pixels. Preference values a test depends on are written
 * before start(), so the screen finds them when it is created.
 */
package vi.pdfscanner.PDFGridCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import vi.pdfscanner.PDFGridCreator.Activity.PDFPageSizeActivity;
import vi.pdfscanner.PDFGridCreator.Activity.PdfGridCreationActivity;
import vi.pdfscanner.R;
import vi.pdfscanner.signature.colorPicker.LineColorPicker;
import vi.pdfscanner.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class PdfGridCreationActivityTest {

    /**
     * Writes n solid 120x160 JPEGs named page0.jpg, page1.jpg and so on into the external storage
     * root, and returns their absolute paths in page order. For n=2 that gives page0.jpg and
     * page1.jpg. File names repeat across calls, so a later call overwrites the earlier files.
     */
    private static ArrayList<String> pages(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The 120 px width is the value pageSizePickedAndKept expects back as the embedded
            // image width under "Auto Fit".
            Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
            // rgb(200,200,200) fails redPixels()' test because green 200 is not below 120. Any red
            // pixel counted later must therefore come from the watermark.
            b.eraseColor(Color.rgb(200, 200, 200));
            File f = new File(Environment.getExternalStorageDirectory(), "page" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    /** As NoteGroupController.createPdf starts the screen. */
    private static PdfGridCreationActivity start(String mode, boolean grid, int n) throws Exception {
        // The extras give the page paths, the base file name ("Doc", which pdf() turns into
        // Doc.pdf), the output mode ("share", "mail" or "selfMail" in these tests) and whether
        // grid (collage) layout is on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfGridCreationActivity.class)
                .putExtra("PdfPageSet", pages(n))
                .putExtra("PdfFileName", "Doc")
                .putExtra("PdfMode", mode)
                .putExtra("checkPdfPage", grid);
        // setup() runs create, start and resume. The 500 ms idle then lets work posted from
        // onCreate run before any view is touched.
        ActivityController<PdfGridCreationActivity> c = Robolectric.buildActivity(PdfGridCreationActivity.class, intent).setup();
        idle(500);
        return c.get();
    }

    /**
     * idleFor moves Robolectric's paused main-looper clock forward and runs the tasks that fall
     * due within that window. It does not wait for background threads.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps Done and waits until the PDF is handed on; returns the intent it was handed on with. */
    private static Intent done(PdfGridCreationActivity activity) throws Exception {
        activity.findViewById(R.id.loutDone).performClick();
        // Each round gives 100 ms of looper time, so posted callbacks run, and 10 ms of real
        // sleep, so a background PDF writer can progress. After 400 rounds without a started
        // activity the test fails.
        for (int i = 0; i < 400; i++) {
            idle(100);
            // getNextStartedActivity removes the intent it returns. A later done() call on the
            // same activity therefore only sees activities started after that point, which the
            // multi-step watermark and password tests rely on.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("no PDF handed on");
    }

    private static File pdf(String name) {
        // The file name is the base name plus ".pdf": "Doc" unless renamePdf changed it to
        // "Invoice".
        return new File(Environment.getExternalStorageDirectory(), "DocPdfVVv_PDF/" + name + ".pdf");
    }

    private static PdfDictionary pageImage(PdfReader reader) {
        // Takes the first key of page 1's XObject resources and resolves its indirect reference to
        // the image dictionary. With one image per page, that is the page image.
        PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        return (PdfDictionary) PdfReader.getPdfObject(xobjects.get(xobjects.getKeys().iterator().next()));
    }

    /** Pixels of the first page's image in the watermark red. */
    private static int redPixels() throws Exception {
        // Pulls the raw image bytes out of the PDF stream and decodes them as a Bitmap. Every
        // pixel is then tested.
        PdfReader reader = new PdfReader(pdf("Doc").getAbsolutePath());
        byte[] jpeg = new PdfImageObject((PRStream) pageImage(reader)).getImageAsBytes();
        Bitmap page = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int red = 0;
        for (int y = 0; y < page.getHeight(); y++)
            for (int x = 0; x < page.getWidth(); x++) {
                int c = page.getPixel(x, y);
                // Red means red above 150 and green and blue below 120. The grey background
                // (200,200,200) never matches.
                if (Color.red(c) > 150 && Color.green(c) < 120 && Color.blue(c) < 120) red++;
            }
        return red;
    }

    /**
     * After the positive button is clicked, the 10 ms idle runs anything the dialog callback
     * posted to the main looper.
     */
    private static void positive(Dialog dialog) {
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        idle(10);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps `button` and types `text` into the name field of the dialog it opens. */
    private static Dialog nameDialog(PdfGridCreationActivity activity, int button, String text) {
        // getLatestDialog returns the most recently shown dialog, so the button must show its
        // dialog during performClick.
        activity.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.rename_et, text);
        return dialog;
    }

    /** Picks entry `which` of the Edit/Remove sheet that opens from `button`. */
    private static Dialog sheet(PdfGridCreationActivity activity, int button, int which) {
        activity.findViewById(button).performClick();
        idle(10);
        // The sheet's RecyclerView is measured and laid out by hand at 600x600 so its view holders
        // exist. Without this, findViewHolderForAdapterPosition could return null. The tests use
        // entry 0 for Edit and entry 1 for Remove.
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.bottomSheetRv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 600);
        rv.findViewHolderForAdapterPosition(which).itemView.performClick();
        idle(10);
        // Returns whatever dialog the picked entry opened: the edit form for Edit, or the dialog
        // that Remove confirms with positive.
        return ShadowDialog.getLatestDialog();
    }

    /** Share: one A4 page per document page, handed to a chooser as a PDF stream. */
    @Test
    public void sharesPdfOfDocumentPages() throws Exception {
        PdfGridCreationActivity activity = start("share", false, 2);

        Intent chooser = done(activity);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        PdfReader reader = new PdfReader(pdf("Doc").getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        Rectangle size = reader.getPageSize(1);
        // 595 x 842 points is A4 in PDF units. The delta of 1 allows for rounding.
        assertEquals(595, size.getWidth(), 1);
        assertEquals(842, size.getHeight(), 1);
    }

    /** Mail: the PDF goes out as an ACTION_SEND attachment. */
    @Test
    public void mailsPdf() throws Exception {
        Intent send = done(start("mail", false, 1));

        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertTrue(pdf("Doc").exists());
    }

    /** Mail to myself: the PDF is addressed to the stored user_mail. */
    @Test
    public void mailsPdfToStoredAddress() throws Exception {
        // Stored before start() so the selfMail flow can address the mail from Preference.
        new Preference(RuntimeEnvironment.getApplication()).setString("user_mail", "me@example.com");

        Intent send = done(start("selfMail", false, 1));

        // selfMail sends with ACTION_SEND_MULTIPLE and fills EXTRA_EMAIL, unlike plain mail, which
        // uses ACTION_SEND.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("me@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(1, new PdfReader(pdf("Doc").getAbsolutePath()).getNumberOfPages());
    }

    /** Rename: the PDF is written under the new name. */
    @Test
    public void renamesPdf() throws Exception {
        PdfGridCreationActivity activity = start("share", false, 1);
        // Renaming through the header's name dialog changes both the displayed title and the file
        // name that done() writes.
        positive(nameDialog(activity, R.id.loutEditNameLayout, "Invoice"));

        done(activity);

        assertEquals("Invoice", ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString());
        assertTrue(pdf("Invoice").exists());
    }

    /** Collage "2x2" puts four pages on a sheet: five pages make two sheets; the grid page size stays shown. */
    @Test
    public void collageLayoutPutsFourPagesOnASheet() throws Exception {
        Preference preference = new Preference(RuntimeEnvironment.getApplication());
        // Different stored sizes for single and grid mode let the last assertion show that grid
        // mode displays the grid value ("Letter"), not the single one.
        preference.setString("getPageSizeSingle", "A5");
        preference.setString("getPageSizeGrid", "Letter");
        PdfGridCreationActivity activity = start("share", true, 5);
        RecyclerView grid = activity.findViewById(R.id.grid_rv);
        // Position 7 of grid_rv is the tile this test taps to get the 2x2 collage. Scrolling first
        // makes sure its view holder is bound.
        grid.scrollToPosition(7);
        idle(100);
        grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.backgroundimg).performClick();
        idle(100);

        done(activity);

        // Five pages at four per sheet need ceil(5/4) = 2 sheets.
        assertEquals(2, new PdfReader(pdf("Doc").getAbsolutePath()).getNumberOfPages());
        assertEquals("Letter", ((TextView) activity.findViewById(R.id.txtPageSize)).getText().toString());
    }

    /** Watermark added over the full page, edited to the corner, then removed. */
    @Test
    public void watermarkAddEditRemove() throws Exception {
        PdfGridCreationActivity activity = start("share", false, 1);
        // Position 2 of the colour picker is the red that redPixels() counts.
        Dialog add = nameDialog(activity, R.id.loutWaterMark, "CONFIDENTIAL");
        ((LineColorPicker) add.findViewById(R.id.lineColorPicker)).setSelectedColorPosition(2); // red
        positive(add);
        done(activity);
        // The full-page count is kept as the baseline for the corner placement below.
        int fullPage = redPixels();
        assertTrue(fullPage > 0);

        // Edit (entry 0) opens the filled watermark dialog. Tapping its loutWaterMark view
        // switches to the corner placement, which must cover fewer red pixels than the full page
        // but more than zero.
        Dialog edit = sheet(activity, R.id.loutWaterMark, 0);
        edit.findViewById(R.id.loutWaterMark).performClick();
        positive(edit);
        done(activity);
        int corner = redPixels();
        assertTrue(corner > 0 && corner < fullPage);

        // Remove (entry 1), confirmed with positive, must leave no red pixels in the next PDF.
        positive(sheet(activity, R.id.loutWaterMark, 1));
        done(activity);
        assertEquals(0, redPixels());
    }

    /**
     * Password set, changed and removed: the PDF opens with the current one, then unencrypted, and
     * with no key of the code's. App lock keeps the screen out of screenshots.
     */
    @Test
    public void passwordSetChangeRemove() throws Exception {
        // App lock is set before start(), so the check right after start shows the window already
        // carries FLAG_SECURE.
        new Preference(RuntimeEnvironment.getApplication()).setAppLock(true);
        PdfGridCreationActivity activity = start("share", false, 1);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        activity.findViewById(R.id.loutPdfPassword).performClick();
        Dialog set = ShadowDialog.getLatestDialog();
        // Setting a first password uses only old_pass_et and con_pass_et. The change flow below
        // also fills pass_et.
        type(set, R.id.old_pass_et, "1234");
        type(set, R.id.con_pass_et, "1234");
        positive(set);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loutPdfLock).getVisibility());
        done(activity);
        PdfReader reader = new PdfReader(pdf("Doc").getAbsolutePath(), "1234".getBytes());
        assertTrue(reader.isEncrypted());
        // Opening with the string "PDF Converter" as password must throw BadPasswordException.
        assertThrows(BadPasswordException.class, () -> new PdfReader(pdf("Doc").getAbsolutePath(), "PDF Converter".getBytes()));

        Dialog change = sheet(activity, R.id.loutPdfPassword, 0);
        type(change, R.id.old_pass_et, "1234");
        type(change, R.id.pass_et, "5678");
        type(change, R.id.con_pass_et, "5678");
        positive(change);
        done(activity);
        assertTrue(new PdfReader(pdf("Doc").getAbsolutePath(), "5678".getBytes()).isEncrypted());

        // Removing the password hides the lock icon at once. The next PDF must then open with no
        // password and not be encrypted.
        positive(sheet(activity, R.id.loutPdfPassword, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.loutPdfLock).getVisibility());
        done(activity);
        assertFalse(new PdfReader(pdf("Doc").getAbsolutePath()).isEncrypted());
    }

    /** Page size: picked, returned with 105, shown, kept for the next time; "Auto Fit" puts the original images in the PDF. */
    @Test
    public void pageSizePickedAndKept() throws Exception {
        PdfGridCreationActivity activity = start("share", false, 1);
        // Robolectric records started activities without launching them. The picker is therefore
        // built here from the captured intent, and its result is fed back with receiveResult.
        activity.findViewById(R.id.loutPdfSize).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFPageSizeActivity.class.getName(), pick.getComponent().getClassName());

        PDFPageSizeActivity sizes = Robolectric.buildActivity(PDFPageSizeActivity.class, pick).setup().get();
        ListView list = sizes.findViewById(R.id.pageSizeList);
        // Scans the size list until the entry whose text is "Auto Fit", then clicks it.
        int letter = 0;
        while (!"Auto Fit".equals(list.getItemAtPosition(letter))) letter++;
        list.performItemClick(null, letter, letter);
        // The picker answers with result code 105. For "Auto Fit" it returns the string "595X842"
        // under "pageSize".
        assertEquals(105, shadowOf(sizes).getResultCode());
        Intent result = shadowOf(sizes).getResultIntent();
        assertEquals("595X842", result.getStringExtra("pageSize"));
        shadowOf(activity).receiveResult(pick, 105, result);
        assertEquals("Auto Fit", ((TextView) activity.findViewById(R.id.txtPageSize)).getText().toString());

        done(activity);
        // An image width of 120 equals the source page width, so the image is embedded at its
        // original size.
        assertEquals(120, pageImage(new PdfReader(pdf("Doc").getAbsolutePath())).getAsNumber(PdfName.WIDTH).intValue());
        // A fresh screen shows "Auto Fit" again, so the choice was stored and is read on the next
        // launch.
        PdfGridCreationActivity next = start("share", false, 1);
        assertEquals("Auto Fit", ((TextView) next.findViewById(R.id.txtPageSize)).getText().toString());
    }
}
