/*
 * Backs a RecyclerView list of bottom-sheet rows, each showing one title and, when an icon array
 * is given, the matching drawable. Titles and icons are read by the same index, and tapping a row
 * reports that index to the listener given at construction.
 */
package vi.pdfscanner.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import vi.pdfscanner.R;
import vi.pdfscanner.interfaces.BottomSheetClickListener;

public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.BottomSheetViewHolder> {

    private final Activity activity;
    private final String[] titleArray;
    private final int[] iconArray;
    private final BottomSheetClickListener bottomSheetClickListener;

    public BottomSheetAdapter(Activity activity, String[] titleArray, BottomSheetClickListener bottomSheetClickListener) {
        this.activity = activity;
        this.titleArray = titleArray;
        // Null marks a title-only sheet, and onBindViewHolder then hides each row's icon.
        this.iconArray = null;
        this.bottomSheetClickListener = bottomSheetClickListener;
    }

    public BottomSheetAdapter(Activity activity, String[] titleArray, int[] iconArray, BottomSheetClickListener bottomSheetClickListener) {
        this.activity = activity;
        this.titleArray = titleArray;
        this.iconArray = iconArray;
        this.bottomSheetClickListener = bottomSheetClickListener;
    }

    @NonNull
    @Override
    public BottomSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.bottomsheet_rv, parent, false);
        return new BottomSheetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final BottomSheetViewHolder holder, final int position) {

        // Icons, when present, are read at the same index, so iconArray must be at least as long
        // as titleArray or binding throws.
        holder.textView.setText(titleArray[position]);

        if (iconArray != null)
            holder.imageView.setImageResource(iconArray[position]);
        else
            holder.imageView.setVisibility(View.GONE);

        // The position captured at bind time is passed back, so the listener learns which title
        // was tapped by its index.
        holder.itemView.setOnClickListener(v -> bottomSheetClickListener.onClick(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the titles alone.
        return titleArray.length;
    }

    static class BottomSheetViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView textView;

        BottomSheetViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.tv_title);
        }
    }
}
