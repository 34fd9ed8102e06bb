/*
 * Shows image items in a drag-select grid. Selection state lives in the shared ImageListContent
 * store, keyed by image path, and not in the adapter. A tap toggles one path in that store. A drag
 * calls selectRange, which sends each position through notifySelectedPath. Each change is reported
 * to the image interaction listener. With a selection limit, reaching it blocks new selections,
 * shows a toast when an unselected cell is tapped, and marks unselected cells as disabled.
 * Scroll-time behaviour depends on the isScrolling2 and selected flags of the
 * DragSelectRecyclerView.
 */
package vi.pdfscanner.customGallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import vi.pdfscanner.R;
import vi.pdfscanner.customGallery.dragRv.DragSelectRecyclerView;
import vi.pdfscanner.customGallery.models.ImageItem;
import vi.pdfscanner.customGallery.models.ImageListContent;
import vi.pdfscanner.customGallery.utilities.DraweeUtils;
import vi.pdfscanner.customGallery.utilities.FileUtils;

public class ImageRecyclerViewAdapter extends RecyclerView.Adapter<ImageRecyclerViewAdapter.ViewHolder> {

    private final List<ImageItem> mValues;
    private final Context context;
    private final DragSelectRecyclerView recyclerView;
    private final boolean isSelectionLimit;
    private final ClickListener mCallback;
    private final OnImageRecyclerViewInteractionListener mListener;
    private final int selectionLimit;
    /**
     * Gates notifySelectedPath while the list is scrolling: when false, scroll-time selection
     * calls are dropped. setFirstTime changes it and rebinds every cell.
     */
    private boolean firstTime = true;

    public ImageRecyclerViewAdapter(Context context, List<ImageItem> items, DragSelectRecyclerView recyclerView,
                                    boolean isSelectionLimit, int selectionLimit,
                                    OnImageRecyclerViewInteractionListener listener, ClickListener callback) {
        this.context = context;
        this.mValues = items;
        this.recyclerView = recyclerView;
        this.isSelectionLimit = isSelectionLimit;
        this.selectionLimit = selectionLimit;
        this.mListener = listener;
        this.mCallback = callback;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
        this.notifyDataSetChanged();
    }

    public boolean isSelectionLimit() {
        return isSelectionLimit;
    }

    public int getSelectionLimit() {
        return selectionLimit;
    }

    /**
     * Sets positions from start to end, and also out to min and max, to the given state; min and
     * max are ignored when -1. For example, start 2, end 5, min -1 and max 8 sets 2 to 5, then 6
     * to 8.
     */
    public final void selectRange(final int start, final int end,
                                  final int min, final int max,
                                  final boolean selected) {
        // The check uses the current selected count, so once the limit is reached even a drag that
        // clears items does nothing.
        if (isSelectionLimit() && ImageListContent.SELECTED_IMAGES.size() >= getSelectionLimit())
            return;

        if (start == end) { // apply to min -> max, skipping start
            for (int i = min; i <= max; ++i) {
                if (i != start) {
                    notifySelectedPath(i, selected);
                }
            }
        } else if (end < start) { // search upwards
            for (int i = end; i <= start; ++i) { // select start -> end
                notifySelectedPath(i, selected);
            }
            // Here end is below start. For start 5, end 2, min 0 and max 7, this sets 2 to 5, then
            // 0 to 1, then 6 to 7.
            if (min > -1 && min < end) { // select min -> end
                for (int i = min; i < end; ++i) {
                    if (i != start) {
                        notifySelectedPath(i, selected);
                    }
                }
            }
            if (max > -1) { // select start -> max
                for (int i = start + 1; i <= max; ++i) {
                    notifySelectedPath(i, selected);
                }
            }
        } else { // start < end // search downwards
            for (int i = start; i <= end; ++i) { // select start -> end
                notifySelectedPath(i, selected);
            }
            if (max > -1 && max > end) { // select end -> max
                for (int i = end + 1; i <= max; ++i) {
                    if (i == start) {
                        continue;
                    }
                    notifySelectedPath(i, selected);
                }
            }
            if (min > -1) { // select min -> start
                for (int i = min; i < start; ++i) {
                    notifySelectedPath(i, selected);
                }
            }
        }
    }

    /**
     * Reads the shared store by path, so the state follows the image, not the position.
     */
    public boolean isSelected(int position) {
        return ImageListContent.isImageSelected(mValues.get(position).path);
    }

