/*
 * Wraps DBFlow queries for note groups and their notes behind one eagerly created singleton. The
 * create methods build a group name from the current minute and save the group so it receives an
 * id. They then attach pages through insertNote, which only writes once that id is positive and
 * returns the group reloaded with its notes. Update methods issue single SQL UPDATE statements
 * keyed by row id, and deleteNoteGroup removes a group's notes before the group row. The only
 * shared state is the static date formatter field, which each timestamped create call replaces.
 */
package vi.pdfscanner.db;

import android.annotation.SuppressLint;
import android.util.Log;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.db.models.NoteGroup_Table;
import vi.pdfscanner.db.models.Note_Table;
import vi.pdfscanner.main.Const;

public class DBManager {
	/**
	 * Reassigned by each timestamped create method; holds the pattern used for group names, not
	 * the one used for dirDate.
	 */
	public static SimpleDateFormat simpledateformat;

	/**
	 * Created when the class loads, so getInstance needs no locking and always returns this same
	 * object.
	 */
	private static DBManager ourInstance = new DBManager();

	private DBManager() {
	}

	public static DBManager getInstance() {
		return ourInstance;
	}

	@SuppressLint("SimpleDateFormat")
	public NoteGroup createNoteGroup(String groupName, String dirDate) {
		NoteGroup folder = new NoteGroup();
		folder.name = groupName;
		folder.type = "Document";
		folder.dirDate = "" + dirDate;
		folder.save();
		return folder;
	}

	/**
	 * Creates a timestamped group and adds two notes that share one input type and the same crop
	 * data. The group must be saved before insertNote so it has an id; each insertNote call
	 * returns a reloaded copy, which replaces folder.
	 */
	public NoteGroup createNoteGroup(String name1, String name2, String input_type, String originalCropPoint, String userCropPoint) {
		NoteGroup folder = null;
		Calendar c = Calendar.getInstance();
		simpledateformat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String currentDateAndTime = simpledateformat.format(c.getTime());
		Log.i(" getCurrentDate : ", " : Dev " + currentDateAndTime);
		folder = new NoteGroup();
		List<NoteGroup> list = DBManager.getInstance().getAllNoteGroups();
		int count = 0;
		boolean isContain = false;
		// Groups created in the same minute get a numeric suffix
		for (int k = 0; k < list.size(); k++) {
			// Matches by substring, so any existing name that holds the prefix for the current
			// minute counts. With two such groups already present, count is 2 and the new name
			// ends in a space and 2; with none, no suffix is added.
			if (list.get(k).name.contains("DocScanner " + currentDateAndTime)) {
				count++;
				isContain = true;
			}
		}
		if (isContain) {
			folder.name = "DocScanner " + currentDateAndTime + " " + count;
		} else {
			folder.name = "DocScanner " + currentDateAndTime;
		}
		folder.type = "Document";
		// dirDate uses a numeric day/month pattern, unlike the month-abbreviation pattern used in
		// the name.
		folder.dirDate = "" + dateformat.format(c.getTime());
		folder.save();
		folder = insertNote(folder, name1, input_type, originalCropPoint, userCropPoint);
		folder = insertNote(folder, name2, input_type, originalCropPoint, userCropPoint);
		return folder;
	}

	/**
	 * Same flow as the five-argument version, but it also stores rotation and filter on both notes
	 * and marks the group unfinished with isFinished 0.
	 */
	public NoteGroup createNoteGroup(String name1, String name2, String input_type, String originalCropPoint, String userCropPoint, int rotation, String filterName) {
		NoteGroup folder = null;
		Calendar c = Calendar.getInstance();
		simpledateformat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String currentDateAndTime = simpledateformat.format(c.getTime());
		Log.i(" getCurrentDate : ", " : Dev " + currentDateAndTime);
		folder = new NoteGroup();
		List<NoteGroup> list = DBManager.getInstance().getAllNoteGroups();
		int count = 0;
		boolean isContain = false;
		for (int k = 0; k < list.size(); k++) {
			if (list.get(k).name.contains("DocScanner " + currentDateAndTime)) {
				count++;
				isContain = true;
			}
		}
		if (isContain) {
			folder.name = "DocScanner " + currentDateAndTime + " " + count;
		} else {
			folder.name = "DocScanner " + currentDateAndTime;
		}
		folder.type = "Document";
		folder.dirDate = "" + dateformat.format(c.getTime());
		folder.isFinished = 0;
		folder.save();
		folder = insertNote(folder, name1, input_type, originalCropPoint, userCropPoint, rotation, filterName);
		folder = insertNote(folder, name2, input_type, originalCropPoint, userCropPoint, rotation, filterName);
		return folder;
	}

