/*
 * Drives the screen that shows one note group's scanned pages, turning taps into calls on a
 * NoteGroupController and updating the toolbars when the controller reports back through the
 * NoteGroupListener callbacks. The screen switches between a normal mode and a selection mode, and
 * most actions pick between the selected pages and every page depending on which mode is active.
 * Pages come in through a chain of activity results: camera or gallery pick, optional preview,
 * editing, then saving, with the route chosen by request code, the returned "mode" and the
 * "preview_mode" preference. The fromBackground flag is set in onPause and cleared by results,
 * permission answers and closed ads, so that onResume only asks for the app lock after a real trip
 * to the background. One interstitial ad is loaded in onCreate and can sit in front of the share
 * actions.
 */
package vi.pdfscanner.activity.notegroup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

import net.sourceforge.ralsario.MainActivity;
import net.sourceforge.ralsario.StorageUtils;

import org.parceler.Parcels;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.idCard.IdCardActivity;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.showCase.GuideView;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.GettingRealImagePathTask;
import vi.pdfscanner.utils.LoadingAndSavingBitmapTaskAsync;
import vi.pdfscanner.utils.Preference;

/**
 * Listener for the controller: notifyUpdate switches between selection and normal layouts,
 * notifySize repaints the selection toolbar for a count, and onDelete resets the view after pages
 * are removed.
 */
public class NoteGroupActivity extends AppCompatActivity implements NoteGroupController.NoteGroupListener {

    /**
     * Created in onCreate after init(), and used by almost every click handler, result branch and
     * callback below.
     */
    NoteGroupController noteGroupController;
    /**
     * loutSingleActivity and selection_ly are shown in selection mode, and loutMultiActivity and
     * main_toolbar1 in normal mode; ChangeView and notifyUpdate(true) flip the two sets together.
     */
    private LinearLayout loutSingleActivity, loutMultiActivity, loutPreviewActionSet, selection_ly;
    private RelativeLayout main_toolbar1;
    /**
     * Set true in onPause; onResume shows the app-lock dialog only while it is still true, so any
     * path that clears it first (activity result, permission result, ad closed) skips the prompt
     * on return.
     */
    boolean fromBackground = false;

    private ImageView ic_share, ic_mail, ic_delete, ic_more, ic_batchEdit;
    private TextView tv_share, tv_mail, tv_delete, tv_more, tv_batchEdit;
    private TextView tv_selection_count, tv_cancel, tv_select;
    /**
     * Guide bubble pointing at the share-all button, shown at the end of onCreate and dismissed by
     * the first touch in dispatchTouchEvent.
     */
    private GuideView guildView;
    Preference preference;
    /**
     * Dialog handed back by the app-lock prompt in onResume, kept so onPause can dismiss it.
     */
    private Dialog materialDialog;

    /**
     * Builds the views, sets up the controller and the single interstitial ad, and wires every
     * button. Each handler reads the controller's current state when it is tapped, so the same
     * button acts on selected or all pages depending on the mode at that moment.
     */
    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // AppUtility.freeMemory() is called here and again in onDestroy, around the screen's
        // lifetime.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_group);
        AppUtility.freeMemory();

        // init() must run before the lock check below, because it is the only place preference is
        // created.
        init();

        // FLAG_SECURE stops screenshots and blanks the window in the recent-apps view, and it is
        // applied only when the app-lock preference is on.
        if (preference.isAppLock())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Only one ad request is made, here; the share handlers below test isLoaded() on this same
        // instance each time.
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The activity registers itself as the listener so the controller can call notifyUpdate,
        // notifySize and onDelete back.
        noteGroupController = new NoteGroupController(this, preference);
        noteGroupController.setOnCropImageCompleteListener(this);

        // Back arrow follows the same stepwise rules as the system back key in onBackPressed.
        findViewById(R.id.loutBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.loutEditFolderName).setOnClickListener(v -> noteGroupController.showRenameDialog());
        // Enters selection mode: the count starts at 0, the controller is told selection is on,
        // and the selection toolbar and single-page action bar replace the normal ones.
        findViewById(R.id.loutSelection).setOnClickListener(v -> {
            notifySize(0);
            noteGroupController.updateNotify(true);

            selection_ly.setVisibility(View.VISIBLE);
            main_toolbar1.setVisibility(View.GONE);

            loutSingleActivity.setVisibility(View.VISIBLE);
            loutMultiActivity.setVisibility(View.GONE);
        });

