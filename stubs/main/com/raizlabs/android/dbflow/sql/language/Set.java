// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.List;

public class Set<T extends Model> {
    private final Class<T> table;
    private final StringBuilder head = new StringBuilder("UPDATE ");
    private final List<Object> args = new ArrayList<>();

    Set(Class<T> table, SQLCondition... assignments) {
        this.table = table;
        head.append(FlowManager.getTableName(table)).append(" SET ");
        for (int i = 0; i < assignments.length; i++) {
            if (i > 0) head.append(',');
            assignments[i].appendTo(head, args);
        }
    }

    public Where<T> where(SQLCondition... conditions) {
        return new Where<>(table, head.toString(), args, conditions);
    }

    /** Updates every row. */
    public void query() {
        where().query();
    }
}
