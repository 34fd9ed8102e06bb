/*
 * Shows scanned pages as a grid of numbered thumbnails and keeps the selection, ordering and
 * deletion of those pages in step with the database and the image files. Binding picks a thumbnail
 * source per row and wires tap and long-press handlers. When the selection flag is on, taps toggle
 * a check and the row shows its pick order. Four parallel lists, rebuilt or cleared by the public
 * methods, hold that state. Drag callbacks come in order: onRowSelected records the start,
 * onRowMoved reorders the list in memory, and onRowClear writes the new order to the database.
 */
package vi.pdfscanner.adapters.notegroupAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import java.util.Collections;
import java.util.List;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.GlideApp;
import vi.pdfscanner.R;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.showCase.GuideView;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.PhotoUtil;
import vi.pdfscanner.utils.ThumbLoader;
import vi.pdfscanner.views.ItemMoveCallback;

public class NoteGroupAdapter extends RecyclerView.Adapter<NoteGroupAdapter.NoteGroupViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {
    private final Activity activity;
    /**
     * Image paths of the checked rows, in the order they were picked; handed to the long-click
     * listener and returned by getSelected.
     */
    private final ArrayList<String> stringArrayList = new ArrayList<>();
    /**
     * Image paths of every row in list order; built here and rebuilt only by notifyAllImages, so
     * it goes stale if the list changes without that call.
     */
    private final ArrayList<String> allStringArrayList = new ArrayList<>();
    /**
     * Adapter positions of the picked rows, index-aligned with countArrayList so indexOf(position)
     * finds a row's pick number.
     */
    private final ArrayList<Integer> positionArrayList = new ArrayList<>();
    /**
     * Pick numbers shown on checked rows, one per entry of positionArrayList.
     */
    private final ArrayList<Integer> countArrayList = new ArrayList<>();
    private final int cellWidth;
    private final int cellHeight;
    private final RecyclerView noteRecyclerView;
    private final NoteGroupListener noteGroupListener;
    private ArrayList<NoteGroupItem> noteGroupItems;
    /**
     * Selection mode: when true, taps toggle checks and the check overlay is visible; when false,
     * binding clears each row's check.
     */
    private boolean notify = false;
    private GuideView guildView;
    /**
     * Position where the current drag started, set in onRowSelected and read in onRowClear.
     */
    private int fromPosition;


    public NoteGroupAdapter(Activity activity, ArrayList<NoteGroupItem> noteGroupItems, int cellWidth, int cellHeight,
                            RecyclerView noteRecyclerView, NoteGroupListener noteGroupListener) {
        this.activity = activity;
        this.noteGroupItems = noteGroupItems;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.noteRecyclerView = noteRecyclerView;
        this.noteGroupListener = noteGroupListener;
        // Seeds the full path list from the initial items so getSelectedPosition and selectAll
        // work before any refresh.
        for (int i = 0; i < this.noteGroupItems.size(); i++) {
            allStringArrayList.add(noteGroupItems.get(i).getNote().getImagePath().getPath());
        }
    }

    /**
     * Switching modes rebinds every row, so leaving selection mode also unchecks each item as it
     * is bound.
     */
    public void updateNotify(boolean notify) {
        this.notify = notify;
        notifyDataSetChanged();
    }

    /**
     * Clears all selection state and unchecks every item, but does not notify, so visible rows
     * keep their old look until the next rebind.
     */
    public void notifySelectedImages() {
        stringArrayList.clear();
        positionArrayList.clear();
        countArrayList.clear();
        for (int i = 0; i < noteGroupItems.size(); i++) {
            NoteGroupItem noteGroupItem = noteGroupItems.get(i);
            noteGroupItem.setChecked(false);
            noteGroupItems.set(i, noteGroupItem);
        }
    }

