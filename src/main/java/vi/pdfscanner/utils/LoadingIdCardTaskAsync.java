/*
 * Prepares ID card images. Each path is decoded at a reduced size and copied into the temp folder
 * when it comes from the gallery. Its corners are detected, and the cropped card is turned to the
 * orientation that id_type asks for, then saved. Five lists are filled together, so index i in
 * each one refers to the same image. onPostExecute closes the progress dialog and passes the
 * lists, with the NoteGroup read from the activity's intent, to OnIdCardLoadedInterface.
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

import org.parceler.Parcels;

import vi.pdfscanner.TensorFlowDetection;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;

public class LoadingIdCardTaskAsync extends AsyncTask<Void, String, Void> {

    private final ArrayList<String> pathArrayList;
    /**
     * Path of each image to show: the temp copy for gallery input, the original path otherwise.
     */
    private final ArrayList<String> newPathList = new ArrayList<>();
    /**
     * Path of each saved card after crop and rotation.
     */
    private final ArrayList<String> cropPathList = new ArrayList<>();
    /**
     * Detected corners for each image, in the reduced bitmap's coordinates.
     */
    private final ArrayList<Point[]> pointsArrayList = new ArrayList<>();
    /**
     * Text form of those corners, as made by Arrays.toString.
     */
    private final ArrayList<String> originalCropPointArray = new ArrayList<>();
    /**
     * Width and height of each reduced bitmap.
     */
    private final ArrayList<int[]> integersArrayList = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    private final String inputType;
    private final TensorFlowDetection tensorFlowInference;
    private final String id_type;
    private final OnIdCardLoadedInterface onIdCardLoadedInterface;
    private ProgressDialog progressDialog;
    private NoteGroup mNoteGroup;

    public LoadingIdCardTaskAsync(Activity activity, ArrayList<String> pathArrayList, String inputType, String id_type,
                                  OnIdCardLoadedInterface onIdCardLoadedInterface) {
        this.activity = activity;
        this.pathArrayList = pathArrayList;
        this.inputType = inputType;
        this.id_type = id_type;
        this.onIdCardLoadedInterface = onIdCardLoadedInterface;
        this.tensorFlowInference = new TensorFlowDetection(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Processing...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(pathArrayList.size());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The lists start empty, so their indexes match the loop counter in doInBackground.
        newPathList.clear();
        cropPathList.clear();
        pointsArrayList.clear();
        integersArrayList.clear();
        originalCropPointArray.clear();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // One try covers the whole loop, so the first failing image ends processing; the lists
        // then hold only the images finished before it.
        try {
            // Read inside the try, so a failure here skips every image.
            mNoteGroup = Parcels.unwrap(activity.getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));

            for (int i = 0; i < pathArrayList.size(); i++) {
                publishProgress("" + i);


                Bitmap bitmap = BitmapUtils.resizeBitmap(pathArrayList.get(i), activity);
                if (inputType.equals("gallery")) {
                    File f = file(i);
                    FileOutputStream fos = new FileOutputStream(f);
                    if (!bitmap.isRecycled()) {
                        ImageUtil.compressNative(bitmap, 100, f.getAbsolutePath(), fos);
                    }
                    newPathList.add(f.getAbsolutePath());
                } else {
                    newPathList.add(pathArrayList.get(i));
                }
                integersArrayList.add(new int[]{bitmap.getWidth(), bitmap.getHeight()});

                // Detection always runs here; SmartCropper.scan is the fallback when the model
                // gives no array.
                tensorFlowInference.getFloatArray(bitmap, floatArray -> {
                    Point[] pointArr;
                    if (floatArray == null) {
                        pointArr = SmartCropper.scan(bitmap);
                    } else {
                        pointArr = SmartCropper.getHedPoints(floatArray, bitmap.getWidth(), bitmap.getHeight()); // using tensorflow
                    }
                    pointsArrayList.add(pointArr);
                });

                // Reads index i, so the callback must already have appended this image's points;
                // otherwise get throws and the loop ends.
                originalCropPointArray.add(Arrays.toString(pointsArrayList.get(i)));
                Bitmap scanningBitmap = SmartCropper.crop(bitmap, pointsArrayList.get(i));
                // "Single" and "ID Card" are saved landscape, so a 600x900 crop is rotated by -90
                // degrees while 900x600 is left as is. Any other id_type is saved portrait, so
                // there a 900x600 crop is rotated.
                if (id_type.equals("Single") || id_type.equals("ID Card")) {
                    if (scanningBitmap.getHeight() > scanningBitmap.getWidth()) {
                        scanningBitmap = BitmapUtils.RotateImageBitmap(scanningBitmap, -90);
                    }
                } else {
                    if (scanningBitmap.getWidth() > scanningBitmap.getHeight()) {
                        scanningBitmap = BitmapUtils.RotateImageBitmap(scanningBitmap, -90);
                    }
                }
                // The name joins Const.fileName, the index and a timestamp from
                // DateTimeUtils.getTimeStamp.
                String filePath = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + i + DateTimeUtils.getTimeStamp() + ".jpg").getAbsolutePath();
                File leftFile = new File(filePath);
                FileOutputStream leftFos = new FileOutputStream(leftFile);
                ImageUtil.compressNative(scanningBitmap, 100, leftFile.getAbsolutePath(), leftFos);
                cropPathList.add(leftFile.getAbsolutePath());
                // The cropped bitmap is freed once it has been written.
                if (!scanningBitmap.isRecycled()) {
                    scanningBitmap.recycle();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Called after a failure too, so each list may be shorter than pathArrayList.
        onIdCardLoadedInterface.onBitmapLoaded(newPathList, cropPathList, pointsArrayList, integersArrayList, originalCropPointArray, mNoteGroup);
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
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-dd-MM hh.mm.ss");
        String dateTime = dateFormat.format(date);

        String filePath = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + pathIndex + dateTime + ".jpg").getAbsolutePath();
        return new File(filePath);
    }

    public interface OnIdCardLoadedInterface {
        void onBitmapLoaded(ArrayList<String> newPathList, ArrayList<String> cropPathList, ArrayList<Point[]> pointsArrayList, ArrayList<int[]> integersArrayList, ArrayList<String> originalCropPointArray, NoteGroup mNoteGroup);
    }

}
