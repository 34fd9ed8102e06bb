package net.sourceforge.ralsario;

import android.os.Environment;

/**
 * Free-space gate for the tasks that write pages, PDFs and copies.
 */
public class StorageUtils {
    /** Below this much usable space a save is refused. */
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    /**
     * True with at least 50 MiB (52,428,800 bytes) usable on external storage.
     */
    public static boolean isFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_BYTES;
    }
}
