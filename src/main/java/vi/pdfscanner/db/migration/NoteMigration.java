/*
 * Adds three TEXT columns to the Note table, originalCropPoint, userCropPoint and input_type, as a
 * DBFlow alter-table migration queued in onPreMigrate.
 */
package vi.pdfscanner.db.migration;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import vi.pdfscanner.db.models.Note;

public class NoteMigration extends AlterTableMigration<Note> {

    public NoteMigration() {
        super(Note.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        // Each column goes through the guarded addColumn, so a failure on one does not stop the
        // next from being queued.
        addColumn(SQLiteType.TEXT, "originalCropPoint");
        addColumn(SQLiteType.TEXT, "userCropPoint");
        addColumn(SQLiteType.TEXT, "input_type");
    }

    @Override
    public AlterTableMigration<Note> addColumn(@NonNull SQLiteType sqLiteType, @NonNull String columnName) {
        try {
            return super.addColumn(sqLiteType, columnName);
        } catch (Throwable t) {

        }
        return null;
    }

}
