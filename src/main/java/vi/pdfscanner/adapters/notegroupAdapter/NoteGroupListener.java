/*
 * Callbacks from NoteGroupAdapter2 to its host for taps and long presses on page cells.
 */
package vi.pdfscanner.adapters.notegroupAdapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public interface NoteGroupListener {
    void onItemClick(View view,int position,boolean currentNotifyMode);
    /**
     * Receives the adapter's live selected-path list along with the pressed item, its check icon
     * and holder.
     */
    void onItemLongClick(View view, int position,boolean currentNotifyMode, NoteGroupItem noteGroupItem, ImageView imgCheck, RecyclerView.ViewHolder viewHolder, ArrayList<String> stringArrayList);
    void isLoading();
}
