/*
 * Callback for a document merge that finishes with a NoteGroup or fails.
 */
package vi.pdfscanner.interfaces;

import vi.pdfscanner.db.models.NoteGroup;

public interface MergeDocumentListener {
    void onFinish(NoteGroup noteGroup);
    void onError();
}
