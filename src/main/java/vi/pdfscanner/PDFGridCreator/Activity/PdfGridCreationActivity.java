/*
 * Lets the user lay page images out one per sheet or in a grid, preview them in a vertical list,
 * and pick a page size, watermark and password before turning the preview into a PDF. Layout and
 * size choices update frameSize, finalWidth and finalHeight, which feed PdfGridAdapter, and every
 * edit sets pdfIsChanged so the next Done press rebuilds the file rather than reusing the last
 * one. A build starts in saveBitmapTask.onPreExecute, which puts the adapter into capture mode.
 * This activity is the adapter's OnPDFStartInterface, and onPDFStart saves each page bitmap it
 * receives as a JPEG and moves on to the next page. Once the count of saved JPEGs matches the page
 * count, it hands their paths to ScanPageCreatePdf on the thread pool.
 */
package vi.pdfscanner.PDFGridCreator.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.PDFGridCreator.GridUtils.GridData;
import vi.pdfscanner.PDFGridCreator.OnPDFStartInterface;
import vi.pdfscanner.PDFGridCreator.adapter.GridAdapter;
import vi.pdfscanner.PDFGridCreator.adapter.PdfGridAdapter;
import vi.pdfscanner.PDFGridCreator.model.ScanImageToPDF;
import vi.pdfscanner.PDFGridCreator.utils.ScanPageCreatePdf;
import vi.pdfscanner.R;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.ImageUtil;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.ShareUtils;

public class PdfGridCreationActivity extends AppCompatActivity implements OnPDFStartInterface {
    /**
     * mainRecyclerView shows the page preview and grid_rv the row of layout choices;
     * mainRecyclerView is looked up again on every call to setPdfGridAdapter.
     */
    private RecyclerView mainRecyclerView, grid_rv;
    private TextView txtPageSize, txtHeader, tv_collage;
    private RelativeLayout grid_layout, loutPdfLock;
    private ImageView ic_collage;
    /**
     * Paths of the JPEGs written in the current capture run. It is cleared in onPreExecute, and
     * its size against the adapter's item count decides whether onPDFStart keeps going, aborts or
     * builds the PDF.
     */
    private final ArrayList<String> pathArrayList = new ArrayList<>();
    /**
     * finalWidth is fixed once in findByID; finalHeight is recomputed from it whenever a page
     * ratio is chosen, as finalWidth * h / w with integer division.
     */
    private int finalHeight, finalWidth;
    private final String getPageSize = "A4";
    /**
     * Zero selects single-page mode and the "Single" preference keys; any other value selects grid
     * mode and the "Grid" keys, and is also the key used in GridData.data.
     */
    private int frameSize = 0;
    private ProgressDialog progressDialog;
    private TextView whiteImageView;
    private PdfGridAdapter pdfGridAdapter;
    private String pdfFileName;

    /**
     * Scratch folder for the per-page JPEGs, named "<pos>image.jpg".
     */
    private final File myDirectory = new File(Environment.getExternalStorageDirectory(), "cameraScanner_pdf");
    /**
     * Source image paths taken from the "PdfPageSet" extra; in single-page "Auto Fit" mode these
     * go into the PDF instead of the rendered JPEGs.
     */
    private ArrayList<String> docImageList = new ArrayList<String>();
    private Preference preference;
    /**
     * Read from the "PdfMode" extra; "mail", "selfMail" and "share" decide what Done does with the
     * PDF and what label the Done button shows.
     */
    private String pdfMode;
    private Animation slide_up, slide_down;
    private int waterMarkColor;

    /**
     * Full-page or not, together with the colour, is passed to the adapter alongside the text, and
     * survives a removed watermark so the next dialog opens with the same defaults.
     */
    private boolean waterMarkFullPage = true;
    /**
     * Null means no watermark.
     */
    private String getGetWaterMarkText = null;
    /**
     * Null means the PDF is written without a user password.
     */
    private String getPdfPassword = null;

