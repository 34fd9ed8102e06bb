/*
 * Builds the filtered, cropped image and its thumbnail in the background for each page of a note
 * group whose image file (getImagePath) does not exist yet. For each such page it resizes the
 * original and applies the note's filter through the shared GPUImage. Corners come from stored
 * crop points, or else from detection. It then crops, writes both JPEGs, and hands the result to
 * the public folder when autoSave_mode is on. Finally it stores the corners back on the note and
 * publishes the page index. onProgressUpdate forwards that index to the listener and moves the
 * group's note-task value from 1 to 0, and onPostExecute moves it from 0 back to 1.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import me.pqpo.smartcropperlib.SmartCropper;

import vi.pdfscanner.R;
import vi.pdfscanner.TensorFlowDetection;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;

public class NotifyMultipleBitmapTask extends AsyncTask<Void, Integer, Void> {
    private final NoteGroup mNoteGroup;
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    private final TensorFlowDetection tensorFlowInference;
    private final GPUImage gpuImage;
    private final NotifyBitmapListener notifyBitmapListener;
    /**
     * Corners for the page being processed, assigned in the stored-crop branch or inside the
     * detection callback, then saved on the note as text.
     */
    private Point[] pointArr = null;
    /**
     * Working bitmap replaced at each stage (resized, filtered, cropped) and recycled after
     * writing; it is a field so the detection lambda can read it.
     */
    private Bitmap scaledBitmap;
    private final Preference preference;

    public NotifyMultipleBitmapTask(Activity activity, NoteGroup noteGroup, NotifyBitmapListener notifyBitmapListener) {
        this.activity = activity;
        this.mNoteGroup = noteGroup;
        this.notifyBitmapListener = notifyBitmapListener;
        this.tensorFlowInference = new TensorFlowDetection(activity);
        this.gpuImage = new GPUImage(activity);
        this.preference = new Preference(activity);
    }

    public static Bitmap getBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }

    /**
     * Cuts at the last dot, so "page.1.jpg" gives "page.1" and "scan" stays "scan".
     */
    private static String getBaseName(final String s) {
        int lastIndexOf = s.lastIndexOf('.');
        return lastIndexOf == -1 ? s : s.substring(0, lastIndexOf);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the main thread for each published page index; the task value changes only when
        // it is exactly 1.
        notifyBitmapListener.NotePosition(progress[0]);
        if (DBManager.getInstance().getNoteTask(mNoteGroup.id) == 1) {
            DBManager.getInstance().updateNoteTask(mNoteGroup.id, 0);
        }
    }

    @Override
    protected Void doInBackground(Void... f_url) {
        return processNotes(f_url);
    }

    protected Void processNotes(Void... f_url) {
        List<Note> notes = mNoteGroup.getNotes();
        // One stream variable shared across iterations; the finally block closes the stream opened
        // for each page.
        FileOutputStream fos = null;
        for (int j = 0; j < notes.size(); j++) {
            Note note = notes.get(j);
            String path = note.getImagePath().getPath();
            Log.i("outputFilevvv", " : fileName : " + new File(path).getName());
            try {
                if (path != null) {
                    // Pages whose image file already exists are skipped without publishing
                    // progress, so a rerun processes only the missing pages.
                    if (new File(path).exists()) {
                        continue;
                    }
                    // The filter is set on the shared gpuImage before use; for "Original" it is
                    // not applied and the resized original is kept.
                    FilterUtils.applyGroupFilter(gpuImage, note.filterName);
                    scaledBitmap = BitmapUtils.resizeBitmap(note.getOriginalImagePath().getPath(), activity);
                    if (!"Original".equals(note.filterName)) {
                        scaledBitmap = gpuImage.getBitmapWithFilterApplied(scaledBitmap);
                    }
                    if (scaledBitmap != null) {
                        // The cropped image is named from the last path part of note.name, while
                        // the thumbnail uses getBaseName of the full note.name.
                        String fileName = new File(note.name).getName();
                        File thumbFile = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, getBaseName(note.name) + "_thumb.jpg");
                        String croppedImagePath = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, getBaseName(fileName) + ".jpg").getAbsolutePath();
                        Log.i("GetNoteNameCS", " note.name  : " + note.name);
                        Log.i("GetNoteNameCS", " getBaseName : " + getBaseName(fileName));
                        Log.i("GetNoteNameCS", " fileName : " + new File(path).getName());
                        File outputFile = new File(croppedImagePath);
                        // The output stream is opened before the corners are found, so any later
                        // exception still reaches the finally block that closes it.
                        fos = new FileOutputStream(outputFile);
                        // A stored crop (in the frame of the resized original) is used as it is;
                        // otherwise the corners are detected by the model, or by SmartCropper.scan
                        // when the model returns no points.
                        if (note.originalCropPoint != null && !note.originalCropPoint.equalsIgnoreCase("null")) {
                            pointArr = SizeUtils.getPoints(note.userCropPoint);
                        } else {
                            tensorFlowInference.getFloatArray(scaledBitmap, (fp) -> {
                                if (fp == null) {
                                    pointArr = SmartCropper.scan(scaledBitmap);
                                } else {
                                    pointArr = SmartCropper.getHedPoints(fp, scaledBitmap.getWidth(), scaledBitmap.getHeight());
                                }
                            });
                        }
                        // The full image is written first, then a thumbnail derived from the same
                        // cropped bitmap, and only then is the bitmap recycled.
                        if (!scaledBitmap.isRecycled()) {
                            if (pointArr != newPoint(scaledBitmap)) {
                                scaledBitmap = SmartCropper.crop(scaledBitmap, pointArr);
                            }
                            Log.i("outputFilevvv", " : file : " + outputFile.getName());
                            ImageUtil.compressNative(scaledBitmap, 100, outputFile.getAbsolutePath(), fos);
                            Bitmap thumbnailBitmap = BitmapUtils.thumbBitmap(scaledBitmap, activity);
                            ImageUtil.compressNative(thumbnailBitmap, 100, thumbFile.getAbsolutePath(), new FileOutputStream(thumbFile));
                            scaledBitmap.recycle();
                        }
                        // autoSave_mode defaults to false, so pages are copied out only when the
                        // preference is set.
                        if (preference.getBoolean("autoSave_mode", false)) {
                            saveFile(mNoteGroup, croppedImagePath);
                        }
                        // Both crop fields get the same text; a null pointArr becomes "null",
                        // which the stored-crop check treats as no stored crop.
                        note.originalCropPoint = Arrays.toString(pointArr);
                        note.userCropPoint = Arrays.toString(pointArr);
                        DBManager.getInstance().updateNoteData(note.id, note);
                        // Publishes j, the page's position in the group list, not a count of
                        // processed pages.
                        publishProgress(j);
                    }
                }
            } catch (Exception e) {
                // Only a page whose original is gone can never be built; other failures keep the row.
                if (!new File(note.getOriginalImagePath().getPath()).exists()) DBManager.getInstance().deleteNote(note.id);
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Target folder is <external storage>/<app name string>/<group name>, created when absent; the
     * image and a same-named path inside it go to RealPathUtil.addImageToGallery, and an
     * IOException is only logged.
     */
    public void saveFile(NoteGroup note, String imagePathSave) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/"
                + activity.getResources().getString(R.string.app_name) + "/" + note.name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imgFile = new File(imagePathSave);
        try {
            RealPathUtil.addImageToGallery(activity, imgFile, new File(folder + "/" + imgFile.getName()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs after all pages are processed; the task value changes only when it is exactly 0.
        if (DBManager.getInstance().getNoteTask(mNoteGroup.id) == 0) {
            DBManager.getInstance().updateNoteTask(mNoteGroup.id, 1);
        }
    }

    /**
     * Full-frame corners clockwise from the top-left, e.g. an 800x600 bitmap gives (0,0), (800,0),
     * (800,600), (0,600).
     */
    private Point[] newPoint(Bitmap scaledBitmap) {
        Point[] baseLayerCorners = new Point[4];
        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();
        baseLayerCorners[0] = new Point(0, 0);
        baseLayerCorners[1] = new Point(width, 0);
        baseLayerCorners[2] = new Point(width, height);
        baseLayerCorners[3] = new Point(0, height);
        return baseLayerCorners;
    }

    public interface NotifyBitmapListener {
        /**
         * Receives the page index published for each processed page.
         */
        void NotePosition(int pos);

        void onDone();
    }
}
