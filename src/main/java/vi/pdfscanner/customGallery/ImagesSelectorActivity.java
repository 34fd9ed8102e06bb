/*
 * Lets the user pick images from the device's media store and returns their file paths as the
 * activity result. onCreate copies selector options from the launching intent into static
 * SelectorSettings fields, seeds the static ImageListContent.SELECTED_IMAGES list, and asks for
 * storage permission. Once permission is granted, LoadFolderAndImages queries MediaStore on an IO
 * thread, groups images into folders in FolderListContent, and streams them into the grid on the
 * main thread. A folder popup swaps the grid's contents, and a filter panel saves the chosen
 * filter and auto-crop flag in Preference. On first use, a looping hint animation covers the grid
 * until its done button sets "selectionPref"; confirm returns SELECTED_IMAGES under
 * "selector_results", while back clears the selection before it cancels.
 */
package vi.pdfscanner.customGallery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vi.pdfscanner.R;
import vi.pdfscanner.adapters.filterAdapter.FilterAdapter;
import vi.pdfscanner.customGallery.dragRv.DragSelectRecyclerView;
import vi.pdfscanner.customGallery.models.FolderItem;
import vi.pdfscanner.customGallery.models.FolderListContent;
import vi.pdfscanner.customGallery.models.ImageItem;
import vi.pdfscanner.customGallery.models.ImageListContent;
import vi.pdfscanner.customGallery.utilities.StringUtils;
import vi.pdfscanner.utils.FilterUtils;
import vi.pdfscanner.utils.Preference;

public class ImagesSelectorActivity extends AppCompatActivity implements View.OnClickListener, ImageRecyclerViewAdapter.ClickListener, OnFolderRecyclerViewInteractionListener, OnImageRecyclerViewInteractionListener {
    /**
     * Request codes matched in onRequestPermissionsResult (storage grant) and onActivityResult
     * (camera result).
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_CODE = 197;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA_CODE = 341;
    private static final int CAMERA_REQUEST_CODE = 694;
    private static final String TAG = "ImageSelector";
    /**
     * Set only if the layout's image_recycerview view is a DragSelectRecyclerView; its swipe and
     * drag-select modes are switched by the hint overlay and by long presses.
     */
    private DragSelectRecyclerView recyclerView;
    private ImageView mButtonBack;
    private Button mButtonConfirm;
    private Button animateDoneButton;
    private View mPopupAnchorView;
    private TextView mFolderSelectButton;

    private ContentResolver contentResolver;
    private FolderPopupWindow mFolderPopupWindow;
    private String currentFolderPath;

