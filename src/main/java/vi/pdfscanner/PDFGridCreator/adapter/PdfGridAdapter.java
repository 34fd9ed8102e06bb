/*
 * Shows a multi-page preview in a RecyclerView, where each item is one page holding a grid of
 * image frames, and can draw a page into a Bitmap for a callback. Frame rectangles arrive as
 * fractions of the page. The layout index frameSize sets how many images fill each page, so page n
 * starts at image n times that count. Binding sizes the page container and posts initGrid.
 * initGrid builds one view per frame and loads images through Glide or, in filter mode, through an
 * AsyncTask that applies a GPUImage filter, then adds an optional watermark. In screenshot mode,
 * setPosition rebinds one page, and after a delay its container is drawn and passed to
 * OnPDFStartInterface.onPDFStart.
 */
package vi.pdfscanner.PDFGridCreator.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import net.sourceforge.ralsario.Util.BitmapUtils;
import net.sourceforge.ralsario.Util.SizeUtils;

import vi.pdfscanner.PDFGridCreator.OnPDFStartInterface;
import vi.pdfscanner.PDFGridCreator.utils.CustomHorizontalScrollView;
import vi.pdfscanner.PDFGridCreator.utils.CustomScrollView;
import vi.pdfscanner.R;
import vi.pdfscanner.utils.FilterUtils;

/**
 * Items are pages, not images. Most setters change shared state and then call
 * notifyDataSetChanged, so every bound page is rebuilt with the new values.
 */
public class PdfGridAdapter extends RecyclerView.Adapter<PdfGridAdapter.FilterViewHolder> {
    private final Activity activity;
    private final float screenDensity;
    private final int finalWidth;
    private final int finalHeight;
    private final OnPDFStartInterface onPDFStartInterface;
    private ArrayList<String> pathArrayList;
    /**
     * Holds the raw quotient of image count over images per page. getItemCount uses the rounded-up
     * pageSizeFinal instead.
     */
    private double pageSize;
    private int pageSizeFinal;
    /**
     * Gives the number of images per page for each layout index. frameSize must be 0 to 11 or the
     * lookups throw ArrayIndexOutOfBoundsException. getPos keeps an identical table, so the two
     * must change together.
     */
    private final int[] imageCount = {1, 2, 2, 2, 1, 2, 2, 4, 6, 6, 9, 8};
    private ArrayList<float[]> frameArray;
    private int frameSize;
    /**
     * Names the only page that is drawn to a Bitmap while takeSS is set. It is assigned by
     * setPosition.
     */
    private int mainPosition;
    private final String id_type_name;
    private ProgressDialog progressDialog;
    private final boolean isFilter;
    private GPUImage gpuImage;
    /**
     * Holds the watermark text. Null means no watermark is added in initGrid.
     */
    private String getGetWaterMarkText = null;
    private boolean takeSS = false;
    private int width;
    private int height;
    private int waterMarkColor;
    private boolean waterMarkFullPage;
    /**
     * Caches the full-page watermark. Page 0 builds it once and every other page reuses it.
     * setWaterMark clears it so the next bind rebuilds it.
     */
    private Bitmap watermark_bm = null;
    /**
     * The value "Original" makes FilterImageTask show the decoded image without a GPU filter.
     */
    private String filterName = "Original";

