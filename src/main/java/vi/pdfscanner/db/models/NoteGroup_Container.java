/*
 * Does the same row mapping as NoteGroup_Adapter, but reads and writes a ModelContainer instead of
 * NoteGroup fields. A ModelContainer is a key-value holder addressed by column name. The
 * constructor pairs each column name with its Java type. The bind methods read values by name, in
 * the same order and positions as the adapter's statements. loadFromCursor fills the container
 * from a row, and toModel copies the container into a new NoteGroup. Rows are found by the id
 * entry, using the same equality clause as the adapter, and no note-handling overrides appear
 * here.
 */
package vi.pdfscanner.db.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

/**
 * This is generated code. Please do not modify
 */
public final class NoteGroup_Container extends ModelContainerAdapter<NoteGroup> {
  /**
   * Pairs nine names, one per table column, with Java types: int for the four INTEGER columns and
   * String for the five TEXT ones.
   */
  public NoteGroup_Container(DatabaseHolder holder) {
    super();
    a.put("id", int.class);
    a.put("name", String.class);
    a.put("type", String.class);
    a.put("pdfPath", String.class);
    a.put("numOfImagesInPDF", int.class);
    a.put("dirDate", String.class);
    a.put("dirOriginDate", String.class);
    a.put("lock", int.class);
    a.put("isFinished", int.class);
  }

  @Override
  public final Class<NoteGroup> getModelClass() {
    return NoteGroup.class;
  }

  @Override
  public final String getTableName() {
    return "`NoteGroup`";
  }

