/*
 * Offers per-document actions from a bottom sheet: rename, delete, and share as a PDF or as
 * images. shareDialog looks up the NoteGroup for a MainModel by id through DBManager. Results go
 * back through NoteListener: onRenameDocument after a new name is stored, and onDelete with the
 * shortened list after the background delete finishes. Sharing gathers each note's image path and
 * passes the list to ShareUtils.
 */
package vi.pdfscanner.adapters.noteAdapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vi.pdfscanner.R;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.MainModel;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.DeleteDocumentFolderTask;
import vi.pdfscanner.utils.ShareUtils;

public class NoteAdapterController {
    private Activity activity;
    private ShareUtils shareUtils;
    /**
     * Set while scanning names in the rename callback, and reset once a duplicate is reported so
     * the next attempt starts false.
     */
    private Boolean checkExist = false;


    public NoteAdapterController(Activity activity) {
        this.activity = activity;
        shareUtils = new ShareUtils(activity);

    }


    /**
     * One path per note, in the order of the notes.
     */
    public ArrayList<String> getPathsFromNotes(List<Note> notes) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            paths.add(notes.get(i).getImagePath().getPath());
        }
        return paths;
    }

    /**
     * `which` indexes the text and icons arrays: 0 rename, 1 delete, 2 share.
     */
    public void shareDialog(ArrayList<NoteItem> mainModels, MainModel mainModel, int position, TextView noteGroupName_tv, NoteListener noteListener) {

        int[] icons = {R.drawable.ic_baseline_rename_24, R.drawable.ic_baseline_delete_24, R.drawable.ic_baseline_share_24};
        String[] text = new String[3];
        text[0] = activity.getResources().getString(R.string.Rename);
        text[1] = activity.getResources().getString(R.string.Delete);
        text[2] = activity.getResources().getString(R.string.Share);

        // Looked up once when the sheet opens, then shared by the rename and share branches.
        NoteGroup noteGroup = DBManager.getInstance().getNoteGroup2(mainModel.getId());

        CDialog.getInstance().bottomSheet(activity, "Select Action", text, icons, which -> {

            if (which == 0) {
                showRenameDialog(noteGroup, noteGroupName_tv, noteListener);
            }

            if (which == 1) {
                CDialog.getInstance().alertDialog(activity, "Delete", "It won't be recovered once deleted. Confirm to delete?", "Delete", "Cancel", (di, which1) -> {

                    ArrayList<MainModel> deleteFolder = new ArrayList<>();
                    deleteFolder.clear();
                    deleteFolder.add(mainModel);
                    // The row is removed only after the background delete calls back, so the item
                    // is taken now and removed by identity then.
                    NoteItem deleteItem = mainModels.get(position);
                    // Removes the captured item from the caller's list and passes that same
                    // mutated list to onDelete.
                    new DeleteDocumentFolderTask(activity, deleteFolder, () -> {
                        mainModels.remove(deleteItem);
                        noteListener.onDelete(mainModels);
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    di.dismiss();
                });
            }

            if (which == 2) {
                int[] icons1 = {R.drawable.ic_baseline_picture_as_pdf_24, R.drawable.ic_baseline_image_24};
                String[] text1 = new String[2];
                text1[0] = activity.getResources().getString(R.string.PDF_);
                text1[1] = activity.getResources().getString(R.string.JPG_);
                // 0 shares a PDF built from the group's images; 1 shares the image files
                // themselves.
                CDialog.getInstance().bottomSheet(activity, "Share", text1, icons1, which12 -> {
                    if (which12 == 0) {

                        shareUtils.createPdf(getPathsFromNotes(noteGroup.getNotes()),
                                "share", false, activity, noteGroup.name);
                    }
                    if (which12 == 1) {
                        shareUtils.shareMultiple(getPathsFromNotes(noteGroup.getNotes()));
                    }
                });
            }
        });


    }


    /**
     * which1 is the entered name. An exact match against any stored group name, including this
     * group's own current name, shows the duplicate toast. An empty name just closes the dialog.
     * Otherwise the name is stored, then read back from the database for display.
     */
    public void showRenameDialog(NoteGroup noteGroup, TextView noteGroupName_tv, NoteListener noteListener) {
        CDialog.getInstance().renameDialog(activity, "Rename", noteGroupName_tv.getText().toString(), (dialog12, which1) -> {
            List<NoteGroup> list = DBManager.getInstance().getAllNoteGroups();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).name.equals(which1)) {
                    checkExist = true;
                }

            }
            if (checkExist) {
                checkExist = false;
                Toast.makeText(activity, activity.getResources().getString(R.string.Duplicate_Dir_Msg), Toast.LENGTH_SHORT).show();
                CDialog.hideKeyboard(activity);
                dialog12.dismiss();

            } else if (TextUtils.isEmpty(which1)) {
                CDialog.hideKeyboard(activity);
                dialog12.dismiss();

            } else {
                DBManager.getInstance().updateNoteGroupName(noteGroup.id, which1);
                noteGroupName_tv.setText(DBManager.getInstance().getNoteGroup(noteGroup.id).name);
                noteListener.onRenameDocument();
                CDialog.hideKeyboard(activity);
                dialog12.dismiss();
            }
        });
    }
}
