/*
 * A static store of the gallery's folders, shared with FolderPopupWindow. getSelectedFolder needs
 * more than selectedFolderIndex entries in the list and throws on an empty list.
 */
package vi.pdfscanner.customGallery.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's folders and the one picked in the folder popup.
 */
public class FolderListContent {
    public static final List<FolderItem> FOLDERS = new ArrayList<>();
    public static int selectedFolderIndex;

    public static void clear() {
        FOLDERS.clear();
        // Going back to the first folder keeps the index from pointing past a list that is
        // reloaded afterwards.
        selectedFolderIndex = 0;
    }

    public static void addItem(FolderItem item) {
        FOLDERS.add(item);
    }

    public static FolderItem getItem(String path) {
        for (FolderItem item : FOLDERS) {
            // A linear search by exact path: the first match is returned, and null when there is
            // none.
            if (item.path.equals(path)) return item;
        }
        return null;
    }

    public static FolderItem getSelectedFolder() {
        return FOLDERS.get(selectedFolderIndex);
    }
}
