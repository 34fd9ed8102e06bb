package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import vi.pdfscanner.main.Const;

public class GettingRealImagePathTask extends AsyncTask<String, String, String> {

    private Intent data;
    /**
     * Placed after the dot in temporary file names, for example jpg gives temp_ plus the timestamp
     * plus .jpg; it is not checked against the content.
     */
    private String extension;
    private ArrayList<String> filePaths = new ArrayList<>();
    private ArrayList<Uri> uris = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    private Activity activity;

    private ProgressDialog progressDialog;
    private OnMultipleDownloadListener onMultipleDownloadListener;

    public GettingRealImagePathTask(Activity activity, Intent data, String extension, OnMultipleDownloadListener onMultipleDownloadListener) {
        this.activity = activity;
        this.data = data;
        this.extension = extension;
        this.onMultipleDownloadListener = onMultipleDownloadListener;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", "Processing..");
        progressDialog.setCancelable(false);
    }

    @Override
    protected String doInBackground(String... params) {
        // getData is checked first, so when an Intent carries both a single URI and ClipData, only
        // the single URI is used.
        if (this.data.getData() != null) {
            Uri filePath = this.data.getData();
            if (filePath.toString().startsWith("content://")) {
                InputStream input;
                OutputStream output;
                try {
                    File file = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, "temp_"
                            + DateTimeUtils.getTimeStamp() + "." + extension);
                    input = activity.getContentResolver().openInputStream(filePath);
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
                    uris.add(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "error";
                }
            } else {
                String imagePath = RealPathUtil.getInstance().getImagePath(activity, filePath);
                if (imagePath != null) {
                    filePaths.add(imagePath);
                    uris.add(filePath);
                } else {
                    // A non-content URI that RealPathUtil cannot resolve also ends the single-item
                    // case with error.
                    return "error";
                }
            }
        } else if (this.data.getClipData() != null) {
            ClipData mClipData = this.data.getClipData();
            for (int i = 0; i < mClipData.getItemCount(); i++) {
                ClipData.Item item = mClipData.getItemAt(i);
                Uri uri = item.getUri();
                if (uri.toString().startsWith("content://")) {
                    InputStream input;
                    OutputStream output;
                    try {
                        File file = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, "temp_" + i
                                + "_" + DateTimeUtils.getTimeStamp() + "." + extension);
                        input = activity.getContentResolver().openInputStream(uri);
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
                        uris.add(uri);
                    } catch (Exception e) {
                        // In the multi-item case a failed copy or unresolved path skips only that
                        // item, so the task can still succeed with fewer paths than picked items.
                        e.printStackTrace();
                    }
                } else {
                    String filePath = RealPathUtil.getInstance().getImagePath(activity, uri);
                    if (filePath != null) {
                        filePaths.add(filePath);
                        uris.add(uri);
                    }
                }
            }
        } else {
            // An Intent with neither data nor ClipData is reported as an error.
            return "error";
        }
        return "success";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A success result with an empty list, for example when every ClipData item failed, is
        // still reported through onError.
        if (result.equals("success")) {
            if (filePaths.size() != 0)
                onMultipleDownloadListener.onDownload(filePaths, uris);
            else
                onMultipleDownloadListener.onError();
        } else
            onMultipleDownloadListener.onError();

        // The dialog is dismissed only after the listener returns, so it stays up while the
        // callback runs.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public interface OnMultipleDownloadListener {
        void onStarted();

        void onDownload(ArrayList<String> filePaths, ArrayList<Uri> uris);

        void onError();
    }

}
