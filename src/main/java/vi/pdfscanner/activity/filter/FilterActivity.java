/*
 * Hosts the photo filter screen: FilterController loads, rotates and filters the image, while the
 * activity owns the views and the brightness panel. When the controller calls onNotify(true) the
 * filter list is swapped for a panel where one seekbar edits contrast, brightness or details in
 * turn. Each change maps the three 0–100 progress values through range() and sends them to the
 * controller as a live preview; Done commits them with setBrightBitmap and Cancel discards them
 * with cancelBrightBitmap. On returning from the background it may ask for the app lock again.
 */
package vi.pdfscanner.activity.filter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import vi.pdfscanner.R;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.views.OneWaySeekBar;

public class FilterActivity extends AppCompatActivity implements FilterController.FilterControllerListener {
    // Global Objects
    private Preference preference;
    private Dialog materialDialog;
    private FilterController filterController;
    /**
     * Selects which progress field the shared seekbar writes; must be one of the three strings
     * matched in onProgressChanged.
     */
    String currentMode = "contrast";
    private boolean fromBackground = false;
    /**
     * Defaults 50, 50 and 100 map through range() to contrast 1.0, brightness 0 and details 0.
     */
    private int progress_contrast = 50;
    private int progress_brightness = 50;
    private int progress_details = 100;


