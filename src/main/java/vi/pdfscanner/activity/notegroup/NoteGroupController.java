/*
 * Drives the screen that shows one note group's pages as a two-column grid. The constructor starts
 * a background load that reads the group from the database using the id in the activity's intent,
 * turns its notes into selectable items and builds a NoteGroupAdapter wired for taps, long presses
 * and drag reordering. Selection state lives in that adapter: share, mail, PDF, save, delete and
 * batch-edit actions read it through getSelected and then launch tasks or activities, whose
 * results arrive in the hosting activity under fixed request codes. The host is told about
 * selection counts and deletions through NoteGroupListener, which it must set before the first
 * selection or delete callback. An absent group, or a group left with no notes, finishes the
 * activity.
 */
package vi.pdfscanner.activity.notegroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.ralsario.MainActivity;

import org.parceler.Parcels;

import vi.pdfscanner.PDFGridCreator.Activity.PdfGridCreationActivity;
import vi.pdfscanner.PDFGridCreator.model.ScanImageToPDF;
import vi.pdfscanner.PDFGridCreator.utils.ScanPageCreatePdfAir;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.batchEdit.BatchEditActivity;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditItem;
import vi.pdfscanner.activity.preview.PreviewActivity;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.adapters.notegroupAdapter.NoteGroupAdapter;
import vi.pdfscanner.adapters.notegroupAdapter.NoteGroupItem;
import vi.pdfscanner.customGallery.ImagesSelectorActivity;
import vi.pdfscanner.customGallery.utilities.FileUtils;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.CopyImageTask;
import vi.pdfscanner.utils.DateTimeUtils;
import vi.pdfscanner.utils.DeleteDocumentTask;
import vi.pdfscanner.utils.NotifyMultipleBitmapTask;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.ShareUtils;
import vi.pdfscanner.utils.SizeUtils;
import vi.pdfscanner.views.ItemMoveCallback;

public class NoteGroupController {

    private final Activity activity;
    private final Preference preference;
    private final RecyclerView noteRecyclerView;
    private final TextView txtDirectoryDate;
    /**
     * Overlays of a hint shown once for manual sorting; the first long press on a grid with more
     * than one page shows all three, and the got-it button hides them.
     */
    public RelativeLayout guild_ll, temp_guild_ll, temp_guild_ll2;
    private final ShareUtils shareUtils;
    /**
     * Null until LoadNoteTask finishes, and replaced on every reload and rename; methods that read
     * mNoteGroup.id assume a load has completed.
     */
    private NoteGroup mNoteGroup;
    /**
     * Photo target for the system camera, set by openDefaultCamera before the capture intent is
     * sent with request code 39177.
     */
    public File mTempImageFile;
    /**
     * Kept so that a rebuild can cancel a still-running refresh before starting a new one.
     */
    private NotifyMultipleBitmapTask notifyMultipleBitmapTask;
    /**
     * Created in setAdapter; a long press while already selecting starts a drag through it.
     */
    private ItemTouchHelper touchHelper;
    public NoteGroupAdapter noteGroupAdapter;
    private NoteGroupListener noteGroupListener;
    private final ImageView guildImageView;
    /**
     * Pixel size of one grid cell, computed in setUpNoteList and passed to every new adapter.
     */
    private int cellWidth, cellHeight;


