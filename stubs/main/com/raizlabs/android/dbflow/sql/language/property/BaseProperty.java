// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.structure.Model;

/** A column of a table. */
public abstract class BaseProperty implements IProperty {
    private final String name;

    BaseProperty(Class<? extends Model> table, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(name);
    }

    Condition condition(String operator, Object value) {
        return new Condition(getQuery(), operator, value);
    }
}
