// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** "column operator ?" with its value bound as a parameter; in SET it is the assignment. */
public class Condition implements SQLCondition {
    private final String column;
    private final String operator;
    private final Object value;

    public Condition(String column, String operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    @Override
    public void appendTo(StringBuilder sql, List<Object> args) {
        // Binds the value; DBFlow writes it into the SQL.
        sql.append(column).append(operator).append('?');
        args.add(value);
    }
}
