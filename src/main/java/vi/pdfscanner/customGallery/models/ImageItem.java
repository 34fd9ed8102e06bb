/*
 * Holds one gallery image; only its path is kept.
 */
package vi.pdfscanner.customGallery.models;

public class ImageItem {
    public final String path;

    public ImageItem(String name, String path, long date) {
        this.path = path;
    }
}
