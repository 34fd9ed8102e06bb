// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;

import java.util.ArrayList;
import java.util.List;

/** A statement on the table of T with its WHERE conditions; every value is bound as a parameter. */
public class Where<T extends Model> {
    private final Class<T> table;
    private final String head;
    private final List<Object> headArgs;
    private final ConditionGroup group = new ConditionGroup();

    Where(Class<T> table, String head, List<Object> headArgs, SQLCondition... conditions) {
        this.table = table;
        this.head = head;
        this.headArgs = headArgs;
        for (SQLCondition condition : conditions) group.and(condition);
    }

    public Where<T> and(SQLCondition condition) {
        group.and(condition);
        return this;
    }

    public Where<T> or(SQLCondition condition) {
        group.or(condition);
        return this;
    }

    /** Rows in table order. */
    public List<T> queryList() {
        return load("");
    }

    /** The first row, or null when there is none. */
    public T querySingle() {
        List<T> rows = load(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The number the query selects, as in SELECT COUNT(*). */
    public long count() {
        Cursor cursor = cursor("");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Fills the container from the first row, if there is one. */
    public <C extends ModelContainer<T, ?>> C queryModelContainer(C container) {
        Cursor cursor = cursor(" LIMIT 1");
        try {
            if (cursor.moveToFirst()) FlowManager.getContainerAdapter(table).loadFromCursor(cursor, container);
        } finally {
            cursor.close();
        }
        return container;
    }

    /** Runs an UPDATE or DELETE. */
    public void query() {
        List<Object> args = new ArrayList<>();
        SQLiteStatement statement = database().compileStatement(sql(args));
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private List<T> load(String suffix) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> rows = new ArrayList<>();
        Cursor cursor = cursor(suffix);
        try {
            while (cursor.moveToNext()) rows.add(adapter.loadFromCursor(cursor));
        } finally {
            cursor.close();
        }
        return rows;
    }

    private Cursor cursor(String suffix) {
        final List<Object> args = new ArrayList<>();
        String sql = sql(args) + suffix;
        return database().rawQueryWithFactory((db, driver, editTable, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private String sql(List<Object> args) {
        args.addAll(headArgs);
        StringBuilder sql = new StringBuilder(head);
        if (!group.isEmpty()) {
            sql.append(" WHERE ");
            group.appendTo(sql, args);
        }
        return sql.toString();
    }

    @SuppressWarnings("unchecked")
    private static void bind(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            TypeConverter converter = value == null ? null : FlowManager.getTypeConverterForClass(value.getClass());
            if (converter != null) value = converter.getDBValue(value);
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Number) {
                // Fractions are cut to a whole number here; DBFlow writes numbers into the SQL
                // unchanged.
                program.bindLong(i + 1, ((Number) value).longValue());
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }

    private SQLiteDatabase database() {
        return FlowManager.getWritableDatabaseForTable(table);
    }
}
