/*
 * Shows scanned ID card, passport or single-page photos laid out on a page grid, lets the user
 * rename, filter, watermark and re-crop them, and saves the result as notes in a note group.
 * onCreate reads the photo paths and card type from the intent, then LoadingIdCardTaskAsync
 * supplies crop files, corner points, sizes and any existing group, after which the grid adapter
 * is built. Re-cropping goes to ScannerViewActivity and comes back through onActivityResult, which
 * re-crops in updatingBitmapTask only when some corner points changed. Done makes the adapter hand
 * rendered pages to onPDFStart, where Single cards are saved page by page by saveSingleBitmapTask
 * and other types as one composed image by saveBitmapTask, both extending the shared noteGroup
 * field before NoteGroupActivity opens.
 */
package vi.pdfscanner.activity.idCard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import me.pqpo.smartcropperlib.SmartCropper;

import vi.pdfscanner.PDFGridCreator.Activity.PdfGridCreationActivity;
import vi.pdfscanner.PDFGridCreator.GridUtils.GridData;
import vi.pdfscanner.PDFGridCreator.OnPDFStartInterface;
import vi.pdfscanner.PDFGridCreator.adapter.PdfGridAdapter;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.adapters.filterAdapter.FilterAdapter;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.DateTimeUtils;
import vi.pdfscanner.utils.FilterUtils;
import vi.pdfscanner.utils.ImageUtil;
import vi.pdfscanner.utils.LoadingIdCardTaskAsync;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.SizeUtils;

/**
 * Implements OnPDFStartInterface because the grid adapter is built with this activity as its
 * listener, and rendered page bitmaps arrive back in onPDFStart.
 */
public class IdCardActivity extends AppCompatActivity implements OnPDFStartInterface {

    private RecyclerView mainRecyclerView;
    private RecyclerView filterRecyclerView;
    /**
     * Page size in pixels given to the grid adapter; computed once in findByID from the screen
     * width.
     */
    private int finalWidth, finalHeight;
    private PdfGridAdapter pdfGridAdapter;
    /**
     * getGetWaterMarkText stays null while no watermark is set; every watermark path tests it for
     * null to choose between adding and editing.
     */
    private String pdfFileName, id_type_name, getGetWaterMarkText = null;
    private LinearLayout loutEditName, loutFilterSet;
    private RelativeLayout loutEditNameLayout;
    private Preference preference;
    private Animation slide_up, slide_down;
    /**
     * When true the adapter receives the text converted by PdfGridCreationActivity.getWaterMark;
     * when false it receives the raw text.
     */
    private boolean waterMarkFullPage = true;
    private TextView txtHeader, tv_filter;
    private ImageView ic_filter;
    private int waterMarkColor;
    /**
     * Set in onPause and cleared in onResume or onActivityResult, so the app-lock prompt is shown
     * only after a real trip to the background.
     */
    private boolean fromBackground = false;
    /**
     * Holds the app-lock dialog handed back by askAppLockDialog so onPause can dismiss it.
     */
    private Dialog materialDialog;

    /**
     * The size, path, point and crop lists are index-aligned: entry i of each describes the i-th
     * scanned photo, and the save tasks read them by the same index.
     */
    private ArrayList<int[]> sizeArrayList = new ArrayList<>();
    private ArrayList<String> pathArrayList = new ArrayList<>();
    private ArrayList<Point[]> pointArrayList = new ArrayList<>();
    private ArrayList<String> originalCropPointArray = new ArrayList<>();
    /**
     * Crop points as strings, sent to and returned from ScannerViewActivity; parsed back into
     * Point arrays in onActivityResult.
     */
    private ArrayList<String> tempCropPointArray = new ArrayList<>();
    private ArrayList<String> cropPathArrayList = new ArrayList<>();
    /**
     * Shared by the Done handler, onPDFStart and both save tasks, which dismiss it when saving
     * ends or fails.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until a group comes from the loading task or the first save creates one; later saves
     * insert notes into whatever group this holds.
     */
    private NoteGroup noteGroup;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
        // findByID must run first: it sets preference, id_type_name and pathArrayList, which the
        // next lines read.
        findByID();