    /**
     * Camera output file read by onActivityResult; deleted there when the capture does not return
     * RESULT_OK.
     */
    private File mTempImageFile;
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Columns requested from MediaStore; of these, LoadFolderAndImages reads back only DATA,
     * DISPLAY_NAME and DATE_ADDED, by index looked up on the cursor.
     */
    private final String[] projections = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DESCRIPTION,
            MediaStore.Images.Media.IS_PRIVATE,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.MINI_THUMB_MAGIC,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.PICASA_ID};
    /**
     * animationX sweeps the hint arrow across the first grid row and animationY drops it one row;
     * they are fields so the done button can cancel them mid-run.
     */
    private TranslateAnimation animationX, animationY;
    /**
     * Holds the hint's check-mark views; while it is VISIBLE, the folder, filter, back and confirm
     * handlers return early, so its visibility works as the "hint showing" flag.
     */
    private RelativeLayout bottom_ly;
    private ImageRecyclerViewAdapter imageRecyclerViewAdapter;
    /**
     * Check marks already placed in the first and second hint rows; reset at each startAnimation
     * cycle and compared with the column count (3 or 6) to stop the chained posts.
     */
    private int animationCount = 0, animationCount2 = 0;
    /**
     * From intent extras; when the flag is set, updateDoneButton shows "count of limit" on the
     * confirm button and leaves filter_layout's visibility unchanged.
     */
    private boolean isSelectionLimit = false;
    private int selectionLimit = 0;
    private ImageView selection_arrow;
    private RecyclerView filter_recycleview;
    private TextView tv_filter_name;
    private RelativeLayout filter_layout;
    /**
     * Played each time filter_rv_ly is shown (slide_up) or hidden (slide_down).
     */
    private Animation slide_up, slide_down;
    private RelativeLayout filter_rv_ly, loutFilter;
    private Preference preference;

    /**
     * Scales by densityDpi / 160 (DENSITY_DEFAULT), unrounded; for example, 6 dp on a 480 dpi
     * screen gives 6 * 3 = 18 px. Callers cast to int where they need whole pixels.
     */
    public static float convertDpToPixel(float dp, Context context) {
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);

        return px;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_images_selector);
        // Hide the Action Bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        Intent intent = getIntent();
        // The options go into static SelectorSettings fields, so they stay set after this activity
        // ends; a missing extra keeps the current static value as its default.
        SelectorSettings.mMaxImageNumber = intent.getIntExtra("selector_max_image_number", SelectorSettings.mMaxImageNumber);
        SelectorSettings.isShowCamera = intent.getBooleanExtra("selector_show_camera", SelectorSettings.isShowCamera);
        SelectorSettings.mMinImageSize = intent.getIntExtra("selector_min_image_size", SelectorSettings.mMinImageSize);
        // Limit extras default to false and 0 when absent.
        isSelectionLimit = intent.getBooleanExtra("isSelectionLimit", false);
        selectionLimit = intent.getIntExtra("selectionLimit", 0);

        ArrayList<String> selectedImages = intent.getStringArrayListExtra("selector_initial_selected_list");
        // SELECTED_IMAGES is static and shared with the adapter, so it is emptied first to drop
        // selections from an earlier launch, then seeded with the caller's initial paths.
        ImageListContent.SELECTED_IMAGES.clear();
        if (selectedImages != null && selectedImages.size() > 0)
            ImageListContent.SELECTED_IMAGES.addAll(selectedImages);

        // Installs a VM policy built with no checks, replacing whatever VM policy the process had.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        preference = new Preference(this);
        slide_up = AnimationUtils.loadAnimation(this, R.anim.scal_up);
        slide_down = AnimationUtils.loadAnimation(this, R.anim.scal_down);
        filter_recycleview = findViewById(R.id.filter_recycleview);
        tv_filter_name = findViewById(R.id.tv_filter_name);
        AppCompatCheckBox cropCheck=findViewById(R.id.check_crop);
        filter_layout = findViewById(R.id.filter_layout);
        filter_rv_ly = findViewById(R.id.filter_rv_ly);
        loutFilter = findViewById(R.id.loutFilter);
        bottom_ly = findViewById(R.id.bottom_ly);
        selection_arrow = findViewById(R.id.selection_arrow);

        // Set up the back button
        mButtonBack = findViewById(R.id.selector_button_back);
        mButtonBack.setOnClickListener(this);

        mButtonConfirm = findViewById(R.id.selector_button_confirm);
        mButtonConfirm.setOnClickListener(this);

        // Set the number of columns for the recyckler view
        View recycerView = findViewById(R.id.image_recycerview);
        // Tablet means a screen size bucket of LARGE or above. The 6 or 3 columns chosen here must
        // match the cell width that startAnimation computes, or the hint marks will not line up
        // with grid cells.
        boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (recycerView instanceof DragSelectRecyclerView) {
            recyclerView = (DragSelectRecyclerView) recycerView;
            if (isTablet) {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            }

            // The adapter gets the static IMAGES list itself, so the in-place changes
            // LoadFolderAndImages and OnFolderChange make to it appear after a notify call.
            imageRecyclerViewAdapter = new ImageRecyclerViewAdapter(this, ImageListContent.IMAGES, recyclerView, isSelectionLimit, selectionLimit, this, this);
            recyclerView.setAdapter(imageRecyclerViewAdapter);
        }

        mPopupAnchorView = findViewById(R.id.selector_footer);
        animateDoneButton = (Button) findViewById(R.id.animateDoneButton);
        // Ends the first-run hint: cancels both arrow animations, stores "selectionPref" so the
        // hint never starts again, removes the check marks and turns swiping back on.
        animateDoneButton.setOnClickListener(view -> {
            if (animationX != null) {
                animationX.cancel();
            }
            if (animationY != null) {
                animationY.cancel();
            }
            preference.setBoolean("selectionPref", true);
            bottom_ly.removeAllViews();
            bottom_ly.setVisibility(View.GONE);


            selection_arrow.setVisibility(View.GONE);
            selection_arrow.setImageBitmap(null);
            recyclerView.setSwipable(true);
            animateDoneButton.setVisibility(View.GONE);
        });

        mFolderSelectButton = findViewById(R.id.selector_image_folder_button);
        mFolderSelectButton.setText(R.string.all_images);
        // Ignored while the hint overlay shows; the popup is built on the first tap and then
        // reused, and each later tap toggles it.
        mFolderSelectButton.setOnClickListener(view -> {
            // Handle mFolderSelectButton select

            if (bottom_ly.getVisibility() == View.VISIBLE)
                return;


            if (mFolderPopupWindow == null) {
                mFolderPopupWindow = new FolderPopupWindow();
                mFolderPopupWindow.initPopupWindow(this);
            }

            if (mFolderPopupWindow.isShowing()) {
                mFolderPopupWindow.dismiss();
            } else {
                // Anchored to the footer view at the bottom of the window, shifted 10 px on x.
                mFolderPopupWindow.showAtLocation(mPopupAnchorView, Gravity.BOTTOM, 10, 0);
            }
        });

        // Set the current folder
        currentFolderPath = "";

        // Reset data
        FolderListContent.clear();
        // Both static stores are emptied before loading; LoadFolderAndImages relies on FOLDERS
        // being empty at its first kept image to create the "All images" folder at index 0.
        ImageListContent.clear();

        // Set button status
        updateDoneButton();

        // Request storage permission, or load folders and images if already granted
        requestReadStorageRuntimePermission();


        // Auto-crop defaults to on; each toggle is saved under "autoCrop" at once.
        cropCheck.setChecked(preference.getBoolean("autoCrop",true));
        cropCheck.setOnCheckedChangeListener((compoundButton, aBoolean) -> preference.setBoolean("autoCrop",aBoolean));
        // Shows the saved filter name, or "Original" if none has been saved.
        tv_filter_name.setText(preference.getString("filter_name", "Original"));
        setFilterAdapter();
        // Ignored during the hint; visibility is flipped before the animation starts, so repeated
        // taps alternate between open and closed.
        loutFilter.setOnClickListener(v -> {

            if (bottom_ly.getVisibility() == View.VISIBLE)
                return;


            if (filter_rv_ly.getVisibility() == View.GONE) {
                filter_rv_ly.setVisibility(View.VISIBLE);
                filter_rv_ly.startAnimation(slide_up);
            } else {
                filter_rv_ly.setVisibility(View.GONE);
                filter_rv_ly.startAnimation(slide_down);
            }
        });
    }

    private void setFilterAdapter() {

        // Four columns, laid out vertically.
        GridLayoutManager usersHorizontalList = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        filter_recycleview.setLayoutManager(usersHorizontalList);
        String[] filters = new String[]{"Original", "Auto", "Light", "Scan", "Xerox", "Sharpen", "Enhance", "Dark",};
        // Position of the saved name in this local list of eight; a saved name not in it gives -1.
        // The result is passed to FilterAdapter as the initially selected index.
        int filterIndex = new ArrayList<>(Arrays.asList(filters)).indexOf(preference.getString("filter_name", "Original"));
        // On a pick, the label and the "filter_name" preference are updated, and the panel is
        // hidden if it is open.
        FilterAdapter filterAdapter = new FilterAdapter(this, FilterUtils.filterNames(), filterIndex, true, (v, index, filterName) -> {
            tv_filter_name.setText(filterName);
            preference.setString("filter_name", filterName);
            if (filter_rv_ly.getVisibility() == View.VISIBLE) {
                filter_rv_ly.setVisibility(View.GONE);
                filter_rv_ly.startAnimation(slide_down);
            }
        });
        filter_recycleview.setAdapter(filterAdapter);
    }

    /**
     * Loads at once if READ_EXTERNAL_STORAGE is already granted; otherwise loading waits for
     * onRequestPermissionsResult.
     */
    public void requestReadStorageRuntimePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE_CODE);
        } else {
            // Permission granted, load the image files
            LoadFolderAndImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads only when the storage request comes back granted; on denial nothing is loaded and
        // the grid stays empty.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LoadFolderAndImages();
        }
    }

    /*
          This method uses RxJava to query folders and images on a background thread.
          Use utility method FolderListContent.addItem(FolderItem item)
          and ImageListContent.addItem(ImageItem item) to add folders and images.
          Every image is also added to the default "All Images" folder.
          */
    public void LoadFolderAndImages() {
        Log.d(TAG, "Load Folder And Images...");

        // just("") emits one item, so the query inside flatMap runs exactly once, on the IO
        // scheduler set below.
        Observable
                .just("")
                .flatMap((Function<String, ObservableSource<ImageItem>>) ignored -> {
                    List<ImageItem> list = new ArrayList<>();
                    Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    //Content resolver will process the content uri and filter out the only requests columns from the database
                    //which then will be returned as cursor
                    String selection = MediaStore.Images.Media.SIZE + " > " + SelectorSettings.mMinImageSize;
                    contentResolver = getContentResolver();
                    // Rows come ordered by DATE_ADDED descending, so the newest images come first,
                    // both in the emitted list and within each folder.
                    Cursor cursor = contentResolver.query(queryUri, projections, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    // A null cursor, or one with no rows, leaves the list empty, and the observer
                    // goes straight to onComplete.
                    if (cursor == null) {
                        Log.d(TAG, "call: Empty images");
                    } else if (cursor.moveToFirst()) {
                        int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

                        FolderItem folderItem = null;

                        do {
                            String path = cursor.getString(pathIndex);
                            String name = cursor.getString(nameIndex);
                            long date = cursor.getLong(dateIndex);
                            // Rows whose file no longer exists are skipped; continue inside
                            // do-while still evaluates moveToNext, so the loop keeps advancing.
                            if (!new File(path).exists())
                                continue;

                            ImageItem item = new ImageItem(name, path, date);
                            // FOLDERS is empty on the first kept image because onCreate cleared
                            // it, so "All images" is created here with an empty path, made the
                            // selected folder, and given that first (newest) image's path. Each
                            // kept image is then added to it.
                            if (FolderListContent.FOLDERS.size() == 0) {
                                FolderListContent.selectedFolderIndex = 0;
                                folderItem = new FolderItem(getString(R.string.all_images), "", path);
                                FolderListContent.addItem(folderItem);
                            }

                            list.add(item);
                            folderItem.addImageItem(item);

                            // Add/Create folder of item.
                            String folderPath = new File(path).getParentFile().getAbsolutePath();
                            FolderItem existingFolder = FolderListContent.getItem(folderPath);
                            if (existingFolder == null) {
                                existingFolder = new FolderItem(StringUtils.getLastPathSegment(folderPath), folderPath, path);
                                FolderListContent.addItem(existingFolder);
                            }
                            existingFolder.addImageItem(item);

                        } while (cursor.moveToNext());
                        cursor.close();
                    }


                    // Images are emitted one at a time, but only after the whole cursor has been
                    // read.
                    return Observable.fromIterable(list);
                }).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImageItem>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ImageItem item) {

                        // Appends to the static IMAGES list the adapter displays, then refreshes
                        // the row at the new last index.
                        ImageListContent.addItem(item);
                        recyclerView.getAdapter().notifyItemChanged(ImageListContent.IMAGES.size() - 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Failures are only logged; nothing is retried, and onComplete does not
                        // run, so the hint overlay is not started.
                        Log.d(TAG, "onError: " + Log.getStackTraceString(e));
                    }

                    @Override
                    public void onComplete() {
                        // On first run ("selectionPref" unset), the overlay is shown, swiping is
                        // turned off so the grid does not react under it, and the hint starts
                        // after 500 ms; otherwise swiping is simply enabled.
                        if (!preference.getBoolean("selectionPref", false)) {
                            bottom_ly.setVisibility(View.VISIBLE);
                            recyclerView.setSwipable(false);
                            new Handler().postDelayed(() -> startAnimation(), 500);
                        } else {
                            recyclerView.setSwipable(true);
                        }
                    }
                });
    }

    /**
     * Runs one hint cycle: the arrow sweeps right along row one while marks appear there, then
     * drops one row while marks fill row two, and the cycle reposts itself after 200 ms. Every
     * stage boundary checks "selectionPref", so the loop stops once the done button sets it.
     */
    private void startAnimation() {
        if (preference.getBoolean("selectionPref", false)) {
            bottom_ly.removeAllViews();
            bottom_ly.setVisibility(View.GONE);
             selection_arrow.setVisibility(View.GONE);
            recyclerView.setSwipable(true);
            animateDoneButton.setVisibility(View.GONE);
        } else {
            // Counters and old marks are cleared so each cycle fills both rows from column 0
            // again.
            animationCount = 0;
            animationCount2 = 0;
            selection_arrow.setVisibility(View.VISIBLE);
            bottom_ly.removeAllViews();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Cell width is the screen width less 6 dp, split across the grid columns. For a 1080
            // px, 480 dpi phone: 1080 - 18 = 1062, and 1062 / 3 = 354 px.
            float width = displayMetrics.widthPixels - convertDpToPixel(6, this);
            boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            float viewWidth = width / 3;
            if (isTablet) {
                viewWidth = width / 6;
            }
            final float fViewWidth = viewWidth;
            float x = viewWidth / 2, y = viewWidth / 2;
            float midX = x / 2;
            // The arrow moves from a quarter cell in (88.5 px in the example) to three quarters of
            // a cell short of the grid's right edge, at a fixed height of half a cell / 1.2 (147.5
            // px).
            animationX = new TranslateAnimation(x - midX, recyclerView.getWidth() - (x + midX), y / 1.2f, y / 1.2f);
            animationX.setDuration(1500);
            animationX.setFillAfter(true);
            selection_arrow.startAnimation(animationX);
            animationX.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    int milliSeconds = 300;
                    if (isTablet)
                        milliSeconds = 250;

                    // The check marks are spawned from the arrow's start callback and paced by the
                    // delay so they appear roughly in step with the 1500 ms sweep: 3 x 300 ms on
                    // phones, 6 x 250 ms on tablets.
                    addAnimationView(fViewWidth, milliSeconds, isTablet);
                }

                @Override
                public void onAnimationEnd(Animation animation) {


                    // If done was tapped during the sweep, the overlay is torn down instead of
                    // moving on to the drop.
                    if (preference.getBoolean("selectionPref", false)) {
                        bottom_ly.removeAllViews();
                        bottom_ly.setVisibility(View.GONE);
                        selection_arrow.setVisibility(View.GONE);
                        recyclerView.setSwipable(true);
                        animateDoneButton.setVisibility(View.GONE);
                    } else {
                        // Keeps the arrow at the right end and moves it down exactly one cell, for
                        // example from 147.5 to 501.5 px.
                        animationY = new TranslateAnimation(recyclerView.getWidth() - (x + midX), recyclerView.getWidth() - (x + midX), y / 1.2f, fViewWidth + y / 1.2f);
                        animationY.setDuration(500);
                        animationY.setFillAfter(true);
                        selection_arrow.startAnimation(animationY);
                        animationY.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                                // Faster pacing than row one because the drop lasts only 500 ms.
                                int milliSeconds = 100;
                                if (isTablet)
                                    milliSeconds = 50;

                                addAnimationView2(fViewWidth, milliSeconds, isTablet);
                            }

                            @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (preference.getBoolean("selectionPref", false)) {
                                    bottom_ly.removeAllViews();
                                    bottom_ly.setVisibility(View.GONE);
                                    selection_arrow.setVisibility(View.GONE);
                                    recyclerView.setSwipable(true);
                                    animateDoneButton.setVisibility(View.GONE);
                                } else {
                                    // Schedules the next cycle. The done button appears once,
                                    // placed below the two hint rows at 2 cells + 20 dp, for
                                    // example 708 + 60 = 768 px.
                                    new Handler().postDelayed(() -> startAnimation(), 200);
                                    if (animateDoneButton.getVisibility() == View.GONE) {
                                        animateDoneButton.setVisibility(View.VISIBLE);
                                        animateDoneButton.setY(fViewWidth + fViewWidth +
                                                convertDpToPixel(20, ImagesSelectorActivity.this));
                                    }

                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    /**
     * Each call posts one runnable that adds a cell-sized box with a check mark at column
     * animationCount in row 0, fades it in over 200 ms, and then calls itself again until the
     * count reaches the column count. With 300 ms pacing on a phone, marks appear at about 300,
     * 600 and 900 ms.
     */
    private void addAnimationView(float fViewWidth, int milliSeconds, boolean isTablet) {
        new Handler().postDelayed(() -> {
            RelativeLayout parentRelativeLayout = new RelativeLayout(ImagesSelectorActivity.this);
            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams((int) fViewWidth, (int) fViewWidth);
            layParams.setMargins((int) convertDpToPixel(2, ImagesSelectorActivity.this), (int) convertDpToPixel(2, ImagesSelectorActivity.this), (int) convertDpToPixel(2, ImagesSelectorActivity.this), (int) convertDpToPixel(2, ImagesSelectorActivity.this));
            parentRelativeLayout.setLayoutParams(layParams);
            bottom_ly.addView(parentRelativeLayout);
            // x = column * cell width + 2 dp; for example, the third mark (count 2) with 354 px
            // cells at 480 dpi lands at 708 + 6 = 714 px.
            parentRelativeLayout.setX(animationCount * fViewWidth + convertDpToPixel(2, ImagesSelectorActivity.this));
            parentRelativeLayout.setY(0);


            ImageView imageView = new ImageView(ImagesSelectorActivity.this);
            imageView.setImageResource(R.drawable.ic_checked);
            RelativeLayout.LayoutParams params = new
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The check mark is pinned to the box's top-right corner, 4 dp down and 5.5 dp in from
            // the right.
            params.setMargins(0, (int) convertDpToPixel(4, ImagesSelectorActivity.this), (int) convertDpToPixel(5.5f, ImagesSelectorActivity.this), 0);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            imageView.setLayoutParams(params);
            parentRelativeLayout.addView(imageView);

            YoYo.with(Techniques.FadeIn)
                    .duration(200)
                    .repeat(0)
                    .playOn(imageView);

            animationCount++;

            // This local shadows the selectionLimit field and holds the column count. The stop
            // test uses !=, so the counter must start at 0, which startAnimation ensures.
            int selectionLimit = 3;
            if (isTablet)
                selectionLimit = 6;

            if (animationCount != selectionLimit) {
                addAnimationView(fViewWidth, milliSeconds, isTablet);
            }
        }, milliSeconds);
    }

    /**
     * Same chain as addAnimationView, but for the second row, with its own counter and the faster
     * pacing chosen at the start of animationY.
     */
    private void addAnimationView2(float fViewWidth, int milliSeconds, boolean isTablet) {
        new Handler().postDelayed(() -> {
            RelativeLayout parentRelativeLayout = new RelativeLayout(ImagesSelectorActivity.this);
            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams((int) fViewWidth, (int) fViewWidth);
            layParams.setMargins((int) convertDpToPixel(2, ImagesSelectorActivity.this), (int) convertDpToPixel(2, ImagesSelectorActivity.this), (int) convertDpToPixel(2, ImagesSelectorActivity.this), (int) convertDpToPixel(2, ImagesSelectorActivity.this));
            parentRelativeLayout.setLayoutParams(layParams);
            bottom_ly.addView(parentRelativeLayout);
            parentRelativeLayout.setX(animationCount2 * fViewWidth + convertDpToPixel(2, ImagesSelectorActivity.this));
            // One cell plus 2 dp below the first row.
            parentRelativeLayout.setY(fViewWidth + convertDpToPixel(2, ImagesSelectorActivity.this));


            ImageView imageView = new ImageView(ImagesSelectorActivity.this);
            imageView.setImageResource(R.drawable.ic_checked);
            RelativeLayout.LayoutParams params = new
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(0, (int) convertDpToPixel(4, ImagesSelectorActivity.this), (int) convertDpToPixel(5.5f, ImagesSelectorActivity.this), 0);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            imageView.setLayoutParams(params);
            parentRelativeLayout.addView(imageView);

            YoYo.with(Techniques.FadeIn)
                    .duration(200)
                    .repeat(0)
                    .playOn(imageView);

            animationCount2++;

            int selectionLimit = 3;
            if (isTablet)
                selectionLimit = 6;

            if (animationCount2 != selectionLimit) {
                addAnimationView2(fViewWidth, milliSeconds, isTablet);
            }
        }, milliSeconds);
    }

    /**
     * Enables confirm only when at least one image is selected. Without a selection limit, the
     * filter bar shows only when more than one image is selected.
     */
    public void updateDoneButton() {
        if (ImageListContent.SELECTED_IMAGES.size() == 0) {
            mButtonConfirm.setEnabled(false);
        } else {
            mButtonConfirm.setEnabled(true);
        }
        if (!isSelectionLimit) {
            if (ImageListContent.SELECTED_IMAGES.size() > 1)
                filter_layout.setVisibility(View.VISIBLE);
            else filter_layout.setVisibility(View.GONE);
        }
        // Limited mode formats (count, limit) into import_2, for example 2 of 5; otherwise import_
        // gets the count alone.
        String text = isSelectionLimit ? getResources().getString(R.string.import_2, ImageListContent.SELECTED_IMAGES.size(), selectionLimit) : getResources().getString(R.string.import_, ImageListContent.SELECTED_IMAGES.size());
        mButtonConfirm.setText(text);
    }


    /*
    Called when a folder is picked in the folder popup:
    shows the images of the selected folder
     */
    public void OnFolderChange() {
        // Runs on a folder pick from the popup, so the popup is always closed first.
        mFolderPopupWindow.dismiss();

        FolderItem folder = FolderListContent.getSelectedFolder();
        // Nothing reloads when the path is unchanged. currentFolderPath starts as "", the same as
        // the "All images" path, so picking it first is a no-op.
        if (!TextUtils.equals(folder.path, currentFolderPath)) {
            currentFolderPath = folder.path;
            mFolderSelectButton.setText(folder.name);

            // The shared IMAGES list is refilled in place; the adapter holds this same list, so
            // notifyDataSetChanged is enough to redraw.
            ImageListContent.IMAGES.clear();
            ImageListContent.IMAGES.addAll(folder.mImages);
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            Log.d(TAG, "OnFolderChange: Same folder selected, skip loading.");
        }
    }

    @Override
    public void onFolderItemInteraction(FolderItem item) {
        OnFolderChange();
    }

    @Override
    public void onImageItemInteraction(ImageItem item) {
        // Every image tap can change the selection count, so the confirm label and filter bar are
        // recomputed.
        updateDoneButton();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the camera request code is handled here; RESULT_OK without a temp file does
        // nothing.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (mTempImageFile != null) {
                    // Update gallery
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mTempImageFile)));

                    // Add resulted image item.
                    Intent returnIntent = new Intent();
                    // The captured file's path is added to SELECTED_IMAGES after ImageListContent
                    // is reset, and that list is returned under "selector_results" before
                    // finishing.
                    ImageListContent.clear();
                    ImageListContent.SELECTED_IMAGES.add(mTempImageFile.getAbsolutePath());
                    returnIntent.putStringArrayListExtra("selector_results", ImageListContent.SELECTED_IMAGES);

                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            } else {
                // Delete the temp file once
                if (mTempImageFile != null && mTempImageFile.exists()) {
                    // The reference is dropped only if deletion succeeded, so a failed delete
                    // keeps the file known.
                    boolean success = mTempImageFile.delete();
                    if (success) {
                        mTempImageFile = null;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back button steps, in order: close the filter panel if open; ignore the tap during the
        // hint; clear a non-empty selection; otherwise cancel and finish.
        if (v == mButtonBack) {
            if (filter_rv_ly.getVisibility() == View.VISIBLE) {
                filter_rv_ly.setVisibility(View.GONE);
                filter_rv_ly.startAnimation(slide_down);
                return;
            }
            if (bottom_ly.getVisibility() == View.VISIBLE)
                return;

            if (ImageListContent.SELECTED_IMAGES.size() != 0) {
                ImageListContent.SELECTED_IMAGES.clear();
                updateDoneButton();
                // Redraws the grid so checked cells lose their marks.
                if (imageRecyclerViewAdapter != null)
                    imageRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (v == mButtonConfirm) {

            if (bottom_ly.getVisibility() == View.VISIBLE)
                return;

            // Returns the static SELECTED_IMAGES list itself as the result; confirm is ignored
            // while the hint shows.
            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("selector_results", ImageListContent.SELECTED_IMAGES);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onClick(int position) {
        // Any image tap from the adapter also closes an open filter panel.
        if (filter_rv_ly.getVisibility() == View.VISIBLE) {
            filter_rv_ly.setVisibility(View.GONE);
            filter_rv_ly.startAnimation(slide_down);
        }
    }

    @Override
    public void onLongClick(int position) {
        // A long press starts drag-selection from that cell and closes the filter panel if it is
        // open.
        recyclerView.setDragSelectActive(true, position);
        if (filter_rv_ly.getVisibility() == View.VISIBLE) {
            filter_rv_ly.setVisibility(View.GONE);
            filter_rv_ly.startAnimation(slide_down);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button's steps, so the system back and the on-screen back behave alike.
        if (filter_rv_ly.getVisibility() == View.VISIBLE) {
            filter_rv_ly.setVisibility(View.GONE);
            filter_rv_ly.startAnimation(slide_down);
            return;
        }
        if (bottom_ly.getVisibility() == View.VISIBLE)
            return;

        if (ImageListContent.SELECTED_IMAGES.size() != 0) {
            ImageListContent.SELECTED_IMAGES.clear();
            updateDoneButton();
            if (imageRecyclerViewAdapter != null)
                imageRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
