/*
 * Shows the twelve GridData layouts as a selectable list, each row with a thumbnail from the app
 * assets and a label. The selected index lives in checkedPosition, with -1 meaning none, and
 * binding paints each row's background from it. Tapping a different row triggers a rebind, stores
 * the new index and passes the label and matching GridData layout to the GridListener.
 */
package vi.pdfscanner.PDFGridCreator.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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

import vi.pdfscanner.PDFGridCreator.GridListener;
import vi.pdfscanner.PDFGridCreator.GridUtils.GridData;
import vi.pdfscanner.R;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.FilterViewHolder> {

    private Activity activity;
    /**
     * Labels by position. Their order must match GridData's layouts and the thub_N thumbnails, and
     * the array length sets the item count.
     */
    private String[] pdfTypeName = {
            "Single",
            "ID Card",
            "ID Card",
            "Driver license",
            "Passport",
            "1x2",
            "2x1",
            "2x2",
            "2x3",
            "3x2",
            "3x3",
            "8x1"
    };

    /**
     * Index of the highlighted option, or -1 when none is. It comes from the constructor, so a
     * selection can be set at creation.
     */
    private int checkedPosition;

    private GridListener gridListener;
    private GridData gridData;

    public GridAdapter(Activity activity, int checkedPosition, GridListener gridListener) {
        this.activity = activity;
        this.checkedPosition = checkedPosition;
        this.gridListener = gridListener;

        gridData = new GridData();
    }

    @NonNull
    @Override
    public GridAdapter.FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(activity)
                .inflate(R.layout.grid_item, parent, false);
        return new FilterViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull GridAdapter.FilterViewHolder holder, int position) {

        try {

            // The thumbnail file is chosen by position: position 7 loads part_1/thub_7.png. If
            // opening fails, the IOException skips the label and background below, so a recycled
            // row keeps its previous ones.
            InputStream inputStream1 = activity.getAssets().open("part_1/thub_" + position + ".png");
            Bitmap bitmap1 = BitmapFactory.decodeStream(inputStream1);
            holder.imgView.setImageBitmap(bitmap1);
            holder.txtGridLabel.setText(pdfTypeName[position]);


            if (checkedPosition == -1) {//any position is not checked
                holder.imgView.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_unselected));
            } else {
                if (checkedPosition == position) {//the checked position gets the selection background
                    holder.imgView.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_selection));
                } else {//others will remain as a default
                    holder.imgView.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_unselected));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        // Uses the position captured at bind time. Because the list size never changes, it stays
        // equal to the GridData index.
        holder.imgView.setOnClickListener(view -> {

            try {

                // Highlights the row at once. Tapping the row that is already selected only
                // repeats this and does not call the listener.
                holder.imgView.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_selection));

                if (checkedPosition != position) {

                    // The rebind runs on a later layout pass, after checkedPosition below has
                    // changed. Every row then repaints from the new value, and the old selection
                    // falls back to grid_unselected.
                    notifyDataSetChanged();//rebind so the old selection is cleared

                    checkedPosition = position;//update the position with new position


                    // pdfTypeName and GridData both hold twelve entries, so get(position) stays in
                    // range. Any exception thrown by the listener is caught and printed below.
                    gridListener.onItemClick(position, pdfTypeName[position], gridData.data.get(position));

                }

            }catch (Exception e){
                e.printStackTrace();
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
            imgView = itemView.findViewById(R.id.backgroundimg);
            txtGridLabel = itemView.findViewById(R.id.txtGridLabel);
        }
    }

}
