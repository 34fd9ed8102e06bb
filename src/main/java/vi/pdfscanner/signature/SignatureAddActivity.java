/*
 * Lets the user place signature images as movable, tintable stickers over a document page and
 * writes the composed page back to disk. onCreate wires up several parts: the sticker view, the
 * colour and opacity controls, and the list of stored signatures. It then loads the page through
 * loadingTarget once the layout has been posted. New signatures come from the camera or gallery
 * through a crop screen, are processed in AsyncTaskRunner, stored in the private .temp folder and
 * added as stickers, while stored ones are added straight from the list. Saving snapshots the
 * sticker layer, scales it to the page's pixel size, overlays it in SignatureImageSave and returns
 * the new path with the original position. fromBackground and materialDialog coordinate the
 * app-lock prompt across pause and resume.
 */
package vi.pdfscanner.signature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import net.sourceforge.ralsario.MainActivity;

import vi.pdfscanner.R;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.manager.ImageManager;
import vi.pdfscanner.signature.colorPicker.LineColorPicker;
import vi.pdfscanner.signature.sticker.BitmapStickerIcon;
import vi.pdfscanner.signature.sticker.DeleteIconEvent;
import vi.pdfscanner.signature.sticker.DrawableSticker;
import vi.pdfscanner.signature.sticker.Sticker;
import vi.pdfscanner.signature.sticker.StickerView;
import vi.pdfscanner.signature.sticker.ZoomIconEvent;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.views.AspectRatioFrameLayout;

public class SignatureAddActivity extends AppCompatActivity {
    private StickerView stickerView;
    private ImageView document_image;
    private RelativeLayout sign_ll, color_ll;
    private IndicatorSeekBar sticker_alpha_sb;
    private LineColorPicker lineColorPicker;
    private SignatureAdapter signatureAdapter;
    private Animation slide_up, slide_down;
    private View tempView;
    /**
     * Interstitial requested in onCreate; finishSave shows it only if it has finished loading by
     * then.
     */
    private InterstitialAd iad;
    /**
     * True only between a crop result arriving and setSticker consuming it. It tells setSticker
     * that the bitmap is already processed and that the stored-signature list must be reloaded.
     */
    private Boolean sign_flag = false;
    /**
     * Set in onPause and cleared again by permission and activity results, so coming back from
     * those system or child screens does not count as returning from the background in onResume.
     */
    private boolean fromBackground = false;
    private Preference preference;
    /**
     * Holds the app-lock dialog handed back by askAppLockDialog so onPause can dismiss it.
     */
    private Dialog materialDialog;

