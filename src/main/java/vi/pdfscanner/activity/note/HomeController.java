/*
 * Drives the home screen's list of document folders. It takes views from the hosting activity,
 * fills a RecyclerView from DBManager's note groups, and passes NoteAdapter click and selection
 * events on to the activity through NoteGListener. The adapter holds the multi-selection, read
 * back through getSelected(), which feeds share, mail, delete, merge, lock, rename and export.
 * Most of these actions first stop when a selected folder's note task value is 0, and ask for the
 * folder password when any selected folder is locked. Heavy work runs as AsyncTasks on the
 * thread-pool executor or in activities started for result. setUpNoteGroupList must run before
 * anything that uses noteAdapter, and setNoteGListener before the first adapter callback.
 */
package vi.pdfscanner.activity.note;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sourceforge.ralsario.MainActivity;
import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.GlideApp;
import vi.pdfscanner.PDFGridCreator.Activity.PdfGridCreationActivity;
import vi.pdfscanner.PDFGridCreator.model.ScanImageToPDF;
import vi.pdfscanner.PDFGridCreator.utils.ScanPageCreatePdfAir;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.adapters.noteAdapter.NoteAdapter;
import vi.pdfscanner.adapters.noteAdapter.NoteItem;
import vi.pdfscanner.adapters.noteAdapter.NoteListener;
import vi.pdfscanner.customGallery.ImagesSelectorActivity;
import vi.pdfscanner.customGallery.utilities.FileUtils;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.interfaces.MergeDocumentListener;
import vi.pdfscanner.interfaces.OnZipCompleteListener;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.main.MainModel;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.CopyMutliDoCImageTask;
import vi.pdfscanner.utils.CreatePdfTask;
import vi.pdfscanner.utils.CreateZipTask;
import vi.pdfscanner.utils.DateTimeUtils;
import vi.pdfscanner.utils.DeleteDocumentFolderTask;
import vi.pdfscanner.utils.GetSelectedImageTask;
import vi.pdfscanner.utils.MergeDocumentTask;
import vi.pdfscanner.utils.NotifyMultipleBitmapTask;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.ShareUtils;

public class HomeController {
    /**
     * The constructor binds both guide layouts. setDocumentSize shows them together once, and the
     * done button hides them together.
     */
    public RelativeLayout guild_ll;
    public RelativeLayout temp_guild_ll;
    /**
     * The hosting activity. Every view lookup, dialog, toast and startActivityForResult goes
     * through it, so its layout must already be set when the constructor runs, or findViewById
     * finds nothing.
     */
    final Activity activity;
    final Preference preference;
    final ShareUtils shareUtils;
    final RecyclerView noteGroupRecyclerView;
    final ImageView emptyView;
    final TextView txtActionBarTitle;
    NoteAdapter noteAdapter;
    NoteGListener noteGListener;
    /**
     * Set by openDefaultCamera to the file the camera app is told to write its picture into. It
     * keeps its old value if creating a new file throws.
     */
    public File mTempImageFile;
    /**
     * A duplicate-name flag shared by both rename dialogs. Each path that finds it true resets it
     * to false before returning, so the next dialog starts clean.
     */
    private Boolean checkExist = false;

