/*
 * Shows each page of a batch as a numbered grid cell and renders its thumbnail in the background.
 * Binding a cell either loads an existing processed thumbnail with Glide or starts a
 * FilterImageTask. That task resizes, rotates, filters and crops the page image, writes the result
 * as a JPEG under the temporary filter folder and stores that path back on the BatchEditItem.
 * Later binds reuse the stored path, so setFilterName deletes every item's file and clears its
 * path to force all thumbnails to be rebuilt from the originals. All tasks share one GPUImage,
 * whose filter a task sets when its item has a new filter pending.
 */
package vi.pdfscanner.activity.batchEdit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import me.pqpo.smartcropperlib.SmartCropper;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.batchEdit.BatchEditController;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.DateTimeUtils;
import vi.pdfscanner.utils.FilterUtils;
import vi.pdfscanner.utils.ImageUtil;
import vi.pdfscanner.utils.SizeUtils;

public class BatchEditAdapter extends RecyclerView.Adapter<BatchEditAdapter.NoteGroupViewHolder> {
    private final Activity activity;
    /**
     * Called whenever a cell is touched, so the caller can hide its filter panel.
     */
    private final BatchEditController.HideFilter hideFilter;
    private ArrayList<BatchEditItem> batchEditItemArrayList;
    /**
     * Fixed size for every cell; onBindViewHolder adds 5 to both width and height.
     */
    private final int cellWidth, cellHeight;
    /**
     * Shared by every FilterImageTask; execute() runs these tasks one after another on AsyncTask's
     * serial executor, so one task's filter is not swapped out by another mid-render.
     */
    private final GPUImage gpuImage;
    public String filterName = null;
    /**
     * Running total of rotation in degrees, kept within 0..359 by setRotation.
     */
    public int rotation = 0;

    public void setRotation(int mRotation) {
        // Normalizes the step into 0..359 so negative steps work: -90 becomes (-90 % 360) + 360 =
        // 270, and from a total of 180 the new total is (180 + 270) % 360 = 90.
        mRotation = (mRotation < 0) ? (mRotation % 360) + 360 : (mRotation % 360);
        rotation = (rotation + mRotation) % 360;
    }

    public BatchEditAdapter(Activity activity, ArrayList<BatchEditItem> batchEditItemArrayList, int width, int height, BatchEditController.HideFilter hideFilter) {
        this.activity = activity;
        this.batchEditItemArrayList = batchEditItemArrayList;
        cellWidth = width;
        cellHeight = height;
        this.hideFilter = hideFilter;
        this.gpuImage = new GPUImage(this.activity);
    }

