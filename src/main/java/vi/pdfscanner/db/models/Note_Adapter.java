/*
 * Maps Note objects to and from the SQLite table `Note`. Fields are written either into
 * ContentValues or onto a prepared statement, in the column order of the two INSERT strings, and
 * read back from a Cursor. The Date field createdAt is stored as an INTEGER through a
 * DateConverter that is fetched from the database holder once, at construction. noteGroupId is a
 * foreign key to NoteGroup's id that cascades on update and delete. On load it is turned back into
 * a ForeignKeyContainer by a separate query. id is the auto-incrementing primary key, so one
 * insert form omits it and the other binds it first.
 */
package vi.pdfscanner.db.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

import java.util.Date;

/**
 * This is generated code. Please do not modify. Edit the model and re-run generation.
 */
public final class Note_Adapter extends ModelAdapter<Note> {
  private final DateConverter dateConverter;

  public Note_Adapter(DatabaseHolder holder) {
    // The cast assumes the holder registered a DateConverter for Date; any other converter type
    // throws ClassCastException here.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<Note> getModelClass() {
    return Note.class;
  }

  @Override
  public final String getTableName() {
    return "`Note`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return Note_Table.getProperty(columnName);
  }

  @Override
  public final void updateAutoIncrement(Note model, Number id) {
    // Receives the row id generated by an insert and narrows it to int.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(Note model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  public final String getCompiledStatementQuery() {
    // Nine placeholders with id first; bindToStatement fills them, so id is position 1 and name
    // through noteGroupId are positions 2 to 9.
    return "INSERT INTO `Note`(`id`,`name`,`originalCropPoint`,`userCropPoint`,`rotation`,`filterName`,`input_type`,`createdAt`,`noteGroupId`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Eight placeholders matching bindToInsertStatement with start 0: name is position 1 and
    // noteGroupId is position 8.
    return "INSERT INTO `Note`(`name`,`originalCropPoint`,`userCropPoint`,`rotation`,`filterName`,`input_type`,`createdAt`,`noteGroupId`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Note model) {
    // Null fields are written as explicit SQL NULL rather than left out, so values built here
    // clear the column instead of keeping an old value.
    if (model.name != null) {
      values.put("`name`", model.name);
    } else {
      values.putNull("`name`");
    }

    if (model.originalCropPoint != null) {
      values.put("`originalCropPoint`", model.originalCropPoint);
    } else {
      values.putNull("`originalCropPoint`");
    }

    if (model.userCropPoint != null) {
      values.put("`userCropPoint`", model.userCropPoint);
    } else {
      values.putNull("`userCropPoint`");
    }

    // rotation is a primitive, so it is always written and never NULL.
    values.put("`rotation`", model.rotation);
    if (model.filterName != null) {
      values.put("`filterName`", model.filterName);
    } else {
      values.putNull("`filterName`");
    }

    if (model.input_type != null) {
      values.put("`input_type`", model.input_type);
    } else {
      values.putNull("`input_type`");
    }

    // A null Date is never passed to the converter; the column simply gets NULL.
    Long refcreatedAt = model.createdAt != null ? dateConverter.getDBValue(model.createdAt) : null;
    if (refcreatedAt != null) {
      values.put("`createdAt`", refcreatedAt);
    } else {
      values.putNull("`createdAt`");
    }

    // The key comes from the container's "id" entry, and a missing container or a missing id both
    // store NULL.
    if (model.noteGroupContainer != null) {
      if (model.noteGroupContainer.getIntegerValue("id") != null) {
        values.put("`noteGroupId`", model.noteGroupContainer.getIntegerValue("id"));
      } else {
        values.putNull("`noteGroupId`");
      }
    } else {
      values.putNull("`noteGroupId`");
    }

  }