    private LinearLayout recycler_ly, seekbar_ly, filter_ly, brightness_ly;
    private TextView tv_contrast, tv_brightness, tv_details, tv_seekbar_count;
    private ImageView ic_contrast, ic_brightness, ic_details;
    private OneWaySeekBar seekbar;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_filter);
        // init

        AppUtility.freeMemory();
        // Views must be bound before the controller is created and the seekbar listener is set,
        // since both can touch these fields.
        findByID();

        preference = new Preference(this);
        // With app lock on, FLAG_SECURE blocks screenshots and hides the screen content in the
        // recent-apps preview.
        if (preference.isAppLock())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);//Prevents screenshots
        filterController = new FilterController(FilterActivity.this, preference, this);
        filterController.loadImage();

        findViewById(R.id.rotate_right_ib).setOnClickListener(v -> {
            filterController.rotatePhoto();
        });
        findViewById(R.id.ok_ib).setOnClickListener(v -> {
            filterController.onOkButtonClicked();
        });

        // Brightness adjustment
        findViewById(R.id.loutCancel).setOnClickListener(view -> {
            onNotify(false);
        });

        findViewById(R.id.loutDone).setOnClickListener(view -> {
            onNotify(false);
        });

        findViewById(R.id.loutContrast).setOnClickListener(view -> {
            currentMode = "contrast";
            notifySeekbarProgress(progress_contrast);
            notifyIcon(ic_contrast, tv_contrast);

        });

        findViewById(R.id.loutBrightness).setOnClickListener(view -> {
            currentMode = "brightness";
            notifySeekbarProgress(progress_brightness);
            notifyIcon(ic_brightness, tv_brightness);
        });

        findViewById(R.id.loutDetails).setOnClickListener(view -> {
            currentMode = "details";
            notifySeekbarProgress(progress_details);
            notifyIcon(ic_details, tv_details);
        });

        findViewById(R.id.loutCancel).setOnClickListener(view -> {
            filterController.cancelBrightBitmap();
            onNotify(false);
        });

        // Commits the same three mapped values the live preview last used, then returns to the
        // filter list.
        findViewById(R.id.loutDone).setOnClickListener(view -> {
            filterController.setBrightBitmap(range(progress_contrast, 0.5f, 1.5f), range(progress_brightness, -0.5f, 0.5f), range(progress_details, -1f, 0f));
            onNotify(false);
        });


        seekbar.setOnSeekBarChangeListener(new OneWaySeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking() {

            }

            @Override
            public void onProgressChanged(OneWaySeekBar seekbar, int progress) {
                tv_seekbar_count.setText(progress + "");

                // An unmatched mode leaves all three values unchanged, but the preview below is
                // still recomputed.
                switch (currentMode) {
                    case "contrast":
                        progress_contrast = progress;
                        break;
                    case "brightness":
                        progress_brightness = progress;
                        break;
                    case "details":
                        progress_details = progress;
                        break;
                }

                // Every drag step resends all three values, not just the edited one, so the
                // preview always reflects the full current state.
                filterController.changeBitmapBrightness(range(progress_contrast, 0.5f, 1.5f), range(progress_brightness, -0.5f, 0.5f), range(progress_details, -1f, 0f));
            }

            @Override
            public void onStopTracking(OneWaySeekBar seekbar, int progress) {

            }
        });

    }

    /**
     * Whitens all three icons and labels first so only the chosen pair ends up blue.
     */
    private void notifyIcon(@NonNull ImageView iv, @NonNull TextView tv) {
        ic_contrast.setColorFilter(ContextCompat.getColor(this, R.color.white));
        ic_brightness.setColorFilter(ContextCompat.getColor(this, R.color.white));
        ic_details.setColorFilter(ContextCompat.getColor(this, R.color.white));

        tv_contrast.setTextColor(ContextCompat.getColor(this, R.color.white));
        tv_brightness.setTextColor(ContextCompat.getColor(this, R.color.white));
        tv_details.setTextColor(ContextCompat.getColor(this, R.color.white));

        iv.setColorFilter(ContextCompat.getColor(this, R.color.blue));
        tv.setTextColor(ContextCompat.getColor(this, R.color.blue));
    }

    private void notifySeekbarProgress(int progress) {
        // Moves the shared seekbar to the stored value of the newly picked mode and shows it as
        // text.
        seekbar.setProgress(progress);
        tv_seekbar_count.setText(String.valueOf(progress));
    }

    private void findByID() {
        ic_contrast = findViewById(R.id.ic_contrast);
        ic_brightness = findViewById(R.id.ic_brightness);
        ic_details = findViewById(R.id.ic_details);
        tv_contrast = findViewById(R.id.tv_contrast);
        tv_brightness = findViewById(R.id.tv_brightness);
        tv_details = findViewById(R.id.tv_details);
        recycler_ly = findViewById(R.id.recycler_ly);
        seekbar_ly = findViewById(R.id.seekbar_ly);
        filter_ly = findViewById(R.id.filter_ly);
        brightness_ly = findViewById(R.id.brightness_ly);
        tv_seekbar_count = findViewById(R.id.tv_seekbar_count);
        seekbar = findViewById(R.id.seekbar);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks a trip to the background so onResume knows to ask for the app lock.
        fromBackground = true;
        CDialog.hideKeyboard(this);
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks only once per return and only if the device itself is not locked; the dialog is
        // kept so onPause can dismiss it.
        if (fromBackground && !BiometricUtils.isDeviceLocked(this)) {
            fromBackground = false;
            if (preference != null && preference.isAppLock()) {
                CDialog.getInstance().askAppLockDialog(FilterActivity.this, (materialDialog1, dialogAction) ->
                        materialDialog = materialDialog1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtility.freeMemory();
    }

    @Override
    public void onBackPressed() {
        // With the brightness panel open, Back just closes it through onNotify(false), without
        // calling cancelBrightBitmap; otherwise the controller handles Back.
        if (seekbar_ly.getVisibility() == LinearLayout.VISIBLE) {
            onNotify(false);
        } else {
            filterController.onBackPressed();
        }
    }

    @Override
    public void onNotify(boolean isBrightness) {
        if (isBrightness) {
            recycler_ly.setVisibility(LinearLayout.GONE);
            filter_ly.setVisibility(LinearLayout.GONE);
            seekbar_ly.setVisibility(LinearLayout.VISIBLE);
            brightness_ly.setVisibility(LinearLayout.VISIBLE);

            // reset
            currentMode = "contrast";
            notifyIcon(ic_contrast, tv_contrast);
            progress_contrast = 50;
            progress_brightness = 50;
            progress_details = 100;

            notifySeekbarProgress(progress_contrast);
        } else {
            recycler_ly.setVisibility(LinearLayout.VISIBLE);
            filter_ly.setVisibility(LinearLayout.VISIBLE);
            seekbar_ly.setVisibility(LinearLayout.GONE);
            brightness_ly.setVisibility(LinearLayout.GONE);
        }
    }


    private float range(int percentage, float start, float end) {
        // Maps a 0–100 percentage linearly onto start..end, e.g. range(25, 0.5f, 1.5f) = 1.0 × 25
        // / 100 + 0.5 = 0.75; inputs outside 0–100 give values outside the range.
        return (end - start) * percentage / 100.0f + start;
    }

}
