/*
 * Receives one shared image (ACTION_SEND with an image/ type), waits for the app lock dialog and
 * storage permissions, and turns the EXTRA_STREAM URI into a local file path. Resolved and
 * file-scheme paths pass the app-private check in setSharedData. Unresolved content URIs are
 * copied by DownloadImageTask and used only if the copy decodes as a bitmap. setData then copies
 * the image into the originals folder and opens ScannerActivity with both paths. Every failure
 * shows a toast and finishes.
 */
package vi.pdfscanner.activity.fromShare;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;

import vi.pdfscanner.utils.BitmapUtils;

import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.interfaces.AppLockListener;
import vi.pdfscanner.interfaces.OnDownloadCompleteListener;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.DateTimeUtils;
import vi.pdfscanner.utils.DownloadImageTask;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.RealPathUtil;

public class SingleImageActivity extends AppCompatActivity {

    /**
     * Captured in onCreate so the permission callback can resume startProcess with the original
     * share.
     */
    private Intent intent;
    private String action;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        action = intent.getAction();
        type = intent.getType();

        // With app lock on, processing waits for the dialog: onDone runs the normal flow and
        // onCancel finishes.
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
        // Before Android 6.0 permissions are granted at install time, so processing starts at
        // once.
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
     * Returns true when any permission is missing, meaning a request is needed. It returns false
     * when all are granted, below API 23, or when context or permissions is null.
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
        // Only the first result, the read permission, decides whether the share is processed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startProcess(intent, action, type);
        } else {
            // Without a rationale to show, the denial opens the CDialog permission dialog; an
            // empty result array finishes.
            if (grantResults.length > 0 && !shouldShowRequestPermissionRationale(permissions[0]))
                CDialog.getInstance().permissionDialog(this, "finish");
            else
                finish();
        }
    }

    public void startProcess(Intent intent, String action, String type) {
        // Only ACTION_SEND with a type starting with "image/" is accepted; a null type or any
        // other action is refused.
        if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
            handleSendImage(intent); // Handle single image being sent
        } else {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @SuppressLint("SetTextI18n")
    private void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {

            // Resolution order is getImagePath, then getImageFilePath, then a copy for content
            // URIs, and last the URI's own path for other schemes.
            String realPath = RealPathUtil.getInstance().getImagePath(this, imageUri);
            if (realPath != null)
                setSharedData(realPath);
            else {
                String realPath2 = RealPathUtil.getInstance().getImageFilePath(this, imageUri);
                if (realPath2 != null) {
                    setSharedData(realPath2);
                } else {
                    if (imageUri.toString().startsWith("content://")) {
                        new DownloadImageTask(this, imageUri, ".jpg", new OnDownloadCompleteListener() {
                            @Override
                            public void onDownload(String path) {
                                // The downloaded copy is used only if BitmapUtils can decode it.
                                // It also skips setSharedData, going straight to setData.
                                Bitmap bitmap = BitmapUtils.getBitmap(path);
                                if (bitmap == null) {
                                    Toast.makeText(SingleImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else
                                    setData(path);

                            }

                            @Override
                            public void onError() {
                                Toast.makeText(SingleImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else
                        setSharedData(imageUri.getPath());
                }
            }

        } else {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setSharedData(String path) {
        // Paths inside the app's data directory are refused; all others continue to setData.
        if (isAppPrivateFile(path)) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
        } else
            setData(path);
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. Null counts as not
     * private, and an IOException counts as private. Example with dataDir "/d/app":
     * "/d/app/x/../y.jpg" becomes "/d/app/y.jpg" and matches. "/d/app2/y.jpg" does not match,
     * thanks to the added separator.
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

    private void setData(String path) {
        // The source is first copied to a timestamped .jpg in the originals folder.
        // ScannerActivity receives that copy as "originPicturePath" and the source as "path".
        File originFile = AppUtility.getOutputMediaFile(Const.FOLDERS.ORIGINAL_ROOT_PATH, Const.fileName + DateTimeUtils.getTimeStamp() + ".jpg");
        try {
            // If the copy throws, ScannerActivity is not started and the activity finishes after a
            // toast.
            AppUtility.copyFile(new File(path), originFile);

            Intent intent = new Intent(this, ScannerActivity.class);
            intent.putExtra("originPicturePath", originFile.getPath());
            intent.putExtra("path", path);
            intent.putExtra("inputType", "gallery");
            startActivity(intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();

            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
