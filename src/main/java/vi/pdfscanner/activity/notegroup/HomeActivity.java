/*
 * Drives the main document list: toolbar, floating-menu and bottom-bar clicks go to a
 * HomePresenter and a FolderNavigator, whose callbacks come back through the two Listener
 * interfaces and switch the screen between normal, selection, search, move and tag views by
 * changing view visibility. When the selection is locked, each overflow action first opens a
 * password dialog, and its callback compares the entry with the stored password before making the
 * same presenter call as the unlocked path. Results from the camera, scanner, gallery and file
 * pickers arrive in onActivityResult, which starts the next activity by request code or starts
 * background save and import tasks. PDF imports run one file at a time through processNextImport
 * and importFile, which share importIndex, importCount, the two import lists and progressDialog.
 * onCreate must assign prefs and run bindViews before the presenter or any cached view is used.
 */
package vi.pdfscanner.activity.notegroup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivevo.camera.activity.CameraActivity;
import com.mivevo.document.scanner.R;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import activityresult.ActivityResultHelper;

import ads.AdConfig;

import applock.AppLock;

import callbacks.PdfImportListener;

import constants.AppConstants;

import database.DbManager;

import m2.f_2;

import notes.FolderNavigator;
import notes.HomePresenter;
import notes.TagAdapter;

import popup.ListPopup;

import vi.pdfscanner.activity.SplashScreen;
import vi.pdfscanner.activity.idCard.IdCardActivity;
import vi.pdfscanner.activity.migration.MigrationActivity;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.activity.setting.SettingActivity;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.db.models.TagGroup;
import vi.pdfscanner.googlead.GoogleNativeAdView;

import utils.DialogHelper;
import utils.DisplayUtils;
import utils.ImageSaveTask;
import utils.PageFormats;
import utils.PdfImportTask;
import utils.PdfUtils;
import utils.PermissionUtils;
import utils.Preferences;
import utils.StorageUtils;
import utils.UriResolveTask;

public class HomeActivity extends AppCompatActivity implements HomePresenter.Listener, FolderNavigator.Listener {

    /**
     * Created together with the activity object, so it already exists before onCreate runs. In
     * this class it launches only the settings screen, and onSettingsResult receives that result.
     */
    public final ActivityResultHelper<Intent, ActivityResult> resultLauncher = ActivityResultHelper.register(this);
    public TextView tv_rename, tv_merge, tv_lock, tv_delete, tv_more, select_text;
    public ImageView iv_rename, iv_merge, iv_lock, iv_delete, iv_more, iv_action, arrow_down, imgMoreBtn;
    /**
     * locked mirrors the last state reported through onLockChanged or onLockStateUpdated, and
     * onLockClicked hands it back to the presenter. paused is set in onPause; onActivityResult and
     * onRequestPermissionsResult clear it before onResume runs, so coming back from a launched
     * activity or a permission prompt does not ask for the PIN again.
     */
    public boolean locked = false, paused = false;
    public Preferences prefs;
    public ListPopup popupMenu;

    /**
     * Position in importPaths and importUris of the PDF being imported now. It goes back to 0 when
     * a run finishes or fails, so the next picker result starts from the first file.
     */
    public int importIndex = 0;
    /**
     * Number of files in the current import run, set from the resolved picker result.
     * processNextImport treats importIndex > importCount - 1 as the end of the run.
     */
    public int importCount;
    /**
     * importPaths and importUris are parallel lists: the same index gives the file path and its
     * content uri. Both are replaced when a PDF picker result resolves and cleared when a run ends
     * normally.
     */
    public ArrayList<String> importPaths;
    public ArrayList<Uri> importUris;
    /**
     * Shared by every task of one import run. onStarted creates it only while it is null, and each
     * finishing path nulls it after dismissing, so the next run builds a new dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the note group from the latest successful import, so that the end branch of
     * processNextImport can still open it when the last file is skipped. It is cleared on import
     * error and at the start of every onActivityResult.
     */
    public NoteGroup currentNoteGroup = null;
    public TagAdapter listAdapter;

    /**
     * 0 means the plain folder view ("All Docs"). Any other value is a tag id, persisted under
     * "tag_id". It decides which add-menu layout onSelectionClicked builds and whether
     * onActivityResult reloads a folder or a tag.
     */
    public int currentTagId = 0;
    public FloatingActionMenu fabMenu;
    public FolderNavigator folderNav;
    public HomePresenter presenter;
    public LinearLayout searchBtn, singleActivityLayout;
    public RelativeLayout actionLayout, searchLayout;
    public Animation zoomInAnim;
    public Animation zoomOutAnim;
    public GoogleNativeAdView adView;
    public LinearLayout moveLayout , tag_layout;

    /**
     * Last count passed to onSelectionCountChanged. showMoreMenu reads it to refuse opening with
     * nothing selected and to choose between the five-entry and nine-entry menus.
     */
    public int selectedCount;

