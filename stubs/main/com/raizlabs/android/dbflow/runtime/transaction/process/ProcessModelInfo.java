// Stand-in for DBFlow (com.raizlabs.android.dbflow), which is not served: a small runtime on android.database.sqlite.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import java.util.Collection;

public class ProcessModelInfo<T> {
    final Collection<T> models;

    private ProcessModelInfo(Collection<T> models) {
        this.models = models;
    }

    public static <T> ProcessModelInfo<T> withModels(Collection<T> models) {
        return new ProcessModelInfo<>(models);
    }
}
