// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.Model;

public class Select {
    private final String columns;

    /** No properties selects every column. */
    public Select(IProperty... properties) {
        StringBuilder sql = new StringBuilder();
        for (IProperty property : properties) {
            sql.append(sql.length() > 0 ? "," : "").append(property.getQuery());
        }
        columns = sql.length() > 0 ? sql.toString() : "*";
    }

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, "SELECT " + columns + " FROM");
    }
}
