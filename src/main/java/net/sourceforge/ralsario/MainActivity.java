/*
 * Runs camera 0 as a preview on a SurfaceView, saves each shot as a JPEG turned upright by the
 * sensor angle, and hands the saved paths back through setResult. The camera is opened in onResume
 * and released in onPause. The preview starts only once the camera is open and the surface exists,
 * so openCamera and surfaceCreated each start it when the other has already happened. A tap sets
 * busy until onPictureTaken runs, which saves the picture, appends it to pages and then either
 * finishes the screen or restarts the preview. Every change to the mode flags or to pages is
 * followed by updateViews, which recomputes what is shown.
 */
package net.sourceforge.ralsario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivevo.camera.view.CameraException;
import com.mivevo.camera.view.ModulePicker;

import net.sourceforge.ralsario.adapter.FilterAdapter;
import net.sourceforge.ralsario.adapter.GridAdapter;
import net.sourceforge.ralsario.ui.IdCardView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import vi.pdfscanner.adapters.filterAdapter.FilterItem;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.DateTimeUtils;
import vi.pdfscanner.utils.FilterUtils;
import vi.pdfscanner.utils.Preference;

/**
 * The camera screen. Modes: single page, batch, ID card (type Single, ID Card or Passport), retake
 * (one picture, its path returned as a String) and signature (signFlag: the photo goes to
 * /sdcard/.temp.jpg and its framed part to /sdcard/.temp2.jpg for SignatureCropActivity).
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * Saved picture paths in capture order; the first keptPages entries came from the batch
     * review, the rest were taken on this visit.
     */
    private final ArrayList<String> pages = new ArrayList<>();
    /**
     * Entries of pages below this index survive a back press; it is 0 unless the screen was opened
     * in edit mode.
     */
    private int keptPages;
    private Camera camera;
    /**
     * Sensor orientation in degrees, used both to turn the preview and to rotate each saved
     * picture; 0 keeps the camera's bytes unchanged.
     */
    private int rotation;
    private SurfaceHolder holder;
    /**
     * busy drops shutter taps while a capture is pending; surfaceReady is true between
     * surfaceCreated and surfaceDestroyed.
     */
    private boolean signFlag, isRetake, isIdCardMode, batch, busy, surfaceReady;
    private String idTypeName = "Single";
    private String filterName;
    private boolean autoCrop;
    private ModulePicker modulePicker;
    private Button batchButton, doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Intent intent = getIntent();
        signFlag = intent.getBooleanExtra("signFlag", false);
        isRetake = intent.getBooleanExtra("isRetake", false);
        // The default Single is replaced only when the caller sent a type.
        if (intent.getStringExtra("id_type_name") != null) {
            idTypeName = intent.getStringExtra("id_type_name");
        }
        Preference preference = new Preference(this);
        filterName = preference.getString("filter_name", "Original");
        autoCrop = preference.getBoolean("autoCrop", true);
        if (intent.getBooleanExtra("editMode", false)) {
            // Back from the batch review: its pages, less the positions it deleted (in that order).
            ArrayList<String> paths = intent.getStringArrayListExtra("pathArrayList");
            ArrayList<Integer> deleted = intent.getIntegerArrayListExtra("integerArrayList");
            if (paths != null) pages.addAll(paths);
            if (deleted != null) {
                // position unboxes to int, so this removes by index, and each removal shifts later
                // entries down: with paths [a, b, c] and deleted [0, 0], a and then b go, leaving
                // [c]. An index past the end throws IndexOutOfBoundsException.
                for (int position : deleted) pages.remove(position);
            }
            // Counted after the removals, so a back press deletes none of the reviewed pages.
            keptPages = pages.size();
            // Returning from the review always resumes in batch mode.
            batch = true;
        }

        holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.shutter).setOnClickListener(v -> takePicture());
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        batchButton = findViewById(R.id.btn_batch);
        batchButton.setOnClickListener(v -> {
            // Toggling batch changes only the button label and whether Done can appear; pictures
            // already taken stay in pages.
            batch = !batch;
            updateViews();
        });
        doneButton = findViewById(R.id.btn_done);
        // Done returns every entry of pages, the handed-in ones included, with mode batch.
        doneButton.setOnClickListener(v -> finishWith("batch"));

        IdCardView idCardView = findViewById(R.id.id_card_view);
        // true is passed only for Passport, both here for the initial type and for each later
        // pick.
        idCardView.drawCenterBorder(idTypeName.equals("Passport"));
        RecyclerView idTypeList = findViewById(R.id.id_type_list);
        idTypeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        GridAdapter gridAdapter = new GridAdapter(this, (position, name) -> {
            idTypeName = name;
            idCardView.drawCenterBorder(name.equals("Passport"));
        });
        // Maps the type to the adapter's checked position: ID Card 1, Passport 2, and Single or
        // any other name 0.
        gridAdapter.changeCheckedPosition(idTypeName.equals("ID Card") ? 1 : idTypeName.equals("Passport") ? 2 : 0);
        idTypeList.setAdapter(gridAdapter);

        ArrayList<FilterItem> filterItems = FilterUtils.filterNames();
        int checked = 0;
        // The last item whose name matches wins; if none matches, position 0 is checked while
        // filterName keeps the stored value.
        for (int i = 0; i < filterItems.size(); i++) {
            if (filterItems.get(i).getFilterName().equals(filterName)) checked = i;
        }
        RecyclerView filterList = findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A pick only updates filterName, which finishWith sends back.
        filterList.setAdapter(new FilterAdapter(this, filterItems, checked, (view, position, name) -> filterName = name));

        modulePicker = findViewById(R.id.module_picker);
        modulePicker.setModuleSelectedListener(new ModulePicker.ModuleSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Index 1 turns on ID card mode, but never during a retake; any other index turns
                // it off.
                isIdCardMode = index == 1 && !isRetake;
                updateViews();
            }

            @Override
            public void onItemRequested(int index) {
            }
        });
        isIdCardMode = intent.getBooleanExtra("isIdCardMode", false);
        updateViews();
    }

    private void updateViews() {
        // plain means ordinary page capture; only then are the filter list and the batch button
        // shown.
        boolean plain = !signFlag && !isRetake && !isIdCardMode;
        findViewById(R.id.id_card_view).setVisibility(isIdCardMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_type_list).setVisibility(isIdCardMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.sign_frame).setVisibility(signFlag ? View.VISIBLE : View.GONE);
        findViewById(R.id.filter_list).setVisibility(plain ? View.VISIBLE : View.GONE);
        modulePicker.setVisibility(signFlag ? View.GONE : View.VISIBLE);
        batchButton.setVisibility(plain ? View.VISIBLE : View.GONE);
        batchButton.setText(batch ? "Batch" : "Single");
        // Done needs plain mode, batch on and at least one page; with two pages it reads Done (2).
        doneButton.setVisibility(plain && batch && !pages.isEmpty() ? View.VISIBLE : View.GONE);
        doneButton.setText("Done (" + pages.size() + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            openCamera();
        } catch (CameraException e) {
            // Without a camera the screen cannot work, so it shows the reason and closes.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause so it is free while this screen is hidden; setting
        // it to null makes takePicture and surfaceCreated skip it until onResume opens it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() throws CameraException {
        try {
            // Any RuntimeException from opening or querying camera 0 becomes a CameraException for
            // onResume.
            camera = Camera.open(0);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            // The screen stays in portrait, so preview and pictures turn by the sensor's angle.
            rotation = info.orientation;
            camera.setDisplayOrientation(rotation);
        } catch (RuntimeException e) {
            throw new CameraException("The camera cannot be opened");
        }
        // When the surface already exists, as on a return from pause, no other call would start
        // the preview.
        if (surfaceReady) startPreview();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A failed setPreviewDisplay is only logged; the preview stays off but the camera
            // stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        // Covers the order where the camera was opened before the surface existed.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // After this, openCamera waits for the next surfaceCreated instead of starting the
        // preview.
        surfaceReady = false;
    }

    private void takePicture() {
        // Camera.takePicture stops the preview, and the camera must not be asked again before the
        // picture callback, so busy blocks taps until onPictureTaken.
        if (camera == null || busy) return;
        busy = true;
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        // busy is cleared first so that an empty picture or a save error does not lock the
        // shutter.
        busy = false;
        if (data == null || data.length == 0) {
            Toast.makeText(this, "The camera gave no picture", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (signFlag) {
                saveSignature(data);
                return;
            }
            // The name joins Const.fileName, the page index and a timestamp; the index keeps shots
            // of one visit apart even within one timestamp.
            File file = AppUtility.getOutputMediaFile(Const.FOLDERS.ORIGINAL_ROOT_PATH,
                    Const.fileName + pages.size() + DateTimeUtils.getTimeStamp() + ".jpg");
            save(data, file);
            if (isRetake) {
                // A retake returns one path as a String under uri_new, where finishWith puts a
                // list.
                setResult(RESULT_OK, new Intent().putExtra("uri_new", file.getPath()));
                finish();
                return;
            }
            pages.add(file.getPath());
            // The mode is fixed once a page is taken.
            modulePicker.setCanSlide(false);
            if (isIdCardMode) {
                // An ID card has two sides; Single and Passport take one picture.
                if (pages.size() >= (idTypeName.equals("ID Card") ? 2 : 1)) finishWith("id_card");
            } else if (!batch) {
                // Single mode ends after every shot; batch keeps taking pages.
                finishWith("single");
            }
            // finishWith calls finish, so this is skipped when the shot ended the screen;
            // otherwise the preview, which takePicture stopped, is restarted.
            if (!isFinishing()) {
                updateViews();
                camera.startPreview();
            }
        } catch (IOException e) {
            // pages is appended only after a successful save, so a failed shot leaves no path
            // behind, and busy is already clear for another try.
            Toast.makeText(this, "The picture could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    private void save(byte[] data, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // With rotation 0 the camera's JPEG is written as it came; otherwise it is decoded,
            // turned by the sensor angle (for example 90), and compressed again at quality 95.
            if (rotation == 0) {
                out.write(data);
            } else {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                BitmapUtils.RotateImageBitmap(bitmap, rotation).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
    }

    private void saveSignature(byte[] data) throws IOException {
        File photo = new File(Environment.getExternalStorageDirectory(), ".temp.jpg");
        save(data, photo);
        // Read back from the file so the crop works on the rotated picture.
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        // The framed part keeps the frame's share of the preview, around the picture's centre.
        View frame = findViewById(R.id.sign_frame);
        View preview = findViewById(R.id.camera_preview);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (preview.getWidth() > 0 && preview.getHeight() > 0) {
            // Each side keeps the frame's fraction of the preview, multiplied before dividing to
            // stay in integers: a 3000×4000 picture with a 1080×1440 preview and a 540×360 frame
            // gives 1500×1000, starting at (750, 1500). At least 1 pixel is kept, and an
            // unmeasured preview keeps the whole picture.
            width = Math.max(1, width * frame.getWidth() / preview.getWidth());
            height = Math.max(1, height * frame.getHeight() / preview.getHeight());
        }
        Bitmap part = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), ".temp2.jpg"))) {
            part.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // No data is returned; the caller reads the two fixed files.
        setResult(RESULT_OK);
        finish();
    }

    private void finishWith(String mode) {
        Intent data = new Intent();
        // Every path goes back as a list under uri_new, together with the mode, filter name,
        // autoCrop flag and ID type.
        data.putStringArrayListExtra("uri_new", pages);
        data.putExtra("mode", mode);
        data.putExtra("filterName", filterName);
        data.putExtra("autoCrop", autoCrop);
        data.putExtra("id_type_name", idTypeName);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The pictures of this visit are dropped; pages handed in by the batch review stay.
        for (int i = keptPages; i < pages.size(); i++) {
            new File(pages.get(i)).delete();
        }
        // A cancel carries no data, so no page path reaches the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
