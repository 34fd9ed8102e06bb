/*
 * Shows an image in a crop view, lets the user rotate and crop it, and returns the saved crop to
 * the caller. The "type" extra picks the source: "camera" loads two fixed files from external
 * storage and centres the crop box at the size of the second one, while any other value decodes an
 * image from a URI on a background task. Save shows a progress dialog and starts an asynchronous
 * crop; onCropImageComplete writes a PNG and finishes with RESULT_OK. When app lock is on, the
 * window is kept secure, and after each return from the background a lock dialog is shown and kept
 * so onPause can dismiss it.
 */
package vi.pdfscanner.signature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vi.pdfscanner.R;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.signature.cropper.CropImageView;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;

public class SignatureCropActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener {

    CropImageView cropView;
    LinearLayout backButton;
    LinearLayout saveButton;
    LinearLayout rotateButton;
    String type;
    /**
     * Shared by the load task and the crop, so it holds whichever dialog was shown last; onDestroy
     * dismisses whatever is still held.
     */
    private ProgressDialog progressDialog;
    Uri imageUri;
    private Dialog materialDialog;
    /**
     * Set in onPause and read in onResume, so the lock dialog is offered once per return from the
     * background.
     */
    private boolean fromBackground = false;
    private Preference preference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        AppUtility.freeMemory();
        findById();
        preference = new Preference(SignatureCropActivity.this);
        if (preference.isAppLock()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        Intent intent = getIntent();
        // Only "gallery" fills imageUri; every value except "camera" goes through the URI load
        // below.
        type = intent.getStringExtra("type");

        if (type.equals("gallery")) {
            String imageUriStr = intent.getStringExtra("imageUri");
            imageUri = Uri.parse(imageUriStr);
        }

        if (type.equals("camera")) {
            loadImage();
        } else {
            loadImage(imageUri);
        }

        backButton.setOnClickListener(view -> onBackPressed());

        rotateButton.setOnClickListener(view -> cropView.rotateImage(90));

        saveButton.setOnClickListener(view -> cropImage());

    }

    public void cropImage() {
        // Nothing in the completion callback dismisses this dialog; it stays up until onDestroy
        // runs after finish().
        progressDialog = ProgressDialog.show(SignatureCropActivity.this, "", "Processing..");
        progressDialog.setCancelable(false);
        cropView.getCroppedImageAsync();
    }

    public void loadImage(Uri uri) {
        // getImagePath may return null; the content is then copied to a cache file and that path
        // is used instead.
        String path = getImagePath(uri);
        if (path == null) path = copyToCache(uri);
        // The thread pool executor lets this decode run alongside other tasks instead of waiting
        // on the serial default executor.
        new SignatureCropActivity.LoadingBitmapAsync(String.valueOf(path))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String copyToCache(Uri uri) {
        // The file name is fixed, so each copy overwrites the previous one in the cache directory.
        File out = new File(getCacheDir(), "signature_src");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // A resolver that yields no stream, like an IOException, makes this return null.
            if (in == null) return null;
            // Copies in 8192-byte chunks until read reports end of stream with -1.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
            return out.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    public void loadImage() {
        try {
            File file2 = new File(Environment.getExternalStorageDirectory(), ".temp.jpg");
            File file1 = new File(Environment.getExternalStorageDirectory(), ".temp2.jpg");

            // The first file becomes the image shown; the second is decoded only for its size,
            // which sets the crop box.
            Bitmap base = SignatureUtils.getBitmapFromString(file2.getPath(), this);
            Bitmap watermark = SignatureUtils.getBitmapFromString(file1.getPath(), this);

            int baseWidth = base.getWidth();
            int baseHeight = base.getHeight();
            Point baseCenter = new Point(baseWidth / 2, baseHeight / 2);
            int waterMarkWidth = watermark.getWidth();
            int waterMarkHeight = watermark.getHeight();

            // Centres the box on the base image, e.g. a 1000x800 base and a 300x201 second image
            // give centre (500,400) and box (350,300)-(650,500); integer halving drops the odd
            // pixel, so the box is 200 tall.
            int left = baseCenter.x - waterMarkWidth / 2;
            int top = baseCenter.y - waterMarkHeight / 2;
            int right = baseCenter.x + waterMarkWidth / 2;
            int bottom = baseCenter.y + waterMarkHeight / 2;
            Rect rect = new Rect(left, top, right, bottom);

            cropView.setImageBitmap(base);
            cropView.setCropRect(rect);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void findById() {
        cropView = findViewById(R.id.cropImageView);
        backButton = findViewById(R.id.loutBack);
        rotateButton = findViewById(R.id.loutRotate);
        saveButton = findViewById(R.id.loutSave);

        // With auto-zoom off, the view does not zoom in as the crop box is changed.
        cropView.setAutoZoomEnabled(false);
        // Routes the result of getCroppedImageAsync back to onCropImageComplete.
        cropView.setOnCropImageCompleteListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set while paused so the task preview stays hidden.
        if (preference.isAppLock()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        fromBackground = true;
        CDialog.hideKeyboard(SignatureCropActivity.this);
        if (materialDialog != null)
            materialDialog.dismiss();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!preference.isAppLock()) {
            // Cleared on resume only once app lock is off; while it is on the screen stays out of
            // screenshots.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // If the device is locked, the flag stays set and a later resume tries again.
        if (fromBackground && !BiometricUtils.isDeviceLocked(this)) {
            fromBackground = false;
            // The callback stores the dialog in the field so that onPause can dismiss it.
            if (preference != null && preference.isAppLock())
                CDialog.getInstance().askAppLockDialog(SignatureCropActivity.this, (materialDialog, p) -> SignatureCropActivity.this.materialDialog = materialDialog);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtility.freeMemory();
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        Bitmap _bmp = result.getBitmap();
        // A fixed file name, so each crop replaces the last one; the URI is passed back as a
        // string.
        String imagePath = SignatureUtils.saveBitmapToUri(getApplicationContext(), _bmp, "img_crop.png").toString();

        Intent intent = new Intent();
        // The caller reads the result under the "cropped_image" key.
        intent.putExtra("cropped_image", imagePath);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    public String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String result = null;

        // Asks the provider for its file-path column; providers without such a column give no
        // usable path.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            // The first row is read only when moveToFirst finds one; an empty result leaves null.
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(projection[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            // Cleared even when dismiss throws, so later calls skip the stale dialog; exceptions
            // are swallowed.
            progressDialog = null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadingBitmapAsync extends AsyncTask<String, String, Bitmap> {
        String imagePath;

        LoadingBitmapAsync(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the decode starts and stays up until onPostExecute.
            progressDialog = ProgressDialog.show(SignatureCropActivity.this, "", "Processing...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected Bitmap doInBackground(String... voids) {
            Bitmap ret = null;

            // Reads the path from the field set by the constructor, since execute is called with
            // no arguments.
            ret = BitmapUtils.resizeBitmap(imagePath, SignatureCropActivity.this);

            return ret;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread, so the view can be updated directly before the dialog is
            // dismissed.
            cropView.setImageBitmap(bitmap);
            dismissProgressDialog();
        }
    }

}
