/*
 * Binds a list of NoteItem entries, each wrapping a MainModel, into a RecyclerView of document
 * cards that show a thumbnail, name, date, image count and lock icon. One shared `notify` flag
 * switches the list between normal mode and selection mode. While it is set, taps toggle each
 * item's checked state. While it is clear, binding resets each bound item to unchecked. Checked
 * state is stored in the NoteItem objects themselves, so getSelected reads it back from the list.
 * Clicks and long presses go to the NoteListener with the bound position and the current mode.
 * Thumbnails come from Glide when the file exists, otherwise from ThumbLoader.
 */
package vi.pdfscanner.adapters.noteAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vi.pdfscanner.R;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.main.MainModel;
import vi.pdfscanner.utils.ThumbLoader;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {

    private final Activity activity;
    private final NoteListener noteListener;
    private final NoteAdapterController noteAdapterController;

    /**
     * Held by reference rather than copied, and replaced wholesale by setNoteGroups.
     */
    private ArrayList<NoteItem> noteItems;

    /**
     * Selection mode. Click lambdas read this field when they fire, not when they are bound.
     * Showing or hiding the checkboxes still needs a rebind, which updateNotify and
     * cancelSelection trigger.
     */
    private boolean notify = false;
    /**
     * Only recorded and returned by getSelectAll. Toggling single items never updates it.
     */
    private boolean isAllSelect = false;

    public NoteAdapter(Activity activity, ArrayList<NoteItem> mainModels, NoteListener noteListener) {
        this.activity = activity;
        this.noteItems = mainModels;
        this.noteListener = noteListener;
        noteAdapterController = new NoteAdapterController(activity);
    }

    @NonNull
    @Override
    public NoteAdapter.NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.notegroup_layout, parent, false);
        return new NoteAdapter.NoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteAdapter.NoteViewHolder holder, int position) {
        MainModel pd = noteItems.get(position).getMainModel();
        NoteItem note = noteItems.get(position);

        // Provisional visibility, overwritten below by the selection-mode branch.
        holder.checkBox.setVisibility(note.isChecked() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(note.isChecked());

        String count = pd.getSize() + "";
        holder.txtImageCount.setText(count);
        if (pd.isLock() == 1) {
            holder.lock_iv.setVisibility(View.VISIBLE);
        } else {
            holder.lock_iv.setVisibility(View.GONE);
        }
        // Captures this bind's position and model. The listener is replaced each time the holder
        // is rebound.
        holder.rootView.setOnClickListener(v -> {
            if (notify) {
                // The item is toggled before the listener runs, so the listener sees the new
                // checked state.
                note.setChecked(!note.isChecked());
                holder.checkBox.setChecked(note.isChecked());
            }
            noteListener.onItemClick(v, position, pd, notify);
        });

        if (notify) {
            Drawable drawable = note.isChecked() ? activity.getResources().getDrawable(R.drawable.ic_checked) : activity.getResources().getDrawable(R.drawable.ic_unchecked);
            holder.checkBox.setButtonDrawable(drawable);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(note.isChecked());
        } else {
            // Leaving selection mode clears each item's checked state as its row is bound.
            holder.checkBox.setChecked(false);
            note.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.imgMoreMenu.setVisibility(View.GONE);
        // The drawable follows note.isChecked(), not the isChecked argument. The click paths
        // update the note before calling setChecked, so the two agree there.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_unchecked);
            drawable = note.isChecked() ? activity.getResources().getDrawable(R.drawable.ic_checked) : drawable;
            holder.checkBox.setButtonDrawable(drawable);
        });
        holder.rootView.setOnLongClickListener(v -> {
            noteListener.onItemLongClick(v, position, notify, note, holder.checkBox);
            // Returning false leaves the long press unconsumed. The checkbox is handed over so the
            // listener can change it directly.
            return false;
        });
        setImageView(holder.imageView, holder.noteGroupName, holder.time_tv, pd);

        // This area toggles the item only in selection mode, and it reports the click with a null
        // view.
        holder.loutMoreMenu.setOnClickListener(v -> {
            if (notify) {
                note.setChecked(!note.isChecked());
                holder.checkBox.setChecked(note.isChecked());
                noteListener.onItemClick(null, position, pd, notify);
            }
        });

    }

    /**
     * Loads the cached thumbnail if its file exists, otherwise generates it in the background.
     * Then sets the name in Roboto Medium and the date.
     */
    private void setImageView(ImageView imageView, TextView noteGroupName, TextView time_tv, MainModel note) {

        String image_path = Note.getThumbImagePath(note.getPath()).getPath();

        if (image_path != null) {
            if (new File(image_path).exists()) {
                loadImage(imageView, image_path);
            } else {
                // No thumbnail on disk yet: generate it in the background
                new ThumbLoader(imageView, note.getPath(), activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "Roboto-Medium.ttf");
        noteGroupName.setTypeface(font);
        noteGroupName.setText(note.getName());
        SimpleDateFormat simpleDateFormatt = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        // Parse and format use the same pattern, so the stored date is only normalised: a
        // one-digit day or month gains a leading zero. If parsing fails, the text view keeps
        // whatever text it already had.
        try {
            Date date = simpleDateFormatt.parse(note.getDirDate());
            String noteDate = formatter.format(date);
            time_tv.setText(noteDate);
        } catch (ParseException e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return noteItems.size();
    }

    public void setNoteGroups(ArrayList<NoteItem> noteGroups) {
        this.noteItems = noteGroups;
        notifyDataSetChanged();
    }

    /**
     * Sets the mode, isAllSelect and every item's checked state to the same flag. True enters
     * selection mode with everything checked; false leaves it with nothing checked.
     */
    public void cancelSelection(boolean flag) {
        isAllSelect = flag;
        for (int i = 0; i < noteItems.size(); i++) {
            noteItems.get(i).setChecked(flag);
        }
        notify=flag;
        notifyDataSetChanged();
    }

    /**
     * Changes only the mode. Item states are left as they are until rows are rebound in normal
     * mode.
     */
    public void updateNotify(boolean flag) {
        this.notify = flag;
        notifyDataSetChanged();
    }

    public boolean getNotify() {
        return notify;
    }

    /**
     * Checks or unchecks every item without changing the mode.
     */
    public void selectAll(boolean flag) {
        this.isAllSelect = flag;
        for (int i = 0; i < noteItems.size(); i++) {
            noteItems.get(i).setChecked(flag);
        }
        notifyDataSetChanged();
    }

    public boolean getSelectAll() {
        return isAllSelect;
    }

    /**
     * Returns the models of checked items in list order, or an empty list if none are checked.
     */
    public ArrayList<MainModel> getSelected() {
        ArrayList<MainModel> notes = new ArrayList<>();
        for (int i = 0; i < noteItems.size(); i++) {
            if (noteItems.get(i).isChecked()) {
                notes.add(noteItems.get(i).getMainModel());
            }
        }
        return notes;
    }

    /**
     * Both callbacks return false, so Glide still sets the bitmap, or the error drawable, on the
     * view.
     */
    public void loadImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(path)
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
                .apply(getGlideRequestOptions(path))
                .into(imageView);
    }

    // Keyed on the file's modification time so the cached image is refreshed when the file changes
    private Key getGlideSignature(String filePath) {
        File file = new File(filePath);
        String signature = String.valueOf(file.lastModified());
        return new ObjectKey(signature);
    }

    /**
     * RESOURCE caches only the decoded result. The file-time signature forces a reload once the
     * thumbnail file is rewritten.
     */
    private RequestOptions getGlideRequestOptions(String filePath) {
        return (new RequestOptions())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.error_place)
                .signature(getGlideSignature(filePath));
    }

    /**
     * Caches the row's view lookups once per inflated layout.
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private final TextView noteGroupName;
        private final TextView time_tv;
        private final TextView txtImageCount;
        private final View rootView;
        private final LinearLayout loutMoreMenu;
        private final CheckBox checkBox;
        public ImageView imgMoreMenu, lock_iv;

        NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.noteGroup_iv);
            noteGroupName = itemView.findViewById(R.id.noteGroupName_tv);
            time_tv = itemView.findViewById(R.id.time_tv);
            txtImageCount = itemView.findViewById(R.id.txt_Image_Count);
            rootView = itemView.findViewById(R.id.root_layout);
            loutMoreMenu = itemView.findViewById(R.id.loutMoreMenu);
            checkBox = itemView.findViewById(R.id.isSelected_cb);
            imgMoreMenu = itemView.findViewById(R.id.imgMoreMenu);
            lock_iv = itemView.findViewById(R.id.lock_iv);
        }
    }


}
