// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.container;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.HashMap;
import java.util.Map;

public class ForeignKeyContainer<T extends Model> implements ModelContainer<T, Map<String, Object>> {
    private final Class<T> table;
    private final Map<String, Object> data = new HashMap<>();

    public ForeignKeyContainer(Class<T> table) {
        this.table = table;
    }

    @Override
    public String getStringValue(String column) {
        Object value = data.get(column);
        return value == null ? null : value.toString();
    }

    @Override
    public int getIntValue(String column) {
        Integer value = getIntegerValue(column);
        return value == null ? 0 : value;
    }

    public Integer getIntegerValue(String column) {
        Object value = data.get(column);
        return value == null ? null : ((Number) value).intValue();
    }

    @Override
    public void put(String column, Object value) {
        data.put(column, value);
    }

    public void put(BaseProperty property, Object value) {
        data.put(property.getName(), value);
    }

    @Override
    public void putDefault(String column) {
        Class<?> type = FlowManager.getContainerAdapter(table).a.get(column);
        data.put(column, type != null && type.isPrimitive() ? (Object) 0 : null);
    }
}
