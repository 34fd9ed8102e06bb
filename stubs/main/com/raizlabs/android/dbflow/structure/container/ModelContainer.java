// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.container;

/** Column values of a row of table T, held by name in D. */
public interface ModelContainer<T, D> {
    String getStringValue(String column);

    /** 0 when the column has no value. */
    int getIntValue(String column);

    void put(String column, Object value);

    /** Puts the default of the column's Java type: 0 for a primitive, else null. */
    void putDefault(String column);
}
