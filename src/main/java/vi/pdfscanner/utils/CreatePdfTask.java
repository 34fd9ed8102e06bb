/*
 * Builds one A4 PDF per selected note group in the background, putting each note's image on its
 * own page, and reports the written paths or a failure to the caller. The constructor sums the
 * groups' sizes for the progress maximum, and onPreExecute shows the bar. doInBackground writes
 * the files and publishes a running image count. onPostExecute maps the returned status string to
 * a listener call or a free-space dialog.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.interfaces.OnZipCompleteListener;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.main.MainModel;

public class CreatePdfTask extends AsyncTask<String, String, String> {
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final ArrayList<MainModel> noteGroupArrayList;
    private final OnZipCompleteListener onZipCompleteListener;
    /**
     * Absolute paths of the PDFs finished so far; they are handed to onDownload only when every
     * group succeeded.
     */
    private final ArrayList<String> pathArrayList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Sum of getSize() over all groups, used as the progress maximum. sizeCount counts images
     * across all groups, so the bar advances cumulatively rather than resetting for each group.
     */
    private int totalSize;
    private int sizeCount = 0;

    public CreatePdfTask(Context context, ArrayList<MainModel> noteGroupArrayList, OnZipCompleteListener onZipCompleteListener) {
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

        // When StorageUtils.isFreeSpace() is false no dialog is created and progressDialog stays
        // null; onPostExecute checks for that before dismissing.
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
        // Status string read by onPostExecute: "success", "freeSpace" or "error". A failure
        // returns at once, so later groups are not written and the paths collected so far are not
        // reported.
        String result = "success";

        if (StorageUtils.isFreeSpace()) {

            // checking the directory is present or not
            File dir = folder();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            for (int j = 0; j < noteGroupArrayList.size(); j++) {
                // Each group becomes <folder>/<group name>.pdf, and the FileOutputStream
                // overwrites any existing file with that name.
                String fileName = dir.getAbsolutePath() + "/" + noteGroupArrayList.get(j).getName() + ".pdf";
                try {
                    // Space is re-checked before each group so the task stops between files once
                    // the check fails.
                    if (StorageUtils.isFreeSpace()) {
                        Document document;
                        Rectangle pageSize = new Rectangle(PageSize.getRectangle("A4"));

                        pageSize.setBackgroundColor(getBaseColor(Color.WHITE));

                        document = new Document(pageSize, 1, 1, 1, 1);

                        Log.v("stage 2", "Document Created");
                        document.setMargins(1, 1, 1, 1);

                        Rectangle mediabox = document.getPageSize();

                        // a different writer is created every time a new pdf is created
                        PdfWriter.getInstance(document, new FileOutputStream(fileName));
                        document.open();

                        // Images come from the group reloaded from DBManager by id, not from the
                        // MainModel, so page order follows getNotes().
                        List<Note> myFavImages = DBManager.getInstance().getNoteGroup2(noteGroupArrayList.get(j).getId()).getNotes();


                        // writing the file to pdf
                        for (int i = 0; i < myFavImages.size(); i++) {
                            sizeCount++;
                            publishProgress("" + sizeCount);
                            com.itextpdf.text.Image pdfImage = com.itextpdf.text.Image.getInstance(myFavImages.get(i).getImagePath().getPath());

                            int quality = 30;
                            // (int)(30 * 0.09) truncates 2.7 to compression level 2.
                            pdfImage.setCompressionLevel((int) (quality * 0.09));

                            pdfImage.setBorder(Image.BOX);
                            pdfImage.setBorderWidth(0);

                            // Fits the image within the page minus 2 points, one for each 1-point
                            // margin, keeping aspect ratio. A4 is 595 by 842 points, so the box is
                            // 593 by 840.
                            pdfImage.scaleToFit(document.getPageSize().getWidth() - 2, document.getPageSize().getHeight() - 2);

                            // Centers the scaled image on the page: an image 500 points wide gets
                            // x = (595 - 500) / 2 = 47.5.
                            pdfImage.setAbsolutePosition((mediabox.getWidth() - pdfImage.getScaledWidth()) / 2,
                                    (mediabox.getHeight() - pdfImage.getScaledHeight()) / 2);

                            document.add(pdfImage);
                            document.newPage();
                        }

                        document.close();
                        // The path is recorded only after close() has finished writing the file.
                        pathArrayList.add(fileName);

                    } else {
                        result = "freeSpace";
                        return result;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    result = "error";
                    return result;
                }
            }
        } else {
            result = "freeSpace";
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

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result.equals("success")) {
            onZipCompleteListener.onDownload(pathArrayList);
        } else if (result.equals("freeSpace")) {
            CDialog.getInstance().freeSpaceDialog((Activity) context, (dialog, witch) -> {
                dialog.dismiss();
            });
        } else {
            onZipCompleteListener.onError();
        }

    }

    /**
     * Output folder sits at the external storage root, named Const.FOLDERS.ROOT followed by
     * "_PDF"; doInBackground creates it if it is absent.
     */
    private File folder() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File rootDir = new File(mediaStorageDir, Const.FOLDERS.ROOT + "_PDF");

        return rootDir;
    }
    /**
     * Copies the red, green and blue channels of an Android color int into an iText BaseColor,
     * dropping alpha.
     */
    private BaseColor getBaseColor(int colorInt) {
        BaseColor color = new BaseColor(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));
        return color;
    }

}
