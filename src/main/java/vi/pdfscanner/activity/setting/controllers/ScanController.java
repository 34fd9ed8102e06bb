/*
 * Binds the scan-settings rows to stored preferences. When built, it loads each switch and the
 * filter label from Preference. After that, a tap on a row flips its switch and writes the new
 * state back under the same key. The switches themselves are disabled, so taps on the rows are the
 * only way these settings change here. The filter row opens a single-choice dialog, and the choice
 * is shown and stored as "filter_name". The constructor finds every view through the activity, so
 * it must run after the activity's layout is set.
 */
package vi.pdfscanner.activity.setting.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vi.pdfscanner.R;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.views.SwitchButton;

public class ScanController {
    private Activity activity;
    private Preference preference;
    private LinearLayout loutAutoCrop, loutFilterMode, loutPreviewMode;
    private LinearLayout loutCameraMode, loutGalleryMode, loutSaveToAlbum;
    private SwitchButton autoCrop_button, preview_btn;
    private SwitchButton camera_button, gallery_button, autoSave_button;
    private TextView tv_filter_name;

    /**
     * Keeps the activity, used to build the filter dialog, and the shared Preference, used to read
     * and write each setting.
     */
    public ScanController(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        loutAutoCrop = activity.findViewById(R.id.loutAutoCrop);
        loutFilterMode = activity.findViewById(R.id.loutFilterMode);
        loutPreviewMode = activity.findViewById(R.id.loutPreviewMode);
        loutCameraMode = activity.findViewById(R.id.loutCameraMode);
        loutGalleryMode = activity.findViewById(R.id.loutGalleryMode);
        loutSaveToAlbum = activity.findViewById(R.id.loutSaveToAlbum);
        autoCrop_button = activity.findViewById(R.id.autoCrop_button);
        preview_btn = activity.findViewById(R.id.preview_btn);
        camera_button = activity.findViewById(R.id.camera_button);
        gallery_button = activity.findViewById(R.id.gallery_button);
        autoSave_button = activity.findViewById(R.id.autoSave_button);
        tv_filter_name = activity.findViewById(R.id.tv_filter_name);

        /*  SetDisable*/
        autoCrop_button.setEnabled(false);
        preview_btn.setEnabled(false);
        camera_button.setEnabled(false);
        gallery_button.setEnabled(false);
        autoSave_button.setEnabled(false);


        // Defaults when nothing is stored: auto crop and preview are on; camera, gallery and
        // auto-save are off.
        autoCrop_button.setChecked(preference.getBoolean("autoCrop", true));
        preview_btn.setChecked(preference.getBoolean("preview_mode", true));
        camera_button.setChecked(preference.getBoolean("camera_mode", false));
        gallery_button.setChecked(preference.getBoolean("gallery_mode", false));
        autoSave_button.setChecked(preference.getBoolean("autoSave_mode", false));

        // "Original" is shown until a filter has been chosen.
        tv_filter_name.setText(preference.getString("filter_name", "Original"));
        performClicks();
    }

    /**
     * Each toggle row inverts its switch and then stores isChecked() under its key, so after a tap
     * the stored value matches what is shown.
     */
    private void performClicks() {
        loutAutoCrop.setOnClickListener(view -> {
            autoCrop_button.setChecked(!autoCrop_button.isChecked());
            preference.setBoolean("autoCrop", autoCrop_button.isChecked());
        });

        loutFilterMode.setOnClickListener(view -> showFilterDialog());

        loutPreviewMode.setOnClickListener(view -> {
            preview_btn.setChecked(!preview_btn.isChecked());
            preference.setBoolean("preview_mode", preview_btn.isChecked());
        });

        loutCameraMode.setOnClickListener(view -> {
            camera_button.setChecked(!camera_button.isChecked());
            preference.setBoolean("camera_mode", camera_button.isChecked());
        });

        loutGalleryMode.setOnClickListener(view -> {
            gallery_button.setChecked(!gallery_button.isChecked());
            preference.setBoolean("gallery_mode", gallery_button.isChecked());
        });

        loutSaveToAlbum.setOnClickListener(view -> {
            autoSave_button.setChecked(!autoSave_button.isChecked());
            preference.setBoolean("autoSave_mode", autoSave_button.isChecked());
        });
    }

    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Enhance Mode");
        // The order of these names fixes the dialog indices; the listener maps its index i back to
        // a name through colors_list.
        String[] colornames = {"Original", "Auto", "Light", "Scan", "Xerox", "Sharpen", "Enhance", "Dark"};
        final List<String> colors_list = new ArrayList<>(Arrays.asList(colornames));
        // Preselects the stored filter, e.g. "Xerox" gives index 4; indexOf returns -1 for a name
        // not in the array, which leaves no item checked.
        builder.setSingleChoiceItems(
                colornames,
                colors_list.indexOf(preference.getString("filter_name", "Original")),
                (dialogInterface, i) -> {
                    // A pick is saved at once and the dialog closes, with no confirm button.
                    String SelectedFilterName = colors_list.get(i);
                    tv_filter_name.setText(SelectedFilterName);
                    preference.setString("filter_name", SelectedFilterName);
                    dialogInterface.dismiss();
                });
        AlertDialog alert = builder.create();
        // Tapping outside closes the dialog and leaves the stored filter unchanged.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
}
