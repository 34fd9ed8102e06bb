// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.config.BaseDatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

/** Opens "<name>.db" at the definition's version; creation and upgrades go to the listener. */
public class FlowSQLiteOpenHelper extends SQLiteOpenHelper implements OpenHelper {
    private final boolean foreignKeys;
    private final DatabaseHelperListener listener;

    public FlowSQLiteOpenHelper(BaseDatabaseDefinition definition, DatabaseHelperListener listener) {
        super(FlowManager.getContext(), definition.isInMemory() ? null : definition.getDatabaseName() + ".db",
                null, definition.getDatabaseVersion());
        this.foreignKeys = definition.isForeignKeysSupported();
        this.listener = listener;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(foreignKeys);
    }

    /**
     * Here creation and upgrades only call the listener; DBFlow's own helper also creates the
     * tables and views and runs migrations itself.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        listener.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        listener.onUpgrade(db, oldVersion, newVersion);
    }
}