    /**
     * Kept in a field because Picasso holds targets weakly, so an unreferenced target could be
     * collected before the load finishes. Its progressDialog is shown in onPrepareLoad and
     * dismissed in either the loaded or the failed callback.
     */
    private Target loadingTarget = new Target() {
        ProgressDialog progressDialog;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                if (progressDialog != null) progressDialog.dismiss();
                AspectRatioFrameLayout aspectRatioFrameLayout = findViewById(R.id.aspectRatioFrameLayout);
                aspectRatioFrameLayout.setResizeMode(0);
                // The frame takes the page's shape, e.g. a 1000 x 1500 bitmap gives a ratio of
                // 0.667.
                aspectRatioFrameLayout.setAspectRatio((float) bitmap.getWidth() / (float) bitmap.getHeight());
                document_image.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            try {
                if (progressDialog != null) progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            try {
                progressDialog = ProgressDialog.show(SignatureAddActivity.this, "", "Loading..");
                progressDialog.setCancelable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Picks one of five powers of two uniformly at random; the result is passed as the second
     * argument to addSticker for each new sticker.
     */
    private int getRandom() {
        int[] colors = new int[]{1, 2, 4, 8, 16};

        Random rand = new Random();
        return colors[rand.nextInt(colors.length)];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_signature);
        // Must run before the listeners below, which dereference stickerView, lineColorPicker and
        // sticker_alpha_sb.
        findById();
        setAdapter();
        preference = new Preference(this);
        // With app lock on, FLAG_SECURE is applied from the start, not only once the activity is
        // paused.
        if (preference.isAppLock()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getResources().getString(R.string.full));
        iad.loadAd(new AdRequest.Builder().build());

        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_white_18dp),
                0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_scale),
                3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        // Both handles are attached to every sticker the view draws.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon));
        // Returning false leaves the event to StickerView's own touch handling, so dragging and
        // scaling still work. update(false) runs only when the list has entries and the view last
        // reported through the adapter's third callback is visible.
        stickerView.setOnTouchListener((v, event) -> {
            stickerView.setLocked(false);
            if (signatureAdapter.getSize() != 0 && tempView.getVisibility() == View.VISIBLE) {
                signatureAdapter.update(false);
            }
            return false;
        });

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                showHideColorLl(true);
                lineColorPicker.setSelectedColorPosition(0);
                sticker_alpha_sb.setProgress(255);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Clicking or touching a sticker copies its stored colour and alpha back into the
                // controls so they reflect the selected sticker.
                stickerView.setLocked(false);
                lineColorPicker.setSelectedColor(sticker.getColor());
                sticker_alpha_sb.setProgress(sticker.getAlpha());
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                showHideColorLl(false);
            }


            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                showHideColorLl(true);
                lineColorPicker.setSelectedColor(sticker.getColor());
                sticker_alpha_sb.setProgress(sticker.getAlpha());
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });

        (findViewById(R.id.userSpace_layout)).post(() -> {
            // Runs from a post on userSpace_layout, so after the view is attached. The "ImageUri"
            // extra is loaded with the screen's pixel width and height as size bounds.
            String imageUri = getIntent().getStringExtra("ImageUri");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ImageManager.i.loadPhoto2(imageUri, metrics.widthPixels, metrics.heightPixels, loadingTarget);
        });

        document_image.setOnClickListener(v -> {
            // Tapping the page outside a sticker locks the stickers and hides the colour bar, but
            // only when at least one sticker exists.
            if (stickerView.getStickerCount() != 0) {
                stickerView.setLocked(true);
                showHideColorLl(false);
            }
            if (signatureAdapter.getSize() != 0 && tempView.getVisibility() == View.VISIBLE) {
                signatureAdapter.update(false);
            }
        });

        findViewById(R.id.loutBack).setOnClickListener(v -> {
            // With no stickers the screen closes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            if (stickerView.getStickerCount() == 0) finish();
            else showExitDialog();
        });

        findViewById(R.id.loutSign).setOnClickListener(v -> {
            // Exactly four stored signatures blocks adding another; the user is told to long-press
            // one to delete it instead.
            if (signatureAdapter.getSize() == 4) attentionDialog();
            else showDialogNotificationAction();

        });

        findViewById(R.id.loutSave).setOnClickListener(v -> {
            if (stickerView.getStickerCount() == 0) finish();
            else save();
        });

        sticker_alpha_sb.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                Sticker sticker = stickerView.getCurrentSticker();
                if (sticker != null) {
                    // The seek progress is written to the current sticker's alpha unchanged, and
                    // invalidate redraws it at once.
                    sticker.setAlpha_(seekParams.progress);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        lineColorPicker.setOnColorChangedListener(color -> {
            Sticker sticker = stickerView.getCurrentSticker();
            if (sticker != null) {
                Drawable drawable = sticker.getDrawable();
                // SRC_ATOP tints only the drawable's non-transparent pixels, so the signature
                // strokes change colour while the background stays clear. The colour is stored on
                // the sticker so a later click can restore the picker.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                sticker.setColor(color);
                sticker.setDrawable(drawable);
                stickerView.invalidate();
            }
        });
    }

    private void save() {
        // Locks the stickers before the task starts, because its onPreExecute snapshots the
        // sticker layer immediately.
        stickerView.setLocked(true);
        new SignatureImageSave().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void showExitDialog() {
        // Discard closes without setting a result; Cancel only closes the dialog.
        CDialog.getInstance().alertDialog(this, "Note", "Are you sure to leave without saving the changes?", "Discard", "Cancel", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class SignatureImageSave extends AsyncTask {
        ProgressDialog progressDialog;
        Bitmap composedBitmap, stickerBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(SignatureAddActivity.this, "", "Processing..");
            // onPreExecute runs on the UI thread, so only the sticker layer is taken from the view
            // here. doInBackground decodes the page, composes it and writes it to disk.
            stickerBitmap = stickerView.createBitmap();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveImage((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishSave((String) result);
        }

        protected String saveImage(Void... voids) {
            String ImageUri = getIntent().getStringExtra("ImageUri");
            // The "ImageUri" extra is treated as a file path and decoded at full size. The output
            // therefore keeps the source resolution: for a 2000 x 3000 page, the screen-sized
            // sticker snapshot is scaled to 2000 x 3000 before the overlay.
            Bitmap background = BitmapFactory.decodeFile(ImageUri);
            Bitmap bitmap2 = SignatureUtils.scaleBitmap(stickerBitmap, background.getWidth(), background.getHeight());
            composedBitmap = overlay(background, bitmap2);
            File file = new File(ImageUri);
            String fileName = file.getName();
            // Written under Const.signPath with the source's file name; the returned path becomes
            // the activity result.
            return AppUtility.saveImageTemp(SignatureAddActivity.this, composedBitmap, Const.signPath + fileName, fileName);
        }

        protected void finishSave(String s) {
            super.onPostExecute(s);
            if (progressDialog != null) progressDialog.dismiss();
            // The incoming position, or 0 if absent, is echoed back so the caller can tell which
            // page the new path belongs to.
            int pos = getIntent().getIntExtra("position", 0);
            Intent intent = new Intent();
            intent.putExtra("AddSignaturePath", s);
            intent.putExtra("position", pos);
            setResult(Activity.RESULT_OK, intent);
            // The ad is shown only if it has already loaded; finish runs either way.
            if (iad.isLoaded()) {
                iad.show();
            }
            finish();
        }
    }

    /**
     * Builds a new bitmap with bmp1's size and config, draws bmp1 with the identity matrix and
     * then bmp2 at the origin. bmp2 must already match bmp1's size, or the stickers land in the
     * wrong place.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    private void attentionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("You can only up to 4 signature templates.Please long press to delete one first.");
        // Not cancelable, so only the button closes it, which always calls update(true) on the
        // adapter.
        builder.setCancelable(false);
        builder.setPositiveButton("I got it", (dialog, id) -> {
            signatureAdapter.update(true);
            dialog.dismiss();
        });
        AlertDialog dialogBuild = builder.create();
        dialogBuild.show();
        // getButton returns a button only after show, so the all-caps change has to follow it.
        dialogBuild.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
    }

    private void showDialogNotificationAction() {
        try {
            int[] signIcons = {R.drawable.ic_baseline_camera_24, R.drawable.ic_baseline_image_24};
            String[] signOptions = {getResources().getString(R.string.scan_your_signature), getResources().getString(R.string.import_from_album)};
            CDialog.getInstance().bottomSheet(this, "Select Type", signOptions, signIcons, position -> {
                // Index 0 is the camera option and index 1 the gallery option, matching the order
                // of signOptions and signIcons.
                if (position == 0) {
                    // camera
                    if (Build.VERSION.SDK_INT >= 23) {
                        String[] permissions = {Manifest.permission.CAMERA};
                        // On API 23 and later, a missing CAMERA permission is requested with code
                        // 1, and onRequestPermissionsResult opens the camera once it is granted.
                        if (hasPermissions(SignatureAddActivity.this, permissions)) {
                            requestPermissions(permissions, 1);
                        } else {
                            openCamera();

                        }
                    } else {
                        openCamera();
                    }
                }
                // gallery
                if (position == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Code 102 is routed in onActivityResult to the crop screen with the picked
                    // image's URI.
                    startActivityForResult(intent, 102);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        // Starts the capture screen with signFlag set and code 101; a successful result opens the
        // crop screen with type "camera" and no image extra.
        Intent intent = new Intent(SignatureAddActivity.this, MainActivity.class);
        intent.putExtra("signFlag", true);
        startActivityForResult(intent, 101);
    }

    private void findById() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        stickerView = findViewById(R.id.sticker_view);
        document_image = findViewById(R.id.document_image);
        sign_ll = findViewById(R.id.bottomBar);
        color_ll = findViewById(R.id.color_ll);
        sticker_alpha_sb = findViewById(R.id.sticker_alpha_sb);
        lineColorPicker = findViewById(R.id.lineColorPicker);
        // Both animations are loaded once here and reused by every showHideColorLl call.
        slide_up = AnimationUtils.loadAnimation(this, R.anim.scal_up);
        slide_down = AnimationUtils.loadAnimation(this, R.anim.scal_down);
    }

    private void showHideColorLl(boolean sticker_flag) {
        // Acts only on an actual state change, so repeated calls do not restart the animation.
        // sign_ll becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (sticker_flag) {
            if (color_ll.getVisibility() == View.GONE) {
                color_ll.setVisibility(View.VISIBLE);
                sign_ll.setVisibility(View.INVISIBLE);
                color_ll.startAnimation(slide_up);
            }
        } else {
            if (color_ll.getVisibility() == View.VISIBLE) {
                color_ll.setVisibility(View.GONE);
                sign_ll.setVisibility(View.VISIBLE);
                color_ll.startAnimation(slide_down);
            }
        }
    }

    private File folder() {
        // Resolves to a ".temp" directory in app-private storage, where AsyncTaskRunner writes
        // extracted signatures.
        File mediaStorageDir = new File(getFilesDir(), "/.temp");
        return mediaStorageDir;
    }

    // Returns true when at least one of the permissions is still missing
    private boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or array, it returns false, so callers skip the
        // runtime request.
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
        // Clearing the flag here keeps the system permission dialog's pause from triggering the
        // app-lock prompt in the following onResume.
        fromBackground = false;
        // An empty result means the request was interrupted, so nothing is done.
        if (grantResults.length == 0) return;
        // Only the first entry is examined, which matches the single CAMERA request made above.
        if (permissions[0].equals(Manifest.permission.CAMERA) &&
                (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            openCamera();
        } else if (permissions[0].equals(Manifest.permission.CAMERA) && !shouldShowRequestPermissionRationale(permissions[0])) {
            CDialog.getInstance().permissionDialog(this, "done");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // FLAG_SECURE is set while paused so the recent-apps thumbnail is blanked when app lock is
        // on. onResume clears it only once app lock is off.
        if (preference.isAppLock())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Marks the pause so the next onResume can decide whether to ask for the app lock.
        fromBackground = true;
        CDialog.hideKeyboard(SignatureAddActivity.this);
        // Dismisses a pending app-lock dialog so a fresh one can be shown on return.
        if (materialDialog != null) materialDialog.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        // FLAG_SECURE is cleared only once app lock has been turned off; otherwise it stays set
        // from onCreate or onPause.
        if (!preference.isAppLock())
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The prompt appears only after a real trip to the background while the device itself is
        // unlocked, and the flag is reset so it is asked once per return.
        if (fromBackground && !BiometricUtils.isDeviceLocked(this)) {
            fromBackground = false;
            if (preference != null && preference.isAppLock()) {
                CDialog.getInstance().askAppLockDialog(this, (dialog, which) -> materialDialog = dialog);
            }
        }
        // Re-reads the stored signatures on every resume, so deletions or additions made elsewhere
        // show up; on first start it runs after onCreate's own call.
        setAdapter();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fromBackground = false;
        // Gallery pick leads to the crop screen with the chosen URI, request 1111.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri imageUri = data.getData();
                    startActivityForResult(new Intent(this, SignatureCropActivity.class).putExtra("imageUri", imageUri.toString()).putExtra("type", "gallery"), 1111);
                }
            }

        }

        // Successful capture leads to the crop screen with type "camera", request 1111.
        if (resultCode == RESULT_OK && requestCode == 101) {
            startActivityForResult(new Intent(this, SignatureCropActivity.class).putExtra("type", "camera"), 1111);
        }

        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                // Marks the incoming bitmap as a new signature for setSticker, which then reloads
                // the list and clears the flag.
                sign_flag = true;
                String imagePath = data.getStringExtra("cropped_image");
                if (imagePath == null) {
                    Toast.makeText(SignatureAddActivity.this, "null", Toast.LENGTH_SHORT).show();
                } else {
                    stickerView.setLocked(false);
                    setSignature(SignatureUtils.getBitmapFromString(imagePath));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtility.freeMemory();
    }

    private void setSignature(Bitmap bitmap) {
        // The bitmap is handed over through the constructor; the empty array passed to the
        // executor is not used for input.
        new AsyncTaskRunner(bitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[0]);
    }

    private void setAdapter() {
        RecyclerView recyclerView = findViewById(R.id.signature_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(SignatureAddActivity.this, RecyclerView.HORIZONTAL, false));
        // The adapter is rebuilt from the files currently on disk. Its three callbacks are: select
        // adds the file as a sticker, long-press opens deleteDialog, and the third stores the view
        // that the touch handlers check through tempView.
        signatureAdapter = new SignatureAdapter(new SignatureFileUtils(getApplicationContext()).listSupportedFiles(), (view, s) -> {
            try {
                if (s == null) {
                    Toast.makeText(SignatureAddActivity.this, "null", Toast.LENGTH_SHORT).show();
                } else {
                    stickerView.setLocked(false);
                    setSticker(SignatureUtils.getBitmapFromString(s));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (view, s) -> deleteDialog(s), view -> tempView = view);
        recyclerView.setAdapter(signatureAdapter);
    }

    private void deleteDialog(String s) {
        CDialog.getInstance().alertDialog(SignatureAddActivity.this, "Information", "Confirm Delete?", "Delete", "Cancel", (dialog, which) -> {
            File file = new File(s);
            // If the file is already gone, the dialog just closes without reloading the list.
            if (file.exists()) {
                file.delete();
                setAdapter();
                // Runs on the adapter just created by setAdapter.
                signatureAdapter.update(false);
            }
            dialog.dismiss();
        });
    }

    private void setSticker(Bitmap bitmap) {
        Bitmap temp = bitmap;
        // A stored signature chosen from the list (sign_flag false) goes through toGrayscale1 with
        // false before use. A fresh crop result arrives already processed by AsyncTaskRunner and
        // is added as is.
        if (!sign_flag) {
            temp = SignatureUtils.toGrayscale1(this, bitmap, false);
        }

        Drawable drawable1 = new BitmapDrawable(getResources(), temp);
        stickerView.addSticker(new DrawableSticker(drawable1), getRandom());
        if (sign_flag) {
            // After a fresh signature, the list is rebuilt so the file AsyncTaskRunner has just
            // saved appears, and the flag is reset for later picks from the list.
            setAdapter();
            sign_flag = false;
        }
    }

    @Override
    public void onBackPressed() {
        if (stickerView.getStickerCount() == 0) {
            finish();
        } else {
            showExitDialog();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class AsyncTaskRunner extends AsyncTask {

        ProgressDialog progressDialog;
        Bitmap sourceBitmap, maskBitmap;

        AsyncTaskRunner(Bitmap bitmap) {
            this.sourceBitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SignatureAddActivity.this, "Please Wait", "Extracting Signature....");
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return extractSignature((Bitmap[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            saveResult((Bitmap) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            removeStickers((Bitmap[]) values);
        }

        protected Bitmap extractSignature(Bitmap... bitmaps) {
            // Both variants come from the same source: the true variant is kept in maskBitmap and
            // written to disk, while the false variant is returned and added as the sticker.
            maskBitmap = SignatureUtils.toGrayscale1(SignatureAddActivity.this, sourceBitmap, true);
            return SignatureUtils.toGrayscale1(SignatureAddActivity.this, sourceBitmap, false);
        }

        protected void removeStickers(Bitmap... bitmaps) {
            // Clears every sticker from the view.
            stickerView.removeAllStickers();
        }

        protected void saveResult(Bitmap resultBitmap) {
            // Names the file "Sign" plus the formatted current time plus ".png".
            String timeStamp = new SimpleDateFormat("yyyy-dd-MM hh.mm.ss").format(new Date());
            String imagesName = "Sign" + timeStamp.concat(".png");
            File mediaStorageDir = folder();
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            File file = new File(mediaStorageDir, imagesName);
            // The stored copy is saved before setSticker, whose setAdapter call re-reads the
            // folder to list it.
            new ImageSaver(SignatureAddActivity.this).setFileName(imagesName).setDirectoryName(mediaStorageDir.getAbsolutePath()).save(maskBitmap);
            setSticker(resultBitmap);
            // Dismissed only after the sticker has been added, so the dialog covers the whole
            // extraction.
            progressDialog.dismiss();
        }

    }
}
