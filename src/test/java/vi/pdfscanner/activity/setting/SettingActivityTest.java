/*
 * Tests SettingActivity's panels: the scan switches, gallery mode's effect on the home screen, the
 * default filter and page size, the app-lock PIN, the fingerprint row, the folder password and the
 * link rows. typePin clicks keypad views found by their digit tags and then advances the clock
 * past the 200 ms clear delay. passwordDialog taps a row and takes the newest dialog, and typeOk
 * fills a field and presses the positive button before idling. State is checked both on screen and
 * through Preference.
 */
package vi.pdfscanner.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vi.pdfscanner.PDFGridCreator.Activity.PDFPageSizeActivity;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.note.HomeActivity;
import vi.pdfscanner.customGallery.ImagesSelectorActivity;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.views.SwitchButton;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * A fresh activity each call, so reopening shows only what was stored.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void idle() {
        // Runs tasks waiting on the main looper, such as work posted by dialog button handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types digits on the lock dialog's keypad; a wrong PIN is cleared 200 ms later. */
    public static void typePin(Dialog dialog, String pin) {
        for (char c : pin.toCharArray()) {
            // Keys are found by a tag equal to the digit; a character with no key gives null and a
            // NullPointerException.
            dialog.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
        }
        // 250 ms passes the 200 ms delay, so a wrong PIN is cleared before the next digits are
        // typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** A wrong PIN leaves the lock dialog up; the right one closes it. */
    public static void wrongThenRight(Dialog dialog, String wrong, String right) {
        typePin(dialog, wrong);
        assertTrue(dialog.isShowing());
        typePin(dialog, right);
        assertFalse(dialog.isShowing());
    }

    static String lockText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.description)).getText().toString();
    }

    private static MaterialDialog passwordDialog(Activity activity, int row) {
        activity.findViewById(row).performClick();
        // The newest shown dialog; the cast fails if the row opened some other dialog type.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(MaterialDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Types into one field, then presses OK. */
    private static void typeOk(MaterialDialog dialog, int id, String text) {
        type(dialog, id, text);
        ok(dialog);
    }

    private static void ok(MaterialDialog dialog) {
        // Idling afterwards lets handlers posted by the click run before the caller's assertions.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Each scan switch shows and stores the same state after a tap on its row (B12). */
    @Test
    public void scanSwitchesStoreWhatTheyShow() {
        SettingActivity activity = open();
        // The scan row opens the panel holding the switches.
        activity.findViewById(R.id.loutScan).performClick();
        Preference preference = new Preference(activity);
        // Each pair is a row id and its switch id, matched by index with keys and defaults.
        int[][] rows = {{R.id.loutAutoCrop, R.id.autoCrop_button}, {R.id.loutPreviewMode, R.id.preview_btn},
                {R.id.loutCameraMode, R.id.camera_button}, {R.id.loutGalleryMode, R.id.gallery_button},
                {R.id.loutSaveToAlbum, R.id.autoSave_button}};
        String[] keys = {"autoCrop", "preview_mode", "camera_mode", "gallery_mode", "autoSave_mode"};
        boolean[] defaults = {true, true, false, false, false};
        for (int i = 0; i < keys.length; i++) {
            SwitchButton sw = activity.findViewById(rows[i][1]);
            // The key is the failure message, so a failing check names the switch.
            assertEquals(keys[i], defaults[i], sw.isChecked());
            activity.findViewById(rows[i][0]).performClick();
            assertEquals(keys[i], !defaults[i], sw.isChecked());
            // After the tap the shown state is the opposite of the default, so reading with that
            // default matches only if the new value was really written.
            assertEquals(keys[i], sw.isChecked(), preference.getBoolean(keys[i], defaults[i]));
        }
        // Opened again, the screen shows what was stored.
        assertTrue(((SwitchButton) open().findViewById(R.id.gallery_button)).isChecked());
    }

    /** With gallery mode on, the home screen's gallery button opens the system picker, not the in-app one. */
    @Test
    public void galleryModeChangesHomePath() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // By default the gallery button opens the in-app picker.
        home.findViewById(R.id.fabGallery).performClick();
        assertEquals(ImagesSelectorActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        SettingActivity activity = open();
        activity.findViewById(R.id.loutScan).performClick();
        activity.findViewById(R.id.loutGalleryMode).performClick();
        // The same home instance is used, so the preference must be read when the button is
        // clicked.
        home.findViewById(R.id.fabGallery).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        // The started intent is a chooser wrapping ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** The default filter picked in the dialog is shown and stored as filter_name. */
    @Test
    public void defaultFilterDialogSetsFilterName() {
        SettingActivity activity = open();
        activity.findViewById(R.id.loutScan).performClick();
        activity.findViewById(R.id.loutFilterMode).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item at position 4 is expected to be the filter whose name is checked below.
        shadowOf(list).performItemClick(4);
        assertEquals("Xerox", new Preference(activity).getString("filter_name", "Original"));
        assertEquals("Xerox", ((TextView) activity.findViewById(R.id.tv_filter_name)).getText().toString());
    }

    /** The page-size row opens the picker for single pages and then shows the size chosen. */
    @Test
    public void pageSizeRowShowsChosenSize() {
        SettingActivity activity = open();
        TextView size = activity.findViewById(R.id.txtPageSize);
        // A4 is the shown default; position 5 in the picker is expected to be Letter.
        assertEquals("A4", size.getText().toString());
        activity.findViewById(R.id.loutPdfSize).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PDFPageSizeActivity.class.getName(), started.getComponent().getClassName());

        PDFPageSizeActivity picker = Robolectric.buildActivity(PDFPageSizeActivity.class, started).setup().get();
        ListView list = picker.findViewById(R.id.pageSizeList);
        shadowOf(list).performItemClick(5);
        // The picker's result code and intent are fed back to the settings screen as its result.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Letter", size.getText().toString());
    }

    /** Set a PIN twice (a wrong confirmation is refused), change it (old first), turn the lock off. */
    @Test
    public void appLockSetChangeAndOff() {
        SettingActivity activity = open();
        Preference preference = new Preference(activity);
        activity.findViewById(R.id.loutSecurity).performClick();
        SwitchButton lockSwitch = activity.findViewById(R.id.appLock_button);

        activity.findViewById(R.id.loutAppLock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first PIN moves the dialog to the verify prompt; a wrong confirmation keeps it open,
        // the right one enables the lock.
        typePin(dialog, "1234");
        assertEquals("Verify Your Pin", lockText(dialog));
        wrongThenRight(dialog, "1235", "1234");
        assertTrue(lockSwitch.isChecked());
        assertTrue(preference.isAppLock());
        assertEquals("1234", preference.getAppPin());
        // The change-PIN row shows only while the lock is on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loutChangeAppLock).getVisibility());

        activity.findViewById(R.id.loutChangeAppLock).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enter Your Old Pin", lockText(dialog));
        // A wrong old PIN keeps the old-PIN prompt; then the old PIN, the new one and its
        // confirmation close the dialog.
        typePin(dialog, "9999");
        assertEquals("Enter Your Old Pin", lockText(dialog));
        typePin(dialog, "1234");
        typePin(dialog, "5678");
        typePin(dialog, "5678");
        assertFalse(dialog.isShowing());
        assertEquals("5678", preference.getAppPin());

        // Tapping the lock row while it is on asks for the current PIN; the old one is refused,
        // the new one turns the lock off and hides the change row.
        activity.findViewById(R.id.loutAppLock).performClick();
        wrongThenRight(ShadowDialog.getLatestDialog(), "1234", "5678");
        assertFalse(lockSwitch.isChecked());
        assertFalse(preference.isAppLock());
        assertEquals(View.GONE, activity.findViewById(R.id.loutChangeAppLock).getVisibility());
    }

    /** Without fingerprint hardware the row stays hidden; a tap keeps the switch off and says why. */
    @Test
    public void touchIdWithoutHardwareStaysOff() {
        // The app lock is on before opening, and the row is still hidden without fingerprint
        // hardware.
        new Preference(RuntimeEnvironment.getApplication()).setAppLock(true);
        SettingActivity activity = open();
        activity.findViewById(R.id.loutSecurity).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.loutTouchId).getVisibility());

        // performClick works on a hidden view, so the click handler still runs.
        activity.findViewById(R.id.loutTouchId).performClick();
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enable fingerprint from settings",
                ((TextView) notice.findViewById(R.id.description)).getText().toString());
        assertFalse(((SwitchButton) activity.findViewById(R.id.touchId_button)).isChecked());
        assertFalse(new Preference(activity).isFingerPrintLock());
        ok(notice);
        // Pressing OK on the notice is expected to start an activity for request code 291.
        assertEquals(291, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** Folder password: set (twice), change (old first), turn off: every document unlocked, back gives RESULT_OK. */
    @Test
    public void folderPasswordSetChangeOff() {
        // Two groups, so turning the password off can be checked to unlock each of them.
        NoteGroup a = DBManager.getInstance().createNoteGroup("A", "01/01/2024 10:00");
        NoteGroup b = DBManager.getInstance().createNoteGroup("B", "01/01/2024 10:00");
        SettingActivity activity = open();
        Preference preference = new Preference(activity);
        activity.findViewById(R.id.loutSecurity).performClick();

        MaterialDialog dialog = passwordDialog(activity, R.id.loutPassWord);
        type(dialog, R.id.pass_et, "abc");
        // A mismatched confirmation shows a toast and leaves the dialog open, so the same dialog
        // is retried.
        typeOk(dialog, R.id.con_pass_et, "abd");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        typeOk(dialog, R.id.con_pass_et, "abc");
        assertTrue(preference.isFolderLock());
        assertEquals("abc", preference.getFolderPass());
        assertEquals(activity.getString(R.string.turn_off_password_protection),
                ((TextView) activity.findViewById(R.id.tv_onPass)).getText().toString());
        // Both groups are locked directly in the database, so the later checks show the turn-off
        // clears every lock.
        DBManager.getInstance().updateNoteGroupLock(a.id, 1);
        DBManager.getInstance().updateNoteGroupLock(b.id, 1);

        dialog = passwordDialog(activity, R.id.loutChangePass);
        type(dialog, R.id.old_pass_et, "xyz");
        type(dialog, R.id.pass_et, "new");
        typeOk(dialog, R.id.con_pass_et, "new");
        // A wrong old password is refused with a toast; fixing only the old field succeeds because
        // the other fields keep their text.
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        typeOk(dialog, R.id.old_pass_et, "abc");
        assertEquals("new", preference.getFolderPass());

        dialog = passwordDialog(activity, R.id.loutPassWord);
        // The password is now "new", so "abc" leaves the lock on.
        typeOk(dialog, R.id.old_pass_et, "abc");
        assertTrue(preference.isFolderLock());
        typeOk(dialog, R.id.old_pass_et, "new");
        assertFalse(preference.isFolderLock());
        assertEquals(0, DBManager.getInstance().getNoteGroup(a.id).lock);
        assertEquals(0, DBManager.getInstance().getNoteGroup(b.id).lock);

        activity.onBackPressed(); // security panel -> main panel
        // The second back finishes the screen with RESULT_OK.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Share app, more apps, rate us and privacy policy start their intents. */
    @Test
    public void linkRowsStartTheirIntents() {
        SettingActivity activity = open();
        activity.findViewById(R.id.lout_fnd).performClick();
        // Sharing starts a chooser wrapping ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        activity.findViewById(R.id.loutMoreApps).performClick();
        // The more-apps link's data is expected to carry the dev_name string as its id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .contains("id=" + activity.getString(R.string.dev_name)));
        activity.findViewById(R.id.loutRateUs).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        activity.findViewById(R.id.loutPolicy).performClick();
        assertEquals(activity.getString(R.string.policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        // All four started intents have been read, so the queue must be empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
