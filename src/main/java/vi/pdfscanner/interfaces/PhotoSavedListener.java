/*
 * Callbacks for a saved NoteGroup and for temp/original photo paths.
 */
package vi.pdfscanner.interfaces;

import vi.pdfscanner.db.models.NoteGroup;

public interface PhotoSavedListener {
    void onNoteGroupSaved(NoteGroup noteGroup);

    void photoSaved(String tempPath, String origPath);
}
