/*
 * Runs the copy on an AsyncTask. onPreExecute shows a non-cancelable progress dialog only when
 * StorageUtils reports free space, and copyImages on the worker thread reports each index through
 * publishProgress. showResult on the UI thread dismisses the dialog and shows a free-space dialog
 * or a toast. An AsyncTask instance executes once, which keeps selectedImages in step with the
 * loop index.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.R;
import vi.pdfscanner.main.Const;

/**
 * Copies the chosen image paths into outputPath and registers them with the gallery, on a
 * background thread. It returns "freeSpace", "error" or "success".
 */
public class CopyImageTask extends AsyncTask<Void, String, String> {
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    private final ArrayList<String> pathArrayList;
    private final ArrayList<File> selectedImages = new ArrayList<>();
    private final File outputPath;
    private ProgressDialog progressDialog;


    public CopyImageTask(Activity activity, ArrayList<String> pathArrayList, File outputPath) {
        this.activity = activity;
        this.pathArrayList = pathArrayList;
        this.outputPath = outputPath;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (StorageUtils.isFreeSpace()){
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Saving...");
            progressDialog.setIndeterminate(false);
            // A horizontal bar with a maximum is set up only for several paths; a single copy
            // keeps the dialog's default style and gets no progress updates.
            if(pathArrayList.size()>1) {
                progressDialog.setMax(pathArrayList.size());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    /**
     * Uses the progressDialog built in onPreExecute; values[0] is the decimal index sent by
     * copyImages.
     */
    protected void updateProgress(String... values) {
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(Integer.parseInt(values[0]));

    }


    @Override
    protected String doInBackground(Void... arg) {
        return copyImages(arg);
    }

    protected String copyImages(Void... arg) {
        try {
            if (!StorageUtils.isFreeSpace()){
                return "freeSpace";
            } else {
                for (int i = 0; i < pathArrayList.size(); i++) {

                    if (!StorageUtils.isFreeSpace()){
                        return "freeSpace";
                    }



                    if(pathArrayList.size()>1) {
                        // The index is published before the copy, so the bar counts files already
                        // finished: 0 before the first of three and 2 before the last.
                        publishProgress("" + (i));
                    }


                    // One file is added per pass, so selectedImages.get(i) below is the file just
                    // added.
                    selectedImages.add(new File(pathArrayList.get(i)));


                    String filePath = outputPath.getAbsolutePath() ;
                    // The destination name is the app name, a space, and the source name with the
                    // Const.fileName and Const.signPath text removed; AppUtility then picks a name
                    // in outputPath for it, and only that name is reused for the gallery copy.
                    String fileName = activity.getResources().getString(R.string.app_name) + " " + selectedImages.get(i).getName().replace(Const.fileName, "").replace(Const.signPath, "");
                    File outputFile = AppUtility.getUniqueFileName(filePath, fileName);

                    RealPathUtil.addImageToGallery(activity, selectedImages.get(i), new File(outputPath + "/" + outputFile.getName()));


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Other failures are reported as "error" unless storage is also full.
            if (!StorageUtils.isFreeSpace()){
                return "freeSpace";
            }
            return "error";
        }

        return "success";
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