        if (preference.isAppLock()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The card type name doubles as the initial document name until the user renames it.
        pdfFileName = id_type_name;
        txtHeader.setText(pdfFileName);

        // Everything that needs the crop results runs inside this callback, so the grid, filters
        // and watermark are only set up once loading has produced them.
        LoadingIdCardTaskAsync loadingIdCardTaskAsync = new LoadingIdCardTaskAsync(this, pathArrayList, "camera", id_type_name, (list, cropPathArrayList, pointArrayList, sizeArrayList, originalCropPointArray, noteGroup) -> {
            this.sizeArrayList = sizeArrayList;
            this.pointArrayList = pointArrayList;
            this.originalCropPointArray = originalCropPointArray;
            this.cropPathArrayList = cropPathArrayList;
            // Both fields now refer to the same list object until onActivityResult replaces
            // tempCropPointArray with the list returned by the editor.
            this.tempCropPointArray = originalCropPointArray;
            this.noteGroup = noteGroup;

            // Renaming is offered only when creating a new group; with an existing group the
            // header switches to the collage preview title.
            if (noteGroup == null) {
                loutEditName.setVisibility(View.VISIBLE);
            } else {
                txtHeader.setText(getResources().getString(R.string.preview_collage));
                loutEditName.setVisibility(View.INVISIBLE);
            }
            loutEditNameLayout.setVisibility(View.VISIBLE);
            // The filter listener reads pdfGridAdapter at tap time, and it is assigned a few lines
            // later in this same callback.
            setFilterAdapter();

            // Grid layout index for the selected card type
            int index = 0;
            // Chooses an entry of GridData.data; for example "Passport" gives index 4, and any
            // type not listed keeps index 0, the same as "Single".
            switch (id_type_name) {
                case "ID Card":
                    index = 2;
                    break;
                case "Passport":
                    index = 4;
                    break;
                case "Single":
                    index = 0;
                    break;
                default:
                    break;
            }
            pdfGridAdapter = new PdfGridAdapter(this, cropPathArrayList, new GridData().data.get(index), index, id_type_name, finalWidth, finalHeight, true, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(IdCardActivity.this, LinearLayoutManager.VERTICAL, false);
            mainRecyclerView.setLayoutManager(layoutManager);
            mainRecyclerView.setAdapter(pdfGridAdapter);
            mainRecyclerView.setOnFlingListener(null);

            // A watermark chosen before loading finished was only stored, because the watermark
            // handlers skip a null adapter; it is applied here.
            if (getGetWaterMarkText != null) {
                String code = PdfGridCreationActivity.getWaterMark(getGetWaterMarkText);
                if (pdfGridAdapter != null) {
                    pdfGridAdapter.setWaterMark(!waterMarkFullPage ? getGetWaterMarkText : code, waterMarkColor, waterMarkFullPage);
                    mainRecyclerView.scrollToPosition(0);
                }
            }
            mainRecyclerView.performClick();
        });
        loadingIdCardTaskAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        findViewById(R.id.ivBack).setOnClickListener(view -> {
            onBackPressed();
        });

        // Ignored once a group exists, matching the hidden rename icon set in the loading
        // callback.
        loutEditNameLayout.setOnClickListener(view -> {
            if (noteGroup != null) {
                return;
            }
            CDialog.getInstance().renameDialog(IdCardActivity.this, "Rename Id Card", pdfFileName, (dialog, name) -> {
                // The filter panel is closed before acting; this same close sequence (hide, slide
                // down, reset text and icon colours) repeats in most handlers below.
                if (loutFilterSet.getVisibility() == View.VISIBLE) {
                    loutFilterSet.setVisibility(View.GONE);
                    loutFilterSet.startAnimation(slide_down);
                    tv_filter.setTextColor(getResources().getColor(R.color.bottom_text_color));
                    ic_filter.setColorFilter(getResources().getColor(R.color.white));
                }

                // An empty name just closes the dialog and keeps the current pdfFileName.
                if (TextUtils.isEmpty(name)) {
                    CDialog.hideKeyboard(IdCardActivity.this);
                    dialog.dismiss();
                } else {
                    pdfFileName = name;
                    txtHeader.setText(pdfFileName);
                    CDialog.hideKeyboard(IdCardActivity.this);
                    dialog.dismiss();
                }
            });
        });

        findViewById(R.id.loutDone).setOnClickListener(view -> {
            if (loutFilterSet.getVisibility() == View.VISIBLE) {
                loutFilterSet.setVisibility(View.GONE);
                loutFilterSet.startAnimation(slide_down);
                tv_filter.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_filter.setColorFilter(getResources().getColor(R.color.white));
            }

            // Single cards are saved one page at a time, so a horizontal bar counts pages up to
            // the adapter's item count; onPDFStart advances it. Other types save one composed
            // image behind a plain spinner.
            if (id_type_name.equals("Single")) {
                progressDialog = new ProgressDialog(IdCardActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(pdfGridAdapter.getItemCount());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                progressDialog = ProgressDialog.show(IdCardActivity.this, "", "Processing...");
                progressDialog.setCancelable(false);
            }
            // Capture is switched off again with takeSS(false) when a bitmap arrives null or a
            // single-page save fails; scrolling to the top starts from the first page.
            pdfGridAdapter.takeSS(true);
            mainRecyclerView.scrollToPosition(0);
        });

        findViewById(R.id.loutWaterMark).setOnClickListener(view -> {
            if (loutFilterSet.getVisibility() == View.VISIBLE) {
                loutFilterSet.setVisibility(View.GONE);
                loutFilterSet.startAnimation(slide_down);
                tv_filter.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_filter.setColorFilter(getResources().getColor(R.color.white));
            }

            // With a watermark already set, a bottom sheet offers Edit (index 0) or Remove (index
            // 1); otherwise the add dialog opens directly.
            if (getGetWaterMarkText != null) {
                int[] imgId = {R.drawable.ic_baseline_rename_24, R.drawable.ic_baseline_delete_24};
                String[] listItem = {"Edit", "Remove"};
                CDialog.getInstance().bottomSheet(IdCardActivity.this, "Watermark", listItem, imgId, i -> {
                    if (i == 0) {
                        CDialog.getInstance().waterMarkDialog(IdCardActivity.this, "Reset Watermark", getGetWaterMarkText, waterMarkColor, waterMarkFullPage, (dialog, editedWaterMark, color, fullPage) -> {
                            // An empty entry only shows a toast, leaving the dialog open and the
                            // stored watermark unchanged.
                            if (editedWaterMark.isEmpty()) {
                                Toast.makeText(IdCardActivity.this, "Enter Watermark", Toast.LENGTH_SHORT).show();
                            } else {
                                getGetWaterMarkText = editedWaterMark;
                                waterMarkColor = color;
                                waterMarkFullPage = fullPage;
                                String code = PdfGridCreationActivity.getWaterMark(getGetWaterMarkText);
                                if (pdfGridAdapter != null) {
                                    pdfGridAdapter.setWaterMark(!waterMarkFullPage ? getGetWaterMarkText : code, waterMarkColor, waterMarkFullPage);
                                    mainRecyclerView.scrollToPosition(0);
                                }
                                dialog.dismiss();
                                CDialog.hideKeyboard(IdCardActivity.this);
                            }
                        });
                    }
                    if (i == 1) {
                        CDialog cDialog = CDialog.getInstance();
                        cDialog.alertDialog(IdCardActivity.this, "Confirm", "Are you sure you want to remove WaterMark?", "YES", "NO", (dialog, state) -> {
                            // Clearing the text makes the next tap on the watermark button open
                            // the add dialog again; the adapter receives null to drop the mark.
                            getGetWaterMarkText = null;
                            if (pdfGridAdapter != null) {
                                pdfGridAdapter.setWaterMark(null, waterMarkColor, waterMarkFullPage);

                                // After removal the filter panel is opened rather than closed.
                                if (loutFilterSet.getVisibility() == View.GONE) {
                                    loutFilterSet.setVisibility(View.VISIBLE);
                                    loutFilterSet.startAnimation(slide_up);
                                    tv_filter.setTextColor(getResources().getColor(R.color.blue));
                                    ic_filter.setColorFilter(getResources().getColor(R.color.blue));
                                }
                            }
                            dialog.dismiss();
                        });
                    }
                });
            } else {
                // Same apply steps as the edit path, but the dialog starts with no text.
                CDialog.getInstance().waterMarkDialog(IdCardActivity.this, "Watermark", null, waterMarkColor, waterMarkFullPage, (dialog, editedWaterMark, color, fullPage) -> {
                    if (editedWaterMark.isEmpty()) {
                        Toast.makeText(IdCardActivity.this, "Enter Watermark", Toast.LENGTH_SHORT).show();
                    } else {
                        getGetWaterMarkText = editedWaterMark;
                        waterMarkColor = color;
                        waterMarkFullPage = fullPage;
                        String code = PdfGridCreationActivity.getWaterMark(getGetWaterMarkText);
                        if (pdfGridAdapter != null) {
                            pdfGridAdapter.setWaterMark(!waterMarkFullPage ? getGetWaterMarkText : code, waterMarkColor, waterMarkFullPage);
                            mainRecyclerView.scrollToPosition(0);
                        }
                        dialog.dismiss();
                        CDialog.hideKeyboard(IdCardActivity.this);
                    }
                });
            }
        });


        findViewById(R.id.loutEdit).setOnClickListener(view -> {
            if (loutFilterSet.getVisibility() == View.VISIBLE) {
                loutFilterSet.setVisibility(View.GONE);
                loutFilterSet.startAnimation(slide_down);
                tv_filter.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_filter.setColorFilter(getResources().getColor(R.color.white));
            }

            // Each int[] size is sent as its Arrays.toString form, such as "[1200, 1600]", because
            // the intent carries string lists; onActivityResult parses that form back.
            ArrayList<String> integersArrayList = new ArrayList<>();
            for (int p = 0; p < sizeArrayList.size(); p++) {
                integersArrayList.add(Arrays.toString(sizeArrayList.get(p)));
            }
            Intent intent = new Intent(IdCardActivity.this, ScannerViewActivity.class);
            intent.putExtra("pathArrayList", pathArrayList);
            intent.putExtra("originalCropPointArray", originalCropPointArray);
            intent.putExtra("tempCropPointArray", tempCropPointArray);
            intent.putExtra("integersArrayList", integersArrayList);
            intent.putExtra("editMode", true);
            // The same request code is matched in onActivityResult before the returned lists are
            // read.
            startActivityForResult(intent, 0x1234);
            overridePendingTransition(0, 0);
        });

        findViewById(R.id.loutFilter).setOnClickListener(view -> {
            try {
                // Toggles the filter panel: opening it tints the label and icon blue, closing
                // restores the default colours.
                if (loutFilterSet.getVisibility() == View.GONE) {
                    loutFilterSet.setVisibility(View.VISIBLE);
                    loutFilterSet.startAnimation(slide_up);
                    tv_filter.setTextColor(getResources().getColor(R.color.blue));
                    ic_filter.setColorFilter(getResources().getColor(R.color.blue));

                } else {
                    loutFilterSet.setVisibility(View.GONE);
                    loutFilterSet.startAnimation(slide_down);
                    tv_filter.setTextColor(getResources().getColor(R.color.bottom_text_color));
                    ic_filter.setColorFilter(getResources().getColor(R.color.white));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Touching the page list closes an open filter panel; returning false leaves the touch to
        // the RecyclerView so scrolling still works.
        mainRecyclerView.setOnTouchListener((v, event) -> {
            if (loutFilterSet.getVisibility() == View.VISIBLE) {
                loutFilterSet.setVisibility(View.GONE);
                loutFilterSet.startAnimation(slide_down);
                tv_filter.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_filter.setColorFilter(getResources().getColor(R.color.white));
            }
            return false;
        });
    }

    /**
     * Binds views, reads the intent extras and computes the page size; onCreate depends on all of
     * it being set before it continues.
     */
    private void findByID() {
        loutEditName = findViewById(R.id.loutEditName);
        loutEditNameLayout = findViewById(R.id.loutEditNameLayout);
        txtHeader = findViewById(R.id.txtHeader);
        loutFilterSet = findViewById(R.id.loutFilterSet);
        filterRecyclerView = findViewById(R.id.filter_recycleview);
        mainRecyclerView = findViewById(R.id.mainRecyclerView);
        ic_filter = findViewById(R.id.ic_filter);
        tv_filter = findViewById(R.id.tv_filter);

        pathArrayList = getIntent().getStringArrayListExtra("pathArrayList");
        id_type_name = getIntent().getStringExtra("id_type_name");

        preference = new Preference(IdCardActivity.this);
        waterMarkColor = getResources().getColor(R.color.watermark_color_0);
        slide_up = AnimationUtils.loadAnimation(IdCardActivity.this, R.anim.scal_up);
        slide_down = AnimationUtils.loadAnimation(IdCardActivity.this, R.anim.scal_down);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixels per dp, so subtracting density * 10 removes a 10 dp margin from the screen width.
        float dpWidth = (getResources().getDisplayMetrics().density);

        finalWidth = (int) (displayMetrics.widthPixels - (dpWidth * 10));
        // Height keeps a fixed 842:595 ratio to the width, with the multiply done first so integer
        // division truncates only once. Example: 1080 px wide at density 3 gives 1080 - 30 = 1050,
        // then 1050 * 842 / 595 = 884100 / 595 = 1485.
        finalHeight = finalWidth * 842 / 595;
    }

    /**
     * Builds the four-column filter grid; choosing a filter passes its name to the grid adapter
     * and closes the panel.
     */
    private void setFilterAdapter() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        filterRecyclerView.setLayoutManager(gridLayoutManager);

        FilterAdapter adapter = new FilterAdapter(this, FilterUtils.filterNames(), 0, true, (filterView, position, name) -> {
            pdfGridAdapter.setFilterName(name);

            if (loutFilterSet.getVisibility() == View.VISIBLE) {
                loutFilterSet.setVisibility(View.GONE);
                loutFilterSet.startAnimation(slide_down);
                tv_filter.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_filter.setColorFilter(getResources().getColor(R.color.white));
            }
        });
        filterRecyclerView.setAdapter(adapter);
    }

    @SuppressLint("StaticFieldLeak")
    public class updatingBitmapTask extends AsyncTask<String, String, String> {
        private final ArrayList<Point[]> pointArrayList;
        private final ArrayList<String> pathArrayList;
        private final ArrayList<String> cropPathArrayList;
        private final OnDoneListener onDoneListener;
        /**
         * Its own dialog, separate from the activity's progressDialog, shown for the length of the
         * re-crop.
         */
        private ProgressDialog progressDialog;

        public updatingBitmapTask(ArrayList<String> pathArrayList, ArrayList<Point[]> pointArrayList, ArrayList<String> cropPathArrayList, OnDoneListener onDoneListener) {
            this.pathArrayList = pathArrayList;
            this.pointArrayList = pointArrayList;
            this.cropPathArrayList = cropPathArrayList;
            this.onDoneListener = onDoneListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(IdCardActivity.this, "", "Processing...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            return cropAndSaveImages(strings);
        }

        /**
         * Runs on the worker thread; any exception stops the loop and returns "error", so photos
         * after a failing one keep their old crop files.
         */
        protected String cropAndSaveImages(String... strings) {
            try {
                for (int i = 0; i < pathArrayList.size(); i++) {
                    Bitmap cropBitmap = SmartCropper.crop(BitmapUtils.resizeBitmap(pathArrayList.get(i), IdCardActivity.this), pointArrayList.get(i));
                    // Types other than Single and ID Card are kept portrait: an 800x500 crop is
                    // rotated -90 degrees to 500x800. Single and ID Card are kept landscape, so a
                    // portrait crop is rotated instead.
                    if (!id_type_name.equals("Single") && !id_type_name.equals("ID Card")) {
                        if (cropBitmap.getWidth() > cropBitmap.getHeight()) {
                            cropBitmap = BitmapUtils.RotateImageBitmap(cropBitmap, -90.0f);
                        }
                    } else {
                        if (cropBitmap.getHeight() > cropBitmap.getWidth()) {
                            cropBitmap = BitmapUtils.RotateImageBitmap(cropBitmap, -90.0f);
                        }
                    }

                    // Writes at quality 100 over the existing crop path at the same index, so the
                    // adapter can reload the same paths.
                    ImageUtil.compressNative(cropBitmap, 100, cropPathArrayList.get(i), new FileOutputStream(cropPathArrayList.get(i)));
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Closes the dialog before the callback so the listener runs with the screen unblocked;
         * any result other than "success" goes to onError.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.equals("success")) {
                onDoneListener.onDone(cropPathArrayList);
            } else {
                onDoneListener.onError();
            }
        }
    }

    @Override
    public void onBackPressed() {
        CDialog cDialog = CDialog.getInstance();
        cDialog.alertDialog(IdCardActivity.this, "Note", "You will lose the scanned content. \nAre you sure to discard the content?", "Discard", "Cancel", (dialog, state) -> {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("id_type_name", id_type_name);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * The secure flag is set while the app is in the background, so the recents thumbnail does not
     * show scanned content when app lock is on. onResume clears it only once app lock is off.
     */
    @Override
    public void onPause() {
        // The window is secured here whenever app lock is on, before the system captures the
        // recents snapshot.
        super.onPause();
        if (preference.isAppLock()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        fromBackground = true;

        // The keyboard and any open app-lock dialog are closed so neither stays on screen after
        // returning.
        CDialog.hideKeyboard(this);
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!preference.isAppLock()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Coming back from the editor does not prompt, because onActivityResult runs before
        // onResume and clears fromBackground.
        if (!fromBackground) return;

        // While the device itself is locked, fromBackground stays true so the check repeats on the
        // next resume.
        if (!BiometricUtils.isDeviceLocked(this)) {
            fromBackground = false;

            if (preference != null && preference.isAppLock()) {
                CDialog cDialog = CDialog.getInstance();
                cDialog.askAppLockDialog(this, (dialog, state) -> {
                    // Keeps the dialog so onPause can dismiss it if the app leaves again.
                    materialDialog = dialog;
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Returning from ScannerViewActivity counts as staying in the app, so onResume will
            // not ask for the app lock.
            fromBackground = false;
            if (requestCode == 0x1234 && resultCode == RESULT_OK && data != null) {
                pathArrayList = data.getStringArrayListExtra("pathArrayList");
                originalCropPointArray = data.getStringArrayListExtra("originalCropPointArray");
                tempCropPointArray = data.getStringArrayListExtra("stringPointArrayList");

                ArrayList<String> integersArrayString = data.getStringArrayListExtra("integersArrayList");
                // Rebuilds sizes from strings in Arrays.toString form: "[1200, 1600]" loses its
                // brackets to "1200, 1600", splits on the comma into "1200" and " 1600", and after
                // removing spaces parses to {1200, 1600}.
                sizeArrayList.clear();
                assert integersArrayString != null;
                for (int i = 0; i < integersArrayString.size(); i++) {
                    String integers = integersArrayString.get(i);
                    String[] stringArray = integers.substring(1, integers.length() - 1).split(",");
                    String width1 = stringArray[0].replaceAll(" ", "");
                    String height1 = stringArray[1].replaceAll(" ", "");
                    sizeArrayList.add(new int[]{Integer.parseInt(width1), Integer.parseInt(height1)});
                }

                ArrayList<Point[]> pointArrayList = new ArrayList<>();
                // SizeUtils.getPoints turns each returned string back into a Point array, in the
                // same index order as the paths.
                for (int j = 0; j < tempCropPointArray.size(); j++) {
                    pointArrayList.add(SizeUtils.getPoints(tempCropPointArray.get(j)));
                }

                // Points are compared through their Arrays.toString forms; the first difference is
                // enough, and with no difference the existing crops are kept and no task runs.
                boolean pointChanged = false;
                for (int k = 0; k < pointArrayList.size(); k++) {
                    if (!Arrays.toString(this.pointArrayList.get(k)).equals(Arrays.toString(pointArrayList.get(k)))) {
                        pointChanged = true;
                        break;
                    }
                }

                if (pointChanged) {
                    // Stored before the task starts, so a later edit is compared against these new
                    // points.
                    this.pointArrayList = pointArrayList;
                    updatingBitmapTask updatingBitmapTask = new updatingBitmapTask(pathArrayList, pointArrayList, cropPathArrayList, new OnDoneListener() {
                        @Override
                        public void onDone(ArrayList<String> pathList) {
                            // The adapter reloads from the rewritten crop paths and the filter
                            // panel is hidden.
                            if (pdfGridAdapter != null) {
                                pdfGridAdapter.setPathArrayList(pathList);
                                loutFilterSet.setVisibility(View.GONE);
                                loutFilterSet.startAnimation(slide_down);
                            }
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(IdCardActivity.this, "error", Toast.LENGTH_SHORT).show();
                        }
                    });
                    updatingBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPDFStart(Bitmap bitmap, int position) {
        if (bitmap == null) {
            if (progressDialog != null) progressDialog.dismiss();
            pdfGridAdapter.takeSS(false);
            Toast.makeText(IdCardActivity.this, "error", Toast.LENGTH_SHORT).show();
            return;
        }
        if (id_type_name.equals("Single")) {
            // For Single, each page is saved in turn; the listener decides whether to move on.
            // Example with 3 pages: index 0 sets progress 1 and moves to page 1, index 1 sets
            // progress 2 and moves to page 2, index 2 equals 3 - 1 and opens the group.
            saveSingleBitmapTask saveSingleBitmapTask = new saveSingleBitmapTask(bitmap, position, (index, noteGroup) -> {
                if (index == pdfGridAdapter.getItemCount() - 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    openNoteGroupActivity(noteGroup);
                } else {
                    progressDialog.setProgress(position + 1);
                    mainRecyclerView.smoothScrollToPosition(index + 1);
                    // Setting the adapter's position to the next page is what produces the next
                    // onPDFStart call.
                    pdfGridAdapter.setPosition(index + 1);
                }
            });
            saveSingleBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Non-Single types render everything into one bitmap, saved with all source photos in
            // a single task.
            saveBitmapTask saveBitmapTask = new saveBitmapTask(bitmap);
            saveBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class saveSingleBitmapTask extends AsyncTask<Void, Void, Void> {

        private final Bitmap bitmap;
        private final int position;
        private final SingleCardListener singleCardListener;
        /**
         * Set only when a stream for the rendered page cannot be opened; notifyDone then aborts
         * the whole save.
         */
        private boolean saveFailed = false;

        public saveSingleBitmapTask(Bitmap bitmap, int position, SingleCardListener singleCardListener) {
            this.bitmap = bitmap;
            this.position = position;
            this.singleCardListener = singleCardListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... bitmaps) {
            return saveSingleCard(bitmaps);
        }

        /**
         * Runs on the worker thread. The rendered page goes to three files sharing one timestamp:
         * an original-prefixed copy and the image in the crop folder, and a thumbnail in the temp
         * folder.
         */
        protected Void saveSingleCard(Void... bitmaps) {
            String timeStamp = DateTimeUtils.getTimeStamp();
            File originalFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + Const.fileName + pdfFileName + position + timeStamp + ".jpg");
            File thumbFile = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + pdfFileName + position + timeStamp + "_thumb.jpg");
            File imageFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.fileName + pdfFileName + position + timeStamp + ".jpg");
            try {
                ImageUtil.compressNative(bitmap, 100, originalFile.getAbsolutePath(), new FileOutputStream(originalFile));
                ImageUtil.compressNative(bitmap, 100, imageFile.getAbsolutePath(), new FileOutputStream(imageFile));
                ImageUtil.compressNative(BitmapUtils.thumbBitmap(bitmap, IdCardActivity.this), 100, thumbFile.getAbsolutePath(), new FileOutputStream(thumbFile));
                if (noteGroup != null) {
                    // The rendered page uses full-frame corners for both point strings and takes
                    // the filter name currently set on the adapter.
                    noteGroup = DBManager.getInstance().insertNote(noteGroup, imageFile.getName(), "camera", Arrays.toString(newPoint(bitmap)), Arrays.toString(newPoint(bitmap)), 0, pdfGridAdapter.getFilterName());
                } else {
                    noteGroup = DBManager.getInstance().createIdNoteGroup(imageFile.getName(), originalFile.getName(), pdfFileName, Arrays.toString(newPoint(bitmap)), Arrays.toString(newPoint(bitmap)), 0, pdfGridAdapter.getFilterName());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                saveFailed = true;
                return null;
            }


            // The source photo files omit pdfFileName from their names, so they cannot collide
            // with the rendered page files created with the same timestamp.
            File originalFileCopy = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + Const.fileName + position + timeStamp + ".jpg");
            File thumbFileCopy = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + position + timeStamp + "_thumb.jpg");
            String outputImageFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.fileName + position + timeStamp + ".jpg").getAbsolutePath();
            try {
                // The untouched source photo is copied as the original, while the shown image is
                // re-cropped from a resized copy.
                AppUtility.copyFile(new File(pathArrayList.get(position)), originalFileCopy);
                Bitmap b = BitmapUtils.resizeBitmap(pathArrayList.get(position), IdCardActivity.this);

                File imageFileCopy = new File(outputImageFile);
                FileOutputStream outputStream = new FileOutputStream(imageFileCopy);
                if (b != null && !b.isRecycled()) {
                    Bitmap editedBitmap = null;
                    // A photo with no stored points is cropped to its full frame, which keeps the
                    // whole image.
                    if (pointArrayList.get(position) == null) {
                        editedBitmap = SmartCropper.crop(b, newPoint(b));
                    } else {
                        editedBitmap = SmartCropper.crop(b, pointArrayList.get(position));
                    }

                    ImageUtil.compressNative(editedBitmap, 100, imageFileCopy.getAbsolutePath(), outputStream);
                    ImageUtil.compressNative(BitmapUtils.thumbBitmap(editedBitmap, IdCardActivity.this), 100, thumbFileCopy.getAbsolutePath(), new FileOutputStream(thumbFileCopy));
                    editedBitmap.recycle();
                }
                if (noteGroup != null) {
                    // The source note keeps the stored original and current points and the
                    // "Original" filter, so it can be edited again later.
                    noteGroup = DBManager.getInstance().insertNote(noteGroup, imageFileCopy.getName(), "camera", originalCropPointArray.get(position), Arrays.toString(pointArrayList.get(position)), 0, "Original");
                } else {
                    noteGroup = DBManager.getInstance().createIdNoteGroup(imageFileCopy.getName(), originalFileCopy.getName(), pdfFileName, originalCropPointArray.get(position), Arrays.toString(pointArrayList.get(position)), 0, "Original");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return null;
        }

        /**
         * Returns the four corners of the whole bitmap, clockwise from top-left; for 1000x600:
         * (0,0), (1000,0), (1000,600), (0,600).
         */
        public Point[] newPoint(Bitmap bitmap) {
            Point[] points = new Point[4];
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            points[0] = new Point(0, 0);
            points[1] = new Point(width, 0);
            points[2] = new Point(width, height);
            points[3] = new Point(0, height);

            return points;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            notifyDone(aVoid);
        }

        /**
         * Runs on the main thread after saving; on failure it clears the dialog and capture mode
         * and stops, so the page sequence ends here.
         */
        protected void notifyDone(Void aVoid) {
            super.onPostExecute(aVoid);
            if (saveFailed) {
                if (progressDialog != null) progressDialog.dismiss();
                pdfGridAdapter.takeSS(false);
                Toast.makeText(IdCardActivity.this, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            // This reports the page position and the group, unless the rendered page could not
            // be saved.
            singleCardListener.onDone(position, noteGroup);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class saveBitmapTask extends AsyncTask<NoteGroup, String, NoteGroup> {

        private final Bitmap bitmap;

        public saveBitmapTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NoteGroup doInBackground(NoteGroup... lists) {
            return saveAllCards(lists);
        }

        /**
         * Runs on the worker thread; the composed image is written to the same three files as a
         * Single page, named without the document name or any index.
         */
        protected NoteGroup saveAllCards(NoteGroup... lists) {
            String timeStamp = DateTimeUtils.getTimeStamp();
            File originalFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + Const.fileName + timeStamp + ".jpg");
            File thumbFile = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + timeStamp + "_thumb.jpg");
            File imageFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.fileName + timeStamp + ".jpg");
            try {
                ImageUtil.compressNative(bitmap, 100, originalFile.getAbsolutePath(), new FileOutputStream(originalFile));
                ImageUtil.compressNative(bitmap, 100, imageFile.getAbsolutePath(), new FileOutputStream(imageFile));
                ImageUtil.compressNative(BitmapUtils.thumbBitmap(bitmap, IdCardActivity.this), 100, thumbFile.getAbsolutePath(), new FileOutputStream(thumbFile));
                if (noteGroup != null) {
                    noteGroup = DBManager.getInstance().insertNote(noteGroup, imageFile.getName(), "camera", Arrays.toString(newPoint(bitmap)), Arrays.toString(newPoint(bitmap)), 0, pdfGridAdapter.getFilterName());
                } else {
                    noteGroup = DBManager.getInstance().createIdNoteGroup(imageFile.getName(), originalFile.getName(), pdfFileName, Arrays.toString(newPoint(bitmap)), Arrays.toString(newPoint(bitmap)), 0, pdfGridAdapter.getFilterName());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Returning null here skips the source photos; finishSave then shows the error
                // alert.
                return null;
            }

            // Each photo takes a fresh timestamp and its index in the file names, keeping the
            // per-photo files separate from the composed image files.
            for (int i = 0; i < pathArrayList.size(); i++) {
                String loopTimeStamp = DateTimeUtils.getTimeStamp();
                File originalFileCopy = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.originPath + Const.fileName + i + loopTimeStamp + ".jpg");
                File thumbFileCopy = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_PATH, Const.fileName + i + loopTimeStamp + "_thumb.jpg");
                String outputImageFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, Const.fileName + i + loopTimeStamp + ".jpg").getAbsolutePath();
                try {
                    AppUtility.copyFile(new File(pathArrayList.get(i)), originalFileCopy);
                    Bitmap b = BitmapUtils.resizeBitmap(pathArrayList.get(i), IdCardActivity.this);

                    File imageFileCopy = new File(outputImageFile);
                    FileOutputStream outputStream = new FileOutputStream(imageFileCopy);
                    if (b != null && !b.isRecycled()) {
                        Bitmap editedBitmap = null;
                        // A photo with no stored points is cropped to its full frame.
                        if (pointArrayList.get(i) == null) {
                            editedBitmap = SmartCropper.crop(b, newPoint(b));
                        } else {
                            editedBitmap = SmartCropper.crop(b, pointArrayList.get(i));
                        }
                        ImageUtil.compressNative(editedBitmap, 100, imageFileCopy.getAbsolutePath(), outputStream);
                        ImageUtil.compressNative(BitmapUtils.thumbBitmap(editedBitmap, IdCardActivity.this), 100, thumbFileCopy.getAbsolutePath(), new FileOutputStream(thumbFileCopy));
                        editedBitmap.recycle();
                    }
                    if (noteGroup != null) {
                        noteGroup = DBManager.getInstance().insertNote(noteGroup, imageFileCopy.getName(), "camera", originalCropPointArray.get(i), Arrays.toString(pointArrayList.get(i)), 0, "Original");
                    } else {
                        noteGroup = DBManager.getInstance().createIdNoteGroup(imageFileCopy.getName(), originalFileCopy.getName(), pdfFileName, originalCropPointArray.get(i), Arrays.toString(pointArrayList.get(i)), 0, "Original");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // One failing photo stops the loop and returns null, even though notes for
                    // earlier photos are already inserted.
                    return null;
                }
            }
            // Holds the group after the last insert, which finishSave passes to NoteGroupActivity.
            return noteGroup;
        }

        /**
         * Full-frame corners of the bitmap, clockwise from top-left; the same as
         * saveSingleBitmapTask.newPoint.
         */
        public Point[] newPoint(Bitmap bitmap) {
            Point[] points = new Point[4];
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            points[0] = new Point(0, 0);
            points[1] = new Point(width, 0);
            points[2] = new Point(width, height);
            points[3] = new Point(0, height);

            return points;
        }

        @Override
        protected void onPostExecute(NoteGroup noteGroup) {
            finishSave(noteGroup);
        }

        /**
         * Runs on the main thread: a null group shows an alert whose callback closes this screen;
         * otherwise the saved group opens.
         */
        protected void finishSave(NoteGroup noteGroup) {
            super.onPostExecute(noteGroup);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (noteGroup == null) {
                CDialog cDialog = CDialog.getInstance();
                cDialog.alertDialog(IdCardActivity.this, (dialog, state) -> {
                    IdCardActivity.this.finish();
                });
            } else {
                openNoteGroupActivity(noteGroup);
            }
        }
    }

    /**
     * Opens the saved group by id, with CLEAR_TOP so an existing NoteGroupActivity instance above
     * it in the stack is reused, and returns RESULT_CANCELED before finishing.
     */
    private void openNoteGroupActivity(NoteGroup noteGroup) {
        Intent intent = new Intent(IdCardActivity.this, NoteGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NoteGroup.class.getSimpleName(), noteGroup.id);
        setResult(RESULT_CANCELED, null);
        startActivity(intent);
        finish();
    }

    /**
     * Called on the main thread by saveSingleBitmapTask with the saved page position and the group
     * it now belongs to.
     */
    public interface SingleCardListener {
        void onDone(int position, NoteGroup noteGroup);
    }
}
