/*
 * Runs a photo filter screen. The constructor reads the note group, crop points and rotation from
 * the launching intent. loadImage then takes the bitmap held by BitmapSingleton in the background,
 * applies the last used filter and writes a small preview file for each filter in the list.
 * Picking a filter, committing contrast, brightness and details, or rotating each runs an
 * AsyncTask that replaces the shared bitmaps and then shows filterBitmap. On OK, filterBitmap is
 * saved over an edited note's file or as a new note, recorded through DBManager, and
 * NoteGroupActivity is opened. loadImage has to run first, because the other tasks read the
 * bitmaps it sets.
 */
package vi.pdfscanner.activity.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;

import net.sourceforge.ralsario.StorageUtils;

import org.parceler.Parcels;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.adapters.filterAdapter.CustomLayoutManager;
import vi.pdfscanner.adapters.filterAdapter.FilterAdapter;
import vi.pdfscanner.adapters.filterAdapter.FilterItem;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.interfaces.PhotoSavedListener;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.BitmapSingleton;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.DateTimeUtils;
import vi.pdfscanner.utils.FilterUtils;
import vi.pdfscanner.utils.ImageUtil;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.RealPathUtil;
import vi.pdfscanner.utils.SaveBitmapTask;
import vi.pdfscanner.views.PinchImageView;

public class FilterController {

    /**
     * Name of the filter in the pixels (the stored one on open, then the one picked in the list);
     * it is stored with the note on save and reused by the brightness task.
     */
    private String filterName = "Original";
    private final Activity activity;
    /**
     * One GPUImage is reused for all rendering here. The last filter set on it stays in place, so
     * each use sets the filter it needs before rendering.
     */
    private final GPUImage gpuImage;
    private final Preference preference;
    private final FilterControllerListener filterControllerListener;

    private final PinchImageView imageView;
    private final RecyclerView filterRecyclerView;

    private final CustomLayoutManager customLayoutManager;
    /**
     * Starts from the intent extra. Each rotation adds 90 modulo 360, so starting from 0 it cycles
     * 0, 90, 180, 270. The value is stored with the note on save.
     */
    private int mDegreesRotated;

    /**
     * originalBitmap is the unfiltered source. filterBitmap is what is shown and saved.
     * thumbBitmap is a smaller copy used for live brightness previews.
     */
    private Bitmap originalBitmap, filterBitmap, thumbBitmap;
    /**
     * Taken from the intent and written to the database unchanged with the note.
     */
    private final String originalCropPoint, userCropPoint;

    private NoteGroup mNoteGroup;
    /**
     * Shared by the loading, brightness and thumbnail tasks. The rotate and filter tasks keep
     * their own dialog, and onOkButtonClicked uses a local one.
     */
    private ProgressDialog progressDialog;