    /**
     * Binds the views by id. The done button hides both guide layouts, but only while guild_ll is
     * visible, so a second tap does nothing.
     */
    public HomeController(Activity act) {
        this.activity = act;
        Button animateDoneButton = act.findViewById(R.id.animateDoneButton);
        this.temp_guild_ll = act.findViewById(R.id.temp_guild_ll);
        this.guild_ll = act.findViewById(R.id.guild_ll);
        this.noteGroupRecyclerView = act.findViewById(R.id.noteGroup_rv);
        this.emptyView = act.findViewById(R.id.emptyView);
        this.txtActionBarTitle = act.findViewById(R.id.txtActionBarTitle);
        // Typeface.createFromAsset throws a RuntimeException if the font file is absent from the
        // app's assets.
        this.txtActionBarTitle.setTypeface(Typeface.createFromAsset(act.getAssets(),
                "Roboto-Medium.ttf"));
        this.shareUtils = new ShareUtils(act);
        this.preference = new Preference(act);
        animateDoneButton.setOnClickListener(v -> {
            if (guild_ll.getVisibility() == View.VISIBLE) {
                guild_ll.setVisibility(View.GONE);
                temp_guild_ll.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a plain-text message with download links and offers it through a system chooser. Like
     * the other static menu helpers it uses request code 8240, so the activity's result handler
     * sees all of them under one code.
     */
    public static void onShareApp(Activity activity) {
        String shareBody = "Document Scanner is a handy scanner app. Easily scan, save and" +
                " share any document in " +
                "PDF or JPG format.\n\n" +
                "Android\n" +
                activity.getResources().getString(R.string.menu_share_link) +
                "com.example.document.scanner" + "\n\n" + "iPhone\n" + "itms-apps://itunes.apple" +
                ".com/app/id0000000000";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        activity.startActivityForResult(Intent.createChooser(sharingIntent, "Share link using"),
                8240);
    }

    /**
     * Tries the store web page first and only falls back to a market: search URI when no app can
     * open the http link.
     */
    public static void onMoreApp(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play" +
                    ".google.com/store/apps/developer?id=" + activity.getString(R.string.dev_name))),
                    8240);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + activity.getString(R.string.dev_name))),
                    8240);
        }
    }

    /**
     * The reverse order of onMoreApp: the market: details URI first, then a web link built from
     * R.string.menu_share_link plus the package id when no app handles market:.
     */
    public static void onRateUs(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.document.scanner")),
                    8240);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getResources().getString(R.string.menu_share_link) + "com.example.document.scanner")), 8240);
        }
    }

    /**
     * There is no fallback here, so startActivityForResult throws ActivityNotFoundException when
     * no app can open the policy URL.
     */
    public static void onPrivacyPolicy(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(activity.getString(R.string.policy_url)));
        activity.startActivityForResult(intent, 8240);
    }

    /**
     * Must be called before the user can tap or long-press a row, since the adapter callbacks call
     * noteGListener without a null check.
     */
    public void setNoteGListener(NoteGListener noteGListener) {
        this.noteGListener = noteGListener;
    }

    /**
     * Runs three steps in order: the one-time long-press guide, cleanup of the export folder, then
     * the title. The guide shows only while at least one folder exists and "long_press_edit_pref"
     * is still true (its default). Clearing the flag here means later calls skip it.
     */
    public void setDocumentSize() {
        if (DBManager.getInstance().getAllNoteGroups().size() > 0 && preference != null && guild_ll != null) {
            if (preference.getBoolean("long_press_edit_pref", true)) {
                guild_ll.setVisibility(View.VISIBLE);
                temp_guild_ll.setVisibility(View.VISIBLE);
                preference.setBoolean("long_press_edit_pref", false);
            }
        }
        String c;
        // On API 23 and up the runtime write permission is checked before the delete. On older
        // versions this cleanup never runs, so the export folder stays.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (activity.checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                // folder() is the directory that createPdfAirPrint writes PDFs into, so its files
                // last only until the next call of this method.
                File fileNM = folder();
                if (fileNM.exists()) {
                    deleteRecursive(fileNM);
                }
            }
        }
        // With no folders the title is "My Docs " with no count and the selection bar is hidden.
        // With 3 folders it reads "My Docs 3" and the bar is shown.
        if (DBManager.getInstance().getAllNoteGroups().size() == 0) {
            c = "My Docs ";
            activity.findViewById(R.id.loutSelection).setVisibility(View.GONE);
        } else {
            c = "My Docs " + DBManager.getInstance().getAllNoteGroups().size();
            activity.findViewById(R.id.loutSelection).setVisibility(View.VISIBLE);
        }
        txtActionBarTitle.setText(c);
    }

    /**
     * Builds the export directory path, Const.FOLDERS.ROOT + "_PDF", directly under the external
     * storage root. Only the path is built here; nothing is created.
     */
    private File folder() {
        File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File fileName = new File(sd, Const.FOLDERS.ROOT + "_PDF");

        return fileName;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. The boolean results are ignored, so an entry that can't be deleted
     * stays without notice.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }

        fileOrDirectory.delete();
    }

    /**
     * Does nothing until setUpNoteGroupList has created the adapter. It rebuilds the rows from the
     * database, and generateItems also deletes any empty groups along the way. When no groups
     * remain, the adapter keeps its old rows, but the list is hidden behind the empty view.
     */
    public void notifyAdapter() {
        if (noteAdapter != null) {
            List<NoteGroup> noteGroups = DBManager.getInstance().getAllNoteGroups();
            if (noteGroups.size() != 0) {
                ArrayList<NoteItem> items = generateItems(noteGroups);
                noteAdapter.setNoteGroups(items);
                noteGroupRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                noteGroupRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Configures the RecyclerView, builds the NoteAdapter with its callbacks, and sizes the
     * recycled-view pool. The adapter is created even when there are no folders, so notifyAdapter
     * and the selection helpers still have an adapter to use.
     */
    public void setUpNoteGroupList() {
        noteGroupRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // With a reversed layout, rows are drawn in the reverse of the order that getAllNoteGroups
        // returns.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        noteGroupRecyclerView.setLayoutManager(linearLayoutManager);
        List<NoteGroup> noteGroups = DBManager.getInstance().getAllNoteGroups();
        if (noteGroups.size() == 0) {
            noteGroupRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.loutSelection).setVisibility(View.GONE);
        }
        ArrayList<NoteItem> items = generateItems(noteGroups);
        noteAdapter = new NoteAdapter(activity, items, new NoteListener() {
            @Override
            public void onItemClick(View v, int pos, MainModel model, boolean notify) {
                // notify is true while the adapter is in selection mode, so a tap changes the
                // selection instead of opening the folder. The count is always reported. With one
                // row selected, notifyLock says whether that folder is locked. With several,
                // notifyMultiLock is true when any of them is unlocked. With none, only the count
                // is sent.
                if (notify) {
                    noteGListener.notifySize(getSelected().size());
                    if (getSelected().size() == 0) {
                        return;
                    } else

                        if (getSelected().size() == 1) {
                            noteGListener.notifyLock(getNotifyLock());
                        } else {
                            noteGListener.notifyMultiLock(getMultiplyNotifyLock());
                        }
                    return;
                }

                // The group is read before the lock check so that the password callback below can
                // capture it.
                final NoteGroup noteGroup = DBManager.getInstance().getNoteGroup(model.getId());

                if (model.isLock() == 1) {
                    CDialog.getInstance().passwordDialog(activity, (dialog, passphrase) -> {
                        // The folder opens only when the typed text matches the stored folder
                        // password and is not empty. A wrong entry shows a toast and leaves the
                        // dialog open for another try.
                        if (preference.getFolderPass().equals(passphrase) && !passphrase.equals("")) {
                            CDialog.hideKeyboard(activity);
                            dialog.dismiss();
                            openNoteGroupActivity(noteGroup);
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.valid_pass),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    openNoteGroupActivity(noteGroup);
                    // Only when an unlocked folder is opened, a NotifyMultipleBitmapTask starts
                    // for every group whose isFinished is 0. Both listener methods are empty, so
                    // nothing here waits on or reacts to these tasks.
                    List<NoteGroup> allNoteGroups = DBManager.getInstance().getAllNoteGroups();
                    for (int i = 0; i < allNoteGroups.size(); i++) {
                        if (allNoteGroups.get(i).isFinished == 0) {
                            new NotifyMultipleBitmapTask(activity, allNoteGroups.get(i),
                                    new NotifyMultipleBitmapTask.NotifyBitmapListener() {
                                        @Override
                                        public void NotePosition(int size) {

                                        }

                                        @Override
                                        public void onDone() {

                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }

            }

            @Override
            public void onItemLongClick(View v, int pos, boolean selectAll,
                                        NoteItem item, CheckBox checkBox) {
                // A normal long press turns on selection mode and toggles this row's check state
                // in both the model and the CheckBox. In select-all mode it only sets the adapter
                // flag to false. After either branch the listener gets the count, the first
                // selected folder's lock state and the adapter's selection-mode flag.
                if (!selectAll) {
                    noteAdapter.updateNotify(true);
                    item.setChecked(!item.isChecked());
                    checkBox.setChecked(item.isChecked());
                } else {
                    noteAdapter.updateNotify(false);
                }
                noteGListener.notifySize(getSelected().size());
                noteGListener.notifyLock(getNotifyLock());
                noteGListener.notifyUpdate(noteAdapter.getNotify());
            }

            @Override
            public void onDelete(ArrayList<NoteItem> list) {
                noteAdapter.notifyDataSetChanged();
                String c = "My Docs " + list.size();
                txtActionBarTitle.setText(c);
                if (list.size() == 0) {
                    noteGroupRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRenameDocument() {
                notifyAdapter();
            }
        });
        // Clearing the Glide request when a row is recycled stops a pending load from drawing an
        // old thumbnail into the reused row.
        noteGroupRecyclerView.setRecyclerListener(holder -> {
            NoteAdapter.NoteViewHolder myViewHolder = (NoteAdapter.NoteViewHolder) holder;
            GlideApp.with(activity).clear(myViewHolder.imageView);
        });
        // The pool is sized from how many thumbnails fit on the screen. For example, a height of
        // 1920 px and a side of 240 px give visibleCount 8 (integer division), so MAX_IMAGES is 8
        // * 2 * 2 = 32 spare views of type 0.
        final int SIZE =
                activity.getResources().getDimensionPixelSize(vi.pdfscanner.R.dimen.medium_photo_side);
        int visibleCount =
                activity.getResources().getDisplayMetrics().heightPixels / SIZE;
        int MAX_IMAGES = visibleCount * 2 * 2;

        RecyclerView.RecycledViewPool rvPool = noteGroupRecyclerView.getRecycledViewPool();
        {
            rvPool.setMaxRecycledViews(0, MAX_IMAGES);
        }
        // With a view cache of 0, rows that scroll off go straight to the pool sized above, where
        // their images were already cleared by the recycler listener.
        noteGroupRecyclerView.setItemViewCacheSize(0);
        noteGroupRecyclerView.setNestedScrollingEnabled(false);

        noteGroupRecyclerView.setAdapter(noteAdapter);
    }

    /**
     * Looks only at the first selected folder. It returns false when nothing is selected, so an
     * empty selection reads as unlocked.
     */
    final boolean getNotifyLock() {
        final ArrayList<MainModel> selected = getSelected();
        if (selected.size() == 0) return false;

        return selected.get(0).isLock() == 1;
    }

    /**
     * True as soon as any selected folder has isLock 0. For example, [locked, unlocked] gives
     * true, while all locked or nothing selected gives false.
     */
    public boolean getMultiplyNotifyLock() {
        final ArrayList<MainModel> selected = getSelected();
        boolean lock = false;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).isLock() == 0) {
                lock = true;
                break;
            }
        }

        return lock;
    }

    /**
     * Makes one row per group that has notes, using the first note's name for the thumbnail and
     * the note count. A group with no notes is deleted from the database instead, so every caller
     * that rebuilds the list also removes empty groups.
     */
    private ArrayList<NoteItem> generateItems(List<NoteGroup> noteGroups) {

        ArrayList<NoteItem> list = new ArrayList<>();
        for (int i = 0; i < noteGroups.size(); i++) {
            NoteGroup noteGroup = noteGroups.get(i);

            int lock = noteGroup.lock;

            if (noteGroup.getNotes().size() > 0) {
                MainModel mainModel =
                        new MainModel(noteGroup.id, noteGroup.name, noteGroup.dirDate,
                                noteGroup.getNotes().get(0).name, noteGroup.getNotes().size(), lock);
                NoteItem noteItem = new NoteItem();
                noteItem.setMainModel(mainModel);
                list.add(noteItem);
            } else {
                DBManager.getInstance().deleteNoteGroup(noteGroup.id);
            }

        }
        return list;
    }

    /**
     * EXTRA_ALLOW_MULTIPLE is added only on API 18 and up. Older pickers return a single image.
     * The result arrives under request code 513.
     */
    public void selectImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                513);
    }

    public void selectImageFromCustomGallery() {
        Intent intent = new Intent(activity, ImagesSelectorActivity.class);
        intent.putExtra("selector_min_image_size", 100000); // min 100Ko
        activity.startActivityForResult(intent, 2313);
    }

    /**
     * Opens the camera-library activity with signFlag false. The result comes back under request
     * code 4112.
     */
    public void openCameraLib() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("signFlag", false);
        activity.startActivityForResult(intent, 4112);
    }

    /**
     * Sends a camera intent only when some app can handle it. With EXTRA_OUTPUT set, the camera
     * app writes the full image to mTempImageFile instead of returning it in the result intent,
     * and the result comes back under code 39177.
     */
    public void openDefaultCamera() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentCamera.resolveActivity(activity.getPackageManager()) != null) {
            try {
                // If creation throws, the exception is swallowed, and the exists() check below
                // decides whether to continue with whatever the field now holds.
                mTempImageFile = FileUtils.createTmpFile(activity);
            } catch (IOException ex) {
                // Error occurred while creating the file
            }
            if (mTempImageFile != null && mTempImageFile.exists()) {
                // The authority is the package name plus ".com.scanlibrary.provider".
                // getUriForFile throws IllegalArgumentException unless a FileProvider with that
                // exact authority covers the file's directory.
                Uri imageUri =
                        FileProvider.getUriForFile(activity,
                                activity.getApplicationContext().getPackageName() + ".com.scanlibrary" +
                                        ".provider",
                                mTempImageFile);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                activity.startActivityForResult(intentCamera, 39177);
            } else {
                Toast.makeText(activity, "Something went wrong!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as the gallery picker but limited to PDFs, with multi-select on API 18 and up
     * and request code 514.
     */
    public void openFiles() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(Intent.createChooser(intent, "Select File"),
                514);
    }

    /**
     * Passes only the group id, under the key NoteGroup's simple class name.
     * overridePendingTransition(0, 0) has to come after the start call to remove the opening
     * animation.
     */
    public void openNoteGroupActivity(NoteGroup noteGroup) {
        Intent intent = new Intent(activity, NoteGroupActivity.class);
        intent.putExtra(NoteGroup.class.getSimpleName(), noteGroup.id);
        activity.startActivityForResult(intent, 4660);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Copies the source image into ORIGINAL_ROOT_PATH under a timestamped name before launching
     * the scanner, so the scanner gets both the copy and the source path. If the copy throws
     * IOException, it propagates and the scanner is not started.
     */
    public void openScannerActivity(String path, String flag) throws IOException {
        File originPictureFile =
                AppUtility.getOutputMediaFile(Const.FOLDERS.ORIGINAL_ROOT_PATH, Const.fileName + DateTimeUtils.getTimeStamp() + ".jpg");
        AppUtility.copyFile(new File(path), originPictureFile);

        Intent intent = new Intent(activity, ScannerActivity.class);
        intent.putExtra("originPicturePath", originPictureFile.getPath());
        intent.putExtra("path", path);
        intent.putExtra("inputType", flag);

        activity.startActivityForResult(intent, 4660);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * When not selecting, the text argument is ignored and replaced with the folder count, written
     * the same way as in setDocumentSize.
     */
    public void setHeaderText(String text, boolean isSelecting) {
        if (!isSelecting) {
            if (DBManager.getInstance().getAllNoteGroupSize() == 0) {
                text = "My Docs ";
            } else {
                text = "My Docs " + DBManager.getInstance().getAllNoteGroupSize();
            }
        }

        txtActionBarTitle.setText(text);
    }

    public void updateNotify(boolean updateSize) {
        noteAdapter.updateNotify(updateSize);
    }

    public void cancelSelection(boolean updateSize) {
        noteAdapter.cancelSelection(updateSize);
    }

    /**
     * Returns true when any selected folder is locked. getSelected() is called again on every loop
     * check.
     */
    public boolean isFolderLock() {
        boolean lock = false;
        for (int i = 0; i < getSelected().size(); i++) {
            if (getSelected().get(i).isLock() == 1) {
                lock = true;
                break;
            }
        }
        return lock;
    }

    /**
     * A note task value of 0 for any selected folder means work is still running for it. The
     * method shows a toast and returns true on the first such folder, and callers are expected to
     * stop.
     */
    public boolean getProcessing() {
        final ArrayList<MainModel> selected = getSelected();
        for (int i = 0; i < selected.size(); i++) {
            if (DBManager.getInstance().getNoteTask(selected.get(i).getId()) == 0) {
                Toast.makeText(activity,
                        "Task in Process. Please wait a moment.", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns at once on an empty selection. If any selected folder is locked, one correct
     * password unlocks sharing for the whole selection. The list is taken now, so selection
     * changes while the dialog is open do not affect what gets shared.
     */
    public void shareFolder() {
        final ArrayList<MainModel> selected = getSelected();
        if (selected.size() == 0) return;

        boolean lock = false;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).isLock() == 1) {
                lock = true;
                break;
            }
        }

        if (lock) {
            CDialog.getInstance().passwordDialog(activity, (dialog, passphrase) -> {
                if (preference.getFolderPass().equals(passphrase) && !passphrase.equals("")) {
                    CDialog.hideKeyboard(activity);
                    dialog.dismiss();
                    // The share sheet is posted 500 ms later on this thread's Handler, after the
                    // password dialog has been dismissed and the keyboard hidden.
                    new Handler().postDelayed(() -> shareFolder(selected), 500);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.valid_pass),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            shareFolder(selected);
        }

    }

    /**
     * Works only when exactly one folder is selected. The duplicate check compares the input
     * exactly against every group name, including this folder's current name, so resubmitting the
     * same name shows the duplicate toast. Empty input just closes the dialog.
     */
    public void showRenameDialog() {
        final ArrayList<MainModel> selected = getSelected();
        if (selected.size() != 1) return;

        final MainModel mainModel = selected.get(0);

        final NoteGroup noteGroup = DBManager.getInstance().getNoteGroup(mainModel.getId());

        CDialog.getInstance().renameDialog(activity, "Rename", noteGroup.name, (dialog, inputText) -> {
            List<NoteGroup> allNoteGroups = DBManager.getInstance().getAllNoteGroups();
            for (int i = 0; i < allNoteGroups.size(); i++) {
                if (allNoteGroups.get(i).name.equals(inputText)) {
                    checkExist = true;
                }
            }
            if (checkExist) {
                checkExist = false;
                Toast.makeText(activity, activity.getResources().getString(R.string.Duplicate_Dir_Msg),
                        Toast.LENGTH_SHORT).show();
                CDialog.hideKeyboard(activity);
                dialog.dismiss();
            } else {
                if (TextUtils.isEmpty(inputText)) {
                    CDialog.hideKeyboard(activity);
                    dialog.dismiss();
                } else {
                    DBManager.getInstance().updateNoteGroupName(noteGroup.id, inputText);

                    // After a rename, selection mode is turned off in the adapter and the listener
                    // is told, then the rows are rebuilt from the database.
                    noteAdapter.updateNotify(false);

                    noteGListener.notifyUpdate(false);
                    notifyAdapter();

                    CDialog.hideKeyboard(activity);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a two-option sheet: index 0 for PDF, index 1 for images. For a single-folder PDF,
     * createPdf reads getSelected() again rather than this list, so it relies on the adapter's
     * selection still being in place. Several folders go through CreatePdfTask, and the resulting
     * paths are shared together.
     */
    private void shareFolder(ArrayList<MainModel> selected) {
        int[] img = {R.drawable.ic_baseline_picture_as_pdf_24, R.drawable.ic_baseline_image_24};
        String[] text = {activity.getResources().getString(R.string.PDF_),
                activity.getResources().getString(R.string.JPG_)};

        CDialog.getInstance().bottomSheet(activity, "Share", text, img, i -> {
            if (i == 0) {
                if (selected.size() == 1) {
                    createPdf("share", false, activity);
                } else {
                    new CreatePdfTask(activity, selected, new OnZipCompleteListener() {
                        @Override
                        public void onDownload(ArrayList<String> pathS) {
                            shareUtils.shareMultiple(pathS);
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(activity, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
            // The image option runs CreateZipTask for any number of folders and shares the paths
            // it returns.
            if (i == 1) {
                new CreateZipTask(activity, selected, new OnZipCompleteListener() {
                    @Override
                    public void onDownload(ArrayList<String> pathS) {
                        shareUtils.shareMultiple(pathS);
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(activity, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Checks run in order: empty selection, work still in progress, then the password when any
     * folder is locked. Only after all of them does the confirmation dialog in deleteNote appear.
     */
    public void deleteNoteFolder() {

        final ArrayList<MainModel> selected = getSelected();
        if (selected.size() == 0) return;

        for (int i = 0; i < selected.size(); i++) {
            if (DBManager.getInstance().getNoteTask(selected.get(i).getId()) == 0) {
                Toast.makeText(activity,
                        "Task in Process. Please wait a moment.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        boolean lock = false;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).isLock() == 1) {
                lock = true;
                break;
            }
        }

        if (lock) {
            CDialog.getInstance().passwordDialog(activity, (dialog, passphrase) -> {
                if (preference.getFolderPass().equals(passphrase) && !passphrase.equals("")) {
                    CDialog.hideKeyboard(activity);
                    dialog.dismiss();
                    new Handler().postDelayed(() -> deleteNote(selected), 500);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.valid_pass),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            deleteNote(selected);
        }
    }

    /**
     * After the user confirms, DeleteDocumentFolderTask runs on the pool and calls
     * noteGListener.onDelete when it finishes, which leaves the list refresh to the activity.
     */
    private void deleteNote(ArrayList<MainModel> selected) {
        CDialog.getInstance().alertDialog(activity, "Delete", "It won't be recovered once deleted. Confirm to delete?",
                "Delete", "Cancel", (dialog, inputText) -> {
                    DeleteDocumentFolderTask mTask = new DeleteDocumentFolderTask(activity,
                            selected, () -> {
                        noteGListener.onDelete();
                    });
                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    dialog.dismiss();
                });
    }

    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the adapter's current selection, so it needs setUpNoteGroupList to have run first.
     */
    public ArrayList<MainModel> getSelected() {
        return noteAdapter.getSelected();
    }

    /**
     * Merging needs at least two folders, so a selection of 0 or 1 returns quietly. Before the
     * password step, it also checks for work in progress and for free storage space.
     */
    public void documentMerge() {
        final ArrayList<MainModel> selected = getSelected();
        if (selected.size() == 0) return;

        if (selected.size() == 1) {
            return;
        }

        for (int i = 0; i < selected.size(); i++) {
            if (DBManager.getInstance().getNoteTask(selected.get(i).getId()) == 0) {
                Toast.makeText(activity, "Task in Process. Please wait a moment.",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (!StorageUtils.isFreeSpace()) {
            CDialog.getInstance().freeSpaceDialog(activity, (dialog, inputText) -> {
                dialog.dismiss();
            });
            return;
        }

        boolean lock = false;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).isLock() == 1) {
                lock = true;
                break;
            }
        }
        if (lock) {
            CDialog.getInstance().passwordDialog(activity, (dialog, passphrase) -> {
                if (preference.getFolderPass().equals(passphrase) && !passphrase.equals("")) {
                    CDialog.hideKeyboard(activity);
                    dialog.dismiss();
                    new Handler().postDelayed(() -> documentMerge(selected), 500);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.valid_pass),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            documentMerge(selected);
        }

    }

    /**
     * Index 0 merges and deletes the source folders, index 1 merges and keeps them. Any exception
     * while building the sheet is printed and swallowed.
     */
    private void documentMerge(ArrayList<MainModel> selectedlist) {
        try {
            String[] merge = {activity.getResources().getString(R.string.merge_delete_document),
                    activity.getResources().getString(R.string.merge_keep_document)};

            CDialog.getInstance().bottomSheet(activity, "Select Type", merge, i -> {
                if (i == 0) {
                    showRenameDialog(selectedlist, true); // deletion is true
                } else if (i == 1) {
                    showRenameDialog(selectedlist, false); // deletion is false
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a folder password to be set (preference.isFolderLock()). Otherwise only a notice is
     * shown. The same work-in-progress check as delete and merge comes first.
     */
    void setSelectedLock(boolean lock) {
        final ArrayList<MainModel> selected = getSelected();
        if (selected.size() == 0) return;

        for (int i = 0; i < selected.size(); i++) {
            if (DBManager.getInstance().getNoteTask(selected.get(i).getId()) == 0) {
                Toast.makeText(activity, "Task in Process. Please wait a moment.",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!preference.isFolderLock()) {
            CDialog.getInstance().passwordNotice(activity);
            return;
        }

        CDialog.getInstance().passwordDialog(activity, (dialog, passphrase) -> {
            if (preference.getFolderPass().equals(passphrase) && !passphrase.equals("")) {


                // The meaning of lock depends on the selection size. With one folder, lock true
                // gives 0 and false gives 1. With several, lock true gives 1 and false gives 0.
                // For example, one folder with lock true is stored as 0.
                int newLock = selected.size() == 1 ? lock ? 0 : 1 : lock ? 1 : 0;

                for (int i = 0; i < selected.size(); i++) {
                    MainModel mainModel = selected.get(i);
                    DBManager.getInstance().updateNoteGroupLock(mainModel.getId(), newLock);
                }
                // Rebuilding from the database shows the new lock icons. Selection mode is then
                // cleared in both the adapter and the listener.
                notifyAdapter();

                noteAdapter.updateNotify(false);
                noteGListener.notifyUpdate(false);

                CDialog.hideKeyboard(activity);

                dialog.dismiss();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.valid_pass),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Suggests the name "DocScanner " plus the current time in dd-MMM-yyyy HH:mm format. It counts
     * the groups whose names contain that text and, if there are any, appends the count. For
     * example, existing names "DocScanner X" and "DocScanner X 1" give a count of 2 and the
     * suggestion "DocScanner X 2".
     */
    private void showRenameDialog(ArrayList<MainModel> list, boolean deletion) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

        // The group's stored date uses this second format, dd/MM/yyyy HH:mm, which differs from
        // the one in the suggested title.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        String created = dateFormat.format(c.getTime());

        String title = "DocScanner " + created;
        // The group list is read once, and the dialog callback reuses it, so the duplicate check
        // sees names as they were when the dialog opened.
        List<NoteGroup> allNoteGroups = DBManager.getInstance().getAllNoteGroups();

        int count = 0;
        for (int i = 0; i < allNoteGroups.size(); i++) {
            if (allNoteGroups.get(i).name.contains("DocScanner " + created)){
                count = count + 1;
                checkExist = true;
            }

        }
        if (checkExist){
            checkExist = false;
            int result = count;
            title = "DocScanner " + created + " " + result;
        }

        CDialog.getInstance().renameDialog(activity, "Folder Name", title, (dialog, inputText) -> {
            for (int i = 0; i < allNoteGroups.size(); i++) {
                NoteGroup noteGroup = allNoteGroups.get(i);
                Log.i("noteGroupName : ", " : " + noteGroup.name);
                if (noteGroup.name.equals(inputText)) {
                    checkExist = true;
                }
            }
            if (checkExist) {
                checkExist = false;
                Toast.makeText(activity, activity.getResources().getString(R.string.Duplicate_Dir_Msg2),
                        Toast.LENGTH_SHORT).show();
                CDialog.hideKeyboard(activity);
                dialog.dismiss();
            } else {
                if (TextUtils.isEmpty(inputText)) {

                    Toast.makeText(activity, activity.getResources().getString(R.string.Empty_Dir_Msg),
                            Toast.LENGTH_SHORT).show();
                    CDialog.hideKeyboard(activity);
                    dialog.dismiss();
                } else {
                    // The new, empty group is created first and handed to MergeDocumentTask along
                    // with the source folders and the deletion flag. On success the filled group
                    // goes to noteGListener.onMergeDocument.
                    NoteGroup noteGroup = DBManager.getInstance().createNoteGroup(inputText,
                            simpleDateFormat.format(c.getTime()) + "");
                    CDialog.hideKeyboard(activity);
                    dialog.dismiss();
                    MergeDocumentTask mergeDocumentTask =
                            new MergeDocumentTask(activity, noteGroup, list, deletion, new MergeDocumentListener() {
                                @Override
                                public void onFinish(NoteGroup newList) {
                                    noteGListener.onMergeDocument(newList);
                                }

                                @Override
                                public void onError() {
                                    Toast.makeText(activity, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                                }
                            });
                    mergeDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }

        });

        // Shows the soft keyboard right after opening the dialog so the name field can be typed
        // into at once.
        CDialog.showSoftKeyboard(activity);
    }

    /**
     * Copies the selected folders' images on a background task. Apart from the empty check, no
     * other condition is tested before it starts.
     */
    public void saveFolder() {
        final ArrayList<MainModel> selected = getSelected();
        if (selected.size() == 0) return;

        CopyMutliDoCImageTask mTask = new CopyMutliDoCImageTask(activity, selected);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns one file path per note, in the notes' list order.
     */
    private ArrayList<String> pathArray(List<Note> notes) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            arrayList.add(note.getImagePath().getPath());
        }
        return arrayList;
    }

    /**
     * Flattens the note paths of all given groups into one list, in group order and then note
     * order.
     */
    private ArrayList<String> getAllPathArray(ArrayList<NoteGroup> mainList) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < mainList.size(); i++) {
            NoteGroup noteGroup = mainList.get(i);
            List<Note> notes = noteGroup.getNotes();
            for (int j = 0; j < notes.size(); j++) {
                Note note = notes.get(j);
                arrayList.add(note.getImagePath().getPath());
            }
        }
        return arrayList;
    }

    /**
     * Only a literal empty string shows the toast and keeps the dialog open. Any other input is
     * saved under "user_mail" before mailing starts.
     */
    public void dialogMailToSelf(Preference pref) {
        if (getSelected().size() == 0) return;

        CDialog.getInstance().mailDialog(activity, "Add Mail", (dialog, inputText) -> {

            if (inputText != null && inputText.equals("")) {
                showToast("Please Enter Email ID!!");
            } else {
                pref.setString("user_mail", inputText);
                mailToMySelf(inputText);
                dialog.dismiss();
            }
        });
    }

    /**
     * Follows the same PDF or images choice as the share sheet, but sends the result to the given
     * address through selfEmail. Here the single-folder PDF path is the else branch, and it goes
     * through createPdf with mode "selfMail".
     */
    public void mailToMySelf(String mail) {
        final ArrayList<MainModel> selected = getSelected();
        if (selected.size() == 0) return;

        int[] img = {R.drawable.ic_baseline_picture_as_pdf_24, R.drawable.ic_baseline_image_24};
        String[] text = {activity.getResources().getString(R.string.PDF_),
                activity.getResources().getString(R.string.JPG_)};


        CDialog.getInstance().bottomSheet(activity, "Email", text, img, i -> {
            if (i == 0) {
                if (selected.size() > 1) {
                    new CreatePdfTask(activity, selected, new OnZipCompleteListener() {
                        @Override
                        public void onDownload(ArrayList<String> pathS) {
                            shareUtils.selfEmail(mail, pathS);
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(activity, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {

                    createPdf("selfMail", false, activity);
                }

            }
            if (i == 1) {
                new CreateZipTask(activity, selected, new OnZipCompleteListener() {
                    @Override
                    public void onDownload(ArrayList<String> pathS) {
                        shareUtils.selfEmail(mail, pathS);
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(activity, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        });
    }

    /**
     * Uses the activity parameter, which shadows the field. The free-space check runs first. Then
     * a background task collects the selected folders' image paths, and a non-empty result becomes
     * an A4 PDF with white pages and kept aspect ratio, written into folder(). The createPdf
     * string is passed to ScanPageCreatePdfAir unchanged.
     */
    public void createPdfAirPrint(String createPdf, Activity activity) {
        try {
            if (!StorageUtils.isFreeSpace()) {
                CDialog.getInstance().freeSpaceDialog(activity, (dialog, inputText) -> {
                    dialog.dismiss();
                });
                return;
            } else {
                GetSelectedImageTask mTask = new GetSelectedImageTask(activity, getSelected(), new GetSelectedImageTask.OnFinishListener() {
                    @Override
                    public void onFinish(ArrayList<String> images) {
                        if (images.size() > 0) {
                            ScanImageToPDF scanImageToPDF = new ScanImageToPDF(false);
                            scanImageToPDF.setImagesUri(images);
                            scanImageToPDF.setPageSize("A4");
                            scanImageToPDF.setImageScaleType("maintain_aspect_ratio");
                            scanImageToPDF.setPageColor(Color.WHITE);
                            // The output file is named after the first selected folder, read from
                            // the adapter at the time the task finishes, not when it was started.
                            scanImageToPDF.setOutFileName(noteAdapter.getSelected().get(0).getName());
                            File mediaStorageDir = folder();
                            // The export folder is created on demand here because setDocumentSize
                            // may have deleted it.
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdirs();
                            }
                            new ScanPageCreatePdfAir(scanImageToPDF, mediaStorageDir.getAbsolutePath(), activity, createPdf).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }
                });
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports only the first selected folder. Its note paths, name, mode string and page flag go
     * to PdfGridCreationActivity under request code 9320. A folder with no notes shows a toast.
     * Any exception, including get(0) on an empty selection, is caught and printed, so nothing is
     * started.
     */
    public void createPdf(String createPdf, Boolean checkPdfPage, Activity activity) {
        try {
            final ArrayList<MainModel> selected = getSelected();
            int id = selected.get(0).getId();
            // Uses getNoteGroup2 rather than getNoteGroup to load the group whose notes are
            // exported.
            NoteGroup noteGroup = DBManager.getInstance().getNoteGroup2(id);
            List<Note> notes = noteGroup.getNotes();
            ArrayList<String> arrayList = pathArray(notes);

            if (arrayList.size() == 0) {
                showToast("Please Select Image !!");
                return;
            }
            Intent intent = new Intent(activity, PdfGridCreationActivity.class);
            intent.putExtra("PdfPageSet", arrayList);
            intent.putExtra("PdfFileName", selected.get(0).getName());
            intent.putExtra("PdfMode", createPdf);
            intent.putExtra("checkPdfPage", checkPdfPage);
            activity.startActivityForResult(intent, 9320);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getNotify() {
        return noteAdapter.getNotify();
    }

    public void selectAll(boolean selectAll) {
        noteAdapter.selectAll(selectAll);
    }

    /**
     * Returns the adapter's select-all flag, under this name as it stands.
     */
    public boolean geSelectAll() {
        return noteAdapter.getSelectAll();
    }

    /**
     * Callbacks into the hosting screen. notifySize carries the selection count, notifyUpdate the
     * selection-mode flag, notifyLock the first selected folder's lock state, and notifyMultiLock
     * whether any selected folder is unlocked. onMergeDocument receives the new merged group, and
     * onDelete fires after the delete task finishes.
     */
    public interface NoteGListener {
        void notifySize(int count);

        void notifyUpdate(boolean update);

        void notifyLock(boolean update);

        void notifyMultiLock(boolean update);

        void onMergeDocument(NoteGroup newList);

        void onDelete();
    }


}
