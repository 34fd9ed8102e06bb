/*
 * Shows scanned pages in a horizontal pager that shows one page at a time. Each page can be
 * rotated, recropped, retaken from the camera or gallery, or deleted, and the set is then either
 * saved as a note group or handed back to the caller. Pages load on a background task: in normal
 * mode from plain paths, in edit mode from point and size strings carried in the intent. Both
 * routes end in setRvAdapter, which builds the pager and the adapter. Every page action reads the
 * current index from the layout manager and then calls the adapter, which holds the paths, crop
 * points, sizes and candidate crop lists for all pages. Camera, gallery and crop-editor results
 * come back through onActivityResult under request codes 4112, 2313 and 2.
 */
package vi.pdfscanner.activity.scannerView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import me.pqpo.smartcropperlib.SmartCropper;

import net.sourceforge.ralsario.MainActivity;

import org.parceler.Parcels;

import vi.pdfscanner.R;
import vi.pdfscanner.TensorFlowDetection;
import vi.pdfscanner.activity.notegroup.NoteGroupActivity;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.adapters.gallaryScannerAdapter.GalleryItem;
import vi.pdfscanner.adapters.gallaryScannerAdapter.GalleryScannerAdapter;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.customGallery.ImagesSelectorActivity;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.interfaces.PhotoSavedListener;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.ImageUtil;
import vi.pdfscanner.utils.LoadingBitmapTaskAsync;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.SavingMultipleBitmapTask;
import vi.pdfscanner.utils.SizeUtils;

import static vi.pdfscanner.utils.BitmapUtils.RotateImageBitmap;
import static vi.pdfscanner.utils.BitmapUtils.resizeBitmap;
import static vi.pdfscanner.utils.SizeUtils.getPoints;
import static vi.pdfscanner.utils.SizeUtils.rotatePoints;

/**
 * Implements OnDeleteListener so that adapter deletions can refresh the page counter and close the
 * screen once no page is left.
 */
public class ScannerViewActivity extends AppCompatActivity implements GalleryScannerAdapter.OnDeleteListener {

