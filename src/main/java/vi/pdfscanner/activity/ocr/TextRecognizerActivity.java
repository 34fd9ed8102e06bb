/*
 * Shows text recognized from a scanned page image in an editable field, with copy, share and
 * re-run actions. On start it shows a cached .txt result for the given name if one exists.
 * Otherwise a background task loads a resized bitmap from the path extra, and the Firebase cloud
 * recognizer runs on it. The joined block text is then shown and written to a .txt file once
 * storage permission is held. The loading and recognition steps share one progress dialog through
 * startDialog and dismissDialog, and after a pause the screen prompts for the app lock when the
 * preference enables it.
 */
package vi.pdfscanner.activity.ocr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionCloudTextRecognizerOptions;
import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import vi.pdfscanner.R;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;

public class TextRecognizerActivity extends AppCompatActivity {
    private EditText edt_result;
    /**
     * Path of the source image and base name of the cached text file, both read from the launching
     * intent's extras.
     */
    private String path,ocr_name;
    private ProgressDialog progressDialog;
    /**
     * Set by LoadingBitmapAsync on a worker thread and reused by reRecognize so a repeat run skips
     * reloading; it stays null when cached text was shown.
     */
    private Bitmap bitmap;
    /**
     * Last dialog handed back by askAppLockDialog, kept so onPause can dismiss it.
     */
    private Dialog materialDialog;
    private Preference preference;
    /**
     * Set in onPause and cleared once onResume has handled it or when a launched activity returns
     * a result, so the lock prompt only follows a real trip away from the screen.
     */
    private boolean fromBackground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_recognizer);

        findByID();

        path = getIntent().getStringExtra("path");
        ocr_name = getIntent().getStringExtra("name");

        // Cache check: an existing text file for this name is shown as it is and recognition is
        // skipped; otherwise the image is loaded and recognized.
        String filename = Note.getOcrPath(ocr_name + ".txt").getPath();
        assert filename != null;
        File mFile = new File(filename);

        if (mFile.exists()) {
            readOcrFromStorage(filename);
        } else {
            new LoadingBitmapAsync(path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        findViewById(R.id.back_ib).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.loutTextRec).setOnClickListener(v -> reRecognize());
        findViewById(R.id.loutCopy).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The clipboard gets whatever is in the field now, including the user's edits, not the
            // raw recognition output.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", edt_result.getText().toString()));
            Toast.makeText(TextRecognizerActivity.this, "Text copied", Toast.LENGTH_SHORT).show();
        });
        //share
        findViewById(R.id.loutShare).setOnClickListener(v -> {
            // A plain-text send intent wrapped in a chooser, so the user picks the target app each
            // time.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, edt_result.getText().toString());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Using..."));
        });
    }

    /**
     * Clears the field and recognizes again. It reuses the loaded bitmap when there is one, and
     * loads it from path when only the path is known, as in the cached-text case. Otherwise it
     * shows an alert whose confirm closes the screen.
     */
    private void reRecognize() {
        edt_result.setText(null);
        if (bitmap != null) {
            runCloudTextRecognition();
        } else if (path != null) {
            new LoadingBitmapAsync(path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            CDialog.getInstance().alertDialog(this, (dialog, which) -> {
                dialog.dismiss();
                onBackPressed();
            });
        }
    }

    /**
     * Reads the file line by line and appends a newline after each, so the shown text always ends
     * with one: a file holding "ab\ncd" shows as "ab\ncd\n". On an IOException, the lines read so
     * far, possibly none, are still put in the field.
     */
    private void readOcrFromStorage(String ocrPath) {
        File file = new File(ocrPath);
        //Read text from file
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        edt_result.setText(text);
    }

    /**
     * Loads and resizes the bitmap off the main thread. The string result is only a flag: "true"
     * on success and null when any exception was thrown. The varargs argument is unused because
     * the path comes from the constructor.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadingBitmapAsync extends AsyncTask<String, String, String> {
        String path;

        LoadingBitmapAsync(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here stays up into recognition, which reuses it instead of opening
            // a second one.
            startDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Writes the activity's bitmap field from the worker thread; onPostExecute reads
                // it back on the main thread.
                bitmap = BitmapUtils.resizeBitmap(path, TextRecognizerActivity.this);
                return "true";
            } catch (Exception ignore) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Recognition runs only when loading reported success and produced a bitmap; otherwise
            // an alert is shown and the dialog closed, and the screen stays open.
            if (s != null && bitmap != null) {
                runCloudTextRecognition();
            } else {
                CDialog.getInstance().alertDialog(TextRecognizerActivity.this, (dialog, which) -> dialog.dismiss());
                dismissDialog();
            }
        }
    }

    private void findByID() {
        edt_result = findViewById(R.id.edt_result);
        preference = new Preference(TextRecognizerActivity.this);
    }

    /**
     * Needs a non-null bitmap. It uses the cloud dense model, so results arrive asynchronously
     * through the listeners; a failure shows an internet notice whose confirm closes the screen.
     */
    private void runCloudTextRecognition() {
        startDialog();

        FirebaseVisionCloudTextRecognizerOptions options =
                new FirebaseVisionCloudTextRecognizerOptions.Builder()
                        .setModelType(FirebaseVisionCloudTextRecognizerOptions.DENSE_MODEL)
                        .build();
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        FirebaseVision.getInstance().getCloudTextRecognizer(options)
                .processImage(image)
                .addOnSuccessListener(this::processTextRecognitionResult)
                .addOnFailureListener(
                        e -> {
                            CDialog.getInstance().alertDialog(TextRecognizerActivity.this, "Notice", "Make sure you are connected to internet.", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });

                            dismissDialog();
                            e.printStackTrace();
                        });
    }

    /**
     * Joins the text of every block with no separator, so blocks "Total" and "12.50" become
     * "Total12.50". When there are zero blocks, it shows a notice whose confirm closes the screen,
     * and nothing is saved.
     */
    private void processTextRecognitionResult(FirebaseVisionText texts) {
        edt_result.setText(null);
        if (texts.getTextBlocks().size() == 0) {
            CDialog.getInstance().alertDialog(this, "Notice", "No Text Found.", (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
            dismissDialog();
            return;
        } else {
            StringBuilder result = new StringBuilder();

            for (FirebaseVisionText.TextBlock block : texts.getTextBlocks()) {
                result.append(block.getText());
            }

            edt_result.setText(result);

            // Below Android M, permissions are granted at install time, so the file is saved right
            // away. From M on, it is saved now only when both storage permissions are held, and
            // otherwise after onRequestPermissionsResult grants them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // hasPermissions returns true when a permission is still missing
                String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!hasPermissions(TextRecognizerActivity.this, storage)) {
                    saveFile(edt_result);
                } else {
                    requestPermissions(storage, 1);
                }
            } else {
                saveFile(edt_result);
            }

            dismissDialog();


        }
    }


    /**
     * Writes the field's current text, encoded with the platform default charset, to the OCR file
     * for ocr_name, replacing any earlier content; write errors are only logged.
     */
    private void saveFile(EditText text) {
        File file = AppUtility.getOutputMediaFile(Const.FOLDERS.OCR_ROOT_PATH, Const.ocrPath + ocr_name + ".txt");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            String srt = text.getText().toString();
            byte[] textAsBytes = srt.getBytes();
            fileOutputStream.write(textAsBytes);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as one listed permission is not granted. Below M, or with a null
     * context or array, it returns false, so nothing is reported missing.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first grant result decides. A grant saves the text. A denial with no rationale to
     * show, which Android reports after the user chose not to be asked again, opens the permission
     * dialog, and any other denial closes the screen. An empty result array, as on a cancelled
     * request, is ignored.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) return;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveFile(edt_result);
        } else {
            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                CDialog.getInstance().permissionDialog(TextRecognizerActivity.this, "finish");
            } else {
                finish();
            }
        }
    }

    /**
     * Creates a non-cancelable dialog only when none is held, so the loading task and the
     * recognizer share one dialog instead of stacking two.
     */
    private void startDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "Processing...");
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Clears the reference after dismissing, so the next startDialog builds a fresh dialog.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        fromBackground = true;
        CDialog.hideKeyboard(TextRecognizerActivity.this);
        if (materialDialog != null)
            materialDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prompts only after a pause and only when the device itself is not locked. While the
        // device is locked the flag stays set, so the prompt waits for a later resume; clearing it
        // first gives at most one prompt per return.
        if (fromBackground && !BiometricUtils.isDeviceLocked(this)) {
            fromBackground = false;
            if (preference != null && preference.isAppLock()) {
                CDialog.getInstance().askAppLockDialog(TextRecognizerActivity.this, (dialog, which) -> materialDialog = dialog);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so clearing the flag here keeps a return from a
        // launched activity from triggering the lock prompt.
        fromBackground = false;
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                reRecognize();
            }
        }
    }
}