    private String getPageValue = null;
    /**
     * Set in onPause and cleared in onResume or onActivityResult, so the app-lock prompt shows
     * only after a real trip to the background and not after returning from the page-size screen.
     */
    private boolean fromBackground = false;

    /**
     * The app-lock dialog from onResume, kept so onPause can dismiss it.
     */
    private Dialog materialDialog;
    /**
     * Starts true so the first Done press always renders pages and builds the PDF.
     */
    private boolean pdfIsChanged = true;

    /**
     * Every bottom-bar handler first closes the grid panel if it is open, resetting the collage
     * label and icon colours, and then does its own work.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_grid);
        // findByID must run first: it creates preference and reads the intent extras that the code
        // below uses.
        findByID();

        // FLAG_SECURE blocks screenshots and hides the window's contents in the recent-apps view
        // while app lock is on.
        if (preference.isAppLock()) {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }


        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.loutEditNameLayout).setOnClickListener(v ->
                CDialog.getInstance().renameDialog(this, "Rename PDF", pdfFileName, (dialog, name) -> {
                    if (grid_layout.getVisibility() == View.VISIBLE) {
                        grid_layout.setVisibility(View.GONE);
                        grid_layout.startAnimation(slide_down);
                        tv_collage.setTextColor(getResources().getColor(R.color.bottom_text_color));
                        ic_collage.setColorFilter(getResources().getColor(R.color.white));
                    }
                    // An empty name just closes the dialog and leaves pdfFileName as it was.
                    if (TextUtils.isEmpty(name)) {
                        CDialog.hideKeyboard(this);
                        dialog.dismiss();
                        return;
                    }
                    // Only a different name marks the PDF changed, so entering the same name still
                    // lets Done reuse the file already written.
                    if (!pdfFileName.equals(name)) {
                        pdfIsChanged = true;
                    }
                    this.pdfFileName = name;
                    txtHeader.setText(pdfFileName);
                    CDialog.hideKeyboard(this);
                    dialog.dismiss();
                }));

        findViewById(R.id.loutDone).setOnClickListener(v -> {
            if (grid_layout.getVisibility() == View.VISIBLE) {
                grid_layout.setVisibility(View.GONE);
                grid_layout.startAnimation(slide_down);
                tv_collage.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_collage.setColorFilter(getResources().getColor(R.color.white));
            }
            // With too little free space the user only sees a dialog, and no capture run starts.
            if (!StorageUtils.isFreeSpace()) {
                CDialog.getInstance().freeSpaceDialog(this, (materialDialog, answer) -> materialDialog.dismiss());
                return;
            }

            // A changed PDF is rendered again through saveBitmapTask and onPDFStart; an unchanged
            // one is looked up by name in folder(), e.g. "Scan1" gives folder()/Scan1.pdf.
            if (pdfIsChanged) {
                new saveBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                String path = folder().getAbsolutePath() + "/" + pdfFileName + ".pdf";
                // The "mail", "selfMail" and "share" modes hand the existing file on.
                if (pdfMode.equals("mail")) {
                    ScanPageCreatePdf.PdfShareEmail(path, this);
                }
                if (pdfMode.equals("share")) {
                    ScanPageCreatePdf.PdfShare(path, this);
                }
                if (pdfMode.equals("selfMail")) {
                    new ShareUtils(this).selfEmail(preference.getString("user_mail"), path);
                }
            }
        });

        findViewById(R.id.loutWaterMark).setOnClickListener(view -> {
            if (grid_layout.getVisibility() == (View.VISIBLE)) {
                grid_layout.setVisibility(View.GONE);
                grid_layout.startAnimation(slide_down);
                tv_collage.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_collage.setColorFilter(getResources().getColor(R.color.white));
            }
            // With a watermark already set, a bottom sheet offers Edit (index 0) or Remove (index
            // 1); without one, the create dialog opens directly.
            if (getGetWaterMarkText != null) {

                int[] iconArray = {R.drawable.ic_baseline_rename_24, R.drawable.ic_baseline_delete_24};
                String[] array = {"Edit", "Remove"};
                CDialog.getInstance().bottomSheet(this, "Watermark", array, iconArray, which -> {

                    if (which == 0) {
                        CDialog.getInstance().waterMarkDialog(this, "Reset Watermark", getGetWaterMarkText, waterMarkColor, waterMarkFullPage, (dialog, name, selectedColor, fullPage) -> {
                            // An empty text shows a toast and keeps the dialog open, leaving the
                            // current watermark in place.
                            if (name.isEmpty()) {
                                Toast.makeText(PdfGridCreationActivity.this, "Enter Watermark", Toast.LENGTH_SHORT).show();
                            } else {
                                pdfIsChanged = true;
                                waterMarkColor = selectedColor;
                                waterMarkFullPage = fullPage;
                                getGetWaterMarkText = name;
                                String waterMarkText = getWaterMark(getGetWaterMarkText);
                                if (pdfGridAdapter != null) {
                                    // getWaterMark returns its argument unchanged, so both
                                    // branches pass the same text; fullPage and colour carry the
                                    // difference to the adapter.
                                    pdfGridAdapter.setWaterMark(!waterMarkFullPage ? getGetWaterMarkText : waterMarkText, waterMarkColor, waterMarkFullPage);
                                    mainRecyclerView.scrollToPosition(0);
                                }
                                dialog.dismiss();
                                CDialog.hideKeyboard(this);
                            }
                        });
                    }
                    if (which == 1) {
                        CDialog.getInstance().alertDialog(this, "Confirm", "Are you sure you want to remove WaterMark?", "YES", "NO", (dialog, answer) -> {
                            getGetWaterMarkText = null;
                            pdfIsChanged = true;
                            if (pdfGridAdapter != null) {
                                // Passing null text clears the watermark in the preview while
                                // keeping the colour and layout for later.
                                pdfGridAdapter.setWaterMark(null, waterMarkColor, waterMarkFullPage);
                            }
                            dialog.dismiss();
                        });
                    }
                });
            } else {
                CDialog.getInstance().waterMarkDialog(this, "Watermark", null, waterMarkColor, waterMarkFullPage, (dialog, name, selectedColor, fullPage) -> {
                    if (name.isEmpty()) {
                        Toast.makeText(PdfGridCreationActivity.this, "Enter Watermark", Toast.LENGTH_SHORT).show();
                    } else {
                        pdfIsChanged = true;
                        getGetWaterMarkText = name;
                        waterMarkColor = selectedColor;
                        waterMarkFullPage = fullPage;
                        String waterMarkText = getWaterMark(getGetWaterMarkText);
                        if (pdfGridAdapter != null) {
                            pdfGridAdapter.setWaterMark(!waterMarkFullPage ? getGetWaterMarkText : waterMarkText, waterMarkColor, waterMarkFullPage);
                            mainRecyclerView.scrollToPosition(0);
                        }
                        dialog.dismiss();
                        CDialog.hideKeyboard(this);
                    }
                });
            }
        });

        findViewById(R.id.loutPdfPassword).setOnClickListener(view -> {
            if (grid_layout.getVisibility() == (View.VISIBLE)) {
                grid_layout.setVisibility(View.GONE);
                grid_layout.startAnimation(slide_down);
                tv_collage.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_collage.setColorFilter(getResources().getColor(R.color.white));
            }
            // The same Edit/Remove sheet as for the watermark; loutPdfLock is shown exactly while
            // a password is set.
            if (getPdfPassword != null) {
                int[] iconArray = {R.drawable.ic_baseline_rename_24, R.drawable.ic_baseline_delete_24};
                String[] array = {"Edit", "Remove"};
                CDialog.getInstance().bottomSheet(this, "Password", array, iconArray, which -> {

                    if (which == 0) {
                        CDialog.getInstance().changePassWordDialog(this, getPdfPassword, (dialog, password) -> {
                            pdfIsChanged = true;
                            getPdfPassword = password;
                            CDialog.hideKeyboard(this);
                            dialog.dismiss();
                            Toast.makeText(PdfGridCreationActivity.this, "You have reset PDF password successfully", Toast.LENGTH_SHORT).show();
                            loutPdfLock.setVisibility(View.VISIBLE);
                        });
                    }
                    if (which == 1) {
                        CDialog.getInstance().alertDialog(this, "Confirm", "Are you sure you want to remove Password?", "YES", "NO", (dialog, answer) -> {
                            getPdfPassword = null;
                            pdfIsChanged = true;
                            Toast.makeText(PdfGridCreationActivity.this, "Password Remove Successfully!", Toast.LENGTH_SHORT).show();
                            loutPdfLock.setVisibility(View.GONE);
                            dialog.dismiss();
                        });
                    }
                });
            } else {
                CDialog.getInstance().passwordDialog(this, "PDF Password", null, (dialog, password) -> {
                    getPdfPassword = password;
                    pdfIsChanged = true;
                    CDialog.hideKeyboard(this);
                    dialog.dismiss();
                    Toast.makeText(PdfGridCreationActivity.this, "You have set PDF password successfully", Toast.LENGTH_SHORT).show();
                    loutPdfLock.setVisibility(View.VISIBLE);
                });
            }
        });

        // Toggles the grid panel with its animation; while open, the collage label and icon are
        // tinted blue.
        findViewById(R.id.loutCollege).setOnClickListener(view -> {
            try {
                if (grid_layout.getVisibility() == (View.GONE)) {
                    grid_layout.setVisibility(View.VISIBLE);
                    grid_layout.startAnimation(slide_up);
                    tv_collage.setTextColor(getResources().getColor(R.color.blue));
                    ic_collage.setColorFilter(getResources().getColor(R.color.blue));
                } else {
                    grid_layout.setVisibility(View.GONE);
                    grid_layout.startAnimation(slide_down);
                    tv_collage.setTextColor(getResources().getColor(R.color.bottom_text_color));
                    ic_collage.setColorFilter(getResources().getColor(R.color.white));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Any touch on the preview closes the grid panel; returning false leaves the touch
        // unconsumed, so the list still scrolls.
        mainRecyclerView.setOnTouchListener((v, event) -> {
            if (grid_layout.getVisibility() == View.VISIBLE) {
                grid_layout.setVisibility(View.GONE);
                grid_layout.startAnimation(slide_down);
                tv_collage.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_collage.setColorFilter(getResources().getColor(R.color.white));
            }
            return false;
        });

        // Request code 101 pairs with the result code 105 checked in onActivityResult.
        findViewById(R.id.loutPdfSize).setOnClickListener(view ->
                startActivityForResult(new Intent(PdfGridCreationActivity.this, PDFPageSizeActivity.class)
                        .putExtra("frameSize", frameSize), 101));

        txtHeader.setText(pdfFileName);
        // The layout picker is set up before the preview; its callback does nothing until
        // pdfGridAdapter exists.
        setGridAdapter();
        setPdfGridAdapter();
    }

    /**
     * Fills grid_rv with the layout choices. Picking one stores the new frameSize, reloads the
     * matching page-ratio preference to recompute finalHeight, and resizes the preview with the
     * picked spacing.
     */
    private void setGridAdapter() {
        GridAdapter gridAdapter = new GridAdapter(this, frameSize, (frmSize, spanCount, spacing) -> {
            if (pdfGridAdapter != null) {
                frameSize = frmSize;
                if (frameSize == 0) {
                    getSingleValuePref();
                } else {
                    getGridValuePref();
                }
                pdfIsChanged = true;
                // Only the height is passed here; the adapter keeps the width it was built with.
                pdfGridAdapter.setSize(frameSize, finalHeight, spacing);
                mainRecyclerView.scrollToPosition(0);
                // A simulated tap on the layout button, which hides the panel while it is open.
                findViewById(R.id.loutCollege).performClick();
            }
        });

        // A one-row GridLayoutManager turned horizontal makes the choices scroll sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.isAutoMeasureEnabled();
        grid_rv.setLayoutManager(layoutManager);
        grid_rv.setAdapter(gridAdapter);

    }

