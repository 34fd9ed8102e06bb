/*
 * Fills a note's image view with its thumbnail off the UI thread, building the thumbnail from the
 * full image when its file is missing. doInBackground resolves the thumbnail path from the note
 * path, and onPostExecute hands it to Glide only if that file exists by then. The Glide signature
 * comes from the file's modification time, so a rewritten thumbnail is not served from an old
 * cache entry.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vi.pdfscanner.GlideApp;
import vi.pdfscanner.R;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.main.Const;

public class ThumbLoader extends AsyncTask<String, String, String> {

    @SuppressLint("StaticFieldLeak")
    private final ImageView note_iv;
    private final String path;

    @SuppressLint("StaticFieldLeak")
    private final Activity activity;

    public ThumbLoader(ImageView note_iv, String path, Activity activity) {
        this.path = path;
        this.note_iv = note_iv;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        File file = new File(Note.getThumbImagePath(this.path).getPath());
        String path = file.getPath();
        if (path != null) {
            // An existing thumbnail file is reused without decoding anything.
            if (new File(path).exists()) {
                return path;
            } else {
                // The new thumbnail is written to the temp folder under the thumbnail's file name,
                // made from the note's full image; if that image cannot be decoded, the path
                // returns without writing.
                File thumbFile = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, new File(path).getName());
                Bitmap bitmap = SavingMultipleBitmapTask.getBitmap(Note.getImagePath(this.path).getPath());
                if (bitmap == null)
                    return path;
                try {
                    Bitmap thumb = BitmapUtils.thumbBitmap(bitmap, activity);
                    FileOutputStream os = new FileOutputStream(thumbFile);
                    // Written as JPEG at quality 100 and both bitmaps are then recycled; an
                    // IOException is only logged, and the view stays unchanged if no file appears.
                    thumb.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.close();
                    thumb.recycle();
                    bitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (new File(s).exists()) {
            loadImage(note_iv, s);
        }
    }


    public void loadImage(ImageView imageView, String in) {
        try {
            GlideApp.with(imageView.getContext())
                    .asBitmap()
                    .load(in)
                    .apply(getGlideRequestOptions(in))
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    public Key getGlideSignature(String path) {
        // lastModified gives 0 for a missing file, so every missing path shares one signature.
        long lastModification = new File(path).lastModified();
        String lastModificationTextValue = String.valueOf(lastModification);
        return new ObjectKey(lastModificationTextValue);
    }

    public RequestOptions getGlideRequestOptions(String path) {
        // RESOURCE caches the decoded image on disk, and the error drawable shows when loading
        // fails.
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.error_place)
                .signature(getGlideSignature(path));
    }


}