    public PdfGridAdapter(Activity activity, ArrayList<String> pathArrayList, ArrayList<float[]> frameArray, int frameSize, String id_type_name, int width, int height, boolean isFilter, OnPDFStartInterface onPDFStartInterface) {
        this.activity = activity;
        this.pathArrayList = pathArrayList;
        // Example: 5 paths with frameSize 7 (4 per page) gives 1.25, which rounds up to 2 pages,
        // and the second page gets one image.
        pageSize = pathArrayList.size() / (double) imageCount[frameSize];
        pageSizeFinal = (int) Math.ceil(pageSize);
        this.frameArray = frameArray;
        this.frameSize = frameSize;
        this.id_type_name = id_type_name;
        this.width = width;
        this.height = height;
        this.isFilter = isFilter;
        this.onPDFStartInterface = onPDFStartInterface;
        if (isFilter) {
            // gpuImage exists only in filter mode. FilterImageTask is started only when isFilter
            // is true, so the task never sees it null.
            gpuImage = new GPUImage(activity);
        }
        DisplayMetrics mScreenDensity = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mScreenDensity);
        screenDensity = activity.getResources().getDisplayMetrics().density;
        // finalWidth is the screen width minus 10 dp, and finalHeight keeps a 595:842 proportion.
        // Example: 1080 px at density 3 gives 1050 and 1050*842/595 = 1485. Both feed only the
        // watermark size.
        finalWidth = (int) (mScreenDensity.widthPixels - screenDensity * 10);
        finalHeight = finalWidth * 842 / 595;

    }

    public void setSize(int frameSize, int height, ArrayList<float[]> frameArray) {
        // Uses the new frameSize argument, so the item count matches the layout being switched to.
        pageSize = pathArrayList.size() / (double) imageCount[frameSize];
        pageSizeFinal = (int) Math.ceil(pageSize);
        if (pageSize == 0.0) {
            pageSize = 1;
        }
        this.frameSize = frameSize;
        this.height = height;
        this.frameArray = frameArray;
        notifyDataSetChanged();
    }

    public String getFilterName() {
        return filterName;
    }

    /**
     * Recounts pages with the current frameSize, because the image count per page is unchanged.
     */
    public void setPathArrayList(ArrayList<String> pathArrayList) {
        this.pathArrayList = pathArrayList;
        pageSize = pathArrayList.size() / (double) imageCount[frameSize];
        pageSizeFinal = (int) Math.ceil(pageSize);
        notifyDataSetChanged();
    }

    public void setPageSize(int width, int height) {
        this.width = width;
        this.height = height;
        notifyDataSetChanged();
    }

    /**
     * Stores the watermark settings. Clearing the cached bitmap makes page 0 rebuild the full-page
     * watermark with the new text and color.
     */
    public void setWaterMark(String waterMark, int waterMarkColor, boolean waterMarkFullPage) {
        getGetWaterMarkText = waterMark;
        this.waterMarkColor = waterMarkColor;
        this.waterMarkFullPage = waterMarkFullPage;
        watermark_bm = null;
        notifyDataSetChanged();
    }

    public void takeSS(boolean takeSS) {
        this.takeSS = takeSS;
        notifyDataSetChanged();
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.pdf_grid_rv, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder filterViewHolder, int i) {
        // Clears the container first because a recycled holder still contains the previous page's
        // frames and watermark.
        filterViewHolder.mainRelativeLayout.removeAllViews();
        filterViewHolder.mainRelativeLayout.getLayoutParams().width = width;
        filterViewHolder.mainRelativeLayout.getLayoutParams().height = height;
        filterViewHolder.mainRelativeLayout.requestLayout();
        // The grid is built on a later message-loop pass, after the layout request. The lambda
        // captures this bind's position i.
        filterViewHolder.mainRelativeLayout.post(() -> initGrid(frameArray, filterViewHolder.mainRelativeLayout, i));
        // Drawing in non-filter mode happens after a fixed 500 ms, without waiting for Glide.
        // Filter mode starts the drawing from FilterImageTask.onPostExecute instead.
        if (takeSS && !isFilter && mainPosition == i) {
            new Handler().postDelayed(() -> {
                getBitmapFromView(filterViewHolder.mainRelativeLayout, i);
            }, 500);
        }
    }

    @SuppressLint("WrongConstant")
    private void initGrid(ArrayList<float[]> scrapRectArrayList, RelativeLayout mainRelativeLayout, int mainPos) {
        // Clears again because two binds posted before either runs would otherwise both add
        // frames. Clearing here means only the last one's views remain.
        mainRelativeLayout.removeAllViews();

        // Gives the index of the first image on this page. Example: frameSize 8 (6 per page) on
        // page 2 starts at image 12.
        int pos = getPos(frameSize, mainPos);
        for (int i = 0; i < scrapRectArrayList.size(); i++) {

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout button = new RelativeLayout(activity);
            button.setLayoutParams(lp);
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(lp);
            imageView.setId(i);
            // When the page index equals the list size, nothing is loaded or added for this frame.
            // The frame still gets its size and position below.
            if (pathArrayList.size() != mainPos) {
                // Layout 0 shows one image per page, indexed directly by the page position.
                if (frameSize == 0) {
                    if (isFilter) {
                        setFilterImages(mainPos, pathArrayList.get(mainPos), filterName, imageView, mainRelativeLayout);
                    } else {
                        loadFrameImage(pathArrayList.get(mainPos), imageView);
                    }
                } else {
                    try {
                        // pos moves forward only when an image is loaded, so it stops at the list
                        // size. Example: 5 images at 4 per page, page 1 starts at 4 and frame 0
                        // gets image 4. Frames 1 to 3 are added as empty containers.
                        if (pathArrayList.size() != pos) {
                            if (isFilter) {
                                setFilterImages(pos, pathArrayList.get(pos), filterName, imageView, mainRelativeLayout);
                            } else {
                                loadFrameImage(pathArrayList.get(pos), imageView);
                            }
                            pos++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                button.addView(imageView);
                mainRelativeLayout.addView(button);
            }

            // Reads the size from the layout params set in onBindViewHolder rather than from the
            // measured size, so it is valid before the layout pass.
            int width = mainRelativeLayout.getLayoutParams().width;
            int height = mainRelativeLayout.getLayoutParams().height;
            // Each frame is its fraction of the page minus 5 px on every side. Example: rect {0.5,
            // 0, 0.5, 1} on a 1000x1400 page gives 490x1390 at x 505, y 5.
            button.setLayoutParams(new RelativeLayout.LayoutParams(ratioCalc(scrapRectArrayList.get(i)[2], width) - (5 * 2), ratioCalc(scrapRectArrayList.get(i)[3], height) - (5 * 2)));
            button.setX(ratioCalc(scrapRectArrayList.get(i)[0], width) + 5);
            button.setY(ratioCalc(scrapRectArrayList.get(i)[1], height) + 5);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        if (getGetWaterMarkText != null) {
            if (waterMarkFullPage) {
                // Only page 0 builds the bitmap. Other pages wait for it or reuse it below.
                if (watermark_bm == null && mainPos == 0) {
                    // Build a rotated, repeated text block once, snapshot it and reuse the bitmap on every page
                    StringBuilder view_text1 = new StringBuilder();
                    int p = finalWidth;
                    // Combines finalWidth twice with finalHeight. Example: 1050 and 1485 give
                    // sqrt(1102500 + 2205225 + 1102500) = 2100.
                    int diagonal = (int) Math.sqrt((p * p) + (finalHeight * finalHeight) + (p * p));
                    // The trailing spaces keep the repetitions apart in the tiled text.
                    String replaceString = getGetWaterMarkText + "         ";

                    // The nested horizontal and vertical scroll views let a text block 2*diagonal
                    // wide and diagonal tall extend past the page and be shifted by scrolling.
                    CustomHorizontalScrollView hScroll2 = new CustomHorizontalScrollView(activity);
                    RelativeLayout.LayoutParams mRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    hScroll2.setLayoutParams(mRL);

                    CustomScrollView vScroll1 = new CustomScrollView(activity);
                    RelativeLayout.LayoutParams cRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    vScroll1.setLayoutParams(cRL);

                    hScroll2.addView(vScroll1, mRL);

                    TextView textView = new TextView(activity);
                    LinearLayout.LayoutParams tLP = new LinearLayout.LayoutParams(diagonal + diagonal, diagonal);

                    TextView textView1 = new TextView(activity);
                    textView1.setText(replaceString);
                    // measure(0, 0) passes an UNSPECIFIED spec, so the measured size is the
                    // natural single-line size of one repetition.
                    textView1.measure(0, 0);
                    int measuredHeight = textView1.getMeasuredHeight();
                    int measuredWidth = textView1.getMeasuredWidth();

                    // The integer division runs before Math.ceil, so the counts truncate. Example:
                    // diagonal 2100 with text 400x50 gives 5*42 = 210 repetitions.
                    for (int j = 0; j < Math.ceil(diagonal / measuredWidth) * Math.ceil(diagonal / measuredHeight); j++) {
                        view_text1.append(replaceString);
                    }
                    textView.setText(view_text1.toString());
                    textView.setLineSpacing(3, 3);
                    // Rotates the whole text block -40 degrees about its center, giving the
                    // diagonal tiling.
                    textView.setRotation(-40);
                    textView.setTextColor(waterMarkColor);
                    vScroll1.addView(textView, tLP);

                    RelativeLayout outer = new RelativeLayout(activity);
                    outer.setLayoutParams(cRL);
                    outer.addView(hScroll2, mRL);
                    mainRelativeLayout.addView(outer);
                    // The scroll is posted so it runs after layout, once the scroll views have
                    // content to scroll. Example: diagonal 2100 shifts both axes by 1050.
                    vScroll1.post(() -> {
                        int scrollPosition = diagonal / 2;
                        vScroll1.scrollTo(0, scrollPosition);
                        hScroll2.scrollTo(scrollPosition, 0);
                    });
                    vScroll1.setEnableScrolling(false);
                    hScroll2.setEnableScrolling(false);
                    // After 100 ms the live views are drawn into watermark_bm. The transparent
                    // background gives getWaterMarkBitmap a background drawable, so it does not
                    // fill the bitmap white. The bitmap is then shown at alpha 150 of 255, and the
                    // live scroll views are removed.
                    new Handler().postDelayed(() -> {
                        outer.setBackgroundColor(Color.TRANSPARENT);
                        getWaterMarkBitmap(outer);
                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        ImageView imageView1 = new ImageView(activity);
                        imageView1.setLayoutParams(lp1);
                        imageView1.setImageAlpha(150);
                        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView1.setImageBitmap(watermark_bm);
                        mainRelativeLayout.addView(imageView1);
                        mainRelativeLayout.removeView(outer);
                    }, 100);
                } else if (watermark_bm == null) {
                    new Handler().postDelayed(() -> {
                        setWaterMark(mainRelativeLayout);
                    }, 100);
                } else {
                    setWaterMark(mainRelativeLayout);
                }
            } else {
                // Corner mode adds one line of 16 sp text at the bottom right, with 70 px right
                // and 30 px bottom margins.
                TextView textView = new TextView(activity);
                RelativeLayout.LayoutParams mRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textView.setText(getGetWaterMarkText);
                textView.setMaxLines(1);
                textView.setTextSize(16);
                textView.setTextColor(waterMarkColor);
                mRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRL.setMargins(0, 0, 70, 30);
                mainRelativeLayout.addView(textView, mRL);
            }
        }
    }

    /**
     * Lays the cached full-page bitmap over the page at alpha 150, scaled by CENTER_CROP to fill
     * it.
     */
    private void setWaterMark(RelativeLayout mainRelativeLayout) {
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageView imageView1 = new ImageView(activity);
        imageView1.setLayoutParams(lp1);
        imageView1.setImageAlpha(150);
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView1.setImageBitmap(watermark_bm);
        mainRelativeLayout.addView(imageView1);
    }

    /**
     * Example: s = 7 (4 per page) and page 3 return image index 12.
     */
    private int getPos(int s, int pos) {
        int[] temp = {1, 2, 2, 2, 1, 2, 2, 4, 6, 6, 9, 8};
        return temp[s] * pos;
    }

    /**
     * Draws v into a new ARGB bitmap of its current size. A zero width or height makes
     * createBitmap throw before the assignment, so watermark_bm keeps its previous value.
     */
    private void getWaterMarkBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        try {
            watermark_bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(watermark_bm);
            Drawable bgDrawable = v.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            v.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On any failure the listener is still called, with a null bitmap and the same position, so
     * the caller always gets one callback per capture.
     */
    private void getBitmapFromView(RelativeLayout outer, int pos) {
        outer.setDrawingCacheEnabled(true);
        outer.buildDrawingCache();
        try {
            Bitmap bitmap = getBitmapFromView1(outer);
            onPDFStartInterface.onPDFStart(bitmap, pos);
        } catch (Exception e) {
            e.printStackTrace();
            onPDFStartInterface.onPDFStart(null, pos);
        }
    }

    /**
     * Draws the background first, or white when there is none, so transparent areas of the page
     * come out white.
     */
    private Bitmap getBitmapFromView1(RelativeLayout v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Each layout index gets its own Glide override size in dp. Example: case 1 at density 2.75
     * loads at 253x253 px. Layout 0 has no override, and indexes outside 0 to 11 load nothing.
     */
    void loadFrameImage(String path, ImageView imageView) {
        try {
            DisplayMetrics mScreenDensity = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(mScreenDensity);
            // This local shadows the field and holds the same density value.
            float screenDensity = activity.getResources().getDisplayMetrics().density;

            switch (frameSize) {
                case 0:
                    Glide.with(activity).load(path).apply(getGlideRequestOptions(path)).into(imageView);
                    break;
                case 1:
                    int fourX = (int) (screenDensity * 92);

                    Glide.with(activity)
                            .load(path)
                            .override(fourX, fourX)
                            .apply(getGlideRequestOptions(path))
                            .into(imageView);

                    break;
                case 2:
                    int threeX = (int) (screenDensity * 125);

                    Glide.with(activity)
                            .load(path)
                            .override(threeX, threeX)
                            .apply(getGlideRequestOptions(path))
                            .into(imageView);

                    break;
                case 3:
                    int twoX = (int) (screenDensity * 100);

                    Glide.with(activity)
                            .load(path)
                            .override(twoX, twoX)
                            .apply(getGlideRequestOptions(path))
                            .into(imageView);

                    break;
                case 4:
                    int mainX = (int) (screenDensity * 275);

                    Glide.with(activity)
                            .load(path)
                            .override(mainX, mainX)
                            .apply(getGlideRequestOptions(path))
                            .into(imageView);
                    break;
                case 5:
                case 6:
                    int otherX = (int) (screenDensity * 150);

                    Glide.with(activity)
                            .load(path)
                            .override(otherX, otherX)
                            .apply(getGlideRequestOptions(path))
                            .into(imageView);

                    break;
                case 7:
                    int layout2X = (int) (screenDensity * 155);

                    Glide.with(activity)
                            .load(path)
                            .override(layout2X, layout2X)
                            .apply(getGlideRequestOptions(path))
                            .into(imageView);
                    break;
                case 8:
                    int layout3X = (int) (screenDensity * 130);

                    Glide.with(activity)
                            .load(path)
                            .override(layout3X, layout3X)
                            .apply(getGlideRequestOptions(path))
                            .into(imageView);

                    break;
                case 9:
                case 10:
                    int layout1X = (int) (screenDensity * 120);

                    Glide.with(activity)
                            .load(path)
                            .override(layout1X, layout1X)
                            .apply(getGlideRequestOptions(path))
                            .into(imageView);

                    break;
                case 11:

                    // Layout 11 is the only non-square request, at 50x85 dp.
                    int eightX = (int) (screenDensity * 50);
                    int eightY = (int) (screenDensity * 85);

                    Glide.with(activity)
                            .load(path)
                            .override(eightX, eightY)
                            .apply(getGlideRequestOptions(path))
                            .into(imageView);

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFilterImages(int newPos, String path, String filterName, ImageView imageView, RelativeLayout mainRelativeLayout) {
        new FilterImageTask(newPos, path, filterName, imageView, mainRelativeLayout).execute();
    }

    /**
     * One task runs per frame. execute() runs AsyncTasks one at a time on the serial executor, so
     * a task's filter choice on the shared gpuImage is not replaced by another task mid-run.
     */
    @SuppressLint("StaticFieldLeak")
    class FilterImageTask extends AsyncTask<Void, Void, Void> {

        private final int newPos;
        private final String path;
        private final String filterName;
        private final ImageView imageView;
        private final RelativeLayout mainRelativeLayout;
        /**
         * Written on the background thread in doInBackground and read on the main thread in
         * onPostExecute.
         */
        private Bitmap fBitmap;

        public FilterImageTask(int newPos, String path, String filterName, ImageView imageView, RelativeLayout mainRelativeLayout) {
            this.newPos = newPos;
            this.path = path;
            this.filterName = filterName;
            this.imageView = imageView;
            this.mainRelativeLayout = mainRelativeLayout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog only for "Single" when no capture is pending. The field is shared,
            // so later tasks reuse an open dialog, and the first task to dismiss it closes it for
            // all.
            if (id_type_name.equals("Single") && !takeSS) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(activity, "", "Processing..");
                    progressDialog.setCancelable(false);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Sets the filter group on the shared gpuImage before any bitmap is processed.
            FilterUtils.applyGroupFilter(gpuImage, filterName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.outWidth = (int) (screenDensity * 125);
            options.outHeight = (int) (screenDensity * 125);
            fBitmap = BitmapFactory.decodeFile(path, options);
            // Rounds the corners with a 20 dp radius before filtering, so the filter runs on the
            // rounded image.
            fBitmap = BitmapUtils.getRoundedCornerBitmap(fBitmap, SizeUtils.dpToPx(20));
            if (fBitmap != null) {
                if (!filterName.equals("Original")) {
                    fBitmap = gpuImage.getBitmapWithFilterApplied(fBitmap);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                int originalWidth;
                int originalHeight;
                // The display size depends on the document type: 125 dp for "ID Card", 275 dp for
                // "Passport" and 150 dp otherwise.
                switch (id_type_name) {
                    case "ID Card":
                        originalWidth = (int) (screenDensity * 125);
                        originalHeight = (int) (screenDensity * 125);
                        break;
                    case "Passport":
                        originalWidth = (int) (screenDensity * 275);
                        originalHeight = (int) (screenDensity * 275);
                        break;
                    default:
                        originalWidth = (int) (screenDensity * 150);
                        originalHeight = (int) (screenDensity * 150);
                }

                Glide.with((Activity) activity)
                        .load(fBitmap)
                        .override(originalWidth, originalHeight)
                        .into(imageView);

                // For "Single" and "Passport", every finished task closes the dialog. newPos is an
                // image index, which equals the page index on layout 0 because setFilterImages
                // receives mainPos there.
                if (id_type_name.equals("Single") || id_type_name.equals("Passport")) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (takeSS && isFilter && mainPosition == newPos) {
                        new Handler().postDelayed(() -> {
                            getBitmapFromView(mainRelativeLayout, newPos);
                        }, 500);
                    }
                } else {
                    // For other types, only the task for image index 1 closes the dialog and
                    // starts a capture, always reported as page 0.
                    if (newPos == 1) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (takeSS && isFilter) {
                            new Handler().postDelayed(() -> {
                                getBitmapFromView(mainRelativeLayout, 0);
                            }, 500);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys the cache on the file's last-modified time, so a file rewritten at the same path loads
     * fresh. File.lastModified returns 0 for a missing file.
     */
    private Key getGlideSignature(String url) {
        final String k = String.valueOf(new File(url).lastModified());
        return new ObjectKey(k);
    }

    /**
     * RESOURCE stores only the decoded and transformed result on disk. error_place is shown when a
     * load fails.
     */
    private RequestOptions getGlideRequestOptions(String url) {
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.error_place)
                .signature(getGlideSignature(url));
    }

    @Override
    public int getItemCount() {
        // Returns the rounded-up page count, so a partly filled last page is still shown.
        return pageSizeFinal;
    }

    /**
     * Rebinding just this page reruns onBindViewHolder, which starts the delayed capture when
     * takeSS is set.
     */
    public void setPosition(int position) {
        mainPosition = position;
        notifyItemChanged(position);
    }

    /**
     * Truncates toward zero. Example: 0.5 of 1001 gives 500.
     */
    private int ratioCalc(float scale, float size) {
        return ((int) (size * scale));
    }

    /**
     * Keeps the page container from R.layout.pdf_grid_rv, which every bind clears and refills.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout mainRelativeLayout;

        FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            mainRelativeLayout = itemView.findViewById(R.id.mainRelativeLayout);
        }
    }
}
