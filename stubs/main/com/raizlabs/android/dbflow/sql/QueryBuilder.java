// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    /** Wraps a name in backticks unless it already is. */
    public static String quoteIfNeeded(String name) {
        // A null name throws here; DBFlow's quoteIfNeeded returns null unchanged.
        return name.startsWith("`") ? name : "`" + name + "`";
    }
}
