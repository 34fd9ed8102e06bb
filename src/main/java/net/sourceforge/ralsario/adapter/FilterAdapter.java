/*
 * Shows each filter as a row with a thumbnail read from the app assets at filter/<name>.jpg and
 * its name, and keeps one checked position for highlighting. Binding gives the checked row a blue
 * border and blue text, and other rows no border and white text, while a checked position of -1
 * gives every row a blue border. A tap on an unchecked thumbnail stores its position, requests a
 * rebind of all rows and passes the view, position and name to the FilterListener.
 */
package net.sourceforge.ralsario.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.sourceforge.ralsario.R;
import vi.pdfscanner.adapters.filterAdapter.FilterItem;
import com.makeramen.roundedimageview.RoundedImageView;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private Activity activity;
    private ArrayList<FilterItem> filterItems;
    private FilterListener filterListener;
    /**
     * Index of the highlighted row, or -1 to give every row a blue border; only a tap changes it
     * after construction, not the list contents.
     */
    private int checkedPosition;
    private int paddingPixel;

    public FilterAdapter(Activity activity, ArrayList<FilterItem> filterItems, int checkedPosition, FilterListener filterListener) {
        this.activity = activity;
        this.filterItems = filterItems;
        this.filterListener = filterListener;
        this.checkedPosition = checkedPosition;
        // Three density-independent pixels converted to pixels and truncated, e.g. density 2.0
        // gives 6 and density 1.5 gives 4.
        this.paddingPixel = (int) (3 * activity.getResources().getDisplayMetrics().density);
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.effect_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterViewHolder holder, final int position) {
        if (checkedPosition == -1) {
            holder.filterImage.setBorderColor(ContextCompat.getColor(activity, R.color.blue));
            holder.filterName.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else {
            if (checkedPosition == position) {
                holder.filterImage.setBorderColor(ContextCompat.getColor(activity, R.color.blue));
                holder.filterName.setTextColor(ContextCompat.getColor(activity, R.color.blue));
            } else {
                holder.filterImage.setBorderColor(Color.TRANSPARENT);
                holder.filterName.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
        }
        holder.filterName.setText(filterItems.get(position).getFilterName());
        try {
            // The asset file name is the filter name itself, so a name with no matching .jpg
            // throws here and no image is set for this bind.
            InputStream ims = activity.getAssets().open("filter/" + filterItems.get(position).getFilterName() + ".jpg");
            holder.filterImage.setImageBitmap(BitmapFactory.decodeStream(ims));
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        holder.filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already checked row does nothing, so the listener fires only when
                // the selection changes.
                if (checkedPosition != position) {
                    // notifyDataSetChanged only schedules a rebind, so that rebind reads the
                    // position stored on the next line and moves the highlight.
                    notifyDataSetChanged();
                    checkedPosition = position;
                    filterListener.onItemClick(v, position, filterItems.get(position).getFilterName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterItems.size();
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView filterImage;
        private TextView filterName;

        FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            filterImage = itemView.findViewById(R.id.recycleImage);
            filterName = itemView.findViewById(R.id.txt_effect);
        }
    }
}
