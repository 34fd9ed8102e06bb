/*
 * Holds one typed query property per NoteGroup column and maps a column name to its property.
 * NoteGroup_Adapter passes getProperty lookups here, and both adapters build their primary-key
 * clause from id. INTEGER columns get IntProperty and TEXT columns get a String Property.
 */
package vi.pdfscanner.db.models;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * This is generated code. Please do not modify
 */
public final class NoteGroup_Table {
  public static final IntProperty id = new IntProperty(NoteGroup.class, "id");

  public static final Property<String> name = new Property<String>(NoteGroup.class, "name");

  public static final Property<String> type = new Property<String>(NoteGroup.class, "type");

  public static final Property<String> pdfPath = new Property<String>(NoteGroup.class, "pdfPath");

  public static final IntProperty numOfImagesInPDF = new IntProperty(NoteGroup.class, "numOfImagesInPDF");

  public static final Property<String> dirDate = new Property<String>(NoteGroup.class, "dirDate");

  public static final Property<String> dirOriginDate = new Property<String>(NoteGroup.class, "dirOriginDate");

  public static final IntProperty lock = new IntProperty(NoteGroup.class, "lock");

  public static final IntProperty isFinished = new IntProperty(NoteGroup.class, "isFinished");

  /**
   * quoteIfNeeded lets both "id" and "`id`" match the backtick-quoted cases. Any name that is not
   * one of the nine columns throws IllegalArgumentException instead of returning null.
   */
  public static BaseProperty getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`type`": {
        return type;
      }
      case "`pdfPath`": {
        return pdfPath;
      }
      case "`numOfImagesInPDF`": {
        return numOfImagesInPDF;
      }
      case "`dirDate`": {
        return dirDate;
      }
      case "`dirOriginDate`": {
        return dirOriginDate;
      }
      case "`lock`": {
        return lock;
      }
      case "`isFinished`": {
        return isFinished;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
