/*
 * Runs off the UI thread to turn a list of picked images into notes of one note group, showing a
 * horizontal progress dialog meanwhile. For each index it copies the picked file into the crop
 * folder under an origin-prefixed name, removes the picked file, and records a note whose two
 * point arrays are stored as Arrays.toString text, so the three lists passed in must line up by
 * index. When no group is given, the first item creates one, and each later item is inserted into
 * the group returned by the previous call. After the loop the dialog is dismissed and the listener
 * receives the final group.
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.interfaces.PhotoSavedListener;
import vi.pdfscanner.main.Const;

// Copies the picked images into the crop image folder and stores each one as a note
// in the Sqlite Database
public class SavingMultipleBitmapTask extends AsyncTask<Void, String, Void> {

    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    private ProgressDialog progressDialog;
    private final String input_type;
    private final ArrayList<String> originPathArrayList;
    private final ArrayList<Point[]> pointArrayList;
    private final ArrayList<Point[]> originalCropPointArray;
    private final PhotoSavedListener callback;
    private final GPUImage gpuImage;
    private final String filterName;

    /**
     * Decodes the file at full size; BitmapFactory returns null when the path is missing or not a
     * decodable image, which ThumbLoader checks for.
     */
    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    private NoteGroup noteGroup;


    /**
     * noteGroup may be null to start a new group, and a null filterName falls back to Original;
     * the GPUImage is built here, on the caller's thread, from the activity.
     */
    public SavingMultipleBitmapTask(Activity act, NoteGroup noteGroup, ArrayList<String> originPathArrayList, ArrayList<Point[]> pointArrayList, ArrayList<Point[]> originalCropPointArray, String input_type, String filterName, PhotoSavedListener callback) {
        this.activity = act;
        this.noteGroup = noteGroup;
        this.originPathArrayList = originPathArrayList;
        this.pointArrayList = pointArrayList;
        this.originalCropPointArray = originalCropPointArray;
        this.input_type = input_type;
        this.filterName = filterName != null ? filterName : "Original";
        this.callback = callback;
        gpuImage = new GPUImage(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Processing...");
        progressDialog.setIndeterminate(false);
        // Max equals the item count and progress is set to the index before each item is handled,
        // so with three images the bar reads 2 while the third is copied.
        progressDialog.setMax(originPathArrayList.size());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        progressDialog.setIndeterminate(false);
        // The index arrives as text because the task's progress type is String.
        int current = Integer.parseInt(values[0]);
        progressDialog.setProgress(current);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The filter is set once on the shared GPUImage for the whole batch, and its name is
            // also stored with every note.
            FilterUtils.applyGroupFilter(gpuImage, filterName);
            for (int i = 0; i < originPathArrayList.size(); i++) {
                publishProgress(i + "");
                String timeStamp = DateTimeUtils.getTimeStamp();

                // Both names carry the index as well as the timestamp, so items 0 and 1 saved
                // within the same timestamp still get different names.
                File finalImageFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.fileName + i + timeStamp + ".jpg");
                File originFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + Const.fileName + i + timeStamp + ".jpg");

                // The copy comes before the delete, so if copyFile throws, the picked file is kept
                // and the loop stops at that item.
                AppUtility.copyFile(new File(originPathArrayList.get(i)), originFile);
                if (new File(originPathArrayList.get(i)).exists()) {
                    new File(originPathArrayList.get(i)).delete();
                }


                // Each call returns the group, which is kept so the next item joins the same
                // group; the point strings use the Point(x, y) list form that SizeUtils.getPoints
                // reads back.
                if (noteGroup != null) {
                    noteGroup = DBManager.getInstance().insertNote(noteGroup, finalImageFile.getName(), input_type, Arrays.toString(originalCropPointArray.get(i)), Arrays.toString(pointArrayList.get(i)), 0, filterName);
                } else {
                    noteGroup = DBManager.getInstance().createNoteGroup(finalImageFile.getName(), originFile.getName(), input_type, Arrays.toString(originalCropPointArray.get(i)), Arrays.toString(pointArrayList.get(i)), 0, filterName);
                }

            }


        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        // If an IOException ends the loop early, the notes already saved stay in noteGroup and
        // onPostExecute still reports that group.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if ((progressDialog != null)) {
            progressDialog.dismiss();
        }
        // photoSaved gets a fixed label and no bitmap; the group is null only when nothing was
        // processed and none was passed in.
        if (callback != null) {
            callback.photoSaved("path", null);
            callback.onNoteGroupSaved(noteGroup);
        }
    }

    /**
     * Returns the whole bitmap's corners as top-left, top-right, bottom-right, bottom-left, the
     * same layout as SizeUtils.getFullImgCropPoints.
     */
    public Point[] newPoint(Bitmap bitmapFiltered) {

        Point[] points = new Point[4];
        int height = bitmapFiltered.getHeight();

        int width = bitmapFiltered.getWidth();
        Point p1 = new Point(0, 0);
        Point p2 = new Point(width, 0);
        Point p3 = new Point(width, height);
        Point p4 = new Point(0, height);

        points[0] = p1;
        points[1] = p2;
        points[2] = p3;
        points[3] = p4;

        return points;
    }
}
