// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.structure.Model;

public class IntProperty extends BaseProperty {
    public IntProperty(Class<? extends Model> table, String name) {
        super(table, name);
    }

    public Condition eq(int value) {
        return condition("=", value);
    }
}
