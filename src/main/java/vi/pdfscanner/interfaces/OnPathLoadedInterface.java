/*
 * Callback that delivers a list of loaded GalleryItem entries.
 */
package vi.pdfscanner.interfaces;

import java.util.ArrayList;

import vi.pdfscanner.adapters.gallaryScannerAdapter.GalleryItem;

public interface OnPathLoadedInterface {
    void onBitmapLoaded(ArrayList<GalleryItem> galleryItems);
}
