/*
 * Shows the settings screen, which swaps between a main list, a security panel and a scan panel
 * inside one layout, with the header text following whichever panel is visible. onCreate builds
 * one Preference and hands it to the security and scan controllers, which wire their own rows,
 * while this activity handles the page-size label, the share and info links, and back navigation.
 * The app-lock prompt depends on a flag set in onPause and cleared in onActivityResult or
 * onResume, so it appears after coming back from the background but not after returning from the
 * page-size picker. On leaving, RESULT_OK is set when folder password protection was removed.
 */
package vi.pdfscanner.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import vi.pdfscanner.PDFGridCreator.Activity.PDFPageSizeActivity;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.note.HomeController;
import vi.pdfscanner.activity.setting.controllers.ScanController;
import vi.pdfscanner.activity.setting.controllers.SecurityController;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;

public class SettingActivity extends AppCompatActivity {

    private TextView tv_header, tvAppVersion;
    private LinearLayout layout_setting;
    private RelativeLayout layout_security, layout_scan;
    private SecurityController securityController;
    private Dialog materialDialog;
    private TextView txtPageSize;
    private Preference preference;
    /**
     * Fallback page-size label, used whenever the stored "getPageSizeSingle" value is null.
     */
    private final String getPageSize = "A4";
    /**
     * True from onPause until onResume has run its app-lock check; onActivityResult clears it so
     * returning from a screen this activity opened does not trigger the prompt.
     */
    private boolean fromBackground=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // findByID must run first because it creates preference, which the next line reads.
        findByID();
        if(preference.isAppLock()){
            // With app lock on, FLAG_SECURE keeps the window content out of screenshots and the
            // recent-apps preview.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

           /*  GET PAGE SIZE FROM SHARE PREFERENCE  */
        if (preference.getString("getPageSizeSingle") != null) {
            txtPageSize.setText(preference.getString("getPageSizeSingle"));
        } else {
            txtPageSize.setText(getPageSize);
        }


        Intent intent = getIntent();
        // A caller can pass "passReq" as true to open straight on the security panel; when the
        // extra is absent it defaults to false and the main list shows.
        boolean passReq = intent.getBooleanExtra("passReq", false);
        if (passReq) {
            securityLayout();
        }


        findViewById(R.id.loutBack).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.loutPdfSize).setOnClickListener(v -> {
            // Request code 101 is matched in onActivityResult, where the label is refreshed.
            startActivityForResult(new Intent(this, PDFPageSizeActivity.class).putExtra("frameSize", 0), 101);
        });

        findViewById(R.id.loutSecurity).setOnClickListener(v -> {
            securityLayout();
        });
        findViewById(R.id.loutScan).setOnClickListener(v -> {
            scanLayout();
        });

        // The share, more-apps, rate and policy rows hand this activity to HomeController static
        // helpers.
        findViewById(R.id.lout_fnd).setOnClickListener(v -> HomeController.onShareApp(this));

        findViewById(R.id.loutMoreApps).setOnClickListener(v -> HomeController.onMoreApp(this));

        findViewById(R.id.loutRateUs).setOnClickListener(v -> HomeController.onRateUs(this));

        findViewById(R.id.loutPolicy).setOnClickListener(v -> HomeController.onPrivacyPolicy(this));

        tvAppVersion.setText("4.0.4");
    }

    /**
     * Hides the main list and shows one sub-panel; onBackPressed reverses this, and scanLayout
     * below follows the same pattern.
     */
    private void securityLayout() {
        layout_setting.setVisibility(View.GONE);
        layout_security.setVisibility(View.VISIBLE);
        tv_header.setText(getResources().getString(R.string.security));
    }

    private void scanLayout() {
        layout_setting.setVisibility(View.GONE);
        layout_scan.setVisibility(View.VISIBLE);
        tv_header.setText(getResources().getString(R.string.scan));
    }

    /**
     * Both controllers find their views through the activity, so this must run after
     * setContentView; the ScanController is not stored because the listeners it registers on the
     * views keep it reachable.
     */
    private void findByID() {
        tv_header = findViewById(R.id.tv_header);
        tvAppVersion = findViewById(R.id.tvAppVersion);
        layout_setting = findViewById(R.id.layout_setting);
        layout_security = findViewById(R.id.layout_security);
        layout_scan = findViewById(R.id.layout_scan);

        txtPageSize = findViewById(R.id.txtPageSize);

        preference = new Preference(this);
        securityController = new SecurityController(this, preference);
        new ScanController(this, preference);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so clearing the flag here stops the pause caused
        // by opening the picker from counting as a trip to the background.
        fromBackground = false;
        switch (requestCode) {
            case 101:
                // Only result code 105 from the picker refreshes the label, re-reading the
                // preference with the same "A4" fallback.
                if (resultCode == 105) {
                    if (preference.getString("getPageSizeSingle") != null) {
                        txtPageSize.setText(preference.getString("getPageSizeSingle"));
                    } else {
                        txtPageSize.setText(getPageSize);
                    }
                }
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Marks that the screen left the foreground so the next onResume asks for the app lock.
        fromBackground = true;
        boolean locked=BiometricUtils.isDeviceLocked(this);
        CDialog.hideKeyboard(this);
        if (materialDialog != null) {
            // Closes any app-lock dialog kept by onResume so it does not stay over the screen.
            materialDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume after onCreate the flag is still false, so no prompt appears at
        // launch.
        if(fromBackground){
            boolean locked=BiometricUtils.isDeviceLocked(this);
            // While isDeviceLocked reports true the flag stays set, and the check is retried on a
            // later resume.
            if(!locked){
                fromBackground = false;
                if (preference != null && preference.isAppLock()) {
                    CDialog.getInstance().askAppLockDialog(this, (materialDialog, which) -> {
                        // Keeps the dialog handed to the callback so onPause can dismiss it.
                        SettingActivity.this.materialDialog = materialDialog;
                    });
                }
            }
        }

        if(securityController!=null){
            // Re-syncs the Touch ID switch on every resume, including after the user returns from
            // the fingerprint settings opened by SecurityController.
            securityController.notifyTouchId();
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open sub-panel and restores the main list with the "settings"
        // header; only from the main list does it leave the screen.
        if (layout_security.getVisibility() == View.VISIBLE) {
            layout_security.setVisibility(View.GONE);
            layout_setting.setVisibility(View.VISIBLE);
            tv_header.setText(getResources().getString(R.string.settings));
        } else if (layout_scan.getVisibility() == View.VISIBLE) {
            layout_scan.setVisibility(View.GONE);
            layout_setting.setVisibility(View.VISIBLE);
            tv_header.setText(getResources().getString(R.string.settings));
        } else {
            // After folder protection was removed, finish with RESULT_OK so the caller can react;
            // otherwise use the default back handling.
            if (securityController.getRemoveLock()) {
                setResult(RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }
}
