/*
 * Copies every page of a list of note groups into one target group in the background, duplicating
 * each page's image files under new timestamped names and inserting one note row per copy while a
 * horizontal progress dialog counts pages. The constructor sums getSize() of the source groups
 * into the dialog maximum, and mergeNotes publishes a running page count. mergeNotes returns
 * "freeSpace", "error" or "success", and onPostExecute acts on it. On either failure, or when the
 * target ends up empty, the target group is deleted. On success the source groups are optionally
 * deleted and the listener receives the updated group.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.interfaces.MergeDocumentListener;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.main.MainModel;

public class MergeDocumentTask extends AsyncTask<String, String, String> {
    private final ArrayList<MainModel> noteGroupArrayList;
    /**
     * The target group, replaced by each insertNote result so that later inserts and onPostExecute
     * see the group with the new notes.
     */
    private NoteGroup noteGroup;
    private int sizeCount = 0;
    /**
     * Sum of getSize() over the source groups, set once in the constructor and used only as the
     * progress dialog maximum.
     */
    private int totalSize;
    private ProgressDialog progressDialog;
    private final MergeDocumentListener mergeDocumentListener;

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final boolean delete;

    public MergeDocumentTask(Context context, NoteGroup noteGroup, ArrayList<MainModel> noteGroupArrayList, boolean delete, MergeDocumentListener mergeDocumentListener) {
        this.context = context;
        this.noteGroup = noteGroup;
        this.noteGroupArrayList = noteGroupArrayList;
        this.delete = delete;
        this.mergeDocumentListener = mergeDocumentListener;
        for (int i = 0; i < noteGroupArrayList.size(); i++) {
            totalSize += noteGroupArrayList.get(i).getSize();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created only when storage has room, otherwise it stays null, which is why
        // onPostExecute checks for null before dismissing it.
        if (StorageUtils.isFreeSpace()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(totalSize);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... f_url) {
        return mergeNotes(f_url);
    }

    protected String mergeNotes(String... f_url) {
        // Space is checked before any copy and again after each page's copies, so a run can stop
        // part-way with notes already inserted; onPostExecute then deletes the whole target group.
        if (!StorageUtils.isFreeSpace()) {
            return "freeSpace";
        }
        for (int i = 0; i < noteGroupArrayList.size(); i++) {
            // Each source group's notes are read fresh from the database by its id.
            List<Note> notes = DBManager.getInstance().getNoteGroup2(noteGroupArrayList.get(i).getId()).getNotes();
            for (int j = 0; j < notes.size(); j++) {
                // Counts pages across all groups, so two groups of 3 and 2 notes publish 1 through
                // 5.
                sizeCount = sizeCount + 1;
                publishProgress(sizeCount + "");
                String prefixTime = DateTimeUtils.getTimeStamp();
                String noteName = notes.get(j).name;
                File pathOriginal = Note.getOriginalFilePath(noteName);
                File pathThumb = Note.getThumbPath(noteName);
                File path = Note.getFilePath(noteName);
                File pathSign = Note.getSignFilePath(noteName);

                // Copy names join Const.fileName, the group index i, the page index j and a
                // timestamp; the original and signature copies add their own prefixes in the same
                // crop folder.
                File copyOriginalImageFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + Const.fileName + i + j + prefixTime + ".jpg");
                AppUtility.copyFile_(pathOriginal, copyOriginalImageFile);

                // Thumbnail and signature copies are made only when their paths are non-null, and
                // their results are not checked.
                if (pathThumb != null) {
                    File copyTempImageFile = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + i + j + prefixTime + "_thumb.jpg");
                    AppUtility.copyFile_(pathThumb, copyTempImageFile);
                }

                File copyImageFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.fileName + i + j + prefixTime + ".jpg");
                // Only this copy's returned path decides the page's outcome: null ends the run
                // with "error".
                String imagePath = AppUtility.copyFile_(path, copyImageFile);

                if (pathSign != null) {
                    File copySignImageFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.signPath + Const.fileName + i + j + prefixTime + ".jpg");
                    AppUtility.copyFile_(pathSign, copySignImageFile);
                }
                if (!StorageUtils.isFreeSpace()) {
                    return "freeSpace";
                } else if (imagePath != null) {
                    String inputType = notes.get(j).input_type;
                    String originalPoints = notes.get(j).originalCropPoint;
                    String userPoints = notes.get(j).userCropPoint;

                    // The new note carries over the source note's input type, crop points,
                    // rotation and filter, so the copy keeps its edit settings.
                    noteGroup = DBManager.getInstance().insertNote(noteGroup, imagePath, inputType, originalPoints, userPoints, notes.get(j).rotation, notes.get(j).filterName);
                } else {
                    return "error";
                }
            }
        }
        return "success";
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        progressDialog.setIndeterminate(false);
        // The progress value arrives as text built from sizeCount and is parsed back to an int.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // On "freeSpace" the target group is deleted, which drops the notes inserted before the
        // stop, and the free-space dialog is shown; the listener is not called, and context must
        // be an Activity for the cast.
        if (result.equals("freeSpace")) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            DBManager.getInstance().deleteNoteGroup(noteGroup.id);
            CDialog.getInstance().freeSpaceDialog((Activity) context, (dialog, which) -> {
                dialog.dismiss();
            });
        } else if (result.equals("error") || noteGroup.getNotes().size() == 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            DBManager.getInstance().deleteNoteGroup(noteGroup.id);
            mergeDocumentListener.onError();
        } else {
            // Source groups are deleted only after a full success and only when delete was true.
            if (delete) {
                for (int i = 0; i < noteGroupArrayList.size(); i++) {
                    DBManager.getInstance().deleteNoteGroup(noteGroupArrayList.get(i).getId());
                }
            }
            mergeDocumentListener.onFinish(noteGroup);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
