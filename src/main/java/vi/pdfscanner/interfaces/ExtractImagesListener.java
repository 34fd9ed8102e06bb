/*
 * Callbacks for image extraction: start, progress, success with a NoteGroup, or error.
 */
package vi.pdfscanner.interfaces;

import vi.pdfscanner.db.models.NoteGroup;

public interface ExtractImagesListener {
    void onSuccess(NoteGroup noteGroup);
    void extractionStarted();
    void onProgressUpdate(int progress);
    void onError();
}
