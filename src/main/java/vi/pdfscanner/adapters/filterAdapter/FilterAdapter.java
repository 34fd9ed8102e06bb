/*
 * Shows a row of filter thumbnails and tracks which one is picked. Thumbnails come either from
 * bundled assets (fromAsset) or from files in the thumbnail folder, and each mode inflates its own
 * item layout and marks the pick in its own way. onBindViewHolder styles the item at
 * checkedPosition and loads its image through loadImage, using a cache key built from the file's
 * modification time. It also wires a click that moves checkedPosition and reports to one of two
 * listener types, chosen by the constructor used.
 */
package vi.pdfscanner.adapters.filterAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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
import java.util.ArrayList;

import net.sourceforge.ralsario.Util.SizeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import vi.pdfscanner.R;
import vi.pdfscanner.main.Const;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private final Activity activity;
    private final boolean fromAsset;
    private final FilterListener filterListener;
    private final FilterListener2 filterListener2;
    private final ArrayList<FilterItem> filterItems;
    /**
     * Index of the highlighted item; -1 highlights none, and every bind compares against it.
     */
    private int checkedPosition;
    private final int paddingPixel;
    /**
     * Only the value -1, together with fromAsset, changes the item size in onBindViewHolder; the
     * five-argument constructor leaves it at 0.
     */
    private int size = 0;

    /**
     * Sets filterListener2 and leaves filterListener null, so clicks report to filterListener2 in
     * either mode.
     */
    public FilterAdapter(Activity activity, ArrayList<FilterItem> filterItems, int checkedPosition, int size, boolean fromAsset, FilterListener2 filterListener) {
        this.activity = activity;
        this.filterItems = filterItems;
        this.filterListener2 = filterListener;
        this.filterListener = null;
        this.checkedPosition = checkedPosition;
        this.size = size;
        this.fromAsset = fromAsset;
        // Three density-independent pixels in screen pixels, truncated: a density of 2.75 gives
        // 8.25, stored as 8.
        paddingPixel = (int) (3 * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets filterListener and leaves filterListener2 null; size stays 0.
     */
    public FilterAdapter(Activity activity, ArrayList<FilterItem> filterItems, int checkedPosition, boolean fromAsset, FilterListener filterListener) {
        this.activity = activity;
        this.filterItems = filterItems;
        this.filterListener = filterListener;
        this.filterListener2 = null;
        this.checkedPosition = checkedPosition;
        this.fromAsset = fromAsset;
        paddingPixel = (int) (3 * activity.getResources().getDisplayMetrics().density);
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Asset mode inflates recycle_effect_img2 and file mode recycle_effect_img; the bind code
        // later uses relativeLayout only in asset mode and adjust_image only in file mode.
        if (fromAsset) {
            view = LayoutInflater.from(activity).inflate(R.layout.recycle_effect_img2, parent, false);

        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.recycle_effect_img, parent, false);

        }
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, final int position) {
        // With fromAsset and size == -1 the item is forced to 60 dp wide, with content height and
        // 5 px side padding.
        if (fromAsset && size == -1) {
            holder.relativeLayout.getLayoutParams().width = SizeUtils.dpToPx(60);
            holder.relativeLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.relativeLayout.requestLayout();
            holder.relativeLayout.invalidate();
            holder.relativeLayout.setPadding(5, 0, 5, 0);
        }
        // No selection: the border is cleared and the name styling is left as the recycled view
        // had it.
        if (checkedPosition == -1) {
            holder.filterImage.setBorderColor(0);

        } else if (checkedPosition == position) {
            // The selected item gets the filter colour as its border; asset mode also tints the
            // name, while file mode clears the name background and shows adjust_image.
            if (fromAsset) {
                holder.filterImage.setBorderColor(ContextCompat.getColor(activity, R.color.filterColor));
                holder.filterName.setTextColor(ContextCompat.getColor(activity, R.color.filterColor));

            } else {
                holder.filterImage.setBorderColor(ContextCompat.getColor(activity, R.color.filterColor));
                holder.filterName.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
                holder.adjust_image.setVisibility(View.VISIBLE);
            }

        } else {
            // Unselected items are reset explicitly because recycled views may still carry the
            // selected styling.
            if (fromAsset) {
                holder.filterImage.setBorderColor(0);
                holder.filterName.setTextColor(ContextCompat.getColor(activity, R.color.white));

            } else {
                holder.filterImage.setBorderColor(0);
                holder.filterName.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_trans));
                holder.adjust_image.setVisibility(View.GONE);
            }

        }
        holder.filterName.setText(filterItems.get(position).getFilterName());
        String imagePath;
        if (fromAsset) {
            // Asset thumbnails are looked up as filter/<name>.jpg inside the app's assets.
            imagePath = "file:///android_asset/filter" + "/" + filterItems.get(position).getFilterName() + ".jpg";
        } else {
            // File thumbnails use the filter name as the file name, with no extension added.
            imagePath = Const.FOLDERS.FILTER_THUMB_PATH + File.separator + filterItems.get(position).getFilterName();
        }
        loadImage(holder.filterImage, imagePath);
        final FilterAdapter context = this;
        holder.filterImage.setOnClickListener(v -> {
            // notifyDataSetChanged only schedules a rebind, so checkedPosition set right after it
            // is already in place when the items are redrawn with the new highlight.
            if (context.checkedPosition != position) {
                context.notifyDataSetChanged();
                context.checkedPosition = position;
                // filterListener2 gets the click in file mode or when no filterListener was given;
                // filterListener gets it only in asset mode built with the five-argument
                // constructor.
                if (!fromAsset || context.filterListener == null)
                    context.filterListener2.onItemClick(v, position, filterItems.get(position).getFilterName());
                else
                    context.filterListener.onItemClick(v, position, filterItems.get(position).getFilterName());
            } else {
                // Tapping the already selected item calls onNotify, in file mode only.
                if (!fromAsset)
                    context.filterListener2.onNotify();
            }


        });
    }

    public void loadImage(ImageView imageView, String imagePath) {

        // Both listener methods return false, so Glide still delivers the bitmap or the error
        // drawable to the view itself.
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(imagePath)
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
                .into(imageView);
    }

    // Generates signature for cache
    private Key getGlideSignature(String imagePath) {
        // The key changes whenever the file's modification time changes, so a rewritten thumbnail
        // at the same path is fetched again rather than served from cache.
        String productImageSignature = String.valueOf(new File(imagePath).lastModified());
        return new ObjectKey(productImageSignature);
    }

    // Generates request options for Glide
    private RequestOptions getGlideRequestOptions(String imagePath) {
        // RESOURCE caches only the decoded image on disk, and error_place is shown when loading
        // fails.
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.error_place)
                .signature(getGlideSignature(imagePath));
    }

    @Override
    public int getItemCount() {
        return filterItems.size();
    }

    /**
     * Holds the item's views, looked up once when the layout is inflated.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        private final RoundedImageView filterImage;
        private final RoundedImageView adjust_image;
        private final TextView filterName;
        private final CardView filterLayout;
        private final RelativeLayout relativeLayout;

        FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            filterImage = itemView.findViewById(R.id.recycleImage);
            adjust_image = itemView.findViewById(R.id.adjust_image);
            filterName = itemView.findViewById(R.id.txt_effect);
            filterLayout = itemView.findViewById(R.id.filter_rel);
        }
    }

    /**
     * Callback for file mode and for asset mode without a FilterListener; onNotify reports a
     * repeated tap on the current pick.
     */
    public interface FilterListener2 {
        void onItemClick(View view, int position, String filterName);

        void onNotify();
    }
}
