/*
 * Shows the gallery folders in a half-screen popup list that reads the static
 * FolderListContent.FOLDERS directly. initPopupWindow must run before showAtLocation, because it
 * creates the adapter that showAtLocation refreshes. A row click stores the index in
 * FolderListContent.selectedFolderIndex and then passes the folder to the activity, which must
 * implement OnFolderRecyclerViewInteractionListener for the cast to hold. The popup is not
 * dismissed on a click. The highlighted row is redrawn the next time the popup is shown.
 */
package vi.pdfscanner.customGallery;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import vi.pdfscanner.customGallery.models.FolderItem;
import vi.pdfscanner.customGallery.models.FolderListContent;

/**
 * Lists the gallery folders with their image counts; picking one selects it in FolderListContent
 * and tells the activity (an OnFolderRecyclerViewInteractionListener).
 */
public class FolderPopupWindow extends PopupWindow {
    /**
     * Created in initPopupWindow and null until then.
     */
    private BaseAdapter adapter;

    public void initPopupWindow(Activity activity) {
        ListView listView = new ListView(activity);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return FolderListContent.FOLDERS.size();
            }

            @Override
            public FolderItem getItem(int position) {
                return FolderListContent.FOLDERS.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The root of simple_list_item_1 is a TextView, so both a recycled view and a
                // freshly inflated one can be cast.
                TextView view = (TextView) (convertView != null ? convertView
                        : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
                FolderItem item = getItem(position);
                // For example, a folder named Camera with 12 images reads "Camera (12)".
                view.setText(item.name + " (" + item.mImages.size() + ")");
                // The highlight follows the static selected index, so it shows the last pick made
                // anywhere, not only in this popup.
                view.setTextColor(position == FolderListContent.selectedFolderIndex ? Color.BLUE : Color.BLACK);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The index is set before the callback, so a listener calling
            // FolderListContent.getSelectedFolder already gets the clicked folder.
            FolderListContent.selectedFolderIndex = position;
            ((OnFolderRecyclerViewInteractionListener) activity).onFolderItemInteraction(FolderListContent.FOLDERS.get(position));
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Half the display height, for example 1920 px gives 960 px.
        setHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the background drawable, focusable and outside-touchable let the back key
        // or a tap outside the list close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // FOLDERS is static and may have been reloaded since the last show, so the list is
        // refreshed before it appears.
        adapter.notifyDataSetChanged();
        super.showAtLocation(parent, gravity, x, y);
    }
}
