/*
 * Receives a share of several items, waits for the app lock dialog when it is enabled, and waits
 * for storage permissions. It then hands the shared URIs to GettingMultipleImageTask on the thread
 * pool. The task's listener shows a blocking progress dialog. With the resulting local paths,
 * setAdapter copies a single path to the originals folder and opens ScannerActivity, or opens
 * ScannerViewActivity with several paths. Every failure shows a toast and finishes, and the stored
 * intent fields let the permission callback resume the same share.
 */
package vi.pdfscanner.activity.fromShare;

import android.Manifest;
import android.annotation.SuppressLint;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.interfaces.AppLockListener;
import vi.pdfscanner.interfaces.OnMultipleDownloadCompleteListener;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.DateTimeUtils;
import vi.pdfscanner.utils.GettingMultipleImageTask;
import vi.pdfscanner.utils.Preference;

public class MultipleImageActivity extends AppCompatActivity {

    /**
     * Created in onStarted and dismissed only in onDestroy; it stays null if the task never
     * reports a start, hence the null check there.
     */
    private ProgressDialog progressDialog;
    /**
     * Intent, action and MIME type are captured in onCreate so onRequestPermissionsResult, which
     * receives no intent, can call startProcess with the same values.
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

        // With app lock on, processing waits for the dialog: onDone continues exactly as the
        // unlocked branch does, and onCancel closes the activity without touching the share.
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
        // Before Android 6.0 storage permissions are granted at install time, so nothing is
        // requested and processing starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // hasPermissions returns true when at least one permission is missing, so true here
            // means the user must be asked; request code 1 is not checked in the result callback.
            if (hasPermissions(this, permissions))
                requestPermissions(permissions, 1);
            else
                startProcess(intent, action, type);
        } else
            startProcess(intent, action, type);
    }

    /**
     * Returns true as soon as any listed permission is not granted. It returns false when all are
     * granted, below API 23, or when context or permissions is null. Example: read granted and
     * write denied returns true at the second element.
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
        // Only the first result, the read permission, decides; if it is granted, processing
        // resumes from the stored fields even when write was denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startProcess(intent, action, type);
        } else {
            // A denial with no rationale left to show is treated as final and opens the CDialog
            // permission dialog; an empty result array just finishes.
            if (grantResults.length > 0 && !shouldShowRequestPermissionRationale(permissions[0]))
                CDialog.getInstance().permissionDialog(this, "finish");
            else
                finish();
        }
    }

    public void startProcess(Intent intent, String action, String type) {
        // Accepts only ACTION_SEND_MULTIPLE with a non-null MIME type; the type's value itself is
        // not checked.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            handleSendMultiple(intent); // Handle multiple images being sent
        } else {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @SuppressLint("SetTextI18n")
    void handleSendMultiple(Intent intent) {
        // Null when the sender attached no EXTRA_STREAM list; an empty list is not null and still
        // goes to the task.
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            new GettingMultipleImageTask(this, imageUris, new OnMultipleDownloadCompleteListener() {
                @Override
                public void onStarted() {
                    progressDialog = ProgressDialog.show(MultipleImageActivity.this, "", "Processing..");
                    progressDialog.setCancelable(false);
                }

                @Override
                public void onDownload(ArrayList<String> paths) {
                    // An empty path list is handled like onError: toast and finish.
                    if (paths.size() != 0) {
                        setAdapter(paths);
                    } else {
                        Toast.makeText(MultipleImageActivity.this, "Error", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(MultipleImageActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setAdapter(ArrayList<String> pathArrayList) {
        // One path goes to ScannerActivity with both the originals copy ("originPicturePath") and
        // the task's own path ("path"); two or more go to ScannerViewActivity as a single list
        // extra.
        if (pathArrayList.size() == 1) {
            File originFile = AppUtility.getOutputMediaFile(Const.FOLDERS.ORIGINAL_ROOT_PATH, Const.fileName + DateTimeUtils.getTimeStamp() + ".jpg");
            try {
                // If the copy throws, ScannerActivity is never started and the activity finishes
                // after a toast.
                AppUtility.copyFile(new File(pathArrayList.get(0)), originFile);
                Intent intent = new Intent(this, ScannerActivity.class);
                intent.putExtra("originPicturePath", originFile.getPath());
                intent.putExtra("path", pathArrayList.get(0));
                intent.putExtra("inputType", "gallery");
                startActivity(intent);
                finish();
            } catch (IOException e) {
                e.printStackTrace();

                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Intent intent = new Intent(this, ScannerViewActivity.class);
            intent.putExtra("pathArrayList", pathArrayList);
            intent.putExtra("inputType", "gallery");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity; null when onStarted
        // never ran.
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