  @Override
  public final void bindToContentValues(ContentValues values, Note model) {
    values.put("`id`", model.id);
    // id is put first, then every other column through the shared insert binding.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Note model,
      int start) {
    // Positions are 1-based offsets from start, so the same method serves both statement forms.
    if (model.name != null) {
      statement.bindString(start + 1, model.name);
    } else {
      statement.bindNull(start + 1);
    }

    if (model.originalCropPoint != null) {
      statement.bindString(start + 2, model.originalCropPoint);
    } else {
      statement.bindNull(start + 2);
    }

    if (model.userCropPoint != null) {
      statement.bindString(start + 3, model.userCropPoint);
    } else {
      statement.bindNull(start + 3);
    }

    statement.bindLong(start + 4, model.rotation);
    if (model.filterName != null) {
      statement.bindString(start + 5, model.filterName);
    } else {
      statement.bindNull(start + 5);
    }

    if (model.input_type != null) {
      statement.bindString(start + 6, model.input_type);
    } else {
      statement.bindNull(start + 6);
    }

    Long refcreatedAt = model.createdAt != null ? dateConverter.getDBValue(model.createdAt) : null;
    if (refcreatedAt != null) {
      statement.bindLong(start + 7, refcreatedAt);
    } else {
      statement.bindNull(start + 7);
    }

    if (model.noteGroupContainer != null) {
      if (model.noteGroupContainer.getIntegerValue("id") != null) {
        // The boxed Integer is unboxed and widened to a long for binding.
        statement.bindLong(start + 8, model.noteGroupContainer.getIntegerValue("id").intValue());
      } else {
        statement.bindNull(start + 8);
      }
    } else {
      statement.bindNull(start + 8);
    }

  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Note model) {
    statement.bindLong(1, model.id);
    // Passing start 1 shifts the insert fields to positions 2 through 9, after id.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getCreationQuery() {
    // NoteGroup's table name is resolved when this runs. ON DELETE CASCADE removes a group's notes
    // with it, and ON UPDATE CASCADE carries a changed group id into noteGroupId.
    return "CREATE TABLE IF NOT EXISTS `Note`(`id` INTEGER,`name` TEXT,`originalCropPoint` TEXT,`userCropPoint` TEXT,`rotation` INTEGER,`filterName` TEXT,`input_type` TEXT,`createdAt` INTEGER,`noteGroupId` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`noteGroupId`) REFERENCES " + FlowManager.getTableName(NoteGroup.class) + "(`id`) ON UPDATE CASCADE ON DELETE CASCADE);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Note model) {
    // getColumnIndex returns -1 when the column is not in the cursor's projection. An absent or
    // NULL column sets primitives to 0 and objects to null, so stale values from a reused model do
    // not carry over.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getInt(index_id);
    } else {
      model.id = 0;
    }

    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }

    int index_originalCropPoint = cursor.getColumnIndex("originalCropPoint");
    if (index_originalCropPoint != -1 && !cursor.isNull(index_originalCropPoint)) {
      model.originalCropPoint = cursor.getString(index_originalCropPoint);
    } else {
      model.originalCropPoint = null;
    }

    int index_userCropPoint = cursor.getColumnIndex("userCropPoint");
    if (index_userCropPoint != -1 && !cursor.isNull(index_userCropPoint)) {
      model.userCropPoint = cursor.getString(index_userCropPoint);
    } else {
      model.userCropPoint = null;
    }

    int index_rotation = cursor.getColumnIndex("rotation");
    if (index_rotation != -1 && !cursor.isNull(index_rotation)) {
      model.rotation = cursor.getInt(index_rotation);
    } else {
      model.rotation = 0;
    }

    int index_filterName = cursor.getColumnIndex("filterName");
    if (index_filterName != -1 && !cursor.isNull(index_filterName)) {
      model.filterName = cursor.getString(index_filterName);
    } else {
      model.filterName = null;
    }

    int index_input_type = cursor.getColumnIndex("input_type");
    if (index_input_type != -1 && !cursor.isNull(index_input_type)) {
      model.input_type = cursor.getString(index_input_type);
    } else {
      model.input_type = null;
    }

    int index_createdAt = cursor.getColumnIndex("createdAt");
    if (index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      // The stored long is converted back to a Date by the same converter that wrote it.
      model.createdAt = dateConverter.getModelValue(Long.valueOf(cursor.getLong(index_createdAt)));
    } else {
      model.createdAt = null;
    }

    int index_noteGroupId = cursor.getColumnIndex("noteGroupId");
    if (index_noteGroupId != -1 && !cursor.isNull(index_noteGroupId)) {
      // Runs one extra SELECT on NoteGroup for each loaded row, matching on the stored id, and
      // wraps the result in a container.
      model.noteGroupContainer = new Select().from(NoteGroup.class)
          .where().and(NoteGroup_Table.id.eq(cursor.getInt(index_noteGroupId)))
          .queryModelContainer(new ForeignKeyContainer<NoteGroup>(NoteGroup.class));
    }
  }

  @Override
  public final boolean exists(Note model) {
    // An id of 0 or below is treated as unsaved without querying; otherwise it counts the rows
    // matching the primary key.
    return model.id > 0 && new Select(Method.count()).from(Note.class).where(getPrimaryConditionClause(model)).count() > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Note model) {
    // The primary key condition used by exists.
    return ConditionGroup.clause().and(Note_Table.id.eq(model.id));
  }

  @Override
  public final Note newInstance() {
    // A fresh Note with default field values.
    return new Note();
  }
}
