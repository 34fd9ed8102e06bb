/*
 * Shows the pages of a note group as a grid of numbered thumbnails and manages a selection mode in
 * which taps check pages and number them in the order picked. The selection lives in three
 * parallel lists (selected paths, selected positions, selection numbers), while allStringArrayList
 * mirrors the page order for path lookups. Drags reorder the in-memory list through onRowMoved,
 * and the new order is written to the database once onRowClear runs. deleteItems removes checked
 * pages from the database, disk and lists. Clicks and long presses are reported to a
 * NoteGroupListener.
 */
package vi.pdfscanner.adapters.notegroupAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import vi.pdfscanner.GlideApp;
import vi.pdfscanner.R;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.showCase.GuideView;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.PhotoUtil;
import vi.pdfscanner.utils.ThumbLoader;
import vi.pdfscanner.views.ItemMoveCallback;

public class NoteGroupAdapter2 extends RecyclerView.Adapter<NoteGroupAdapter2.NoteGroupViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
    /**
     * Image paths of the selected pages, in the order they were picked; getSelected and the
     * long-click callback both hand out this same list.
     */
    private final ArrayList<String> stringArrayList = new ArrayList<>();
    /**
     * Image paths of all pages in the order they were loaded; notifyAllImages reloads it from
     * the current pages.
     */
    private final ArrayList<String> allStringArrayList = new ArrayList<>();
    /**
     * Adapter positions of the selected pages, kept index-aligned with countArrayList so entry k
     * of each describes the same page.
     */
    private final ArrayList<Integer> positionArrayList = new ArrayList<>();
    /**
     * Selection number shown on each selected cell's badge, parallel to positionArrayList.
     */
    private final ArrayList<Integer> countArrayList = new ArrayList<>();
    /**
     * True while in selection mode: binding shows the selection overlay and clicks toggle checks
     * only when this is set.
     */
    private boolean notify = false;
    private final Activity activity;
    private final NoteGroupListener noteGroupListener;
    /**
     * Each cell's parent layout is sized to these dimensions plus 5 pixels.
     */
    private final int cellWidth;
    private final int cellHeight;
    private final RecyclerView noteRecyclerView;
    private ArrayList<NoteGroupItem> noteGroupItems;
    /**
     * Guide shown over the first cell; kept so any click or long press can dismiss it through
     * hideGuildView.
     */
    private GuideView guildView;

    /**
     * Holds the caller's list by reference and seeds allStringArrayList with each page's full
     * image path in list order.
     */
    public NoteGroupAdapter2(Activity activity, ArrayList<NoteGroupItem> noteGroupItems,
                             int cellWidth, int cellHeight, RecyclerView noteRecyclerView,
                             NoteGroupListener noteGroupListener) {
        this.activity = activity;
        this.noteGroupItems = noteGroupItems;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.noteRecyclerView = noteRecyclerView;
        this.noteGroupListener = noteGroupListener;
        for (int i = 0; i < noteGroupItems.size(); i++) {
            allStringArrayList.add(noteGroupItems.get(i).getNote().getImagePath().getPath());
        }
    }

    /**
     * Enters or leaves selection mode and rebinds every row; with false, each row that is bound
     * clears its item's check flag.
     */
    public void updateNotify(boolean notify) {
        this.notify = notify;
        notifyDataSetChanged();
    }

    /**
     * Empties the three selection lists and unchecks every item without notifying RecyclerView, so
     * visible cells keep their old tint until they are next bound.
     */
    public void notifySelectedImages() {
        stringArrayList.clear();
        positionArrayList.clear();
        countArrayList.clear();
        for (int i = 0; i < (noteGroupItems.size()); i++) {
            NoteGroupItem noteGroupItem = noteGroupItems.get(i);
            noteGroupItem.setChecked(false);
            noteGroupItems.set(i, noteGroupItem);
        }

    }

    /**
     * Rebuilds allStringArrayList first so the selected paths follow the current page order. With
     * true, every item is checked and numbered in list order (positions 0, 1, 2 get counts 1, 2,
     * 3); with false, the lists stay empty and all items are unchecked.
     */
    public void selectAll(boolean select) {
        stringArrayList.clear();
        positionArrayList.clear();
        countArrayList.clear();
        notifyAllImages();
        if (select)
            stringArrayList.addAll(allStringArrayList);
        for (int i = 0; i < (noteGroupItems.size()); i++) {
            NoteGroupItem noteGroupItem = noteGroupItems.get(i);
            if (select) {
                positionArrayList.add(i);
                countArrayList.add(i + 1);
                noteGroupItem.setChecked(true);
            } else noteGroupItem.setChecked(false);
            noteGroupItems.set(i, noteGroupItem);
        }
        notifyDataSetChanged();
    }

    public void notifyAllImages() {
        allStringArrayList.clear();
        for (int i = 0; i < (noteGroupItems.size()); i++) {
            allStringArrayList.add(noteGroupItems.get(i).getNote().getImagePath().getPath());
        }
    }

    /**
     * Returns -1 when the path is absent; the result matches current positions only if
     * allStringArrayList was rebuilt after the last reorder.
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
    public void onBindViewHolder(@NonNull NoteGroupViewHolder holder, int position) {
        NoteGroupItem noteGroupItem = noteGroupItems.get(position);
        Note note = noteGroupItem.getNote();
        if (noteGroupItem.isChecked())
            holder.imgCheck.setColorFilter(activity.getResources().getColor(R.color.share_color));
        else
            holder.imgCheck.setColorFilter(0);
        // The extra 5 pixels are added to both the width and the height from the constructor.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cellWidth + 5, cellHeight + 5);
        holder.parentLyt.setLayoutParams(layoutParams);

        // The page label is 1-based and zero-padded to two digits: position 0 shows "01", position
        // 11 shows "12".
        int noteNum = position + 1;
        String noteNumStr = noteNum < 10 ? "0" + noteNum : String.valueOf(noteNum);
        holder.NoteName.setText(noteNumStr);
        String path = note.getThumbImagePath().getPath();
        // Source order: the thumbnail if its file exists; otherwise, if the full image is missing,
        // the original scaled to 100x100 with the spinner shown; otherwise ThumbLoader builds the
        // thumbnail on the thread pool. A null path at either step loads nothing for this cell.
        if (path != null) {
            if (new File(path).exists()) {
                loadImage(holder.note_iv, path, 0, 0);
                holder.progress_bar.setVisibility(View.INVISIBLE);
            } else {
                String largePath = note.getImagePath().getPath();
                if (largePath != null) {
                    if (!new File(largePath).exists()) {
                        loadImage(holder.note_iv, note.getOriginalImagePath().getPath(), 100, 100);
                        holder.progress_bar.setVisibility(View.VISIBLE);
                    } else {
                        new ThumbLoader(holder.note_iv, note.name, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        holder.progress_bar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }


        // The listener captures the position and item as they were at bind time.
        holder.itemView.setOnClickListener(v -> {
            hideGuildView();
            if (notify) {
                noteGroupItem.setChecked(!noteGroupItem.isChecked());
                if (noteGroupItem.isChecked()) {
                    // A newly checked page gets the new size of stringArrayList as its number, so
                    // the third page picked shows 3.
                    stringArrayList.add(noteGroupItem.getNote().getImagePath().getPath());
                    noteGroupItem.setImageCount(position);
                    holder.imgCheck.setColorFilter(activity.getResources().getColor(R.color.share_color));
                    positionArrayList.add(position);
                    countArrayList.add(stringArrayList.size());

                    int index = positionArrayList.indexOf(position);
                    Integer count = countArrayList.get(index);
                    // Counts above 99 show "..." in place of the number.
                    if (count > 99) {
                        holder.tv_image_count.setText("...");
                    } else {
                        holder.tv_image_count.setText(String.valueOf(count));
                    }
                } else {
                    // Unchecking drops the path, position and count, renumbers the remaining
                    // counts 1..n in positionArrayList order, and rebinds all rows so the other
                    // badges update: positions [4, 1, 7] with counts [1, 2, 3] become [4, 7] with
                    // [1, 2] after unchecking 1.
                    stringArrayList.remove(noteGroupItem.getNote().getImagePath().getPath());
                    holder.imgCheck.setColorFilter(0);
                    int index = positionArrayList.indexOf(position);
                    countArrayList.remove(index);
                    positionArrayList.remove(index);
                    countArrayList.clear();
                    for (int i = 0; i < positionArrayList.size(); i++) {
                        countArrayList.add(i + 1);
                    }
                    NoteGroupAdapter2.this.notifyDataSetChanged();
                }
            }
            // Reported on every click, in or out of selection mode, with the mode as it is after
            // this click is handled.
            noteGroupListener.onItemClick(v, position, notify);
        });

        // Rebinding restores the tint and badge from the item's check flag; the badge is set only
        // when the position is found in positionArrayList.
        if (notify) {
            int resID = 0;
            if (noteGroupItem.isChecked()) {
                resID = activity.getResources().getColor(R.color.share_color);
                int index = positionArrayList.indexOf(position);
                if (index != -1) {
                    Integer count = countArrayList.get(index);
                    if (count > 99) {
                        holder.tv_image_count.setText("...");
                    } else {
                        holder.tv_image_count.setText(String.valueOf(count));
                    }
                }
            }
            holder.imgCheck.setColorFilter(resID);
            holder.selection_ly.setVisibility(View.VISIBLE);
        } else {
            // Outside selection mode, binding clears the check flag, so leaving the mode deselects
            // items as they are rebound.
            noteGroupItem.setChecked(false);
            holder.selection_ly.setVisibility(View.GONE);
        }

        // Outside selection mode, a long press records the position with a count equal to the new
        // list size; the path is not added to stringArrayList here.
        holder.itemView.setOnLongClickListener(v -> {
            hideGuildView();
            if (!notify) {
                positionArrayList.add(position);
                countArrayList.add(positionArrayList.size());
            }
            noteGroupListener.onItemLongClick(v, position, notify, noteGroupItem, holder.imgCheck, holder, stringArrayList);
            // Returning false leaves the long press unconsumed, so the view's click handling can
            // still run when the touch ends.
            return false;
        });

        // Each bind of row 0 builds a new guide anchored to its progress bar and replaces the
        // stored reference.
        if (position == 0) {
            guildView = CDialog.getInstance().guildLine(activity,
                    holder.progress_bar,
                    "Try to put signatures \n & edit document",
                    "edit_pref");
            guildView.show();
        }
    }

    /**
     * Does nothing when no guide has been created or it is already hidden.
     */
    public void hideGuildView() {
        if (guildView != null && guildView.isShowing()) guildView.dismiss();
    }

    @Override
    public int getItemCount() {
        return noteGroupItems.size();
    }

    /**
     * Returns the live backing list, not a copy; changes made through it are not announced to
     * RecyclerView.
     */
    public ArrayList<NoteGroupItem> getAll() {
        return noteGroupItems;
    }

    public ArrayList<String> getAllImages() {
        return allStringArrayList;
    }

    /**
     * Each index is removed from the list as it stands after the earlier removals: with [2, 5],
     * original items 2 and 6 go.
     */
    public void deleteNote(ArrayList<Integer> itemPositions) {
        for (int i = 0; i < itemPositions.size(); i++) {
            int index = itemPositions.get(i);
            noteGroupItems.remove(index);
        }
        notifyDataSetChanged();
    }

    public ArrayList<NoteGroupItem> getNoteGroupItems() {
        return noteGroupItems;
    }

    /**
     * Swaps in a new backing list; allStringArrayList and the selection lists are left as they
     * were until notifyAllImages or selectAll.
     */
    public void setNoteGroupItems(ArrayList<NoteGroupItem> noteGroupItems) {
        this.noteGroupItems = noteGroupItems;
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelected() {
        return stringArrayList;
    }

    /**
     * Walks backward so removing index i never shifts an index still to be visited. For each
     * checked item still found in the database, deletes its row and five image files and removes
     * the same index from displayedNotes, which therefore must stay index-aligned with
     * noteGroupItems. The three selection lists are not cleared here.
     */
    public void deleteItems(List<Note> displayedNotes) {
        for (int i = noteGroupItems.size() - 1; i >= 0; i--) {
            if (noteGroupItems.get(i).isChecked() && DBManager.getInstance().getNote(noteGroupItems.get(i).getNote().id) != null) {
                DBManager.getInstance().deleteNote(noteGroupItems.get(i).getNote().id);
                PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getImagePath().getPath());
                PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getThumbImagePath().getPath());
                PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getCropPath().getPath());
                PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getSubImagePath().getPath());
                PhotoUtil.deletePhoto(noteGroupItems.get(i).getNote().getSignImagePath().getPath());
                displayedNotes.remove(i);
                noteGroupItems.remove(i);
            }
        }
        notify = false;
        notifyDataSetChanged();
    }

    /**
     * Moves the item by adjacent swaps: from 1 to 4 swaps (1,2), (2,3), (3,4), so the item lands
     * at 4 and the ones between shift up by one. Only the in-memory list changes here.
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

    /**
     * Records where the drag started and greys the row; onRowClear reads fromPosition when the
     * drag ends.
     */
    @Override
    public void onRowSelected(NoteGroupAdapter.NoteGroupViewHolder myViewHolder) {
        fromPosition = myViewHolder.getAdapterPosition();
        myViewHolder.itemView.setBackgroundColor(Color.GRAY);
    }

    /**
     * Set in onRowSelected and read in onRowClear.
     */
    private int fromPosition;

    @Override
    public void onRowClear(NoteGroupAdapter.NoteGroupViewHolder myViewHolder) {
        // By now noteGroupItems is already in its final order; -1 means the holder is no longer
        // tied to a position, and the database pass is skipped.
        int toPosition = myViewHolder.getAdapterPosition();
        ArrayList<Note> lis = new ArrayList<>();
        // Persist the new order by rotating the stored note data across the moved range
        if (fromPosition != toPosition && toPosition != -1) {
            // Each note in the moved range is passed to updateNoteData with the next note in the
            // range, the last wrapping to the first: from 1 to 3 pairs the notes now at (1,2),
            // (2,3), (3,1).
            if (fromPosition < toPosition) {
                for (int position = fromPosition; position <= toPosition; position++) {
                    lis.add(noteGroupItems.get(position).getNote());
                }
                for (int i = 0; i < lis.size(); ++i) {
                    if (i == lis.size() - 1) {
                        DBManager.getInstance().updateNoteData(lis.get(i).id, lis.get(0));
                    } else
                        DBManager.getInstance().updateNoteData(lis.get(i).id, lis.get(i + 1));

                }
            } else {
                // The range is collected from fromPosition down, so lis[0] is the note now at
                // fromPosition; from 3 to 1 pairs the notes now at (3,2), (2,1), (1,3), run in
                // reverse order.
                for (int position = fromPosition; position >= toPosition; position--) {
                    lis.add(noteGroupItems.get(position).getNote());
                }

                for (int i = (lis.size() - 1); i >= 0; --i) {
                    if (i == lis.size() - 1)
                        DBManager.getInstance().updateNoteData(lis.get(i).id, lis.get(0));
                    else
                        DBManager.getInstance().updateNoteData(lis.get(i).id, lis.get(i + 1));
                }
            }
        }
        // Posting runs the full rebind after this drag callback returns, which refreshes the page
        // numbers of every moved row.
        noteRecyclerView.post(this::notifyDataSetChanged);
        myViewHolder.itemView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Caches the child views of note_layout so binding does not look them up again.
     */
    public static class NoteGroupViewHolder extends RecyclerView.ViewHolder {
        public ImageView note_iv;
        private final TextView tv_image_count;
        private final TextView NoteName;
        private final RelativeLayout parentLyt;
        private final RelativeLayout selection_ly;
        private final ImageView imgCheck;
        private final ProgressBar progress_bar;

        NoteGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            note_iv = itemView.findViewById(R.id.note_iv);
            tv_image_count = itemView.findViewById(R.id.tv_image_count);
            NoteName = itemView.findViewById(R.id.noteName_tv);
            parentLyt = itemView.findViewById(R.id.parentLyt);
            selection_ly = itemView.findViewById(R.id.selection_ly);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            progress_bar = itemView.findViewById(R.id.progress);
        }
    }


    /**
     * A nonzero width and height make Glide downsample to that size; 0 for either uses Glide's
     * default sizing for the view. Both listeners return false, so Glide still sets the image or
     * the error drawable itself.
     */
    public void loadImage(ImageView imageView, String imagepath, int targetW, int targetH) {
        if (targetW != 0 && targetH != 0) {
            GlideApp.with(imageView.getContext()).
                    asBitmap()
                    .load(imagepath)
                    .override(targetW, targetH).
                    listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(getGlideRequestOptions(imagepath))
                    .into(imageView);

        } else {

            GlideApp.with(imageView.getContext()).asBitmap().load(imagepath)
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
                    .apply(getGlideRequestOptions(imagepath))
                    .into(imageView);

        }

    }

    /**
     * DATA caches only the source file's bytes; error_place is shown on failure, and the signature
     * ties the cache entry to the file's state.
     */
    private RequestOptions getGlideRequestOptions(String imagePath) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.error_place)
                .signature(getGlideSignature(imagePath));
    }

    /**
     * When the file is rewritten its modification time changes, so Glide loads it as a new image
     * instead of serving the cached one.
     */
    private Key getGlideSignature(String imagePath) {
        String signatureStr = String.valueOf(new File(imagePath).lastModified());
        return new ObjectKey(signatureStr);
    }
}
