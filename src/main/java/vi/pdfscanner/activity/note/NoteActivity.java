/*
 * Shows the pages of one note group and turns the user's taps into calls on a NotePresenter, which
 * this activity creates and registers as its ViewCallback. Header buttons, the selection bar, a
 * popup list and a two-list options dialog each map positions or clicks to presenter actions such
 * as share, mail, rename, delete, print, or copying and moving through a FolderPicker. Selection
 * mode swaps the main toolbar for the selection layouts, and updateSelectionCount keeps the
 * counter, the Select All label and the button colors in step. Capture and import flows run
 * through a chain of activities keyed by request codes in onActivityResult, carrying the wrapped
 * group and image paths until pages are imported. The wasPaused flag and the stored dialog link
 * pausing to the lock dialog shown on resume.
 */
package vi.pdfscanner.activity.note;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import tutorial.TutorialView;

import com.mivevo.camera.activity.CameraActivity;
import com.mivevo.document.scanner.R;
import com.github.clans.fab.FloatingActionMenu;

import compat.ContextUtils;

import data.DbHelper;

import java.io.IOException;
import java.util.ArrayList;

import notes.FolderPicker;
import notes.NotePresenter;

import helper.ActionHelper;

import vi.pdfscanner.activity.idCard.IdCardActivity;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.db.models.NoteGroup;

import util.PageImportTask;
import util.TempCache;
import util.Preferences;
import util.DialogHelper;
import util.UriImportTask;

import widget.ListPopup;

public class NoteActivity extends BaseActivity implements NotePresenter.ViewCallback, FolderPicker.Listener {

