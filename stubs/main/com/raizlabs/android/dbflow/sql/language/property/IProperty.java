// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language.property;

/** A result column of a SELECT. */
public interface IProperty {
    String getQuery();
}
