// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

/** What the generated adapters of a table class T write for a row held in R (the model or a container). */
public abstract class RowAdapter<T extends Model, R> {
    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract void bindToInsertValues(ContentValues values, R row);

    public abstract void bindToContentValues(ContentValues values, R row);

    public abstract void bindToInsertStatement(DatabaseStatement statement, R row, int start);

    public abstract void bindToStatement(DatabaseStatement statement, R row);

    public abstract void loadFromCursor(Cursor cursor, R row);

    public abstract boolean exists(R row);

    public abstract ConditionGroup getPrimaryConditionClause(R row);
}
