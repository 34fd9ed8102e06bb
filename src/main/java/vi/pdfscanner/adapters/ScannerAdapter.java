/*
 * Pages through captured bitmaps, each shown in a crop view with its own corner points. Three
 * lists are held by reference from the caller, for bitmaps, crop points and file paths, and they
 * are kept index-aligned. remove deletes the same index from all three, and setPoint replaces one
 * entry. Callers read the edited lists back through the getters.
 */
package vi.pdfscanner.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vi.pdfscanner.R;
import me.pqpo.smartcropperlib.view.ScannerCropImageView;

public class ScannerAdapter extends RecyclerView.Adapter<ScannerAdapter.ScannerViewHolder> {

    //region: Variables
    private Activity activity;
    /**
     * The item count comes from this list, so the other two lists must have at least as many
     * entries.
     */
    private ArrayList<Bitmap> bitmapArrayList;
    private ArrayList<Point[]> pointArrayList;
    private ArrayList<String> pathArrayList;
    private OnDeleteListener onDeleteListener;
    //endregion

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    //region: Constructor
    public ScannerAdapter(Activity activity, ArrayList<Bitmap> bitmapArrayList, ArrayList<Point[]> pointArrayList, ArrayList<String> pathArrayList) {
        this.activity = activity;
        this.bitmapArrayList = bitmapArrayList;
        this.pointArrayList = pointArrayList;
        this.pathArrayList = pathArrayList;
    }
    //endregion

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    //region: methods to communicate with rv
    public void remove(int position) {
        // The three removals must stay together so that each index still pairs a bitmap with its
        // own points and path.
        bitmapArrayList.remove(position);
        pointArrayList.remove(position);
        pathArrayList.remove(position);
        notifyDataSetChanged();
        // The listener is called without a null check, so setOnDeleteListener must run before any
        // remove.
        onDeleteListener.onDelete(position);
    }

    public ArrayList<Bitmap> getBitmapArrayList() {
        return bitmapArrayList;
    }

    public void setPoint(int position, Point[] clickedPoint) {
        // The points are replaced and every page is rebound, so this page's crop view receives the
        // new corners.
        pointArrayList.set(position, clickedPoint);
        notifyDataSetChanged();
    }

    public ArrayList<Point[]> getPointArrayList() {
        return pointArrayList;
    }

    public ArrayList<String> getPathArrayList() {
        return pathArrayList;
    }
    //endregion

    static class ScannerViewHolder extends RecyclerView.ViewHolder {

        private ScannerCropImageView scannerImageView;

        ScannerViewHolder(@NonNull View itemView) {
            super(itemView);

            scannerImageView = itemView.findViewById(R.id.scannerImageView);
        }

    }

    @NonNull
    @Override
    public ScannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.fragment_scanner, parent, false);
        return new ScannerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ScannerViewHolder holder, int position) {

        // Each bind sets the view's bitmap and crop points from the two lists at this index.
        holder.scannerImageView.setCropCustom(bitmapArrayList.get(position), pointArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmapArrayList.size();
    }
}
