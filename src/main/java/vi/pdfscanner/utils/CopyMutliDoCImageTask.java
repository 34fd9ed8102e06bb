/*
 * Copies the page images of several document groups to the public Pictures directory on an
 * AsyncTask. The constructor sums each group's getSize() into totalSize, which becomes the
 * progress bar's maximum. copyNoteImages then loads each group's notes through DBManager, turns
 * them into paths with pathArray and copies them one at a time, advancing sizeCount across all
 * groups. showResult dismisses the dialog and shows a free-space dialog or a toast.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.R;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.main.MainModel;

public class CopyMutliDoCImageTask extends AsyncTask<Void, String, String> {
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    private final ArrayList<MainModel> noteGroupArrayList;
    private final ArrayList<File> selectedImages = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Sum of getSize() over all groups, fixed in the constructor and used as the dialog's maximum.
     */
    private int totalSize;
    /**
     * Running count of images started across every group, sent as the progress value.
     */
    private int sizeCount = 0;


    public CopyMutliDoCImageTask(Activity activity, ArrayList<MainModel> noteGroupArrayList) {
        this.activity = activity;
        this.noteGroupArrayList = noteGroupArrayList;
        for (int i = 0; i < noteGroupArrayList.size(); i++){
            totalSize += noteGroupArrayList.get(i).getSize();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (StorageUtils.isFreeSpace()){
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Saving...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(totalSize);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    /**
     * Uses the progressDialog built in onPreExecute; values[0] is the decimal running count from
     * copyNoteImages.
     */
    protected void updateProgress(String... values) {
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(Integer.parseInt(values[0]));

    }


    @Override
    protected String doInBackground(Void... arg) {
        return copyNoteImages(arg);
    }

    protected String copyNoteImages(Void... arg) {
        try {
            if (!StorageUtils.isFreeSpace()){
                return "freeSpace";
            } else {
                for (int m = 0; m < noteGroupArrayList.size(); m++) {

                    if (!StorageUtils.isFreeSpace()){
                        return "freeSpace";
                    }

                    // The Pictures directory is resolved again for each group and created if it is
                    // missing.
                    File outputPath = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath());

                    if (!outputPath.exists()) {
                        outputPath.mkdirs();
                    }




                    // Notes are fetched from the database by the group's id, so the copied set is
                    // what the database holds at this moment, not the MainModel's own data.
                    ArrayList<String> pathArrayList = pathArray(DBManager.getInstance().getNoteGroup2(noteGroupArrayList.get(m).getId()).getNotes());

                    for (int k = 0; k < pathArrayList.size(); k++) {
                        // Counted and published before each copy, so after the k-th image overall
                        // the bar shows k, and it reaches totalSize when the note counts match the
                        // groups' sizes.
                        sizeCount++;
                        publishProgress("" + (sizeCount));

                        File imageFile = new File(pathArrayList.get(k));
                        selectedImages.add(imageFile);

                        String filePath = outputPath.getAbsolutePath() ;

                        // Names follow the same rule as CopyImageTask: app name, a space, then the
                        // source name with the Const.fileName and Const.signPath text removed,
                        // made unique by AppUtility.
                        String fileName = activity.getResources().getString(R.string.app_name) + " " + imageFile.getName().replace(Const.fileName, "").replace(Const.signPath, "");
                        File outputFile = AppUtility.getUniqueFileName(filePath, fileName);

                        RealPathUtil.addImageToGallery(activity, imageFile, new File(outputPath + "/" + outputFile.getName()));


                    }
                }
            }
        } catch (Exception e) {
            // A failure ends in "freeSpace" when storage has run out, otherwise in "error".
            e.printStackTrace();
            return StorageUtils.isFreeSpace() ? "error" : "freeSpace";
        }

        return "success";
    }


    /**
     * Keeps the notes' order; an empty group gives an empty list, so nothing is copied for it.
     */
    private ArrayList<String> pathArray(List<Note> noteGroup){
        ArrayList<String> note = new ArrayList<>();
        for (int n = 0; n < noteGroup.size(); n++) {
            note.add(noteGroup.get(n).getImagePath().getPath());
        }
        return note;

    }


    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * Any result other than "freeSpace" or "error" is reported as success; result must not be
     * null.
     */
    protected void showResult(String result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result.equals("freeSpace")){
            CDialog.getInstance().freeSpaceDialog(activity, (dialog, which) -> {
                dialog.dismiss();
            });

        } else if (result.equals("error")) {
            Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(activity, "Save Successfully!", Toast.LENGTH_SHORT).show();
        }
    }
}