	/**
	 * Names the group from folderName instead of the fixed prefix and records both notes with the
	 * input type camera.
	 */
	public NoteGroup createIdNoteGroup(String name1, String name2, String folderName, String originalCropPoint, String userCropPoint, int rotation, String filterName) {
		NoteGroup folder = null;
		Calendar c = Calendar.getInstance();
		simpledateformat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String currentDateAndTime = simpledateformat.format(c.getTime());
		Log.i(" getCurrentDate : ", " : Dev " + currentDateAndTime);
		folder = new NoteGroup();
		List<NoteGroup> list = DBManager.getInstance().getAllNoteGroups();
		int count = 0;
		boolean isContain = false;
		for (int k = 0; k < list.size(); k++) {
			if (list.get(k).name.contains(folderName + " " + currentDateAndTime)) {
				count++;
				isContain = true;
			}
		}
		if (isContain) {
			folder.name = folderName + " " + currentDateAndTime + " " + count;
		} else {
			folder.name = folderName + " " + currentDateAndTime;
		}
		folder.type = "Document";
		folder.dirDate = "" + dateformat.format(c.getTime());
		folder.save();
		folder = insertNote(folder, name1, "camera", originalCropPoint, userCropPoint, rotation, filterName);
		folder = insertNote(folder, name2, "camera", originalCropPoint, userCropPoint, rotation, filterName);
		return folder;
	}

	/**
	 * Adds a page only when the group has a positive id, meaning it has been saved; otherwise
	 * nothing is written and null is returned. On success the group is fetched again so its notes
	 * list includes the new page.
	 */
	public NoteGroup insertNote(NoteGroup folder, String name, String input_type, String originalCropPoint, String userCropPoint) {
		if (folder.id > 0) {
			Note note = new Note();
			note.name = name;
			note.originalCropPoint = originalCropPoint;
			note.userCropPoint = userCropPoint;
			note.input_type = input_type;
			note.createdAt = new Date();
			note.associateNoteGroup(folder);
			note.save();
			folder = getNoteGroup2(folder.id);
			return folder;
		}
		return null;
	}

	public NoteGroup insertNote(NoteGroup folder, String name, String input_type, String originalCropPoint, String userCropPoint, int rotation, String filterName) {
		if (folder.id > 0) {
			Note note = new Note();
			note.name = name;
			note.originalCropPoint = originalCropPoint;
			note.userCropPoint = userCropPoint;
			note.rotation = rotation;
			note.filterName = filterName;
			note.input_type = input_type;
			note.createdAt = new Date();
			note.associateNoteGroup(folder);
			note.save();
			folder = getNoteGroup2(folder.id);
			return folder;
		}
		return null;
	}

	/**
	 * Like insertNote, but it skips reloading the group, so the caller's folder object does not
	 * show the new note in its notes list.
	 */
	public void insertFastNote(NoteGroup folder, String name, String input_type, String originalCropPoint, String userCropPoint, int rotation, String filterName) {
		if (folder.id > 0) {
			Note note = new Note();
			note.name = name;
			note.originalCropPoint = originalCropPoint;
			note.userCropPoint = userCropPoint;
			note.rotation = rotation;
			note.filterName = filterName;
			note.input_type = input_type;
			note.createdAt = new Date();
			note.associateNoteGroup(folder);
			note.save();
		}
	}

	public void updateNoteGroupName(int groupId, String name) {
		SQLite.update(NoteGroup.class).set(NoteGroup_Table.name.eq(name)).where(NoteGroup_Table.id.eq(groupId)).query();

	}

    public void updateNoteGroupLock(int groupId, int isLock) {
        SQLite.update(NoteGroup.class).set(NoteGroup_Table.lock.eq(isLock)).where(NoteGroup_Table.id.eq(groupId)).query();

    }
	
    public void updateNoteGroupLock(int isLock) {
        // Has no where clause, so the lock value is written to every group.
        SQLite.update(NoteGroup.class).set(NoteGroup_Table.lock.eq(isLock)).query();

    }


	public void updateUserCropPoint(int pId, String userCropPointStr, String filterName) {
		SQLite.update(Note.class).set(Note_Table.userCropPoint.eq(userCropPointStr), Note_Table.filterName.eq(filterName)).where(Note_Table.id.eq(pId)).query();
	}

	public void updateUserRotateDegree(int pId, int rotateDegree, String filterName) {
		SQLite.update(Note.class).set(Note_Table.rotation.eq(rotateDegree), Note_Table.filterName.eq(filterName)).where(Note_Table.id.eq(pId)).query();
	}

	public void updateUserCropPointAndRotation(int pId, String userCropPointStr, int rotateDegree, String filterName) {
		SQLite.update(Note.class).set(Note_Table.userCropPoint.eq(userCropPointStr), Note_Table.rotation.eq(rotateDegree), Note_Table.filterName.eq(filterName)).where(Note_Table.id.eq(pId)).query();

	}