    public void setFilterName(String mFilterName) {
        filterName = mFilterName;
        // Every item drops its processed thumbnail and is flagged to be rebuilt from its original
        // image with the new filter.
        for (int i = 0; i < batchEditItemArrayList.size(); i++) {
            BatchEditItem batchEditItem = batchEditItemArrayList.get(i);
            if (batchEditItem.getTempPath() != null) {
                File temp = new File(batchEditItem.getTempPath());
                temp.delete();
            }
            batchEditItem.setSetFilter(true);
            batchEditItem.setFilerName(filterName);
            batchEditItem.setTempPath(null);
            // Clearing firstTime makes the next render start from the original file instead of the
            // thumbnail and lets the stored crop be applied.
            batchEditItem.setFirstTime(false);
            // Items that already carry a rotation must have it applied again, because the rebuild
            // starts from the unrotated original.
            batchEditItem.setRotate(batchEditItem.getRotation() != 0);
            batchEditItemArrayList.set(i, batchEditItem);
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public NoteGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.batch_layout, parent, false);
        return new NoteGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteGroupViewHolder holder, int position) {
        final BatchEditItem batchEditItem = batchEditItemArrayList.get(position);
        // Cell size comes from the constructor rather than the layout, plus 5 on each dimension.
        RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(cellWidth + 5, cellHeight + 5);
        holder.parentLyt.setLayoutParams(rparam);
        // Labels are one-based and padded to two digits: position 0 shows "01", position 9 shows
        // "10".
        String number = "" + (position + 1);
        if (position < 9) {
            number = "0" + number;
        }
        holder.NoteName.setText(number);

        // A stored temp path means a processed thumbnail exists; it is re-rendered only when a
        // pending rotation must be applied to it, otherwise Glide shows the file as is.
        if (batchEditItem.getTempPath() != null) {
            if (batchEditItem.isRotate()) {
                new FilterImageTask(batchEditItem.getTempPath(), holder, position, batchEditItem).execute(new Void[0]);
            } else {
                loadImage(holder.note_iv, batchEditItem.getTempPath());
            }
        } else {
            // Without a processed thumbnail the task starts from the original page image, or from
            // the stored thumbnail on the item's first display.
            File imgFile = Note.getOriginalFilePath(batchEditItem.getName());
            if (batchEditItem.isFirstTime()) {
                imgFile = Note.getThumbPath(batchEditItem.getName());
            }
            if (imgFile != null) {
                String path = imgFile.getPath();
                new FilterImageTask(path, holder, position, batchEditItem).execute(new Void[0]);
            }
        }
        // Returning false leaves the touch event unconsumed for further handling.
        holder.itemView.setOnTouchListener((view, event) -> {
            hideFilter.hideFilter();
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return batchEditItemArrayList.size();
    }

    /**
     * Returns the adapter's own list, so changes made by the caller affect what is displayed.
     */
    public ArrayList<BatchEditItem> getAll() {
        return batchEditItemArrayList;
    }

    public void setBatchEditItemArrayList(ArrayList<BatchEditItem> batchEditItemArrayList) {
        this.batchEditItemArrayList = batchEditItemArrayList;
        notifyDataSetChanged();
    }


    /**
     * Renders one cell's thumbnail; the item it holds is changed in place and written back to the
     * list when done.
     */
    @SuppressLint("StaticFieldLeak")
    class FilterImageTask extends AsyncTask {
        private final String path;
        private final NoteGroupViewHolder holder;
        private final int position;
        private final BatchEditItem batchEditItem;

        public FilterImageTask(String path, NoteGroupViewHolder holder, int pos, BatchEditItem batchEditItem) {
            this.path = path;
            this.holder = holder;
            this.position = pos;
            this.batchEditItem = batchEditItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the recycled view so the previous page's image is not shown while rendering.
            holder.note_iv.setImageBitmap(null);
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return processThumbnail((Void[]) voids);
        }

        protected Bitmap processThumbnail(Void... voids) {
            Bitmap sourceBitmap = BitmapUtils.resizeBitmap(path, activity);
            // With a temp path the image is already processed, so it is turned a further 90
            // degrees, -90 when the rotate index is 1 and +90 otherwise; from the original, the
            // item's whole rotation is applied instead.
            if (batchEditItem.isRotate() && batchEditItem.getTempPath() != null) {
                sourceBitmap = (BitmapUtils.RotateImageBitmap(sourceBitmap, batchEditItem.getRotateIndex() == 1 ? -90 : 90));
            }
            if (batchEditItem.isRotate() && batchEditItem.getTempPath() == null) {
                sourceBitmap = (BitmapUtils.RotateImageBitmap(sourceBitmap, batchEditItem.getRotation()));
            }
            // Only loads the filter into the shared GPUImage; it is applied below when the
            // thumbnail is written.
            if (batchEditItem.getFilerName() != null && batchEditItem.isSetFilter()) {
                FilterUtils.applyGroupFilter(gpuImage, batchEditItem.getFilerName());
            }
            // The stored crop is applied only when rendering from the original and not on first
            // display, and only if SmartCropper accepts the points.
            if (batchEditItem.getTempPath() == null && !batchEditItem.isFirstTime() && SmartCropper.canRightCrop(SizeUtils.getPoints(batchEditItem.getUserCropPoint()))) {
                sourceBitmap = (SmartCropper.crop(sourceBitmap, SizeUtils.getPoints(batchEditItem.getUserCropPoint())));
            }

            // Each render gets its own file name, made of the position and a timestamp.
            String fileName = DateTimeUtils.getTimeStamp();
            File file = AppUtility.getOutputMediaFile(Const.FOLDERS.TEMP_FILTER_THUMB_PATH, position + fileName + ".jpg");
            try {
                // Rotated and filtered: scale to thumbnail size, filter, save and clear the filter
                // flag; rotated only: save without scaling; filter name only: scale and apply the
                // GPUImage's current filter; otherwise scale and save. Every branch saves at
                // quality 100.
                if (batchEditItem.isRotate() && batchEditItem.getFilerName() != null && batchEditItem.isSetFilter()) {
                    Bitmap mBitmap = gpuImage.getBitmapWithFilterApplied(BitmapUtils.thumbBitmap3(sourceBitmap, activity));
                    assert file != null;
                    ImageUtil.compressNative(mBitmap, 100, file.getAbsolutePath(), new FileOutputStream(file));
                    batchEditItem.setSetFilter(false);
                } else if (batchEditItem.isRotate()) {
                    assert file != null;
                    ImageUtil.compressNative(sourceBitmap, 100, file.getAbsolutePath(), new FileOutputStream(file));
                } else if (batchEditItem.getFilerName() != null) {
                    Bitmap mBitmap = gpuImage.getBitmapWithFilterApplied(BitmapUtils.thumbBitmap3(sourceBitmap, activity));
                    assert file != null;
                    ImageUtil.compressNative(mBitmap, 100, file.getAbsolutePath(), new FileOutputStream(file));
                    batchEditItem.setSetFilter(false);
                } else {
                    sourceBitmap = BitmapUtils.thumbBitmap3(sourceBitmap, activity);
                    assert file != null;
                    ImageUtil.compressNative(sourceBitmap, 100, file.getAbsolutePath(), new FileOutputStream(file));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The rotation is now part of the saved file, so the flag is cleared and later binds
            // load the file through Glide.
            if (batchEditItem.isRotate()) {
                batchEditItem.setRotate(false);
            }
            // Later binds and setFilterName find the processed file through this path.
            batchEditItem.setTempPath(file.getPath());
            // The returned bitmap is read back from the saved JPEG.
            return BitmapUtils.getBitmap(file.getPath());
        }

        protected void showThumbnail(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Writes the updated item back at the position it was bound to.
            batchEditItemArrayList.set(position, batchEditItem);
            if (path == null) {
                return;
            }
            // The holder may have been recycled for another page while the task ran; then the
            // bitmap is not shown, so it can't land in the wrong cell.
            if (holder.getAdapterPosition() == position) {
                holder.note_iv.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            showThumbnail((Bitmap) o);
        }
    }

    /**
     * Loads a processed thumbnail file with a placeholder meanwhile and the error image on
     * failure; both listener callbacks return false, so Glide still sets those images itself.
     */
    public void loadImage(ImageView imageview, String path) {
        Glide.with(activity)
                .load(path)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.error_place)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // image is ready
                        return false;
                    }
                })
                .apply(getGlideRequestOptions(path))
                .into(imageview);
    }

    /**
     * Caches the source data on disk, keyed by the file's modification time.
     */
    private RequestOptions getGlideRequestOptions(String path) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.error_place)
                .signature(getGlideSignature(path));
    }

    /**
     * Using the last-modified time as the signature makes Glide treat a rewritten file at the same
     * path as a new image.
     */
    private Key getGlideSignature(String path) {
        String time = String.valueOf(new File(path).lastModified());
        return new ObjectKey(time);
    }


    /**
     * Holds the label, image and outer layout of one cell.
     */
    public static class NoteGroupViewHolder extends RecyclerView.ViewHolder {
        private final TextView NoteName;
        public ImageView note_iv;
        private final RelativeLayout parentLyt;

        NoteGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            note_iv = itemView.findViewById(R.id.imageView);
            NoteName = itemView.findViewById(R.id.noteName_tv);
            parentLyt = itemView.findViewById(R.id.parentLyt);
        }
    }
}
