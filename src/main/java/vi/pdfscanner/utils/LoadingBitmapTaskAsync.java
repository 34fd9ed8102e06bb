/*
 * Prepares picked images for the crop screen. Each path is decoded at a reduced size, gallery
 * images are saved again into the temp folder, crop corners are found, and a GalleryItem holding
 * the choices to offer is built. With autoCrop on, corners come from the TensorFlow model, falling
 * back to SmartCropper.scan; otherwise they span the full image. onPreExecute shows progress and
 * doInBackground fills galleryItemArrayList. onPostExecute then passes that list to
 * OnPathLoadedInterface, or shows the free space dialog and closes the activity.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import me.pqpo.smartcropperlib.SmartCropper;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.R;
import vi.pdfscanner.TensorFlowDetection;
import vi.pdfscanner.adapters.gallaryScannerAdapter.GalleryItem;
import vi.pdfscanner.interfaces.OnPathLoadedInterface;
import vi.pdfscanner.main.Const;

public class LoadingBitmapTaskAsync extends AsyncTask<Void, String, String> {

    private final ArrayList<GalleryItem> galleryItemArrayList = new ArrayList<>();
    private final ArrayList<String> pathArrayList;
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    private final String inputType;
    private final boolean autoCrop;
    private final TensorFlowDetection tensorFlowInference;
    private final OnPathLoadedInterface onPathLoadedInterface;
    /**
     * Kept as a field so the detection callback can read the current image; it is recycled and
     * cleared at the end of each step.
     */
    private Bitmap scaledBitmap;
    private ProgressDialog progressDialog;
    /**
     * A field because the lambda below assigns it, and a local variable captured by a lambda can't
     * be reassigned.
     */
    private Point[] pointArr;

    public LoadingBitmapTaskAsync(Activity activity,
                                  ArrayList<String> pathArrayList,
                                  String inputType,
                                  boolean autoCrop,
                                  OnPathLoadedInterface onPathLoadedInterface) {
        this.activity = activity;
        this.pathArrayList = pathArrayList;
        this.inputType = inputType;
        this.autoCrop = autoCrop;
        this.onPathLoadedInterface = onPathLoadedInterface;
        this.tensorFlowInference = new TensorFlowDetection(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (StorageUtils.isFreeSpace()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Processing...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(pathArrayList.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
            galleryItemArrayList.clear();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        if (!StorageUtils.isFreeSpace()) {
            return "freeSpace";
        }

        for (int i = 0; i < pathArrayList.size(); i++) {
            // Checked before each image as well; on a shortage the items built so far are dropped,
            // since onPostExecute then only shows the dialog.
            if (!StorageUtils.isFreeSpace()) {
                return "freeSpace";
            }
            int pathIndex = i;
            this.publishProgress("" + pathIndex);
            try {
                scaledBitmap = BitmapUtils.resizeBitmap(pathArrayList.get(pathIndex), activity);
                // An image that can't be decoded is skipped, so the list can end up shorter than
                // pathArrayList.
                if (scaledBitmap != null) {
                    GalleryItem galleryItem = new GalleryItem();
                    // Only gallery input gets its own copy at the reduced size; other input keeps
                    // its original path.
                    if (inputType.equals("gallery")) {
                        File f = file(pathIndex);
                        FileOutputStream fos = new FileOutputStream(f);
                        if (!scaledBitmap.isRecycled()) {
                            ImageUtil.compressNative(scaledBitmap, 100, f.getAbsolutePath(), fos);
                        }
                        galleryItem.setPath(f.getAbsolutePath());
                    } else {
                        galleryItem.setPath(pathArrayList.get(pathIndex));
                    }
                    // Stores the reduced size, the same space in which the crop points are
                    // measured.
                    galleryItem.setBitmapSize(new int[]{scaledBitmap.getWidth(), scaledBitmap.getHeight()});

                    if (autoCrop) {
                        tensorFlowInference.getFloatArray(scaledBitmap, floatArray -> {
                            if (floatArray == null) {
                                pointArr = SmartCropper.scan(scaledBitmap);
                            } else {
                                pointArr = SmartCropper.getHedPoints(floatArray, scaledBitmap.getWidth(), scaledBitmap.getHeight()); // using tensorflow
                            }
                        });
                    } else {
                        pointArr = SizeUtils.getFullImgCropPoints(scaledBitmap.getWidth(), scaledBitmap.getHeight());
                    }

                    // Scanned and original points both start as the same corners.
                    galleryItem.setScannedPoint(pointArr);
                    galleryItem.setOriginalPoint(pointArr);

                    ArrayList<String> arrayList = new ArrayList<>();
                    ArrayList<String> nameListArray = new ArrayList<>();
                    ArrayList<Integer> iconList = new ArrayList<>();
                    arrayList.clear();
                    // The first choice is always the full image, named "All".
                    arrayList.add(Arrays.toString(SizeUtils.getFullImgCropPoints(scaledBitmap.getWidth(), scaledBitmap.getHeight())));
                    nameListArray.add("All");
                    iconList.add(R.drawable.ic_resize);
                    // The corners are offered as "Auto" only when their text differs from the full
                    // image. With autoCrop off they are equal, so the list holds just "All" and
                    // the selected position below is 0. When "Auto" is added, it is selected at
                    // position 1.
                    if (!arrayList.contains(Arrays.toString(pointArr))) {
                        arrayList.add(Arrays.toString(pointArr));
                        nameListArray.add("Auto");
                        iconList.add(R.drawable.ic_magnet);
                    }
                    galleryItem.setTempPointList(arrayList);
                    galleryItem.setSelectionNameList(nameListArray);
                    galleryItem.setIconArrayList(iconList);
                    int selectedPOs = arrayList.indexOf(Arrays.toString(pointArr));
                    galleryItem.setSelectedPosition(selectedPOs);

                    // load image to the list
                    galleryItemArrayList.add(galleryItem);
                    // Recycled once its size and points have been read, freeing pixel memory
                    // before the next image is decoded.
                    if (!scaledBitmap.isRecycled()) {
                        scaledBitmap.recycle();
                        scaledBitmap = null;
                    }
                }
            } catch (Throwable throwable) {
                // An error ends only the current image, and the loop moves on.
                throwable.printStackTrace();
            }
        }
        return "success";
    }

    @Override
    protected void onProgressUpdate(String... values) {
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The dialog is null when onPreExecute found no free space.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (result.equals("freeSpace")) {
            CDialog.getInstance().freeSpaceDialog(activity, (dialog, which) -> {
                dialog.dismiss();
                // Dismissing the dialog also finishes the calling activity.
                activity.finish();
            });
        } else {
            // Any result other than "freeSpace" delivers the list, which is empty if every image
            // failed.
            onPathLoadedInterface.onBitmapLoaded(galleryItemArrayList);
        }
    }

    public Bitmap getBitmap(String imgPath) {
        return BitmapFactory.decodeFile(imgPath);
    }

    /**
     * Names the file Const.fileName + index + the formatted current time + ".jpg" inside the temp
     * folder.
     */
    public File file(int pathIndex) {
        Date date = new Date();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-dd-MM hh.mm.ss");
        String dateTime = dateFormat.format(date);

        String filePath = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + pathIndex + dateTime + ".jpg").getAbsolutePath();
        return new File(filePath);
    }

}
