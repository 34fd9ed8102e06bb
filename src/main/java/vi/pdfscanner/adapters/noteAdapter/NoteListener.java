package vi.pdfscanner.adapters.noteAdapter;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import vi.pdfscanner.main.MainModel;

/**
 * Callbacks the adapter and controller use to report taps, long presses, renames and deletions to
 * the hosting screen; notify passes the current selection mode.
 */
public interface NoteListener {
    void onItemClick(View view, int position, MainModel note, boolean notify);

    void onItemLongClick(View view, int position, boolean notify, NoteItem note, CheckBox cb);

    void onRenameDocument();

    void onDelete(ArrayList<NoteItem> noteGroups);
}