    public FilterController(Activity activity, Preference preference, FilterControllerListener
            filterControllerListener) {
        this.activity = activity;
        this.preference = preference;
        this.filterRecyclerView = activity.findViewById(R.id.filter_recycleview);
        this.imageView = activity.findViewById(R.id.photo);
        // Later code treats a null mNoteGroup as having no existing group: saveBitmap creates a
        // new one, and updateBitmap only dismisses its dialog.
        this.mNoteGroup = Parcels.unwrap(activity.getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        this.originalCropPoint = activity.getIntent().getStringExtra("originalCropPoint");
        this.userCropPoint = activity.getIntent().getStringExtra("userCropPoint");
        this.customLayoutManager = new CustomLayoutManager(activity);
        this.gpuImage = new GPUImage(activity);
        this.filterControllerListener = filterControllerListener;
        this.mDegreesRotated = activity.getIntent().getIntExtra("mDegreesRotated", 0);
    }

    public void loadImage() {
        String path = activity.getIntent().getStringExtra("path");
        // The path is kept in the task, but the bitmap itself comes from BitmapSingleton.
        new loadingBitmapAsync(path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Decode a bitmap from a file path
    public Bitmap getBitmap(String path) {
        // BitmapFactory returns null when the file is missing or cannot be decoded, so callers get
        // null in that case.
        Bitmap b = BitmapFactory.decodeFile(path);
        return b;
    }

    // xu ly rotate
    public void rotatePhoto() {
        // Each call rotates filterBitmap and originalBitmap by another 90 degrees off the UI
        // thread.
        new rotateBitmapAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //Ket thuc xu ly
    public void onOkButtonClicked() {
        // With too little free space nothing is saved. The dialog's button cancels this screen
        // with RESULT_CANCELED.
        if (!StorageUtils.isFreeSpace()) {
            CDialog.getInstance().freeSpaceDialog(activity, (dialog, which) -> {
                activity.setResult(Activity.RESULT_CANCELED, null);
                activity.finish();
                dialog.dismiss();
            });
            return;
        }

        // The dialog cannot be cancelled. It is dismissed only from the save callback once the
        // file is written.
        ProgressDialog progressDialog = ProgressDialog.show(activity, "",
                "Processing..");
        progressDialog.setCancelable(false);
        // When checkEdit is true, an existing note is being re-edited and its file named by
        // CropEditPath is overwritten. Otherwise a new timestamped file and note are created.
        boolean isEditCrop = activity.getIntent().getBooleanExtra("checkEdit", false);
        if (isEditCrop == true) {
            updateBitmap(filterBitmap, activity.getIntent().getStringExtra("CropEditPath"), progressDialog);
        } else {
            saveBitmap(filterBitmap, progressDialog);
        }
    }

    //update bitmap
    public void updateBitmap(Bitmap filterBitmap, String path, ProgressDialog progressDialog) {
        // The last path segment names the output files. For example, "a/b/page.jpg" gives
        // "page.jpg" in the crop folder, and a thumbnail name derived through getThumbFile in the
        // temp folder.
        String[] parts = path.split("/");

        File cropImage = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, parts[parts.length - 1]);
        File tempImage = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, AppUtility.getThumbFile(parts[parts.length - 1]));

        // Any file in the crop folder named with the Const.signPath prefix plus this same file
        // name is deleted before the image is replaced.
        String signPath = Const.FOLDERS.CROP_IMAGE_PATH + File.separator + Const.signPath + parts[parts.length - 1];
        File signfile = new File(signPath);
        if (signfile.exists()) {
            signfile.delete();
        }

        if (cropImage != null) {
            // No origin paths are passed here, unlike saveBitmap, which also hands over the
            // original picture path and its target file.
            new SaveBitmapTask(activity, filterBitmap, cropImage.getAbsolutePath(), tempImage.getAbsolutePath(), null, null, true, new PhotoSavedListener() {
                @Override
                public void photoSaved(String path, String temp) {
                    if (mNoteGroup != null) {
                        // Updates the existing database row picked by the intent "id" (0 when
                        // absent) with the crop points, rotation and current filterName. No new
                        // note is created.
                        DBManager.getInstance().updateUserCropPointAndRotationAndFilter(activity.getIntent().getIntExtra("id", 0), originalCropPoint, userCropPoint, mDegreesRotated, filterName);
                        // With autoSave_mode on, the saved image is also copied to the public
                        // folder before navigation.
                        if (preference.getBoolean("autoSave_mode", false)) {
                            saveFile(mNoteGroup, path);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        openNoteGroupActivity(mNoteGroup);
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onNoteGroupSaved(NoteGroup noteGroup) {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //save bitmap
    public void saveBitmap(Bitmap filterBitmap, ProgressDialog progressDialog) {
        // All three output files share one timestamp: the crop image, a "_thumb" copy in the temp
        // folder, and an origin file prefixed with Const.originPath, all ending in ".jpg".
        String originPath = activity.getIntent().getStringExtra("originPicturePath");
        String timeStamp = DateTimeUtils.getTimeStamp();

        File cropImage = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.fileName + timeStamp + ".jpg");
        final File tempImage = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + timeStamp + "_" + "thumb" + ".jpg");
        final File originImage = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + Const.fileName + timeStamp + ".jpg");
        String type = activity.getIntent().getStringExtra("inputType");

        if (cropImage != null && originImage != null) {
            SaveBitmapTask saveBitmapTask = new SaveBitmapTask(activity, filterBitmap, cropImage.getAbsolutePath(), tempImage.getAbsolutePath(), originPath, originImage.getAbsolutePath(), true, new PhotoSavedListener() {
                @Override
                public void photoSaved(String path, String temp) {
                    if (mNoteGroup != null) {
                        // An existing group gets the new note appended. Otherwise a new group is
                        // created from the crop and origin file names. Either way the returned
                        // group replaces mNoteGroup, so autosave and navigation use the stored
                        // one.
                        mNoteGroup = DBManager.getInstance().insertNote(mNoteGroup, cropImage.getName(), type,
                                originalCropPoint, userCropPoint, mDegreesRotated, filterName);
                    } else {
                        mNoteGroup = DBManager.getInstance().createNoteGroup(cropImage.getName(), originImage.getName(), type,
                                originalCropPoint, userCropPoint, mDegreesRotated, filterName);
                    }

                    if (preference.getBoolean("autoSave_mode", false)) {
                        saveFile(mNoteGroup, path);
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    openNoteGroupActivity(mNoteGroup);
                }

                @Override
                public void onNoteGroupSaved(NoteGroup noteGroup) {

                }
            });
            saveBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public void saveFile(NoteGroup mNoteGroup, String path) {
        // The target folder is the app name folder under external storage, with a subfolder named
        // after the group. mkdirs creates both levels when missing.
        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + activity.getResources().getString(R.string.app_name) + "/" + mNoteGroup.name);
        if (!file.exists()) {
            file.mkdirs();
        }

        File src = new File(path);
        try {
            // A failed copy is only logged, so the save flow still dismisses its dialog and
            // navigates.
            RealPathUtil.addImageToGallery(activity, src, new File(file + "/" + src.getName()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes only the group id. FLAG_ACTIVITY_CLEAR_TOP returns to an existing NoteGroupActivity
     * in the task instead of stacking a new one. The screen that launched this one receives
     * RESULT_CANCELED.
     */
    private void openNoteGroupActivity(NoteGroup noteGroup) {

        Intent intent = new Intent(activity, NoteGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NoteGroup.class.getSimpleName(), noteGroup.id);
        activity.setResult(Activity.RESULT_CANCELED, null);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Live preview on the UI thread. Only contrast, brightness and sharpen are applied, without
     * the named filter, and only to thumbBitmap. filterBitmap is untouched, and nothing is shown
     * until ThumbBitmapAsync has built the thumbnail.
     */
    public void changeBitmapBrightness(float progress_contrast, float progress_brightness, float progress_details) {
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

        filterGroup.addFilter(new GPUImageContrastFilter(progress_contrast));
        filterGroup.addFilter(new GPUImageBrightnessFilter(progress_brightness));
        filterGroup.addFilter(new GPUImageSharpenFilter(progress_details));

        gpuImage.setFilter(filterGroup);
        if (thumbBitmap != null) {
            Bitmap bitmapFiltered = gpuImage.getBitmapWithFilterApplied(thumbBitmap);
            imageView.setImageBitmap(bitmapFiltered);
        }
    }

    /**
     * Replaces the shared GPUImage's current filter with a fixed group (exposure 0.4, gamma 0.8,
     * soft light blend) and returns that same instance.
     */
    public GPUImage getFilter() {
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(new GPUImageExposureFilter(0.4f));
        filterGroup.addFilter(new GPUImageGammaFilter(0.8f));
        filterGroup.addFilter(new GPUImageSoftLightBlendFilter());
        gpuImage.setFilter(filterGroup);

        return gpuImage;
    }

    //back pressed
    public void onBackPressed() {
        // Sends back the crop points and selected point received in the intent, with RESULT_OK, so
        // the previous screen gets back what it sent.
        Intent data = new Intent();
        data.putExtra("pointArray", activity.getIntent().getStringArrayListExtra("pointArray"));
        data.putExtra("currentSelectedPoint", activity.getIntent().getIntExtra("currentSelectedPoint", 0));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Builds the filter list once the bitmaps exist, preselecting the last used filter.
     */
    private void setFilterAdapter() {

        String[] arr = {"Original", "Auto", "Light", "Scan", "Xerox", "Sharpen", "Enhance", "Dark"};
        //get recent filter name
        String recentFilter = preference.getString("filter_name", "Original");
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(arr));

        // selectedPos indexes this local array while the adapter shows FilterUtils.filterNames(),
        // so both must list names in the same order. A stored name missing from arr gives -1.
        int selectedPos = arrayList.indexOf(recentFilter);

        //Call filter adapter
        filterRecyclerView.setLayoutManager(customLayoutManager);
        FilterAdapter filterAdapter = new FilterAdapter(activity, FilterUtils.filterNames(), selectedPos, 0,
                false, new FilterAdapter.FilterListener2() {
            @Override
            public void onItemClick(View v, int pos, String filterName) {
                // filterName and the stored preference are updated before rendering, so a save or
                // the next load uses the new choice.
                FilterController.this.filterName = filterName;
                preference.setString("filter_name", filterName);

                new FilterImageTask(pos, filterName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onNotify() {
                // Raised by the adapter. ThumbBitmapAsync builds thumbBitmap and then tells the
                // listener that previews can run.
                new ThumbBitmapAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        });
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.scrollToPosition(selectedPos);
    }

    public void cancelBrightBitmap() {
        // Drops the brightness preview by showing filterBitmap again, which changeBitmapBrightness
        // never changed.
        imageView.setImageBitmap(filterBitmap);
    }

    public void setBrightBitmap(float progress_contrast, float progress_brightness, float progress_details) {
        // Commits the adjustment at full resolution into filterBitmap, unlike the thumbnail
        // preview.
        new ApplyBrightBitmapAsync(progress_contrast, progress_brightness, progress_details).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    class loadingBitmapAsync extends AsyncTask<String, Void, String> {
        String path;

        loadingBitmapAsync(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "",
                    "Processing...");
            progressDialog.setCancelable(false);
        }

        // Load bitmap with selected filter
        protected String loadOriginalBitmap(String... args) {
            // Reads the bitmap from BitmapSingleton rather than decoding the path. A null result
            // makes onLoaded leave the screen through onBackPressed.
            originalBitmap = BitmapSingleton.getInstance().getBitmap();

            if (originalBitmap == null) {
                return null;
            }

            // The screen opens with the last used filter already applied to the full image.
            filterName = preference.getString("filter_name", "Original");
            FilterUtils.applyGroupFilter(gpuImage, filterName);
            filterBitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);

            //scale down the image to 150*150 px
            //transform the bitmap
            Bitmap smallBitmap = BitmapUtils.transform(originalBitmap, 150.0f, 150.0f);
            //Save thumb bitmap with filter to local cache
            ArrayList<FilterItem> filterItems = FilterUtils.filterNames();
            // For each filter, renders the 150 by 150 thumbnail and writes it at quality 100 into
            // FILTER_THUMB_PATH, named after the filter. A file that cannot be opened is logged
            // and the loop goes on. Afterwards the last filter in the list is left set on
            // gpuImage.
            int size = filterItems.size();
            for (int i = 0; i < size; i++) {
                FilterUtils.applyGroupFilter(gpuImage, filterItems.get(i).getFilterName());
                Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(smallBitmap);
                File tempImage = AppUtility.getOutputMediaFile(Const.FOLDERS.FILTER_THUMB_PATH, filterItems.get(i).getFilterName());
                try {
                    ImageUtil.compressNative(bitmap, 100, tempImage.getAbsolutePath(), new FileOutputStream(tempImage));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return "success";
        }

        protected void onLoaded(String result) {
            super.onPostExecute(result);
            // null means no bitmap was available, so the screen returns to the previous one.
            if (result == null) {
                onBackPressed();
                return;
            }
            imageView.setImageBitmap(filterBitmap);
            // The adapter is built only here, so filter picks cannot run before the bitmaps are
            // set.
            setFilterAdapter();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            return loadOriginalBitmap(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);

        }
    }

    @SuppressLint("StaticFieldLeak")
    class rotateBitmapAsync extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Its own dialog, which shadows the shared field. It is not made non-cancelable.
         */
        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(Bitmap... objects) {
            return rotateBitmaps(objects);
        }

        protected Bitmap rotateBitmaps(Bitmap... args) {

            // Both bitmaps are rotated, so later filter picks, which render from originalBitmap,
            // keep the rotation.
            filterBitmap = BitmapUtils.RotateImageBitmap(filterBitmap, 90f);

            originalBitmap = BitmapUtils.RotateImageBitmap(originalBitmap, 90f);
            // For example, 270 becomes (270 + 90) % 360 = 0.
            mDegreesRotated = (mDegreesRotated + 90) % 360;

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onRotated(bitmap);
        }

        protected void onRotated(Bitmap bitmap) {
            // The argument is always null. The rotated filterBitmap field is what gets shown.
            imageView.setImageBitmap(filterBitmap);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // Show progressbar
            progressDialog = ProgressDialog.show(activity, "",
                    "Processing...");
        }
    }

    @SuppressLint("StaticFieldLeak")
    class ApplyBrightBitmapAsync extends AsyncTask<String, Void, String> {

        private final float progress_contrast, progress_brightness, progress_details;

        @Override
        protected String doInBackground(String... args) {
            return applyBrightFilter(args);
        }

        @Override
        protected void onPostExecute(String s) {
            onBrightResult(s);
        }

        public ApplyBrightBitmapAsync(float progress_contrast, float progress_brightness, float progress_details) {
            this.progress_contrast = progress_contrast;
            this.progress_brightness = progress_brightness;
            this.progress_details = progress_details;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "",
                    "Processing...");
            progressDialog.setCancelable(false);
        }

        // Apply the current filter with the adjusted contrast, brightness and details
        protected String applyBrightFilter(String... arr) {
            // Passes the current filterName together with the three slider values, so the result
            // combines the chosen filter with the adjustments, rendered from the full
            // originalBitmap.
            FilterUtils.applyGroupFilter(gpuImage, filterName, progress_contrast, progress_brightness, progress_details);
            filterBitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);

            return "success";
        }

        protected void onBrightResult(String result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            //Set filtered bitmap to imageview
            imageView.setImageBitmap(filterBitmap);

        }
    }

    @SuppressLint("StaticFieldLeak")
    class FilterImageTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private final int position;
        /**
         * The filter picked in the list. It shadows the controller's field of the same name, which
         * is already updated by onItemClick.
         */
        private final String filterName;

        public FilterImageTask(int position, String filterName) {
            this.position = position;
            this.filterName = filterName;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "", "Processing..");
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... arr) {
            return applyFilterInBackground(arr);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onFilterApplied(aVoid);
        }

        //Choose a filter from recyclerview
        protected Void applyFilterInBackground(Void... arr) {
            try {

                // "Original" skips rendering, and filterBitmap then points to the same bitmap as
                // originalBitmap.
                if (filterName.equals("Original")) {
                    filterBitmap = originalBitmap;
                } else {

                    FilterUtils.applyGroupFilter(gpuImage, filterName);

                    // Without an original bitmap, filterBitmap keeps its previous image. Any
                    // exception is only logged, and the view then shows whatever filterBitmap
                    // holds.
                    if (originalBitmap != null) {
                        filterBitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onFilterApplied(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                int firstPos = customLayoutManager.findFirstVisibleItemPosition();
                int lastPos = customLayoutManager.findLastVisibleItemPosition();

                // Scrolls to reveal a neighbour when the tapped item sits at an edge of the
                // visible range. For example, with items 3 to 7 visible, tapping 4 scrolls toward
                // 3 and tapping 6 scrolls toward 7. Item 0 has no left neighbour.
                if (position == firstPos || position == firstPos + 1) {
                    if (position != 0) {
                        filterRecyclerView.smoothScrollToPosition(position - 1);
                    }
                } else if (position == lastPos || position == lastPos - 1) {
                    filterRecyclerView.smoothScrollToPosition(position + 1);
                }

                //Set filtered bitmap to imageview
                imageView.setImageBitmap(filterBitmap);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class ThumbBitmapAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "",
                    "Processing...");
            progressDialog.setCancelable(false);
        }

        protected String generateThumb(String... app) {
            // The thumbnail is taken from the filtered image when there is one, otherwise from the
            // original.
            if (filterBitmap != null) {
                thumbBitmap = BitmapUtils.thumbBitmap2(filterBitmap, activity);
            } else {
                thumbBitmap = BitmapUtils.thumbBitmap2(originalBitmap, activity);
            }

            return "success";
        }

        protected void onThumbReady(String result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Sent only after thumbBitmap is set, so the caller can then drive
            // changeBitmapBrightness previews.
            filterControllerListener.onNotify(true);
        }

        @Override
        protected String doInBackground(String... args) {
            return generateThumb(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onThumbReady(result);

        }
    }

    /**
     * Receives onNotify(true) once the brightness-preview thumbnail is ready.
     */
    public interface FilterControllerListener {
        void onNotify(boolean ready);
    }

}
