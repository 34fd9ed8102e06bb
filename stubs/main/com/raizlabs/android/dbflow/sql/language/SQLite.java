// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.Model;

public class SQLite {
    public static Select select(IProperty... properties) {
        return new Select(properties);
    }

    public static <T extends Model> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }

    public static <T extends Model> From<T> delete(Class<T> table) {
        return new From<>(table, "DELETE FROM");
    }
}