    /**
     * Builds a fresh preview adapter from the current fields. It runs at start and again at the
     * end of every capture run, whether it succeeded or failed, which drops the capture state
     * along with the old adapter.
     */
    private void setPdfGridAdapter() {
        mainRecyclerView = null;
        mainRecyclerView = findViewById(R.id.mainRecyclerView);
        GridData gridData = new GridData();
        // The list of float arrays that GridData holds for the current frameSize, handed to the
        // adapter for the page layout.
        ArrayList<float[]> resourceList = gridData.data.get(frameSize);
        pdfGridAdapter = new PdfGridAdapter(PdfGridCreationActivity.this,
                docImageList, resourceList, frameSize, "",
                finalWidth, finalHeight, false, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mainRecyclerView.setLayoutManager(layoutManager);
        mainRecyclerView.setAdapter(pdfGridAdapter);
        // Clearing the fling listener removes the PagerSnapHelper from the last capture run; a new
        // SnapHelper throws IllegalStateException if the list already has one, and the preview
        // scrolls freely again.
        mainRecyclerView.setOnFlingListener(null);
        // The new adapter starts without a watermark, so any current one is applied again.
        if (getGetWaterMarkText != null) {
            String waterMarkText = getWaterMark(getGetWaterMarkText);
            if (pdfGridAdapter != null) {
                pdfGridAdapter.setWaterMark(!waterMarkFullPage ? getGetWaterMarkText : waterMarkText, waterMarkColor, waterMarkFullPage);
                mainRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Besides looking up views, reads the intent extras, works out the preview width and height,
     * and picks the starting mode.
     */
    private void findByID() {
        grid_layout = findViewById(R.id.grid_layout);
        loutPdfLock = findViewById(R.id.loutPdfLock);
        grid_rv = findViewById(R.id.grid_rv);
        whiteImageView = findViewById(R.id.whiteImageView);
        mainRecyclerView = findViewById(R.id.mainRecyclerView);
        txtHeader = findViewById(R.id.txtHeader);
        txtPageSize = findViewById(R.id.txtPageSize);
        ic_collage = findViewById(R.id.ic_collage);
        tv_collage = findViewById(R.id.tv_collage);
        TextView txtDone = findViewById(R.id.txtDone);
        // Hidden at start because getPdfPassword starts null.
        loutPdfLock.setVisibility(View.GONE);
        preference = new Preference(this);

        waterMarkColor = getResources().getColor(R.color.watermark_color_0);
        slide_up = AnimationUtils.loadAnimation(this, R.anim.scal_up);
        slide_down = AnimationUtils.loadAnimation(this, R.anim.scal_down);

        // pdfMode is dereferenced with equals below and in the Done handler, so the caller must
        // supply "PdfMode".
        docImageList = getIntent().getStringArrayListExtra("PdfPageSet");
        pdfFileName = getIntent().getStringExtra("PdfFileName");
        pdfMode = getIntent().getStringExtra("PdfMode");
        boolean checkPdfPage = getIntent().getBooleanExtra("checkPdfPage", false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float scalingFactor = getResources().getDisplayMetrics().density;
        // The screen width minus 10 dp, with a 595 by 842 (A4 point) ratio for the height: 1080 px
        // at density 3.0 gives a width of 1050 and a height of 1050 * 842 / 595 = 1485.
        finalWidth = (int) (displayMetrics.widthPixels - (10 * scalingFactor));
        finalHeight = finalWidth * 842 / 595;

        // checkPdfPage opens in grid mode (frameSize 1) with the panel already shown, and reads
        // the grid page ratio.
        if (checkPdfPage) {
            frameSize = 1;
            txtDone.setText(R.string.share);
            grid_layout.setVisibility(View.VISIBLE);
            grid_layout.startAnimation(slide_up);
            tv_collage.setTextColor(getResources().getColor(R.color.blue));
            ic_collage.setColorFilter(getResources().getColor(R.color.blue));
            getGridValuePref();
        } else {
            frameSize = 0;
            txtDone.setText(R.string.share);
            grid_layout.setVisibility(View.GONE);
            tv_collage.setTextColor(getResources().getColor(R.color.bottom_text_color));
            ic_collage.setColorFilter(getResources().getColor(R.color.white));
            getSingleValuePref();
        }
        // Mail modes force single-page mode and an Email label, whatever was chosen above; the
        // page height read above is kept.
        if (pdfMode.equals("mail") || pdfMode.equals("selfMail")) {
            frameSize = 0;
            txtDone.setText(R.string.email);
            grid_layout.setVisibility(View.GONE);
            tv_collage.setTextColor(getResources().getColor(R.color.bottom_text_color));
            ic_collage.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    /**
     * Reads a "WxH" ratio saved under "getPageValueSingle", split on an uppercase X. For example
     * "3X4" with a width of 1050 gives 1050 * 4 / 3 = 1400. The label shows "getPageSizeSingle",
     * or "A4" when it is absent. Any parse error, or a zero width that makes the division fail, is
     * caught and printed, leaving the earlier height and label as they were.
     */
    public void getSingleValuePref() {
        try {
            if (preference.getString("getPageValueSingle") != null) {
                getPageValue = preference.getString("getPageValueSingle");
                String[] parts = getPageValue.split("X");
                int w1 = Integer.parseInt(parts[0]);
                int h1 = Integer.parseInt(parts[1]);
                finalHeight = finalWidth * h1 / w1;
            }
            if (preference.getString("getPageSizeSingle") != null) {
                txtPageSize.setText(preference.getString("getPageSizeSingle"));
            } else {
                txtPageSize.setText("A4");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same as getSingleValuePref but with the "Grid" keys, so each mode keeps its own page
     * size.
     */
    public void getGridValuePref() {
        try {
            if (preference.getString("getPageValueGrid") != null) {
                getPageValue = preference.getString("getPageValueGrid");
                String[] parts = getPageValue.split("X");
                int w1 = Integer.parseInt(parts[0]);
                int h1 = Integer.parseInt(parts[1]);
                finalHeight = finalWidth * h1 / w1;
            }
            if (preference.getString("getPageSizeGrid") != null) {
                txtPageSize.setText(preference.getString("getPageSizeGrid"));
            } else {
                txtPageSize.setText("A4");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All the work happens in onPreExecute on the main thread; the pages then arrive through
     * onPDFStart, and doInBackground and onPostExecute add nothing.
     */
    @SuppressLint("StaticFieldLeak")
    public class saveBitmapTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay counter starts at "1 / N", where N is the adapter's page count.
            whiteImageView.setVisibility(View.VISIBLE);
            String msg = 1 + " / " + pdfGridAdapter.getItemCount();
            whiteImageView.setText(msg);
            // File.delete only removes an empty directory, so the folder is then made again only
            // if missing; same-named JPEGs from earlier runs are overwritten by FileOutputStream.
            myDirectory.delete();
            if (!myDirectory.exists()) {
                myDirectory.mkdirs();
            }
            // Snapping keeps one page at a time in view during the run; setPdfGridAdapter removes
            // the helper afterwards.
            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(mainRecyclerView);
            pathArrayList.clear();
            // Capture mode is switched on here and switched off with takeSS(false) on every path
            // out of onPDFStart.
            pdfGridAdapter.takeSS(true);
            mainRecyclerView.scrollToPosition(0);

            progressDialog = new ProgressDialog(PdfGridCreationActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(pdfGridAdapter.getItemCount());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be cancelled; only onPDFStart dismisses it, on success or on
            // failure.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


    /**
     * Sets FLAG_SECURE again while app lock is on, marks the trip to the background, and dismisses
     * any open app-lock dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (preference.isAppLock()) {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        fromBackground = true;
        CDialog.hideKeyboard(this);
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!preference.isAppLock()) {
            this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The flag is cleared only when the device itself is not locked, so a locked device
        // prompts on a later resume.
        if (fromBackground && !BiometricUtils.isDeviceLocked(this)) {
            fromBackground = false;
            if (preference != null && preference.isAppLock()) {
                // The callback stores the dialog so onPause can dismiss it.
                CDialog.getInstance().askAppLockDialog(this, (materialDialog1, answer) -> materialDialog = materialDialog1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Starting the page-size screen paused this activity, so the app-lock prompt is
            // suppressed on the way back.
            fromBackground = false;
            if (requestCode == 101 && resultCode == 105) {
                if (data != null) {
                    String getPageSize = data.getStringExtra("pageSize");
                    String pageName = data.getStringExtra("pageName");

                    // pageSize is a "WxH" string; "210X297" with a width of 1050 gives 1050 * 297
                    // / 210 = 1485. A missing or malformed value throws, and the catch below
                    // leaves the size as it was.
                    String[] parts = getPageSize.split("X");
                    int w1 = Integer.parseInt(parts[0]);
                    int h1 = Integer.parseInt(parts[1]);
                    finalHeight = finalWidth * h1 / w1;

                    txtPageSize.setText(pageName);
                    pdfIsChanged = true;

                    if (pdfGridAdapter != null) {
                        pdfGridAdapter.setPageSize(finalWidth, finalHeight);
                        mainRecyclerView.scrollToPosition(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The first Back press closes the grid panel; only a press with the panel closed
            // leaves the screen.
            if (grid_layout.getVisibility() == View.VISIBLE) {
                grid_layout.setVisibility(View.GONE);
                grid_layout.startAnimation(slide_down);
                tv_collage.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_collage.setColorFilter(getResources().getColor(R.color.white));
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Output folder for finished PDFs, used both to build a new one and to find the existing file
     * when Done needs no rebuild.
     */
    private File folder() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File file = new File(folder, File.separator + "DocPdfVVv_PDF");
        return file;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called with one page bitmap and its zero-based position. A null bitmap, low space, too many
     * pages or any exception ends the run: the dialog and overlay are hidden, capture mode ends
     * and the preview adapter is rebuilt.
     */
    @Override
    public void onPDFStart(Bitmap bitmap, int pos) {
        try {
            if (bitmap == null) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                whiteImageView.setVisibility(View.GONE);
                pdfGridAdapter.takeSS(false);
                Toast.makeText(PdfGridCreationActivity.this, "error", Toast.LENGTH_SHORT).show();
                setPdfGridAdapter();
                return;
            }
            // For pos 0 of 3 pages the counter reads "1 / 3" and the progress is 1; the list and
            // adapter then move to pos 1, the next page to render.
            int currentPos = pos + 1;
            @SuppressLint("DefaultLocale") String msg = currentPos + " / " + pdfGridAdapter.getItemCount();
            progressDialog.setProgress(currentPos);
            whiteImageView.setText(msg);
            mainRecyclerView.smoothScrollToPosition(pos + 1);
            pdfGridAdapter.setPosition(pos + 1);
            // Free space is checked before each JPEG is written, so a run can stop partway.
            if (!StorageUtils.isFreeSpace()) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                whiteImageView.setVisibility(View.GONE);
                pdfGridAdapter.takeSS(false);
                setPdfGridAdapter();

                CDialog.getInstance().freeSpaceDialog(this, (dialogs, answer) -> {
                    dialogs.dismiss();
                });
                return;
            }
            // For example, pos 2 is written as myDirectory/2image.jpg.
            File file = new File(myDirectory.getAbsolutePath() + File.separator + pos + "image.jpg");
            try {
                // Written at quality 100; the bitmap is recycled afterwards and must not be used
                // again. An IOException is only printed, and the path below is added either way.
                ImageUtil.compressNative(bitmap, 100, file.getAbsolutePath(), new FileOutputStream(file));
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            pathArrayList.add(myDirectory.getAbsolutePath() + File.separator + pos + "image.jpg");
            // More paths than pages is treated as an error, and the run ends without a PDF.
            if (pathArrayList.size() > pdfGridAdapter.getItemCount()) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                whiteImageView.setVisibility(View.GONE);
                pdfGridAdapter.takeSS(false);
                Toast.makeText(PdfGridCreationActivity.this, "error", Toast.LENGTH_SHORT).show();
                setPdfGridAdapter();
                return;
            }


            // Every page is saved; setPdfGridAdapter runs before takeSS(false), so it is the new
            // adapter that leaves capture mode.
            if (pathArrayList.size() == pdfGridAdapter.getItemCount()) {

                if (progressDialog != null)
                    progressDialog.dismiss();
                setPdfGridAdapter();
                whiteImageView.setVisibility(View.GONE);
                pdfGridAdapter.takeSS(false);

                if (pathArrayList.size() != 0) {
                    ScanImageToPDF scanImageToPDF = new ScanImageToPDF(getPdfPassword != null);
                    // The label is restored from the preference of the current mode, or "A4" when
                    // none is saved.
                    if (preference.getString(frameSize == 0 ? "getPageSizeSingle" : "getPageSizeGrid") != null) {
                        txtPageSize.setText(preference.getString(frameSize == 0 ? "getPageSizeSingle" : "getPageSizeGrid"));
                    } else {
                        txtPageSize.setText("A4");
                    }
                    // Single-page mode set to "Auto Fit" builds the PDF from the original images;
                    // every other case uses the rendered JPEGs.
                    if (preference.getString("getPageSizeSingle") != null && frameSize == 0) {
                        if (preference.getString("getPageSizeSingle").equals("Auto Fit")) {
                            scanImageToPDF.setImagesUri(docImageList);
                        } else {
                            scanImageToPDF.setImagesUri(pathArrayList);
                        }
                    } else {
                        scanImageToPDF.setImagesUri(pathArrayList);
                    }

                    scanImageToPDF.setPassword(getPdfPassword);
                    // Each PDF gets a random owner password of its own, so no key in the code
                    // opens it or lifts its restrictions.
                    scanImageToPDF.setMasterPwd(UUID.randomUUID().toString());
                    // A fixed A4 page keeping the image aspect ratio; -1 as an ARGB int is opaque
                    // white.
                    scanImageToPDF.setPageSize("A4");
                    scanImageToPDF.setImageScaleType("maintain_aspect_ratio");
                    scanImageToPDF.setPageColor(-1);
                    scanImageToPDF.setOutFileName(pdfFileName);
                    File folder = folder();
                    if (!folder.exists())
                        folder.mkdirs();

                    // Cleared before the build starts, so a later Done with no edits reuses this
                    // file and only runs the mode's mail or share action.
                    pdfIsChanged = false;
                    new ScanPageCreatePdf(scanImageToPDF, folder.getAbsolutePath(), PdfGridCreationActivity.this, pdfMode)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog != null)
                progressDialog.dismiss();
            pdfGridAdapter.takeSS(false);
            whiteImageView.setVisibility(View.GONE);
            Toast.makeText(PdfGridCreationActivity.this, "error", Toast.LENGTH_SHORT).show();
            setPdfGridAdapter();
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public static String getWaterMark(String waterMark) {
        return waterMark;
    }
}
