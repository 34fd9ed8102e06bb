/*
 * Packs each selected note group's images into its own ZIP file in the background and reports the
 * written paths or a failure. The constructor totals the group sizes for the progress maximum, and
 * onPreExecute shows the bar when space is available. doInBackground streams every image file into
 * a ZipOutputStream while publishing a running count. onPostExecute turns the status string into a
 * listener call or a free-space dialog.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.interfaces.OnZipCompleteListener;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.main.MainModel;

public class CreateZipTask extends AsyncTask<String, String, String> {
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final ArrayList<MainModel> noteGroupArrayList;
    private final OnZipCompleteListener onZipCompleteListener;
    private final ArrayList<String> pathArrayList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private int totalSize;
    private int sizeCount = 0;

    public CreateZipTask(Context context, ArrayList<MainModel> noteGroupArrayList, OnZipCompleteListener onZipCompleteListener) {
        this.context = context;
        this.noteGroupArrayList = noteGroupArrayList;
        this.onZipCompleteListener = onZipCompleteListener;
        for (int i = 0; i < noteGroupArrayList.size(); i++) {
            totalSize = totalSize + noteGroupArrayList.get(i).getSize();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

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
    protected String doInBackground(String... arg) {
        String result = "success";
        FileOutputStream fout = null;
        ZipOutputStream zos;
        File tempFile;
        // One 4096-byte buffer is reused for every image copied into the archive.
        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];
        String fileName;

        try {

            // Free space is checked once up front and again before each group; a failed check
            // returns "freeSpace" immediately.
            if (StorageUtils.isFreeSpace()) {
                // checking the directory is present or not
                File dir = folder();
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                for (int j = 0; j < noteGroupArrayList.size(); j++) {
                    // Archive path is <folder>/<group name>.zip, and FileOutputStream replaces any
                    // existing file of that name.
                    fileName = dir.getAbsolutePath() + "/" + noteGroupArrayList.get(j).getName() + ".zip";
                    if (StorageUtils.isFreeSpace()) {
                        fout = new FileOutputStream(fileName);
                        // fout is held separately so the finally block can close the underlying
                        // stream when an exception skips zos.close().
                        zos = new ZipOutputStream(new BufferedOutputStream(fout));

                        List<Note> myFavImages = DBManager.getInstance().getNoteGroup2(noteGroupArrayList.get(j).getId()).getNotes();

                        // adding each image to the zip
                        for (int i = 0; i < myFavImages.size(); i++) {
                            sizeCount++;
                            publishProgress("" + sizeCount);
                            tempFile = new File(myFavImages.get(i).getImagePath().getPath());
                            FileInputStream fis2 = new FileInputStream(tempFile);
                            // Entries are named by the image file's own name without a directory.
                            // ZipOutputStream rejects a duplicate entry name with a ZipException,
                            // which is caught as an IOException and yields "error".
                            zos.putNextEntry(new ZipEntry(tempFile.getName()));
                            int length;
                            // Copies the image in buffer-sized chunks. read returns -1 at end of
                            // file, and length can be less than the buffer size on the last chunk.
                            while ((length = fis2.read(buffer)) != -1) {
                                zos.write(buffer, 0, length);
                            }
                            zos.flush();
                            fis2.close();
                        }

                        // Closing zos writes the archive's central directory and closes fout
                        // beneath it; only then is the path recorded.
                        zos.close();
                        pathArrayList.add(fileName);
                    } else {
                        result = "freeSpace";
                        return result;
                    }

                }
            } else {
                result = "freeSpace";
                return result;
            }

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            result = "error";
        } catch (IOException ioe) {
            ioe.printStackTrace();
            result = "error";
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "error";
            }
        }

        return result;
    }

    protected void onProgressUpdate(String... progress) {
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Unlike the PDF task, the listener or free-space dialog is triggered before the progress
        // dialog is dismissed.
        if (result.equals("success")) {
            onZipCompleteListener.onDownload(pathArrayList);
        } else if (result.equals("freeSpace")) {
            CDialog.getInstance().freeSpaceDialog((Activity) context, (dialog, witch) -> {
                dialog.dismiss();
            });
        } else {
            onZipCompleteListener.onError();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * Archives go to a folder at the external storage root named Const.FOLDERS.ROOT followed by
     * "_ZIP".
     */
    private File folder() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File rootDir = new File(mediaStorageDir, Const.FOLDERS.ROOT + "_ZIP");
        return rootDir;
    }

}
