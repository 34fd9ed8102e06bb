/*
 * Maps NoteGroup objects to and from rows of the `NoteGroup` SQLite table for DBFlow's
 * ModelAdapter base class. There are two write forms, ContentValues and positional statement
 * binding. Each has an insert variant that leaves out the auto-assigned id and a full variant that
 * puts id first, and the two SQL strings at the bottom give the matching placeholder order.
 * loadFromCursor reverses the mapping, while exists and getPrimaryConditionClause find a row by
 * id. The save, insert, update and delete overrides first apply the same operation to the group's
 * notes, then pass the group itself to the base class.
 */
package vi.pdfscanner.db.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.runtime.transaction.process.DeleteModelListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.InsertModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.SaveModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.UpdateModelListTransaction;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

/**
 * This is generated code. Please do not modify
 */
public final class NoteGroup_Adapter extends ModelAdapter<NoteGroup> {
  public NoteGroup_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<NoteGroup> getModelClass() {
    return NoteGroup.class;
  }

  @Override
  public final String getTableName() {
    return "`NoteGroup`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return NoteGroup_Table.getProperty(columnName);
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  /**
   * Receives the id SQLite assigned after an insert; intValue narrows it to the int field.
   */
  @Override
  public final void updateAutoIncrement(NoteGroup model, Number id) {
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(NoteGroup model) {
    return model.id;
  }

  /**
   * Leaves out id so SQLite assigns it on insert. Each nullable string field explicitly writes SQL
   * NULL when unset. The three int fields are primitives, so they are always written, as 0 when
   * never set.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, NoteGroup model) {
    if (model.name != null) {
      values.put("`name`", model.name);
    } else {
      values.putNull("`name`");
    }

    if (model.type != null) {
      values.put("`type`", model.type);
    } else {
      values.putNull("`type`");
    }

    if (model.pdfPath != null) {
      values.put("`pdfPath`", model.pdfPath);
    } else {
      values.putNull("`pdfPath`");
    }

    values.put("`numOfImagesInPDF`", model.numOfImagesInPDF);

    if (model.dirDate != null) {
      values.put("`dirDate`", model.dirDate);
    } else {
      values.putNull("`dirDate`");
    }

    if (model.dirOriginDate != null) {
      values.put("`dirOriginDate`", model.dirOriginDate);
    } else {
      values.putNull("`dirOriginDate`");
    }

    values.put("`lock`", model.lock);

    values.put("`isFinished`", model.isFinished);
  }

  /**
   * Writes the full row with id first, then the same eight columns as the insert form.
   */
  @Override
  public final void bindToContentValues(ContentValues values, NoteGroup model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Binds the eight non-id columns to positions start+1 through start+8. With start 0 this fills
   * the eight placeholders of getInsertStatementQuery, so isFinished lands at 8. This order must
   * stay in step with both query strings.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, NoteGroup model, int start) {
    if (model.name != null) {
      statement.bindString(start + 1, model.name);
    } else {
      statement.bindNull(start + 1);
    }

    if (model.type != null) {
      statement.bindString(start + 2, model.type);
    } else {
      statement.bindNull(start + 2);
    }

    if (model.pdfPath != null) {
      statement.bindString(start + 3, model.pdfPath);
    } else {
      statement.bindNull(start + 3);
    }

    statement.bindLong(start + 4, model.numOfImagesInPDF);

    if (model.dirDate != null) {
      statement.bindString(start + 5, model.dirDate);
    } else {
      statement.bindNull(start + 5);
    }

    if (model.dirOriginDate != null) {
      statement.bindString(start + 6, model.dirOriginDate);
    } else {
      statement.bindNull(start + 6);
    }

    statement.bindLong(start + 7, model.lock);

    statement.bindLong(start + 8, model.isFinished);
  }

  /**
   * Binds id to position 1 and passes start 1, which shifts the rest by one: name goes to 2 and
   * isFinished to 9. That matches the nine placeholders of getCompiledStatementQuery.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, NoteGroup model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Every field is assigned on every call. A column missing from the cursor (index -1) or holding
   * NULL resets the field to 0 or null, so a reused model never keeps values from an earlier row.
   * Names are looked up unquoted here, while the write paths use backtick-quoted names.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, NoteGroup model) {
    int index;
    index = cursor.getColumnIndex("id");
    if (index != -1 && !cursor.isNull(index)) {
      model.id = cursor.getInt(index);
    } else {
      model.id = 0;
    }

    index = cursor.getColumnIndex("name");
    if (index != -1 && !cursor.isNull(index)) {
      model.name = cursor.getString(index);
    } else {
      model.name = null;
    }

    index = cursor.getColumnIndex("type");
    if (index != -1 && !cursor.isNull(index)) {
      model.type = cursor.getString(index);
    } else {
      model.type = null;
    }

    index = cursor.getColumnIndex("pdfPath");
    if (index != -1 && !cursor.isNull(index)) {
      model.pdfPath = cursor.getString(index);
    } else {
      model.pdfPath = null;
    }

    index = cursor.getColumnIndex("numOfImagesInPDF");
    if (index != -1 && !cursor.isNull(index)) {
      model.numOfImagesInPDF = cursor.getInt(index);
    } else {
      model.numOfImagesInPDF = 0;
    }

    index = cursor.getColumnIndex("dirDate");
    if (index != -1 && !cursor.isNull(index)) {
      model.dirDate = cursor.getString(index);
    } else {
      model.dirDate = null;
    }

    index = cursor.getColumnIndex("dirOriginDate");
    if (index != -1 && !cursor.isNull(index)) {
      model.dirOriginDate = cursor.getString(index);
    } else {
      model.dirOriginDate = null;
    }

    index = cursor.getColumnIndex("lock");
    if (index != -1 && !cursor.isNull(index)) {
      model.lock = cursor.getInt(index);
    } else {
      model.lock = 0;
    }

    index = cursor.getColumnIndex("isFinished");
    if (index != -1 && !cursor.isNull(index)) {
      model.isFinished = cursor.getInt(index);
    } else {
      model.isFinished = 0;
    }
  }

  /**
   * An id of 0 or less counts as never inserted and returns false without a query. Otherwise a
   * COUNT of rows matching the id decides.
   */
  @Override
  public final boolean exists(NoteGroup model) {
    return model.id > 0 && new Select(Method.count()).from(NoteGroup.class).where(getPrimaryConditionClause(model)).count() > 0;
  }

  /**
   * The primary key is id alone, so the clause is a single equality, for example `id` = 5 for a
   * group whose id is 5.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(NoteGroup model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(NoteGroup_Table.id.eq(model.id));
    return clause;
  }

  /**
   * The notes from getNotes are deleted first, because onExecute is called directly within this
   * method, and only then is the group row deleted. The notes field is cleared afterward so the
   * instance no longer holds the deleted notes.
   */
  @Override
  public final void delete(NoteGroup model) {
    DeleteModelListTransaction<Note> noteDeleteTransaction = new DeleteModelListTransaction<Note>(ProcessModelInfo.withModels(model.getNotes()));
    noteDeleteTransaction.onExecute();
    model.notes = null;
    super.delete(model);
  }

  /**
   * As in delete, the notes are saved within this call before the group row is saved.
   */
  @Override
  public final void save(NoteGroup model) {
    SaveModelTransaction<Note> noteSaveTransaction = new SaveModelTransaction<Note>(ProcessModelInfo.withModels(model.getNotes()));
    noteSaveTransaction.onExecute();
    super.save(model);
  }

  /**
   * The notes are inserted before the group row.
   */
  @Override
  public final void insert(NoteGroup model) {
    InsertModelTransaction<Note> noteInsertTransaction = new InsertModelTransaction<Note>(ProcessModelInfo.withModels(model.getNotes()));
    noteInsertTransaction.onExecute();
    super.insert(model);
  }

  /**
   * The notes are updated before the group row.
   */
  @Override
  public final void update(NoteGroup model) {
    UpdateModelListTransaction<Note> noteUpdateTransaction = new UpdateModelListTransaction<Note>(ProcessModelInfo.withModels(model.getNotes()));
    noteUpdateTransaction.onExecute();
    super.update(model);
  }

  /**
   * Declaring `id` INTEGER as the single-column primary key makes it SQLite's rowid alias. That is
   * why the insert forms can omit it and still get a value.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `NoteGroup`(`id` INTEGER,`name` TEXT,`type` TEXT,`pdfPath` TEXT,`numOfImagesInPDF` INTEGER,`dirDate` TEXT,`dirOriginDate` TEXT,`lock` INTEGER,`isFinished` INTEGER, PRIMARY KEY(`id`));";
  }

  @Override
  public final NoteGroup newInstance() {
    return new NoteGroup();
  }

  /**
   * Nine placeholders in column order, filled by bindToStatement with id first.
   */
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `NoteGroup`(`id`,`name`,`type`,`pdfPath`,`numOfImagesInPDF`,`dirDate`,`dirOriginDate`,`lock`,`isFinished`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Eight placeholders without id, filled by bindToInsertStatement with start 0.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `NoteGroup`(`name`,`type`,`pdfPath`,`numOfImagesInPDF`,`dirDate`,`dirOriginDate`,`lock`,`isFinished`) VALUES (?,?,?,?,?,?,?,?)";
  }

}
