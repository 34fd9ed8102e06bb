// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHolder {
    private final Map<Class<?>, TypeConverter> converters = new HashMap<>();
    private final Map<Class<?>, BaseDatabaseDefinition> databases = new HashMap<>();

    DatabaseHolder() {
        // Only Date gets a converter here; DBFlow also registers default converters, such as those
        // for Boolean and Calendar.
        converters.put(Date.class, new DateConverter());
    }

    public TypeConverter getTypeConverterForClass(Class<?> type) {
        return converters.get(type);
    }

    public void putDatabaseForTable(Class<? extends Model> table, BaseDatabaseDefinition database) {
        databases.put(table, database);
    }

    BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databases.get(table);
    }
}