    /**
     * Sets the selection state of the item at the given position; while the list is scrolling,
     * only applies when firstTime is set.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void notifySelectedPath(final int position, boolean selected) {
        // While scrolling, the call is dropped unless firstTime is set; when it is set, it stays
        // set.
        if (recyclerView.isScrolling2 && !firstTime) {
            return;
        } else if (recyclerView.isScrolling2) {
            this.firstTime = true;
        }
        // Positions at or past the item count are skipped, so a range bound beyond the last item
        // is harmless.
        if (position >= mValues.size())
            return;

        ImageItem item = mValues.get(position);
        // The store is toggled only when its state differs from the requested one, so repeated
        // calls with the same value change nothing and cause no redraw. The listener is still told
        // in either case.
        if (selected) {
            if (!ImageListContent.isImageSelected(item.path)) {
                ImageListContent.toggleImageSelected(item.path);
                notifyItemChanged(position);
            }
        } else {
            if (ImageListContent.isImageSelected(item.path)) {
                ImageListContent.toggleImageSelected(item.path);
                notifyItemChanged(position);
            }
        }
        if (mListener != null) {
            mListener.onImageItemInteraction(item);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_image_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stores the holder on the cell view, so code holding only the view can reach its holder.
        holder.itemView.setTag(holder);
        final ImageItem item = mValues.get(position);
        holder.mItem = item;
        File file = new File(item.path);
        Uri imageUri;
        // A path with no file on disk gets the error_place drawable instead of a thumbnail.
        if (file.exists()) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileUtils.getUriByResId(R.drawable.error_place);
        }
        DraweeUtils.showThumb(imageUri, holder.simpleDraweeView);
        holder.mImageName.setVisibility(View.GONE);
        holder.mChecked.setVisibility(View.VISIBLE);
        if (ImageListContent.isImageSelected(item.path)) {
            holder.mMask.setVisibility(View.VISIBLE);
            holder.mChecked.setImageResource(R.drawable.ic_checked);
        } else {
            holder.mMask.setVisibility(View.GONE);
            holder.mChecked.setImageResource(R.drawable.ic_unchecked);
        }

        holder.itemView.setOnClickListener(view -> {
            // At the limit, a tap can only clear a selected item. It rebinds all cells so their
            // disable masks clear. A tap on an unselected item only shows the max_import message
            // with the limit.
            if (isSelectionLimit() && ImageListContent.SELECTED_IMAGES.size() >= getSelectionLimit()) {
                if (ImageListContent.isImageSelected(item.path)) {
                    mCallback.onClick(position);
                    ImageListContent.toggleImageSelected(item.path);
                    notifyDataSetChanged();
                    if (mListener != null)
                        mListener.onImageItemInteraction(holder.mItem);
                } else {
                    String error_message = context.getResources().getString(R.string.max_import, selectionLimit);
                    Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            mCallback.onClick(position);
            ImageListContent.toggleImageSelected(item.path);
            // With a limit, one toggle can move the count across the limit, so every cell is
            // rebound to refresh its disable mask. Otherwise only this cell changes.
            if (isSelectionLimit()) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position);
            }
            if (mListener != null)
                mListener.onImageItemInteraction(holder.mItem);
        });
        // Returning false leaves the long press unconsumed.
        holder.itemView.setOnLongClickListener(v -> {
            mCallback.onLongClick(position);
            return false;
        });
        // Once the selected count reaches the limit, every unselected cell shows the disable mask;
        // below the limit none do.
        if (isSelectionLimit) {
            if (ImageListContent.SELECTED_IMAGES.size() >= getSelectionLimit()) {
                if (isSelected(position)) {
                    holder.disable_image_mask.setVisibility(View.GONE);
                } else {
                    holder.disable_image_mask.setVisibility(View.VISIBLE);
                }
            } else {
                holder.disable_image_mask.setVisibility(View.GONE);
            }
        }

        // Without a limit, binding during a scroll changes the selection itself. The item is
        // selected when recyclerView.selected is false and cleared when it is true. The check icon
        // and mask are then redrawn to match.
        if (!isSelectionLimit && recyclerView.isScrolling2) {
            if (!recyclerView.selected) {
                if (!ImageListContent.isImageSelected(item.path)) {
                    ImageListContent.toggleImageSelected(item.path);
                }
            } else {
                if (ImageListContent.isImageSelected(item.path)) {
                    ImageListContent.toggleImageSelected(item.path);
                }
            }

            if (ImageListContent.isImageSelected(item.path)) {
                holder.mMask.setVisibility(View.VISIBLE);
                holder.mChecked.setImageResource(R.drawable.ic_checked);
            } else {
                holder.mMask.setVisibility(View.GONE);
                holder.mChecked.setImageResource(R.drawable.ic_unchecked);
            }

            if (mListener != null) {
                mListener.onImageItemInteraction(item);
            }
        }

        // Runs on every bind, so the listener also hears about items that are only scrolled into
        // view or refreshed.
        mListener.onImageItemInteraction(holder.mItem);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * onClick receives the adapter position only for taps that toggle an item. onLongClick
     * receives it for every long press.
     */
    public interface ClickListener {
        void onClick(int pos);

        void onLongClick(int pos);
    }

    /**
     * Holds the views of one grid cell, looked up by id once. mItem is reset on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final SimpleDraweeView simpleDraweeView;
        public final View mMask;
        public final View disable_image_mask;
        public final ImageView mChecked;
        public TextView mImageName;
        public ImageItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            simpleDraweeView = view.findViewById(R.id.image_drawee);
            mMask = view.findViewById(R.id.image_mask);
            disable_image_mask = view.findViewById(R.id.disable_image_mask);
            mChecked = view.findViewById(R.id.image_checked);
            mImageName = view.findViewById(R.id.image_name);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
