/*
 * Receives each image item the adapter toggles, sets or binds.
 */
package vi.pdfscanner.customGallery;

import vi.pdfscanner.customGallery.models.ImageItem;

public interface OnImageRecyclerViewInteractionListener {
    void onImageItemInteraction(ImageItem item);
}
