/*
 * Runs the home screen of a document scanner: it lists note groups through a HomeController,
 * starts image, camera and PDF imports, and switches between a normal toolbar and a multi-select
 * action bar. Click listeners set up in onCreate hand most work to the controller, which calls
 * back through the NoteGListener methods to update selection counts, lock icons and the toolbar.
 * onActivityResult is the hub: each request code marks one step of a flow, and several steps start
 * a further activity whose result comes back here under another code. PDF imports are handled one
 * file at a time by a callback chain that shares the pdfCount, pdfSize, list and noteGroup fields.
 * An optional app lock sets FLAG_SECURE and shows a lock dialog, again when the activity comes
 * back from the background.
 */
package vi.pdfscanner.activity.note;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.sourceforge.ralsario.MainActivity;
import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.idCard.IdCardActivity;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.activity.setting.SettingActivity;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.googlead.GoogleNativeAdManager;
import vi.pdfscanner.googlead.GoogleNativeAdView;
import vi.pdfscanner.interfaces.ExtractImagesListener;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.GettingRealImagePathTask;
import vi.pdfscanner.utils.LoadingAndSavingBitmapTaskAsync;
import vi.pdfscanner.utils.PDFUtils;
import vi.pdfscanner.utils.PdfToImages;
import vi.pdfscanner.utils.PhotoUtil;
import vi.pdfscanner.utils.Preference;

public class HomeActivity extends AppCompatActivity implements HomeController.NoteGListener {
    /**
     * Lock state of the current selection, set by notifyLock or notifyMultiLock and passed
     * unchanged to setSelectedLock when the lock action is tapped.
     */
    private boolean lock = false;
    /**
     * Set in onPause and cleared once a permission or activity result arrives; onResume reads it
     * to decide whether to show the app-lock dialog again.
     */
    private boolean fromBackground = false;
    /**
     * The app-lock dialog handed back by the CDialog callback, kept so onPause can dismiss it.
     */
    private Dialog materialDialog;
    private LinearLayout loutSingleActivity, loutSetting;
    private ImageView ic_rename, ic_merge, ic_lock, ic_delete, ic_more;
    private TextView tv_rename, tv_merge, tv_lock, tv_delete, tv_more, tv_select, tv_cancel;
    private FloatingActionMenu fabMenu;
    HomeController homeController;
    GoogleNativeAdView adView;
    private LinearLayout loutPreviewActionSet;
    Preference preference;

