// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.List;

public class From<T extends Model> {
    private final Class<T> table;
    private final String head;

    From(Class<T> table, String verb) {
        this.table = table;
        this.head = verb + " " + FlowManager.getTableName(table);
    }

    public Where<T> where(SQLCondition... conditions) {
        return new Where<>(table, head, new ArrayList<>(), conditions);
    }

    public List<T> queryList() {
        return where().queryList();
    }
}
