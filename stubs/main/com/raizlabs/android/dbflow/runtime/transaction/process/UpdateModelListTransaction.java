// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class UpdateModelListTransaction<T extends Model> extends ProcessModelTransaction<T> {
    public UpdateModelListTransaction(ProcessModelInfo<T> info) {
        super(info);
    }

    @Override
    void processModel(ModelAdapter<T> adapter, T model) {
        adapter.update(model);
    }
}