	/**
	 * Overwrites both crop strings, the rotation and the filter of note pId in one statement.
	 */
	public void updateUserCropPointAndRotationAndFilter(int pId, String originalCropPointStr, String userCropPointStr, int rotateDegree, String filterName) {
		SQLite.update(Note.class).set(Note_Table.originalCropPoint.eq(originalCropPointStr), Note_Table.userCropPoint.eq(userCropPointStr), Note_Table.rotation.eq(rotateDegree), Note_Table.filterName.eq(filterName)).where(Note_Table.id.eq(pId)).query();

	}

	/**
	 * Copies the page data of note into row noteId; the id and group stay.
	 */
	public void updateNoteData(int noteId, Note note) {
		SQLite.update(Note.class).set(Note_Table.name.eq(note.name), Note_Table.originalCropPoint.eq(note.originalCropPoint), Note_Table.userCropPoint.eq(note.userCropPoint), Note_Table.input_type.eq(note.input_type), Note_Table.createdAt.eq(note.createdAt), Note_Table.rotation.eq(note.rotation), Note_Table.filterName.eq(note.filterName)).where(Note_Table.id.eq(noteId)).query();

	}

	public List<NoteGroup> getAllNoteGroups() {
		return new Select().from(NoteGroup.class).queryList();
	}

	public int getAllNoteGroupSize() {
		// Counts by loading every group into a list rather than with a COUNT query.
		return new Select().from(NoteGroup.class).queryList().size();
	}

	public ArrayList<String> getAllNames() {
		// Collects the name of every note across all groups, in query order.
		List<Note> list = new Select().from(Note.class).queryList();
		ArrayList<String> ar = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			ar.add(list.get(i).name);
		}
		return ar;
	}


	public NoteGroup getNoteGroup(int groupId) {
		NoteGroup folder = SQLite.select().from(NoteGroup.class).where(NoteGroup_Table.id.eq(groupId)).querySingle();
		return folder;
	}

	/**
	 * Unlike getNoteGroup, also loads the group's notes into its notes field, which insertNote
	 * relies on to return an up-to-date group.
	 */
	public NoteGroup getNoteGroup2(int groupId) {
		NoteGroup folder = SQLite.select().from(NoteGroup.class).where(NoteGroup_Table.id.eq(groupId)).querySingle();
		folder.notes = folder.getNotes();
		return folder;
	}

	public String getUserCropPoint(int noteId) {
		return SQLite.select().from(Note.class).where(Note_Table.id.eq(noteId)).querySingle().userCropPoint;
	}

	public String getOriginalCropPoint(int noteId) {
		return SQLite.select().from(Note.class).where(Note_Table.id.eq(noteId)).querySingle().originalCropPoint;
	}

	/**
	 * Looks up by name, so when names repeat it returns the id of whichever single row querySingle
	 * yields.
	 */
	public int getNoteId(String str) {
		return SQLite.select().from(Note.class).where(Note_Table.name.eq(str)).querySingle().id;
	}

	public void deleteNoteGroup(int groupId) {
		// Notes are removed first so none is left pointing at the group id after the group row is
		// gone.
		SQLite.delete(Note.class).where(Note_Table.noteGroupId.eq(Integer.valueOf(groupId))).query();
		SQLite.delete(NoteGroup.class).where(NoteGroup_Table.id.eq(groupId)).query();
	}

	public void deleteNote(int noteId) {
        // Reads the note's name before deleting, then removes that row and any note whose name is
        // the originPath prefix followed by that name, so a note stored under the prefixed name
        // goes with it.
        SQLite.delete(Note.class).where(Note_Table.name.eq(Const.originPath + getNote(noteId).name)).or(Note_Table.id.eq(noteId)).query();
    }

	public Note getNote(int noteId) {
		return SQLite.select().from(Note.class).where(Note_Table.id.eq(noteId)).querySingle();
	}

	public void deleteSingleNote(int noteId) {
		SQLite.delete(Note.class).where(Note_Table.id.eq(noteId)).query();
    }

	public void updateNoteTask(int groupId, int task) {
		// Stores task in the group's isFinished column, which getNoteTask reads back and the
		// seven-argument createNoteGroup sets to 0.
		SQLite.update(NoteGroup.class).set(NoteGroup_Table.isFinished.eq(task)).where(NoteGroup_Table.id.eq(groupId)).query();
	}

	public int getNoteTask(int groupId) {
		return SQLite.select().from(NoteGroup.class).where(NoteGroup_Table.id.eq(groupId)).querySingle().isFinished;

	}
}