    /**
     * Password-dialog callback for "Save to Gallery". Only a non-empty entry equal to the stored
     * password dismisses the dialog and saves the selection. Any other entry shows a toast and
     * leaves the dialog open for another try.
     */
    private void unlockFolderWithPassword(f_2 d, String p){
        if (!prefs.getPassword().equals(p) || p.equals("")) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
            return;
        }
        d.dismiss();
        presenter.saveToGallery();
    }

    /**
     * Called by the PDF password dialog for the file at importIndex. A null password skips that
     * file: the index advances and the run goes on with the next one. Otherwise the entered
     * password goes to importFile as its first argument, with the path from passwords[0] and the
     * uri from uris[0] that processNextImport captured.
     */
    private void onImportPasswordChecked(String[] passwords, Uri[] uris, f_2 d, String password) {
        d.dismiss();
        if (password == null) {
            importIndex++;
            processNextImport();
            return;
        }
        importFile(password, passwords[0], uris[0]);
    }

    /**
     * After the same password check, it mails to the address stored under "user_mail". When no
     * address is stored, the presenter is asked to prompt for one instead of sending.
     */
    private void sendMailWithPassword(f_2 d, String p){
        if (!prefs.getPassword().equals(p) || p.equals("")) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
            return;
        }
        d.dismiss();
        String email = prefs.getValue("user_mail");
        if (email == null) {
            presenter.askUserMail(prefs);
            return;
        }
        presenter.mailTo(email);
    }

    /**
     * Printing is offered only on API 19 or higher; older devices get a toast after the password
     * is accepted.
     */
    private void printWithPassword(f_2 d, String p){
        if (!prefs.getPassword().equals(p) || p.equals("")) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
            return;
        }
        d.dismiss();
        if (Build.VERSION.SDK_INT >= 19) presenter.printPdf("print", HomeActivity.this);
        else Toast.makeText(HomeActivity.this, "Your Sdk Version Not Supported!", Toast.LENGTH_SHORT).show();
    }
    /**
     * Loads the selected note groups into the tag adapter and reveals tag_layout. onBackPressed
     * hides it again and leaves selection mode.
     */
    private void showTagsWithPassword(f_2 d, String p){
        if (!prefs.getPassword().equals(p) || p.equals("")) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
            return;
        }
        d.dismiss();
        listAdapter.setNoteGroups(presenter.getSelected());
        tag_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Picking the entry that is already active only closes the popup. Any other choice is saved
     * under "tag_id". Id 0 reloads the current folder, any other id loads that tag, and the
     * toolbar title becomes the chosen name. Example: moving from "All Docs" (0) to tag 5 stores 5
     * and calls loadTag(5).
     */
    private void onTagSelected(int tagId, String tagName) {
        popupMenu.dismiss();
        if (currentTagId == tagId) {
            return;
        }
        prefs.putInt("tag_id", tagId);
        currentTagId = tagId;
        if (tagId == 0) {
            presenter.loadFolder(presenter.currentFolderId);
        } else {
            presenter.loadTag(tagId);
        }
        presenter.setToolbarTitle(tagName,false);
    }

    /**
     * Same sharePdf call as menu position 6. It differs from shareAllWithPassword only by passing
     * false instead of true as the fifth argument.
     */
    private void shareWithPassword(f_2 d, String p){
        if (!prefs.getPassword().equals(p) || p.equals("")) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
            return;
        }
        d.dismiss();
        presenter.sharePdf(HomeActivity.this, null, null, "share", false, true);
    }

    private void shareAllWithPassword(f_2 d, String p){
        if (!prefs.getPassword().equals(p) || p.equals("")) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
            return;
        }
        d.dismiss();
        presenter.sharePdf(HomeActivity.this, null, null, "share", true, true);
    }

    /**
     * Opens the presenter's PDF preview once the stored password matches a non-empty entry.
     */
    private void showPdfPreviewWithPassword(f_2 d, String p){
        if (!prefs.getPassword().equals(p) || p.equals("")) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
            return;
        }
        d.dismiss();
        presenter.showPdfPreview();
    }

    /**
     * The position numbers follow the menuItems order built in showMoreMenu. With more than one
     * item selected only positions 0 to 4 can occur. In the single-item list, "Share" sits at 6
     * and "PDF Preview" at 8, matching the actions at those positions.
     */
    private void onMoreMenuItemSelected(int position) {
        // The popup closes before any branch runs, so it is gone whether the action runs at once
        // or waits for a password. Each branch first asks presenter.isSelectionLocked(). If the
        // selection is locked, the action is handed to the matching *WithPassword callback;
        // otherwise the presenter call runs directly.
        popupMenu.dismiss();
        if (position == 0) {
            if (presenter.isSelectionLocked()) {
                DialogHelper.getInstance().showPasswordDialog(HomeActivity.this, (d, p) -> copyWithPassword(d, p));
            } else {
                // Copy into the current folder; the first argument 0 and the "noteGroup" source
                // are shared with the move branch, which differs only in its final true.
                presenter.copyOrMove(0, presenter.currentFolderId, presenter.getSelected(), "noteGroup", false);
            }
        }
        if (position == 1) {
            if (presenter.isSelectionLocked()) {
                DialogHelper.getInstance().showPasswordDialog(HomeActivity.this, (d, p) -> moveWithPassword(d, p));
            } else {
                presenter.copyOrMove(0, presenter.currentFolderId, presenter.getSelected(), "noteGroup", true);
            }
        }
        if (position == 2) {
            if (presenter.isSelectionLocked()) {
                DialogHelper.getInstance().showPasswordDialog(HomeActivity.this, (d, p) -> unlockFolderWithPassword(d, p));
            } else {
                presenter.saveToGallery();
            }
        }
        if (position == 3) {
            if (presenter.isSelectionLocked()) {
                DialogHelper.getInstance().showPasswordDialog(HomeActivity.this, (d, p) -> sendMailWithPassword(d, p));
            } else {
                // Unlocked path of the mail action; it follows the same address lookup as
                // sendMailWithPassword without a password.
                String email = prefs.getValue("user_mail");
                if (email == null) {
                    presenter.askUserMail(prefs);
                } else {
                    presenter.mailTo(email);
                }
            }
        }
        if (position == 4) {
            if (presenter.isSelectionLocked()) {
                DialogHelper.getInstance().showPasswordDialog(HomeActivity.this, (d, p) -> printWithPassword(d, p));
            } else {
                if (Build.VERSION.SDK_INT >= 19) presenter.printPdf("print", HomeActivity.this);
                else Toast.makeText(HomeActivity.this, "Your Sdk Version Not Supported!", Toast.LENGTH_SHORT).show();
            }
        }
        if (position == 5) {
            if (presenter.isSelectionLocked()) {
                DialogHelper.getInstance().showPasswordDialog(HomeActivity.this, (d, p) -> showTagsWithPassword(d, p));
            } else {
                // The tag panel lists exactly the current selection; this entry exists only in the
                // single-item menu, so it receives one note group.
                listAdapter.setNoteGroups(presenter.getSelected());
                tag_layout.setVisibility(View.VISIBLE);
            }
        }
        if (position == 6) {
            if (presenter.isSelectionLocked()) {
                DialogHelper.getInstance().showPasswordDialog(HomeActivity.this, (d, p) -> shareWithPassword(d, p));
            } else {
                presenter.sharePdf(HomeActivity.this, null, null, "share", false, true);
            }
        }
        if (position == 7){
            if (presenter.isSelectionLocked()) {
                DialogHelper.getInstance().showPasswordDialog(HomeActivity.this, (d, p) -> shareAllWithPassword(d, p));
            } else {
                presenter.sharePdf(HomeActivity.this, null, null, "share", true, true);
            }
        }
        if (position == 8){
            if (presenter.isSelectionLocked()) {
                DialogHelper.getInstance().showPasswordDialog(HomeActivity.this, (d, p) -> showPdfPreviewWithPassword(d, p));
            } else {
                presenter.showPdfPreview();
            }
        }

    }

    /**
     * Overflow menu of the selection bar. It does nothing with no selection or while
     * presenter.isBusy() is true. One selected item gets nine entries and several items get the
     * first five, so positions 5 to 8 can only come back when exactly one item is selected.
     */
    private void showMoreMenu(View v) {
        if (selectedCount == 0) {
            return;
        }
        if (presenter.isBusy()) {
            return;
        }
        String[] menuItems;
        if (selectedCount == 1) {
            menuItems = new String[]{"Copy", "Move", "Save to Gallery", "Mail to Myself", "AirPrint", "Tag", "Share", "PDF Pages", "PDF Preview"};
        } else {
            menuItems = new String[]{"Copy", "Move", "Save to Gallery", "Mail to Myself", "AirPrint"};
        }

        // No icon ids are passed for this menu. The tapped index goes to onMoreMenuItemSelected,
        // which relies on the order of the array above.
        popupMenu.setMenuItems(null, menuItems, true, this::onMoreMenuItemSelected);
        // Anchored to the more-menu button at the bottom end of the screen.
        popupMenu.showAtLocation(findViewById(R.id.loutMoreMenu), Gravity.END | Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Callback of the sort dialog opened from the folder-view add menu. It ignores its arguments
     * and reloads so the new order shows.
     */
    private void refreshNotesFirst(f_2 d, String p) {
        presenter.reload();
    }

    /**
     * Counterpart of refreshNotesFirst for the tag-view add menu, with the same single reload.
     */
    private void refreshNotesSecond(f_2 d, String p) {
        presenter.reload();
    }

    /**
     * Positions mirror the lists built in onSelectionClicked. In folder view (tag id 0), position
     * 0 is "Create new folder". In a tag view that entry is missing, so every later action sits
     * one index lower. Example: "Sort by" is position 3 with tag 0 and position 2 with a tag
     * chosen.
     */
    private void onAddMenuItemSelected(int position) {
        if (currentTagId == 0) {
            if (position == 0) {
                presenter.createFolder();
            }
            if (position == 1) {
                // On API 23 and above, storage permission is checked first. If it is missing, it
                // is requested with code 1 and the gallery is not opened; a later grant prepares
                // folders and runs showStartTutorial instead. The "gallery_mode" preference picks
                // the single or the multiple picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (needsPermission(HomeActivity.this, PermissionUtils.getStoragePermissions())) {
                        requestPermissions(PermissionUtils.getStoragePermissions(), 1);
                    } else if (!prefs.getBoolean("gallery_mode", false))
                        presenter.openGallery();
                    else presenter.openMultiGallery();
                } else if (!prefs.getBoolean("gallery_mode", false))
                    presenter.openGallery();
                else presenter.openMultiGallery();
            }
            if (position == 2) {
                // Same permission gate as the gallery entry, leading to the file importer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (needsPermission(HomeActivity.this, PermissionUtils.getStoragePermissions())) {
                        requestPermissions(PermissionUtils.getStoragePermissions(), 1);
                    } else presenter.importFiles();
                } else presenter.importFiles();
            }
            if (position == 3) {
                DialogHelper.getInstance().showSortDialog(HomeActivity.this, (d, p) -> refreshNotesFirst(d, p));
            }
            if (position == 4) {
                // Enters selection mode. Reporting a count of 0 greys every bottom action and sets
                // the toolbar title. The add button and floating menu are hidden, the select-all
                // label appears, and the ad is hidden while the selection bar is shown.
                onSelectionCountChanged(0);
                presenter.setSelectionMode(true);
                imgMoreBtn.setVisibility(View.GONE);
                fabMenu.setVisibility(View.GONE);
                select_text.setVisibility(View.VISIBLE);
                iv_action.setImageResource(2131230887);
                arrow_down.setVisibility(View.GONE);
                singleActivityLayout.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);

            }
        } else {
            // Tag-view layout: the gallery import moves to position 0 because the folder-creation
            // entry is absent.
            if (position == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (needsPermission(HomeActivity.this, PermissionUtils.getStoragePermissions())) {
                        requestPermissions(PermissionUtils.getStoragePermissions(), 1);
                    } else if (!prefs.getBoolean("gallery_mode", false))
                        presenter.openGallery();
                    else presenter.openMultiGallery();
                } else if (!prefs.getBoolean("gallery_mode", false))
                    presenter.openGallery();
                else presenter.openMultiGallery();
            }
            if (position == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (needsPermission(HomeActivity.this, PermissionUtils.getStoragePermissions())) {
                        requestPermissions(PermissionUtils.getStoragePermissions(), 1);
                    } else presenter.importFiles();
                } else presenter.importFiles();
            }
            if (position == 2) {
                DialogHelper.getInstance().showSortDialog(HomeActivity.this, (d, p) -> refreshNotesSecond(d, p));
            }
            // Same selection-mode switch as position 4 of the folder-view menu.
            if (position == 3) {
                onSelectionCountChanged(0);
                presenter.setSelectionMode(true);
                imgMoreBtn.setVisibility(View.GONE);
                fabMenu.setVisibility(View.GONE);
                select_text.setVisibility(View.VISIBLE);
                iv_action.setImageResource(2131230887);
                arrow_down.setVisibility(View.GONE);
                singleActivityLayout.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);

            }
        }

        // Runs after any branch, including one that only requested a permission.
        popupMenu.dismiss();
    }

    /**
     * Rating counts as given only while a network is connected, so an offline tap leaves the
     * prompt due again at the next interval. The store is opened through a market: URI. If no app
     * handles it, the fallback is a web URL made from the menu_share_link string plus the package
     * name.
     */
    private void onRateNow(Dialog dialog, View v) {
        if (isNetworkAvailable()) {
            prefs.putBoolean("ratingGiven", Boolean.TRUE);
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pdfapp")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_share_link) + "com.example.pdfapp")));
        }
        dialog.dismiss();
        // Calls the superclass back handling directly, so the dialog closes with the activity's
        // default back behaviour rather than this class's override, which would otherwise show the
        // prompt again.
        HomeActivity.super.onBackPressed();
    }

    /**
     * The selection area has three roles, checked in order. When fabMenu.w() is true, it calls
     * fabMenu.h(true) and stops. In selection mode it toggles select-all. Otherwise it opens the
     * add menu, or closes it if it is already showing.
     */
    private void onSelectionClicked(View view) {
        if (fabMenu.w()) {
            fabMenu.h(true);
            return;
        }
        if (presenter.isSelectionMode()) {
            // The label text itself holds the toggle state: "Deselect All" means everything is
            // selected now. Selecting all passes the full selection size to
            // onSelectionCountChanged, which rewrites the label, greys or lights the actions, and
            // then updates the lock icon from isAllLocked.
            if (select_text.getText().toString().equals("Deselect All")) {
                presenter.selectAll(false);
                select_text.setText("Select All");
                onSelectionCountChanged(0);
            } else {
                presenter.selectAll(true);
                select_text.setText("Deselect All");
                onSelectionCountChanged(presenter.getSelected().size());
                onLockStateUpdated(presenter.isAllLocked());
            }
        } else {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            } else {
                int[] ids;
                String[] menuItems;
                if (currentTagId == 0) {
                    // Icon ids line up index for index with menuItems. The tag-view arrays drop
                    // the first entry of each, and that offset is what onAddMenuItemSelected
                    // handles.
                    ids = new int[]{2131230822, 2131230931, 2131230871, 2131230832, 2131230979};
                    menuItems = new String[]{"Create new folder", "Import from Gallery", "Import Files", "Sort by", "Select"};
                } else {
                    ids = new int[]{2131230931, 2131230871, 2131230832, 2131230979};
                    menuItems = new String[]{"Import from Gallery", "Import Files", "Sort by", "Select"};
                }

                popupMenu.setMenuItems(ids, menuItems, false, this::onAddMenuItemSelected);
                popupMenu.showAtLocation(imgMoreBtn, Gravity.TOP | Gravity.END, 0, 0);
            }
        }
    }

    /**
     * Closes the rate dialog without recording anything and leaves with the default back handling.
     * showRateOrExit has already reset the counter to 1.
     */
    private void onRateLater(Dialog dialog, View v) {
        dialog.dismiss();
        HomeActivity.super.onBackPressed();
    }

    /**
     * Swaps the action bar for the search bar and hides the tag arrow, so onActionBarClicked
     * ignores taps while searching. onSettingClicked, onBackPressed and hideSearchBar undo this.
     */
    private void onSearchClicked(View view) {
        actionLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        iv_action.setImageResource(2131230887);
        arrow_down.setVisibility(View.GONE);
        presenter.startSearch();

    }

    /**
     * Completion callback of a batch ImageSaveTask; it opens the note group the task created.
     */
    private void onBatchScanned(NoteGroup noteGroup, ArrayList notes) {
        presenter.openNoteGroup(noteGroup);
    }


    /**
     * The arrow's visibility doubles as the guard, so the tag popup opens only where the arrow is
     * shown. The list starts with a built-in "All Docs" entry with id 0, followed by the stored
     * tag groups, and onTagSelected maps id 0 back to the folder view.
     */
    private void onActionBarClicked(View v) {
        if (arrow_down.getVisibility() == View.GONE) {
            return;
        }
        ArrayList<TagGroup> tags = new ArrayList<>();
        TagGroup defaultTag = new TagGroup();
        defaultTag.id = 0;
        defaultTag.name = "All Docs";
        tags.add(defaultTag);
        tags.addAll(DbManager.getInstance().getTagGroups());

        popupMenu.setTagItems(null, tags, true, this::onTagSelected);
        popupMenu.showAtLocation(arrow_down, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Must run after setContentView and after prefs is assigned, because FolderNavigator receives
     * prefs. The presenter is given the navigator, and HomeActivity is registered as listener for
     * both, so move and copy navigation report back here.
     */
    private void bindViews() {
        iv_rename = findViewById(R.id.ic_rename);
        iv_merge = findViewById(R.id.ic_merge);
        iv_lock = findViewById(R.id.ic_lock);
        iv_delete = findViewById(R.id.ic_delete);
        iv_more = findViewById(R.id.ic_more);
        tv_rename = findViewById(R.id.tv_rename);
        tv_merge = findViewById(R.id.tv_merge);
        tv_lock = findViewById(R.id.tv_lock);
        tv_delete = findViewById(R.id.tv_delete);
        tv_more = findViewById(R.id.tv_more);

        arrow_down = findViewById(R.id.iv_arrow_down);
        iv_action = findViewById(R.id.iv_action);
        imgMoreBtn = findViewById(R.id.imgMoreBtn);
        select_text = findViewById(R.id.tv_select);

        searchBtn = findViewById(R.id.loutSearchBtn);
        actionLayout = findViewById(R.id.loutAction);
        searchLayout = findViewById(R.id.loutSearchLy);
        fabMenu = findViewById(R.id.fabMenu);
        singleActivityLayout = findViewById(R.id.loutSingleActivity);
        moveLayout = findViewById(R.id.move_layout);
        tag_layout = findViewById(R.id.tag_layout);

        // One popup serves the more, add and tag menus. Each caller loads its own items and
        // callback before showing it, so a stale list is replaced on every open.
        popupMenu = new ListPopup(this, false);

        folderNav = new FolderNavigator(HomeActivity.this, prefs, HomeActivity.this);
        presenter = new HomePresenter(HomeActivity.this, folderNav);
        listAdapter = new TagAdapter(HomeActivity.this);

        // The listener is set last, after every view the callbacks touch has been bound.
        presenter.setListener(HomeActivity.this);
    }


    /**
     * Gallery button of the floating menu. fabMenu.h(true) is called only on the paths that go on
     * to a picker. A missing permission just triggers the code 1 request and leaves the menu as it
     * is.
     */
    private void onGalleryClicked(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (needsPermission(HomeActivity.this, PermissionUtils.getStoragePermissions())) {
                requestPermissions(PermissionUtils.getStoragePermissions(), 1);
            } else {
                fabMenu.h(true);
                if (!prefs.getBoolean("gallery_mode", false))
                    presenter.openGallery();
                else presenter.openMultiGallery();
            }
        } else {
            fabMenu.h(true);
            if (!prefs.getBoolean("gallery_mode", false))
                presenter.openGallery();
            else presenter.openMultiGallery();
        }
    }

    /**
     * Same as onBatchScanned, for images saved straight from a multi-selection in the gallery.
     */
    private void onGalleryScanned(NoteGroup noteGroup, ArrayList notes) {
        presenter.openNoteGroup(noteGroup);
    }

    /**
     * Camera permission uses request code 2, separate from storage code 1, so
     * onRequestPermissionsResult can go on to open the camera after a grant. The "camera_mode"
     * preference chooses single or batch capture.
     */
    private void onCameraClicked(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            if (needsPermission(HomeActivity.this, permissions)) {
                requestPermissions(permissions, 2);
            } else {
                fabMenu.h(true);

                if (!prefs.getBoolean("camera_mode", false))
                    presenter.openCamera();
                else presenter.openBatchCamera();
            }
        } else {
            fabMenu.h(true);
            if (!prefs.getBoolean("camera_mode", false))
                presenter.openCamera();
            else presenter.openBatchCamera();
        }
    }

    /**
     * Custom rate dialog with a transparent window background. If the window is null,
     * requireNonNull throws, the exception is printed, and the dialog is still shown. Both buttons
     * dismiss it and then run the default back handling.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_d);
        try {
            ((Window) Objects.requireNonNull(dialog.getWindow())).setBackgroundDrawable(new ColorDrawable(0));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Button okay = (Button) dialog.findViewById(R.id.okay);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        okay.setOnClickListener((v) -> {
            onRateNow(dialog, v);
        });

        cancel.setOnClickListener((v) -> {
            onRateLater(dialog, v);
        });

        dialog.show();
    }


    /**
     * PIN-dialog callback from onCreate. It keeps the dialog so onPause can dismiss it; the type
     * argument plays no part.
     */
    private void setPendingDialog(Dialog dialog, String type){
        pendingDialog = dialog;
    }

    /**
     * File-import button of the floating menu, with the same permission gate and menu closing as
     * onGalleryClicked.
     */
    private void onFileClicked(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (needsPermission(HomeActivity.this, PermissionUtils.getStoragePermissions())) {
                requestPermissions(PermissionUtils.getStoragePermissions(), 1);
            } else {
                fabMenu.h(true);
                presenter.importFiles();
            }
        } else {
            fabMenu.h(true);
            presenter.importFiles();
        }
    }

    /**
     * A tap on the toolbar only calls fabMenu.h(true), and only when fabMenu.w() is true.
     */
    private void onToolbarClicked(View view) {
        if (fabMenu.w()) {
            fabMenu.h(true);
        }
    }

    private void onRenameClicked(View view) {
        presenter.renameSelected();
    }

    private void onMergeClicked(View view) {
        presenter.mergeSelected();
    }

    /**
     * A settings result of RESULT_OK carrying "restart" = true relaunches SplashScreen in a fresh,
     * cleared task, finishes this activity and ends the process with exit(0), so the app starts
     * over with the new settings. Any other OK result just reloads the list; a cancelled result
     * changes nothing.
     */
    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getBooleanExtra("restart", false)) {
                Intent intent = new Intent(HomeActivity.this, SplashScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                Runtime.getRuntime().exit(0);
                return;
            }
            presenter.reload();
        }
    }

    /**
     * Hands back the flag last reported by onLockChanged or onLockStateUpdated; the presenter
     * decides from it whether to lock or unlock the selection.
     */
    private void onLockClicked(View view) {
        presenter.lockSelected(locked);
    }

    /**
     * The top-left control acts by state, checked in this order: close the floating menu, leave
     * selection mode, close search, open settings at the root, or go up one folder level
     * otherwise.
     */
    private void onSettingClicked(View v) {
        if (fabMenu.w()) {
            fabMenu.h(true);
            return;
        }
        if (presenter.isSelectionMode()) {
            presenter.enableSelection(false);
            select_text.setText("Select All");
            onSelectionCountChanged(0);
            imgMoreBtn.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.VISIBLE);
            select_text.setVisibility(View.GONE);
            // Folder id 0 is the root. Only there does the tag arrow become visible, so the tag
            // popup can open only from the root after leaving selection mode.
            if (presenter.currentFolderId == 0) {
                iv_action.setImageResource(2131231083);
                arrow_down.setVisibility(View.VISIBLE);
            }else{
                iv_action.setImageResource(2131230887);
                arrow_down.setVisibility(View.GONE);
            }
            searchBtn.setVisibility(View.VISIBLE);
            singleActivityLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);

            // The toolbar title goes back to the last breadcrumb title, replacing the "N item(s)
            // selected" text.
            presenter.setToolbarTitle(presenter.titles.get(presenter.titles.size() - 1),true);

        } else {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                presenter.stopSearch();
                actionLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                if (presenter.currentFolderId == 0) {
                    iv_action.setImageResource(2131231083);
                    arrow_down.setVisibility(View.VISIBLE);
                }else{
                    iv_action.setImageResource(2131230887);
                    arrow_down.setVisibility(View.GONE);
                }
                presenter.loadFolder(presenter.currentFolderId);
                return;
            }
            // Settings are reachable only from the root. In a subfolder the same tap navigates up
            // instead.
            if (presenter.currentFolderId == 0) {
                Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                resultLauncher.launch(intent, result -> {
                    onSettingsResult(result);
                });
            } else {
                // folderIds and titles are parallel stacks with the root at index 0, popped
                // together. Example: [0, 12] and ["Home", "Bills"] become [0] and ["Home"], the
                // title shows "Home", and folder 0 loads.
                presenter.folderIds.remove(presenter.folderIds.size() - 1);
                presenter.titles.remove(presenter.titles.size() - 1);
                presenter.setToolbarTitle(presenter.titles.get(presenter.titles.size() - 1),true);
                presenter.loadFolder(presenter.folderIds.get(presenter.folderIds.size() - 1));
                presenter.updateNavigation();
            }
        }
    }

    private void onDeleteClicked(View view) {
        presenter.deleteSelected();
    }

    /**
     * Ends the tutorial and stops the pulsing of fabMenu2. The running animation is cancelled and
     * cleared, and both listeners are detached so the two zoom animations stop restarting each
     * other; then the button is hidden.
     */
    private void onTutorialDismissed(c5.b_2 tutorial) {
        tutorial.l();
        findViewById(R.id.fabMenu2).getAnimation().cancel();
        findViewById(R.id.fabMenu2).clearAnimation();
        zoomInAnim.setAnimationListener(null);
        zoomOutAnim.setAnimationListener(null);
        findViewById(R.id.fabMenu2).setVisibility(View.GONE);
    }

    /**
     * Password-checked copy; the same call as the unlocked copy in onMoreMenuItemSelected.
     */
    private void copyWithPassword(f_2 d, String p) {
        if (!prefs.getPassword().equals(p) || p.equals("")) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
            return;
        }
        d.dismiss();
        presenter.copyOrMove(0,presenter.currentFolderId, presenter.getSelected(), "noteGroup", false);
    }

    /**
     * Runs after storage folders are prepared following a storage grant. When fabMenu.w() is true,
     * it calls fabMenu.h(true) and opens the gallery picker. Otherwise, while "scanning1_pref" is
     * false, it shows the "Start Scanning" tutorial around fabMenu2 and starts the zoom loop.
     */
    private void showStartTutorial() {
        if (fabMenu != null && fabMenu.w()) {
            fabMenu.h(true);
            if (!prefs.getBoolean("gallery_mode", false))
                presenter.openGallery();
            else presenter.openMultiGallery();
        } else if (!prefs.getBoolean("scanning1_pref", false)) {
            findViewById(R.id.fabMenu2).setVisibility(View.VISIBLE);
            final c5.b_2 tutorial = DialogHelper.getInstance().buildTutorial(HomeActivity.this, findViewById(R.id.fabMenu2),
                    "Start Scanning", "scanning1_pref");
            // The dismissal callback stops the animation loop started just below.
            tutorial.setInterface(() -> {
                onTutorialDismissed(tutorial);
            });
            tutorial.r();
            startTutorialAnimations();
        }
    }

    /**
     * Password-checked move; it differs from copyWithPassword only in the final true passed to
     * copyOrMove.
     */
    private void moveWithPassword(f_2 d, String p) {
        if (!prefs.getPassword().equals(p) || p.equals("")) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
            return;
        }
        d.dismiss();
        presenter.copyOrMove(0,presenter.currentFolderId, presenter.getSelected(), "noteGroup", true);
    }

    /**
     * Stores the PIN dialog shown from onResume in the same field, so onPause dismisses whichever
     * PIN dialog came last.
     */
    private void setPendingDialogOnResume(Dialog dialog, String type) {
        pendingDialog = dialog;
    }

    /**
     * While no rating is recorded, the rate dialog appears when "ratingCnt" is 0 or equals
     * AppConstants.RATE_INTERVAL, and the counter resets to 1. Every other call increments it and
     * shows the exit dialog. Example, if the interval were 3: counts 0 → rate (1), 1 → exit (2), 2
     * → exit (3), 3 → rate (1). Once a rating is recorded, only the exit dialog is shown.
     */
    public void showRateOrExit() {
        if (!prefs.getBoolean("ratingGiven", false)) {
            if ((prefs.getInteger("ratingCnt") == AppConstants.RATE_INTERVAL) || prefs.getInteger("ratingCnt") == 0) {
                prefs.putInt("ratingCnt", 1);
                showRateDialog();
            } else {
                prefs.putInt("ratingCnt", prefs.getInteger("ratingCnt") + 1);
                showExitDialog();
            }

        } else {
            showExitDialog();
        }
    }

    @Override
    public void onFolderOpened(boolean isEmpty) {
        if (isEmpty) {
            iv_action.setImageResource(2131230887);
            arrow_down.setVisibility(View.GONE);
        } else {
            iv_action.setImageResource(2131231083);
            arrow_down.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Files are imported strictly one after another, because each step starts only from the
     * previous task's callback or from a skip. The end branch runs when the index passes the last
     * file. Example: with importCount 2, skipping file 1 makes importIndex 2 > 1, so the group
     * imported from file 0 opens and the lists are cleared. With importCount 0, 0 > -1 ends at
     * once.
     */
    public final void processNextImport() {
        if (importIndex > importCount - 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (currentNoteGroup != null) {
                presenter.openNoteGroup(currentNoteGroup);
            }
            importPaths.clear();
            importUris.clear();
            importIndex = 0;
            return;
        }
        // The current path and uri are read here, so the password callback keeps this file's
        // values even though importIndex is a mutable field.
        String[] passwords = {importPaths.get(importIndex)};
        Uri[] uris = {importUris.get(importIndex)};
        // Password-protected PDFs need an entry before import. Other files are imported at once
        // with null as the first importFile argument.
        if (PdfUtils.isPasswordProtected(passwords[0])) {
            DialogHelper.getInstance().showPdfPasswordDialog(this, passwords[0], false, (f, p) -> onImportPasswordChecked(passwords, uris, f, p));
        } else {
            importFile(null, passwords[0], uris[0]);
        }
    }

    /**
     * Runs one PdfImportTask on the thread pool for a single file, importing it into the
     * presenter's current folder. The listener drives the rest of the run: onStarted shows the
     * shared progress dialog, onImported either finishes or advances to the next file, and onError
     * ends the whole run.
     */
    public final void importFile(String originalPath, String path, Uri uri) {
        new PdfImportTask(this, originalPath, path, uri, presenter.currentFolderId,new PdfImportListener() {
            @Override
            public void onError() {
                // An error ends the whole run. importIndex is reset here and the remaining
                // files are not processed.
                importIndex = 0;
                // The dialog is closed and nulled so the next run's onStarted can create a new
                // one.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Cleared so that nothing from the failed run is opened later.
                if (currentNoteGroup != null) {
                    currentNoteGroup = null;
                }
                Toast.makeText(HomeActivity.this, "error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImported(NoteGroup noteGroup) {
                // Remembered so that, if a later file is skipped at the end, processNextImport can
                // still open this group.
                currentNoteGroup = noteGroup;
                // The last file finishes the run here instead of calling processNextImport.
                // Example: with importCount 3, indices 0 and 1 advance and index 2 cleans up,
                // opens its own group and resets the index.
                if (importIndex == importCount - 1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    importPaths.clear();
                    importUris.clear();
                    presenter.openNoteGroup(noteGroup);
                    importIndex = 0;
                } else {
                    importIndex++;
                    processNextImport();
                }
            }
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onStarted() {
                    // Only the first task of a run creates the dialog; later tasks find it still
                    // showing. It cannot be cancelled, so the user cannot close it in the middle
                    // of a run.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(HomeActivity.this);
                        progressDialog.setMessage("Processing...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }
        }).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onNoteGroupCreated(NoteGroup folder) {
        imgMoreBtn.setVisibility(View.VISIBLE);
        fabMenu.setVisibility(View.VISIBLE);
        select_text.setVisibility(View.GONE);
        iv_action.setImageResource(2131231083);
        arrow_down.setVisibility(View.VISIBLE);
        singleActivityLayout.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
        presenter.selectAll(false);
        select_text.setText("Select All");

        presenter.setToolbarTitle(presenter.titles.get(presenter.titles.size() - 1),true);
        presenter.reload();

        presenter.openNoteGroup(folder);

    }

    @Override
    public void onMoveClosed(String from) {
        resetToHome();
        if (from.equals("noteGroup")) {
            setSelectionUi(false);
            presenter.setSelectionMode(false);
        }

    }

    @Override
    public void onLockChanged(boolean lock) {
        locked = lock;
        if (!lock) {
            iv_lock.setImageResource(2131231001);
        } else {
            iv_lock.setImageResource(2131231097);
        }
    }

    @Override
    public void onMoveCopyCompleted(String from ,boolean b) {
        if (b) {
            Toast.makeText(HomeActivity.this, "Moved Successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(HomeActivity.this, "Copied Successfully", Toast.LENGTH_SHORT).show();
        }

        presenter.folderIds.clear();
        presenter.folderIds.addAll(folderNav.folderIds);
        presenter.titles.clear();
        presenter.titles.addAll(folderNav.titles);
        presenter.currentFolderId = folderNav.currentFolderId;
        presenter.setToolbarTitle(presenter.titles.get(presenter.titles.size() - 1),true);
        presenter.loadFolder(presenter.folderIds.get(presenter.folderIds.size() - 1));
        presenter.updateNavigation();

        resetToHome();

        if (from.equals("noteGroup")) {
            setSelectionUi(false);
            presenter.setSelectionMode(false);
        }
    }

    /**
     * Puts the navigator back at the root, with stacks [0] and ["Home"]. Leaving one entry in each
     * stack means later size() - 1 lookups after a pop still find the root.
     */
    public final void resetToHome() {
        fabMenu.setVisibility(View.VISIBLE);
        moveLayout.setVisibility(View.GONE);
        folderNav.titles.clear();
        folderNav.folderIds.clear();
        folderNav.currentFolderId = 0;
        folderNav.folderIds.add(0);
        folderNav.titles.add("Home");
    }

    @Override
    public void onMoveBack(String from) {
        if (moveLayout.getVisibility() == View.VISIBLE) {
            if (folderNav.currentFolderId != 0) {
                folderNav.folderIds.remove(folderNav.folderIds.size() - 1);
                folderNav.titles.remove(folderNav.titles.size() - 1);
                folderNav.setTitle(folderNav.titles.get(folderNav.titles.size() - 1));
                folderNav.loadFolder(folderNav.folderIds.get(folderNav.folderIds.size() - 1));
            } else {
                fabMenu.setVisibility(View.VISIBLE);
                moveLayout.setVisibility(View.GONE);
                presenter.loadFolder(presenter.currentFolderId);
                if (from.equals("noteGroup")) {
                    setSelectionUi(false);
                    presenter.setSelectionMode(false);
                }
            }
        }
    }

    @Override
    public void onSelectionActionDone() {
        imgMoreBtn.setVisibility(View.VISIBLE);
        fabMenu.setVisibility(View.VISIBLE);
        select_text.setVisibility(View.GONE);
        iv_action.setImageResource(2131231083);
        arrow_down.setVisibility(View.VISIBLE);
        singleActivityLayout.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
        presenter.selectAll(false);
        select_text.setText("Select All");

        presenter.setToolbarTitle(presenter.titles.get(presenter.titles.size() - 1),true);
        presenter.reload();
    }

    @Override
    public void setSelectionUi(boolean hideAd) {
        if (hideAd) {
            imgMoreBtn.setVisibility(View.GONE);
            fabMenu.setVisibility(View.GONE);
            select_text.setVisibility(View.VISIBLE);
            iv_action.setImageResource(2131230887);
            arrow_down.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
            singleActivityLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        } else {
            imgMoreBtn.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.VISIBLE);
            select_text.setVisibility(View.GONE);
            // Only the icon depends on the root check here; the tag arrow is made visible in both
            // cases.
            if (presenter.currentFolderId == 0) {
                iv_action.setImageResource(2131231083);
            }else{
                iv_action.setImageResource(2131230887);
            }
            arrow_down.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.VISIBLE);
            singleActivityLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            presenter.selectAll(false);

                select_text.setText("Select All");

            presenter.setToolbarTitle(presenter.titles.get(presenter.titles.size() - 1),true);
        }
    }

    @Override
    public void onSelectionCountChanged(int count) {
        selectedCount = count;

        // The label compares the count with the number of note groups in the current folder.
        // Example: a folder with 4 groups and 4 selected shows "Deselect All".
        if (count == DbManager.getInstance().countNoteGroups(presenter.currentFolderId)) {
            select_text.setText("Deselect All");
        } else {
            select_text.setText("Select All");
        }

        // With nothing selected, all five actions grey out and the method returns before any of
        // them is lit.
        if (count == 0) {
            String a = count + " item selected";
            presenter.setToolbarTitle(a,false);
            iv_rename.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            iv_merge.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            iv_lock.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            iv_delete.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            iv_more.setColorFilter(ContextCompat.getColor(this, R.color.gray));

            tv_rename.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_merge.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_lock.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_more.setTextColor(ContextCompat.getColor(this, R.color.gray));
            return;
        }

        String a = count + " item(s) selected";
        presenter.setToolbarTitle(a,false);

        if (count >= 1) {
            iv_merge.setColorFilter(ContextCompat.getColor(this, R.color.white));
            iv_lock.setColorFilter(ContextCompat.getColor(this, R.color.white));
            iv_delete.setColorFilter(ContextCompat.getColor(this, R.color.white));
            iv_more.setColorFilter(ContextCompat.getColor(this, R.color.white));
            tv_merge.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
            tv_lock.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
            tv_more.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        }

        // A single item lights rename and greys merge; two or more do the reverse.
        if (count == 1) {
            iv_merge.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            tv_merge.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_rename.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
            iv_rename.setColorFilter(ContextCompat.getColor(this, R.color.white));
        } else {
            iv_merge.setColorFilter(ContextCompat.getColor(this, R.color.white));
            tv_merge.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
            tv_rename.setTextColor(ContextCompat.getColor(this, R.color.gray));
            iv_rename.setColorFilter(ContextCompat.getColor(this, R.color.gray));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (presenter.overlayMenu.getVisibility() == View.VISIBLE) {
                presenter.overlayMenu.setVisibility(View.GONE);
                presenter.overlayShadow.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            paused = false;
            if (currentNoteGroup != null) {
                currentNoteGroup = null;
            }
            // The list reloads after any result for 4660, after an OK result for 4112, and after
            // any cancelled result that carries no data. currentTagId decides between the folder
            // and the tag loader.
            if (requestCode == 4660
                    || (requestCode == 4112 && resultCode == RESULT_OK)
                    || (resultCode == RESULT_CANCELED && data == null)) {

                if (currentTagId == 0) {
                    presenter.loadFolder(presenter.currentFolderId);
                } else {
                    presenter.loadTag(currentTagId);
                }
            }


            // IdCardActivity is started with 4661 further down. Its OK result reopens
            // CameraActivity in ID-card mode, and the result of that comes back through the 4112
            // branch.
            if (requestCode == 4661 && resultCode == RESULT_OK && data != null) {
                Intent i1 = new Intent(this, CameraActivity.class);
                i1.putExtra("signFlag", false);
                i1.putExtra("editMode", false);
                i1.putExtra("id_type_name", data.getStringExtra("id_type_name"));
                i1.putExtra("isIdCardMode", true);
                startActivityForResult(i1, 4112);
            }
            //setImage from camera
            if (requestCode == 39177) {
                // Both the path and the original path come from presenter.cameraFile. Because
                // ScannerActivity returns under 4660, its result refreshes the list.
                if (resultCode == RESULT_OK) {
                    if (presenter.cameraFile != null) {
                        Intent intent = new Intent(this, ScannerActivity.class);
                        intent.putExtra("path", presenter.cameraFile.getAbsolutePath());
                        intent.putExtra("originPicturePath", presenter.cameraFile.getAbsolutePath());
                        intent.putExtra("inputType", "camera");
                        startActivityForResult(intent, 4660);
                    }
                } else {
                    // Tries to delete the file once, so a cancelled capture normally leaves no
                    // file behind. The reference is cleared only after a delete succeeds.
                    if (presenter.cameraFile != null && presenter.cameraFile.exists()) {
                        if (presenter.cameraFile.delete()) {
                            presenter.cameraFile = null;
                        }
                    }
                }
            }

            // The "mode" extra selects the route. "batch" goes to the preview screen under 8217
            // when "preview_mode" is on (the default), or else is saved in the background and
            // opened. "single" goes to ScannerActivity with the first path. "id_card" goes to
            // IdCardActivity under 4661. A missing mode shows a toast; any other mode value does
            // nothing.
            if (requestCode == 4112 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Intent intent;
                    String inputType = data.getStringExtra("mode");
                    String id_type_name = data.getStringExtra("id_type_name");
                    ArrayList<String> pathArrayList;
                    String filterName;
                    boolean autoCrop;
                    pathArrayList = data.getStringArrayListExtra("uri_new");
                    filterName = data.getStringExtra("filterName");
                    autoCrop = data.getBooleanExtra("autoCrop", true);
                    if (inputType != null) {
                        if (inputType.equals("batch")) {
                            Boolean preview = prefs.getBoolean("preview_mode", true);
                            if (preview) {
                                intent = new Intent(this, ScannerViewActivity.class);
                                intent.putExtra("pathArrayList", pathArrayList);
                                intent.putExtra("filterName", filterName);
                                intent.putExtra("autoCrop", autoCrop);
                                intent.putExtra("inputType", "camera");
                                startActivityForResult(intent, 8217);
                            } else {
                                new ImageSaveTask(HomeActivity.this, null, pathArrayList, "camera", filterName, autoCrop, this::onBatchScanned).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else if (inputType.equals("single")) {
                            intent = new Intent(this, ScannerActivity.class);
                            // This takes the first entry of "uri_new". If that list is missing or
                            // empty, the exception that follows is caught at the end and only the
                            // generic toast appears.
                            intent.putExtra("path", pathArrayList.get(0));
                            intent.putExtra("originPicturePath", pathArrayList.get(0));
                            intent.putExtra("inputType", "camera");
                            startActivityForResult(intent, 4660);
                        } else if (inputType.equals("id_card")) {
                            intent = new Intent(this, IdCardActivity.class);
                            intent.putExtra("pathArrayList", pathArrayList);
                            intent.putExtra("inputType", "camera");
                            intent.putExtra("id_type_name", id_type_name);
                            startActivityForResult(intent, 4661);
                        }
                    } else {
                        Toast.makeText(HomeActivity.this, "Something went wrong!!!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // reopen the camera screen in edit mode with the returned pages
            if (requestCode == 8217 && resultCode == Activity.RESULT_OK && data != null) {
                // The edit data goes back to CameraActivity under 4112, so the batch is edited
                // again and its result returns through the 4112 branch.
                int bitmapSizeList = data.getIntExtra("bitmapSizeList", 0);
                ArrayList<Integer> myList = data.getIntegerArrayListExtra("integerArrayList");
                ArrayList<String> pathArrayList = data.getStringArrayListExtra("pathArrayList");
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("signFlag", false);
                intent.putExtra("editMode", true);
                intent.putExtra("bitmapSizeList", bitmapSizeList);
                intent.putExtra("integerArrayList", myList);
                intent.putExtra("pathArrayList", pathArrayList);
                startActivityForResult(intent, 4112);
            }

            // Gallery-selector result. A single path is imported directly as a gallery image.
            // Several paths use the filter and autoCrop stored in prefs (defaults "Original" and
            // true) and then go to the preview screen under 4660 or are saved in the background. A
            // null list shows a toast.
            if (requestCode == 2313 && resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> pathArrayList = data.getStringArrayListExtra("selector_results");
                if (pathArrayList != null) {
                    if (pathArrayList.size() == 1) {
                        try {
                            presenter.importImage(pathArrayList.get(0),"gallery");
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The choice between the error dialog and the toast depends only on
                            // f5.e_2.b().
                            if (!f5.e_2.b())
                                DialogHelper.getInstance().showImportErrorDialog(this, (d, p) -> d.dismiss());
                            else Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent;
                        String filterName = prefs.getString("filter_name", "Original");
                        boolean autoCrop = prefs.getBoolean("autoCrop", true);
                        Boolean preview = prefs.getBoolean("preview_mode", true);
                        if (preview) {
                            intent = new Intent(this, ScannerViewActivity.class);
                            intent.putExtra("pathArrayList", pathArrayList);
                            intent.putExtra("filterName", filterName);
                            intent.putExtra("autoCrop", autoCrop);
                            intent.putExtra("inputType", "gallery");
                            startActivityForResult(intent, 4660);
                            // Passing 0 and 0 removes the transition animation between the
                            // screens.
                            overridePendingTransition(0, 0);
                        } else {
                            new ImageSaveTask(HomeActivity.this, null, pathArrayList, "gallery", filterName, autoCrop, this::onGalleryScanned).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            }

            // The returned data is resolved into local paths on the thread pool. One image is
            // imported directly. Several images first open the filter dialog, unlike the 2313
            // branch, which reads the stored filter settings.
            if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    new UriResolveTask(this, data, "jpg", new UriResolveTask.Callback() {
                        @Override
                        public void onResolved(ArrayList<String> pathList, ArrayList<Uri> uriList) {
                            if (pathList.size() == 1) {
                                try {
                                    presenter.importImage(pathList.get(0),"gallery");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (!f5.e_2.b())
                                        DialogHelper.getInstance().showImportErrorDialog(HomeActivity.this, (d, p) -> d.dismiss());
                                    else
                                        Toast.makeText(HomeActivity.this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                DialogHelper.getInstance().showFilterDialog(HomeActivity.this, prefs, (d, filterName, autoCrop) -> {
                                    d.dismiss();
                                    Intent intent;
                                    Boolean preview = prefs.getBoolean("preview_mode", true);
                                    if (preview) {
                                        intent = new Intent(HomeActivity.this, ScannerViewActivity.class);
                                        intent.putExtra("pathArrayList", pathList);
                                        intent.putExtra("filterName", filterName);
                                        intent.putExtra("autoCrop", autoCrop);
                                        intent.putExtra("inputType", "gallery");
                                        startActivityForResult(intent, 4660);
                                        overridePendingTransition(0, 0);
                                    } else {
                                        // With preview turned off, the images are saved straight
                                        // away and the new group opens when the task completes.
                                        new ImageSaveTask(HomeActivity.this, null, pathList, "gallery", filterName, autoCrop, (noteGroup, notes) -> presenter.openNoteGroup(noteGroup)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(HomeActivity.this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }

            // PDF picker result. Resolved files become a new import run that starts at
            // importIndex, which is 0 after any finished or failed earlier run.
            if (requestCode == 514 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    new UriResolveTask(this, data, "pdf", new UriResolveTask.Callback() {
                        @Override
                        public void onResolved(ArrayList<String> pathList, ArrayList<Uri> uriList) {
                            // Example: three picked PDFs give importCount 3, and processNextImport
                            // begins with the file at index 0.
                            importCount = pathList.size();
                            importPaths = pathList;
                            importUris = uriList;
                            processNextImport();
                        }

                        @Override
                        public void onFailed() {
                            if (!f5.e_2.b())
                                DialogHelper.getInstance().showImportErrorDialog(HomeActivity.this, (d, p) -> d.dismiss());
                            else Toast.makeText(HomeActivity.this, "No Pdf found, Select again or try another.", Toast.LENGTH_SHORT).show();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        } catch (Exception e) {
            Toast.makeText(HomeActivity.this, "Something went wrong!!!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter.overlayMenu.getVisibility() == View.VISIBLE) {
            presenter.overlayMenu.setVisibility(View.GONE);
            presenter.overlayShadow.setVisibility(View.GONE);
            return;
        }

        if (fabMenu.w()) {
            fabMenu.h(true);
            return;
        }
        if (tag_layout.getVisibility() == View.VISIBLE) {
            tag_layout.setVisibility(View.GONE);
            setSelectionUi(false);
            presenter.setSelectionMode(false);
            return;
        }
        if (moveLayout.getVisibility() == View.VISIBLE) {
            // Inside the move picker, back pops the navigator's own stacks, not the presenter's,
            // so the list beneath stays where it was.
            if (folderNav.currentFolderId != 0) {
                folderNav.folderIds.remove(folderNav.folderIds.size() - 1);
                folderNav.titles.remove(folderNav.titles.size() - 1);
                folderNav.setTitle(folderNav.titles.get(folderNav.titles.size() - 1));
                folderNav.loadFolder(folderNav.folderIds.get(folderNav.folderIds.size() - 1));
            } else {
                fabMenu.setVisibility(View.VISIBLE);
                moveLayout.setVisibility(View.GONE);

                setSelectionUi(false);
                presenter.setSelectionMode(false);
            }
            return;
        }
        if (singleActivityLayout.getVisibility() == View.VISIBLE) {
            imgMoreBtn.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.VISIBLE);
            select_text.setVisibility(View.GONE);
            if (presenter.currentFolderId == 0) {
                iv_action.setImageResource(2131231083);
                arrow_down.setVisibility(View.VISIBLE);
            }else{
                iv_action.setImageResource(2131230887);
                arrow_down.setVisibility(View.GONE);
            }
            searchBtn.setVisibility(View.VISIBLE);
            singleActivityLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);

            // Leaving selection here also clears every selection and reloads the folder, so no
            // highlighted items remain.
            presenter.setSelectionMode(false);
            presenter.selectAll(false);
            select_text.setText("Select All");

            presenter.loadFolder(presenter.currentFolderId);
            presenter.setToolbarTitle(presenter.titles.get(presenter.titles.size() - 1),true);
            return;
        }

        if (searchLayout.getVisibility() == View.VISIBLE) {
            actionLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            if (presenter.currentFolderId == 0) {
                iv_action.setImageResource(2131231083);
                arrow_down.setVisibility(View.VISIBLE);
            }else{
                iv_action.setImageResource(2131230887);
                arrow_down.setVisibility(View.GONE);
            }
            presenter.loadFolder(presenter.currentFolderId);
            return;
        }

        // Same one-level pop of the presenter stacks as in onSettingClicked.
        if (presenter.currentFolderId != 0) {

            presenter.folderIds.remove(presenter.folderIds.size() - 1);
            presenter.titles.remove(presenter.titles.size() - 1);
            presenter.setToolbarTitle(presenter.titles.get(presenter.titles.size() - 1),true);
            presenter.loadFolder(presenter.folderIds.get(presenter.folderIds.size() - 1));
            presenter.updateNavigation();
        } else {
            showRateOrExit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        prefs = new Preferences(this);
        // While a PIN is enabled, FLAG_SECURE keeps the window out of screenshots and non-secure
        // displays.
        if (prefs.isPinEnabled()) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        if (prefs.isPinEnabled())
            DialogHelper.getInstance().showPinDialog(this,
                    (d, p) -> setPendingDialog(d, p));

        // migration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above, while "migration" is still true (the default) and note
            // groups exist, MigrationActivity takes over and this activity finishes before the
            // flag is cleared. With an empty database the flag becomes false below, so migration
            // is not offered later.
            if (prefs.getBoolean("migration", true)) {
                if (DbManager.getInstance().getNoteGroups().size() != 0) {
                    // only show migration activity if the database is not empty
                    startActivity(new Intent(this, MigrationActivity.class));

                    finish();

                    return;
                }
            }
        }

        prefs.putBoolean("migration", false);
        // Temporary files are removed both at start-up and in onDestroy.
        StorageUtils.clearTempFiles();
        bindViews();
        // On API 23 and above, a later grant leads to showStartTutorial through
        // onRequestPermissionsResult. Older devices prepare the folders directly with an empty
        // callback, so no tutorial starts from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission(HomeActivity.this);
        } else StorageUtils.prepareFolders(HomeActivity.this, () -> {
        });

        // Any ratio at or below 0 is replaced with the default page format ratio.
        if (prefs.getAspectRatio() <= 0.0F) {
            // set a default aspect ratio
            prefs.setAspectRatio(PageFormats.getDefaultRatio());
        }

        // Create the _PDF folder in external storage
        File pdfDirectory = getPdfDirectory();
        if (!pdfDirectory.exists()) {
            pdfDirectory.mkdirs();
        }

        // The home ad gets a fixed 60 dp height before loading. onResume removes its content and
        // lets the height wrap when the user is ad-free.
        adView = findViewById(R.id.adView);
        adView.setHeight(DisplayUtils.dpToPx(60));
        adView.loadAd(AdConfig.getInstance().getHomeNativeId(), true);
        adView.showAd();

        // Needs the presenter that bindViews created.
        presenter.reload();
        presenter.initList();

        fabMenu.setClosedOnTouchOutside(true);
        findViewById(R.id.loutActionBar).setOnClickListener(this::onActionBarClicked);
        findViewById(R.id.fabGallery).setOnClickListener(this::onGalleryClicked);
        findViewById(R.id.fabCamera).setOnClickListener(this::onCameraClicked);
        findViewById(R.id.fabFile).setOnClickListener(this::onFileClicked);
        findViewById(R.id.main_toolbar1).setOnClickListener(this::onToolbarClicked);
        findViewById(R.id.loutSetting).setOnClickListener(this::onSettingClicked);
        findViewById(R.id.loutRename).setOnClickListener(this::onRenameClicked);
        findViewById(R.id.loutMerge).setOnClickListener(this::onMergeClicked);
        findViewById(R.id.loutLockSingle).setOnClickListener(this::onLockClicked);
        findViewById(R.id.loutDelete).setOnClickListener(this::onDeleteClicked);
        findViewById(R.id.loutMoreMenu).setOnClickListener(this::showMoreMenu);
        findViewById(R.id.loutSelection).setOnClickListener(this::onSelectionClicked);
        searchBtn.setOnClickListener(this::onSearchClicked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StorageUtils.clearTempFiles();
    }

    /**
     * Latest PIN dialog shown from onCreate or onResume; onPause dismisses it.
     */
    public Dialog pendingDialog;
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        DialogHelper.dismissDialogs(this);
        if (pendingDialog != null)
            pendingDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        paused = false;
        if (grantResults.length == 0) return;
        if (requestCode == 1) {
            // If the user denied and chose "don't ask again", the rationale check returns false,
            // so the denied dialog is shown.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StorageUtils.prepareFolders(HomeActivity.this, () -> showStartTutorial());
            } else if (!shouldShowRequestPermissionRationale(permissions[0])) {
                DialogHelper.getInstance().showPermissionDeniedDialog(this, "done");
            }
        }

        if (requestCode == 2) {
            // The camera is opened only when the first entry really is CAMERA and was granted; a
            // permanent denial shows the denied dialog.
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fabMenu.h(true);
                if (!prefs.getBoolean("camera_mode", false))
                    presenter.openCamera();
                else presenter.openBatchCamera();
            } else if (permissions[0].equals(Manifest.permission.CAMERA) && !shouldShowRequestPermissionRationale(permissions[0])) {
                DialogHelper.getInstance().showPermissionDeniedDialog(this, "done");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            if (!AppLock.isSkipped(this)) {
                paused = false;
                if (prefs != null)
                if (prefs.isPinEnabled() ) {
                    DialogHelper.getInstance().showPinDialog(this, (d, p) -> setPendingDialogOnResume(d, p));
                }
            }
        }

        if (presenter != null) {
            presenter.refreshOnResume();
        }
        if (prefs !=null)
        if (prefs.isAdFree()){
            // The ad's views are removed and its height switched to wrap content, so the fixed 60
            // dp set in onCreate shrinks to the now-empty content.
            adView.removeAllViews();
            adView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adView.invalidate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onLockStateUpdated(boolean isAllLocked) {
        locked = isAllLocked;
        if (!isAllLocked) {
            iv_lock.setImageResource(2131231097);
        } else {
            iv_lock.setImageResource(2131231001);
        }
    }

    @Override
    public void showMoveLayout(boolean move) {
        if (move) {
            fabMenu.setVisibility(View.GONE);
            moveLayout.setVisibility(View.VISIBLE);
        } else {
            fabMenu.setVisibility(View.VISIBLE);
            moveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each animation's end listener starts the other, so fabMenu2 pulses in and out without end
     * until onTutorialDismissed detaches both listeners. Fresh animation objects are loaded on
     * every call.
     */
    public void startTutorialAnimations() {
        zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        findViewById(R.id.fabMenu2).startAnimation(zoomInAnim);
        zoomInAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.fabMenu2).startAnimation(zoomOutAnim);
            }
        });
        zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.fabMenu2).startAnimation(zoomInAnim);
            }
        });
    }

    /**
     * Missing storage permission is requested with code 1. When every permission is granted, the
     * folders are prepared at once with an empty callback.
     */
    public final void requestStoragePermission(Context context) {
        if (needsPermission(context, PermissionUtils.getStoragePermissions())) {
            requestPermissions(PermissionUtils.getStoragePermissions(), 1);
        } else
            StorageUtils.prepareFolders(HomeActivity.this, () -> {
                //do nothing
            });
    }

    /**
     * "Yes" finishes the activity and "No" only closes the dialog. The more-apps row opens a
     * publisher search for the dev_name string through a market: URI, with a web URL as fallback
     * when no app handles it. The exit ad is loaded with false where the home ad uses true.
     */
    public void showExitDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        TextView no = dialog.findViewById(R.id.txtNo);
        TextView yes = dialog.findViewById(R.id.txtYes);
        TextView moreapp = dialog.findViewById(R.id.txtMore);
        LinearLayout loutMoreApp = dialog.findViewById(R.id.loutMoreApp);
        no.setTypeface(typefaceBold);
        yes.setTypeface(typefaceBold);
        moreapp.setTypeface(typefaceBold);

        GoogleNativeAdView exitAd = dialog.findViewById(R.id.adView);
        exitAd.loadAd(AdConfig.getInstance().getExitNativeId(), false);
        exitAd.showAd();

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HomeActivity.this.finish();
            }
        });

        loutMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + HomeActivity.this.getString(R.string.dev_name))));

                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + HomeActivity.this.getString(R.string.dev_name))));

                }
            }
        });

        dialog.show();
    }

    /**
     * Names the "_PDF" directory at the root of external storage. It may not exist yet; onCreate
     * creates it with mkdirs.
     */
    public final File getPdfDirectory() {
        File storageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        return new File(storageDirectory, "_PDF");
    }

    /**
     * Returns true at the first permission whose check result is not 0, the PERMISSION_GRANTED
     * value. It returns false below API 23, for a null context or a null array. As a side effect,
     * every granted permission checked before the first missing one calls prepareFolders. Example:
     * two granted permissions prepare the folders twice and return false.
     */
    public final boolean needsPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return true;
            } else
                StorageUtils.prepareFolders(HomeActivity.this, () -> {
                    //do nothing
                });
        }
        return false;
    }

    /**
     * Public form of the search branch of onBackPressed: it restores the action bar, resets icon
     * and arrow for the current folder and reloads it, but only while search is open.
     */
    public void hideSearchBar() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            actionLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            if (presenter.currentFolderId == 0) {
                iv_action.setImageResource(2131231083);
                arrow_down.setVisibility(View.VISIBLE);
            }else{
                iv_action.setImageResource(2131230887);
                arrow_down.setVisibility(View.GONE);
            }
            presenter.loadFolder(presenter.currentFolderId);
        }
    }

    /**
     * Only an active network that reports itself connected counts. With no active network the info
     * is null and the result is false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
