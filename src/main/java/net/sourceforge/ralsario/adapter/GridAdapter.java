/*
 * Shows a fixed set of three document layouts, each with a thumbnail from assets at
 * id_thumb/thub_<position>.png and a label from pdfTypeName, and highlights one checked position
 * with a selection background. The checked position starts at 0 and can be set from outside
 * through changeCheckedPosition or by a tap; either way all rows are rebound. A tap on an
 * unchecked item reports its position and label to the GridListener.
 */
package net.sourceforge.ralsario.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;

import net.sourceforge.ralsario.R;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.FilterViewHolder> {
    private final Activity activity;
    private final GridListener gridListener;
    /**
     * The item count comes from this array, and index i pairs label i with thumbnail thub_i.png,
     * so each label needs a matching asset.
     */
    private final String[] pdfTypeName = {"Single", "ID Card", "Passport"};
    private int checkedPosition = 0;

    public GridAdapter(Activity activity, GridListener gridListener) {
        this.activity = activity;
        this.gridListener = gridListener;
    }

    /**
     * Passing -1 shows every item unselected; a value outside 0 to 2 matches no row, so nothing is
     * highlighted either.
     */
    public void changeCheckedPosition(int value) {
        this.checkedPosition = value;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridAdapter.FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterViewHolder holder, final int position) {
        try {
            // Label and background are set inside the same try, so if the thumbnail fails to open
            // this row keeps whatever the reused view showed.
            InputStream ims = activity.getAssets().open("id_thumb/thub_" + position + ".png");
            holder.imgView.setImageBitmap(BitmapFactory.decodeStream(ims));
            holder.txtGridLabel.setText(pdfTypeName[position]);
            if (checkedPosition == -1) {
                holder.imgView.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_unselected));
            } else {
                if (checkedPosition == position) {
                    holder.imgView.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_selection));
                } else {
                    holder.imgView.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_unselected));
                }
            }

        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The selection background is applied to the tapped view at once, so
                    // re-tapping the checked item keeps its highlight without a rebind.
                    holder.imgView.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_selection));
                    if (checkedPosition != position) {
                        notifyDataSetChanged();
                        checkedPosition = position;
                        gridListener.onItemClick(position, pdfTypeName[position]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pdfTypeName.length;
    }


    static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgView;
        private TextView txtGridLabel;

        FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imgView = itemView.findViewById(R.id.backgroundimg);
            this.txtGridLabel = itemView.findViewById(R.id.txtGridLabel);
        }
    }
}
