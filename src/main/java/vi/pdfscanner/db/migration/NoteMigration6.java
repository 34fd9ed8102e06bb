/*
 * Adds an INTEGER rotation column and a TEXT filterName column to the Note table as a DBFlow
 * alter-table migration queued in onPreMigrate.
 */
package vi.pdfscanner.db.migration;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import vi.pdfscanner.db.models.Note;

public class NoteMigration6 extends AlterTableMigration<Note> {

    public NoteMigration6() {
        super(Note.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(SQLiteType.INTEGER, "rotation");
        addColumn(SQLiteType.TEXT, "filterName");
    }

    @Override
    public AlterTableMigration<Note> addColumn(@NonNull SQLiteType sqLiteType, @NonNull String columnName) {
        // Any Throwable is dropped and null is returned, so filterName is still queued if adding
        // rotation fails.
        try {
            return super.addColumn(sqLiteType, columnName);
        } catch (Throwable t) {

        }
        return null;
    }

}
