/*
 * Receives a single PDF through ACTION_VIEW or ACTION_SEND, waits for the app lock dialog and
 * storage permissions, and resolves the URI to a file path. Paths from RealPathUtil or a
 * non-content URI pass the app-private check in setSharedData. Content URIs that cannot be
 * resolved are copied by DownloadImageTask and go straight to setData. setData asks for a password
 * when the PDF is encrypted. startExtraction then runs PdfToImages on the thread pool behind a
 * progress bar sized to the page count, and opens NoteGroupActivity with the created group. Every
 * failure shows a toast and finishes.
 */
package vi.pdfscanner.activity.fromShare;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.interfaces.AppLockListener;
import vi.pdfscanner.interfaces.ExtractImagesListener;
import vi.pdfscanner.interfaces.OnDownloadCompleteListener;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.DownloadImageTask;
import vi.pdfscanner.utils.PDFUtils;
import vi.pdfscanner.utils.PdfToImages;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.RealPathUtil;

public class PdfExtractionActivity extends AppCompatActivity {

    /**
     * Created in extractionStarted and dismissed in onDestroy; null until extraction starts.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so onRequestPermissionsResult can resume startProcess with the launch intent's action
     * and type.
     */
    private Intent intent;
    private String action;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below Android 5.0 the share is refused, and the method returns before the intent is read
        // or the lock dialog is shown.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(this, getResources().getString(R.string.Not_Supported_SDK), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        intent = getIntent();
        action = intent.getAction();
        type = intent.getType();

        // With app lock on, onDone continues as the unlocked branch does and onCancel finishes
        // without handling the file.
        if (new Preference(this).isAppLock()) {
            CDialog.getInstance().askAppLockDialog(this, new AppLockListener() {
                @Override
                public void onDone() {
                    run(intent, action, type);
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            run(intent, action, type);
        }
    }

    private void run(Intent intent, String action, String type) {
        // Before Android 6.0 permissions come with installation, so processing starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (hasPermissions(this, permissions))
                requestPermissions(permissions, 1);
            else
                startProcess(intent, action, type);
        } else
            startProcess(intent, action, type);
    }

    /**
     * True means at least one permission is still missing and must be requested; it is false below
     * API 23, when context or permissions is null, or when all are granted.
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

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0], the read permission, decides whether processing resumes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startProcess(intent, action, type);
        } else {
            // A denial with no rationale to show goes to the CDialog permission dialog; an empty
            // result array simply finishes.
            if (grantResults.length > 0 && !shouldShowRequestPermissionRationale(permissions[0]))
                CDialog.getInstance().permissionDialog(this, "finish");
            else
                finish();
        }
    }

    public void startProcess(Intent intent, String action, String type) {
        // Both ACTION_VIEW (open with) and ACTION_SEND (share) are accepted. The MIME type only
        // has to start with application/pdf, so a type with trailing parameters still passes; a
        // null type is refused.
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            if (type != null) {
                if (type.startsWith("application/pdf")) {
                    handleSendPdf(intent); // Handle a single PDF being sent
                } else {
                    Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @SuppressLint("SetTextI18n")
    private void handleSendPdf(Intent intent) {
        // ACTION_SEND carries the file in EXTRA_STREAM, while ACTION_VIEW carries it as the intent
        // data, which is why the data URI is the fallback.
        Uri filePath = (Uri) intent
                .getParcelableExtra(Intent.EXTRA_STREAM);

        if (filePath == null) {
            filePath = intent.getData();
            if (filePath == null) {
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // Resolution order is getImagePath, then getImageFilePath, then a copy for content URIs,
        // and finally the URI's own path for other schemes such as file.
        String realPath = RealPathUtil.getInstance().getImagePath(this, filePath);

        if (realPath != null) {
            setSharedData(realPath, filePath);
        } else {
            String realPath2 = RealPathUtil.getInstance().getImageFilePath(this, filePath);
            if (realPath2 != null)
                setSharedData(realPath2, filePath);
            else {
                if (filePath.toString().startsWith("content://")) {
                    // An effectively final copy, needed because filePath is reassigned above and
                    // the anonymous listener may capture only effectively final locals.
                    Uri uri = filePath;
                    new DownloadImageTask(this, filePath, ".pdf", new OnDownloadCompleteListener() {
                        @Override
                        public void onDownload(String path) {
                            // Downloaded copies go straight to setData, so the app-private check
                            // applies only to resolved or file-scheme paths.
                            setData(path, uri);
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(PdfExtractionActivity.this, "error", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else setSharedData(filePath.getPath(), filePath);
            }
        }
    }

    private void setSharedData(String path, Uri uri) {
        // Any path inside the app's own data directory is refused with a toast; every other path
        // continues to setData.
        if (isAppPrivateFile(path)) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
        } else
            setData(path, uri);
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * A null path counts as not private, and a failure to canonicalise counts as private. Example
     * with dataDir "/d/app": "/d/app/files/../x.pdf" becomes "/d/app/x.pdf" and matches.
     * "/d/app2/x.pdf" does not match, because the test appends the separator.
     */
    private boolean isAppPrivateFile(String path) {
        if (path == null)
            return false;
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @SuppressLint("SetTextI18n")
    private void setData(String path, Uri uri) {
        // An encrypted PDF waits for the password dialog before extraction. The entered password
        // then goes to both the page count and PdfToImages; unencrypted files pass null.
        if (PDFUtils.isPDFEncrypted(path)) {
            CDialog.getInstance().passwordDialog(PdfExtractionActivity.this, path, true, (dialog, password) -> {
                dialog.dismiss();
                startExtraction(password, path, uri);
            });
            return;
        }
        startExtraction(null, path, uri);
    }

    private void startExtraction(String password, String path, Uri uri) {
        PdfToImages adapter = new PdfToImages(PdfExtractionActivity.this, password, path, uri, new ExtractImagesListener() {
            @Override
            public void extractionStarted() {
                progressDialog = new ProgressDialog(PdfExtractionActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The page count is read with the same password, so the bar's maximum is the
                // number of pages PdfToImages works through.
                progressDialog.setMax(PDFUtils.getPdfPagesCount(PdfExtractionActivity.this, path, password));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onProgressUpdate(int progress) {
                progressDialog.setIndeterminate(false);
                progressDialog.setProgress(progress);
            }

            @Override
            public void onError() {
                Toast.makeText(PdfExtractionActivity.this, "error", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(NoteGroup noteGroup) {
                Intent noteGroupActivityIntent = new Intent(PdfExtractionActivity.this, NoteGroupActivity.class);
                // The group is passed by its id under the key "NoteGroup", the simple class name,
                // plus a flag marking the launch as coming from outside.
                noteGroupActivityIntent.putExtra(NoteGroup.class.getSimpleName(), noteGroup.id);
                noteGroupActivityIntent.putExtra("FromOutside", true);
                // Request code 4660 is the one matched in onActivityResult.
                startActivityForResult(noteGroupActivityIntent, 4660);
            }
        });
        adapter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This activity stays under NoteGroupActivity and finishes only when that returns
        // RESULT_OK with no data intent; any other result leaves it open.
        if (requestCode == 4660 && resultCode == Activity.RESULT_OK && data == null)
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so the progress window does not outlive the activity; null when extraction
        // never started.
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
