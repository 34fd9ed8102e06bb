/*
 * Sets up one on-disk SQLite database at schema version 7 for the NoteGroup and Note model tables.
 * The constructor registers this definition with the holder for both tables. It then builds one
 * migration list for each schema version from 4 through 7, and stores an adapter for each model
 * plus a container for NoteGroup only. createHelper wraps this definition in a
 * FlowSQLiteOpenHelper, and the fixed getters report the name, the version and the options that
 * are turned off.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import java.util.ArrayList;
import java.util.List;

import vi.pdfscanner.db.models.NoteGroup_Container;

public final class PDFScannerDatabasePDFScannerDatabase_Database extends BaseDatabaseDefinition {
  public PDFScannerDatabasePDFScannerDatabase_Database(DatabaseHolder holder) {
    super();
    holder.putDatabaseForTable(vi.pdfscanner.db.models.NoteGroup.class, this);
    holder.putDatabaseForTable(vi.pdfscanner.db.models.Note.class, this);
    // A fresh list is created before each call because addMigration stores the passed list itself
    // and then fills it, so reusing one list would give every version the same migrations.
    List<Migration> migrations;
    migrations = new ArrayList<Migration>();
    addMigration(4, migrations);
    migrations = new ArrayList<Migration>();
    addMigration(5, migrations);
    migrations = new ArrayList<Migration>();
    addMigration(6, migrations);
    migrations = new ArrayList<Migration>();
    addMigration(7, migrations);

    // Each model gets the same three entries: its class, its table name as a string key, and a new
    // adapter built from the holder.
    this.b.add(vi.pdfscanner.db.models.NoteGroup.class);
    this.d.put("NoteGroup", vi.pdfscanner.db.models.NoteGroup.class);
    this.c.put(vi.pdfscanner.db.models.NoteGroup.class, new vi.pdfscanner.db.models.NoteGroup_Adapter(holder));

    this.b.add(vi.pdfscanner.db.models.Note.class);
    this.d.put("Note", vi.pdfscanner.db.models.Note.class);
    this.c.put(vi.pdfscanner.db.models.Note.class, new vi.pdfscanner.db.models.Note_Adapter(holder));

    // Only NoteGroup gets a container entry; Note has none.
    this.e.put(vi.pdfscanner.db.models.NoteGroup.class, new NoteGroup_Container(holder));
  }

  // Registers the list for the given version and fills it with that version's migrations.
  private void addMigration(int version, List<Migration> list) {
    this.a.put(version, list);
    // The switch has no default case, so any version outside 4 to 7 is stored with an empty list.
    // Version 6 gets two migrations, Note first and then NoteGroup, in that order.
    switch (version) {
      case 4: {
        list.add(new vi.pdfscanner.db.migration.NoteMigration());
        break;
      }
      case 5: {
        list.add(new vi.pdfscanner.db.migration.NoteGroupMigration());
        break;
      }
      case 6: {
        list.add(new vi.pdfscanner.db.migration.NoteMigration6());
        list.add(new vi.pdfscanner.db.migration.NoteGroupMigration6());
        break;
      }
      case 7: {
        list.add(new vi.pdfscanner.db.migration.NoteGroupMigration7());
        break;
      }
    }
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    return "PDFScannerDatabase";
  }

  @Override
  public final int getDatabaseVersion() {
    // This matches the highest version that the constructor gives migrations to.
    return 7;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }

  @Override
  public final OpenHelper createHelper() {
    return new FlowSQLiteOpenHelper(this, i);
  }
}
