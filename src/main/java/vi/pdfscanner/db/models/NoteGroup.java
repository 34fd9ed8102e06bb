/*
 * Holds a group of notes stored through DBFlow and marshalled with Parceler. lock and isFinished
 * are the columns that NoteGroupMigration and NoteGroupMigration7 add.
 */
package vi.pdfscanner.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

import org.parceler.Parcel;

import vi.pdfscanner.main.Const;

@Parcel(analyze = NoteGroup.class)
public class NoteGroup extends BaseModel {

    public int id;

    public String pdfPath, name, dirDate;
    public String type;
    public String dirOriginDate;

    public int numOfImagesInPDF;
    public int lock;
    public int isFinished = 1;

    public List<Note> notes;
    /**
     * Loads from the database when the list is null or empty, picking notes that carry this
     * group's id and whose name starts with Const.fileName. An empty result is queried again on
     * every call.
     */
    public List<Note> getNotes() {
        if (notes == null || notes.isEmpty()) {
            notes = SQLite.select()
                    .from(Note.class)
                    .where(Note_Table.noteGroupId
                            .eq(id))
                    .and(Note_Table.name.like(Const.fileName + "%"))
                    .queryList();
        }
        return notes;
    }

    public NoteGroup() {
    }

}
