/*
 * Drives the crop screen. It loads and downscales the image in the background, collects candidate
 * crop quads (full image, automatic detection, a saved or user-drawn quad), and lets the user
 * cycle through them, rotate, and confirm. Each quad is kept as the Arrays.toString text of its
 * points and parsed back with SizeUtils.getPoints; the point, name and icon lists are read at the
 * same index, currentSelectedPoint. In edit mode, confirming returns the points through setResult.
 * Otherwise SavingCropBitmap crops, puts the bitmap in BitmapSingleton and opens FilterActivity,
 * whose result comes back through onActivityResult. loadImage must run first, because every other
 * action reads the bitmap and lists it fills.
 */
package vi.pdfscanner.activity.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.ScannerCropImageView;

import org.parceler.Parcels;

import vi.pdfscanner.R;
import vi.pdfscanner.TensorFlowDetection;
import vi.pdfscanner.activity.filter.FilterActivity;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.BitmapSingleton;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.SizeUtils;

public class ScannerController implements ScannerCropImageView.OnTouchInterface {
    private final Activity activity;
    private final ScannerCropImageView scannerCropImageView;
    /**
     * From the "EditMode" extra. When true, applyCrop returns points to the caller instead of
     * opening the filter screen, and back finishes without asking.
     */
    private final Boolean editMode;
    private final String inputType;
    private final NoteGroup mNoteGroup;
    // Image path passed in the intent
    private final String path;
    private final ArrayList<Integer> iconArrayList = new ArrayList<>();
    private final ArrayList<String> selectionNameArray = new ArrayList<>();
    private final ImageView ic_selection;
    private final TextView tv_selection;
    private final TensorFlowDetection tensorFlowInference;
    /**
     * Total clockwise turn in degrees, kept within 0 to 359 by updatePointsAfterRotate. With
     * 90-degree steps it is always 0, 90, 180 or 270.
     */
    private int mDegreesRotated = 0;
    private ProgressDialog progressDialog;
    private Bitmap bitmap;
    /**
     * Size of the bitmap as currently shown, including rotation. It is used to build full-image
     * points and to rotate quads.
     */
    private int bitmapWidth, bitmapHeight;
    private int currentSelectedPoint = 0;
    /**
     * Candidate quads as text. Index 0 is always the full image; the detected or saved quads
     * follow, and a touch-drawn one goes last.
     */
    private ArrayList<String> pointArray = new ArrayList<>();
    /**
     * Copy of the quads that is sent to FilterActivity as "pointArray". It is rotated with
     * pointArray on each turn but not by cropBitmap.
     */
    private ArrayList<String> tempPointArray = new ArrayList<>();
    /**
     * firstClick stays false until the first touch appends a "Custom" entry; later touches
     * overwrite that last entry. rotateIndex is the turn direction passed to
     * SizeUtils.rotatePoints: true for a left turn.
     */
    private boolean firstClick = false, rotateIndex;

