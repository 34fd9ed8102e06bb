package vi.pdfscanner.customGallery.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The images shown and the paths selected. clear() empties the shown list only, so a selection
 * handed in at launch survives the reload.
 */
public class ImageListContent {
    public static final List<ImageItem> IMAGES = new ArrayList<>();
    /**
     * Paths, in the order they were picked.
     */
    public static final ArrayList<String> SELECTED_IMAGES = new ArrayList<>();

    public static void clear() {
        IMAGES.clear();
    }

    public static void addItem(ImageItem item) {
        IMAGES.add(item);
    }

    public static boolean isImageSelected(String path) {
        return SELECTED_IMAGES.contains(path);
    }

    public static void toggleImageSelected(String path) {
        // remove reports whether the path was there, so one call flips membership without a
        // separate contains check.
        if (!SELECTED_IMAGES.remove(path)) SELECTED_IMAGES.add(path);
    }
}