    /**
     * Checking everything numbers rows by list order. For example, three rows give positions [0,
     * 1, 2] and counts [1, 2, 3], with all three paths selected.
     */
    public void selectAll(boolean selectAll) {
        stringArrayList.clear();
        positionArrayList.clear();
        countArrayList.clear();
        if (selectAll) {
            stringArrayList.addAll(allStringArrayList);
        }
        for (int i = 0; i < noteGroupItems.size(); i++) {
            NoteGroupItem noteGroupItem = noteGroupItems.get(i);
            if (selectAll) {
                positionArrayList.add(i);
                countArrayList.add(i + 1);
                noteGroupItem.setChecked(true);
            } else {
                noteGroupItem.setChecked(false);
            }
            noteGroupItems.set(i, noteGroupItem);
        }
        notifyDataSetChanged();
    }

    public void notifyAllImages() {
        allStringArrayList.clear();
        for (int i = 0; i < noteGroupItems.size(); i++) {
            allStringArrayList.add(noteGroupItems.get(i).getNote().getImagePath().getPath());
        }

    }

    /**
     * Returns the path's index in the full list, or -1 when it is not there.
     */
    public int getSelectedPosition(String imagePath) {
        return allStringArrayList.indexOf(imagePath);
    }

    public boolean getNotify() {
        return notify;
    }

