// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel implements Model {
    @SuppressWarnings("unchecked")
    @Override
    public void save() {
        ((ModelAdapter) FlowManager.getModelAdapter(getClass())).save(this);
    }
}