    public ScannerController(Activity activity) {
        this.activity = activity;
        scannerCropImageView = activity.findViewById(R.id.cropImageView);
        ic_selection = activity.findViewById(R.id.ic_selection);
        tv_selection = activity.findViewById(R.id.tv_selection);
        path = activity.getIntent().getStringExtra("path");
        inputType = activity.getIntent().getStringExtra("inputType");
        mNoteGroup = Parcels.unwrap(activity.getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        editMode = activity.getIntent().getBooleanExtra("EditMode", false);
        scannerCropImageView.setOnTouchInterface(this);
        tensorFlowInference = new TensorFlowDetection(activity);
    }

    public void loadImage() {
        // Runs on the thread pool so decoding and detection stay off the UI thread.
        new LoadingBitmapAsync(path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Steps to the next candidate and wraps around: with three entries it goes 0, 1, 2, then back
     * to 0.
     */
    public void loutSelection() {
        currentSelectedPoint++;
        if (currentSelectedPoint == pointArray.size()) {
            currentSelectedPoint = 0;
        }
        setPoints(currentSelectedPoint);
    }

    public void rotateLeft() {
        rotateIndex = true;
        new rotateBitmapAsync(-90).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void rotateRight() {
        rotateIndex = false;
        new rotateBitmapAsync(90).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void applyCrop() {
        // Uses the view's quad when canRightCrop accepts it, and otherwise the four corners of the
        // whole bitmap. The file at "path" is overwritten only when rotated, so the returned size
        // and points match what is on disk.
        if (editMode) {
            ArrayList<Point> list;
            if (scannerCropImageView.canRightCrop()) {
                list = new ArrayList<>(Arrays.asList(scannerCropImageView.mCropPoints));
            } else {
                list = new ArrayList<>(Arrays.asList(SizeUtils.getFullImgCropPoints(bitmap.getWidth(), bitmap.getHeight())));
            }
            if (mDegreesRotated != 0) {
                AppUtility.saveImage(bitmap, activity.getIntent().getStringExtra("path"));
            }
            int position = activity.getIntent().getIntExtra("position", 0);
            int[] size = {bitmap.getWidth(), bitmap.getHeight()};
            Intent intent;
            intent = new Intent();
            // Entry 1, the first quad after the full image, is reported as the original; with a
            // single entry it falls back to entry 0.
            intent.putExtra("originalPoint", pointArray.get(pointArray.size() > 1 ? 1 : 0));
            intent.putExtra("mDegreesRotated", mDegreesRotated);
            intent.putParcelableArrayListExtra("cropPoints", list);
            intent.putExtra("size", size);
            intent.putExtra("position", position);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            new SavingCropBitmap().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Crops on a worker thread, then opens FilterActivity on the UI thread. It reads the outer
     * fields directly and is started with no arguments.
     */
    @SuppressLint("StaticFieldLeak")
    class SavingCropBitmap extends AsyncTask<Bitmap, Void, Bitmap> {
        String selectedPoint;
        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return cropBitmap(bitmaps);
        }

        protected void onPostExecute(Bitmap bitmap) {
            onBitmapCropped(bitmap);
        }

        /**
         * Maps the total rotation to steps: 90 gives one step, 180 gives two, and 270 gives one
         * step with mRotateBmp90ByMatrix false, the other direction. Every stored quad is
         * converted with SizeUtils.customRotatePoint, first with height and width swapped and, for
         * 180, a second time with them in order.
         */
        protected Bitmap cropBitmap(Bitmap... shareimg) {
            // Read before the loop below, so the check against the full image uses the quad as it
            // was on screen.
            selectedPoint = pointArray.get(currentSelectedPoint);
            boolean mRotateBmp90ByMatrix = true;
            int rotate = 0;
            if (mDegreesRotated == 90) {
                rotate = 1;
            } else if (mDegreesRotated == 180) {
                rotate = 2;
            } else if (mDegreesRotated == 270) {
                mRotateBmp90ByMatrix = false;
                rotate = 1;
            }
            if (rotate > 0) {
                if (pointArray.size() > 1) {
                    // Rotate crop points
                    for (int i = 0; i < pointArray.size(); i++) {
                        String tmprotatePoint = SizeUtils.customRotatePoint(SizeUtils.getPoints(Arrays.toString(SizeUtils.getPoints(pointArray.get(i)))), bitmapHeight, bitmapWidth, mRotateBmp90ByMatrix);
                        if (rotate == 2) {
                            tmprotatePoint = SizeUtils.customRotatePoint(SizeUtils.getPoints(tmprotatePoint), bitmapWidth, bitmapHeight, true);
                        }
                        pointArray.set(i, tmprotatePoint);
                    }
                }
            }
            // If the chosen quad is exactly the full image, the bitmap is returned uncropped.
            if (selectedPoint.equals(Arrays.toString(SizeUtils.getFullImgCropPoints(bitmapWidth, bitmapHeight)))) {
                return bitmap;
            }
            // An invalid quad in the view also leaves the bitmap uncropped rather than failing.
            if (scannerCropImageView.canRightCrop()) {
                return scannerCropImageView.crop();
            }
            return bitmap;
        }

        protected void onBitmapCropped(Bitmap result) {
            // The result goes through BitmapSingleton instead of the intent, so FilterActivity
            // must read it from there.
            BitmapSingleton.getInstance().setBitmap(result);
            // Same rule as in applyCrop: entry 1 if there is one, else entry 0. It is read after
            // cropBitmap converted pointArray, so the converted text is sent.
            String originalCropPoint = pointArray.get(pointArray.size() <= 1 ? 0 : 1);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            openFilterActivity("", "", originalCropPoint, pointArray.get(currentSelectedPoint), activity.getIntent().getBooleanExtra("checkEdit", false));
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, "", "Processing..");
        }
    }

    private void openFilterActivity(final String newPath, final String newFilterName, final
    String originalCropPoint, final String userCropPoint, boolean checkEdit) {
        // Carries the crop state forward so the filter screen can hand it back. The request code
        // 8224 is what ScannerActivity.onActivityResult checks.
        Intent filterIntent = new Intent(activity, FilterActivity.class);
        filterIntent.putExtra("originalCropPoint", originalCropPoint);
        filterIntent.putExtra("originPicturePath", activity.getIntent().getStringExtra("originPicturePath"));
        filterIntent.putExtra("userCropPoint", userCropPoint);
        filterIntent.putExtra("inputType", inputType);
        filterIntent.putExtra("pointArray", tempPointArray);
        filterIntent.putExtra("currentSelectedPoint", currentSelectedPoint);
        filterIntent.putExtra("mDegreesRotated", mDegreesRotated);
        filterIntent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(mNoteGroup));
        // On re-edit, the existing crop file is taken from the note at "position" in the passed
        // NoteGroup, along with the record "id".
        if (checkEdit) {
            filterIntent.putExtra("checkEdit", true);
            filterIntent.putExtra("CropEditPath", mNoteGroup.notes.get(activity.getIntent().getIntExtra("position", 0)).getCropPath().getPath());
            filterIntent.putExtra("id", activity.getIntent().getIntExtra("id", 0));
        }
        activity.startActivityForResult(filterIntent, 8224);
        activity.overridePendingTransition(0, 0);
    }

    public void onBackPressed() {
        // A new scan asks before discarding; edit mode leaves at once, since nothing was saved
        // here.
        if (!editMode) {
            CDialog.getInstance().alertDialog(activity, "Note", "Are you sure you want to discard this image?", "Discard", "Cancel", (dialog, message) -> {
                dialog.dismiss();
                activity.finish();
            });
        } else {
            activity.finish();
        }
    }

    /**
     * Redraws the view with the quad at the given index and shows the matching label and icon.
     */
    public void setPoints(final int points) {
        scannerCropImageView.setImageToCrop(bitmap, SizeUtils.getPoints(pointArray.get(points)), false);
        ic_selection.setImageResource(iconArrayList.get(points));
        tv_selection.setText(selectionNameArray.get(points));
    }

    @Override
    public void onTouch() {
        if (!firstClick) {
            pointArray.add(Arrays.toString(scannerCropImageView.getCropPoints()));
            tempPointArray.add(Arrays.toString(scannerCropImageView.getCropPoints()));
            selectionNameArray.add("Custom");
            iconArrayList.add(R.drawable.ic_manual);
            firstClick = true;
        } else {
            selectionNameArray.add(selectionNameArray.size() - 1, "Custom");
            iconArrayList.add(iconArrayList.size() - 1, R.drawable.ic_manual);
            tv_selection.setText(selectionNameArray.get(selectionNameArray.size() - 1));
            ic_selection.setImageResource(iconArrayList.get(iconArrayList.size() - 1));
            pointArray.set(pointArray.size() - 1, Arrays.toString(scannerCropImageView.getCropPoints()));
            tempPointArray.set(tempPointArray.size() - 1, Arrays.toString(scannerCropImageView.getCropPoints()));
        }
        // Points at the last entry, the custom quad.
        currentSelectedPoint = pointArray.size() - 1;
        tv_selection.setText("Custom");
        ic_selection.setImageResource(R.drawable.ic_manual);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Restores the state FilterActivity sent back, so the next confirm starts from those quads and
     * that selection. The old lists are emptied before being replaced.
     */
    public void onActivityResult(ArrayList<String> pointArray, int currentSelectedPoint) {
        this.pointArray.clear();
        this.tempPointArray.clear();
        // pointArray references the list from the result intent and tempPointArray holds its own
        // copy, so later changes to one do not show in the other.
        this.pointArray = pointArray;
        this.tempPointArray = new ArrayList<>(pointArray);
        this.currentSelectedPoint = currentSelectedPoint;
    }

    /**
     * Rotates the bitmap by the given ±90 degrees in the background, then rotates every stored
     * quad to match on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    class rotateBitmapAsync extends AsyncTask<Bitmap, Void, Bitmap> {
        int degrees;
        ProgressDialog progressDialog;

        rotateBitmapAsync(final int degrees) {
            this.degrees = degrees;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return rotateBitmap(bitmaps);
        }

        protected void onPostExecute(Bitmap bitmap) {
            updatePointsAfterRotate(bitmap);
        }

        protected Bitmap rotateBitmap(Bitmap... shareimg) {
            // Rotate bitmap
            bitmap = BitmapUtils.RotateImageBitmap(bitmap, degrees);
            return bitmap;
        }

        protected void updatePointsAfterRotate(Bitmap result) {
            // Brings the angle into 0 to 359: -90 becomes -90 % 360 + 360 = 270. The total then
            // wraps, for example 90 + 270 = 360 % 360 = 0.
            if (degrees < 0) {
                degrees = degrees % 360 + 360;
            } else {
                degrees = degrees % 360;
            }
            mDegreesRotated = (mDegreesRotated + degrees) % 360;
            // Size is read from the rotated result, so each quad is mapped into the new frame,
            // where width and height have swapped.
            bitmapWidth = result.getWidth();
            bitmapHeight = result.getHeight();
            for (int i = 0; i < pointArray.size(); i++) {
                final String currentPointSize = pointArray.get(i);
                pointArray.set(i, Arrays.toString(SizeUtils.rotatePoints(rotateIndex, SizeUtils.getPoints(currentPointSize), bitmapWidth, bitmapHeight)));
                // Both lists are rotated from the same source text, so they stay equal after a
                // turn.
                tempPointArray.set(i, Arrays.toString(SizeUtils.rotatePoints(rotateIndex, SizeUtils.getPoints(currentPointSize), bitmapWidth, bitmapHeight)));
            }
            setPoints(currentSelectedPoint);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, "", "Processing...");
        }
    }

    /**
     * Decodes the image, chooses the starting quads, and shows them; it blocks the screen with a
     * non-cancelable progress dialog until then.
     */
    class LoadingBitmapAsync extends AsyncTask<String, Void, String> {
        String imagePath, detectedPoints;

        LoadingBitmapAsync(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "", "Processing..");
            progressDialog.setCancelable(false);
        }

        // Get detected points as a String
        protected String detectCropPoints(String... shareimg) {
            try {
                // Scale bitmap
                bitmap = BitmapUtils.resizeBitmap(imagePath, activity);
                // Get bitmap size
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();

                // Edit mode offers the full image plus the quad from "editCropPoint". Only when
                // that text cannot be parsed does it run detection and label the result "Auto".
                if (editMode) {
                    String fullImgCross = Arrays.toString(SizeUtils.getFullImgCropPoints(bitmapWidth, bitmapHeight));
                    pointArray.add(fullImgCross);
                    tempPointArray.add(fullImgCross);
                    selectionNameArray.add("All");
                    iconArrayList.add(R.drawable.ic_resize);

                    String editCrop = activity.getIntent().getStringExtra("editCropPoint");
                    String name = "Custom";
                    int icon = R.drawable.ic_manual;
                    if (SizeUtils.getPoints(editCrop) != null) {
                        detectedPoints = editCrop;
                    } else {
                        // Detection uses the TensorFlow float output with
                        // SmartCropper.getHedPoints; when that output is null it falls back to
                        // SmartCropper.scan on the bitmap.
                        tensorFlowInference.getFloatArray(bitmap, floatRet -> {
                            if (floatRet == null) {
                                detectedPoints = Arrays.toString(SmartCropper.scan(bitmap));
                            } else {
                                detectedPoints = Arrays.toString(SmartCropper.getHedPoints(floatRet, bitmapWidth, bitmapHeight));
                            }

                        });
                        name = "Auto";
                        icon = R.drawable.ic_magnet;
                    }
                    // A quad equal to one already listed, such as a detection that covers the
                    // whole image, is not added twice; indexOf then selects the existing entry,
                    // here 0.
                    if (!pointArray.contains(detectedPoints)) {
                        pointArray.add(detectedPoints);
                        tempPointArray.add(detectedPoints);
                        selectionNameArray.add(name);
                        iconArrayList.add(icon);
                    }
                    currentSelectedPoint = pointArray.indexOf(detectedPoints);
                    return detectedPoints;
                }

                // Create full-image crop points
                String fullImgCross = Arrays.toString(SizeUtils.getFullImgCropPoints(bitmapWidth, bitmapHeight));
                pointArray.add(fullImgCross);
                tempPointArray.add(fullImgCross);
                selectionNameArray.add("All");
                iconArrayList.add(R.drawable.ic_resize);

                // Re-editing a saved page loads its user and original quads from DBManager by
                // "id". With no user quad it detects as for a new scan; otherwise it offers both
                // saved quads and selects the user one.
                if (activity.getIntent().getBooleanExtra("checkEdit", false)) {
                    String userCropPoint = DBManager.getInstance().getUserCropPoint(activity.getIntent().getIntExtra("id", 0));
                    String originalCropPoint = DBManager.getInstance().getOriginalCropPoint(activity.getIntent().getIntExtra("id", 0));
                    if (userCropPoint == null) {
                        tensorFlowInference.getFloatArray(bitmap, floatRet -> {
                            if (floatRet == null) {
                                detectedPoints = Arrays.toString(SmartCropper.scan(bitmap));
                            } else {
                                detectedPoints = Arrays.toString(SmartCropper.getHedPoints(floatRet, bitmapWidth, bitmapHeight));
                            }
                        });
                        String autoDetectedCropPoint = detectedPoints;
                        if (!pointArray.contains(autoDetectedCropPoint)) {
                            pointArray.add(autoDetectedCropPoint);
                            tempPointArray.add(autoDetectedCropPoint);
                            selectionNameArray.add("Auto");
                            iconArrayList.add(R.drawable.ic_magnet);
                        }
                        currentSelectedPoint = pointArray.indexOf(autoDetectedCropPoint);
                    } else {
                        detectedPoints = userCropPoint;
                        if (!pointArray.contains(userCropPoint)) {
                            pointArray.add(userCropPoint);
                            tempPointArray.add(userCropPoint);
                            selectionNameArray.add("Custom");
                            iconArrayList.add(R.drawable.ic_manual);
                        }
                        if (!pointArray.contains(originalCropPoint)) {
                            pointArray.add(originalCropPoint);
                            tempPointArray.add(originalCropPoint);
                            selectionNameArray.add("Auto");
                            iconArrayList.add(R.drawable.ic_magnet);
                        }
                        currentSelectedPoint = pointArray.indexOf(userCropPoint);
                    }
                } else {
                    tensorFlowInference.getFloatArray(bitmap, floatRet -> {
                        if (floatRet == null) {
                            detectedPoints = Arrays.toString(SmartCropper.scan(bitmap));
                        } else {
                            detectedPoints = Arrays.toString(SmartCropper.getHedPoints(floatRet, bitmapWidth, bitmapHeight));
                        }
                    });
                    String autoDetectedCropPoint = detectedPoints;
                    // New scan: full image plus the detected quad, which becomes the selection.
                    if (!pointArray.contains(autoDetectedCropPoint)) {
                        pointArray.add(autoDetectedCropPoint);
                        tempPointArray.add(autoDetectedCropPoint);
                        selectionNameArray.add("Auto");
                        iconArrayList.add(R.drawable.ic_magnet);
                    }
                    currentSelectedPoint = pointArray.indexOf(autoDetectedCropPoint);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            return detectedPoints;
        }

        protected void onPostExecute(String pointString) {
            super.onPostExecute(pointString);
            showCropPoints(pointString);
        }

        /**
         * Hands the chosen quad to the view both as the old point and as the current crop, then
         * shows its label and icon. A null result closes the screen.
         */
        protected void showCropPoints(String pointString) {
            if (pointString != null) {
                scannerCropImageView.setOldPoint(SizeUtils.getPoints(pointString));
                scannerCropImageView.setCropCustom(bitmap, SizeUtils.getPoints(pointString));
                tv_selection.setText(selectionNameArray.get(currentSelectedPoint));
                ic_selection.setImageResource(iconArrayList.get(currentSelectedPoint));
            } else {
                activity.finish();
            }
            dismissProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return detectCropPoints(params);
        }
    }

    /**
     * Exceptions from dismiss are dropped, and the field is cleared in finally, so a second call
     * does nothing.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
    }

}
