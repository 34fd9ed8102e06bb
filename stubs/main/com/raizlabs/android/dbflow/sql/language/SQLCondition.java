// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLCondition {
    /** Appends the SQL with a ? for each value, and the values to args. */
    void appendTo(StringBuilder sql, List<Object> args);
}
