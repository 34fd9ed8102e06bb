/*
 * Holds the batch edit state for a group of note pages, read from the launching Intent as a list
 * of BatchEditItem. It shows those pages in a two-column grid adapter and the filters in a
 * horizontal chooser. Rotation, crop results and saving each run in their own AsyncTask.
 * RotateBitmapTask updates angles and crop points, then hands the list back to the adapter.
 * NotifyAdapterTask rebuilds the items from the crop screen's results. UpdateNoteClassTask writes
 * changed pages to files and the database, then finishes the activity. The adapter's filterName
 * and rotation, together with isEditedFromCropActivity, decide whether saving does any work.
 */
package vi.pdfscanner.activity.batchEdit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import me.pqpo.smartcropperlib.SmartCropper;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditAdapter;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditCropItem;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditItem;
import vi.pdfscanner.adapters.filterAdapter.FilterAdapter;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.FilterUtils;
import vi.pdfscanner.utils.ImageUtil;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.RealPathUtil;
import vi.pdfscanner.utils.SizeUtils;

public class BatchEditController {

    Preference preference;
    private final Activity activity;
    private final RecyclerView noteRecyclerView;
    private final RecyclerView filterRecyclerView;
    public BatchEditAdapter batchEditAdapter;
    private final HideFilter hideFilter;
    /**
     * Read from the Intent under BatchEditItem's simple class name and given to the adapter as its
     * initial data.
     */
    public ArrayList<BatchEditItem> batchEditItemArrayList;
    /**
     * Set to true by NotifyAdapterTask when any returned page changed crop or rotation, and not
     * reset afterwards. UpdateNoteClassTask reads it to decide whether saving must run.
     */
    private boolean isEditedFromCropActivity = false;
    private NoteGroup mNoteGroup;


    public BatchEditController(Activity activity, HideFilter hideFilter) {
        this.activity = activity;
        noteRecyclerView = activity.findViewById(R.id.noteGroup_rv);
        filterRecyclerView = activity.findViewById(R.id.filter_recycleview);
        batchEditItemArrayList = (ArrayList<BatchEditItem>) activity.getIntent().getSerializableExtra(BatchEditItem.class.getSimpleName());
        this.hideFilter = hideFilter;
        preference = new Preference(BatchEditController.this.activity);
        setAdapter();
        setFilterAdapter();
        // Any touch on the grid collapses the filter panel. Returning false leaves the touch to
        // the RecyclerView, so scrolling still works.
        noteRecyclerView.setOnTouchListener((v, event) -> {
            hideFilter.hideFilter();
            return false;
        });
    }


