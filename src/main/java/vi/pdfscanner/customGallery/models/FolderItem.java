/*
 * Holds a gallery folder's name and path and keeps its images in the order they were added.
 */
package vi.pdfscanner.customGallery.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the gallery with its images.
 */
public class FolderItem {
    public final String name;
    /**
     * FolderListContent.getItem finds folders by this exact path.
     */
    public final String path;
    public final List<ImageItem> mImages = new ArrayList<>();

    public FolderItem(String name, String path, String coverImagePath) {
        this.name = name;
        this.path = path;
    }

    public void addImageItem(ImageItem imageItem) {
        mImages.add(imageItem);
    }
}
