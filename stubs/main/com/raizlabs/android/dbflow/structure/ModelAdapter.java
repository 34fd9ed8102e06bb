// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelAdapter<T extends Model> extends RowAdapter<T, T> {
    public abstract BaseProperty getProperty(String columnName);

    public abstract void updateAutoIncrement(T model, Number id);

    public abstract Number getAutoIncrementingId(T model);

    public abstract String getAutoIncrementingColumnName();

    public abstract String getInsertStatementQuery();

    public abstract String getCreationQuery();

    public abstract T newInstance();

    public T loadFromCursor(Cursor cursor) {
        T model = newInstance();
        loadFromCursor(cursor, model);
        return model;
    }

    public void save(T model) {
        if (exists(model)) {
            update(model);
        } else {
            insert(model);
        }
    }

    /** Lets SQLite assign the id and writes it back into the model. */
    public void insert(T model) {
        final SQLiteStatement statement = database().compileStatement(getInsertStatementQuery());
        try {
            bindToInsertStatement(new DatabaseStatement() {
                @Override
                public void bindString(int index, String value) {
                    statement.bindString(index, value);
                }

                @Override
                public void bindNull(int index) {
                    statement.bindNull(index);
                }

                @Override
                public void bindLong(int index, long value) {
                    statement.bindLong(index, value);
                }
            }, model, 0);
            updateAutoIncrement(model, statement.executeInsert());
        } finally {
            statement.close();
        }
    }

    public void update(T model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        StringBuilder where = new StringBuilder();
        List<Object> args = new ArrayList<>();
        getPrimaryConditionClause(model).appendTo(where, args);
        String[] whereArgs = new String[args.size()];
        for (int i = 0; i < whereArgs.length; i++) whereArgs[i] = String.valueOf(args.get(i));
        database().update(getTableName(), values, where.toString(), whereArgs);
    }

    public void delete(T model) {
        // This stub leaves the model's auto-increment id as it was; DBFlow resets it to 0 after a
        // delete.
        SQLite.delete(getModelClass()).where(getPrimaryConditionClause(model)).query();
    }

    private SQLiteDatabase database() {
        return FlowManager.getWritableDatabaseForTable(getModelClass());
    }
}
