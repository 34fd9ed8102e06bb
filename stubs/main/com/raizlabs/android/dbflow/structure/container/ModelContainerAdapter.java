// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.container;

import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.RowAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class ModelContainerAdapter<T extends Model> extends RowAdapter<T, ModelContainer<T, ?>> {
    /** Java type of each column. */
    protected final Map<String, Class> a = new HashMap<>();

    public abstract T toModel(ModelContainer<T, ?> container);

    public abstract ForeignKeyContainer<T> toForeignKeyContainer(T model);
}
