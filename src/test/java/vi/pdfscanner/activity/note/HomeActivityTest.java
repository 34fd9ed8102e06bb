/*
 * Drives the home screen's document list through Robolectric, tapping real views and checking the
 * database, the files on external storage and the intents the activity starts. Each test seeds
 * documents with doc(), which writes page JPEGs and creates the matching rows before home() builds
 * the activity. A tap, a long-press or a dialog answer is always followed by idle(), so posted and
 * delayed work has run before anything is asserted. Helpers such as select(), type() and sheet()
 * reach the same list rows, MaterialDialogs and bottom sheets that a user would. setUp() runs
 * before every test: it grants storage, turns off the edit guide and makes AsyncTasks run inline.
 */
package vi.pdfscanner.activity.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import vi.pdfscanner.PDFGridCreator.Activity.PdfGridCreationActivity;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.activity.setting.SettingActivity;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.shadows.ShadowPrintManager;
import vi.pdfscanner.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The two storage permissions are granted in setUp() and denied again by the file-picker test,
     * which must ask for them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static, so page file names keep counting up across documents and tests and no doc() call
     * overwrites a file another test still expects. The first page of a run is Const.fileName +
     * "1.jpg".
     */
    private static int pageNo;
    /**
     * Same singleton the activity uses, so rows seeded here are the ones the screen lists.
     */
    private final DBManager db = DBManager.getInstance();
    /**
     * Built on the same application as the activity, so values written here, such as the folder
     * password, are the ones the activity reads.
     */
    private final Preference pref = new Preference(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        pref.setBoolean("long_press_edit_pref", false); // the one-time guide would eat the first tap
        // AsyncTasks run on the calling thread, so their work and their result callbacks are done
        // once the click that started them returns and idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A document as the scanner leaves it: a row per page and a JPEG per page in Const.FOLDERS. */
    public static NoteGroup doc(String name, int pages) throws IOException {
        // Builds the group one page at a time. The first page creates the group and the rest are
        // appended, so pages must be at least 1 or group is still null at the rename below.
        DBManager db = DBManager.getInstance();
        NoteGroup group = null;
        for (int i = 0; i < pages; i++) {
            // Pre-increment makes every page name in the run distinct. Two docs of 2 and 1 pages,
            // for example, get names ending 1, 2 and 3.
            String page = Const.fileName + (++pageNo) + ".jpg";
            jpeg(new File(Const.FOLDERS.CROP_IMAGE_PATH, page));
            // The scanner keeps an origin copy beside each cropped page. The delete test checks
            // that this file goes too.
            jpeg(new File(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + page));
            group = group == null ? db.createNoteGroup(page, Const.originPath + page, "camera", "null", "null")
                    : db.insertNote(group, page, "camera", "null", "null");
        }
        // Renames after all pages are in, then reloads with getNoteGroup2 so the returned group
        // carries its notes. pages() depends on those notes.
        db.updateNoteGroupName(group.id, name);
        return db.getNoteGroup2(group.id);
    }

    private static void jpeg(File file) throws IOException {
        // Creates the crop folder on first use, since writing the file fails if its parent is
        // missing.
        file.getParentFile().mkdirs();
        // Any small valid JPEG will do. The size and grey fill only need to decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    private static HomeActivity home() {
        // setup() takes the activity through create, start, resume and becomes visible, so the
        // list is laid out and rows are child views.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is posted, including the 500 ms waits after a password. */
    private static void idle() {
        // Moves the paused main looper's clock forward by a full second and runs every task due by
        // then. That covers delays of up to a second, not only tasks posted for now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    private static void tap(View parent, int id) {
        // performClick runs the click listener on this thread. The idle() after it flushes
        // whatever that listener posted.
        parent.findViewById(id).performClick();
        idle();
    }

    /** The row on screen for a document, found by its name. */
    private static View row(HomeActivity activity, String name) {
        // Looks only at rows attached to the RecyclerView. With the few documents these tests
        // create, every document has an attached row.
        RecyclerView list = activity.findViewById(R.id.noteGroup_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Matches the whole displayed name exactly, so "A" does not match a row named "AB".
            if (name.equals(((TextView) child.findViewById(R.id.noteGroupName_tv)).getText().toString())) return child;
        }
        throw new AssertionError("no row " + name);
    }

    private static int rows(HomeActivity activity) {
        // Counts attached rows, not adapter items. This equals the document count only while all
        // rows fit on screen, as they do here.
        return ((RecyclerView) activity.findViewById(R.id.noteGroup_rv)).getChildCount();
    }

    /** Long-press on the first document, taps on the others. */
    private static void select(HomeActivity activity, String... names) {
        // The long-press enters selection mode with the first document. Later plain taps then add
        // to the selection instead of opening a document.
        row(activity, names[0]).performLongClick();
        idle();
        for (int i = 1; i < names.length; i++) {
            row(activity, names[i]).performClick();
            idle();
        }
    }

    private static MaterialDialog dialog() {
        // The cast throws ClassCastException if the newest dialog is not a MaterialDialog, for
        // example when a bottom sheet is on top.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(int field, String text) {
        // Fills the given field of the newest dialog, then presses its positive button, the same
        // path a user's OK takes.
        MaterialDialog dialog = dialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Picks an entry of the bottom sheet that is showing. */
    private static void sheet(int position) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Fails early with a clear assertion if the expected sheet did not appear, rather than
        // with a null view later.
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        RecyclerView list = sheet.findViewById(R.id.bottomSheetRv);
        // A dialog's RecyclerView has no size under Robolectric until it is measured and laid out.
        // Without these steps findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // position is an adapter index into the sheet's entries. The callers' comments name which
        // entry each index is.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ArrayList<String> pages(NoteGroup group) {
        ArrayList<String> paths = new ArrayList<>();
        for (Note note : db.getNoteGroup2(group.id).notes) paths.add(note.getImagePath().getPath());
        return paths;
    }

    private static ArrayList<Uri> streams(Intent chooser) {
        // A share chooser carries the real send intent under EXTRA_INTENT. The attached files are
        // the EXTRA_STREAM list of that inner intent.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    // ---- the list

    /** The list shows every document; a tap opens it; a locked one asks the folder password first. */
    @Test
    public void listOpensDocumentsAndLockedAsksPassword() throws IOException {
        // Invoice has 2 pages and Passport has 1. The title counts documents, not pages, so it
        // reads "My Docs 2".
        NoteGroup open = doc("Invoice", 2);
        NoteGroup locked = doc("Passport", 1);
        // The lock only takes effect together with a folder password, which is set next and typed
        // later.
        db.updateNoteGroupLock(locked.id, 1);
        pref.setFolderPass("1234");
        HomeActivity activity = home();
        assertEquals("My Docs 2", text(activity, R.id.txtActionBarTitle));
        assertEquals(2, rows(activity));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "_PDF").exists()); // exports go to .DocScanner_PDF

        row(activity, "Invoice").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteGroupActivity.class.getName(), started.getComponent().getClassName());
        // The document is passed by id under the "NoteGroup" extra, the same key
        // NoteGroupActivityTest's open() uses.
        assertEquals(open.id, started.getIntExtra("NoteGroup", -1));

        row(activity, "Passport").performClick();
        // "0000" is not the stored folder password, so nothing starts and the invalid-password
        // toast appears.
        type(R.id.pass_et, "0000");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.valid_pass), ShadowToast.getTextOfLatestToast());
        type(R.id.pass_et, "1234");
        // Once the password matches, the locked document opens under the same extra as an unlocked
        // one.
        assertEquals(locked.id, shadowOf(activity).getNextStartedActivity().getIntExtra("NoteGroup", -1));
    }

    // ---- selection

    /** Long-press starts the selection; the select button selects all, then none; cancel leaves. */
    @Test
    public void selectionSelectAllDeselectAndCancel() throws IOException {
        doc("A", 1);
        doc("B", 1);
        HomeActivity activity = home();
        // A long-press on a single document gives a count of 1 and shows the cancel and Select All
        // controls.
        select(activity, "A");
        assertEquals("1 item(s) selected", text(activity, R.id.txtActionBarTitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals("Select All", text(activity, R.id.tv_select));

        // loutSelection toggles: with A selected, the first tap selects both documents (count 2)
        // and the label becomes Deselect All. The second tap clears all (count 0).
        tap(activity, R.id.loutSelection);
        assertEquals("2 item(s) selected", text(activity, R.id.txtActionBarTitle));
        assertEquals("Deselect All", text(activity, R.id.tv_select));
        tap(activity, R.id.loutSelection);
        assertEquals("0 item selected", text(activity, R.id.txtActionBarTitle));
        // The count shown in the title matches the controller's own selection list.
        assertEquals(0, activity.homeController.getSelected().size());

        // Cancel restores the normal title with the document count and hides cancel. The
        // controller's notify flag is cleared too.
        tap(activity, R.id.tv_cancel);
        assertEquals("My Docs 2", text(activity, R.id.txtActionBarTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(activity.homeController.getNotify());
    }

    /** Rename takes a new name; an empty name or one another document has is refused. */
    @Test
    public void renameRefusesEmptyAndDuplicate() throws IOException {
        NoteGroup a = doc("A", 1);
        doc("B", 1);
        HomeActivity activity = home();
        select(activity, "A");
        tap(activity, R.id.loutRename);
        // An empty name is refused, so the database name stays "A".
        type(R.id.rename_et, "");
        assertEquals("A", db.getNoteGroup(a.id).name);
        tap(activity, R.id.loutRename);
        // "B" belongs to the other document, so the duplicate-name toast shows and A keeps its
        // name.
        type(R.id.rename_et, "B");
        assertEquals(activity.getString(R.string.Duplicate_Dir_Msg), ShadowToast.getTextOfLatestToast());
        assertEquals("A", db.getNoteGroup(a.id).name);

        tap(activity, R.id.loutRename);
        // A valid name is written to the database, and the list is redrawn so a row carries it.
        type(R.id.rename_et, "Contract");
        assertEquals("Contract", db.getNoteGroup(a.id).name);
        assertNotNull(row(activity, "Contract"));
    }

    /** Merge and keep, then merge and delete, into newly named documents that open. */
    @Test
    public void mergeKeepsOrDeletesSourcesAndOpensNewDocument() throws IOException {
        NoteGroup a = doc("A", 2);
        NoteGroup b = doc("B", 1);
        HomeActivity activity = home();
        select(activity, "A", "B");
        tap(activity, R.id.loutMerge);
        // Entry 1 of the merge sheet merges and keeps the sources. The name field is pre-filled
        // with a generated default, which is replaced here.
        sheet(1); // merge & keep
        assertTrue(((EditText) dialog().findViewById(R.id.rename_et)).getText().toString().startsWith("DocScanner "));
        type(R.id.rename_et, "Kept");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The merged document is found through the id in the intent that opens it, not by name.
        NoteGroup kept = db.getNoteGroup2(opened.getIntExtra("NoteGroup", -1));
        assertEquals("Kept", kept.name);
        // A has 2 pages and B has 1, so the copy holds 3. Keeping the sources leaves three rows:
        // A, B and Kept.
        assertEquals(3, kept.notes.size());
        assertEquals(3, rows(activity));

        // A and B still exist after merge-and-keep, so they can be selected again.
        select(activity, "A", "B");
        tap(activity, R.id.loutMerge);
        // Entry 0 merges and deletes. The result again has 3 pages, and both sources are removed
        // from the database.
        sheet(0); // merge & delete
        type(R.id.rename_et, "Merged");
        NoteGroup merged = db.getNoteGroup2(shadowOf(activity).getNextStartedActivity().getIntExtra("NoteGroup", -1));
        assertEquals("Merged", merged.name);
        assertEquals(3, merged.notes.size());
        assertNull(db.getNoteGroup(a.id));
        assertNull(db.getNoteGroup(b.id));
        // Kept and Merged remain, so the title counts 2.
        assertEquals("My Docs 2", text(activity, R.id.txtActionBarTitle));
    }

    // ---- lock

    /** Without a folder password the lock button only leads to the settings' security panel. */
    @Test
    public void lockWithoutFolderPasswordLeadsToSecurityPanel() throws IOException {
        NoteGroup a = doc("A", 1);
        HomeActivity activity = home();
        select(activity, "A");
        // No folder password is set in this test, so the lock button shows a dialog instead of a
        // password prompt.
        tap(activity, R.id.loutLockSingle);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Building SettingActivity from the very intent the home screen sent checks that its
        // extras open the security panel directly.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_security).getVisibility());
        // Going to the settings does not lock anything. The lock value stays 0.
        assertEquals(0, db.getNoteGroup(a.id).lock);
    }

    /** Select All with the only document, then lock; again, then unlock. */
    @Test
    public void selectAllLocksAndUnlocksTheOnlyDocument() throws IOException {
        NoteGroup a = doc("A", 1);
        // Both the folder lock flag and a password are set, so the lock button asks for the
        // password instead of pointing to the settings.
        pref.setFolderLock(true);
        pref.setFolderPass("1234");
        HomeActivity activity = home();
        // Two taps on the selection control come before the lock here. The test takes the second
        // one as Select All, and the lock result shows the only document was selected.
        tap(activity, R.id.loutSelection);
        tap(activity, R.id.loutSelection); // Select All
        tap(activity, R.id.loutLockSingle);
        // The correct password sets lock to 1.
        type(R.id.pass_et, "1234");
        assertEquals(1, db.getNoteGroup(a.id).lock);

        // The same button on an already locked document unlocks it, and again only after the right
        // password.
        tap(activity, R.id.loutSelection);
        tap(activity, R.id.loutSelection);
        tap(activity, R.id.loutLockSingle);
        // A wrong password leaves lock at 1. The next type() answers the newest dialog with the
        // right one.
        type(R.id.pass_et, "9999");
        assertEquals(1, db.getNoteGroup(a.id).lock);
        type(R.id.pass_et, "1234");
        // The correct password then sets lock back to 0.
        assertEquals(0, db.getNoteGroup(a.id).lock);
    }

    /** Delete asks to confirm, then drops the documents and their page files. */
    @Test
    public void deleteRemovesDocumentsAndPageFiles() throws IOException {
        NoteGroup a = doc("A", 2);
        doc("B", 1);
        HomeActivity activity = home();
        // The page paths are read before deleting, because afterwards the group has no rows to
        // read them from.
        ArrayList<String> files = pages(a);
        select(activity, "A");
        tap(activity, R.id.loutDelete);
        // Delete first shows a confirmation dialog. Nothing is removed until its positive button
        // is pressed.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertNull(db.getNoteGroup(a.id));
        for (String file : files) assertFalse(new File(file).exists());
        // Besides each page, the origin copy doc() wrote beside the first page is deleted as well.
        assertFalse(new File(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + new File(files.get(0)).getName()).exists());
        assertEquals(1, rows(activity));
        // Only B is left, so there is one row and the title counts 1.
        assertEquals("My Docs 1", text(activity, R.id.txtActionBarTitle));
    }

    // ---- the more sheet

    private static void more(HomeActivity activity, String... names) {
        // Selects the documents and then opens the more-actions panel. The final assertion makes
        // sure the panel is showing before the caller taps an entry in it.
        select(activity, names);
        activity.findViewById(R.id.loutSingleActivity).findViewById(R.id.loutMoreMenu).performClick(); // rows have one too
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loutPreviewActionSet).getVisibility());
    }

    /** Save to album copies every page into the public Pictures folder. */
    @Test
    public void saveToAlbumCopiesPagesToPictures() throws IOException {
        doc("A", 2);
        HomeActivity activity = home();
        more(activity, "A");
        tap(activity, R.id.loutSaveToAlbum);
        // Album copies are named with the app's name and a space in front, which is how the filter
        // tells them apart from other files.
        String prefix = activity.getString(R.string.app_name) + " ";
        File[] copies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".jpg"));
        // Each of A's 2 pages becomes one JPEG in the public Pictures folder.
        assertEquals(2, copies.length);
    }

    /** Mail to myself asks the address once (an empty one is refused) and keeps it as user_mail. */
    @Test
    public void mailToMyselfAsksAddressOnce() throws IOException {
        doc("A", 2);
        HomeActivity activity = home();
        more(activity, "A");
        tap(activity, R.id.loutMailMySelf);
        // An empty address is refused with a toast and nothing is stored.
        type(R.id.rename_et, "");
        assertEquals("Please Enter Email ID!!", ShadowToast.getTextOfLatestToast());
        type(R.id.rename_et, "me@example.com");
        // A valid address is kept under the user_mail preference, and the format sheet opens next.
        assertEquals("me@example.com", pref.getString("user_mail"));
        // Entry 1 of the format sheet is JPG. The mail intent carries the stored address, and A's
        // two pages arrive as a single attachment.
        sheet(1); // JPG
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(1, mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // With user_mail already set, the address prompt is skipped and the format sheet shows
        // right away.
        tap(activity, R.id.loutMailMySelf);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    /** Several documents are shared as one PDF each (the progress closes) or one ZIP of JPGs each. */
    @Test
    public void shareSeveralAsPdfOrJpg() throws IOException {
        doc("A", 2);
        doc("B", 1);
        HomeActivity activity = home();
        more(activity, "A", "B");
        tap(activity, R.id.loutShare);
        // Entry 0 is PDF. The check that follows proves that no ProgressDialog is still showing
        // once the export has finished.
        sheet(0); // PDF
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        ArrayList<Uri> pdfs = streams(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, pdfs.size());
        // One PDF per document, named after it, in selection order, so A comes first.
        assertTrue(pdfs.get(0).getPath().endsWith("A.pdf"));
        // PDFs are written to Const.FOLDERS.ROOT + "_PDF" under external storage, and the file
        // must not be empty.
        File pdfDir = new File(Environment.getExternalStorageDirectory(), Const.FOLDERS.ROOT + "_PDF");
        assertTrue(new File(pdfDir, "A.pdf").length() > 0);

        tap(activity, R.id.loutShare);
        // Entry 1 is JPG. Each document's pages go into one ZIP named after it, giving A.zip and
        // B.zip for two documents.
        sheet(1); // JPG
        ArrayList<Uri> zips = streams(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("A.zip", "B.zip"), Arrays.asList(zips.get(0).getLastPathSegment(), zips.get(1).getLastPathSegment()));
    }

    /** The more sheet and the share of a locked document ask the folder password; a wrong one is refused. */
    @Test
    public void lockedDocumentAsksPasswordForMoreAndShare() throws IOException {
        NoteGroup a = doc("A", 1);
        db.updateNoteGroupLock(a.id, 1);
        pref.setFolderPass("1234");
        HomeActivity activity = home();
        select(activity, "A");
        // Taps the more button inside loutSingleActivity, because each row has its own more button
        // as well.
        tap(activity.findViewById(R.id.loutSingleActivity), R.id.loutMoreMenu);
        type(R.id.pass_et, "0000");
        assertEquals(activity.getString(R.string.valid_pass), ShadowToast.getTextOfLatestToast());
        // After a wrong password the toast appears and the panel stays hidden.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.loutPreviewActionSet).getVisibility());
        type(R.id.pass_et, "1234");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loutPreviewActionSet).getVisibility());

        // Sharing a locked document asks for the password again, even right after the panel was
        // opened.
        tap(activity, R.id.loutShare);
        type(R.id.pass_et, "1234");
        sheet(0); // PDF: one document goes through the PDF builder
        // A single document shared as PDF goes to PdfGridCreationActivity. Several documents were
        // exported straight to a chooser in shareSeveralAsPdfOrJpg.
        assertEquals(PdfGridCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** PDF preview and PDF pages open the PDF builder with the document's pages. */
    @Test
    public void pdfPreviewAndPagesOpenPdfBuilder() throws IOException {
        NoteGroup a = doc("A", 2);
        HomeActivity activity = home();
        more(activity, "A");
        tap(activity, R.id.loutPdfPreview);
        // The preview is started for a result with request code 9320. The extras carry the page
        // paths in page order and the document's name.
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PdfGridCreationActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(9320, preview.requestCode);
        assertEquals(pages(a), preview.intent.getStringArrayListExtra("PdfPageSet"));
        assertEquals("A", preview.intent.getStringExtra("PdfFileName"));
        // Preview sends checkPdfPage false. PDF pages, below, sends true; each assertion uses the
        // opposite default, so a missing extra would fail.
        assertFalse(preview.intent.getBooleanExtra("checkPdfPage", true));

        tap(activity, R.id.loutPdfPages);
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("checkPdfPage", false));
    }

    /** AirPrint writes the document's PDF and hands it to the print manager, which prints that file. */
    @Test
    @Config(shadows = ShadowPrintManager.class)
    public void airPrintSendsPdfToPrintManager() throws IOException {
        doc("A", 2);
        HomeActivity activity = home();
        more(activity, "A");
        tap(activity, R.id.loutAirPrint);
        // AirPrint first exports the document to the same PDF folder that sharing uses.
        File pdf = new File(Environment.getExternalStorageDirectory(), Const.FOLDERS.ROOT + "_PDF/A.pdf");
        assertTrue(pdf.length() > 0);
        assertEquals(1, ShadowPrintManager.jobs.size());

        File printed = new File(activity.getCacheDir(), "printed.pdf");
        // A one-element array, because the anonymous callback below can set a captured local only
        // through an effectively final reference.
        boolean[] finished = {false};
        // Calls the adapter's onWrite as the print system would, asking for all pages to be
        // written into the cache file.
        ShadowPrintManager.jobs.get(0).onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finished[0] = true;
                    }
                });
        // onWriteFinished must be called before onWrite returns, since nothing is idled in
        // between.
        assertTrue(finished[0]);
        // The printed bytes equal the exported PDF, so the adapter copies that file unchanged.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath()));
    }

    // ---- settings, back, permissions

    /** The settings button opens the settings; their OK reloads the list. */
    @Test
    public void settingsOkReloadsList() throws IOException {
        doc("A", 1);
        HomeActivity activity = home();
        tap(activity, R.id.loutSetting);
        // The settings screen is started for a result, which is why the reload below is triggered
        // through receiveResult.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // B is created while the settings are open. Two rows after RESULT_OK therefore prove the
        // list was read from the database again.
        doc("B", 1);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, rows(activity));
    }

    /** Back at the root asks for a rating on the first exit, then shows the exit dialog. */
    @Test
    public void backAtRootRatesFirstThenAsksToExit() {
        HomeActivity activity = home();
        // The first back press at the root raises ratingCnt to 1 and shows the rating dialog.
        // Cancelling it finishes the activity.
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(1, pref.getInteger("ratingCnt"));
        rate.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());

        // The preference survives into the second activity, so this back press raises ratingCnt to
        // 2 and shows the exit dialog instead. Its yes button finishes.
        activity = home();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(2, pref.getInteger("ratingCnt"));
        exit.findViewById(R.id.txtYes).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Granting storage after tapping "File" opens the PDF picker; an interrupted request does not. */
    @Test
    public void fileButtonAfterStorageGrantOpensPdfPicker() {
        HomeActivity activity = home();
        // Permissions are denied after the activity is built, so the File button has to request
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        ((FloatingActionMenu) activity.findViewById(R.id.fabMenu)).open(false);
        tap(activity, R.id.fabFile);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // An interrupted request answers with empty arrays, which are ignored.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant is made in the shadow before the result is delivered, so a later permission
        // check by the activity also passes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started with request code 514 and wrapped in a chooser whose inner intent
        // asks for PDFs.
        assertEquals(514, picker.requestCode);
        assertEquals("application/pdf", picker.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }
}