        // Leaves selection mode, the mirror of the handler above: clears the selected images in
        // the adapter, switches the controller flag off and restores the normal toolbar and action
        // bar.
        tv_cancel.setOnClickListener(v -> {
            notifySize(0);
            noteGroupController.noteGroupAdapter.notifySelectedImages();
            noteGroupController.updateNotify(false);

            selection_ly.setVisibility(View.GONE);
            main_toolbar1.setVisibility(View.VISIBLE);

            loutSingleActivity.setVisibility(View.GONE);
            loutMultiActivity.setVisibility(View.VISIBLE);
        });

        // Toggle is decided by the label text, which notifySize keeps in step with the count. For
        // example, with 4 pages and the label "Select All", tapping selects all and calls
        // notifySize(4), which shows "4 item(s) selected".
        tv_select.setOnClickListener(v -> {
            if (tv_select.getText().toString().equals("Deselect All")) {
                noteGroupController.noteGroupAdapter.selectAll(false);
                tv_select.setText("Select All");
                notifySize(0);
            } else {
                noteGroupController.noteGroupAdapter.selectAll(true);
                tv_select.setText("Deselect All");
                notifySize(noteGroupController.noteGroupAdapter.getItemCount());
            }
        });

        // Single-mode actions return early while getProcessing() reports true; the all-pages
        // actions use getNoteTask() as their guard instead.
        findViewById(R.id.loutMailSingle).setOnClickListener(v -> {

            if (noteGroupController.getProcessing()) return;
            noteGroupController.ShareOrMailImages(noteGroupController.getSelected(), "mail");

        });

        // Mails every page in the group, returning early while getNoteTask() is true.
        findViewById(R.id.loutMailAll).setOnClickListener(v -> {

            if (noteGroupController.getNoteTask()) return;
            noteGroupController.ShareOrMailImages(noteGroupController.getAll(), "mail");
        });