    @NonNull
    @Override
    public NoteGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.note_layout, parent, false);
        return new NoteGroupViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull NoteGroupViewHolder holder, @SuppressLint("RecyclerView") int position) {

        NoteGroupItem item = noteGroupItems.get(position);
        Note note = item.getNote();
        if (item.isChecked()) {
            holder.imgCheck.setColorFilter(activity.getResources().getColor(R.color.share_color));
        } else {
            holder.imgCheck.setColorFilter(0);
        }
        // Each cell is sized 5 px larger than the given cell width and height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth + 5, cellHeight + 5);
        holder.parentLyt.setLayoutParams(params);
        int number = position + 1;
        // Labels are two digits up to 9: position 0 shows "01", position 8 shows "09", position 9
        // shows "10".
        String count = position < 9 ? "0" + number : String.valueOf(number);
        holder.NoteName.setText(count);
        String thumbPath = note.getThumbImagePath().getPath();
        // With no thumbnail file, falls back to the image path. When that is also missing and
        // StorageUtils.isFreeSpace() is false, the row is dropped from the list after binding.
        // Otherwise the original image is loaded small and the listener is told loading is in
        // progress.
        if (thumbPath != null) {
            if (new File(thumbPath).exists()) {
                loadImage(holder.note_iv, thumbPath);
                holder.progress_ly.setVisibility(View.GONE);
            } else {
                String optimizedImagePath = note.getImagePath().getPath();
                if (optimizedImagePath != null) {
                    if (!new File(optimizedImagePath).exists()) {
                        if (!StorageUtils.isFreeSpace()) {
                            noteRecyclerView.post(() -> {
                                noteGroupItems.remove(item);
                                notifyDataSetChanged();
                            });
                        } else {
                            loadImage2(holder.note_iv, note.getOriginalImagePath().getPath());
                            holder.progress_ly.setVisibility(View.VISIBLE);
                            noteGroupListener.isLoading();
                        }
                    } else {
                        // An existing image with a missing thumbnail is rendered by ThumbLoader on
                        // the shared thread-pool executor, so several rows can load at the same
                        // time.
                        new ThumbLoader(holder.note_iv, note.name, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        holder.progress_ly.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The lambda captures the position from this bind, so the handlers act on that position
        // until the row is bound again.
        holder.itemView.setOnClickListener(v -> {
            hideGuildView();
            if (notify) {
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    // A new pick's number is the selection size after adding. With two rows
                    // already picked, this one is numbered 3. Numbers above 99 show as "...".
                    stringArrayList.add(item.getNote().getImagePath().getPath());
                    item.setImageCount(position);
                    holder.imgCheck.setColorFilter(activity.getResources().getColor(R.color.share_color));
                    positionArrayList.add(position);
                    countArrayList.add(stringArrayList.size());
                    int pos = positionArrayList.indexOf(position);
                    Integer selectedCount = countArrayList.get(pos);
                    if (selectedCount > 99)
                        holder.tv_image_count.setText("...");
                    else
                        holder.tv_image_count.setText(String.valueOf(selectedCount));


                } else {
                    // Unpicking drops the path and position, then renumbers the rest 1..n in pick
                    // order. With picks at positions 4, 1 and 7, unpicking 1 leaves positions [4,
                    // 7] with numbers [1, 2]. The full rebind redraws every label.
                    stringArrayList.remove(item.getNote().getImagePath().getPath());
                    holder.imgCheck.setColorFilter(0);
                    int pos = positionArrayList.indexOf(position);
                    if (pos >= 0 || pos > countArrayList.size())
                        positionArrayList.remove(pos);
                    // renumber the remaining selections
                    countArrayList.clear();
                    for (int i = 0; i < positionArrayList.size(); i++) {
                        countArrayList.add(i + 1);
                    }
                    notifyDataSetChanged();
                }
            }
            // The listener is told about every tap, in either mode, after the selection state has
            // been updated.
            noteGroupListener.onItemClick(v, position, notify);
        });

        // Restores a recycled row's check tint and pick number from the saved lists; rows that are
        // not checked get tint 0.
        if (notify) {
            int color = 0;
            if (item.isChecked()) {
                color = activity.getResources().getColor(R.color.share_color);
                int pos = positionArrayList.indexOf(position);
                if (pos != -1) {
                    Integer value = countArrayList.get(pos);
                    if (value > 99) {
                        holder.tv_image_count.setText("...");
                    } else {
                        holder.tv_image_count.setText(String.valueOf(value));
                    }
                }
            }
            holder.imgCheck.setColorFilter(color);
            holder.selection_ly.setVisibility(View.VISIBLE);
        } else {
            item.setChecked(false);
            holder.selection_ly.setVisibility(View.GONE);
        }

        // Outside selection mode a long press records this row as the first pick before the
        // listener runs, and the listener gets the live path list. Returning false leaves the long
        // press unconsumed, so Android may still deliver the click.
        holder.itemView.setOnLongClickListener(v -> {
            hideGuildView();
            if (!notify) {
                positionArrayList.add(position);
                countArrayList.add(positionArrayList.size());
            }
            noteGroupListener.onItemLongClick(v, position, notify, item, holder.imgCheck, holder, stringArrayList);
            return false;
        });
        // Each bind of row 0 builds a new guide anchored on its progress bar. Only the last one is
        // kept, so hideGuildView can dismiss it on the next tap or long press.
        if (position == 0) {
            guildView = CDialog.getInstance().guildLine(activity, holder.progress_bar, "Try to put signatures \n & edit document", "edit_pref");
            guildView.show();
        }
    }

    public void hideGuildView() {
        if (guildView != null && guildView.isShowing())
            guildView.dismiss();
    }

    @Override
    public int getItemCount() {
        return noteGroupItems.size();
    }

    @SuppressLint("StaticFieldLeak")
    class FilterImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final NoteGroupViewHolder noteGroupViewHolder;
        private final boolean isThumb;
        private final int position;

        public FilterImageTask(String path, NoteGroupViewHolder noteGroupViewHolder, int position, boolean isThumb) {
            this.path = path;
            this.noteGroupViewHolder = noteGroupViewHolder;
            this.position = position;
            this.isThumb = isThumb;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the old image so a recycled row doesn't show the previous page while
            // decoding.
            noteGroupViewHolder.note_iv.setImageBitmap(null);
        }

        @Override
        protected Bitmap doInBackground(Void... v) {
            return decodeBitmap(v);
        }

        /**
         * Thumbnails are decoded as they are; full images go through BitmapUtils.compressImage.
         */
        protected Bitmap decodeBitmap(Void... v) {
            if (isThumb)
                return BitmapUtils.getBitmap(path);
            else
                return BitmapUtils.compressImage(path, activity);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);

        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The position check stops a late result from landing on a holder that now shows a
            // different row.
            if (path != null && noteGroupViewHolder.getAdapterPosition() == position) {
                noteGroupViewHolder.note_iv.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * Returns the adapter's own list, so caller changes affect what is displayed.
     */
    public ArrayList<NoteGroupItem> getAll() {
        return noteGroupItems;
    }

    public ArrayList<String> getAllImages() {
        return allStringArrayList;
    }

    /**
     * Removes by index in the order given; each removal shifts the later items down by one before
     * the next index is used.
     */
    public void deleteNote(ArrayList<Integer> positions) {
        for (int i = 0; i < positions.size(); i++) {
            int position = positions.get(i);
            noteGroupItems.remove(position);
        }
        notifyDataSetChanged();
    }

    public ArrayList<NoteGroupItem> getNoteGroupItems() {
        return noteGroupItems;
    }

    public void setNoteGroupItems(ArrayList<NoteGroupItem> noteGroupItems) {
        this.noteGroupItems = noteGroupItems;
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelected() {
        return stringArrayList;
    }

    /**
     * Walks from the end so removing an index does not shift rows still to be visited. noteList
     * must be index-aligned with the adapter list, since it is trimmed by the same index. A
     * checked note is only removed when the database still has it; its record and five image files
     * are deleted first. Selection mode ends afterwards.
     */
    public void deleteItems(List<Note> noteList) {
        for (int pos = noteGroupItems.size() - 1; pos >= 0; pos--) {
            if (noteGroupItems.get(pos).isChecked()) {
                Note original = DBManager.getInstance().getNote(noteGroupItems.get(pos).getNote().id);
                if (original != null) {
                    DBManager.getInstance().deleteNote(noteGroupItems.get(pos).getNote().id);
                    PhotoUtil.deletePhoto(noteGroupItems.get(pos).getNote().getImagePath().getPath());
                    PhotoUtil.deletePhoto(noteGroupItems.get(pos).getNote().getThumbImagePath().getPath());
                    PhotoUtil.deletePhoto(noteGroupItems.get(pos).getNote().getCropPath().getPath());
                    PhotoUtil.deletePhoto(noteGroupItems.get(pos).getNote().getSubImagePath().getPath());
                    PhotoUtil.deletePhoto(noteGroupItems.get(pos).getNote().getSignImagePath().getPath());
                    noteList.remove(pos);
                    noteGroupItems.remove(pos);
                }
            }
        }
        notify = false;
        notifyDataSetChanged();
    }

    /**
     * Listeners return false so Glide still applies its placeholder, error image and result as
     * usual.
     */
    public void loadImage(ImageView imageView, String path) {
        GlideApp
                .with(activity)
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
                        return false;
                    }
                })
                .apply(getGlideRequestOptions(path))
                .into(imageView);
    }

    /**
     * Same as loadImage, but decodes at 200 x 200 so a full-size original loads as a small
     * preview.
     */
    public void loadImage2(ImageView imageView, String path) {
        GlideApp
                .with(activity)
                .load(path)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.error_place)
                .override(200, 200)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(getGlideRequestOptions(path))
                .into(imageView);
    }

    /**
     * DATA caches the source file bytes on disk. The signature ties cache entries to the file's
     * modification time.
     */
    private RequestOptions getGlideRequestOptions(String path) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.error_place)
                .signature(getGlideSignature(path));
    }

    /**
     * A rewritten file gets a new lastModified value and so a new cache key, which forces a reload
     * instead of a stale cached image. A missing file yields 0.
     */
    private Key getGlideSignature(String path) {
        String timestamp = String.valueOf(new File(path).lastModified());
        return new ObjectKey(timestamp);
    }

    /**
     * Adjacent swaps shift the items in between by one. Moving from 1 to 4 swaps (1,2), (2,3),
     * (3,4): the dragged item lands at 4 and the items from 2 to 4 move up to 1 to 3.
     */
    @Override
    public void onRowMoved(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(noteGroupItems, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(noteGroupItems, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    @Override
    public void onRowSelected(NoteGroupAdapter.NoteGroupViewHolder myViewHolder) {
        // Records where the drag began and greys the row as a drag cue.
        fromPosition = myViewHolder.getAdapterPosition();
        myViewHolder.itemView.setBackgroundColor(Color.GRAY);

    }

    @Override
    public void onRowClear(final NoteGroupAdapter.NoteGroupViewHolder myViewHolder) {
        // A holder no longer attached reports -1, which the check below skips along with a drop
        // back at the start.
        int toPosition = myViewHolder.getAdapterPosition();
        List<Note> notes = new ArrayList<>();
        // rotate the stored note data across the moved range
        if (fromPosition != toPosition && toPosition != -1) {
            // With ids a<b<c on rows A, B, C and A dragged from 1 to 3, the list reads B, C, A, so
            // id b gets C's data, id c gets A's, and id a gets B's.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i <= toPosition; i++) {
                    notes.add(noteGroupItems.get(i).getNote());
                }
                for (int j = 0; j < notes.size(); j++) {
                    if (j == notes.size() - 1) {
                        DBManager.getInstance().updateNoteData(notes.get(j).id, notes.get(0));
                    } else {
                        DBManager.getInstance().updateNoteData(notes.get(j).id, notes.get(j + 1));
                    }
                }
            } else {
                // Here notes run from fromPosition down to toPosition. Dragging C from 3 to 1
                // gives the list C, A, B and notes [B, A, C], so id c gets B's data, id a gets
                // C's, and id b gets A's.
                for (int i = fromPosition; i >= toPosition; i--) {
                    notes.add(noteGroupItems.get(i).getNote());
                }
                for (int j = notes.size() - 1; j >= 0; j--) {
                    if (j == notes.size() - 1) {
                        DBManager.getInstance().updateNoteData(notes.get(j).id, notes.get(0));
                    } else {
                        DBManager.getInstance().updateNoteData(notes.get(j).id, notes.get(j + 1));
                    }
                }
            }
            // Rows keep their ids in grid order while their data moves, so the moved range takes
            // its ids back in ascending order.
            List<Integer> ids = new ArrayList<>();
            for (Note note : notes) ids.add(note.id);
            Collections.sort(ids);
            for (int k = 0; k < ids.size(); k++) noteGroupItems.get(Math.min(fromPosition, toPosition) + k).getNote().id = ids.get(k);
            // Row order changed, so the full path list is rebuilt to keep indexOf results in grid
            // order.
            notifyAllImages();
        }
        // Posting defers the full rebind until after RecyclerView finishes the current drag
        // callback; the rebind renumbers every label.
        noteRecyclerView.post(this::notifyDataSetChanged);
        myViewHolder.itemView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Holds the views of one note_layout cell, looked up once when the holder is created.
     */
    public static class NoteGroupViewHolder extends RecyclerView.ViewHolder {
        public ImageView note_iv;
        private final TextView tv_image_count, NoteName;
        private final RelativeLayout parentLyt, progress_ly, selection_ly;
        private final ImageView imgCheck;
        private final ProgressBar progress_bar;

        NoteGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            note_iv = itemView.findViewById(R.id.note_iv);
            tv_image_count = itemView.findViewById(R.id.tv_image_count);
            NoteName = itemView.findViewById(R.id.noteName_tv);
            parentLyt = itemView.findViewById(R.id.parentLyt);
            progress_ly = itemView.findViewById(R.id.progress_ly);
            selection_ly = itemView.findViewById(R.id.selection_ly);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            progress_bar = itemView.findViewById(R.id.progress);
        }
    }

}
