/*
 * Declares the DBFlow database name and schema version that the annotation registers.
 */
package vi.pdfscanner.db;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = PDFScannerDatabase.NAME, version = PDFScannerDatabase.VERSION)
public class PDFScannerDatabase {

    public static final String NAME = "PDFScannerDatabase";

    public static final int VERSION = 7;
}
