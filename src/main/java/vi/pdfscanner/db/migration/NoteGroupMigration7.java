/*
 * Adds an INTEGER isFinished column to the NoteGroup table as a DBFlow alter-table migration,
 * queuing it in onPreMigrate after the base setup has run.
 */
package vi.pdfscanner.db.migration;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import vi.pdfscanner.db.models.NoteGroup;

public class NoteGroupMigration7 extends AlterTableMigration<NoteGroup> {

    public NoteGroupMigration7() {
        super(NoteGroup.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(SQLiteType.INTEGER, "isFinished");
    }

    @Override
    public AlterTableMigration<NoteGroup> addColumn(@NonNull SQLiteType sqLiteType, @NonNull String columnName) {
        // If the base call throws, the Throwable is dropped and null is returned instead of this
        // migration, so the result cannot be chained.
        try {
            return super.addColumn(sqLiteType, columnName);
        } catch (Throwable t) {

        }
        return null;
    }
}
