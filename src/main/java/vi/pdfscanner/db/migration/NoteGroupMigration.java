/*
 * Adds an INTEGER lock column to the NoteGroup table as a DBFlow alter-table migration, queuing it
 * in onPreMigrate after the base setup has run.
 */
package vi.pdfscanner.db.migration;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import vi.pdfscanner.db.models.NoteGroup;

public class NoteGroupMigration extends AlterTableMigration<NoteGroup> {

    public NoteGroupMigration() {
        super(NoteGroup.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(SQLiteType.INTEGER, "lock");
    }

    @Override
    public AlterTableMigration<NoteGroup> addColumn(@NonNull SQLiteType sqLiteType, @NonNull String columnName) {
        // Any Throwable from the base call is dropped and null is returned, so the migration goes
        // on without that column.
        try {
            return super.addColumn(sqLiteType, columnName);
        } catch (Throwable t) {

        }
        return null;
    }
}