        // If the ad is ready it is shown and the share waits for onAdClosed; otherwise the share
        // runs at once. The listener is set on each tap, replacing any earlier one, so the closing
        // action matches the last button pressed.
        findViewById(R.id.loutShareSingle).setOnClickListener(v -> {

            if (noteGroupController.getProcessing()) return;

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else noteGroupController.ShareOrMailImages(noteGroupController.getSelected(), "share");

            // onAdOpened only defers to the superclass; onAdClosed clears fromBackground so the
            // return from the ad does not raise the app-lock prompt, then shares the selected
            // pages.
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {

                    fromBackground = false;
                    noteGroupController.ShareOrMailImages(noteGroupController.getSelected(), "share");
                }
            });
        });

        // Same ad-then-share flow as the single share above, but for every page and guarded by
        // getNoteTask() instead of getProcessing().
        findViewById(R.id.loutShareAll).setOnClickListener(v -> {

            if (noteGroupController.getNoteTask()) return;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else noteGroupController.ShareOrMailImages(noteGroupController.getAll(), "share");

            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {

                    fromBackground = false;
                    noteGroupController.ShareOrMailImages(noteGroupController.getAll(), "share");
                }
            });
        });

        // Delete always passes the current selection; the controller reports back through
        // onDelete.
        findViewById(R.id.loutDelete).setOnClickListener(v -> noteGroupController.onDeleteOptionClicked(noteGroupController.getSelected()));

        // Loaded once and reused by both "more" buttons, each of which slides up the same action
        // sheet.
        Animation animUp = AnimationUtils.loadAnimation(this, R.anim.action_up);

        // Opens the action sheet for all pages unless getNoteTask() is true.
        findViewById(R.id.loutAllMore).setOnClickListener(v -> {

            if (noteGroupController.getNoteTask()) return;
            loutPreviewActionSet.startAnimation(animUp);
            loutPreviewActionSet.setVisibility(View.VISIBLE);

        });

        // Opens the action sheet only when at least one page is selected and nothing is
        // processing.
        findViewById(R.id.loutSingleMore).setOnClickListener(v -> {

            if (noteGroupController.getSelected().size() == 0) return;

            if (noteGroupController.getProcessing()) return;
            loutPreviewActionSet.startAnimation(animUp);
            loutPreviewActionSet.setVisibility(View.VISIBLE);

        });

        // The two PDF buttons differ only in the boolean passed to createPdf; each uses the
        // selection when getNotify() is true and all pages otherwise.
        findViewById(R.id.loutPdfPreview).setOnClickListener(v -> {

            if (noteGroupController.getNotify()) {

                noteGroupController.createPdf(noteGroupController.getSelected(), "share", false, NoteGroupActivity.this);

            } else {

                noteGroupController.createPdf(noteGroupController.getAll(), "share", false, NoteGroupActivity.this);
            }
        });

        findViewById(R.id.loutPdfPages).setOnClickListener(v -> {

            if (noteGroupController.getNotify()) {

                noteGroupController.createPdf(noteGroupController.getSelected(), "share", true, NoteGroupActivity.this);

            } else {

                noteGroupController.createPdf(noteGroupController.getAll(), "share", true, NoteGroupActivity.this);
            }
        });

        // Printing goes through createPdfAirPrint only on API 19 (KitKat) or later, where the
        // Android print framework exists; older devices get a toast.
        findViewById(R.id.loutAirPrint).setOnClickListener(v -> {

            // 19 is the numeric value of Build.VERSION_CODES.KITKAT.
            if (Build.VERSION.SDK_INT >= 19) {

                if (noteGroupController.getNotify()) {

                    noteGroupController.createPdfAirPrint(noteGroupController.getSelected(), "print", NoteGroupActivity.this);

                } else {

                    noteGroupController.createPdfAirPrint(noteGroupController.getAll(), "print", NoteGroupActivity.this);
                }
            } else
                Toast.makeText(NoteGroupActivity.this, "Your Sdk Version Not Supported !", Toast.LENGTH_SHORT).show();
        });

        // Action-sheet share: unlike the toolbar shares it has no processing guard, and both the
        // direct path and onAdClosed pick selected or all pages by getNotify() at the moment they
        // run.
        findViewById(R.id.loutShare).setOnClickListener(v -> {

            if (mInterstitialAd.isLoaded()) {

                mInterstitialAd.show();

            } else {

                if (noteGroupController.getNotify()) {
                    noteGroupController.ShareOrMailImages(noteGroupController.getSelected(), "share");

                } else {

                    noteGroupController.ShareOrMailImages(noteGroupController.getAll(), "share");
                }
            }

            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {

                    fromBackground = false;

                    if (noteGroupController.getNotify()) {
                        noteGroupController.ShareOrMailImages(noteGroupController.getSelected(), "share");

                    } else
                        noteGroupController.ShareOrMailImages(noteGroupController.getAll(), "share");
                }
            });
        });

        // Saves the selected pages to the album in selection mode, otherwise every page.
        findViewById(R.id.loutSaveToAlbum).setOnClickListener(v -> {

            if (noteGroupController.getNotify()) {
                noteGroupController.saveFile(noteGroupController.getSelected());

            } else
                noteGroupController.saveFile(noteGroupController.getAll());
        });

        // A saved "user_mail" preference sends straight away; when it is null the controller's
        // dialog is shown instead, and it is passed the preference.
        findViewById(R.id.loutMailMySelf).setOnClickListener(v -> {

            String userMail = preference.getString("user_mail");

            if (noteGroupController.getNotify()) {

                // Selection mode uses the selected pages; the else branch below does the same with
                // every page.
                if (userMail == null)
                    noteGroupController.dialogMailToSelf(preference, noteGroupController.getSelected());
                else
                    noteGroupController.mailToMySelf(userMail, noteGroupController.getSelected());

            } else {

                if (userMail == null)
                    noteGroupController.dialogMailToSelf(preference, noteGroupController.getAll());
                else
                    noteGroupController.mailToMySelf(userMail, noteGroupController.getAll());
            }
        });

        // Hides the action sheet and refreshes the controller's data only if the sheet is showing;
        // otherwise the tap does nothing.
        findViewById(R.id.ic_cancel).setOnClickListener(v -> {

            if (loutPreviewActionSet.getVisibility() == View.VISIBLE) {
                loutPreviewActionSet.setVisibility(View.GONE);
                noteGroupController.notifyDataSetChanged();
            }
        });

        // From API 23 (M) the camera permission is checked first; older versions grant it at
        // install, so the camera opens directly. "camera_mode" false, the default, picks the
        // controller's camera library and true picks the default camera app.
        findViewById(R.id.loutAddCamera).setOnClickListener(v -> {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                String[] permissions = {Manifest.permission.CAMERA};
                // hasPermissions returns true when the permission is still missing, so this branch
                // asks for it with request code 1 and the camera is opened later from
                // onRequestPermissionsResult.
                if (hasPermissions(this, permissions)) {
                    requestPermissions(permissions, 1);

                } else {

                    if (!preference.getBoolean("camera_mode", false)) {

                        noteGroupController.openCameraLib();

                    } else {

                        noteGroupController.openDefaultCamera();

                    }
                }

            } else {

                // Below API 23 the same "camera_mode" choice is made without a permission check.
                if (!preference.getBoolean("camera_mode", false)) {
                    noteGroupController.openCameraLib();

                } else {

                    noteGroupController.openDefaultCamera();
                }
            }
        });

        // "gallery_mode" false, the default, opens the custom gallery and true opens the system
        // gallery.
        findViewById(R.id.loutImportGallery).setOnClickListener(v -> {

            if (!preference.getBoolean("gallery_mode", false)) {
                noteGroupController.selectImageFromCustomGallery();

            } else noteGroupController.selectImageFromGallery();
        });

        // Batch edit acts on the current selection.
        findViewById(R.id.loutBatchEdit).setOnClickListener(v -> noteGroupController.batchEdit(noteGroupController.getSelected()));

        // The last argument is a preference key passed to the guide helper with the target view
        // and label.
        guildView = CDialog.getInstance().guildLine(this, findViewById(R.id.loutShareAll), "Share with \n friends", "share_pref");
        guildView.show();
    }

    /**
     * Looks up every view that later code touches and creates the Preference. It must run after
     * setContentView, because the lookups need the inflated layout.
     */
    private void init() {

        loutSingleActivity = findViewById(R.id.loutSingleActivity);
        loutMultiActivity = findViewById(R.id.loutMultiActivity);
        loutPreviewActionSet = findViewById(R.id.loutPreviewActionSet);
        main_toolbar1 = findViewById(R.id.main_toolbar1);
        selection_ly = findViewById(R.id.selection_ly);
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
        tv_selection_count = findViewById(R.id.tv_selection_count);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_select = findViewById(R.id.tv_select);

        // preference is first assigned here; onResume still checks it for null before use.
        preference = new Preference(this);

    }

    // Returns true when at least one of the permissions is not granted yet.
    private boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or array, nothing is checked and false is returned,
        // so callers treat the permissions as present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles the camera request from the add-camera button, looking only at the first permission
     * and its first result.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Cleared because the system permission dialog pauses the activity, and this result
        // arrives before onResume, so no app-lock prompt follows it.
        fromBackground = false;

        // An empty result, for example from an interrupted request, is ignored.
        if (permissions.length == 0 || grantResults.length == 0) return;
        // Once granted, the camera opens by the same "camera_mode" rule as the button handler.
        if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!preference.getBoolean("camera_mode", false)) noteGroupController.openCameraLib();
            else noteGroupController.openDefaultCamera();

        } else if (permissions[0].equals(Manifest.permission.CAMERA) && !shouldShowRequestPermissionRationale(permissions[0])) {

            // Denied with no rationale to show, which is the case after the user chose not to be
            // asked again, so the dialog points the user elsewhere instead of asking again.
            CDialog.getInstance().permissionDialog(this, "done");

        }
    }

    /**
     * Routes every returned activity by request code. The checks are independent ifs, not
     * else-ifs, so each request code is tested in turn; any exception thrown inside is caught at
     * the end and shown as a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The try covers all branches; for example, a "single" result with no "uri_new" list
        // throws on uriList.get(0) and ends in the "Something went wrong" toast.
        try {
            // Activity results are delivered before onResume, so clearing the flag here stops the
            // lock prompt after returning from these screens.
            fromBackground = false;

            // Camera capture: on success the temp file goes to ScannerActivity under request 4660;
            // on any other result the file is removed.
            if (requestCode == 39177) {
                if (resultCode == RESULT_OK) {
                    if (noteGroupController.mTempImageFile != null) {
                        Intent intent = new Intent(this, ScannerActivity.class);
                        intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroupController.getNoteGroup()));
                        intent.putExtra("path", noteGroupController.mTempImageFile.getAbsolutePath());
                        intent.putExtra("originPicturePath", noteGroupController.mTempImageFile.getAbsolutePath());
                        intent.putExtra("inputType", "camera");
                        startActivityForResult(intent, 4660);
                    }
                } else {
                    // Tries once to delete the temporary camera file, clearing the reference only
                    // if delete succeeds.
                    if (noteGroupController.mTempImageFile != null && noteGroupController.mTempImageFile.exists()) {
                        if (noteGroupController.mTempImageFile.delete()) {
                            noteGroupController.mTempImageFile = null;
                        }
                    }
                }
            }

            // Returning from IdCardActivity opens MainActivity in ID-card mode, carrying the
            // "id_type_name" it sent back, and waits on 4112.
            if (requestCode == 4661) {
                if (resultCode == RESULT_OK && data != null) {

                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("signFlag", false);
                    intent.putExtra("editMode", false);
                    intent.putExtra("id_type_name", data.getStringExtra("id_type_name"));
                    intent.putExtra("isIdCardMode", true);
                    startActivityForResult(intent, 4112);

                }
            }

            // Result of MainActivity: "mode" decides whether the pages go to batch preview or
            // processing, to a single ScannerActivity, or to IdCardActivity.
            if (requestCode == 4112) {

                if (resultCode == RESULT_OK && data != null) {

                    ArrayList<String> uriList = data.getStringArrayListExtra("uri_new");
                    String mode = data.getStringExtra("mode");
                    String id_type_name = data.getStringExtra("id_type_name");
                    String filterName = data.getStringExtra("filterName");
                    // autoCrop defaults to true when the extra is missing.
                    boolean autoCrop = data.getBooleanExtra("autoCrop", true);

                    // A missing mode gives the "Something went wrong" toast and processes nothing.
                    if (mode != null) {

                        if (mode.equals("batch")) {

                            // "preview_mode" defaults to true; when on, the batch goes to
                            // ScannerViewActivity under 8217, otherwise it is processed in the
                            // background with no preview.
                            if (preference.getBoolean("preview_mode", true)) {

                                Intent intent = new Intent(this, ScannerViewActivity.class);
                                intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroupController.getNoteGroup()));
                                intent.putExtra("pathArrayList", uriList);
                                intent.putExtra("filterName", filterName);
                                intent.putExtra("autoCrop", autoCrop);
                                intent.putExtra("inputType", "camera");
                                startActivityForResult(intent, 8217);

                            } else {

                                // Kept as a named reference for use inside the task callback.
                                NoteGroupActivity activity = this;

                                // Runs on the thread-pool executor. Its callback receives a note
                                // and a page, sets that note's task value to 0 through DBManager,
                                // then passes both to the controller to show.
                                new LoadingAndSavingBitmapTaskAsync(this, noteGroupController.getNoteGroup(), uriList, "camera", filterName, autoCrop, (note, page) -> {

                                    DBManager.getInstance().updateNoteTask(note.id, 0);

                                    activity.noteGroupController.noteGroupImageLoad(note, page);

                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else if (mode.equals("single")) {

                            // Only the first returned path is used for the single scan, as both
                            // "path" and "originPicturePath".
                            Intent intent = new Intent(this, ScannerActivity.class);
                            intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroupController.getNoteGroup()));
                            intent.putExtra("path", uriList.get(0));
                            intent.putExtra("originPicturePath", uriList.get(0));
                            intent.putExtra("inputType", "camera");
                            startActivityForResult(intent, 4660);

                        } else if (mode.equals("id_card")) {

                            // The ID-card flow goes on to IdCardActivity and comes back under
                            // 4661, which leads again to MainActivity.
                            Intent intent = new Intent(this, IdCardActivity.class);
                            intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroupController.getNoteGroup()));
                            intent.putExtra("pathArrayList", uriList);
                            intent.putExtra("inputType", "camera");
                            intent.putExtra("id_type_name", id_type_name);
                            startActivityForResult(intent, 4661);

                        }
                    } else Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            // Returning from the batch preview reopens MainActivity in edit mode with the
            // preview's lists and size, and waits on 4112 again, so the batch re-enters the mode
            // branching above.
            if (requestCode == 8217) {
                if (resultCode == RESULT_OK && data != null) {

                    int size = data.getIntExtra("bitmapSizeList", 0);
                    ArrayList<Integer> integerArrayList = data.getIntegerArrayListExtra("integerArrayList");
                    ArrayList<String> imagePathList = data.getStringArrayListExtra("pathArrayList");

                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("signFlag", false);
                    intent.putExtra("editMode", true);
                    intent.putExtra("bitmapSizeList", size);
                    intent.putExtra("integerArrayList", integerArrayList);
                    intent.putExtra("pathArrayList", imagePathList);

                    startActivityForResult(intent, 4112);
                }
            }

            // Gallery picker result listed under "selector_results": one image goes straight to
            // the scanner, and several are filtered and cropped with saved settings.
            if (requestCode == 2313) {

                if (resultCode == RESULT_OK && data != null) {

                    ArrayList<String> imagesList = data.getStringArrayListExtra("selector_results");

                    if (imagesList != null) {

                        // With a single image, an IOException is first checked against free
                        // storage; a full disk gives the free-space dialog and returns, anything
                        // else shows the no-image toast.
                        if (imagesList.size() == 1) {

                            try {

                                noteGroupController.openScannerActivity(imagesList.get(0), "gallery");

                            } catch (IOException e) {
                                e.printStackTrace();

                                if (!StorageUtils.isFreeSpace()) {
                                    CDialog.getInstance().freeSpaceDialog(this, (dialog, which) -> dialog.dismiss());
                                    return;
                                }

                                Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            // Several images take their filter and auto-crop from preferences,
                            // defaulting to "Original" and true, with no dialog.
                            String filterName = preference.getString("filter_name", "Original");
                            boolean autoCrop = preference.getBoolean("autoCrop", true);

                            // Preview mode starts ScannerViewActivity with plain startActivity, so
                            // no result comes back here for it, and 0,0 removes the transition
                            // animation.
                            if (preference.getBoolean("preview_mode", true)) {

                                Intent intent = new Intent(this, ScannerViewActivity.class);
                                intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroupController.getNoteGroup()));
                                intent.putExtra("pathArrayList", imagesList);
                                intent.putExtra("filterName", filterName);
                                intent.putExtra("autoCrop", autoCrop);
                                intent.putExtra("inputType", "gallery");
                                startActivity(intent);
                                overridePendingTransition(0, 0);

                            } else {

                                NoteGroupActivity activity = this;

                                new LoadingAndSavingBitmapTaskAsync(this, noteGroupController.getNoteGroup(), imagesList, "gallery", filterName, autoCrop, (note, page) -> {

                                    DBManager.getInstance().updateNoteTask(note.id, 0);

                                    activity.noteGroupController.noteGroupImageLoad(note, page);

                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        }
                    } else
                        Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            }

            // System gallery result: GettingRealImagePathTask turns the returned data into file
            // paths with the "jpg" argument and reports through the listener below.
            if (requestCode == 513) {
                if (resultCode == RESULT_OK && data != null) {

                    // Needed because inside the anonymous listener below, this refers to the
                    // listener, not the activity.
                    NoteGroupActivity activity = this;

                    // The task is created here and only started on the thread pool at the end of
                    // this branch.
                    GettingRealImagePathTask imagePathTask = new GettingRealImagePathTask(this, data, "jpg", new GettingRealImagePathTask.OnMultipleDownloadListener() {

                        @Override
                        public void onDownload(ArrayList<String> pathList, ArrayList<Uri> uriList) {

                            // The single-path case mirrors the selector branch, with the same
                            // free-space and no-image handling.
                            if (pathList.size() == 1) {

                                try {

                                    activity.noteGroupController.openScannerActivity(pathList.get(0), "gallery");

                                } catch (IOException e) {
                                    e.printStackTrace();

                                    if (!StorageUtils.isFreeSpace()) {
                                        CDialog.getInstance().freeSpaceDialog(activity, (dialog, which) -> dialog.dismiss());
                                        return;
                                    }

                                    Toast.makeText(activity, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                // Unlike the selector branch, several paths first ask the user for
                                // a filter and auto-crop choice, and processing starts only from
                                // that dialog's callback.
                                CDialog.getInstance().filterCropDialog(activity, preference, (dialog, filterName, autoCrop) -> {

                                    dialog.dismiss();

                                    if (preference.getBoolean("preview_mode", true)) {

                                        Intent intent = new Intent(activity, ScannerViewActivity.class);
                                        intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(activity.noteGroupController.getNoteGroup()));
                                        intent.putExtra("pathArrayList", pathList);
                                        intent.putExtra("filterName", filterName);
                                        intent.putExtra("autoCrop", autoCrop);
                                        intent.putExtra("inputType", "gallery");
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(0, 0);

                                    } else {

                                        new LoadingAndSavingBitmapTaskAsync(activity, activity.noteGroupController.getNoteGroup(), pathList, "gallery", filterName, autoCrop, (note, page) -> {

                                            DBManager.getInstance().updateNoteTask(note.id, 0);

                                            activity.noteGroupController.noteGroupImageLoad(note, page);

                                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }

                                });
                            }
                        }

                        // Nothing happens when the task starts.
                        @Override
                        public void onStarted() {
                        }

                        // Any failure from the path task shows the no-image toast.
                        @Override
                        public void onError() {
                            Toast.makeText(activity, activity.getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                        }
                    });

                    imagePathTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            // Both result branches read the size from data, which is absent when the screen closes
            // without setting a result.
            if (requestCode == 1) {
                // RESULT_OK and RESULT_CANCELED both refresh the adapter with the returned size
                // and differ only in the boolean passed.
                if (resultCode == RESULT_OK) {
                    int size = data != null ? data.getIntExtra("noteGroupSize", 1) : 1;
                    noteGroupController.notifyAdapter(true, size);
                }
                if (resultCode == RESULT_CANCELED) {
                    int size = data != null ? data.getIntExtra("noteGroupSize", 1) : 1;
                    noteGroupController.notifyAdapter(false, size);
                }
            }

            // On success the controller refreshes the note task, then the screen leaves selection
            // mode.
            if (requestCode == 8225 && resultCode == RESULT_OK) {
                noteGroupController.updateNoteTask();
                notifyUpdate(false);
            }
            // On cancel the screen also leaves selection mode, but clears the selected images and
            // switches the controller flag off instead of refreshing the task.
            if (requestCode == 8225 && resultCode == RESULT_CANCELED) {
                notifyUpdate(false);
                noteGroupController.noteGroupAdapter.notifySelectedImages();
                noteGroupController.updateNotify(false);
            }

        } catch (Exception e) {
            // Any exception from any branch above ends here, so a failed result shows a toast
            // instead of crashing the screen.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * true shows the selection layout, the same views the selection button shows; false restores
     * the normal layout through ChangeView.
     */
    @Override
    public void notifyUpdate(boolean val) {

        if (val) {

            loutSingleActivity.setVisibility(View.VISIBLE);
            loutMultiActivity.setVisibility(View.GONE);

            selection_ly.setVisibility(View.VISIBLE);
            main_toolbar1.setVisibility(View.GONE);

        } else {

            ChangeView();
        }
    }

    /**
     * Repaints the selection toolbar for a selected count and keeps the select toggle's label in
     * step with it.
     */
    @Override
    public void notifySize(int size) {

        // The label reads "Deselect All" exactly when the count equals the adapter's item count;
        // for example, 3 of 3 selected shows "Deselect All", and 2 of 3 shows "Select All". With
        // an empty adapter a count of 0 also matches.
        if (size == noteGroupController.noteGroupAdapter.getItemCount()) {
            tv_select.setText("Deselect All");
        } else
            tv_select.setText("Select All");

        // Zero selected uses the singular wording and greys every action icon and label.
        if (size == 0) {

            tv_selection_count.setText(size + " item selected");

            ic_share.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            ic_mail.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            ic_batchEdit.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            ic_delete.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            ic_more.setColorFilter(ContextCompat.getColor(this, R.color.gray));

            tv_share.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_mail.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_batchEdit.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_more.setTextColor(ContextCompat.getColor(this, R.color.gray));

        } else {

            // Any count of one or more uses "item(s)" and paints icons white and labels in the
            // bottom text color; the inner size >= 1 test always holds in this branch.
            tv_selection_count.setText(size + " item(s) selected");

            if (size >= 1) {
                ic_share.setColorFilter(ContextCompat.getColor(this, R.color.white));
                ic_mail.setColorFilter(ContextCompat.getColor(this, R.color.white));
                ic_batchEdit.setColorFilter(ContextCompat.getColor(this, R.color.white));
                ic_delete.setColorFilter(ContextCompat.getColor(this, R.color.white));
                ic_more.setColorFilter(ContextCompat.getColor(this, R.color.white));

                tv_share.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
                tv_mail.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
                tv_batchEdit.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
                tv_delete.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
                tv_more.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
            }

        }
    }

    /**
     * After a delete the screen returns to normal mode and the adapter drops both the selection
     * and the full image list state through its notify methods.
     */
    @Override
    public void onDelete() {
        ChangeView();
        noteGroupController.noteGroupAdapter.notifySelectedImages();
        noteGroupController.noteGroupAdapter.notifyAllImages();
    }

    /**
     * Back closes one layer per press, in order: the guide overlay, then the action sheet, then
     * selection mode, and only then finishes the screen.
     */
    @Override
    public void onBackPressed() {
        // The three guide views are hidden together, the same as the first tap does in
        // dispatchTouchEvent.
        if (noteGroupController.guild_ll.getVisibility() == View.VISIBLE) {
            noteGroupController.guild_ll.setVisibility(View.GONE);
            noteGroupController.temp_guild_ll.setVisibility(View.GONE);
            noteGroupController.temp_guild_ll2.setVisibility(View.GONE);
        } else if (loutPreviewActionSet.getVisibility() == View.VISIBLE) {
            // Closing the action sheet also refreshes the controller's data, as the cancel icon
            // does.
            loutPreviewActionSet.setVisibility(View.GONE);
            noteGroupController.notifyDataSetChanged();
        } else {
            // In selection mode, back exits it the same way the cancel button does, without
            // leaving the screen.
            if (noteGroupController.getNotify()) {
                ChangeView();
                noteGroupController.noteGroupAdapter.notifySelectedImages();
                noteGroupController.updateNotify(false);

            } else {
                // Both branches finish with RESULT_OK; a caller that passed "FromOutside" gets
                // null data, and others get an empty Intent.
                if (getIntent().getBooleanExtra("FromOutside", false)) {
                    setResult(RESULT_OK, null);
                    finish();
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
        }
    }

    /**
     * Normal-mode layout: the multi-page action bar and main toolbar are shown and the selection
     * views hidden.
     */
    private void ChangeView() {
        loutSingleActivity.setVisibility(View.GONE);
        loutMultiActivity.setVisibility(View.VISIBLE);

        selection_ly.setVisibility(View.GONE);
        main_toolbar1.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the trip to the background for onResume, hides the keyboard, and dismisses any open
     * app-lock dialog so it is not left attached to a paused window.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Every pause sets the flag, including pauses caused by this screen's own child
        // activities, which is why result handlers clear it again.
        fromBackground = true;

        CDialog.hideKeyboard(this);

        if (materialDialog != null)
            materialDialog.dismiss();
    }

    /**
     * Asks for the app lock only after a real background trip and only when the device itself is
     * not locked.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the dialog is shown, so one background trip gives at most one
        // prompt.
        if (fromBackground && !BiometricUtils.isDeviceLocked(this)) {

            fromBackground = false;

            if (preference != null && preference.isAppLock()) {

                // The callback stores the dialog so onPause can dismiss it later.
                CDialog.getInstance().askAppLockDialog(this, (dialog, which) -> {
                    materialDialog = dialog;
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtility.freeMemory();
    }

    /**
     * Runs before any view sees the touch: every touch dismisses the guide bubble and asks the
     * controller to hide its guide view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The null check covers touches that arrive before the guide is set up at the end of
        // onCreate.
        if (guildView != null && guildView.isShowing()) {
            guildView.dismiss();
        }

        noteGroupController.hideGuildView();

        // A press while the controller's guide overlay is showing hides all three guide views and
        // returns true, so that touch is consumed and does not reach the views below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && noteGroupController.guild_ll.getVisibility() == View.VISIBLE) {
            noteGroupController.guild_ll.setVisibility(View.GONE);
            noteGroupController.temp_guild_ll.setVisibility(View.GONE);
            noteGroupController.temp_guild_ll2.setVisibility(View.GONE);
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

}
