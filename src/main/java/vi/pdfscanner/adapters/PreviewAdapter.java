/*
 * Shows scanned notes as pages of zoomable images loaded through Glide. Binding checks whether a
 * note's processed image file exists. If it does not, the original image is shown with a progress
 * overlay and zoom turned off. Once it exists, the processed image is shown with zoom turned on.
 * Cache entries are signed with the file's modification time, so an image rewritten on disk is
 * loaded again instead of served from Glide's cache.
 */
package vi.pdfscanner.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.util.List;

import vi.pdfscanner.R;
import vi.pdfscanner.db.models.Note;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {

    private final Activity activity;
    private final List<Note> notes;

    public PreviewAdapter(Activity activity, List<Note> notes) {
        this.activity = activity;
        // The caller's list is kept by reference, so removeNote changes it for the caller too.
        this.notes = notes;
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.fragment_image, parent, false);
        return new PreviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final PreviewViewHolder holder, int position) {
        Note note = notes.get(position);
        // The original image stands in until the processed file exists, and a later rebind with
        // the file present switches to the second branch.
        if (!new File(note.getImagePath().getPath()).exists()) {
            loadImage(holder.pinchImageView, note.getOriginalImagePath().getPath());

            holder.progress_ly.setVisibility(View.VISIBLE);
            holder.pinchImageView.setZoomable(false);
            holder.pinchImageView.setDoubleTapToZoom(false);
        } else {
            loadImage(holder.pinchImageView, note.getImagePath().getPath());

            holder.progress_ly.setVisibility(View.GONE);
            holder.pinchImageView.setZoomable(true);
            holder.pinchImageView.setDoubleTapToZoom(true);
        }
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public void removeNote(int position) {
        this.notes.remove(position);
        // A full refresh, rather than a removal notice, rebinds every page, since each later
        // page's position shifts down by one.
        notifyDataSetChanged();
    }

    public void loadImage(ZoomageView targetImage, String path) {
        Glide.with(targetImage.getContext())
                .asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false from both callbacks lets Glide carry on with its normal
                        // handling, setting either the bitmap or the error drawable on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(getGlideRequestOptions(path))
                .into(targetImage);
    }

    public RequestOptions getGlideRequestOptions(String path) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.error_place)
                .signature(getGlideSignature(path));
    }

    public Key getGlideSignature(String path) {
        // File.lastModified returns 0 for a missing file, so all such paths share one signature.
        // Rewriting an existing file changes the value, and with it the cache key.
        String lastModified = String.valueOf(new File(path).lastModified());
        return new ObjectKey(lastModified);
    }

    static class PreviewViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout progress_ly;
        private final ZoomageView pinchImageView;

        PreviewViewHolder(@NonNull View itemView) {
            super(itemView);

            progress_ly = itemView.findViewById(R.id.progress_ly);
            pinchImageView = itemView.findViewById(R.id.preview_iv);
        }
    }
}
