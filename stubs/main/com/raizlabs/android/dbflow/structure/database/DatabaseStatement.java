// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseStatement {
    void bindString(int index, String value);

    void bindNull(int index);

    void bindLong(int index, long value);
}