    /**
     * Created in initViews; the share paths go through its perform method rather than calling the
     * presenter directly.
     */
    public ActionHelper actionHelper;
    public Preferences prefs;
    /**
     * Created in initViews with this activity as its callback; owns the adapter, the overlay
     * views, the selection state and the camera file that this class reads and resets.
     */
    public NotePresenter presenter;
    /**
     * Dialog handed back by the lock dialog through setDialog; onPause dismisses it so it does not
     * outlive the visible window.
     */
    public Dialog dialog;
    /**
     * Holds only the most recently created tutorial; dispatchTouchEvent dismisses it on the next
     * touch.
     */
    public TutorialView tutorial;
    /**
     * singleActivityLayout and selectionLayout are shown together in selection mode, while
     * moveLayout is visible only while the folder picker is running.
     */
    public LinearLayout singleActivityLayout, selectionLayout, moveLayout;
    public RelativeLayout mainToolbar;
    public ImageView ic_delete, ic_mail, ic_share, ic_batchEdit, ic_more;
    public TextView tv_selectionCount, tv_batchEdit, tv_share, tv_mail, tv_delete, tv_more, tv_cancel, tv_select;
    /**
     * Its folderIds and folderNames lists are used here as parallel stacks; this class pops them
     * on back and rebuilds them in resetFolderNavigation.
     */
    public FolderPicker folderNavigator;
    public FloatingActionMenu fabMenu;
    public ListPopup popupMenu;
    /**
     * Set on every pause and cleared when control returns from something this activity started
     * (activity results, permission results, a batch share), so onResume asks for the lock only
     * after other pauses.
     */
    public boolean wasPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_group);
        // Cleared here and again in onDestroy, so nothing left by an earlier instance is visible
        // to this one.
        TempCache.clear();
        initViews();
        fabMenu.setClosedOnTouchOutside(true);

        // FLAG_SECURE stops screenshots and keeps the window content off non-secure displays while
        // the lock setting is on.
        if (prefs.isLockEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        findViewById(R.id.loutBack).setOnClickListener(this::onBackClick);
        findViewById(R.id.loutEditFolderName).setOnClickListener(this::onEditFolderNameClick);
        findViewById(R.id.loutHeaderPDF).setOnClickListener(this::onPdfClick);
        findViewById(R.id.loutHeaderShare).setOnClickListener(this::onHeaderShareClick);
        findViewById(R.id.loutMore).setOnClickListener(this::onMoreClick);
        tv_cancel.setOnClickListener(this::onCancelSelectionClick);
        tv_select.setOnClickListener(this::onSelectAllClick);
        findViewById(R.id.loutMailSingle).setOnClickListener(this::onMailSingleClick);
        findViewById(R.id.loutShareSingle).setOnClickListener(this::onShareSingleClickAction);
        findViewById(R.id.loutDelete).setOnClickListener(this::onDeleteClick);
        findViewById(R.id.loutSingleMore).setOnClickListener(this::onSingleMoreClick);
        findViewById(R.id.loutBatchEdit).setOnClickListener(this::onBatchEditClick);
        findViewById(R.id.fabCamera).setOnClickListener(this::onCameraClick);
        findViewById(R.id.fabGallery).setOnClickListener(this::onGalleryClick);
    }

    /**
     * Static accessor used by the anonymous UriImportTask listener in onActivityResult to reach
     * this activity's presenter.
     */
    public static NotePresenter getPresenter(NoteActivity activity) {
        return activity.presenter;
    }

    /**
     * Static accessor used by the same listener to read preview_mode from this activity's
     * preferences.
     */
    public static Preferences getPrefs(NoteActivity activity) {
        return activity.prefs;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TempCache.clear();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onEditFolderNameClick(View view) {
        presenter.renameGroup();
    }

    private void onHeaderShareClick(View view) {
        onShareClick();
    }

    private void onMoreClick(View view) {
        // The options dialog is built from every path in the group; showOptionsDialog returns
        // without showing anything when that list is empty.
        showOptionsDialog(presenter.getAllPaths());
    }

    private void onPdfClick(View view) {
        presenter.openPdfPreview();
    }

    /**
     * Opens the popup of actions for the current selection and does nothing when no page is
     * selected.
     */
    private void onSingleMoreClick(View view) {
        if (presenter.getSelectedPaths().size() == 0) return;
        if (presenter.isSelectionEmpty()) return;

        // Positions here must match the index checks in onMoreItemSelected: 0 Copy, 1 Move,
        // through 7 Share.
        String[] entries = {
                "Copy", "Move",
                "Save to Gallery", "Mail to Myself", "AirPrint",
                "PDF Preview", "PDF Pages", "Share"
        };

        popupMenu.setItems(null, entries, true, this::onMoreItemSelected);
        // Anchored to the selection bar's More button at its bottom-end, with no offset.
        popupMenu.showAtLocation(findViewById(R.id.loutSingleMore), Gravity.END | Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only one index check can match. Example: index 1 (Move) calls openFolder(0, selected ids,
     * true), and index 0 (Copy) does the same with move set to false.
     */
    private void onMoreItemSelected(int which) {
        // The popup is dismissed before any action runs, so the folder picker or a share screen is
        // never opened beneath it.
        popupMenu.dismiss();

        if (which == 0) openFolder(0, presenter.getSelectedIds(), false);
        if (which == 1) openFolder(0, presenter.getSelectedIds(), true);
        if (which == 2) presenter.saveToGallery();
        if (which == 3) presenter.mailToMyself();
        if (which == 4) presenter.print();
        if (which == 5) presenter.openPdfPreview();
        if (which == 6) presenter.openPdfPages();

        if (which == 7) {
            // shareSelected shares the selection only in selection mode and otherwise shares every
            // page of the group.
            actionHelper.perform(this::shareSelected);
        }
    }

    private void onBatchEditClick(View view) {
        presenter.batchEdit(presenter.getSelectedPaths());
    }

    private void onDeleteClick(View view) {
        presenter.deletePages(presenter.getSelectedPaths());
    }

    /**
     * hasPermissions returns true when the permission is missing, so on API 23 and above a missing
     * camera permission is requested with code 1 and onRequestPermissionsResult continues the
     * flow; otherwise the camera opens at once.
     */
    private void onCameraClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {

            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

        } else {
            fabMenu.h(true);
            // When camera_mode is false or unset the presenter's default camera opens; when it is
            // true the custom camera opens.
            if (!prefs.getBoolean("camera_mode", false))
                presenter.openCamera();
            else
                presenter.openCustomCamera();
        }
    }

    private void onGalleryClick(View view) {
        fabMenu.h(true);
        presenter.importFromGallery();
    }

    /**
     * The label text itself serves as the toggle state. Example: with 5 pages and the label
     * "Select All", all 5 are selected and updateSelectionCount(5) keeps "Deselect All", since 5
     * equals the item count.
     */
    private void onSelectAllClick(View view) {
        if (tv_select.getText().toString().equals("Deselect All")) {
            presenter.adapter.selectAll(false);
            tv_select.setText("Select All");
            updateSelectionCount(0);
        } else {
            presenter.adapter.selectAll(true);
            tv_select.setText("Deselect All");
            updateSelectionCount(presenter.adapter.getItemCount());
        }
    }

    /**
     * Reverses handleToolbarAction case 1: clears the count and selection, leaves selection mode
     * and brings back the main toolbar.
     */
    private void onCancelSelectionClick(View view) {
        updateSelectionCount(0);
        presenter.adapter.clearSelection();
        presenter.setSelectionMode(false);
        selectionLayout.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);
        singleActivityLayout.setVisibility(View.GONE);
        fabMenu.y(true);
    }

    private void onMailSingleClick(View view) {
        // Mails the selected pages, or does nothing when the selection is empty.
        if (presenter.isSelectionEmpty()) return;
        presenter.sendPages(presenter.getSelectedPaths(), "mail");
    }

    private void onShareSingleClickAction(View view) {
        if (presenter.isSelectionEmpty()) return;
        // Shares the selected pages through actionHelper; shareAfterBatch clears wasPaused first
        // so coming back from the share target does not prompt for the lock.
        actionHelper.perform(this::shareAfterBatch);
    }

    private void initViews() {
        singleActivityLayout = findViewById(R.id.loutSingleActivity);
        mainToolbar = findViewById(R.id.main_toolbar1);
        selectionLayout = findViewById(R.id.selection_ly);
        moveLayout = findViewById(R.id.move_layout);

        ic_share = findViewById(R.id.ic_share);
        ic_mail = findViewById(R.id.ic_mail);
        ic_batchEdit = findViewById(R.id.ic_batchEdit);
        ic_delete = findViewById(R.id.ic_delete);
        ic_more = findViewById(R.id.ic_more);

        tv_share = findViewById(R.id.tv_share);
        tv_mail = findViewById(R.id.tv_mail);
        tv_batchEdit = findViewById(R.id.tv_batchEdit);
        tv_delete = findViewById(R.id.tv_delete);
        tv_more = findViewById(R.id.tv_more);
        tv_selectionCount = findViewById(R.id.tv_selection_count);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_select = findViewById(R.id.tv_select);

        fabMenu = findViewById(R.id.fabMenu);
        // One popup instance is reused for each selection More menu; onSingleMoreClick replaces
        // its items every time.
        popupMenu = new ListPopup(this, false);

        // Created before the helpers, folder picker and presenter below, because each of them
        // takes these preferences.
        prefs = new Preferences(this);
        actionHelper = new ActionHelper(this, prefs);
        folderNavigator = new FolderPicker(this, prefs, this);

        presenter = new NotePresenter(this, prefs);
        // After this call the presenter can drive the ViewCallback methods of this activity, such
        // as showSelectionBar and updateSelectionCount.
        presenter.setCallback(this);
    }

    /**
     * Callback for the lock dialog; only the dialog is kept, so onPause can dismiss it, and the
     * which label is not stored.
     */
    private void setDialog(Dialog dialog, String which) {
        this.dialog = dialog;
    }

    private void shareAllNotes() {
        // Shares every page path in the group, whether or not any pages are selected.
        presenter.sendPages(presenter.getAllPaths(), "share");
    }

    private void shareAfterBatch() {
        // Cleared before sending so the pause caused by the share target is not treated as leaving
        // the app.
        wasPaused = false;
        presenter.sendPages(presenter.getSelectedPaths(), "share");
    }

    private void shareSelected() {
        if (presenter.isSelectionMode())
            presenter.sendPages(presenter.getSelectedPaths(), "share");
        else
            presenter.sendPages(presenter.getAllPaths(), "share");
    }

    public void onShareClick() {
        // An empty group shares nothing and leaves actionHelper untouched.
        if (presenter.isGroupEmpty()) return;

        actionHelper.perform(this::shareAllNotes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lock dialog is shown only after a pause that was not cleared by a result, when
        // LockState reports locked and the lock preference is on.
        if (wasPaused) {
            if (!lock.LockState.isUnlocked(this)) {
                // The flag is reset only on the locked path, so each pause requests the dialog
                // once; when the state is unlocked the flag stays set.
                wasPaused = false;
                if (prefs != null && prefs.isLockEnabled())
                    DialogHelper.getInstance().showLockDialog(this, this::setDialog);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set after the superclass call; every path that returns control to this activity clears
        // it again before onResume runs.
        wasPaused = true;
        // Dismisses the DialogHelper dialogs and the stored lock dialog so none remain while the
        // activity is in the background.
        DialogHelper.dismissAll(this);
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Creates and shows two tutorials, one anchored on the More button and one on temp_image, each
     * passed its own preference key.
     */
    public void showTutorials() {
        tutorial = DialogHelper.getInstance()
                .createTutorial(this,
                        findViewById(R.id.loutMore),
                        "Find out some more \n advanced features",
                        "share_pref");
        tutorial.show();

        // Overwrites the field, so dispatchTouchEvent can later dismiss only this second tutorial.
        tutorial = DialogHelper.getInstance()
                .createTutorial(this,
                        findViewById(R.id.temp_image),
                        "Try to put some signatures,\nrecognize text & edit document",
                        "edit_pref");
        tutorial.show();
    }

    /**
     * Stores folderId under not_movable_folder_id before starting the picker; the callers in this
     * class always pass 0. The fab menu stays hidden until resetFolderNavigation or a back step at
     * the root shows it again.
     */
    public void openFolder(int folderId, ArrayList<Integer> notes, boolean move) {
        prefs.putInt("not_movable_folder_id", folderId);
        folderNavigator.start(notes, move);
        fabMenu.setVisibility(View.GONE);
        moveLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFolderBack() {
        if (moveLayout.getVisibility() == View.VISIBLE) {
            // A nonzero current folder means the stacks hold at least the root plus this folder.
            // Example: ids [0, 7] and names [Home, Docs] become [0] and [Home], the title becomes
            // Home and folder 0 loads.
            if (folderNavigator.currentFolderId != 0) {
                folderNavigator.folderIds.remove(folderNavigator.folderIds.size() - 1);
                folderNavigator.folderNames.remove(folderNavigator.folderNames.size() - 1);
                String s = folderNavigator.folderNames.get(folderNavigator.folderNames.size() - 1);

                folderNavigator.setTitle(s);
                folderNavigator.loadFolder(folderNavigator.folderIds.get(folderNavigator.folderIds.size() - 1));
            } else {
                // At the root, back leaves the picker altogether and also ends selection mode,
                // clearing the selection.
                fabMenu.setVisibility(View.VISIBLE);
                moveLayout.setVisibility(View.GONE);
                showSelectionBar(false);
                presenter.setSelectionMode(false);
                presenter.adapter.clearSelection();
            }
        }
    }

    // intoarce true daca lipseste vreo permisiune
    public final boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or permission array, nothing is checked and the
        // result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextUtils.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Stops at the first permission that is not granted.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared because the system permission dialog paused the activity, and that pause should
        // not trigger the lock dialog.
        wasPaused = false;
        // The arrays are empty when the request is interrupted, so there is nothing to act on.
        if (permissions.length == 0 || grantResults.length == 0) return;

        // Only the first entry is read, since onCameraClick requests a single permission.
        if (permissions[0].equals(Manifest.permission.CAMERA)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                presenter.openCamera();
            else if (!shouldShowRequestPermissionRationale(permissions[0]))
                DialogHelper.getInstance().showPermissionDialog(this, "done");
        }
    }

    /**
     * The argument is the list of page paths and is only checked for emptiness; the dialog title
     * comes from the group's name.
     */
    public void showOptionsDialog(ArrayList<String> groupName) {
        if (groupName.size() <= 0) return;

        // The int arrays are passed beside the string arrays of equal length: six entries in merge
        // and mergeString, five in mergeFile and mergeSpecial.
        int[] merge = {
                2131230933,
                2131230982,
                2131230939,
                2131230915,
                2131230924,
                2131230918
        };

        String[] mergeString = {
                getResources().getString(R.string.import_from_gallery),
                getResources().getString(R.string.share),
                getResources().getString(R.string.email),
                getResources().getString(R.string.collage),
                getResources().getString(R.string.batch_edit),
                getResources().getString(R.string.lbl_delete)};

        int[] mergeFile = {
                2131230923,
                2131230909,
                2131230977,
                2131230940,
                2131230966};

        String[] mergeSpecial = {
                getResources().getString(R.string.Rename),
                getResources().getString(R.string.select),
                getResources().getString(R.string.save_to_gallery),
                getResources().getString(R.string.email_to_myself),
                getResources().getString(R.string.air_print)};

        // The six cases in handleSelectionAction follow mergeString's order, and the five in
        // handleToolbarAction follow mergeSpecial's order.
        DialogHelper.getInstance().showGroupOptions(this, presenter.getNoteGroup().name, mergeString, merge, mergeSpecial, mergeFile,
                this::handleSelectionAction, this::handleToolbarAction);
    }

    private void handleSelectionAction(int index) {
        switch (index) {
            case 0:
                presenter.importFromGallery();
                break;

            case 1:
                onShareClick();
                break;

            case 2:
                // Mail-all returns early for an empty group, matching onShareClick's check in case
                // 1.
                if (presenter.isGroupEmpty()) return;
                presenter.sendPages(presenter.getAllPaths(), "mail");
                break;

            // The entry at this position is labelled collage and opens the PDF pages view.
            case 3:
                presenter.openPdfPages();
                break;

            case 4:
                presenter.batchEditAll();
                break;

            case 5:
                presenter.deleteGroup();
                break;
        }
    }

    private void handleToolbarAction(int index) {
        switch (index) {
            case 0:
                presenter.renameGroup();
                break;

            // Enters selection mode with a zero count: the same layout as showSelectionBar(true),
            // plus the count and label reset.
            case 1:
                updateSelectionCount(0);
                presenter.setSelectionMode(true);
                selectionLayout.setVisibility(View.VISIBLE);
                mainToolbar.setVisibility(View.GONE);
                singleActivityLayout.setVisibility(View.VISIBLE);
                fabMenu.o(true);
                break;

            case 2:
                presenter.saveToGallery();
                break;

            case 3:
                presenter.mailToMyself();
                break;

            case 4:
                presenter.print();
                break;
        }
    }

    /* ------------------------------------------------------------------ */
    /* Resultatul importurilor de grupuri (folosite in onActivityResult).   */
    /* ------------------------------------------------------------------ */
    private void onGroupImported(NoteGroup group, ArrayList<String> paths) {
        // Sets the group's state to 0 before the presenter receives the new paths;
        // onGalleryGroupImported below does the same for gallery imports.
        DbHelper.getInstance().setGroupState(group.id, 0);
        presenter.onPagesImported(group, paths);
    }

    private void onGalleryGroupImported(NoteGroup group, ArrayList<String> paths) {
        DbHelper.getInstance().setGroupState(group.id, 0);
        presenter.onPagesImported(group, paths);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results are delivered before onResume, so clearing the flag here stops the screens
            // this activity launched from triggering the lock.
            wasPaused = false;
            // Runs for every result, whatever the request code, before the branches below.
            if (presenter.adapter != null) presenter.adapter.refresh();

            // Camera result: on success the captured file goes to ScannerActivity. On any other
            // result the file is deleted once, and the reference is dropped only after the delete
            // succeeds.
            if (requestCode == 39177) {
                if (resultCode == RESULT_OK) {
                    if (presenter.cameraFile != null) {
                        Intent scanner = new Intent(this, ScannerActivity.class);
                        scanner.putExtra(NoteGroup.class.getSimpleName(),
                                parcel.ParcelHelper.wrap(presenter.getNoteGroup()));
                        scanner.putExtra("path", presenter.cameraFile.getAbsolutePath());
                        scanner.putExtra("originPicturePath", presenter.cameraFile.getAbsolutePath());
                        scanner.putExtra("inputType", "camera");
                        startActivityForResult(scanner, 4660);
                    }
                } else {
                    if (presenter.cameraFile != null && presenter.cameraFile.exists()) {
                        if (presenter.cameraFile.delete()) {
                            presenter.cameraFile = null;
                        }
                    }
                }
            }

            // When IdCardActivity returns OK, the camera reopens in id-card mode with the same
            // type name, and its result re-enters the 4112 branch.
            if (requestCode == 4661 && resultCode == RESULT_OK) {
                if (data != null) {
                    Intent takeImage = new Intent(this, CameraActivity.class);
                    takeImage.putExtra("signFlag", false);
                    takeImage.putExtra("editMode", false);
                    takeImage.putExtra("id_type_name", data.getStringExtra("id_type_name"));
                    takeImage.putExtra("isIdCardMode", true);
                    startActivityForResult(takeImage, 4112);
                }
            }

            // The mode extra chooses the route: batch goes to preview or direct import, single to
            // ScannerActivity, id_card to IdCardActivity; a null mode only shows a toast.
            if (requestCode == 4112 && resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<String> pathArrayList = data.getStringArrayListExtra("uri_new");
                    String mode1 = data.getStringExtra("mode");
                    String id_type_name = data.getStringExtra("id_type_name");
                    String filter_name = data.getStringExtra("filterName");
                    // autoCrop defaults to true when the extra is absent.
                    boolean autoCrop = data.getBooleanExtra("autoCrop", true);

                    if (mode1 == null) {
                        Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_LONG).show();
                    } else if (mode1.equals("batch")) {
                        // preview_mode defaults to true; preview results come back on 8217, while
                        // direct import runs PageImportTask on the thread pool and reports to
                        // onGroupImported.
                        if (prefs.getBoolean("preview_mode", true)) {
                            Intent takeImage = new Intent(this, ScannerViewActivity.class);
                            takeImage.putExtra(NoteGroup.class.getSimpleName(),
                                    parcel.ParcelHelper.wrap(presenter.getNoteGroup()));
                            takeImage.putExtra("pathArrayList", pathArrayList);
                            takeImage.putExtra("filterName", filter_name);
                            takeImage.putExtra("autoCrop", autoCrop);
                            takeImage.putExtra("inputType", "camera");
                            startActivityForResult(takeImage, 8217);
                        } else {
                            new PageImportTask(this,
                                    presenter.getNoteGroup(),
                                    pathArrayList,
                                    "camera",
                                    filter_name,
                                    autoCrop,
                                    this::onGroupImported).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else if (mode1.equals("single")) {
                        Intent scanner = new Intent(this, ScannerActivity.class);
                        scanner.putExtra(NoteGroup.class.getSimpleName(),
                                parcel.ParcelHelper.wrap(presenter.getNoteGroup()));
                        // Only the first path is used; an absent path list throws here, and the
                        // outer catch turns that into the generic toast.
                        scanner.putExtra("path", pathArrayList.get(0));
                        scanner.putExtra("originPicturePath", pathArrayList.get(0));
                        scanner.putExtra("inputType", "camera");
                        startActivityForResult(scanner, 4660);
                    } else if (mode1.equals("id_card")) {
                        Intent scanner = new Intent(this, IdCardActivity.class);
                        scanner.putExtra(NoteGroup.class.getSimpleName(),
                                parcel.ParcelHelper.wrap(presenter.getNoteGroup()));
                        scanner.putExtra("pathArrayList", pathArrayList);
                        scanner.putExtra("inputType", "camera");
                        scanner.putExtra("id_type_name", id_type_name);
                        startActivityForResult(scanner, 4661);
                    }
                }
            }

            // Preview edits go back to CameraActivity in edit mode along with the size and index
            // extras, so the next camera result again arrives on 4112.
            if (requestCode == 8217 && resultCode == RESULT_OK) {
                if (data != null) {
                    // bitmapSizeList falls back to 0 when the extra is missing.
                    final int bitmapSizeList = data.getIntExtra("bitmapSizeList", 0);
                    ArrayList<Integer> integerArrayList = data.getIntegerArrayListExtra("integerArrayList");
                    final ArrayList<String> pathArrayList = data.getStringArrayListExtra("pathArrayList");
                    Intent takeImage = new Intent(this, CameraActivity.class);
                    takeImage.putExtra("signFlag", false);
                    takeImage.putExtra("editMode", true);
                    takeImage.putExtra("bitmapSizeList", bitmapSizeList);
                    takeImage.putExtra("integerArrayList", integerArrayList);
                    takeImage.putExtra("pathArrayList", pathArrayList);
                    startActivityForResult(takeImage, 4112);
                }
            }

            // Gallery picker result: one picked path is imported directly, while two or more use
            // the filter and autoCrop preferences (defaults Original and true).
            if (requestCode == 2313 && resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<String> mSelected = data.getStringArrayListExtra("selector_results");
                    if (mSelected != null) {
                        if (mSelected.size() == 1) {
                            try {
                                presenter.importImage(mSelected.get(0), "gallery");
                            } catch (IOException e) {
                                e.printStackTrace();
                                // After a failed single import, the import error dialog appears
                                // when StorageCheck reports storage unavailable; otherwise a
                                // no-image toast appears.
                                if (!device.StorageCheck.isAvailable()) {
                                    DialogHelper.getInstance()
                                            .showImportError(this, (dialog, which) -> dialog.dismiss());
                                } else {
                                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            String filter_name = prefs.getString("filter_name", "Original");
                            boolean autoCrop = prefs.getBoolean("autoCrop", true);

                            if (prefs.getBoolean("preview_mode", true)) {
                                Intent takeImage = new Intent(this, ScannerViewActivity.class);
                                takeImage.putExtra(NoteGroup.class.getSimpleName(),
                                        parcel.ParcelHelper.wrap(presenter.getNoteGroup()));
                                takeImage.putExtra("pathArrayList", mSelected);
                                takeImage.putExtra("filterName", filter_name);
                                takeImage.putExtra("autoCrop", autoCrop);
                                takeImage.putExtra("inputType", "gallery");
                                // Started with startActivity rather than for a result, so no
                                // branch here receives the preview's outcome;
                                // overridePendingTransition(0, 0) turns off the transition
                                // animation.
                                startActivity(takeImage);
                                overridePendingTransition(0, 0);
                            } else {
                                new PageImportTask(this,
                                        presenter.getNoteGroup(),
                                        mSelected,
                                        "gallery",
                                        filter_name,
                                        autoCrop,
                                        this::onGalleryGroupImported).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    } else {
                        // A result with no selector_results list is treated as nothing picked.
                        Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            if (requestCode == 513 && resultCode == RESULT_OK) {
                if (data != null) {
                    // UriImportTask receives the whole result intent and the "jpg" argument and
                    // reports back through the listener below on the thread pool.
                    new UriImportTask(this, data, "jpg", new UriImportTask.Listener() {
                        // Same steps as onGroupImported, reached through getPresenter because this
                        // code runs in the anonymous listener.
                        private void importGroup(NoteGroup group, ArrayList<String> paths) {
                            DbHelper.getInstance().setGroupState(group.id, 0);
                            getPresenter(NoteActivity.this).onPagesImported(group, paths);
                        }

                        private void openImportedPages(ArrayList<String> pathArrayList,
                                                       dialogs.AppDialog dialog,
                                                       String filterName,
                                                       boolean autoCrop) {
                            // The filter dialog is closed first; after that the choice between
                            // preview and direct import matches the gallery branch, but filter and
                            // autoCrop come from the dialog rather than the preferences.
                            dialog.dismiss();
                            if (getPrefs(NoteActivity.this).getBoolean("preview_mode", true)) {
                                Intent imagesPreviewImage = new Intent(NoteActivity.this, ScannerViewActivity.class);
                                imagesPreviewImage.putExtra(NoteGroup.class.getSimpleName(),
                                        parcel.ParcelHelper.wrap(getPresenter(NoteActivity.this).getNoteGroup()));
                                imagesPreviewImage.putExtra("pathArrayList", pathArrayList);
                                imagesPreviewImage.putExtra("filterName", filterName);
                                imagesPreviewImage.putExtra("autoCrop", autoCrop);
                                imagesPreviewImage.putExtra("inputType", "gallery");
                                startActivity(imagesPreviewImage);
                                overridePendingTransition(0, 0);
                            } else {
                                new PageImportTask(NoteActivity.this,
                                        getPresenter(NoteActivity.this).getNoteGroup(),
                                        pathArrayList,
                                        "gallery",
                                        filterName,
                                        autoCrop,
                                        this::importGroup).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(NoteActivity.this,
                                    NoteActivity.this.getString(R.string.no_image),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onImported(final ArrayList<String> pathArrayList,
                                               final ArrayList<Uri> photoPath) {
                            if (pathArrayList.size() == 1) {
                                try {
                                    getPresenter(NoteActivity.this)
                                            .importImage(pathArrayList.get(0), "gallery");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (!device.StorageCheck.isAvailable()) {
                                        DialogHelper.getInstance()
                                                .showImportError(NoteActivity.this, (dialog, which) -> dialog.dismiss());
                                    } else {
                                        Toast.makeText(NoteActivity.this,
                                                NoteActivity.this.getString(R.string.no_image),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                DialogHelper.getInstance().showFilterOptions(NoteActivity.this,
                                        NoteActivity.this.prefs,
                                        (dialog, filterName, autoCrop) -> openImportedPages(pathArrayList, dialog, filterName, autoCrop));
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // OK refreshes with true and CANCELED with false; noteGroupSize falls back to 1 when
            // the extra or the intent is missing. Example: a canceled result with no intent calls
            // refreshNotes(false, 1).
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    int list_size = data != null ? data.getIntExtra("noteGroupSize", 1) : 1;
                    presenter.refreshNotes(true, list_size);
                }
                if (resultCode == RESULT_CANCELED) {
                    int list_size = data != null ? data.getIntExtra("noteGroupSize", 1) : 1;
                    presenter.refreshNotes(false, list_size);
                }
            }

            if (requestCode == 8225 && resultCode == RESULT_OK) {
                // After an OK, the group is marked updated and reloaded before the selection bar
                // is hidden.
                DbHelper.getInstance().markGroupUpdated(presenter.getNoteGroup().id);
                presenter.reloadGroup();
                showSelectionBar(false);
            }
            // A cancel leaves the group as it was and only exits selection mode.
            if (requestCode == 8225 && resultCode == RESULT_CANCELED) {
                showSelectionBar(false);
                presenter.adapter.clearSelection();
                presenter.setSelectionMode(false);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showSelectionBar(boolean visible) {
        if (visible) {
            singleActivityLayout.setVisibility(View.VISIBLE);
            selectionLayout.setVisibility(View.VISIBLE);
            mainToolbar.setVisibility(View.GONE);
            fabMenu.o(true);
        } else {
            showMainToolbar();
        }
    }

    @Override
    public void updateSelectionCount(int total) {
        // The label follows the count. Example: 3 of 5 selected gives "3 item(s) selected" and
        // "Select All", with white icons and bottom_text_color labels.
        if (total == presenter.adapter.getItemCount())
            tv_select.setText("Deselect All");
        else
            tv_select.setText("Select All");

        // A zero count grays every action icon and label in the selection bar.
        if (total == 0) {
            String selected = total + " item selected";
            tv_selectionCount.setText(selected);
            ic_share.setColorFilter(ContextUtils.getColor(this, R.color.gray));
            ic_mail.setColorFilter(ContextUtils.getColor(this, R.color.gray));
            ic_batchEdit.setColorFilter(ContextUtils.getColor(this, R.color.gray));
            ic_delete.setColorFilter(ContextUtils.getColor(this, R.color.gray));
            ic_more.setColorFilter(ContextUtils.getColor(this, R.color.gray));

            tv_share.setTextColor(ContextUtils.getColor(NoteActivity.this, R.color.gray));
            tv_mail.setTextColor(ContextUtils.getColor(NoteActivity.this, R.color.gray));
            tv_batchEdit.setTextColor(ContextUtils.getColor(NoteActivity.this, R.color.gray));
            tv_delete.setTextColor(ContextUtils.getColor(NoteActivity.this, R.color.gray));
            tv_more.setTextColor(ContextUtils.getColor(NoteActivity.this, R.color.gray));
        } else {
            String selected = total + " item(s) selected";
            tv_selectionCount.setText(selected);
            if (total >= 1) {
                ic_share.setColorFilter(ContextUtils.getColor(this, R.color.white));
                ic_mail.setColorFilter(ContextUtils.getColor(this, R.color.white));
                ic_batchEdit.setColorFilter(ContextUtils.getColor(this, R.color.white));
                ic_delete.setColorFilter(ContextUtils.getColor(this, R.color.white));
                ic_more.setColorFilter(ContextUtils.getColor(this, R.color.white));

                tv_share.setTextColor(ContextUtils.getColor(this, R.color.bottom_text_color));
                tv_mail.setTextColor(ContextUtils.getColor(this, R.color.bottom_text_color));
                tv_batchEdit.setTextColor(ContextUtils.getColor(this, R.color.bottom_text_color));
                tv_delete.setTextColor(ContextUtils.getColor(this, R.color.bottom_text_color));
                tv_more.setTextColor(ContextUtils.getColor(this, R.color.bottom_text_color));
            }
        }
    }

    /**
     * Leaves selection mode and rebuilds the folder stacks; only a move refreshes the adapter
     * before refreshNotes runs with the group's current note count.
     */
    @Override
    public void onMoveFinished(boolean move) {
        if (move) {
            Toast.makeText(this, "Moved Successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Copied Successfully", Toast.LENGTH_SHORT).show();
        }
        showSelectionBar(false);
        presenter.setSelectionMode(false);
        presenter.adapter.clearSelection();
        resetFolderNavigation();
        if (move) presenter.adapter.refresh();
        presenter.refreshNotes(true, presenter.getNoteGroup().getNotes().size());
    }

    @Override
    public void onMoveCancelled() {
        showSelectionBar(false);
        presenter.setSelectionMode(false);
        presenter.adapter.clearSelection();
        resetFolderNavigation();
    }

    @Override
    public void onActionFinished() {
        showMainToolbar();
        presenter.adapter.clearSelection();
        presenter.adapter.refresh();
    }

    /**
     * Rebuilds the picker stacks to a single root entry (id 0, name Home) with currentFolderId 0,
     * the state that the back handlers treat as the root.
     */
    public final void resetFolderNavigation() {
        fabMenu.setVisibility(View.VISIBLE);
        moveLayout.setVisibility(View.GONE);
        folderNavigator.folderNames.clear();
        folderNavigator.folderIds.clear();
        folderNavigator.currentFolderId = 0;
        folderNavigator.folderIds.add(0);
        folderNavigator.folderNames.add("Home");
    }

    public final void showMainToolbar() {
        // Hides both selection layouts and restores the main toolbar.
        singleActivityLayout.setVisibility(View.GONE);
        selectionLayout.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);
        fabMenu.y(true);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: visible overlay, then the fab menu check, then folder
        // picker navigation, then selection mode, and finally finishing the activity.
        if (presenter.overlayView.getVisibility() == View.VISIBLE) {
            presenter.overlayView.setVisibility(View.GONE);
            presenter.overlayMenu.setVisibility(View.GONE);
            presenter.overlayShadow.setVisibility(View.GONE);
        } else if (fabMenu.w()) {
            fabMenu.h(true);
        } else if (moveLayout.getVisibility() == View.VISIBLE) {
            // Same stack pop as onFolderBack, so a back press inside the picker moves up one
            // folder before it leaves move mode.
            if (folderNavigator.currentFolderId != 0) {
                folderNavigator.folderIds.remove(folderNavigator.folderIds.size() - 1);
                folderNavigator.folderNames.remove(folderNavigator.folderNames.size() - 1);
                String folderName = folderNavigator.folderNames.get(folderNavigator.folderNames.size() - 1);

                folderNavigator.setTitle(folderName);
                folderNavigator.loadFolder(folderNavigator.folderIds.get(folderNavigator.folderIds.size() - 1));
            } else {
                fabMenu.setVisibility(View.VISIBLE);
                moveLayout.setVisibility(View.GONE);
                showSelectionBar(false);
                presenter.setSelectionMode(false);
                presenter.adapter.clearSelection();
            }
        } else if (presenter.isSelectionMode()) {
            showMainToolbar();
            presenter.adapter.clearSelection();
            presenter.setSelectionMode(false);
        } else {
            Intent intent = getIntent();
            // Both exits set result code -1 (RESULT_OK); a FromOutside caller gets null data, and
            // any other caller gets an empty intent.
            if (intent.getBooleanExtra("FromOutside", false)) {
                setResult(-1, null);
                finish();
            } else {
                Intent returnIntent = new Intent();
                setResult(-1, returnIntent);
                finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch, of any action type, dismisses the tutorial held in the field and notifies the
        // presenter.
        if (tutorial != null && tutorial.isShowing()) {
            tutorial.dismiss();
        }

        presenter.onScreenTouched();

        // An ACTION_DOWN while the overlay is visible only hides the overlay, menu and shadow, and
        // returns true so the views underneath never see that touch.
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) &&
                (presenter.overlayView.getVisibility() == View.VISIBLE)) {
            presenter.overlayView.setVisibility(View.GONE);
            presenter.overlayMenu.setVisibility(View.GONE);
            presenter.overlayShadow.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
