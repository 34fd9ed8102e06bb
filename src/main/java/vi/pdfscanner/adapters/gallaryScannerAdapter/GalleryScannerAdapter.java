/*
 * Pages through picked images, each shown in a ScannerCropImageView with an adjustable crop
 * outline, and gathers the resulting crop data for the caller. Every bind starts a LoadBitmapTask
 * that resizes the image on a background thread and parses the outline chosen by the item's
 * selectedPosition. It then hands both to the view while a progress dialog is shown. Drags on the
 * outline report through ScannerViewHolder into the item's point lists, loutSelection steps
 * through the stored outlines, and the get...ArrayList methods read the shared GalleryItem list in
 * order, one entry per page.
 */
package vi.pdfscanner.adapters.gallaryScannerAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.pqpo.smartcropperlib.view.ScannerCropImageView;

import vi.pdfscanner.GlideApp;
import vi.pdfscanner.R;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.SizeUtils;

public class GalleryScannerAdapter extends RecyclerView.Adapter<GalleryScannerAdapter.ScannerViewHolder> {

    private final Activity activity;
    private final OnTouchListener onTouchListener;
    private final ArrayList<GalleryItem> galleryItemArrayList;
    /**
     * Must be set before remove is called, since remove invokes it without a null check.
     */
    private OnDeleteListener onDeleteListener;

