/*
 * Registers a DBFlow alter-table migration on the NoteGroup table that queues no columns, since
 * onPreMigrate runs only the base setup.
 */
package vi.pdfscanner.db.migration;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import vi.pdfscanner.db.models.NoteGroup;

public class NoteGroupMigration6 extends AlterTableMigration<NoteGroup> {

    public NoteGroupMigration6() {
        super(NoteGroup.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
    }

    @Override
    public AlterTableMigration<NoteGroup> addColumn(@NonNull SQLiteType sqLiteType, @NonNull String columnName) {
        // As in the other migrations, a Throwable from the base addColumn is dropped and null is
        // returned instead of this migration.
        try {
            return super.addColumn(sqLiteType, columnName);
        } catch (Throwable t) {

        }
        return null;
    }
}
