/*
 * Robolectric tests for the page preview screen, run against a three-page document. setUp points
 * external storage at the folders Const already uses and grants storage access. It then stores a
 * group with pages File1.jpg to File3.jpg, reads it back by id, and writes a small gray JPEG at
 * each page's image, original and thumbnail path. open() passes the group wrapped with Parcels
 * plus a start position, then runs pending main-thread work. The tests drive the screen's buttons
 * and check the intents started, the files and database rows changed, the page counter, the toasts
 * and the result. confirm() presses the positive button of the latest dialog.
 */
package vi.pdfscanner.activity.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

import vi.pdfscanner.PDFGridCreator.Activity.PdfGridCreationActivity;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.signature.SignatureAddActivity;
import vi.pdfscanner.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private NoteGroup group;

    @Before
    public void setUp() throws IOException {
        // Const.FOLDERS holds the storage of the first test in this JVM: keep storage there
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Const.FOLDERS.CROP_IMAGE_PATH).getParent().getParent().getParent());
        // Access is granted before any screen opens, so no test here meets a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DBManager db = DBManager.getInstance();
        // The "null" arguments are literal strings, not null references.
        NoteGroup created = db.createNoteGroup("File1.jpg", "origin_File1.jpg", "camera", "null", "null");
        db.insertNote(created, "File2.jpg", "camera", "null", "null");
        db.insertNote(created, "File3.jpg", "camera", "null", "null");
        // The group is read back by id so that group.notes holds all three stored pages with their
        // ids, indexed 0 to 2 by the tests.
        group = db.getNoteGroup2(created.id);
        // Each page gets real image, original and thumbnail files, so the viewer has pictures to
        // load and the delete test can see them go.
        for (Note note : group.notes) {
            page(note.getImagePath().getPath());
            page(note.getOriginalImagePath().getPath());
            page(note.getThumbImagePath().getPath());
        }
    }

    private static void page(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Opened as the document screen opens it: the Parcels-wrapped group and a position. */
    private PreviewActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(group))
                .putExtra("position", position);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Idling runs the layout and adapter work posted during startup before any test reads the
        // counter.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String counter(Activity activity) {
        return ((TextView) activity.findViewById(R.id.TxtImageCount)).getText().toString();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesThrough() {
        PreviewActivity activity = open(1);
        // The counter is one-based: position 1 shows "2 Of 3".
        assertEquals("2 Of 3", counter(activity));

        RecyclerView pager = activity.findViewById(R.id.photo_vp);
        // Scrolling the pager to the last index, 2, must move the counter to "3 Of 3".
        pager.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 Of 3", counter(activity));
    }

    @Test
    public void editsPageAgainInScanner() {
        PreviewActivity activity = open(1);
        activity.findViewById(R.id.loutEdit).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("checkEdit", false));
        // The scanner gets the id and sub-image path of the page at the opened position.
        assertEquals(group.notes.get(1).id, intent.getIntExtra("id", 0));
        assertEquals(group.notes.get(1).getSubImagePath().getPath(), intent.getStringExtra("path"));
    }

    @Test
    public void sharesPage() {
        PreviewActivity activity = open(0);
        activity.findViewById(R.id.lout_Share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream URI must end with the first page's file name.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/File1.jpg"));
    }

    /** B15: the page's files go with its row; back then reports the changed document. */
    @Test
    public void deletesPageAndItsFiles() {
        // The page is kept before deleting so its file paths can still be checked afterwards.
        Note second = group.notes.get(1);
        PreviewActivity activity = open(1);
        activity.findViewById(R.id.loutDelete).performClick();
        confirm();

        // Deleting page 2 of 3 leaves two pages, and the old third page takes position 1, so the
        // counter reads "2 Of 2".
        assertEquals("2 Of 2", counter(activity));
        assertFalse(DBManager.getInstance().getAllNames().contains("File2.jpg"));
        assertFalse(new File(second.getImagePath().getPath()).exists());
        assertFalse(new File(second.getSubImagePath().getPath()).exists());
        assertFalse(new File(second.getThumbImagePath().getPath()).exists());

        // Back reports RESULT_OK with the group id and the new page count, 2.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(group.id, shadowOf(activity).getResultIntent().getIntExtra(NoteGroup.class.getSimpleName(), 0));
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("noteGroupSize", 0));
    }

    @Test
    public void savesPageToAlbum() {
        PreviewActivity activity = open(0);
        activity.findViewById(R.id.loutSaveToAlbum).performClick();

        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Saving page one writes "<app name> 1.jpg" to the public pictures folder.
        assertTrue(new File(album, activity.getString(R.string.app_name) + " 1.jpg").exists());
        assertEquals("Save Successfully!", ShadowToast.getTextOfLatestToast());
    }

    /** With no address saved, it asks for one, keeps it and mails the page there. */
    @Test
    public void mailsPageToMyself() {
        PreviewActivity activity = open(0);
        // No address is saved yet, so the click must open the rename dialog asking for one.
        activity.findViewById(R.id.loutMailMySelf).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_et)).setText("me@example.com");
        confirm();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The mail goes out as ACTION_SEND_MULTIPLE, addressed to the typed address.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The typed address is kept under the "user_mail" preference for next time.
        assertEquals("me@example.com", new Preference(activity).getString("user_mail"));
    }

    @Test
    public void opensPdfPreviewAndPages() {
        // Both buttons start PdfGridCreationActivity for the third page; only the checkPdfPage
        // flag differs.
        PreviewActivity activity = open(2);
        activity.findViewById(R.id.loutPdfPreview).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        activity.findViewById(R.id.loutPdfPages).performClick();
        Intent pages = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PdfGridCreationActivity.class.getName(), preview.getComponent().getClassName());
        // The PDF name is the group name plus the one-based page number, so position 2 gives "_3".
        assertEquals(group.name + "_3", preview.getStringExtra("PdfFileName"));
        assertEquals(group.notes.get(2).getImagePath().getPath(), preview.getStringArrayListExtra("PdfPageSet").get(0));
        assertFalse(preview.getBooleanExtra("checkPdfPage", true));
        assertTrue(pages.getBooleanExtra("checkPdfPage", false));
    }

    @Test
    public void airPrintsPage() throws Exception {
        PreviewActivity activity = open(0);
        activity.findViewById(R.id.loutAirPrint).performClick();
        // Waits up to 100 times 50 ms while the latest dialog still shows, ending early once it
        // closes.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The printed PDF is expected in a folder named ROOT plus "_PDF", named after the page
        // file with ".pdf" added.
        File pdf = new File(Environment.getExternalStorageDirectory(), Const.FOLDERS.ROOT + "_PDF/File1.jpg.pdf");
        assertTrue(pdf.length() > 0);
        // Success is judged by the absence of any toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // no "print failed" notice
    }

    /** A signed page shows the signed copy; removing the signature restores the page. */
    @Test
    public void showsSignedPageAndRemovesSignature() throws IOException {
        Note first = group.notes.get(0);
        PreviewActivity activity = open(0);
        activity.findViewById(R.id.loutAddSignature).performClick();
        Intent sign = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignatureAddActivity.class.getName(), sign.getComponent().getClassName());
        // The signature screen receives the page's crop path as "ImageUri".
        assertEquals(first.getCropPath().getPath(), sign.getStringExtra("ImageUri"));

        // The signed copy is written by hand because SignatureAddActivity never runs here.
        page(first.getSignImagePath().getPath()); // what SignatureAddActivity saves
        // Delivering RESULT_OK with position 0 must make the screen show the signed copy and
        // switch the icon.
        shadowOf(activity).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("position", 0));
        ImageView icon = activity.findViewById(R.id.ic_signature);
        assertEquals(R.drawable.remove_sign, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(first.getImagePath().getPath().endsWith(Const.signPath + "File1.jpg"));

        // On a signed page the same button asks to remove the signature; confirming deletes the
        // signed file and restores the plain path and icon.
        activity.findViewById(R.id.loutAddSignature).performClick();
        confirm();
        assertFalse(new File(first.getSignImagePath().getPath()).exists());
        assertTrue(first.getImagePath().getPath().endsWith("/File1.jpg"));
        assertEquals(R.drawable.ic_signature, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** B18: without a document the screen just closes. */
    @Test
    public void closesWithoutDocument() {
        // The intent has no group extra, so the screen must finish right after setup.
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
