/*
 * Pairs one page's Note with a selection flag and a stored count, both cleared by the constructor.
 */
package vi.pdfscanner.adapters.notegroupAdapter;

import vi.pdfscanner.db.models.Note;

public class NoteGroupItem {
    private Note note;
    private boolean isChecked;
    /**
     * The adapter sets this to the item's position when a click checks it.
     */
    private int imageCount;

    public NoteGroupItem() {
        imageCount = 0;
        isChecked = false;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
