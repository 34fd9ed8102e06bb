/*
 * Small file and size helpers: deleting a page's files and converting dp to pixels through a
 * library helper.
 */
package vi.pdfscanner.utils;

import net.sourceforge.ralsario.Util.SizeUtils;

import java.io.File;

import vi.pdfscanner.db.models.Note;

public class PhotoUtil {

    public static int dpToPx(int dp) {
        return SizeUtils.dpToPx(dp);
    }

    public static void deletePhoto(String path) {
        // A null path is skipped; File.delete's result is dropped, so a missing file passes
        // silently.
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Deletes every file of one page: image, thumbnail, crop, original and signed copy.
     */
    public static void deleteNoteGroup(Note note) {
        deletePhoto(note.getImagePath().getPath());
        deletePhoto(note.getThumbImagePath().getPath());
        deletePhoto(note.getCropPath().getPath());
        deletePhoto(note.getSubImagePath().getPath());
        deletePhoto(note.getSignImagePath().getPath());
    }
}
