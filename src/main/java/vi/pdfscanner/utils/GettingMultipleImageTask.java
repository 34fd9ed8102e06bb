package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import vi.pdfscanner.interfaces.OnMultipleDownloadCompleteListener;
import vi.pdfscanner.main.Const;

public class GettingMultipleImageTask extends AsyncTask<String, String, String> {

    private ArrayList<Uri> uriArrayList;
    private ArrayList<String> filePaths = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    /**
     * Lower-case extensions accepted by IsSupportedFile; a resolved path with any other extension
     * is skipped.
     */
    private List<String> FILE_EXTN = Arrays.asList("png", "jpeg", "jpg");

    private OnMultipleDownloadCompleteListener onDownloadCompleteListener;

    public GettingMultipleImageTask(Activity activity, ArrayList<Uri> uriArrayList, OnMultipleDownloadCompleteListener onDownloadCompleteListener) {
        this.activity = activity;
        this.uriArrayList = uriArrayList;
        this.onDownloadCompleteListener = onDownloadCompleteListener;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onDownloadCompleteListener.onStarted();
    }

    @Override
    protected String doInBackground(String... params) {
        for (int i = 0; i < uriArrayList.size(); i++) {
            String filePath = RealPathUtil.getInstance().getImagePath(activity, uriArrayList.get(i));
            // A non-null path from the first resolver is final: if its extension is unsupported,
            // the URI is dropped without trying the other routes.
            if (filePath != null) {
                if (IsSupportedFile(filePath)) {
                    filePaths.add(filePath);
                }
            } else {
                filePath = RealPathUtil.getInstance().getImageFilePath(activity, uriArrayList.get(i));
                if (filePath != null) {
                    if (IsSupportedFile(filePath)) {
                        filePaths.add(filePath);
                    }
                } else {
                    if (uriArrayList.get(i).toString().startsWith("content://") && (uriArrayList.get(i).toString().endsWith(".jpg") || uriArrayList.get(i).toString().endsWith(".png"))) {
                        InputStream input;
                        OutputStream output;
                        try {
                            // Copy names join the loop index and the timestamp, so copies made in
                            // the same pass get distinct names even when the timestamp repeats.
                            File file = AppUtility.getOutputMediaFile(Const.FOLDERS.ORIGINAL_ROOT_PATH, "temp_" + i
                                    + DateTimeUtils.getTimeStamp() + ".jpg");
                            input = activity.getContentResolver().openInputStream(uriArrayList.get(i));
                            output = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = input.read(buf)) != -1) {
                                output.write(buf, 0, len);
                            }
                            output.flush();
                            output.close();
                            input.close();
                            filePaths.add(file.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return "success";
    }

    private boolean IsSupportedFile(String filePath) {
        // With no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole path is
        // matched; for example /a/b/IMG.JPG gives JPG, which is lowered to jpg and accepted.
        String ext = filePath.substring((filePath.lastIndexOf(".") + 1));
        return FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault()));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

            // An empty result is reported through onError, since doInBackground returns success
            // whatever it kept.
            if (filePaths.size() != 0)
                onDownloadCompleteListener.onDownload(filePaths);
            else
                onDownloadCompleteListener.onError();

    }
}