    /**
     * Looks views up in the activity's current layout, so the activity must have set its content
     * view before this runs; getSelected, getAll and the other adapter calls work only after the
     * load started here has finished.
     */
    public NoteGroupController(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        noteRecyclerView = activity.findViewById(R.id.noteGroup_rv);
        txtDirectoryDate = activity.findViewById(R.id.txtDirectoryDate);
        guild_ll = activity.findViewById(R.id.guild_ll);
        temp_guild_ll = activity.findViewById(R.id.temp_guild_ll);
        temp_guild_ll2 = activity.findViewById(R.id.temp_guild_ll2);
        guildImageView = activity.findViewById(R.id.guildImageView);
        Button gotItButton = activity.findViewById(R.id.animateDoneButton);
        shareUtils = new ShareUtils(activity);
        new LoadNoteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Hides all three hint overlays together, and only when the main one is showing.
        gotItButton.setOnClickListener(view -> {
            if (guild_ll.getVisibility() == View.VISIBLE) {
                guild_ll.setVisibility(View.GONE);
                temp_guild_ll.setVisibility(View.GONE);
                temp_guild_ll2.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Stores the listener that receives notifySize, notifyUpdate and onDelete.
     */
    public void setOnCropImageCompleteListener(NoteGroupListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    /**
     * Runs on the main thread from the onPostExecute of both load tasks; a group with at least one
     * note rebuilds the grid and shows the group's name as the title.
     */
    public void noteGroupImageLoad(NoteGroup mNoteGroup, ArrayList<NoteGroupItem> noteGroupItemArrayList) {
        this.mNoteGroup = mNoteGroup;
        if (mNoteGroup != null && mNoteGroup.notes.size() > 0) {
            setUpNoteList(noteGroupItemArrayList);
            if (txtDirectoryDate.getVisibility() == View.INVISIBLE || txtDirectoryDate.getVisibility() == View.GONE) {
                txtDirectoryDate.setVisibility(View.VISIBLE);
            }
            txtDirectoryDate.setText(mNoteGroup.name);
        } else {
            activity.finish();
        }
    }


    /**
     * Discards any previous adapter before building a new one from the freshly generated items, so
     * a reload replaces the whole grid.
     */
    private void setUpNoteList(ArrayList<NoteGroupItem> noteGroupItemArrayList) {
        if (noteGroupAdapter != null) {
            noteGroupAdapter = null;
            noteRecyclerView.setAdapter(null);
        }
        noteRecyclerView.setHasFixedSize(true);
        noteRecyclerView.setItemViewCacheSize(20);
        noteRecyclerView.setDrawingCacheEnabled(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);

        noteRecyclerView.setLayoutManager(mLayoutManager);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Window metrics give the display width in pixels, which the cell size below is derived
        // from.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density = activity.getResources().getDisplayMetrics().density;

        // two columns, with 21dp of horizontal spacing on each side
        cellWidth = (((int) (displayMetrics.widthPixels - (2 * (21 * density)))) / 2);
        // cells keep a 507:700 page aspect ratio
        cellHeight = (cellWidth * 700) / 507;

        // With a 1080-pixel display at density 3, cellWidth is (1080 − 126) / 2 = 477 and
        // cellHeight is 477 × 700 / 507 = 658 after integer division, so the guide image becomes
        // 482 × 663.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth + 5, cellHeight + 5);

        guildImageView.setLayoutParams(params);

        setAdapter(noteGroupItemArrayList);
    }

    /**
     * Builds the adapter and its callbacks, sizes the recycling pools and attaches drag support.
     * Afterwards, if the group's note task flag is 0 (the value getNoteTask reports as still in
     * progress), it starts a NotifyMultipleBitmapTask that refreshes cells one position at a time.
     */
    private void setAdapter(ArrayList<NoteGroupItem> selectableItems) {
        try {
            noteGroupAdapter = new NoteGroupAdapter(activity, selectableItems, cellWidth, cellHeight, noteRecyclerView, new vi.pdfscanner.adapters.notegroupAdapter.NoteGroupListener() {
                @Override
                public void isLoading() {

                }

                @Override
                public void onItemClick(View view, int position, boolean isSelectable) {
                    // In selection mode a tap only reports the new selected count to the host.
                    if (isSelectable) {
                        noteGroupListener.notifySize(noteGroupAdapter.getSelected().size());
                    } else {
                        // A drag reorders only the adapter's items; the preview gets them in grid order.
                        for (int i = 0; i < mNoteGroup.notes.size(); i++) mNoteGroup.notes.set(i, noteGroupAdapter.getNoteGroupItems().get(i).getNote());
                        // After the copy above, the tapped grid position is also the index of that
                        // note in mNoteGroup.notes, which the preview receives.
                        startPreviewActivity(mNoteGroup, position);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position, boolean isSelectable, NoteGroupItem selectableItem, ImageView imageView, RecyclerView.ViewHolder holder, ArrayList<String> selectedIds) {
                    // A long press outside selection mode switches the adapter into it and toggles
                    // this item. A checked item adds its image path to selectedIds, is numbered
                    // with the current count and gets the share tint. An unchecked item gets color
                    // 0, which is fully transparent, so its image shows with no tint.
                    if (!isSelectable) {

                        int selectedItemCount = noteGroupAdapter.getItemCount();
                        // The "manual_sort_pref" flag is cleared right after the hint is first
                        // shown, so the hint appears at most once.
                        if (selectedItemCount > 1 && preference.getBoolean("manual_sort_pref", true)) {
                            guild_ll.setVisibility(View.VISIBLE);
                            temp_guild_ll.setVisibility(View.VISIBLE);
                            temp_guild_ll2.setVisibility(View.VISIBLE);
                            preference.setBoolean("manual_sort_pref", false);
                        }
                        noteGroupAdapter.updateNotify(true);
                        selectableItem.setChecked(!selectableItem.isChecked());

                        int color = 0;
                        if (selectableItem.isChecked()) {
                            selectedIds.add(selectableItem.getNote().getImagePath().getPath());
                            selectableItem.setImageCount(selectedIds.size());
                            color = activity.getResources().getColor(R.color.share_color);
                        }
                        imageView.setColorFilter(color);

                        noteGroupListener.notifySize(noteGroupAdapter.getSelected().size());
                        noteGroupListener.notifyUpdate(noteGroupAdapter.getNotify());

                    } else {
                        // Already in selection mode, a long press starts a drag; ItemMoveCallback
                        // applies the move to the adapter.
                        touchHelper.startDrag(holder);
                    }
                }
            });
            int itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.medium_photo_side);
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            // For example, a 2340-pixel-tall screen with a 300-pixel item dimension gives 7, so
            // the pool keeps 7 × 2 × 2 = 28 views of view type 0.
            int columnCount = screenHeight / itemWidth;
            int batchSize = 2;
            noteRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, columnCount * batchSize * 2);
            // Replaces the cache size of 20 set in setUpNoteList, so offscreen views go straight
            // to the shared pool.
            noteRecyclerView.setItemViewCacheSize(0);
            noteRecyclerView.setNestedScrollingEnabled(false);
            // A fresh Preference that shadows the field; when "edit_pref" is set, the grid opens
            // scrolled to its last page.
            Preference preference = new Preference(activity);
            if (preference.getBoolean("edit_pref", false)) {
                noteRecyclerView.scrollToPosition(noteGroupAdapter.getItemCount() - 1);
            }
            ItemMoveCallback callback = new ItemMoveCallback(noteGroupAdapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(noteRecyclerView);
            noteRecyclerView.setAdapter(noteGroupAdapter);
        } catch (Exception e) {
            // On any failure above, the grid still gets whatever adapter exists, which may be null
            // if its constructor threw.
            noteRecyclerView.setAdapter(noteGroupAdapter);
            e.printStackTrace();
        }

        int task = DBManager.getInstance().getNoteTask(mNoteGroup.id);
        if (task == 0) {
            // Cancels a still-running refresh so that two tasks never notify the same grid.
            if (notifyMultipleBitmapTask != null && notifyMultipleBitmapTask.getStatus() == AsyncTask.Status.RUNNING) {
                notifyMultipleBitmapTask.cancel(true);
            }
            notifyMultipleBitmapTask = new NotifyMultipleBitmapTask(activity, mNoteGroup, new NotifyMultipleBitmapTask.NotifyBitmapListener() {
                @Override
                public void NotePosition(int currentPosition) {
                    // Refreshes the finished cell and broadcasts its position locally as
                    // "notify_intent"; positions that arrive after the adapter is gone are
                    // ignored.
                    if (noteGroupAdapter != null) {
                        noteGroupAdapter.notifyItemChanged(currentPosition);
                        Intent intent = new Intent("notify_intent").putExtra("notify_position", currentPosition);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                }

                @Override
                public void onDone() {

                }
            });
            notifyMultipleBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * One unchecked-by-construction item per note, in note order; an empty list gives an empty
     * list.
     */
    private ArrayList<NoteGroupItem> generateItems(List<Note> notes) {
        ArrayList<NoteGroupItem> items = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            NoteGroupItem item = new NoteGroupItem();
            item.setNote(notes.get(i));
            items.add(item);
        }
        return items;
    }


    /**
     * Returns true, with a toast, when any selected path is not yet on disk, which is treated as
     * processing still under way; an empty selection returns false.
     */
    public boolean getProcessing() {
        ArrayList<String> path = getSelected();

        for (int i = 0; i < path.size(); i++) {
            File file = new File(path.get(i));
            if (!file.exists()) {
                Toast.makeText(activity, "Task in Process. Please wait a moment.", Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }

    /**
     * A note task flag of 0 means work is still running: shows a toast and returns true.
     */
    public boolean getNoteTask() {
        int task = DBManager.getInstance().getNoteTask(mNoteGroup.id);

        if (task == 0) {
            Toast.makeText(activity, "Task in Process. Please wait a moment.", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }


    /**
     * These delegates need the adapter, so they can only be called after the first load has
     * finished.
     */
    public ArrayList<String> getSelected() {
        return noteGroupAdapter.getSelected();
    }

    public ArrayList<String> getAll() {
        return noteGroupAdapter.getAllImages();
    }


    public boolean getNotify() {
        return noteGroupAdapter.getNotify();
    }

    public void updateNotify(boolean notify) {
        noteGroupAdapter.updateNotify(notify);
    }

    public void notifyDataSetChanged() {
        noteGroupAdapter.notifyDataSetChanged();
    }


    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds an A4, white-page, aspect-preserving PDF request from the selected paths, named after
     * the group. ScanPageCreatePdfAir writes it in the background into folder(), which is created
     * first if absent; failures are only logged.
     */
    public void createPdfAirPrint(ArrayList<String> selectedIds, String mode, Activity activity) {

        try {
            if (selectedIds.size() == 0) {
                showToast("Please Select Image !!");
                return;
            }

            ScanImageToPDF scanImageToPDF = new ScanImageToPDF(false);

            scanImageToPDF.setImagesUri(selectedIds);
            scanImageToPDF.setPageSize("A4");
            scanImageToPDF.setImageScaleType("maintain_aspect_ratio");
            scanImageToPDF.setPageColor(Color.WHITE);
            scanImageToPDF.setOutFileName(mNoteGroup.name);


            File folder = folder();

            if (!folder.exists()) {
                folder.mkdirs();
            }

            new ScanPageCreatePdfAir(scanImageToPDF,
                    folder.getAbsolutePath(), activity, mode)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single selected page gets its 1-based grid position as a suffix: selecting position 2 in
     * group "Receipts" names the file "Receipts_3". The activity result comes back under request
     * code 9320.
     */
    public void createPdf(ArrayList<String> selectedIds, String mode, Boolean pdfPage, Activity activity) {

        try {
            if (selectedIds.size() == 0) {
                showToast("Please Select Image !!");
                return;
            }

            String fileName = mNoteGroup.name;

            if (selectedIds.size() == 1) {
                int position = noteGroupAdapter.getSelectedPosition(selectedIds.get(0));
                fileName = mNoteGroup.name + "_" + (position + 1);
            }

            Intent intent = new Intent(activity, PdfGridCreationActivity.class);

            intent.putExtra("PdfPageSet", selectedIds);
            intent.putExtra("PdfFileName", fileName);
            intent.putExtra("PdfMode", mode);
            intent.putExtra("checkPdfPage", pdfPage);

            activity.startActivityForResult(intent, 9320);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Folder named Const.FOLDERS.ROOT plus "_PDF" at the root of external storage.
     */
    private File folder() {
        File external = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        return new File(external, Const.FOLDERS.ROOT + "_PDF");
    }

    /**
     * Does nothing on an empty selection or while selected files are still being written. After
     * confirmation, DeleteDocumentTask gets the group's notes, its own copy of the adapter's item
     * list and the selected count. On completion it installs the surviving items and leaves
     * selection mode. If no notes remain, the group row is deleted and the activity finishes. The
     * host's onDelete is called in every case.
     */
    public void onDeleteOptionClicked(ArrayList<String> selectedIds) {
        try {
            if (selectedIds.size() == 0) return;
            if (getProcessing()) return;
            NoteGroupController controller = this;
            CDialog.getInstance().alertDialog(activity, "Delete", "It won't be recovered once deleted. Confirm to delete?", "Delete", "Cancel", (dialog, which) -> {
                dialog.dismiss();

                new DeleteDocumentTask(controller.activity, controller.mNoteGroup.getNotes(), new ArrayList<>(controller.noteGroupAdapter.getNoteGroupItems()), controller.getSelected().size(), selectableItemArrayList -> {
                    if (controller.noteGroupAdapter != null) {
                        controller.noteGroupAdapter.updateNotify(false);
                        controller.noteGroupAdapter.setNoteGroupItems(selectableItemArrayList);
                        showToast("Delete Successfully");
                    }

                    if (controller.mNoteGroup.getNotes().size() == 0) {
                        DBManager.getInstance().deleteNoteGroup(controller.mNoteGroup.id);
                        controller.activity.finish();
                    }

                    controller.noteGroupListener.onDelete();
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            });
        } catch (Exception e) {
            Log.d("onDeleteOptionClicked", "onDeleteOptionClicked: " + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * An empty selection does nothing. The bottom sheet offers PDF at index 0 and JPG at index 1;
     * PDF always goes through createPdf without the page-grid option. JPG in "mail" mode mails
     * every image, and otherwise shares one image or several, depending on the count.
     */
    public void ShareOrMailImages(ArrayList<String> selectedIds, String mode) {

        if (selectedIds.size() > 0) {
            // Icons and labels are matched by index, so the two arrays must stay in the same
            // order.
            int array[] = {R.drawable.ic_baseline_picture_as_pdf_24,
                    R.drawable.ic_baseline_image_24};

            String Name[] = new String[]{activity.getResources().getString(R.string.PDF_),
                    activity.getResources().getString(R.string.JPG_)};

            String title = "Share";
            if (mode.equals("mail"))
                title = "Email";

            NoteGroupController controller = this;
            CDialog.getInstance().bottomSheet(activity, title, Name, array, which -> {
                if (which == 0) {
                    controller.createPdf(selectedIds, mode, false,
                            controller.activity);
                }
                if (which == 1) {
                    if (mode.equals("mail")) {
                        controller.shareUtils.mailMultiple(selectedIds);
                    } else {
                        if (selectedIds.size() == 1) {
                            controller.shareUtils.ShareSinglePdfImage(selectedIds.get(0));
                        } else {
                            controller.shareUtils.shareMultiple(selectedIds);
                        }
                    }
                }
            });

        }
    }


    public void saveFile(ArrayList<String> selectedIds) {
        // The public Pictures directory is created even when nothing is selected; CopyImageTask
        // copies the selected images into it.
        File outPutFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        if (!outPutFolder.exists()) {
            outPutFolder.mkdirs();
        }
        if (selectedIds.size() > 0) {
            new CopyImageTask(activity, selectedIds, outPutFolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showToast("Please Select Image !!");
        }
    }


    /**
     * An empty address shows a toast and keeps the dialog open; any other value is stored as
     * "user_mail" before the mail is sent and the dialog closes.
     */
    public void dialogMailToSelf(Preference preference, ArrayList<String> selectedIds) {
        try {
            if (selectedIds.size() == 0) {
                showToast("Please Select Image !!");
                return;
            }
            NoteGroupController controller = this;
            CDialog.getInstance().mailDialog(activity, "Add Mail", (dialog, text) -> {
                if (text != null && text.equals("")) {
                    showToast("Please Enter Email ID!!");
                } else {
                    preference.setString("user_mail", text);
                    controller.mailToMySelf(text, selectedIds);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mailToMySelf(String email, ArrayList<String> selectedIds) {
        try {
            if (selectedIds.size() == 0) {
                showToast("Please Select Image !!");
                return;
            }
            shareUtils.selfEmail(email, selectedIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the bundled camera screen without signature mode; its result comes back under request
     * code 4112.
     */
    public void openCameraLib() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("signFlag", false);
        activity.startActivityForResult(intent, 4112);
    }

    /**
     * Runs only when some app can handle image capture. The photo is written to a temp file that
     * is shared through a FileProvider authority made from the package name and a fixed suffix; if
     * no temp file exists, a toast is shown and the camera is not launched.
     */
    public void openDefaultCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {

            try {
                mTempImageFile = FileUtils.createTmpFile(activity);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }

            if (mTempImageFile != null && mTempImageFile.exists()) {
                Uri photoURI = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName() + ".com.scanlibrary.provider",
                        mTempImageFile);

                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                activity.startActivityForResult(captureIntent, 39177);

            } else {
                Toast.makeText(activity, "Something went wrong!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * EXTRA_ALLOW_MULTIPLE needs API 18, which is why this method carries the annotation; picked
     * images come back under request code 513.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void selectImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 513);
    }

    /**
     * Opens the in-app image picker with a "selector_min_image_size" limit of 100000; the result
     * comes back under request code 2313.
     */
    public void selectImageFromCustomGallery() {
        Intent intent = new Intent(activity, ImagesSelectorActivity.class);
        intent.putExtra("selector_min_image_size", 100000);
        activity.startActivityForResult(intent, 2313);
    }

    /**
     * Copies the input image into the originals folder under a timestamped name before the scanner
     * opens, so the scanner receives both the copy and the source path. A failed copy throws
     * IOException to the caller before anything is launched. The group is attached only once it
     * has loaded.
     */
    public void openScannerActivity(String path, String inputTypeClass) throws IOException {

        String name = Const.fileName + DateTimeUtils.getTimeStamp() + ".jpg";

        File newOriginFile = AppUtility.getOutputMediaFile(Const.FOLDERS.ORIGINAL_ROOT_PATH, name);
        AppUtility.copyFile(new File(path), newOriginFile);

        Intent intent = new Intent(activity, ScannerActivity.class);
        intent.putExtra("originPicturePath", newOriginFile.getPath());
        intent.putExtra("path", path);
        intent.putExtra("inputType", inputTypeClass);

        if (mNoteGroup != null) {
            intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(mNoteGroup));
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);


    }

    /**
     * Unlike openScannerActivity, wraps mNoteGroup without a null check.
     */
    public void openScannerPreviewActivity(ArrayList<String> pathArrayList, String inputTypeClass) {
        Intent intent = new Intent(activity, ScannerViewActivity.class);
        intent.putExtra("pathArrayList", pathArrayList);
        intent.putExtra("inputType", inputTypeClass);
        intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(mNoteGroup));
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Refuses to open the preview when the original image of the page at that position is missing;
     * the preview's result comes back under request code 1.
     */
    public void startPreviewActivity(NoteGroup noteGroup, int position) {

        File file = new File(noteGroup.getNotes().get(position).getOriginalImagePath().getPath());
        if (!file.exists()) {
            Toast.makeText(activity, "Something went wrong!!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent previewIntent = new Intent(activity, PreviewActivity.class);
        previewIntent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
        previewIntent.putExtra("position", position);
        activity.startActivityForResult(previewIntent, 1);
        activity.overridePendingTransition(0, 0);
    }

    public NoteGroup getNoteGroup() {
        return mNoteGroup;
    }

    /**
     * A note count of 0 deletes the group and finishes the activity. Otherwise a false flag only
     * redraws the existing cells, while a true flag reloads the group and rebuilds the grid
     * through LoadNoteTask.
     */
    public void notifyAdapter(boolean flag, int noteCount) {
        if (noteCount == 0) {
            DBManager.getInstance().deleteNoteGroup(mNoteGroup.id);
            activity.finish();
        } else {
            if (!flag) {
                if (noteRecyclerView != null && noteGroupAdapter != null) {
                    noteGroupAdapter.notifyDataSetChanged();
                }
            } else {
                if (noteRecyclerView != null && noteGroupAdapter != null) {
                    new LoadNoteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    public void showRenameDialog() {
        NoteGroupController controller = this;
        // The dialog is pre-filled with the current title. Names are compared exactly against
        // every group, this one included, so re-entering the current name counts as a duplicate.
        // An empty name closes the dialog without changes; a new name is saved and the group is
        // re-read so the title matches the database.
        CDialog.getInstance().renameDialog(activity, "Rename", txtDirectoryDate.getText().toString(), (dialog, newName) -> {
            List<NoteGroup> list = DBManager.getInstance().getAllNoteGroups();
            boolean isDuplicate = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).name.equals(newName)) {
                    isDuplicate = true;
                }
            }

            if (isDuplicate) {
                Toast.makeText(controller.activity, controller.activity.getResources().getString(R.string.Duplicate_Dir_Msg), Toast.LENGTH_SHORT).show();
                CDialog.hideKeyboard(controller.activity);
                dialog.dismiss();
            } else {
                if (TextUtils.isEmpty(newName)) {
                    CDialog.hideKeyboard(controller.activity);
                    dialog.dismiss();
                } else {
                    DBManager.getInstance().updateNoteGroupName(controller.mNoteGroup.id, newName);
                    controller.mNoteGroup = DBManager.getInstance().getNoteGroup(controller.mNoteGroup.id);
                    controller.txtDirectoryDate.setText(controller.mNoteGroup.name);
                    CDialog.hideKeyboard(controller.activity);
                    dialog.dismiss();
                }
            }
        });
    }


    public void hideGuildView() {
        if (noteGroupAdapter != null)
            noteGroupAdapter.hideGuildView();
    }

    /**
     * The paths are used only to check for an empty selection; BatchEditTask reads the checked
     * items directly from the adapter.
     */
    public void batchEdit(ArrayList<String> selectedImagesPath) {
        if (selectedImagesPath.size() == 0) {
            return;
        }
        if (getProcessing()) return;
        new BatchEditTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void updateNoteTask() {
        new UpdateNoteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Shows a modal progress dialog while the group is read; an intent without the id extra reads
     * id 0.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadNoteTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private ArrayList<NoteGroupItem> selectableItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int id = activity.getIntent().getIntExtra(NoteGroup.class.getSimpleName(), 0);
            mNoteGroup = DBManager.getInstance().getNoteGroup(id);
            // Notes are loaded off the main thread. noteGroupImageLoad then runs on the main
            // thread in onPostExecute, and finishes the screen for a missing group.
            if (mNoteGroup == null) return null;
            // The notes are fetched once and cached on the group, so later code reads
            // mNoteGroup.notes instead of querying again.
            mNoteGroup.notes = mNoteGroup.getNotes();
            selectableItems = generateItems(mNoteGroup.notes);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            noteGroupImageLoad(mNoteGroup, selectableItems);
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Performs the same reload as LoadNoteTask.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateNoteTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private ArrayList<NoteGroupItem> selectableItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int id = activity.getIntent().getIntExtra(NoteGroup.class.getSimpleName(), 0);
            mNoteGroup = DBManager.getInstance().getNoteGroup(id);
            if (mNoteGroup == null) return null;
            mNoteGroup.notes = mNoteGroup.getNotes();
            selectableItems = generateItems(mNoteGroup.notes);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            noteGroupImageLoad(mNoteGroup, selectableItems);
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Builds one BatchEditItem for each checked adapter item, in grid order, and then opens the
     * batch editor with request code 8225.
     */
    @SuppressLint("StaticFieldLeak")
    private class BatchEditTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private final ArrayList<BatchEditItem> batchEditItemArrayList = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (noteGroupAdapter != null) {
                ArrayList<NoteGroupItem> allItems = noteGroupAdapter.getAll();
                for (int i = 0; i < allItems.size(); i++) {

                    if (allItems.get(i).isChecked()) {
                        BatchEditItem batchEditItem = new BatchEditItem();
                        batchEditItem.setId(allItems.get(i).getNote().id);
                        batchEditItem.setName(allItems.get(i).getNote().name);
                        batchEditItem.setTempPath(null);
                        // The pixel size of the original file found by the note's name; x is the
                        // width and y the height.
                        Point point = BitmapUtils.getSize(Note.getOriginalFilePath(batchEditItem.getName()).getPath(), activity);
                        batchEditItem.setWidth(point.x);
                        batchEditItem.setHeight(point.y);
                        batchEditItem.setRotation(allItems.get(i).getNote().rotation);
                        // Maps rotation to an index: 0 gives 0, 90 or 180 gives 2, and anything
                        // else, such as 270, gives 1. Only index 1 passes true as the last
                        // argument of customRotatePoint below.
                        int rotateIndex;
                        if (batchEditItem.getRotation() == 0) {
                            rotateIndex = 0;
                        } else if (batchEditItem.getRotation() == 90 || batchEditItem.getRotation() == 180) {
                            rotateIndex = 2;
                        } else {
                            rotateIndex = 1;
                        }
                        batchEditItem.setRotateIndex(rotateIndex);
                        // Crop points are re-read from the database rather than taken from the
                        // item's note.
                        String userCropPoint = DBManager.getInstance().getNote(allItems.get(i).getNote().id).userCropPoint;
                        // setRotatedCropPoint receives the stored string unchanged; the
                        // transformed points go to setUserCropPoint below.
                        batchEditItem.setRotatedCropPoint(userCropPoint);

                        // crop points are stored for the unrotated image; map them onto the rotated one
                        if (batchEditItem.getRotation() == 90 || batchEditItem.getRotation() == 270) {
                            String rotatedCropPoints = SizeUtils.customRotatePoint(SizeUtils.getPoints(userCropPoint), point.y, point.x, rotateIndex == 1);
                            batchEditItem.setUserCropPoint(rotatedCropPoints);
                        } else if (batchEditItem.getRotation() == 180) {
                            // A 180-degree rotation applies the point rotation twice, first with
                            // the dimensions swapped (height, width), then with them in order
                            // (width, height).
                            Point[] points = SizeUtils.getPoints(userCropPoint);
                            points = SizeUtils.getPoints(SizeUtils.customRotatePoint(points, point.y, point.x, rotateIndex == 1));
                            String rotatedCropPoints = SizeUtils.customRotatePoint(points, point.x, point.y, rotateIndex == 1);
                            batchEditItem.setUserCropPoint(rotatedCropPoints);
                        } else {
                            batchEditItem.setUserCropPoint(userCropPoint);
                        }
                        batchEditItem.setFilerName(allItems.get(i).getNote().filterName);
                        batchEditItemArrayList.add(batchEditItem);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null)
                progressDialog.dismiss();

            Intent intent = new Intent(activity, BatchEditActivity.class);
            intent.putExtra(BatchEditItem.class.getSimpleName(), batchEditItemArrayList);
            intent.putExtra("NoteGroupName", mNoteGroup.name);
            activity.startActivityForResult(intent, 8225);
        }
    }

    /**
     * notifySize receives the selected count, notifyUpdate the adapter's notify flag after a
     * long-press toggle, and onDelete fires once a delete task has finished.
     */
    public interface NoteGroupListener {
        void notifySize(int size);

        void notifyUpdate(boolean notify);

        void onDelete();
    }


}
