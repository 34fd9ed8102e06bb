/*
 * Turns a list of picked image paths into database notes, copying each original into the crop
 * image folder first. AsyncTask orders the work: onPreExecute shows a horizontal progress dialog
 * when storage has room. doInBackground handles one path per step and returns "freeSpace",
 * "failed" or "success". onPostExecute then either rolls back what was saved or hands the reloaded
 * group to OnNoteGroupLoad. The fields noteGroup, idArrayList and selectableItems are written on
 * the background thread and read afterwards in onPostExecute.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.activity.note.HomeActivity;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.adapters.notegroupAdapter.NoteGroupItem;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;

public class LoadingAndSavingBitmapTaskAsync extends AsyncTask<Void, String, String> {

    private final ArrayList<String> pathArrayList;
    private final ArrayList<Integer> idArrayList = new ArrayList<>(); // ids of notes added in this run, removed again when storage runs out
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    private final String inputType;
    private final String filterName;
    private final boolean autoCrop;
    private final GPUImage gpuImage;
    /**
     * Null when no group was passed in; the first saved image then creates a group here, and every
     * later image is added to it.
     */
    private NoteGroup noteGroup;
    private ProgressDialog progressDialog;
    /**
     * Filled only when the activity is a NoteGroupActivity; for any other activity the callback
     * gets null.
     */
    private ArrayList<NoteGroupItem> selectableItems;
    private final OnNoteGroupLoad onNoteGroupLoad;

    public LoadingAndSavingBitmapTaskAsync(Activity activity,
                                           NoteGroup noteGroup,
                                           ArrayList<String> pathArrayList,
                                           String inputType,
                                           String filterName,
                                           boolean autoCrop,
                                           OnNoteGroupLoad onNoteGroupLoad) {
        this.activity = activity;
        this.noteGroup = noteGroup;
        this.inputType = inputType;
        this.filterName = filterName;
        this.autoCrop = autoCrop;
        this.pathArrayList = pathArrayList;
        this.onNoteGroupLoad = onNoteGroupLoad;
        this.gpuImage = new GPUImage(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is only created when storage has room; doInBackground returns "freeSpace" on
        // the same check, so onPostExecute must null-check it.
        if (StorageUtils.isFreeSpace()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Processing...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(pathArrayList.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        if (!StorageUtils.isFreeSpace()) {
            return "freeSpace";
        }

        // set the group filter on gpuImage
        FilterUtils.applyGroupFilter(gpuImage, filterName);
        for (int i = 0; i < pathArrayList.size(); i++) {
            // Progress is the zero-based index, published before the image is processed, so with
            // three paths the bar shows 0, 1, 2.
            publishProgress("" + i);
            try {
                // Checked again for each image, so a batch stops as soon as storage runs out;
                // notes already saved are removed in onPostExecute.
                if (!StorageUtils.isFreeSpace()) {
                    return "freeSpace";
                }
                Point bitmapSize = BitmapUtils.getSize(pathArrayList.get(i), activity);
                Point[] scannedPoints;
                if (autoCrop) { // for auto detection
                    // With auto detection no points are kept; Arrays.toString(null) gives the text
                    // "null", which is what goes into both point columns.
                    scannedPoints = null;
                } else { // for manual crop
                    // Manual crop starts from the corners of the whole image, using the size read
                    // from the file.
                    scannedPoints = SizeUtils.getFullImgCropPoints(bitmapSize.x, bitmapSize.y);
                }

                //--------------- for save crop image ---------------//
                String timeStamp = DateTimeUtils.getTimeStamp();
                // copy the original into the crop image folder
                File outputCropFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + Const.fileName + i + timeStamp + ".jpg");
                // The copy's name starts with Const.originPath, which keeps it apart from the
                // processed name built below from the same index and timestamp.
                AppUtility.copyFile(new File(pathArrayList.get(i)), outputCropFile);

                // file name for the processed image
                File outputFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.fileName + i + timeStamp + ".jpg");
                Log.i("outputFilevvv", " : outputFile : " + outputFile.getName());
                // save image details to dB
                if (noteGroup != null) {
                    // Later images record only the processed file name; the origin copy name is
                    // passed only for the image that creates the group.
                    DBManager.getInstance().insertFastNote(noteGroup, outputFile.getName(), inputType, Arrays.toString(scannedPoints), Arrays.toString(scannedPoints), 0, filterName);
                } else {
                    noteGroup = DBManager.getInstance().createNoteGroup(outputFile.getName(), outputCropFile.getName(), inputType, Arrays.toString(scannedPoints), Arrays.toString(scannedPoints), 0, filterName); // 1st filePath | 2nd originPath |
                }
                // Note ids are kept only for NoteGroupActivity, the one case where rollback
                // deletes single notes instead of the whole group.
                if (activity instanceof NoteGroupActivity) {
                    idArrayList.add(DBManager.getInstance().getNoteId(outputFile.getName()));
                }
            } catch (Throwable throwable) {
                // A failing image is logged and skipped, and the loop goes on with the next path.
                throwable.printStackTrace();
            }
        }

        // Reached when no group was passed in and every image failed before a group could be
        // created.
        if (noteGroup == null) {
            return "failed";
        }
        // regenerate noteGroup
        noteGroup = DBManager.getInstance().getNoteGroup2(noteGroup.id);
        // generate item list
        if (activity instanceof NoteGroupActivity) {
            selectableItems = generateItems(noteGroup.notes);
        }
        return "success";
    }

    //--------------------------- GENERATE NOTE GROUP ITEMS ---------------------------//
    private ArrayList<NoteGroupItem> generateItems(List<Note> notes) {
        ArrayList<NoteGroupItem> selectableItems = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            NoteGroupItem item = new NoteGroupItem();
            item.setNote(notes.get(i));
            selectableItems.add(item);
        }
        return selectableItems;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Rollback depends on the caller: a NoteGroupActivity loses only the notes added in this
        // run, while a HomeActivity loses the whole noteGroup.
        if (result.equals("freeSpace")) {
            if (activity instanceof NoteGroupActivity) {
                for (int i = 0; i < idArrayList.size(); i++) {
                    DBManager.getInstance().deleteNote(idArrayList.get(i));
                }
            }
            if (activity instanceof HomeActivity) {
                if (noteGroup != null) {
                    DBManager.getInstance().deleteNoteGroup(noteGroup.id);
                }
            }
            CDialog.getInstance().freeSpaceDialog(activity, (dialog, which) -> {
                dialog.dismiss();
            });
        } else if (result.equals("success")) {
            // "failed" matches neither branch, so the callback isn't called and only the progress
            // dialog is closed.
            onNoteGroupLoad.OnLoad(noteGroup, selectableItems);
        }
    }

    public interface OnNoteGroupLoad {
        void OnLoad(NoteGroup noteGroup, ArrayList<NoteGroupItem> selectableItems);
    }

    /**
     * Builds a temp-folder file from Const.fileName, the index and the current time; for index 2
     * the name is Const.fileName + "2" + the formatted time + ".jpg".
     */
    public File file(int pathIndex) {
        Date date = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-dd-MM hh.mm.ss");
        String dateTime = dateFormat.format(date);

        String filePath = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + pathIndex + dateTime + ".jpg").getAbsolutePath();
        return new File(filePath);
    }

}
