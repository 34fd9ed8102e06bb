package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import vi.pdfscanner.interfaces.PhotoSavedListener;

/**
 * Writes a finished page and its thumbnail, copies the source picture beside it when given, and
 * reports photoSaved(imagePath, thumbPath) on the UI thread. The caller does the database work.
 */
public class SaveBitmapTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Used off the UI thread for the thumbnail and on it for the toast and finish().
     */
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    private final Bitmap bitmap;
    private final String imagePath, thumbPath, originSrcPath, originDstPath;
    private final boolean makeThumb;
    private final PhotoSavedListener listener;

    public SaveBitmapTask(Activity activity, Bitmap bitmap, String imagePath, String thumbPath,
                          String originSrcPath, String originDstPath, boolean makeThumb,
                          PhotoSavedListener listener) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.imagePath = imagePath;
        this.thumbPath = thumbPath;
        this.originSrcPath = originSrcPath;
        this.originDstPath = originDstPath;
        this.makeThumb = makeThumb;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Only the main image decides the result: a null bitmap or a failed write goes to the
        // failure branch.
        if (bitmap == null || !AppUtility.saveImage(bitmap, imagePath)) {
            return false;
        }
        // The thumbnail and the origin copy are best effort. If either fails, the task still
        // reports success.
        if (makeThumb && thumbPath != null) {
            AppUtility.saveImage(BitmapUtils.thumbBitmap2(bitmap, activity), thumbPath);
        }
        if (originSrcPath != null && originDstPath != null) {
            try {
                AppUtility.copyFile(new File(originSrcPath), new File(originDstPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            // Both paths are passed even when no thumbnail was written, so thumbPath may be null
            // or name a file that was never made.
            listener.photoSaved(imagePath, thumbPath);
        } else {
            // Nothing was written: leave the screen rather than record a page without a file.
            Toast.makeText(activity, "Could not save the page", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