    private LinearLayout loutBottom;
    private RecyclerView recyclerView;
    private CustomGridLayoutManager linearLayoutManager;
    private Preference preference;
    private Dialog materialDialog;
    private GalleryScannerAdapter galleryScannerAdapter;
    /**
     * Replaced in findByID by the intent's list, which may be null. In edit mode it supplies each
     * page's path by index, and on back in non-gallery modes it is returned as received.
     */
    private ArrayList<String> pathArrayList = new ArrayList<>();
    /**
     * Set by onPause and cleared by onResume or onActivityResult. When it is still true on resume,
     * the app lock prompt may be shown.
     */
    private boolean fromBackground = false;
    /**
     * Page index captured when Retake is tapped. The retaken image replaces the page at this
     * index, even if the user has moved to another page by the time the result arrives.
     */
    private int retakePosition;
    private boolean editMode;
    private NoteGroup mNoteGroup;
    private String inputType;
    private boolean autoCrop;
    /**
     * Indexes of pages removed with the Delete button, in removal order and as they stood at that
     * moment. Deleting the third page twice in a row therefore records [2, 2].
     */
    private final ArrayList<Integer> positionArrayList = new ArrayList<>();
    private TextView TxtImageCount;
    private ImageView ic_selection;
    private TextView tv_selection;
    /**
     * Set only by the rotate buttons. In edit mode, back returns the adapter's data only when this
     * is true.
     */
    private boolean isEdited = false;
    private String filterName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_view);
        AppUtility.freeMemory();
        // Must run before anything else here, because it fills preference, the intent values and
        // the views that the rest of onCreate reads.
        findByID();

        // FLAG_SECURE keeps the window out of screenshots and blanks it in the recent apps list
        // while app lock is on.
        if (preference.isAppLock()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Normal mode builds items from the page paths, using the input type and auto-crop choice.
        // Edit mode rebuilds them from point and size strings in the intent. Both paths end in
        // setRvAdapter.
        if (!editMode) {
            if (pathArrayList != null) {
                new LoadingBitmapTaskAsync(this, pathArrayList, inputType, autoCrop, galleryItems -> setRvAdapter(galleryItems))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            new LoadingBitmapAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        findViewById(R.id.back_ib).setOnClickListener(view -> onBackPressed());

        findViewById(R.id.loutRetake).setOnClickListener(view -> {
            // PagerSnapHelper settles on a single page, so the last completely visible position is
            // the page on screen.
            retakePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

            int[] drawableIcons = {R.drawable.ic_baseline_camera_24, R.drawable.ic_baseline_image_24};
            String[] drawableName = {getResources().getString(R.string.camera), getResources().getString(R.string.gallery)};

            CDialog.getInstance().bottomSheet(this, "Retake",
                    drawableName,
                    drawableIcons, which -> {
                        // Option 0 opens the camera screen flagged as a retake. Option 1 opens the
                        // gallery picker limited to one image. Both results replace the page at
                        // retakePosition in onActivityResult.
                        if (which == 0) {
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("signFlag", false);
                            intent.putExtra("isRetake", true);
                            startActivityForResult(intent, 4112);
                        }
                        if (which == 1) {
                            Intent intent = new Intent(this, ImagesSelectorActivity.class);
                            intent.putExtra("selector_min_image_size", 100000);
                            intent.putExtra("isSelectionLimit", true);
                            intent.putExtra("selectionLimit", 1);
                            startActivityForResult(intent, 2313);
                        }
                    });
        });

        findViewById(R.id.loutDelete).setOnClickListener(view -> CDialog.getInstance().alertDialog(ScannerViewActivity.this, "Delete", "It won't be recovered once deleted. Confirm to delete?", "Delete", "Cancel", (dialog, which) -> {
            // The index is recorded before the page is removed, so positionArrayList keeps the
            // position as the user saw it.
            if (galleryScannerAdapter != null && galleryScannerAdapter.getItemCount() != 0) {
                int currentItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                positionArrayList.add(currentItem);
                galleryScannerAdapter.remove(currentItem);
            }
            dialog.dismiss();
        }));


        findViewById(R.id.loutEdit).setOnClickListener(view -> {
            Intent intent = new Intent(this, ScannerActivity.class);
            int currentItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            intent.putExtra("EditMode", true);
            // The current page's crop points travel as their Arrays.toString text. The editor
            // answers under request code 2 with this position, which onActivityResult uses to
            // update the same page.
            intent.putExtra("path", galleryScannerAdapter.getPathArrayList().get(currentItem));
            intent.putExtra("editCropPoint",
                    Arrays.toString(galleryScannerAdapter.getPointArrayList().get(currentItem)));
            intent.putExtra("position", currentItem);
            startActivityForResult(intent, 2);
        });

        findViewById(R.id.loutSelection).setOnClickListener(view -> {
            int currentItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // Passes the current page and both selection indicator views to the adapter, which
            // owns the crop candidate lists stored on each page.
            galleryScannerAdapter.loutSelection(currentItem, ic_selection, tv_selection);

        });

        // Left turns the page -90 degrees with rotateIndex true, and right turns it 90 degrees
        // with false. rotateBitmapAsync passes the flag to rotatePoints so the stored points turn
        // with the image.
        findViewById(R.id.rotate_left_ib).setOnClickListener(view ->
        {

            isEdited = true;
            int currentItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            new rotateBitmapAsync(currentItem,
                    galleryScannerAdapter.getPathArrayList().get(currentItem),
                    -90, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        findViewById(R.id.rotate_right_ib).setOnClickListener(view ->
        {
            isEdited = true;
            int currentItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            new rotateBitmapAsync(currentItem,
                    galleryScannerAdapter.getPathArrayList().get(currentItem),
                    90, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        findViewById(R.id.ok_ib).setOnClickListener(v -> {
            // Does nothing once every page has been deleted.
            if (galleryScannerAdapter.getItemCount() != 0) {

                // Edit mode hands the pages back instead of saving them. It returns the paths, the
                // selected and original points as strings, and each size as Arrays.toString text
                // such as "[1080, 1920]", the form LoadingBitmapAsync parses.
                if (editMode) {
                    ArrayList<String> integersArrayList = new ArrayList<>();
                    for (int i = 0; i < galleryScannerAdapter.getBitmapSize().size(); i++) {
                        integersArrayList.add(Arrays.toString(galleryScannerAdapter.getBitmapSize().get(i)));
                    }
                    Intent intent = new Intent();
                    intent.putExtra("pathArrayList", galleryScannerAdapter.getPathArrayList());
                    intent.putExtra("stringPointArrayList", galleryScannerAdapter.getStringSelectedPointArrayList());
                    intent.putExtra("originalCropPointArray", galleryScannerAdapter.getStringOriginalPointArray());
                    intent.putExtra("integersArrayList", integersArrayList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }

                // Normal mode saves all pages, with their selected and original crop points, into
                // a note group through saveBitmap.
                saveBitmap(galleryScannerAdapter.getPathArrayList(),
                        galleryScannerAdapter.getSelectedPointArrayList(), galleryScannerAdapter.getOriginalCropPointList());
            }
        });
    }


    private void findByID() {
        preference = new Preference(this);
        // Null when the intent lacks this extra. onCreate checks for that before loading in normal
        // mode.
        pathArrayList = getIntent().getStringArrayListExtra("pathArrayList");
        mNoteGroup = Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        inputType = getIntent().getStringExtra("inputType");
        editMode = getIntent().getBooleanExtra("editMode", false);
        filterName = getIntent().getStringExtra("filterName");
        // Auto crop defaults to on when the caller does not set it.
        autoCrop = getIntent().getBooleanExtra("autoCrop", true);

        loutBottom = (LinearLayout) findViewById(R.id.loutBottom);
        TxtImageCount = (TextView) findViewById(R.id.TxtImageCount);
        recyclerView = (RecyclerView) findViewById(R.id.photo_vp);
        ic_selection = (ImageView) findViewById(R.id.ic_selection);
        tv_selection = (TextView) findViewById(R.id.tv_selection);


    }


    private void setRvAdapter(ArrayList<GalleryItem> galleryItems) {
        // With nothing to show, a dialog appears and dismissing it closes the screen.
        if (galleryItems == null || galleryItems.size() == 0) {
            CDialog.getInstance().alertDialog(this, (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
        } else {
            // PagerSnapHelper makes the horizontal list settle on one page at a time, and the
            // position lookups in the click handlers rely on that.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            linearLayoutManager = new CustomGridLayoutManager(this, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            snapHelper.attachToRecyclerView(recyclerView);
            galleryScannerAdapter =
                    new GalleryScannerAdapter(this, galleryItems, new GalleryScannerAdapter.OnTouchListener() {
                        @Override
                        public void onTouchDown() {
                            // While a touch on a page is down, scrolling is switched off and the
                            // indicator shows Custom. The check limits this to the case where
                            // scrolling is still on; onTouchUp turns it back on.
                            if (linearLayoutManager.isScrollEnabled()) {
                                linearLayoutManager.setScrollEnabled(false);
                                ic_selection.setImageResource(R.drawable.ic_manual);
                                tv_selection.setText("Custom");
                            }

                        }

                        @Override
                        public void onTouchUp() {
                            linearLayoutManager.setScrollEnabled(true);
                        }
                    });
            galleryScannerAdapter.setOnDeleteListener(this);
            recyclerView.setAdapter(galleryScannerAdapter);
            loutBottom.setVisibility(View.VISIBLE);

            // The counter is 1-based, so the first of four pages reads "1 Of 4".
            String count = linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 + " Of " + galleryScannerAdapter.getItemCount();
            TxtImageCount.setText(count);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // findLastVisibleItemPosition returns -1 while nothing is laid out, and the >=
                    // 0 check skips that case. Otherwise, 0-based index 2 of five pages shows "3
                    // Of 5", and item 2's selected candidate sets the icon and label.
                    int currentItem = linearLayoutManager.findLastVisibleItemPosition() + 1;
                    if (linearLayoutManager.findLastVisibleItemPosition() >= 0 && currentItem <= galleryScannerAdapter.getItemCount()) {
                        String count = currentItem + " Of " + galleryScannerAdapter.getItemCount();
                        TxtImageCount.setText(count);

                        ArrayList<GalleryItem> galleryItems = galleryScannerAdapter.getGalleryItemArrayList();
                        GalleryItem item = galleryItems.get(currentItem - 1);
                        int selectedPosition = item.getSelectedPosition();
                        ArrayList<Integer> iconsArrayList = item.getIconArrayList();
                        ArrayList<String> namesArrayList = item.getSelectionNameList();
                        ic_selection.setImageResource(
                                iconsArrayList.get(selectedPosition));
                        tv_selection.setText(namesArrayList.get(selectedPosition));
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
                {

                    // Repeats the onScrollStateChanged update on every scroll step, so the counter
                    // and indicator follow the last visible page while it moves.
                    int previousPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int currentItem = linearLayoutManager.findLastVisibleItemPosition() + 1;
                    if (previousPosition >= 0 && currentItem <= galleryScannerAdapter.getItemCount()) {
                        String count = currentItem + " Of " + galleryScannerAdapter.getItemCount();
                        TxtImageCount.setText(count);

                        ArrayList<GalleryItem> galleryItems = galleryScannerAdapter.getGalleryItemArrayList();
                        GalleryItem item = galleryItems.get(currentItem - 1);
                        int selectedPosition = item.getSelectedPosition();
                        ArrayList<Integer> iconsArrayList = item.getIconArrayList();
                        ArrayList<String> namesArrayList = item.getSelectionNameList();
                        ic_selection.setImageResource(
                                iconsArrayList.get(selectedPosition));
                        tv_selection.setText(namesArrayList.get(selectedPosition));
                    }
                }
            });
        }


    }


    /**
     * Runs SavingMultipleBitmapTask on the thread pool. Each saved photo is only logged. When the
     * note group is saved, its task value is set to 0 in the database and the note group screen
     * opens.
     */
    public void saveBitmap(ArrayList<String> pathArrayList,
                           ArrayList<Point[]> selectedPointArrayList,
                           ArrayList<Point[]> originalCropPointList) {

        new SavingMultipleBitmapTask(this, mNoteGroup, pathArrayList, selectedPointArrayList, originalCropPointList, inputType, filterName, new PhotoSavedListener() {
            @Override
            public void photoSaved(String original_path, String new_path) {
                Log.i("new_Image : ", " : " + original_path);
            }

            @Override
            public void onNoteGroupSaved(NoteGroup noteGroup) {
                DBManager.getInstance().updateNoteTask(noteGroup.id, 0);
                openNoteGroupActivity(noteGroup);

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    private void openNoteGroupActivity(NoteGroup noteGroup) {
        Intent intent = new Intent(this, NoteGroupActivity.class);
        // CLEAR_TOP removes any screens stacked above an existing NoteGroupActivity in the task,
        // and finishing here keeps back from returning to this screen. The result code 0 is
        // RESULT_CANCELED, sent with no data.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NoteGroup.class.getSimpleName(), noteGroup.id);
        this.setResult(0, null);
        startActivity(intent);
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Marks the trip to the background so onResume can ask for the app lock. Any open lock
        // dialog is dismissed so it is not left on screen.
        fromBackground = true;
        CDialog.hideKeyboard(this);
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prompts only when the device itself is unlocked and app lock is on. The dialog is kept
        // in materialDialog so onPause can dismiss it.
        if (fromBackground && !BiometricUtils.isDeviceLocked(this)) {
            fromBackground = false;
            if (preference != null && preference.isAppLock()) {
                CDialog.getInstance().askAppLockDialog(ScannerViewActivity.this, (materialDialog, which) -> this.materialDialog = materialDialog);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so clearing the flag here stops a return from the
        // camera, picker or editor from triggering the lock prompt.
        fromBackground = false;
        // Camera retake: the new image path comes back as "uri_new", and RetakeTaskAsync finds its
        // corners before replacing the page.
        if (requestCode == 4112 && resultCode == RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("uri_new");
                new RetakeTaskAsync(path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }

        if (requestCode == 2313 && resultCode == RESULT_OK) {
            if (data != null) {
                // The picker was limited to one image, so only the first result is used.
                ArrayList<String> pathArrayList = data.getStringArrayListExtra("selector_results");
                String path = pathArrayList.get(0);
                new RetakeTaskAsync(path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }

        // The crop edit of one page; ScannerActivity has already written a rotated image over it.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Position defaults to 0 when absent. size[0] and size[1] give the full-image crop
            // points for the All candidate.
            int pos = data.getIntExtra("position", 0);
            int[] size = data.getIntArrayExtra("size");
            ArrayList<Point> cropPoints = data.getParcelableArrayListExtra("cropPoints");
            Point[] points = cropPoints.toArray(new Point[0]);
            Point[] originalPoint = getPoints(data.getStringExtra("originalPoint"));
            GalleryItem item = galleryScannerAdapter.getGalleryItemArrayList().get(pos);
            ArrayList<String> stringsArrayList = new ArrayList<>();
            ArrayList<String> tempListName = new ArrayList<>();
            ArrayList<Integer> tempListIcons = new ArrayList<>();
            // Rebuilds the page's candidates in the order All, Auto, Custom, dropping any whose
            // text matches an earlier one, and selects the Custom points. If the edited points
            // equal the full-image corners, Custom is dropped and indexOf finds All at index 0.
            String[] choices = {Arrays.toString(SizeUtils.getFullImgCropPoints(size[0], size[1])), Arrays.toString(originalPoint), Arrays.toString(points)};
            String[] names = {"All", "Auto", "Custom"};
            int[] icons = {R.drawable.ic_resize, R.drawable.ic_magnet, R.drawable.ic_manual};
            for (int i = 0; i < choices.length; i++) {
                if (!stringsArrayList.contains(choices[i])) {
                    stringsArrayList.add(choices[i]);
                    tempListName.add(names[i]);
                    tempListIcons.add(icons[i]);
                }
            }
            item.setSelectionNameList(tempListName);
            item.setIconArrayList(tempListIcons);
            item.setSelectedPosition(stringsArrayList.indexOf(choices[2]));
            // setPoint stores this page's points, original points, candidate list and size in the
            // adapter. The indicator is then set from the rebuilt lists.
            galleryScannerAdapter.setPoint(pos, points, originalPoint, stringsArrayList, size);
            ic_selection.setImageResource(tempListIcons.get(item.getSelectedPosition()));
            tv_selection.setText(tempListName.get(item.getSelectedPosition()));
        }
    }


    @Override
    public void onBackPressed() {
        // In edit mode, back returns data only after a rotation. Otherwise finish runs with no
        // result set here.
        if (editMode) {
            if (isEdited) {
                ArrayList<String> integersArrayList = new ArrayList<>();
                for (int i = 0; i < galleryScannerAdapter.getBitmapSize().size(); i++) {
                    integersArrayList.add(Arrays.toString(galleryScannerAdapter.getBitmapSize().get(i)));

                }
                Intent intent = new Intent();
                intent.putExtra("pathArrayList", galleryScannerAdapter.getPathArrayList());
                intent.putExtra("stringPointArrayList", galleryScannerAdapter.getStringSelectedPointArrayList());
                intent.putExtra("originalCropPointArray", galleryScannerAdapter.getStringOriginalPointArray());
                intent.putExtra("integersArrayList", integersArrayList);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            return;
        }

        // Gallery input asks before discarding the remaining pages and then uses the default back
        // handling. Any other input returns the remaining page count, the deleted positions and
        // the path list received in the intent.
        if (inputType.equals("gallery")) {
            if (galleryScannerAdapter.getItemCount() == 0) {
                finish();
            } else {
                CDialog.getInstance().alertDialog(ScannerViewActivity.this, "Note",
                        "Selected pictures can't be restored after quitting. \nAre you sure to discard the pictures?",
                        "Discard", "Cancel", (dialog, which) -> {
                            dialog.dismiss();
                            callSuperOnBackPressed();
                        });
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("bitmapSizeList", galleryScannerAdapter.getItemCount());
            intent.putExtra("integerArrayList", positionArrayList);
            intent.putExtra("pathArrayList", pathArrayList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    // Runs the default back handling, bypassing the overridden onBackPressed
    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelete(int position) {
        // Once the last page is gone, the back handling runs so the screen closes or reports back.
        if (galleryScannerAdapter.getItemCount() == 0) {
            onBackPressed();
        }

        if (galleryScannerAdapter != null) {
            // Refreshes the counter from the last visible position and the new page count.
            String count = linearLayoutManager.findLastVisibleItemPosition() + 1 + " Of " + galleryScannerAdapter.getItemCount();
            TxtImageCount.setText(count);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the same call in onCreate.
        AppUtility.freeMemory();
    }

    /**
     * Rotates one page's image file in place and turns all of its stored points to match. The file
     * is read and rewritten on a worker thread. The points are turned on the main thread against
     * the rotated bitmap's width and height, so a 1000 x 2000 page is passed to rotatePoints as
     * 2000 x 1000.
     */
    @SuppressLint("StaticFieldLeak")
    class rotateBitmapAsync extends AsyncTask<Bitmap, Bitmap, Bitmap> {

        private final String path;
        private final int degrees;
        private final boolean rotateIndex;
        private final int pos;
        private ProgressDialog progressDialog;

        rotateBitmapAsync(int position, String path, int degrees, boolean rotateIndex) {
            this.path = path;
            this.pos = position;
            this.degrees = degrees;
            this.rotateIndex = rotateIndex;
        }

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(ScannerViewActivity.this, "", "Processing...");
        }


        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // The rotated bitmap is written back over the same path at quality 100, so later loads
            // of this path see the turned page.
            Bitmap bitmap = resizeBitmap(path, ScannerViewActivity.this);

            bitmap = RotateImageBitmap(bitmap, degrees);
            try {
                ImageUtil.compressNative(bitmap, 100, path, new FileOutputStream(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            Point[] pointsArray = galleryScannerAdapter.getPointArrayList().get(pos);


            pointsArray = rotatePoints(rotateIndex, pointsArray, bitmap.getWidth(), bitmap.getHeight());

            Point[] originalCropPointList = galleryScannerAdapter.getOriginalCropPointList().get(pos);
            originalCropPointList =
                    rotatePoints(rotateIndex, originalCropPointList, bitmap.getWidth(), bitmap.getHeight());

            // Each saved candidate string is parsed, rotated and written back into the item's own
            // list. All, Auto and Custom therefore keep their order and their indices.
            ArrayList<String> stringsArrayList = galleryScannerAdapter.getGalleryItemArrayList().get(pos).getTempPointList();
            for (int i = 0; i < stringsArrayList.size(); i++) {
                String pointStr = stringsArrayList.get(i);

                Point[] p = rotatePoints(rotateIndex, getPoints(pointStr), bitmap.getWidth(), bitmap.getHeight());

                stringsArrayList.set(i, Arrays.toString(p));
            }

            if (galleryScannerAdapter != null) {
                galleryScannerAdapter.setPoint(pos, pointsArray, originalCropPointList, stringsArrayList,
                        new int[]{bitmap.getWidth(), bitmap.getHeight()});
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }


    /**
     * Edit-mode loader that builds one GalleryItem per size entry from the intent's point and size
     * strings. Each item gets an All candidate, plus an Auto candidate when its points differ. A
     * missing list or any thrown exception yields "error", which shows a dialog that leads to
     * onBackPressed.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadingBitmapAsync extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private final ArrayList<GalleryItem> galleryItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ScannerViewActivity.this, "", "Processing..");
            progressDialog.setCancelable(false);
            // Views are changed here on the main thread; doInBackground only reads the intent.
            findViewById(R.id.loutDelete).setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                ArrayList<String> originalCropPointArray = getIntent().getStringArrayListExtra("originalCropPointArray");
                ArrayList<String> stringPointArrayList = getIntent().getStringArrayListExtra("tempCropPointArray");
                ArrayList<String> integersArrayList = getIntent().getStringArrayListExtra("integersArrayList");
                if (originalCropPointArray == null || stringPointArrayList == null || integersArrayList == null) {
                    return "error";
                }
                // Each size string looks like "[1080, 1920]". Dropping the brackets and splitting
                // on the comma gives "1080" and " 1920", and removing the spaces leaves the width
                // and height.
                for (int i = 0; i < integersArrayList.size(); i++) {

                    String integers = integersArrayList.get(i);
                    String[] sizeArray = integers.substring(1, integers.length() - 1).split(",");
                    String width = sizeArray[0].replaceAll(" ", "");
                    String height = sizeArray[1].replaceAll(" ", "");

                    ArrayList<String> stringsArrayList = new ArrayList<>();
                    ArrayList<String> tempListName = new ArrayList<>();
                    ArrayList<Integer> tempListIcons = new ArrayList<>();

                    String s = Arrays.toString(SizeUtils.getFullImgCropPoints(Integer.parseInt(width), Integer.parseInt(height)));
                    stringsArrayList.add(s);
                    tempListName.add("All");
                    tempListIcons.add(R.drawable.ic_resize);


                    Point[] pointArray = getPoints(stringPointArrayList.get(i));
                    String edit = Arrays.toString(pointArray);
                    if (!stringsArrayList.contains(edit)) {
                        stringsArrayList.add(edit);
                        tempListName.add("Auto");
                        tempListIcons.add(R.drawable.ic_magnet);
                    }
                    // When the page's points equal the full-image corners, only All is kept and
                    // the index is 0. Otherwise Auto is added and selected at index 1.
                    int selectedPosition = stringsArrayList.indexOf(edit);

                    GalleryItem item = new GalleryItem();
                    // Paths, points and sizes are matched by index, so every list must share the
                    // same page order and be at least as long as the size list. A shorter list
                    // throws and ends in "error".
                    item.setPath(pathArrayList.get(i));
                    item.setScannedPoint(getPoints(stringPointArrayList.get(i)));
                    item.setOriginalPoint(getPoints(originalCropPointArray.get(i)));
                    item.setBitmapSize(new int[]{Integer.parseInt(width), Integer.parseInt(height)});
                    item.setTempPointList(stringsArrayList);
                    item.setSelectionNameList(tempListName);
                    item.setIconArrayList(tempListIcons);
                    item.setSelectedPosition(selectedPosition);
                    galleryItems.add(item);
                }
                return "success";

            } catch (Exception ignored) {
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

                // On success the pager is built from the items gathered in doInBackground. Either
                // way, the progress dialog is dismissed afterwards.
                if (s.equals("success")) {
                    setRvAdapter(galleryItems);
                } else {
                    CDialog.getInstance().alertDialog(ScannerViewActivity.this, (dialog, which) -> getOuterActivity().onBackPressed());

                }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        private ScannerViewActivity getOuterActivity() {
            return ScannerViewActivity.this;
        }
    }


    /**
     * Loads a replacement image, finds its page corners, and builds a new GalleryItem whose
     * scanned and original points are both the detected corners. onPostExecute swaps it in at
     * retakePosition, and only while the adapter still holds at least one page.
     */
    @SuppressLint("StaticFieldLeak")
    class RetakeTaskAsync extends AsyncTask<Bitmap, Bitmap, Bitmap> {
        private ProgressDialog progressDialog;

        private final String path;
        private final TensorFlowDetection tensorFlowInference;
        private final GalleryItem galleryItem;
        private Point[] scanCropPoint;

        RetakeTaskAsync(String path) {
            this.path = path;
            galleryItem = new GalleryItem();
            // The detector is created here, on the calling thread, before the task starts.
            tensorFlowInference = new TensorFlowDetection(ScannerViewActivity.this);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ScannerViewActivity.this, "", "Processing...");
        }

        protected Bitmap doInBackground(Bitmap... bitmaps) {
            Bitmap bitmap = resizeBitmap(path, ScannerViewActivity.this);

            tensorFlowInference.getFloatArray(bitmap,
                    floateArray -> {
                        if (floateArray == null) {
                            scanCropPoint = SmartCropper.scan(bitmap);
                        } else {
                            scanCropPoint = SmartCropper.getHedPoints(floateArray, bitmap.getWidth(), bitmap.getHeight());
                        }
                    });

            ArrayList<String> stringsArrayList = new ArrayList<>();
            ArrayList<String> tempListName = new ArrayList<>();
            ArrayList<Integer> tempListIcons = new ArrayList<>();

            stringsArrayList.clear();
            stringsArrayList.add(Arrays.toString(SizeUtils.getFullImgCropPoints(bitmap.getWidth(), bitmap.getHeight())));
            tempListName.add("All");
            tempListIcons.add(R.drawable.ic_resize);

            String fromCV = Arrays.toString(scanCropPoint);
            // Auto is added only when the detected corners differ from the full-image ones. If
            // they match, the selection falls on All at index 0.
            if (!stringsArrayList.contains(fromCV)) {
                stringsArrayList.add(fromCV);
                tempListName.add("Auto");
                tempListIcons.add(R.drawable.ic_magnet);

            }
            int selectionPosition = stringsArrayList.indexOf(fromCV);

            galleryItem.setPath(path);
            galleryItem.setScannedPoint(scanCropPoint);
            galleryItem.setOriginalPoint(scanCropPoint);
            galleryItem.setBitmapSize(new int[]{bitmap.getWidth(), bitmap.getHeight()});
            galleryItem.setTempPointList(stringsArrayList);
            galleryItem.setSelectionNameList(tempListName);
            galleryItem.setIconArrayList(tempListIcons);
            galleryItem.setSelectedPosition(selectionPosition);

            return bitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            // The prepared item replaces the page chosen when Retake was tapped.
            if (galleryScannerAdapter != null &&
                    galleryScannerAdapter.getItemCount() != 0) {
                galleryScannerAdapter.changeSelectedPath(galleryItem, retakePosition);

            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