    private void setAdapter() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float scale = activity.getResources().getDisplayMetrics().density;
        // Cell width is the screen width minus 42dp of margins, split over two columns. Example: a
        // width of 1080px at density 3 gives (1080 - 126) / 2 = 477. The height keeps a 507:700
        // portrait ratio: 477 * 700 / 507 = 658.
        int widthPixels = (int) (displaymetrics.widthPixels - 42 * scale) / 2;
        int heightPixels = (widthPixels * 700) / 507;
        batchEditAdapter = new BatchEditAdapter(activity, batchEditItemArrayList, widthPixels, heightPixels, hideFilter::hideFilter);
        // The span of 2 matches the halving used for the cell width above.
        int span = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, span);
        noteRecyclerView.setLayoutManager(gridLayoutManager);
        noteRecyclerView.setAdapter(batchEditAdapter);
    }

    private void setFilterAdapter() {
        // Four rows that scroll horizontally.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4, LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(gridLayoutManager);

        FilterAdapter filterAdapter = new FilterAdapter(
                activity, FilterUtils.filterNames(),
                -1,
                true,
                (view, position, item) -> {
                    // A picked filter becomes a single name on the adapter for all pages.
                    // UpdateNoteClassTask prefers it over each page's own filter name.
                    hideFilter.hideFilter();
                    batchEditAdapter.setFilterName(item);
                }
        );
        filterRecyclerView.setAdapter(filterAdapter);
    }

    /**
     * degrees is the signed turn (-90 or 90 from the activity), and rotateIndex picks the
     * direction flag for rotatePoints.
     */
    public void setRotation(final int rotation, int rotateIndex) {
        RotateBitmapTask rotateBitmapTask = new RotateBitmapTask(batchEditAdapter.getAll(), rotation, rotateIndex);
        rotateBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void notifyAdapter(ArrayList<BatchEditCropItem> editCropItemArrayList) {
        NotifyAdapterTask notifyAdapterTask = new NotifyAdapterTask(editCropItemArrayList);
        notifyAdapterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void updateNoteClassTask() {
        UpdateNoteClassTask updateNoteClassTask = new UpdateNoteClassTask();
        updateNoteClassTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the full-bitmap corners clockwise from the top-left; a 400x600 bitmap gives (0,0),
     * (400,0), (400,600), (0,600).
     */
    public Point[] newPoint(Bitmap bitmap) {
        Point[] point = new Point[4];
        int textureWidth = bitmap.getWidth();
        int textureHeight = bitmap.getHeight();
        point[0] = new Point(0, 0);
        point[1] = new Point(textureWidth, 0);
        point[2] = new Point(textureWidth, textureHeight);
        point[3] = new Point(0, textureHeight);
        return point;
    }


    class RotateBitmapTask extends AsyncTask<Void, Void, String> {
        private final ArrayList<BatchEditItem> batchEditItemArrayList;
        private int degrees;
        private ProgressDialog progressDialog;
        private final int rotateIndex;

        public RotateBitmapTask(ArrayList<BatchEditItem> batchEditItemArrayList, int degrees, int rotateIndex) {
            this.batchEditItemArrayList = batchEditItemArrayList;
            this.degrees = degrees;
            this.rotateIndex = rotateIndex;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Records the turn on the adapter; UpdateNoteClassTask treats a non-zero adapter
            // rotation as a reason to save.
            batchEditAdapter.setRotation(degrees);
            for (int i = 0; i < batchEditItemArrayList.size(); i++) {
                BatchEditItem batchEditItem = batchEditItemArrayList.get(i);
                batchEditItem.setFirstTime(true);
                batchEditItem.setRotate(true);
                // The dimensions start from the original file on disk and are replaced below when
                // the page ends up at a quarter turn.
                Point size = BitmapUtils.getSize(Note.getOriginalFilePath(batchEditItem.getName()).getPath());
                int width = size.x;
                int height = size.y;

                final int degree;
                // Normalises the turn into a positive angle: -90 gives (-90 % 360) + 360 = 270,
                // and 90 stays 90.
                if (degrees < 0) {
                    degree = (degrees % 360) + 360;
                } else {
                    degree = degrees % 360;
                }
                // The angle accumulates modulo 360. Example: a page at 270 turned right becomes
                // (270 + 90) % 360 = 0.
                batchEditItem.setRotation((batchEditItem.getRotation() + degree) % 360);
                batchEditItem.setRotateIndex(rotateIndex);
                // newRotation accumulates the same way but is kept apart from rotation. The
                // rotation-only save branch uses it to turn the processed file.
                batchEditItem.setNewRotation((batchEditItem.getNewRotation() + degree) % 360);

                int rotation1 = batchEditItem.getRotation();
                // Checked after the update. A page turned from 0 to 90 uses its stored height as
                // the width and its stored width as the height when rotating its crop points.
                if (rotation1 == 90 || rotation1 == 270) {
                    height = batchEditItem.getWidth();
                    width = batchEditItem.getHeight();
                }

                if (rotateIndex == 1) {
                    // Crop points are kept as an Arrays.toString string, parsed by
                    // SizeUtils.getPoints, rotated, and written back in the same string form.
                    batchEditItem.setUserCropPoint(Arrays.toString(SizeUtils.rotatePoints(true, SizeUtils.getPoints(batchEditItem.getUserCropPoint()), width, height)));
                } else {
                    batchEditItem.setUserCropPoint(Arrays.toString(SizeUtils.rotatePoints(false, SizeUtils.getPoints(batchEditItem.getUserCropPoint()), width, height)));

                }
                batchEditItemArrayList.set(i, batchEditItem);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Runs on the main thread, so the adapter receives the rotated list only after every
            // item has been updated.
            batchEditAdapter.setBatchEditItemArrayList(batchEditItemArrayList);
        }
    }

    /**
     * Builds a fresh BatchEditItem for each crop result and then replaces the adapter's data with
     * them.
     */
    class NotifyAdapterTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<BatchEditItem> batchEditItemArrayList = new ArrayList<>();
        private final ArrayList<BatchEditCropItem> editCropItemArrayList;
        private ProgressDialog progressDialog;

        public NotifyAdapterTask(ArrayList<BatchEditCropItem> editCropItemArrayList) {
            this.editCropItemArrayList = editCropItemArrayList;
        }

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
            if (editCropItemArrayList != null) {
                for (int i = 0; i < editCropItemArrayList.size(); i++) {
                    BatchEditItem batchEditItem = new BatchEditItem();
                    batchEditItem.setId(editCropItemArrayList.get(i).getId());
                    batchEditItem.setName(editCropItemArrayList.get(i).getPath());
                    // The crop screen drops pages whose original is missing, so pages pair by id.
                    BatchEditItem old = batchEditAdapter.getAll().get(0);
                    // The last item with a matching id wins. If no id matches, the first adapter
                    // item stays as the fallback, and an empty adapter list would throw at the
                    // get(0) above.
                    for (BatchEditItem item : batchEditAdapter.getAll()) if (item.getId() == batchEditItem.getId()) old = item;
                    batchEditItem.setTempPath(old.getTempPath());
                    batchEditItem.setWidth(editCropItemArrayList.get(i).getBitmapSize()[0]);
                    batchEditItem.setHeight(editCropItemArrayList.get(i).getBitmapSize()[1]);
                    // The crop point is the entry of the crop screen's point list at its selected
                    // position.
                    batchEditItem.setUserCropPoint(editCropItemArrayList.get(i).getTempPointList().get(editCropItemArrayList.get(i).getSelectedPosition()));
                    batchEditItem.setRotation(editCropItemArrayList.get(i).getRotation());
                    batchEditItem.setNewRotation(editCropItemArrayList.get(i).getNewRotation());
                    batchEditItem.setRotatedCropPoint(editCropItemArrayList.get(i).getRotatedCropPoint());
                    batchEditItem.setFilerName(old.getFilerName());
                    batchEditItem.setEditedFromCropActivity(old.isEditedFromCropActivity());
                    // A page whose handles were touched, or whose rotation differs from its
                    // previous value, loses its temp path and is marked rotated and edited.
                    // Otherwise it keeps the old temp path, filter and edited flag.
                    if (editCropItemArrayList.get(i).isFirstClick() || old.getRotation() != editCropItemArrayList.get(i).getRotation()) {
                        batchEditItem.setFirstTime(false);
                        batchEditItem.setTempPath(null);
                        batchEditItem.setRotate(true);
                        if (!isEditedFromCropActivity) {
                            isEditedFromCropActivity = true;
                        }
                        if (!old.isEditedFromCropActivity()) {
                            batchEditItem.setEditedFromCropActivity(true);
                        }

                    }

                    // With no batch filter chosen, every rebuilt item is flagged with
                    // setSetFilter(true).
                    if (batchEditAdapter.filterName == null) {
                        batchEditItem.setSetFilter(true);
                    }
                    batchEditItemArrayList.add(batchEditItem);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (batchEditAdapter != null) {
                batchEditAdapter.setBatchEditItemArrayList(batchEditItemArrayList);
            }

            // The dialog is dismissed after the adapter has its new list.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Copies the given file into a folder named after app_name and the NoteGroupName extra on
     * external storage. An IOException is printed, and the save loop carries on.
     */
    public void saveFile(NoteGroup group, String path) {
        String fileName = this.activity.getIntent().getStringExtra("NoteGroupName");
        File exportDir = new File(Environment.getExternalStorageDirectory() + "/" + this.activity.getResources().getString(R.string.app_name) + "/" + fileName);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        File input = new File(path);
        try {
            RealPathUtil.addImageToGallery(this.activity, input, new File(exportDir + "/" + input.getName()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("StaticFieldLeak")
    class UpdateNoteClassTask extends AsyncTask<Void, String, Void> {
        private ProgressDialog progressDialog;
        private GPUImage gpuImage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (batchEditAdapter.filterName != null || batchEditAdapter.rotation != 0 || isEditedFromCropActivity) {
                gpuImage = new GPUImage(activity);
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Please Wait...");
                progressDialog.setIndeterminate(false);
                // The maximum is the page count, and progress is published as the zero-based page
                // index, so the bar reads 0 to n-1.
                progressDialog.setMax(batchEditAdapter.getAll().size());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (batchEditAdapter.filterName == null && batchEditAdapter.rotation == 0 && !isEditedFromCropActivity) {
                return null;
            }
            try {
                final ArrayList<BatchEditItem> batchEditItemArrayList = batchEditAdapter.getAll();
                for (int i = 0; i < batchEditItemArrayList.size(); i++) {
                    String filterName;
                    // A batch filter from the chooser overrides each page's own filter name.
                    if (batchEditAdapter.filterName != null) {
                        filterName = batchEditAdapter.filterName;
                    } else {
                        filterName = batchEditItemArrayList.get(i).getFilerName();
                    }
                    // The single GPUImage is reconfigured before each page, so each page gets its
                    // own filter.
                    FilterUtils.applyGroupFilter(gpuImage, filterName);

                    publishProgress(String.valueOf(i));
                    final String noteName = batchEditItemArrayList.get(i).getName();
                    final int id = batchEditItemArrayList.get(i).getId();
                    // The stored note gives the baseline crop point and rotation that the branches
                    // below compare with the adapter item.
                    Note note = DBManager.getInstance().getNote(id);
                    final String oldTempPoint = note.userCropPoint;
                    int rotation = batchEditItemArrayList.get(i).getRotation();
                    final String cropPoint = batchEditItemArrayList.get(i).getRotatedCropPoint();


                    // Stays null when no branch matches, and then nothing is written for this
                    // page.
                    Bitmap rotateBmp = null;
                    // The branches compare the adapter item with the stored note. The first three,
                    // and the batch-filter branch, re-crop the original image: they delete any sign
                    // overlay and save a new bitmap. The last branch, a rotation-only change,
                    // rotates the already processed file in place.
                    if (!cropPoint.equals(oldTempPoint) && note.rotation != rotation && batchEditItemArrayList.get(i).isEditedFromCropActivity()) {
                        // Crop and rotation both changed on the crop screen: both are stored in
                        // the database together with the filter.
                        File input = Note.getOriginalFilePath(noteName);
                        String tempPath = input.getPath();
                        File outputSign = Note.getSignFilePath(noteName);
                        if (outputSign != null) {
                            //noinspection ResultOfMethodCallIgnored
                            outputSign.delete();
                        }


                        // Starts from a resized copy of the original file rather than the
                        // processed image, so earlier crops and filters are not stacked.
                        Bitmap bitmap = BitmapUtils.resizeBitmap(tempPath, activity);
                        bitmap = BitmapUtils.RotateImageBitmap(bitmap, batchEditItemArrayList.get(i).getRotation());
                        rotateBmp = SmartCropper.crop(bitmap, SizeUtils.getPoints(batchEditItemArrayList.get(i).getUserCropPoint()));
                        DBManager.getInstance().updateUserCropPointAndRotation(batchEditItemArrayList.get(i).getId(), cropPoint, rotation, filterName);
                        // The filter is applied last, so it works on the cropped page only.
                        rotateBmp = gpuImage.getBitmapWithFilterApplied(rotateBmp);
                    } else if (!cropPoint.equals(oldTempPoint) && note.rotation == rotation && batchEditItemArrayList.get(i).isEditedFromCropActivity()) {
                        File input = Note.getOriginalFilePath(noteName);
                        String tempPath = input.getPath();
                        File outputSign = Note.getSignFilePath(noteName);
                        if (outputSign != null) {
                            //noinspection ResultOfMethodCallIgnored
                            outputSign.delete();
                        }

                        Bitmap bitmap = BitmapUtils.resizeBitmap(tempPath, activity);
                        rotation = Math.abs(rotation);
                        bitmap = BitmapUtils.RotateImageBitmap(bitmap, rotation);
                        rotateBmp = SmartCropper.crop(bitmap, SizeUtils.getPoints(batchEditItemArrayList.get(i).getUserCropPoint()));
                        DBManager.getInstance().updateUserCropPoint(batchEditItemArrayList.get(i).getId(), cropPoint, filterName);
                        rotateBmp = gpuImage.getBitmapWithFilterApplied(rotateBmp);
                    } else if (cropPoint.equals(oldTempPoint) && note.rotation != rotation && batchEditItemArrayList.get(i).isEditedFromCropActivity()) {
                        DBManager.getInstance().updateUserRotateDegree(id, rotation, filterName);
                        File input = Note.getOriginalFilePath(noteName);
                        String tempPath = input.getPath();
                        File outputSign = Note.getSignFilePath(noteName);
                        if (outputSign != null) {
                            //noinspection ResultOfMethodCallIgnored
                            outputSign.delete();
                        }

                        Bitmap bitmap = BitmapUtils.resizeBitmap(tempPath, activity);
                        rotation = Math.abs(rotation);
                        rotateBmp = BitmapUtils.RotateImageBitmap(bitmap, rotation);
                        rotateBmp = SmartCropper.crop(rotateBmp, SizeUtils.getPoints(batchEditItemArrayList.get(i).getUserCropPoint()));
                        rotateBmp = gpuImage.getBitmapWithFilterApplied(rotateBmp);
                    } else if (cropPoint.equals(oldTempPoint) && batchEditAdapter.filterName != null) {
                        DBManager.getInstance().updateUserRotateDegree(id, rotation, filterName);
                        File input = Note.getOriginalFilePath(noteName);
                        String tempPath = input.getPath();
                        File outputSign = Note.getSignFilePath(noteName);
                        if (outputSign != null) {
                            //noinspection ResultOfMethodCallIgnored
                            outputSign.delete();
                        }
                        Bitmap bitmap = BitmapUtils.resizeBitmap(tempPath, activity);
                        rotation = Math.abs(rotation);
                        rotateBmp = BitmapUtils.RotateImageBitmap(bitmap, rotation);
                        rotateBmp = SmartCropper.crop(rotateBmp, SizeUtils.getPoints(batchEditItemArrayList.get(i).getUserCropPoint()));
                        rotateBmp = gpuImage.getBitmapWithFilterApplied(rotateBmp);
                    } else if (cropPoint.equals(oldTempPoint) && note.rotation != rotation) {
                        /**
                         * Update Database
                         */
                        DBManager.getInstance().updateUserRotateDegree(batchEditItemArrayList.get(i).getId(), rotation, filterName);
                        /**
                         * Set Rotation
                         */
                        File input = Note.getFilePath(noteName);
                        // The rotation-only path turns the already processed file by newRotation.
                        // The sign overlay is turned by the same angle and rewritten in place, so
                        // it stays aligned with the page.
                        Bitmap bitmap = BitmapUtils.getBitmap(input.getPath());
                        rotateBmp = BitmapUtils.RotateImageBitmap(bitmap, batchEditItemArrayList.get(i).getNewRotation());
                        File outputSign = Note.getSignFilePath(noteName);
                        if (outputSign != null) {
                            Bitmap signBitmap = BitmapUtils.getBitmap(outputSign.getPath());
                            signBitmap = BitmapUtils.RotateImageBitmap(signBitmap, batchEditItemArrayList.get(i).getNewRotation());
                            if (signBitmap != null && !signBitmap.isRecycled()) {
                                ImageUtil.compressNative(signBitmap, 100, outputSign.getAbsolutePath(), new FileOutputStream(outputSign));
                                signBitmap.recycle();
                            }
                        }
                    }

                    if (rotateBmp != null) {
                        /**
                         * Update Data
                         */
                        File output = Note.getThumbPath(noteName);
                        File output1 = Note.getImageFile(noteName);
                        if (!rotateBmp.isRecycled()) {
                            // The thumbnail is made from rotateBmp before it is recycled;
                            // reversing these steps would read a recycled bitmap.
                            ImageUtil.compressNative(rotateBmp, 100, output1.getAbsolutePath(), new FileOutputStream(output1));

                            ImageUtil.compressNative(BitmapUtils.thumbBitmap(rotateBmp, activity), 100, output.getAbsolutePath(), new FileOutputStream(output));
                            rotateBmp.recycle();
                            // With the autoSave_mode preference on, the saved full image is also
                            // copied to the export folder.
                            if (preference.getBoolean("autoSave_mode", false)) {
                                saveFile(mNoteGroup, output1.getAbsolutePath());
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop, so the remaining pages are not processed, but
                // onPostExecute still finishes the activity.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Parses the page index published by doInBackground.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // RESULT_OK is set only when some edit could have been saved; the activity finishes in
            // every case.
            if (batchEditAdapter.filterName != null || batchEditAdapter.rotation != 0 || isEditedFromCropActivity) {
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
        }

    }


    /**
     * Implemented by the activity to collapse its filter panel.
     */
    public interface HideFilter {
        void hideFilter();
    }

}