  /**
   * Writes the same eight columns as the insert statement and skips id so SQLite assigns it. Each
   * string is read into a local once, so the null check and the write use the same value.
   */
  @Override
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<NoteGroup, ?> model) {
    String name = model.getStringValue("name");
    if (name != null) {
      values.put("`name`", name);
    } else {
      values.putNull("`name`");
    }

    String type = model.getStringValue("type");
    if (type != null) {
      values.put("`type`", type);
    } else {
      values.putNull("`type`");
    }

    String pdfPath = model.getStringValue("pdfPath");
    if (pdfPath != null) {
      values.put("`pdfPath`", pdfPath);
    } else {
      values.putNull("`pdfPath`");
    }

    values.put("`numOfImagesInPDF`", model.getIntValue("numOfImagesInPDF"));

    String dirDate = model.getStringValue("dirDate");
    if (dirDate != null) {
      values.put("`dirDate`", dirDate);
    } else {
      values.putNull("`dirDate`");
    }

    String dirOriginDate = model.getStringValue("dirOriginDate");
    if (dirOriginDate != null) {
      values.put("`dirOriginDate`", dirOriginDate);
    } else {
      values.putNull("`dirOriginDate`");
    }

    values.put("`lock`", model.getIntValue("lock"));

    values.put("`isFinished`", model.getIntValue("isFinished"));
  }

  /**
   * Writes id first, then delegates the eight insert columns.
   */
  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<NoteGroup, ?> model) {
    values.put("`id`", model.getIntValue("id"));
    bindToInsertValues(values, model);
  }

  /**
   * Uses positions start+1 to start+8 in the same order as
   * NoteGroup_Adapter.bindToInsertStatement, so either binder fits the adapter's eight-placeholder
   * insert query.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<NoteGroup, ?> model, int start) {
    String name = model.getStringValue("name");
    if (name != null) {
      statement.bindString(start + 1, name);
    } else {
      statement.bindNull(start + 1);
    }

    String type = model.getStringValue("type");
    if (type != null) {
      statement.bindString(start + 2, type);
    } else {
      statement.bindNull(start + 2);
    }

    String pdfPath = model.getStringValue("pdfPath");
    if (pdfPath != null) {
      statement.bindString(start + 3, pdfPath);
    } else {
      statement.bindNull(start + 3);
    }

    statement.bindLong(start + 4, model.getIntValue("numOfImagesInPDF"));

    String dirDate = model.getStringValue("dirDate");
    if (dirDate != null) {
      statement.bindString(start + 5, dirDate);
    } else {
      statement.bindNull(start + 5);
    }

    String dirOriginDate = model.getStringValue("dirOriginDate");
    if (dirOriginDate != null) {
      statement.bindString(start + 6, dirOriginDate);
    } else {
      statement.bindNull(start + 6);
    }

    statement.bindLong(start + 7, model.getIntValue("lock"));

    statement.bindLong(start + 8, model.getIntValue("isFinished"));
  }

  /**
   * Binds id at 1 and the other columns at 2 through 9, matching the nine-placeholder compiled
   * query.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<NoteGroup, ?> model) {
    statement.bindLong(1, model.getIntValue("id"));
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Follows the adapter's rule: an id entry of 0 or less reports false without running the COUNT
   * query.
   */
  @Override
  public final boolean exists(ModelContainer<NoteGroup, ?> model) {
    return model.getIntValue("id") > 0 && new Select(Method.count()).from(NoteGroup.class).where(getPrimaryConditionClause(model)).count() > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(ModelContainer<NoteGroup, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(NoteGroup_Table.id.eq(model.getIntValue("id")));
    return clause;
  }

  /**
   * Builds a fresh NoteGroup from the container's entries. Only the nine column fields are set, so
   * notes keep whatever a new NoteGroup starts with.
   */
  @Override
  public final NoteGroup toModel(ModelContainer<NoteGroup, ?> model) {
    NoteGroup noteGroup = new NoteGroup();
    noteGroup.id = model.getIntValue("id");
    noteGroup.name = model.getStringValue("name");
    noteGroup.type = model.getStringValue("type");
    noteGroup.pdfPath = model.getStringValue("pdfPath");
    noteGroup.numOfImagesInPDF = model.getIntValue("numOfImagesInPDF");
    noteGroup.dirDate = model.getStringValue("dirDate");
    noteGroup.dirOriginDate = model.getStringValue("dirOriginDate");
    noteGroup.lock = model.getIntValue("lock");
    noteGroup.isFinished = model.getIntValue("isFinished");
    return noteGroup;
  }

  /**
   * For a column that is absent from the cursor or NULL, putDefault is called for that key instead
   * of leaving an earlier value in place. Otherwise the cursor value is stored under the unquoted
   * column name.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, ModelContainer<NoteGroup, ?> model) {
    int index;
    index = cursor.getColumnIndex("id");
    if (index != -1 && !cursor.isNull(index)) {
      model.put("id", cursor.getInt(index));
    } else {
      model.putDefault("id");
    }

    index = cursor.getColumnIndex("name");
    if (index != -1 && !cursor.isNull(index)) {
      model.put("name", cursor.getString(index));
    } else {
      model.putDefault("name");
    }

    index = cursor.getColumnIndex("type");
    if (index != -1 && !cursor.isNull(index)) {
      model.put("type", cursor.getString(index));
    } else {
      model.putDefault("type");
    }

    index = cursor.getColumnIndex("pdfPath");
    if (index != -1 && !cursor.isNull(index)) {
      model.put("pdfPath", cursor.getString(index));
    } else {
      model.putDefault("pdfPath");
    }

    index = cursor.getColumnIndex("numOfImagesInPDF");
    if (index != -1 && !cursor.isNull(index)) {
      model.put("numOfImagesInPDF", cursor.getInt(index));
    } else {
      model.putDefault("numOfImagesInPDF");
    }

    index = cursor.getColumnIndex("dirDate");
    if (index != -1 && !cursor.isNull(index)) {
      model.put("dirDate", cursor.getString(index));
    } else {
      model.putDefault("dirDate");
    }

    index = cursor.getColumnIndex("dirOriginDate");
    if (index != -1 && !cursor.isNull(index)) {
      model.put("dirOriginDate", cursor.getString(index));
    } else {
      model.putDefault("dirOriginDate");
    }

    index = cursor.getColumnIndex("lock");
    if (index != -1 && !cursor.isNull(index)) {
      model.put("lock", cursor.getInt(index));
    } else {
      model.putDefault("lock");
    }

    index = cursor.getColumnIndex("isFinished");
    if (index != -1 && !cursor.isNull(index)) {
      model.put("isFinished", cursor.getInt(index));
    } else {
      model.putDefault("isFinished");
    }
  }

  /**
   * Only id is put into the container, since id is the table's whole primary key.
   */
  @Override
  public final ForeignKeyContainer<NoteGroup> toForeignKeyContainer(NoteGroup model) {
    ForeignKeyContainer<NoteGroup> foreignKeyContainer = new ForeignKeyContainer<NoteGroup>(NoteGroup.class);
    foreignKeyContainer.put(NoteGroup_Table.id, model.id);
    return foreignKeyContainer;
  }
}
