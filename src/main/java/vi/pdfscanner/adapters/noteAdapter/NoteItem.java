package vi.pdfscanner.adapters.noteAdapter;

import vi.pdfscanner.main.MainModel;

/**
 * One document in the home list plus its selection state.
 */
public class NoteItem {
    private MainModel mainModel;
    /**
     * Starts unchecked; the selection is kept apart from the document model.
     */
    private boolean isChecked;

    public MainModel getMainModel() {
        return mainModel;
    }

    public void setMainModel(MainModel mainModel) {
        this.mainModel = mainModel;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