    private ImageView imgSelection;
    private ProgressDialog progressDialog;
    /**
     * Number of currently selected groups, written only by notifySize; the more menu does nothing
     * while it is zero, and shows the extra row only when it is exactly one.
     */
    private int folderArraySize;
    /**
     * pdfCount is the index of the PDF being extracted now and pdfSize is how many were picked;
     * the chain ends once pdfCount passes pdfSize - 1.
     */
    private int pdfCount = 0, pdfSize;
    /**
     * Paths of the picked PDFs, index-aligned with uriArrayList; both are cleared when a chain
     * finishes.
     */
    private ArrayList<String> pdfPathArrayList;
    private ArrayList<Uri> uriArrayList;
    /**
     * Last group produced by a PDF extraction in the current chain; opened when the chain ends,
     * and reset at the start of every activity result.
     */
    private NoteGroup noteGroup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prefs are read before any view work so the secure flag and the lock dialog are set up
        // before the content is visible.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        preference = new Preference(HomeActivity.this);
        // With app lock on, FLAG_SECURE keeps the window out of screenshots and the recent-apps
        // preview.
        if (preference.isAppLock()) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (preference.isAppLock()) {
            // The callback stores the shown dialog in the field so onPause can dismiss it rather
            // than leave it attached to a paused window.
            CDialog.getInstance().askAppLockDialog(this, (materialDialog, which) ->
                    this.materialDialog = materialDialog);
        }
        AppUtility.freeMemory();
        // init binds the views that later listeners and notifySize use, such as tv_cancel and the
        // action icons, so it has to run before them.
        init();

        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23+ storage permission is asked at start-up under request code 1; its result
            // shows the first-run guide because the FAB menu is closed at that point.
            checkMultiplePermissions(HomeActivity.this);
        }

        File file = folder();
        // Makes sure the export folder in external storage exists before any save or export runs.
        if (!file.exists()) file.mkdirs();

        adView = findViewById(R.id.adView);
        adView.setHeight(PhotoUtil.dpToPx(60));
        // Loads the first native ad slot into the fixed 60 dp banner at the bottom of the screen.
        adView.setNativeAdLoader(GoogleNativeAdManager.getInstacenative().getNativeAd1(), true);
        adView.show();


        fabMenu = (FloatingActionMenu) findViewById(R.id.fabMenu);
        loutSingleActivity = (LinearLayout) findViewById(R.id.loutSingleActivity);
        loutPreviewActionSet = (LinearLayout) findViewById(R.id.loutPreviewActionSet);

        // The controller is built and given this activity as listener before the list loads, so
        // the callbacks it fires during setup reach this screen.
        homeController = new HomeController(this);
        homeController.setNoteGListener(this);
        homeController.setUpNoteGroupList();

        fabMenu.setClosedOnTouchOutside(true);
        // Gallery import. hasPermissions returns true when something is still missing, so the
        // first branch asks (code 1) and the result handler opens the picker; otherwise the picker
        // opens at once.
        findViewById(R.id.fabGallery).setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= 23) {
                String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (hasPermissions(HomeActivity.this, PERMISSIONS)) {
                    requestPermissions(PERMISSIONS, 1);
                } else {
                    fabMenu.close(true);
                    // gallery_mode false (the default) picks the in-app gallery; true picks the
                    // system gallery.
                    if (!preference.getBoolean("gallery_mode", false)) {
                        homeController.selectImageFromCustomGallery();
                    } else {
                        homeController.selectImageFromGallery();
                    }
                }
            } else {
                fabMenu.close(true);
                if (!preference.getBoolean("gallery_mode", false)) {
                    homeController.selectImageFromCustomGallery();
                } else {
                    homeController.selectImageFromGallery();
                }
            }
        });

        // Camera import, under request code 2; camera_mode false (the default) opens the camera
        // library screen, true the default camera app.
        findViewById(R.id.fabCamera).setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= 23) {
                String[] PERMISSIONS = {Manifest.permission.CAMERA};
                if (hasPermissions(HomeActivity.this, PERMISSIONS)) {
                    requestPermissions(PERMISSIONS, 2);
                } else {
                    fabMenu.close(true);
                    if (!preference.getBoolean("camera_mode", false)) {
                        homeController.openCameraLib();
                    } else {
                        homeController.openDefaultCamera();
                    }
                }
            } else {
                fabMenu.close(true);
                if (!preference.getBoolean("camera_mode", false)) {
                    homeController.openCameraLib();
                } else {
                    homeController.openDefaultCamera();
                }
            }
        });

        // File import, under request code 3, needs the same storage permissions as the gallery.
        findViewById(R.id.fabFile).setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= 23) {
                String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (hasPermissions(HomeActivity.this, PERMISSIONS)) {
                    requestPermissions(PERMISSIONS, 3);
                } else {
                    fabMenu.close(true);
                    homeController.openFiles();
                }
            } else {
                fabMenu.close(true);
                homeController.openFiles();
            }
        });

        // Tapping the top toolbar only closes an open FAB menu and does nothing else.
        findViewById(R.id.main_toolbar1).setOnClickListener(v -> {
            if (fabMenu.isOpened()) fabMenu.close(true);
        });

        // While the FAB menu is open a tap only closes it; otherwise settings open under code
        // 39064, whose OK result reloads the list.
        findViewById(R.id.loutSetting).setOnClickListener(v -> {
            if (fabMenu.isOpened()) {
                fabMenu.close(true);

            } else {
                Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                startActivityForResult(intent, 39064);

            }
        });

        findViewById(R.id.loutRename).setOnClickListener(v -> {
            homeController.showRenameDialog();
        });


        findViewById(R.id.loutMerge).setOnClickListener(v -> {
            homeController.documentMerge();
        });

        // Passes the current lock state; the controller decides whether the selection gets locked
        // or unlocked.
        findViewById(R.id.loutLockSingle).setOnClickListener(v -> {

            homeController.setSelectedLock(lock);
        });

        findViewById(R.id.loutDelete).setOnClickListener(v -> {
            homeController.deleteNoteFolder();
        });

        final Animation action_up = AnimationUtils.loadAnimation(this, R.anim.action_up);
        // The more menu slides up the export action set for the selection; it is ignored with
        // nothing selected or while the controller is still processing.
        findViewById(R.id.loutMoreMenu).setOnClickListener(v ->  {
            if (folderArraySize == 0) return;
            if (homeController.getProcessing()) return;

            // A locked selection needs the folder password first; an empty text never matches,
            // even when the stored password is empty too.
            if (homeController.isFolderLock()) {
                CDialog.getInstance().passwordDialog(HomeActivity.this, (materialDialog, text) -> {
                    if (preference.getFolderPass().equals(text) && !text.equals("")){
                        CDialog.hideKeyboard(HomeActivity.this);
                        materialDialog.dismiss();
                        // The keyboard is hidden and the dialog dismissed first; the 500 ms delay
                        // lets both finish before the action set animates in.
                        new Handler().postDelayed(() -> {
                            // The extra row (loutSecondLl) is offered only for a single selected
                            // group; with two or more it is hidden.
                            if (folderArraySize == 1) {
                                findViewById(R.id.loutSecondLl).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.loutSecondLl).setVisibility(View.GONE);
                            }
                            loutPreviewActionSet.startAnimation(action_up);
                            loutPreviewActionSet.setVisibility(View.VISIBLE);
                        }, 500);
                    } else {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }


            if (folderArraySize == 1) {
                findViewById(R.id.loutSecondLl).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.loutSecondLl).setVisibility(View.GONE);
            }
            loutPreviewActionSet.startAnimation(action_up);
            loutPreviewActionSet.setVisibility(View.VISIBLE);
        });

        // Cancel only hides the action set; the selection itself stays as it was.
        findViewById(R.id.ic_cancel).setOnClickListener(v -> {
            if (loutPreviewActionSet.getVisibility() == View.VISIBLE){
                loutPreviewActionSet.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.loutSaveToAlbum).setOnClickListener(v -> {
            homeController.saveFolder();
        });

        // With no saved address the controller asks for one first; otherwise it mails straight to
        // the saved address.
        findViewById(R.id.loutMailMySelf).setOnClickListener(v -> {
            String user_mail = preference.getString("user_mail");
            if (user_mail == null) {
                homeController.dialogMailToSelf(preference);
            } else {
                homeController.mailToMySelf(user_mail);
            }
        });

        // Preview and pages share the same createPdf call and differ only in the boolean flag.
        findViewById(R.id.loutPdfPreview).setOnClickListener(v -> {
            homeController.createPdf("share", false, HomeActivity.this);
        });

        findViewById(R.id.loutPdfPages).setOnClickListener(v -> {
            homeController.createPdf("share", true, HomeActivity.this);
        });

        findViewById(R.id.loutAirPrint).setOnClickListener(v -> {
            // Printing needs KitKat or later; older devices get a toast and nothing is printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                homeController.createPdfAirPrint("print", HomeActivity.this);
            } else {
                Toast.makeText(HomeActivity.this, "Your Sdk Version Not Supported!", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.loutShare).setOnClickListener(v -> {
            homeController.shareFolder();
        });



        // First tap enters selection mode (count 0, normal toolbar and ad hidden); later taps
        // toggle between select all and deselect all, going by the label text.
        findViewById(R.id.loutSelection).setOnClickListener(v -> {
            if (fabMenu.isOpened()) {
                fabMenu.close(true);
            } else {
                if (homeController.getNotify()){
                    // The label is the only record of the toggle state, so it has to match the
                    // exact strings set here and in notifySize.
                    if (tv_select.getText().toString().equals("Deselect All")) {
                        homeController.selectAll(false);
                        tv_select.setText("Select All");
                        notifySize(0);
                    } else {
                        homeController.selectAll(true);
                        tv_select.setText("Deselect All");
                        notifySize(homeController.getSelected().size());
                        // One selected group shows its own lock state; several use the combined
                        // state from the controller.
                        if (homeController.getSelected().size() == 1) {
                            notifyLock(homeController.getNotifyLock());
                        } else {
                            notifyMultiLock(homeController.getMultiplyNotifyLock());
                        }
                    }
                } else {
                    notifySize(0);
                    homeController.updateNotify(true);
                    imgSelection.setVisibility(View.GONE);
                    loutSetting.setVisibility(View.GONE);
                    fabMenu.setVisibility(View.GONE);
                    tv_select.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    loutSingleActivity.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.GONE);
                }

            }
        });

        // Leaving selection mode clears the selection and restores the normal toolbar, FAB and ad;
        // the header text is emptied.
        tv_cancel.setOnClickListener(v -> {
            if (homeController.getNotify()){
                homeController.cancelSelection(false);
                tv_select.setText("Select All");
                notifySize(0);
                imgSelection.setVisibility(View.VISIBLE);
                loutSetting.setVisibility(View.VISIBLE);
                fabMenu.setVisibility(View.VISIBLE);
                tv_select.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
                loutSingleActivity.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
                homeController.setHeaderText("", false);
            }
        });
    }

    /**
     * Export root in external storage: the storage directory plus Const.FOLDERS.ROOT with "_PDF"
     * appended.
     */
    private File folder() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File folder = new File(file, Const.FOLDERS.ROOT + "_PDF");
        return folder;
    }

    /**
     * Binds the bottom-bar icons and labels that notifySize recolours, and the toolbar views
     * swapped when selection mode changes.
     */
    private void init() {
        ic_rename = (ImageView) findViewById(R.id.ic_rename);
        ic_merge = (ImageView) findViewById(R.id.ic_merge);
        ic_lock = (ImageView) findViewById(R.id.ic_lock);
        ic_delete = (ImageView) findViewById(R.id.ic_delete);
        ic_more = (ImageView) findViewById(R.id.ic_more);


        tv_rename = (TextView) findViewById(R.id.tv_rename);
        tv_merge = (TextView) findViewById(R.id.tv_merge);
        tv_lock = (TextView) findViewById(R.id.tv_lock);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_more = (TextView) findViewById(R.id.tv_more);

        imgSelection = (ImageView) findViewById(R.id.imgSelection);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_select = (TextView) findViewById(R.id.tv_select);
        loutSetting = (LinearLayout) findViewById(R.id.loutSetting);
    }

    /**
     * Asks for storage under code 1 only when at least one of the two permissions is missing.
     */
    @TargetApi(23)
    private void checkMultiplePermissions(Context context) {
        String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (hasPermissions(context, PERMISSIONS)) {
            requestPermissions(PERMISSIONS, 1);
        }
    }

    // Returns true when at least one of the permissions is not granted yet.
    private boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // fromBackground is cleared because the permission prompt paused the activity; without
        // this onResume would show the lock dialog again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fromBackground = false;
        // An empty result array means the request was interrupted, so there is nothing to act on.
        if (grantResults.length == 0) return;
        // Code 1 is shared by the start-up check and the gallery button, code 3 is the file
        // button. The open FAB menu tells them apart: if it is open, the picker of the tapped
        // button opens. Otherwise the first-run guide is shown.
        if (requestCode == 1 || requestCode == 3) {
            // Only the first result is checked. It is READ_EXTERNAL_STORAGE, per the arrays passed
            // with codes 1 and 3.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fabMenu != null && fabMenu.isOpened()) {
                    fabMenu.close(true);
                    if (requestCode == 3) {
                        homeController.openFiles();
                    } else if (!preference.getBoolean("gallery_mode", false)) {
                        homeController.selectImageFromCustomGallery();
                    } else {
                        homeController.selectImageFromGallery();
                    }

                } else {
                    CDialog.getInstance().guildLine(HomeActivity.this, findViewById(R.id.fabMenu2), "Start Scanning", "scanning1_pref").show();
                }

            } else {
                // Denied with "don't ask again" (no rationale to show): the app's own permission
                // dialog is shown, since the system prompt will not appear again.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    CDialog.getInstance().permissionDialog(HomeActivity.this, "done");
                }
            }
        }
        // Camera result; the picker or camera opens only when the first entry really is CAMERA and
        // it was granted.
        if (requestCode == 2) {
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fabMenu.close(true);
                if (!preference.getBoolean("camera_mode", false)) {
                    homeController.openCameraLib();
                } else {
                    homeController.openDefaultCamera();
                }
            } else if (permissions[0].equals(Manifest.permission.CAMERA) && !shouldShowRequestPermissionRationale(permissions[0])) {
                CDialog.getInstance().permissionDialog(HomeActivity.this, "done");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch runs inside one try; any exception from a chained step ends as a "Something
        // went wrong" toast and is not rethrown.
        try {
            // Activity results arrive before onResume, so clearing the flag here keeps the lock
            // dialog from showing after a child screen returns.
            fromBackground = false;
            if (noteGroup != null) noteGroup = null;
            // Any pending export action set is closed and the selection count reset, because the
            // list may have changed while away.
            if (loutPreviewActionSet.getVisibility() == View.VISIBLE){
                loutPreviewActionSet.setVisibility(View.GONE);
                notifySize(0);
            }


            // Refreshes the list after a scanner result (4660), a successful camera-library result
            // (4112), or any cancelled result that carries no data.
            if (requestCode == 4660 || (requestCode == 4112 && resultCode == RESULT_OK) || (resultCode == Activity.RESULT_CANCELED && data == null)) {
                homeController.notifyAdapter();
            }

            // The ID-card screen returned OK; the camera screen opens again in ID-card mode with
            // the chosen type, and its result comes back as 4112.
            if (requestCode == 4661 && resultCode == RESULT_OK && data != null) {
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                intent.putExtra("signFlag", false);
                intent.putExtra("editMode", false);
                intent.putExtra("id_type_name", data.getStringExtra("id_type_name"));
                intent.putExtra("isIdCardMode", true);
                startActivityForResult(intent, 4112);
            }

            // Result of a capture into the controller's temp file: on OK the file goes to the
            // scanner screen; otherwise it is deleted.
            if (requestCode == 39177) {
                if (resultCode == RESULT_OK) {
                    if (homeController.mTempImageFile != null) {
                        Intent intent = new Intent(HomeActivity.this, ScannerActivity.class);
                        intent.putExtra("path", homeController.mTempImageFile.getAbsolutePath());
                        intent.putExtra("originPicturePath", homeController.mTempImageFile.getAbsolutePath());
                        intent.putExtra("inputType", "camera");
                        startActivityForResult(intent, 4660);
                    }
                } else {
                    // Tries once to delete the temp capture. The file reference is cleared only
                    // when delete() reports success.
                    if (homeController.mTempImageFile != null && homeController.mTempImageFile.exists()) {
                        if (homeController.mTempImageFile.delete()) {
                            homeController.mTempImageFile = null;
                        }
                    }
                }
            }

            // Camera-library result; mode chooses the next screen: batch to preview or direct
            // saving, single to the scanner, id_card to the ID-card screen.
            if (requestCode == 4112 && resultCode == RESULT_OK && data != null) {
                ArrayList<String> pathArrayList = data.getStringArrayListExtra("uri_new");
                String mode = data.getStringExtra("mode");
                String id_type_name = data.getStringExtra("id_type_name");
                String filterName = data.getStringExtra("filterName");
                boolean autoCrop = data.getBooleanExtra("autoCrop", true);
                if (mode != null) {
                    if (mode.equals("batch")) {
                        // preview_mode defaults to true; when off, images are filtered and saved
                        // in the background and the new group opens at once.
                        if (preference.getBoolean("preview_mode", true)){
                            Intent intent = new Intent(HomeActivity.this, ScannerViewActivity.class);
                            intent.putExtra("pathArrayList", pathArrayList);
                            intent.putExtra("filterName", filterName);
                            intent.putExtra("autoCrop", autoCrop);
                            intent.putExtra("inputType", "camera");
                            startActivityForResult(intent, 8217);
                        } else {
                            new LoadingAndSavingBitmapTaskAsync(HomeActivity.this, null, pathArrayList, "camera", filterName, autoCrop, (controller, noteGroup) -> {
                                homeController.openNoteGroupActivity(controller);
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else if (mode.equals("single")) {
                        Intent intent = new Intent(HomeActivity.this, ScannerActivity.class);
                        // Single mode reads only the first path, so it expects at least one entry
                        // in uri_new.
                        intent.putExtra("path", pathArrayList.get(0));
                        intent.putExtra("originPicturePath", pathArrayList.get(0));
                        intent.putExtra("inputType", "camera");
                        startActivityForResult(intent, 4660);
                    } else if (mode.equals("id_card")) {
                        Intent intent = new Intent(HomeActivity.this, IdCardActivity.class);
                        intent.putExtra("pathArrayList", pathArrayList);
                        intent.putExtra("inputType", "camera");
                        intent.putExtra("id_type_name", id_type_name);
                        startActivityForResult(intent, 4661);
                    }
                } else {
                    Toast.makeText(HomeActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            // Result of the batch preview; its edited paths and sizes go back to the camera screen
            // in edit mode, which returns under 4112 again.
            if (requestCode == 8217 && resultCode == RESULT_OK && data != null) {
                int bitmapSizeList = data.getIntExtra("bitmapSizeList", 0);
                ArrayList<Integer> integerArrayList = data.getIntegerArrayListExtra("integerArrayList");
                ArrayList<String> pathArrayList = data.getStringArrayListExtra("pathArrayList");
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                intent.putExtra("signFlag", false);
                intent.putExtra("editMode", true);
                intent.putExtra("bitmapSizeList", bitmapSizeList);
                intent.putExtra("integerArrayList", integerArrayList);
                intent.putExtra("pathArrayList", pathArrayList);
                startActivityForResult(intent, 4112);
            }

            // Picker result holding selector_results; one image goes to the scanner, more go to
            // preview or background saving.
            if ((requestCode == 2313) && resultCode == RESULT_OK && data != null) {
                ArrayList<String> pathArrayList = data.getStringArrayListExtra("selector_results");
                if (pathArrayList != null) {
                    if (pathArrayList.size() == 1) {
                        try {
                            homeController.openScannerActivity(pathArrayList.get(0), "gallery");
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (!StorageUtils.isFreeSpace()) {
                                CDialog.getInstance().freeSpaceDialog(HomeActivity.this, (materialDialog, which) -> {
                                    materialDialog.dismiss();
                                });
                            } else {
                                Toast.makeText(HomeActivity.this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Several images use the stored filter ("Original" by default) and
                        // auto-crop (true by default) without asking.
                        String filter_name = preference.getString("filter_name", "Original");
                        boolean autoCrop = preference.getBoolean("autoCrop", true);
                        if (preference.getBoolean("preview_mode", true)){
                            Intent intent = new Intent(HomeActivity.this, ScannerViewActivity.class);
                            intent.putExtra("pathArrayList", pathArrayList);
                            intent.putExtra("filterName", filter_name);
                            intent.putExtra("autoCrop", autoCrop);
                            intent.putExtra("inputType", "gallery");
                            // Preview uses code 4660 so the list refreshes when it returns; the
                            // zero transition removes the switch animation.
                            startActivityForResult(intent, 4660);
                            overridePendingTransition(0, 0);
                        } else {
                            new LoadingAndSavingBitmapTaskAsync(HomeActivity.this, null, pathArrayList, "gallery", filter_name, autoCrop, (controller, noteGroup) -> {
                                homeController.openNoteGroupActivity(controller);
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } else Toast.makeText(HomeActivity.this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
            }


            // Result under 513: the task resolves the returned content into jpg file paths in the
            // background before anything opens.
            if ((requestCode == 513) && resultCode == RESULT_OK && data != null) {
                new GettingRealImagePathTask(HomeActivity.this, data, "jpg", new GettingRealImagePathTask.OnMultipleDownloadListener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onDownload(ArrayList<String> pathArrayList, ArrayList<Uri> uriArrayList) {
                        if (pathArrayList.size() == 1) {
                            try {
                                homeController.openScannerActivity(pathArrayList.get(0), "gallery");
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (!StorageUtils.isFreeSpace()) {
                                    CDialog.getInstance().freeSpaceDialog(HomeActivity.this, (materialDialog, which) -> {
                                        materialDialog.dismiss();
                                    });
                                } else {
                                    Toast.makeText(HomeActivity.this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Unlike the 2313 path, several images here first ask for filter and
                            // auto-crop in a dialog.
                            CDialog.getInstance().filterCropDialog(HomeActivity.this, preference, (materialDialog, filterName, autoCrop) -> {
                                materialDialog.dismiss();
                                if (preference.getBoolean("preview_mode", true)) {
                                    Intent intent = new Intent(HomeActivity.this, ScannerViewActivity.class);
                                    intent.putExtra("pathArrayList", pathArrayList);
                                    intent.putExtra("filterName", filterName);
                                    intent.putExtra("autoCrop", autoCrop);
                                    intent.putExtra("inputType", "gallery");
                                    startActivityForResult(intent, 4660);
                                    overridePendingTransition(0, 0);
                                } else {
                                    new LoadingAndSavingBitmapTaskAsync(HomeActivity.this, null, pathArrayList, "gallery", filterName, autoCrop, (controller, noteGroup) -> {
                                        homeController.openNoteGroupActivity(controller);
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        }
                    }
                    @Override
                    public void onError() {
                        Toast.makeText(HomeActivity.this, HomeActivity.this.getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // PDF pick: the resolved paths and URIs are stored in the fields and extraction starts
            // at pdfCount, which is 0 after the last reset.
            if (requestCode == 514 && resultCode == RESULT_OK && data != null) {
                new GettingRealImagePathTask(HomeActivity.this, data, "pdf", new GettingRealImagePathTask.OnMultipleDownloadListener() {
                    @Override
                    public void onStarted() {
                    }
                    @Override
                    public void onDownload(ArrayList<String> pathArrayList, ArrayList<Uri> uriArrayList) {
                        pdfSize = pathArrayList.size();
                        pdfPathArrayList = pathArrayList;
                        HomeActivity.this.uriArrayList = uriArrayList;
                        startExtracting();
                    }
                    @Override
                    public void onError() {
                        if (!StorageUtils.isFreeSpace()) {
                            CDialog.getInstance().freeSpaceDialog(HomeActivity.this, (materialDialog, which) -> {
                                materialDialog.dismiss();
                            });
                        } else {
                            Toast.makeText(HomeActivity.this, "No Pdf found, Select again or try another.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Settings changed (OK), so the list is rebuilt from scratch and not just refreshed.
            if (requestCode == 39064 && resultCode == RESULT_OK) {
                homeController.setUpNoteGroupList();
            }
        } catch (Exception e) {
            Toast.makeText(HomeActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the picked PDFs one at a time; each extraction's callback calls back in here, so only
     * one PdfToImages task runs at a time.
     */
    private void startExtracting() {
        // Past the last index the chain ends. With pdfSize 2, pdfCount 2 lands here after a
        // skipped last file, and the last group made (if any) is opened.
        if (pdfCount > pdfSize - 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (noteGroup != null) {
                homeController.openNoteGroupActivity(noteGroup);
            }
            pdfPathArrayList.clear();
            uriArrayList.clear();
            pdfCount = 0;
        } else {
            // One-element arrays give the dialog lambda final holders for the current path and
            // URI.
            final String[] path = {pdfPathArrayList.get(pdfCount)};
            final Uri[] uri = {uriArrayList.get(pdfCount)};

            // An encrypted file asks for a password; a null password (the dialog was dismissed)
            // skips that file and goes on to the next index.
            if (PDFUtils.isPDFEncrypted(path[0])) {
                CDialog.getInstance().passwordDialog(HomeActivity.this, path[0], false, (dialog, password) -> {
                    dialog.dismiss();
                    if (password == null) {
                        pdfCount++;
                        startExtracting();
                    } else {
                        startExtraction(password, path[0], uri[0]);
                    }
                });
            } else {
                startExtraction(null, path[0], uri[0]);
            }
        }
    }

    /**
     * Extracts one PDF's pages into a note group in the background and continues or ends the chain
     * from its callbacks.
     */
    private void startExtraction(String password, String path, Uri uri) {
        new PdfToImages(this, password, path, uri, new ExtractImagesListener() {
            @Override
            public void extractionStarted() {
                // One progress dialog covers the whole chain; it is created only if no earlier
                // file in the chain already made it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(HomeActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
            @Override
            public void onProgressUpdate(int pageNumber) {
            }
            @Override
            public void onError() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (noteGroup != null) {
                    noteGroup = null;
                }
                pdfCount = 0;
                Toast.makeText(HomeActivity.this, "error", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(NoteGroup noteGroup) {
                HomeActivity.this.noteGroup = noteGroup;
                // Last index finished: the chain ends here. With pdfSize 2: file 0 succeeds,
                // pdfCount becomes 1, file 1 succeeds, 1 == 1, so its group opens and pdfCount
                // resets to 0.
                if (pdfCount == pdfSize - 1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    pdfPathArrayList.clear();
                    uriArrayList.clear();
                    homeController.openNoteGroupActivity(noteGroup);
                    pdfCount = 0;
                } else {
                    pdfCount++;
                    startExtracting();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the app went to the background so onResume can ask for the app lock again.
        fromBackground = true;
        CDialog.hideKeyboard(this);
        // Closes the lock dialog so it is not left on a paused window; onResume shows a new one if
        // still needed.
        if (materialDialog != null) materialDialog.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The lock is asked again only when BiometricUtils.isDeviceLocked returns false; otherwise
        // the flag stays set and the check runs on the next resume.
        if (fromBackground) {
            if (!BiometricUtils.isDeviceLocked(this)) {
                fromBackground = false;
                if (preference != null && preference.isAppLock()) {
                    CDialog.getInstance().askAppLockDialog(this, (materialDialog, which) ->
                            this.materialDialog = materialDialog);
                }
            }
        }
        // Runs on every resume, including the first, so the shown document count follows changes
        // made on other screens.
        homeController.setDocumentSize();
    }

    @Override
    public void onBackPressed() {
        if (homeController.guild_ll.getVisibility() == View.VISIBLE){
            homeController.guild_ll.setVisibility(View.GONE);
            homeController.temp_guild_ll.setVisibility(View.GONE);
        }
        else if (fabMenu.isOpened()){
            fabMenu.close(true);
        } else if (loutPreviewActionSet.getVisibility() == View.VISIBLE){
            loutPreviewActionSet.setVisibility(View.GONE);
        }
        else {
            // Leaving selection mode via back does the same reset as the cancel button, with
            // selection turned off through updateNotify(false).
            if (loutSingleActivity.getVisibility() == View.VISIBLE) {
                imgSelection.setVisibility(View.VISIBLE);
                loutSetting.setVisibility(View.VISIBLE);
                fabMenu.setVisibility(View.VISIBLE);
                tv_select.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
                loutSingleActivity.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);

                homeController.updateNotify(false);
                homeController.selectAll(false);
                tv_select.setText("Select All");
                homeController.setHeaderText("", false);
            } else {
                ratingDialog();
            }
        }
    }

    /**
     * A per-exit counter decides when to ask for a rating. With the counter at 0 (first time) or
     * at Const.rateCnt it goes back to 1 and the rate dialog shows; any other value is raised by 1
     * and the exit dialog shows instead.
     */
    public void ratingDialog() {
        if (!preference.getBoolean("ratingGiven",false)){
            if (preference.getInteger("ratingCnt") == Const.rateCnt || preference.getInteger("ratingCnt") == 0) {
                preference.setInteger("ratingCnt", 1);
                RateDialogBox();
            } else {
                preference.setInteger("ratingCnt", preference.getInteger("ratingCnt") + 1);
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Both buttons end by calling the superclass back handling, which closes the screen without
     * going through this class's onBackPressed and its rating check.
     */
    public void RateDialogBox(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_d);
        try {
            // A null window only prints the exception; the dialog still shows with its default
            // background.
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Button okay = (Button) dialog.findViewById(R.id.okay);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        okay.setOnClickListener(view -> {
            // ratingGiven is stored only with a network connection, so an offline tap keeps the
            // rating prompt coming back.
            if (isNetworkAvailable()) {
                preference.setBoolean("ratingGiven", true);
            }
            // Tries the store app first; when no activity handles that URI, the same page opens
            // through the link from resources.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.document.scanner")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.menu_share_link)+ "com.example.document.scanner")));
            }
            dialog.dismiss();
            super.onBackPressed();
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            super.onBackPressed();
        });

        dialog.show();
    }
    @Override
    public void onDestroy() {
        // Memory is freed at both start and end of the activity's life.
        super.onDestroy();
        AppUtility.freeMemory();
    }

    /**
     * Called by the controller when selection mode turns on or off, for example after a long
     * press; off also clears the selection and header.
     */
    @Override
    public void notifyUpdate(boolean isNotify) {
        if (isNotify) {
            imgSelection.setVisibility(View.GONE);
            loutSetting.setVisibility(View.GONE);
            fabMenu.setVisibility(View.GONE);
            tv_select.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
            loutSingleActivity.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        } else {
            imgSelection.setVisibility(View.VISIBLE);
            loutSetting.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.VISIBLE);
            tv_select.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            loutSingleActivity.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);

            homeController.selectAll(false);
            tv_select.setText("Select All");
            homeController.setHeaderText("", false);
        }
    }

    @Override
    public void notifySize(int size) {
        folderArraySize = size;
        if (size == DBManager.getInstance().getAllNoteGroupSize()) {
            tv_select.setText("Deselect All");
        } else {
            tv_select.setText("Select All");
        }
        // Nothing selected: every action goes gray and the header reads "0 item selected".
        if (size == 0) {
            String headerText = size + " item selected";
            homeController.setHeaderText(headerText, true);

            ic_rename.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            ic_merge.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            ic_lock.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            ic_delete.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            ic_more.setColorFilter(ContextCompat.getColor(this, R.color.gray));

            tv_rename.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_merge.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_lock.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_more.setTextColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            String headerText = size + " item(s) selected";
            homeController.setHeaderText(headerText, true);
            if (size >= 1) {
                ic_merge.setColorFilter(ContextCompat.getColor(this, R.color.white));
                ic_lock.setColorFilter(ContextCompat.getColor(this, R.color.white));
                ic_delete.setColorFilter(ContextCompat.getColor(this, R.color.white));
                ic_more.setColorFilter(ContextCompat.getColor(this, R.color.white));

                tv_merge.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
                tv_lock.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
                tv_delete.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
                tv_more.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
            }
            // Exactly one selected enables rename and grays merge; two or more do the reverse,
            // since merging needs at least two groups.
            if (size == 1) {
                ic_merge.setColorFilter(ContextCompat.getColor(this, R.color.gray));
                tv_merge.setTextColor(ContextCompat.getColor(this, R.color.gray));
                tv_rename.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
                ic_rename.setColorFilter(ContextCompat.getColor(this, R.color.white));
            } else {
                ic_merge.setColorFilter(ContextCompat.getColor(this, R.color.white));
                tv_merge.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
                tv_rename.setTextColor(ContextCompat.getColor(this, R.color.gray));
                ic_rename.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            }
        }
    }

    @Override
    public void notifyLock(boolean isLock) {
        lock = isLock;
        if (!isLock) {
            ic_lock.setImageResource(R.drawable.lock);
        } else {
            ic_lock.setImageResource(R.drawable.unlock);
        }
    }

    @Override
    public void notifyMultiLock(boolean isLock) {
        if (!isLock) {
            ic_lock.setImageResource(R.drawable.unlock);
        } else {
            ic_lock.setImageResource(R.drawable.lock);
        }
        lock = isLock;
    }

    @Override
    public void onDelete() {
        imgSelection.setVisibility(View.VISIBLE);
        loutSetting.setVisibility(View.VISIBLE);
        fabMenu.setVisibility(View.VISIBLE);
        tv_select.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        loutSingleActivity.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);

        homeController.selectAll(false);
        tv_select.setText("Select All");
        homeController.setHeaderText("", false);
        homeController.setUpNoteGroupList();
    }

    @Override
    public void onMergeDocument(NoteGroup noteGroup) {
        imgSelection.setVisibility(View.VISIBLE);
        loutSetting.setVisibility(View.VISIBLE);
        fabMenu.setVisibility(View.VISIBLE);
        tv_select.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        loutSingleActivity.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);

        homeController.selectAll(false);
        tv_select.setText("Select All");
        homeController.setHeaderText("", false);
        homeController.setUpNoteGroupList();

        homeController.openNoteGroupActivity(noteGroup);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if (homeController.guild_ll.getVisibility() == View.VISIBLE){
                homeController.guild_ll.setVisibility(View.GONE);
                homeController.temp_guild_ll.setVisibility(View.GONE);
                return true;
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Exit confirmation with a native ad slot: yes finishes the activity, no only closes the
     * dialog, and the more-apps row opens a store search for the developer name.
     */
    void showExitDialog() {

        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        // As in the rate dialog, a null window only prints the exception and the dialog still
        // shows.
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Both fonts are loaded from assets on each call; only the bold one is applied, to the
        // three buttons.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        Typeface tf2 = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        TextView no = (TextView) dialog.findViewById(R.id.txtNo);
        TextView yes = (TextView) dialog.findViewById(R.id.txtYes);
        TextView moreApp = (TextView) dialog.findViewById(R.id.txtMore);
        LinearLayout loutMoreApp = (LinearLayout) dialog.findViewById(R.id.loutMoreApp);
        no.setTypeface(tf2);
        yes.setTypeface(tf2);
        moreApp.setTypeface(tf2);
        GoogleNativeAdView adView = (GoogleNativeAdView) dialog.findViewById(R.id.adView);
        // The exit dialog uses its own ad view and the second native ad slot, separate from the
        // home screen banner.
        adView.setNativeAdLoader(GoogleNativeAdManager.getInstacenative().getNativeAd2(), false);
        adView.show();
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
                finish();
            }
        });

        loutMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store app search first; with no handler for that URI it falls back to
                // the store web page for the same developer name.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + HomeActivity.this.getString(R.string.dev_name))));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + HomeActivity.this.getString(R.string.dev_name))));
                }
            }
        });
        dialog.show();
    }

}