    public GalleryScannerAdapter(Activity activity, ArrayList<GalleryItem> stringArrayList, OnTouchListener onTouchListener) {
        this.activity = activity;
        this.galleryItemArrayList = stringArrayList;
        this.onTouchListener = onTouchListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Drops the item, rebinds all pages, then tells the delete listener which index went away.
     */
    public void remove(int position) {
        galleryItemArrayList.remove(position);
        notifyDataSetChanged();
        onDeleteListener.onDelete(position);
    }

    /**
     * Stores detection results for one page and rebinds only that page, which starts a new
     * LoadBitmapTask for it.
     */
    public void setPoint(int position, Point[] scannedPoint, Point[] originalPoint, ArrayList<String> pointArrayList
            , int[] bitmapSize) {
        GalleryItem galleryItem = galleryItemArrayList.get(position);
        galleryItem.setScannedPoint(scannedPoint);
        galleryItem.setOriginalPoint(originalPoint);
        galleryItem.setTempPointList(pointArrayList);
        galleryItem.setBitmapSize(bitmapSize);
        notifyItemChanged(position);
    }

    public void changeSelectedPath(GalleryItem galleryItem, int position) {
        galleryItemArrayList.set(position, galleryItem);
        notifyItemChanged(position);
    }

    /**
     * One entry per page in list order; pages whose points were never set contribute null.
     */
    public ArrayList<Point[]> getOriginalCropPointList() {
        ArrayList<Point[]> pointsArrayList = new ArrayList<>();
        for (int i = 0; i < galleryItemArrayList.size(); i++) {
            pointsArrayList.add(galleryItemArrayList.get(i).getOriginalPoint());
        }
        return pointsArrayList;
    }

    public ArrayList<Point[]> getPointArrayList() {
        ArrayList<Point[]> pointsArrayList = new ArrayList<>();
        for (int i = 0; i < galleryItemArrayList.size(); i++) {
            pointsArrayList.add(galleryItemArrayList.get(i).getScannedPoint());
        }
        return pointsArrayList;
    }

    /**
     * Parses the outline string each page has selected back into points with SizeUtils.getPoints;
     * every page needs a non-null tempPointList holding an entry at its selectedPosition.
     */
    public ArrayList<Point[]> getSelectedPointArrayList() {
        ArrayList<Point[]> selectedPointList = new ArrayList<>();
        for (int i = 0; i < galleryItemArrayList.size(); i++) {
            int selectedPoint = galleryItemArrayList.get(i).getSelectedPosition();
            selectedPointList.add(SizeUtils.getPoints(galleryItemArrayList.get(i).getTempPointList().get(selectedPoint)));
        }
        return selectedPointList;
    }

    /**
     * Same selection as getSelectedPointArrayList, turned back into text with Arrays.toString
     * after parsing.
     */
    public ArrayList<String> getStringSelectedPointArrayList() {
        ArrayList<String> stringSelectedPointList = new ArrayList<>();
        for (int i = 0; i < galleryItemArrayList.size(); i++) {
            int selectedPoint = galleryItemArrayList.get(i).getSelectedPosition();
            stringSelectedPointList.add(Arrays.toString(SizeUtils.getPoints(galleryItemArrayList.get(i).getTempPointList().get(selectedPoint))));
        }
        return stringSelectedPointList;
    }


    public ArrayList<String> getStringOriginalPointArray() {
        ArrayList<String> originalPointList = new ArrayList<>();
        for (int i = 0; i < galleryItemArrayList.size(); i++) {
            originalPointList.add(Arrays.toString(galleryItemArrayList.get(i).getOriginalPoint()));
        }
        return originalPointList;
    }

    public ArrayList<String> getPathArrayList() {
        ArrayList<String> pathArrayList = new ArrayList<>();
        for (int i = 0; i < galleryItemArrayList.size(); i++) {
            pathArrayList.add(galleryItemArrayList.get(i).getPath());
        }
        return pathArrayList;
    }

    public ArrayList<int[]> getBitmapSize() {
        ArrayList<int[]> bitmapArrayList = new ArrayList<>();
        for (int i = 0; i < galleryItemArrayList.size(); i++) {
            bitmapArrayList.add(galleryItemArrayList.get(i).getBitmapSize());
        }
        return bitmapArrayList;
    }

    /**
     * Advances the page to its next stored outline and wraps around: with three outlines, index 2
     * becomes 3, which equals the size and resets to 0. The icon and name lists must have an entry
     * at the new index.
     */
    public void loutSelection(int pos, ImageView imageView, TextView textView) {
        GalleryItem galleryItem = galleryItemArrayList.get(pos);
        int selectedPosition = galleryItem.getSelectedPosition() + 1;
        if (selectedPosition == galleryItem.getTempPointList().size()) {
            selectedPosition = 0;
        }
        galleryItem.setSelectedPosition(selectedPosition);
        // The rebind starts a LoadBitmapTask that applies the newly selected outline, while the
        // given icon and label are updated at once.
        notifyItemChanged(pos);
        imageView.setImageResource(galleryItem.getIconArrayList().get(selectedPosition));
        textView.setText(galleryItem.getSelectionNameList().get(selectedPosition));
    }

    public ArrayList<GalleryItem> getGalleryItemArrayList() {
        return galleryItemArrayList;
    }

    @NonNull
    @Override
    public ScannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_scanner, parent, false);
        return new ScannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScannerViewHolder holder, int position) {
        GalleryItem galleryItem = galleryItemArrayList.get(position);
        // A new task starts on every bind; any earlier task still running for this view is
        // cancelled first.
        if (holder.loadBitmapTask != null) {
            holder.loadBitmapTask.cancel(false);
        }
        // Each task keeps a reference to the item itself, so it reads the selection as it stands
        // when the background step runs.
        holder.loadBitmapTask = new LoadBitmapTask(galleryItem, holder.scannerImageView);
        holder.loadBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    class LoadBitmapTask extends AsyncTask<Bitmap, String, Bitmap> {
        private final ScannerCropImageView scannerImageView;
        private final GalleryItem galleryItem;
        /**
         * Written on the background thread and read in applyBitmap after the task finishes.
         */
        private Point[] points;

        LoadBitmapTask(GalleryItem galleryItem, ScannerCropImageView scannerImageView) {
            this.galleryItem = galleryItem;
            this.scannerImageView = scannerImageView;
        }

        private ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return loadBitmap(params);
        }

        protected Bitmap loadBitmap(Bitmap... params) {
            Bitmap bitmap = BitmapUtils.resizeBitmap(galleryItem.getPath(), activity);
            // Parsed together with the bitmap, so the outline matches the selection at the time
            // the image was loaded.
            points = SizeUtils.getPoints(galleryItem.getTempPointList().get(galleryItem.getSelectedPosition()));
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyBitmap(bitmap);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        protected void applyBitmap(Bitmap bitmap) {
            scannerImageView.setCropCustom(bitmap, points);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // Every task opens its own dialog and closes it when it finishes or is cancelled.
            progressDialog = ProgressDialog.show(activity, "", "Processing...");
        }
    }

    /**
     * Loads a Glide bitmap scaled to the given size straight into the crop view, without
     * LoadBitmapTask or any outline.
     */
    public void loadImage(ScannerCropImageView scannerImageView, String imagePath, int targetWidth, int targetHeight) {
        GlideApp.with(scannerImageView.getContext())
                .asBitmap()
                .load(imagePath)
                .override(targetWidth, targetHeight)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(getGlideRequestOptions(imagePath))
                .into(scannerImageView);
    }

    // Generates signature for cache
    public Key getGlideSignature(String imagePath) {
        // Keyed on the file's modification time, so a file rewritten in place is not served from
        // cache.
        String productImageSignature = String.valueOf(new File(imagePath).lastModified());
        return new ObjectKey(productImageSignature);
    }

    // Generates request options for Glide
    public RequestOptions getGlideRequestOptions(String imagePath) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.error_place)
                .signature(getGlideSignature(imagePath));
    }

    /**
     * Decodes the file at full size on the calling thread.
     */
    public Bitmap getBitmap(String imagePath) {
        return BitmapFactory.decodeFile(imagePath);
    }

    @Override
    public int getItemCount() {
        return galleryItemArrayList.size();
    }

    /**
     * Forwards crop-view touches: a press goes straight to the adapter's OnTouchListener, while a
     * release first records the new outline in the item.
     */
    class ScannerViewHolder extends RecyclerView.ViewHolder implements ScannerCropImageView.OnTouchDownInterface {
        private final ScannerCropImageView scannerImageView;
        private LoadBitmapTask loadBitmapTask;

        ScannerViewHolder(@NonNull View itemView) {
            super(itemView);
            scannerImageView = itemView.findViewById(R.id.scannerImageView);
            scannerImageView.setOnTouchDownInterface(this);
        }

        @Override
        public void onTouchDown() {
            onTouchListener.onTouchDown();
        }

        @Override
        public void onTouchUp(Point[] points) {
            // Reads the item at the holder's current adapter position, so the outline lands on the
            // page being touched.
            GalleryItem galleryItem = galleryItemArrayList.get(getAdapterPosition());
            ArrayList<String> tempPointList = galleryItem.getTempPointList();
            ArrayList<String> selectionNameList = galleryItem.getSelectionNameList();
            ArrayList<Integer> iconArrayList = galleryItem.getIconArrayList();
            int tempSize = tempPointList.size();
            // The first manual drag appends a Custom outline and selects it: with 3 stored
            // outlines it goes to index 3. Later drags overwrite the last outline (index 3 again,
            // as the size is now 4) and select it.
            if (!galleryItem.isFirstClick()) {
                tempPointList.add(Arrays.toString(points));
                selectionNameList.add("Custom");
                iconArrayList.add(R.drawable.ic_manual);
                galleryItem.setFirstClick(true);
                galleryItem.setSelectedPosition(tempSize);
            } else {
                tempPointList.set(tempSize - 1, Arrays.toString(points));
                selectionNameList.add(tempSize - 1, "Custom");
                iconArrayList.add(iconArrayList.size() - 1, R.drawable.ic_manual);
                galleryItem.setSelectedPosition(tempSize - 1);
            }
            // The lists were changed in place, so these setters store the same objects back.
            galleryItem.setTempPointList(tempPointList);
            galleryItem.setSelectionNameList(selectionNameList);
            // Reported after the item is updated, so the listener sees the new selection.
            onTouchListener.onTouchUp();
        }

    }

    /**
     * Notified when the user presses and releases the crop outline on any page.
     */
    public interface OnTouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    /**
     * Receives the index of a page removed by remove.
     */
    public interface OnDeleteListener {

        void onDelete(int position);
    }
}
