// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;

public class FlowManager {
    private static Context context;
    private static DatabaseHolder holder;

    /** Builds the app's one database definition; its file opens on first use. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        holder = new DatabaseHolder();
        new PDFScannerDatabasePDFScannerDatabase_Database(holder);
    }

    public static Context getContext() {
        // This stub returns null before init; DBFlow throws IllegalStateException instead.
        return context;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Model> ModelAdapter<T> getModelAdapter(Class<T> table) {
        // In this stub, a table with no registered database ends in a NullPointerException; DBFlow
        // throws InvalidDBConfiguration instead.
        return (ModelAdapter<T>) holder.getDatabaseForTable(table).c.get(table);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Model> ModelContainerAdapter<T> getContainerAdapter(Class<T> table) {
        return (ModelContainerAdapter<T>) holder.getDatabaseForTable(table).e.get(table);
    }

    public static String getTableName(Class<? extends Model> table) {
        return getModelAdapter(table).getTableName();
    }

    public static TypeConverter getTypeConverterForClass(Class<?> type) {
        return holder.getTypeConverterForClass(type);
    }

    public static SQLiteDatabase getWritableDatabaseForTable(Class<?> table) {
        return holder.getDatabaseForTable(table).getWritableDatabase();
    }
}
