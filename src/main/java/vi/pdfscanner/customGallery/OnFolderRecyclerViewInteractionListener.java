/*
 * Callback that receives the folder item the user interacted with.
 */
package vi.pdfscanner.customGallery;

import vi.pdfscanner.customGallery.models.FolderItem;

public interface OnFolderRecyclerViewInteractionListener {
    void onFolderItemInteraction(FolderItem item);
}
