/*
 * Copies the content behind a Uri into a new file under the app's original-images folder in the
 * background, then reports the file path or an error to the listener.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import vi.pdfscanner.interfaces.OnDownloadCompleteListener;
import vi.pdfscanner.main.Const;

public class DownloadImageTask extends AsyncTask<String, String, String> {

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final String extension;
    private final Uri mImageUri;
    private final OnDownloadCompleteListener onDownloadCompleteListener;

    /**
     * Destination file, set in doInBackground and read in onPostExecute; AsyncTask makes the
     * background write visible there.
     */
    private File storageDir;

    public DownloadImageTask(Context context, Uri imageUri, String extension, OnDownloadCompleteListener onDownloadCompleteListener) {
        this.context = context;
        this.mImageUri = imageUri;
        this.extension = extension;
        this.onDownloadCompleteListener = onDownloadCompleteListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg) {
        String result = "success";
        InputStream in;
        OutputStream out;
        try {
            // The name part passed on is "temp_" followed by the extension;
            // AppUtility.getOutputMediaFile builds the final file from it.
            storageDir = AppUtility.getOutputMediaFile(Const.FOLDERS.ORIGINAL_ROOT_PATH, "temp_" + extension);
            in = context.getContentResolver().openInputStream(mImageUri);
            out = new FileOutputStream(storageDir);

            // Copies 1024 bytes at a time until read returns -1. Any exception, including a failed
            // open, leaves result as "error".
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = "error";
        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Only the exact string "success" leads to onDownload; any other result calls onError.
        if (result.equals("success")) {
            onDownloadCompleteListener.onDownload(storageDir.getPath());
        } else {
            onDownloadCompleteListener.onError();
        }

    }
}
