// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/** Runs one adapter operation on each model in turn, on the calling thread. */
public abstract class ProcessModelTransaction<T extends Model> {
    private final ProcessModelInfo<T> info;

    ProcessModelTransaction(ProcessModelInfo<T> info) {
        this.info = info;
    }

    @SuppressWarnings("unchecked")
    public void onExecute() {
        // No database transaction wraps this loop, unlike DBFlow's.
        for (T model : info.models) {
            processModel((ModelAdapter<T>) FlowManager.getModelAdapter(model.getClass()), model);
        }
    }

    abstract void processModel(ModelAdapter<T> adapter, T model);
}
