/*
 * Tests DBManager's documents (NoteGroup) and their pages (Note) through the singleton on
 * Robolectric's SQLite. It covers creating a document and adding pages, edits to names, locks,
 * task state and crop data, deletions, and opening a version-3 database file. Assertions on counts
 * and on full name lists rely on the database holding only the rows the test itself wrote.
 */
package vi.pdfscanner.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.db.models.NoteGroup;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private final DBManager db = DBManager.getInstance();

    /** A scanned document keeps its pages in the order they were added; the origin_ copy is no page. */
    @Test
    public void documentKeepsItsPagesInOrder() {
        // Arguments are the page name, its origin_ copy, input type, two crop points as the
        // literal string "null" (not SQL NULL), rotation 90 and filter name.
        NoteGroup group = db.createNoteGroup("File1.jpg", "origin_File1.jpg", "camera", "null", "null", 90, "Original");
        db.insertNote(group, "File2.jpg", "gallery", "null", "null", 0, "Dark");
        db.insertFastNote(group, "File3.jpg", "gallery", "null", "null", 0, "Light");

        NoteGroup read = db.getNoteGroup2(group.id);
        assertTrue(read.name.startsWith("DocScanner "));
        assertEquals(0, read.isFinished);
        // Only the three page names come back; origin_File1.jpg is stored (see getAllNames below)
        // but is not among the notes.
        assertEquals(Arrays.asList("File1.jpg", "File2.jpg", "File3.jpg"), names(read.notes));
        assertEquals(90, read.notes.get(0).rotation);
        assertEquals("Dark", read.notes.get(1).filterName);
        assertTrue(db.getAllNames().contains("origin_File1.jpg"));
        assertEquals(1, db.getAllNoteGroupSize());
        // Only one group exists, so the next id finds nothing and gives null.
        assertNull(db.getNoteGroup(group.id + 1));
    }

    /** Rename (a name with a quote), lock, task state and crop edits land on the right rows. */
    @Test
    public void editsDocumentAndPage() {
        // The quote in the file name exercises SQL quoting on insert and on the later getNoteId
        // lookups.
        NoteGroup group = db.createNoteGroup("File'1.jpg", "origin_File'1.jpg", "camera", "a", "b");
        NoteGroup other = db.createNoteGroup("Merged", "01/01/2024 10:00");
        db.updateNoteGroupName(group.id, "Bob's scan");
        db.updateNoteGroupLock(group.id, 1);
        db.updateNoteTask(group.id, 0);

        assertEquals("Bob's scan", db.getNoteGroup(group.id).name);
        assertEquals(1, db.getNoteGroup(group.id).lock);
        assertEquals(0, db.getNoteGroup(other.id).lock);
        assertEquals(0, db.getNoteTask(group.id));
        // other was never given a task value and reads 1, while group was set to 0.
        assertEquals(1, db.getNoteTask(other.id));
        // The one-argument form clears the lock on group as well, even though no id is passed.
        db.updateNoteGroupLock(0);
        assertEquals(0, db.getNoteGroup(group.id).lock);

        int page = db.getNoteId("File'1.jpg");
        int origin = db.getNoteId("origin_File'1.jpg");
        db.updateUserCropPointAndRotationAndFilter(page, "o'1", "u'1", 180, "Scan");
        assertEquals("o'1", db.getOriginalCropPoint(page));
        assertEquals("u'1", db.getUserCropPoint(page));
        assertEquals(180, db.getNote(page).rotation);
        // The origin row keeps "a", the crop point it was created with; the update above changed
        // only the page row.
        assertEquals("a", db.getNote(origin).originalCropPoint);
        db.updateNoteData(origin, db.getNote(page)); // a drag carries the page's rotation and filter
        assertEquals(180, db.getNote(origin).rotation);
        assertEquals("Scan", db.getNote(origin).filterName);
    }

    /** Deleting a page drops its origin_ row too; deleting a document drops all of its rows. */
    @Test
    public void deletesPageAndDocument() {
        NoteGroup group = db.createNoteGroup("File1.jpg", "origin_File1.jpg", "camera", "null", "null");
        // insertNote returns the group with its page list; it is reassigned so notes.get(0) below
        // is File1.jpg.
        group = db.insertNote(group, "File2.jpg", "camera", "null", "null");
        NoteGroup kept = db.createNoteGroup("File9.jpg", "origin_File9.jpg", "camera", "null", "null");

        db.deleteNote(group.notes.get(0).id);
        assertEquals(Arrays.asList("File2.jpg"), names(db.getNoteGroup2(group.id).notes));
        assertFalse(db.getAllNames().contains("origin_File1.jpg"));

        db.deleteNoteGroup(group.id);
        assertNull(db.getNoteGroup(group.id));
        // Only kept's page and its origin_ copy remain, in that order.
        assertEquals(Arrays.asList("File9.jpg", "origin_File9.jpg"), db.getAllNames());
        assertEquals(kept.id, db.getAllNoteGroups().get(0).id);
    }

    /** A version-3 database is upgraded to 7: the later columns exist and its rows stay. */
    @Test
    public void upgradesVersion3Database() {
        // Writes an old-schema file at the path DBManager uses, with no lock, task or filter
        // columns.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("PDFScannerDatabase.db"), null);
        old.execSQL("CREATE TABLE `NoteGroup`(`id` INTEGER,`name` TEXT,`type` TEXT,`pdfPath` TEXT,`numOfImagesInPDF` INTEGER,"
                + "`dirDate` TEXT,`dirOriginDate` TEXT, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `Note`(`id` INTEGER,`name` TEXT,`createdAt` INTEGER,`noteGroupId` INTEGER, PRIMARY KEY(`id`))");
        // The id is omitted, so the INTEGER PRIMARY KEY gets 1, which the Note row's noteGroupId
        // and getNoteGroup2(1) both point at.
        old.execSQL("INSERT INTO `NoteGroup`(`name`,`type`,`dirDate`) VALUES ('Old','Document','01/02/2020 10:00')");
        old.execSQL("INSERT INTO `Note`(`name`,`createdAt`,`noteGroupId`) VALUES ('File1.jpg',1580000000000,1)");
        // Sets SQLite's user_version to 3, the value an open helper compares against its current
        // version to decide on an upgrade.
        old.setVersion(3);
        old.close();

        NoteGroup group = db.getNoteGroup2(1);
        assertEquals("Old", group.name);
        assertEquals(0, group.isFinished); // NULL after the upgrade: pages still to be processed
        assertEquals(1580000000000L, group.notes.get(0).createdAt.getTime());
        // These three writes touch columns the version-3 tables lack, so they and the reads below
        // pass only if the upgrade added them.
        db.updateNoteGroupLock(1, 1);
        db.updateNoteTask(1, 1);
        db.updateUserCropPointAndRotation(group.notes.get(0).id, "p", 90, "Auto");
        assertEquals(1, db.getNoteGroup(1).lock);
        assertEquals(1, db.getNoteTask(1));
        assertEquals("Auto", db.getNote(group.notes.get(0).id).filterName);
    }

    /**
     * Pulls page names in list order so whole page sequences can be compared at once.
     */
    private static List<String> names(List<Note> notes) {
        List<String> names = new ArrayList<>();
        for (Note note : notes) names.add(note.name);
        return names;
    }
}
