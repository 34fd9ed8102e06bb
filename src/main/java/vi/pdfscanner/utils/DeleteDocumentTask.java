/*
 * Deletes the checked notes of a document in the background. Each note is removed from the
 * database, its image files are deleted through PhotoUtil, and it is dropped from both the notes
 * list and the item list. The caller supplies totalSize, and a progress bar is shown only when it
 * exceeds one. The shrunken item list goes back to onDocumentDelete on the UI thread.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import vi.pdfscanner.adapters.notegroupAdapter.NoteGroupItem;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;

public class DeleteDocumentTask extends AsyncTask<Void, String, Void> {
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    /**
     * Must line up index-for-index with noteGroupItems, since both lists are trimmed with the same
     * index.
     */
    private final List<Note> notes;
    private final ArrayList<NoteGroupItem> noteGroupItems;
    private final OnDocumentDeleteListener onDocumentDeleteListener;
    private final int totalSize;
    private ProgressDialog progressDialog;
    private int sizeCount = 0;

    public DeleteDocumentTask(Context context, List<Note> notes, ArrayList<NoteGroupItem> noteGroupItems, int totalSize, OnDocumentDeleteListener onDocumentDeleteListener) {
        this.context = context;
        this.notes = notes;
        this.noteGroupItems = noteGroupItems;
        this.onDocumentDeleteListener = onDocumentDeleteListener;
        this.totalSize = totalSize;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(false);
        // For a single deletion the style stays ProgressDialog's default spinner, and no progress
        // is published.
        if (totalSize > 1) {
            progressDialog.setMax(totalSize);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... arg) {
        // Walks backward so removing index i does not shift the items still to be visited. For
        // items A, B and C with A and C checked, C is removed at index 2 and then A at index 0.
        for (int i = noteGroupItems.size() - 1; i >= 0; i--) {
            if (noteGroupItems.get(i).isChecked()) {
                Note note = DBManager.getInstance().getNote(noteGroupItems.get(i).getNote().id);
                if (totalSize > 1) {
                    sizeCount++;
                    publishProgress("" + sizeCount);
                }

                // A note no longer in the database stays in both lists and its files are left
                // alone, though it still counted toward progress.
                if (note != null) {
                    DBManager.getInstance().deleteNote(noteGroupItems.get(i).getNote().id);
                    // Five files go per note: the image, thumbnail, crop, sub-image and signature
                    // paths.
                    PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getImagePath().getPath());
                    PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getThumbImagePath().getPath());
                    PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getCropPath().getPath());
                    PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getSubImagePath().getPath());
                    PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getSignImagePath().getPath());
                    notes.remove(i);
                    noteGroupItems.remove(i);
                }
            }
        }
        return null;
    }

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
        onDocumentDeleteListener.onDocumentDelete(noteGroupItems);

    }

    public interface OnDocumentDeleteListener {
        void onDocumentDelete(ArrayList<NoteGroupItem> noteGroupItems);
    }
}
