// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<D, M> {
    public abstract D getDBValue(M model);

    public abstract M getModelValue(D data);
}
