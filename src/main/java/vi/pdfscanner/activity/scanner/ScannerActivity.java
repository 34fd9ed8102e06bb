/*
 * Hosts the crop screen. It builds a ScannerController that loads the image, binds the selection,
 * rotate and confirm buttons to it, and forwards back presses and FilterActivity results to the
 * same controller. It also applies the app-lock preference: it marks the window secure and shows
 * the lock dialog when the activity comes back from the background.
 */
package vi.pdfscanner.activity.scanner;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import vi.pdfscanner.R;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;

public class ScannerActivity extends AppCompatActivity {
    private ScannerController scannerController;
    private Preference preference;
    /**
     * Set in onPause and cleared in onActivityResult and onResume. Because onActivityResult runs
     * before onResume, returning from FilterActivity does not show the lock prompt; only a real
     * trip to the background does.
     */
    private boolean fromBackground = false;
    /**
     * Holds the dialog handed back by askAppLockDialog so that onPause can dismiss it.
     */
    private Dialog materialDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        AppUtility.freeMemory();
        initView();
    }

    private void initView() {
        preference = new Preference(this);
        if (preference.isAppLock()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The controller looks up its views through the activity, so it must be built after
        // setContentView.
        scannerController = new ScannerController(this);
        scannerController.loadImage();
        findViewById(R.id.loutSelection).setOnClickListener(view -> scannerController.loutSelection());
        findViewById(R.id.rotate_left_ib).setOnClickListener(view -> scannerController.rotateLeft());
        findViewById(R.id.rotate_right_ib).setOnClickListener(view -> scannerController.rotateRight());
        findViewById(R.id.ok_ib).setOnClickListener(view -> scannerController.applyCrop());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtility.freeMemory();
    }

    @Override
    public void onBackPressed() {
        scannerController.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        fromBackground = true;
        CDialog.hideKeyboard(this);
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt is also skipped while the device itself is locked.
        if (!fromBackground || BiometricUtils.isDeviceLocked(this)) return;
        fromBackground = false;
        if (preference != null) {
            if (preference.isAppLock()) {
                CDialog.getInstance().askAppLockDialog(this, (dialog, message) -> materialDialog = dialog);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fromBackground = false;
        // 8224 is the request code that openFilterActivity uses. Cancelling the filter screen
        // closes this one too, while OK hands the point list back to the controller.
        if (requestCode == 8224 && resultCode == RESULT_CANCELED) {
            finish();
        }
        if (requestCode == 8224 && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<String> pointArray = data.getStringArrayListExtra("pointArray");
                int currentSelectedPoint = data.getIntExtra("currentSelectedPoint", 0);
                if (pointArray != null)
                    scannerController.onActivityResult(pointArray, currentSelectedPoint);
            }
        }
    }
}
