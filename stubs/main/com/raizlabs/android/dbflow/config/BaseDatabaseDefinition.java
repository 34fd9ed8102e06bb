// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDatabaseDefinition {
    /** Migrations by the version they lead to. */
    final Map<Integer, List<Migration>> a = new HashMap<>();
    final List<Class<? extends Model>> b = new ArrayList<>();
    final Map<Class<? extends Model>, ModelAdapter> c = new HashMap<>();
    final Map<String, Class<? extends Model>> d = new HashMap<>();
    final Map<Class<? extends Model>, ModelContainerAdapter> e = new HashMap<>();
    final DatabaseHelperListener i = new DatabaseHelperListener() {
        @Override
        public void onCreate(SQLiteDatabase database) {
            for (Class<? extends Model> table : b) {
                database.execSQL(c.get(table).getCreationQuery());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            onCreate(database);
            // Migrations run outside any transaction and get no onPostMigrate call in this stub;
            // DBFlow wraps them in a transaction and calls onPostMigrate after each migrate.
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                List<Migration> migrations = a.get(version);
                if (migrations == null) continue;
                for (Migration migration : migrations) {
                    migration.onPreMigrate();
                    migration.migrate(database);
                }
            }
        }
    };
    private OpenHelper helper;

    public abstract boolean isForeignKeysSupported();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract boolean backupEnabled();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public abstract boolean isInMemory();

    public abstract OpenHelper createHelper();

    synchronized SQLiteDatabase getWritableDatabase() {
        if (helper == null) helper = createHelper();
        return helper.getWritableDatabase();
    }
}
