/*
 * Shows a list of signature strings as images in a RecyclerView, decoding each row's string with
 * SignatureUtils.getBitmapFromString. One shared click flag switches every row between normal mode
 * and delete mode. A long press on any image sets the flag and rebinds all rows, while update()
 * lets callers set it either way. Image taps go to the sign listener and delete-area taps go to
 * the delete listener, each with the row's string.
 */
package vi.pdfscanner.signature;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vi.pdfscanner.R;

public class SignatureAdapter extends RecyclerView.Adapter<SignatureAdapter.MyViewHolder> {
    /**
     * Filled only in the constructor, and no method here removes entries, so the item count stays
     * at its initial size.
     */
    private ArrayList<String> itemList = new ArrayList<>();
    /**
     * When true, every bound row shows its delete area and disables its image; the flag is read
     * again on each bind.
     */
    private Boolean click = false;
    private SignClickListener signClickListener;
    private DeleteClickListener deleteClickListener;
    private VisibilityListener visibilityListener;

    /**
     * Copies each string into the adapter's own list, so later changes to itemList1 are not seen
     * here.
     */
    SignatureAdapter(ArrayList<String> itemList1, SignClickListener signClickListener1, DeleteClickListener deleteClickListener1, VisibilityListener visibilityListener1) {
        for (String simpleString : itemList1) {
            add(simpleString);
        }
        this.signClickListener = signClickListener1;
        this.deleteClickListener = deleteClickListener1;
        this.visibilityListener = visibilityListener1;
    }

    private void add(String sim) {
        itemList.add(sim);
    }

    /**
     * Sets delete mode for all rows and rebinds them; for example, update(false) hides every
     * delete area and re-enables every image.
     */
    public void update(boolean k) {
        click = k;
        notifyDataSetChanged();
    }

    public int getSize() {
        return itemList.size();
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sign_rv, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final Bitmap bitmap;
        bitmap = SignatureUtils.getBitmapFromString(itemList.get(position));
        holder.signImage.setImageBitmap(bitmap);
        holder.signImage.setOnClickListener(view -> this.signClickListener.onClick(view, this.itemList.get(position)));
        // A long press puts all rows into delete mode. Returning true consumes the event, so no
        // ordinary click follows it.
        holder.signImage.setOnLongClickListener(view -> {
            this.click = true;
            this.notifyDataSetChanged();
            return true;
        });


        // After notifying the delete listener, this handler re-enables only this row's image and
        // leaves the shared click flag unchanged.
        holder.deleteLayout.setOnClickListener(view -> {
            this.deleteClickListener.onClick(view, this.itemList.get(position));
            holder.signImage.setEnabled(true);
           holder.signImage.setClickable(true);

        });
        // Hands the delete area to the visibility listener before the flag checks below set its
        // visibility again.
        this.visibilityListener.getVisibility(holder.deleteLayout);

        // Exactly one of these two branches runs, choosing delete mode or normal mode from the
        // shared flag.
        if (click) {
            check(holder);
        }
        if (!click) {
            check2(holder);
        }
        if (itemList.size() == 0)
            holder.deleteLayout.setVisibility(View.GONE);
    }

    private void check(MyViewHolder holder) {
        holder.deleteLayout.setVisibility(View.VISIBLE);
        holder.signImage.setEnabled(false);
        holder.signImage.setClickable(false);
    }

    private void check2(MyViewHolder holder) {
        holder.deleteLayout.setVisibility(View.GONE);
        holder.signImage.setEnabled(true);
        holder.signImage.setClickable(true);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Caches the views looked up from sign_rv so that binding does not search the row layout each
     * time.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView signImage, deleteImage;
        LinearLayout deleteLayout;

        MyViewHolder(View itemView) {
            super(itemView);
            signImage = itemView.findViewById(R.id.sign_image);
            deleteImage = itemView.findViewById(R.id.delete_image);
            deleteLayout = itemView.findViewById(R.id.llayout);
        }
    }
}
