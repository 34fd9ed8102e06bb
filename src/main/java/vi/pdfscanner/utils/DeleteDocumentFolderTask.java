/*
 * Deletes whole note groups in the background. For each selected group it removes the group from
 * the database and then deletes each of its notes through PhotoUtil, advancing a progress bar
 * whose maximum is the summed group sizes. When every group is done the dialog closes and the
 * listener's onFolderDelete is called; no result value is produced.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.MainModel;

public class DeleteDocumentFolderTask extends AsyncTask<Void, String, Void> {
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final ArrayList<MainModel> noteGroupArrayList;
    private final OnDocumentFolderDeleteListener onDocumentFolderDeleteListener;
    private ProgressDialog progressDialog;
    private int totalSize;
    private int sizeCount = 0;

    public DeleteDocumentFolderTask(Context context, ArrayList<MainModel> noteGroupArrayList, OnDocumentFolderDeleteListener onDocumentFolderDeleteListener) {
        this.context = context;
        this.noteGroupArrayList = noteGroupArrayList;
        this.onDocumentFolderDeleteListener = onDocumentFolderDeleteListener;
        for (int i = 0; i < noteGroupArrayList.size(); i++) {
            totalSize = totalSize + noteGroupArrayList.get(i).getSize();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog cannot be cancelled by the user, so it stays up until onPostExecute dismisses
        // it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(totalSize);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... arg) {
        for (int i = 0; i < noteGroupArrayList.size(); i++) {
            // The group is loaded before deletion so its notes list is still in memory after
            // deleteNoteGroup removes the database record.
            NoteGroup noteGroup = DBManager.getInstance().getNoteGroup2(noteGroupArrayList.get(i).getId());
            DBManager.getInstance().deleteNoteGroup(noteGroup.id);
            List<Note> notes = noteGroup.notes;
            for (int j = 0; j < notes.size(); j++) {
                // Counts notes across all groups so the bar advances cumulatively toward
                // totalSize.
                sizeCount++;
                publishProgress("" + sizeCount);
                PhotoUtil.deleteNoteGroup(notes.get(j));
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread and parses the decimal count published from doInBackground.
     */
    protected void onProgressUpdate(String... progress) {
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(Integer.parseInt(progress[0]));

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        onDocumentFolderDeleteListener.onFolderDelete();

    }

    /**
     * Callback run on the UI thread after all groups are processed.
     */
    public interface OnDocumentFolderDeleteListener {
        void onFolderDelete();
    }
}
