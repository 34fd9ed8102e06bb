/*
 * Gathers the image file paths of every note in the chosen note groups on a background thread,
 * behind a non-cancelable progress dialog, then hands the list to the listener on the UI thread.
 * Groups are looked up by id through DBManager, and paths are added group by group in the order
 * given.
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
import vi.pdfscanner.main.MainModel;

public class GetSelectedImageTask extends AsyncTask<String, String, String> {
    private ProgressDialog progressDialog;
    /**
     * Filled only in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work has finished.
     */
    private final ArrayList<String> mImagesUri = new ArrayList<>();
    private final ArrayList<MainModel> noteGroupArrayList;
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final OnFinishListener onFinishListener;

    public interface OnFinishListener {
        void onFinish(ArrayList<String> imagePaths);
    }

    public GetSelectedImageTask(
            Context context,
            ArrayList<MainModel> noteGroupArrayList,
            OnFinishListener onFinishListener) {
        this.context = context;
        this.noteGroupArrayList = noteGroupArrayList;
        this.onFinishListener = onFinishListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        for (int i = 0; i < noteGroupArrayList.size(); i++) {
            // Each group is re-read from the database by id, so the MainModel entries only supply
            // ids.
            List<Note> noteList = DBManager.getInstance().getNoteGroup2(noteGroupArrayList.get(i).getId()).getNotes();
            for (int j = 0; j < noteList.size(); j++) {
                Note note = noteList.get(j);
                mImagesUri.add(note.getImagePath().getPath());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (progressDialog != null)
            progressDialog.dismiss();

        // Called even when no paths were found, in which case the list is empty.
        onFinishListener.onFinish(mImagesUri);
    }
}
