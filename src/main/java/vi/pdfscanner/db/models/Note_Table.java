/*
 * Static column descriptors for the Note table. They are used to build typed conditions such as
 * the id equality in Note_Adapter.getPrimaryConditionClause, and to look up a column by its name.
 */
package vi.pdfscanner.db.models;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * This is generated code. Please do not modify. Edit the model and re-run generation.
 */
public final class Note_Table {
  public static final IntProperty id = new IntProperty(Note.class, "id");

  public static final Property<String> name = new Property<>(Note.class, "name");

  public static final Property<String> originalCropPoint = new Property<>(Note.class, "originalCropPoint");

  public static final Property<String> userCropPoint = new Property<>(Note.class, "userCropPoint");

  public static final IntProperty rotation = new IntProperty(Note.class, "rotation");

  public static final Property<String> filterName = new Property<>(Note.class, "filterName");

  public static final Property<String> input_type = new Property<>(Note.class, "input_type");

  public static final Property<Date> createdAt = new Property<>(Note.class, "createdAt");

  /**
   * Holds the raw foreign key column as an Integer, not the related NoteGroup.
   */
  public static final Property<Integer> noteGroupId = new Property<>(Note.class, "noteGroupId");

  /**
   * Note_Adapter.getProperty delegates here. quoteIfNeeded adds backquotes, so "id" and "`id`"
   * both resolve to the id property. A name that is not one of the nine columns, such as "title",
   * throws IllegalArgumentException.
   */
  public static BaseProperty getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":
        return id;
      case "`name`":
        return name;
      case "`originalCropPoint`":
        return originalCropPoint;
      case "`userCropPoint`":
        return userCropPoint;
      case "`rotation`":
        return rotation;
      case "`filterName`":
        return filterName;
      case "`input_type`":
        return input_type;
      case "`createdAt`":
        return createdAt;
      case "`noteGroupId`":
        return noteGroupId;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
