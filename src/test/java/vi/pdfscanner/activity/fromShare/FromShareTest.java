/*
 * Robolectric tests for how outside content enters the app: images and PDFs sent to
 * SingleImageActivity, MultipleImageActivity and PdfExtractionActivity, and PDFs returned to
 * HomeActivity by the system file picker. Helpers write fixture files to emulated external
 * storage: JPEGs, plain or password-protected two-page PDFs, and a PDF with a corrupted JPEG.
 * send() first checks that the intent resolves to the expected screen through its manifest filter,
 * then builds it. waitFor() and started() poll the main looper while background imports run.
 * Results are read from the next intent's extras, DBManager records, files under Const folders,
 * dialogs and toasts.
 */
package vi.pdfscanner.activity.fromShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.note.HomeActivity;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.customGallery.ImagesSelectorActivityTest;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.Preference;

/** Images and PDFs sent by other apps, and PDFs picked with the home screen's "File" button. */
@RunWith(RobolectricTestRunner.class)
public class FromShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder under the emulated external storage that pdf() and damagedPdf() write into. setUp
     * creates it.
     */
    private final File downloads = new File(Environment.getExternalStorageDirectory(), "Download");

    @Before
    public void setUp() {
        // Both storage permissions are granted before each test, so the screens under test get
        // past any permission check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloads.mkdirs();
    }

    /** Sends the intent as another app would: the system finds the screen by its filter. */
    private <T extends Activity> T send(Class<T> screen, Intent intent) {
        // setPackage limits resolution to this app. The assertion checks that the manifest filter
        // picks exactly this screen, and only then is it built with an explicit class name.
        intent.setPackage(app.getPackageName());
        assertEquals(screen.getName(), intent.resolveActivity(app.getPackageManager()).getClassName());
        return Robolectric.buildActivity(screen, intent.setClassName(app, screen.getName())).setup().get();
    }

    private File image(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each image is a blank 40x30 JPEG. The content does not matter, only that the file
            // decodes as an image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A two-page PDF; with a password it is encrypted under a random owner password, as the app's own PDF builder does it. */
    private File pdf(String name, String password) throws Exception {
        File file = new File(downloads, name);
        // Two A7 pages, "one" and "two", give the two-page count that the progress and note
        // assertions expect.
        Document document = new Document(PageSize.A7);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        // The given password becomes the user password and a random UUID the owner password.
        // Printing is allowed and 128-bit standard encryption is used.
        if (password != null)
            writer.setEncryption(password.getBytes(), UUID.randomUUID().toString().getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        document.open();
        document.add(new Paragraph("one"));
        document.newPage();
        document.add(new Paragraph("two"));
        document.close();
        return file;
    }

    /** A PDF whose second page holds a damaged JPEG: it opens, but that page cannot be drawn. */
    private File damagedPdf(String name) throws Exception {
        File file = new File(downloads, name);
        // The JPEG is kept in memory so its bytes can be located in the written file afterwards.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Document document = new Document(PageSize.A7);
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("one"));
        document.newPage();
        document.add(Image.getInstance(jpeg.toByteArray()));
        document.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // ISO-8859-1 maps each byte to exactly one char, so a string index equals a byte offset.
        // Searching for the JPEG's first 4 bytes finds where the image data starts in the file.
        int at = new String(bytes, "ISO-8859-1").indexOf(new String(jpeg.toByteArray(), 0, 4, "ISO-8859-1"));
        // Overwriting jpeg.size() bytes with 'x' keeps the file length unchanged, so the structure
        // still parses while the second page's image no longer decodes.
        Arrays.fill(bytes, at, at + jpeg.size(), (byte) 'x');
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 400 rounds of 25 ms real sleep (about 10 s), idling the main looper each
        // round so results posted by background work are handled. The final assertion fails the
        // test if the condition never became true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued. getNextStartedActivity then takes it,
        // and its target class is checked.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent sendImages(File... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) uris.add(Uri.fromFile(file));
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    @Test
    public void sharedImageIsCopiedAndOpensInScanner() throws Exception {
        // The photo sits in the public DCIM folder, which the screen accepts.
        // imageInAppDataFolderIsRefused uses the app's own data folder instead.
        File shared = image(new File(Environment.getExternalStorageDirectory(), "DCIM"), "photo.jpg");
        SingleImageActivity activity = send(SingleImageActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));

        Intent scanner = started(activity, ScannerActivity.class);
        File copy = new File(scanner.getStringExtra("originPicturePath"));
        // The shared image is copied byte for byte into ORIGINAL_ROOT_PATH. The "path" extra still
        // names the shared file, and the share screen finishes after handing on.
        assertEquals(new File(Const.FOLDERS.ORIGINAL_ROOT_PATH).getAbsolutePath(), copy.getParentFile().getAbsolutePath());
        assertTrue(Arrays.equals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(copy.toPath())));
        assertEquals(shared.getPath(), scanner.getStringExtra("path"));
        assertEquals("gallery", scanner.getStringExtra("inputType"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageInAppDataFolderIsRefused() throws Exception {
        // An image inside the app's own data directory is refused: an "error" toast is shown,
        // nothing is started and the screen finishes.
        File secret = image(new File(app.getApplicationInfo().dataDir, "files"), "secret.jpg");
        SingleImageActivity activity = send(SingleImageActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(secret)));

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** B19: text sent straight to the image screen closes it instead of leaving a blank screen. */
    @Test
    public void nonImageTypeClosesScreen() throws Exception {
        // No filter accepts text/plain for this app, so resolveActivity returns null. The screen
        // is built directly to show that it closes instead of staying open.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello")
                .setPackage(app.getPackageName());
        assertNull(text.resolveActivity(app.getPackageManager()));

        SingleImageActivity activity = Robolectric.buildActivity(SingleImageActivity.class,
                text.setClassName(app, SingleImageActivity.class.getName())).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oneOfSeveralSharedImagesOpensInScanner() throws Exception {
        File photo = image(new File(Environment.getExternalStorageDirectory(), "DCIM"), "one.jpg");
        // A single image sent with ACTION_SEND_MULTIPLE still goes to ScannerActivity. Two images
        // go to ScannerViewActivity instead.
        MultipleImageActivity activity = send(MultipleImageActivity.class, sendImages(photo));

        Intent scanner = started(activity, ScannerActivity.class);
        assertEquals(photo.getPath(), scanner.getStringExtra("path"));
        assertTrue(new File(scanner.getStringExtra("originPicturePath")).exists());
    }

    @Test
    public void severalSharedImagesOpenInPageEditor() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File first = image(dcim, "a.jpg"), second = image(dcim, "b.png");
        MultipleImageActivity activity = send(MultipleImageActivity.class, sendImages(first, second));

        Intent editor = started(activity, ScannerViewActivity.class);
        // The page editor receives the shared paths in the order they were sent.
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), editor.getStringArrayListExtra("pathArrayList"));
        assertEquals("gallery", editor.getStringExtra("inputType"));
    }

    @Test
    public void sharedPdfBecomesDocument() throws Exception {
        File shared = pdf("report.pdf", null);
        PdfExtractionActivity activity = send(PdfExtractionActivity.class,
                new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));

        // The progress dialog's maximum equals the page count (2). Once the document screen is
        // started, progress has reached that maximum.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, progress.getMax());
        Intent document = started(activity, NoteGroupActivity.class);
        assertEquals(2, progress.getProgress());
        // The new group's id arrives in the "NoteGroup" extra. -1 is only the default for a
        // missing extra.
        NoteGroup group = DBManager.getInstance().getNoteGroup2(document.getIntExtra("NoteGroup", -1));
        // The document takes the PDF's file name without ".pdf". Each page's image is stored under
        // CROP_IMAGE_PATH with Const.originPath before the note name.
        assertEquals("report", group.name);
        assertEquals(2, group.notes.size());
        assertTrue(new File(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + group.notes.get(1).name).exists());
        assertTrue(document.getBooleanExtra("FromOutside", false));
    }

    /**
     * A PDF viewed from another app's content provider asks its password before any page is read,
     * and the document is named after the link's display name.
     */
    @Test
    public void encryptedPdfAsksPasswordFirst() throws Exception {
        Uri uri = Uri.parse("content://com.example.files/docs/42");
        // The content resolver is set to hand back the bytes of the encrypted two-page PDF for
        // this content URI.
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(Files.readAllBytes(pdf("locked.pdf", "1234").toPath())));
        // The provider stub's rows hold one display path whose file does not exist. Only its name
        // is used, and the document comes out named "Two".
        ImagesSelectorActivityTest.Media.rows = new ArrayList<>(Arrays.asList("/elsewhere/Two.pdf")); // a name, no file
        ShadowContentResolver.registerProviderInternal("com.example.files", new ImagesSelectorActivityTest.Media());
        PdfExtractionActivity activity = send(PdfExtractionActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"));

        // The password dialog appears while no document exists yet, so no page has been read
        // before the password is entered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog password = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, DBManager.getInstance().getAllNoteGroupSize());
        ((EditText) password.findViewById(R.id.pass_et)).setText("1234");
        // Entering the correct user password lets the import continue to the document screen with
        // both pages.
        password.getActionButton(DialogAction.POSITIVE).performClick();

        Intent document = started(activity, NoteGroupActivity.class);
        assertEquals(2, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
        NoteGroup group = DBManager.getInstance().getNoteGroup2(document.getIntExtra("NoteGroup", -1));
        assertEquals(2, group.notes.size());
        assertEquals("Two", group.name);
    }

    @Test
    public void appLockCancelClosesShareScreen() throws Exception {
        // With app lock on and a PIN set, the share screen first shows the lock dialog. Cancelling
        // it finishes the screen without importing anything.
        new Preference(app).setAppLock(true);
        new Preference(app).setAppPin("1234");
        PdfExtractionActivity activity = send(PdfExtractionActivity.class,
                new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf("report.pdf", null))));

        Dialog lock = ShadowDialog.getLatestDialog();
        lock.findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, DBManager.getInstance().getAllNoteGroupSize());
    }

    // Home screen "File" button: the system picker hands back several PDFs at once.

    private HomeActivity pickPdfs(HomeActivity home, File... files) {
        // The File button starts a chooser whose inner intent asks for application/pdf. The picked
        // files are returned as ClipData: the first URI through newRawUri with an empty label, the
        // rest as added items, with RESULT_OK.
        home.findViewById(R.id.fabFile).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) picked.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent data = new Intent();
        data.setClipData(picked);
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, data);
        return home;
    }

    @Test
    public void homeImportsPickedPdfsOneAfterAnother() throws Exception {
        HomeActivity home = pickPdfs(Robolectric.buildActivity(HomeActivity.class).setup().get(),
                pdf("a.pdf", null), pdf("b.pdf", null));

        // Both picks are imported one after the other, and the document screen opens on the last
        // one, "b".
        Intent document = started(home, NoteGroupActivity.class);
        List<NoteGroup> groups = DBManager.getInstance().getAllNoteGroups();
        assertEquals(2, groups.size());
        assertEquals("b", DBManager.getInstance().getNoteGroup2(document.getIntExtra("NoteGroup", -1)).name);
        // each document keeps its own page files, however fast the second follows the first
        assertNotEquals(groups.get(0).getNotes().get(0).name, groups.get(1).getNotes().get(0).name);
    }

    @Test
    public void homeLeavesOutPdfWhosePasswordIsSkipped() throws Exception {
        HomeActivity home = pickPdfs(Robolectric.buildActivity(HomeActivity.class).setup().get(),
                pdf("a.pdf", null), pdf("locked.pdf", "1234"));

        // Pressing NEGATIVE on the password dialog skips the locked PDF. Only "a" is saved and
        // opened.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Intent document = started(home, NoteGroupActivity.class);
        assertEquals(1, DBManager.getInstance().getAllNoteGroupSize());
        assertEquals("a", DBManager.getInstance().getNoteGroup2(document.getIntExtra("NoteGroup", -1)).name);
    }

    /** A failed import resets the walk, so the next pick is imported. */
    @Test
    public void homeImportsNextPickAfterFailedImport() throws Exception {
        HomeActivity home = pickPdfs(Robolectric.buildActivity(HomeActivity.class).setup().get(),
                pdf("a.pdf", null), damagedPdf("damaged.pdf"));
        // The damaged PDF's second page cannot be drawn, so the import ends with an "error" toast.
        waitFor(() -> "error".equals(ShadowToast.getTextOfLatestToast()));

        pickPdfs(home, pdf("c.pdf", null));
        Intent document = started(home, NoteGroupActivity.class);
        assertEquals("c", DBManager.getInstance().getNoteGroup2(document.getIntExtra("NoteGroup", -1)).name);
        // The two groups are "a" from the first pick and "c" from the second. The damaged PDF adds
        // none.
        assertEquals(2, DBManager.getInstance().getAllNoteGroupSize());
    }
}
