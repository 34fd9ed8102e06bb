/*
 * Moves each note's files from the legacy storage tree into the new one while showing progress,
 * then opens HomeActivity on success or shows a failure dialog. onCreate binds the views and
 * checks permissions; the migration starts only once every permission from PermissionHelper is
 * granted, either at once or after a request or activity result. startMigration hands migrateNotes
 * to the rc chain, and migrateNotes records its outcome in the shared status field. The callback
 * reads that field through getStatus to choose between the home screen and the dialog.
 */
package vi.pdfscanner.activity.migration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivevo.document.scanner.R;

import config.AppConfig;

import database.NoteDatabase;

import files.NoteFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rc.b_2;

import storage.StorageSpace;

import utils.DialogHelper;
import utils.DirectoryHelper;
import utils.FileCopyHelper;
import utils.PermissionHelper;
import utils.PreferenceHelper;

import vi.pdfscanner.activity.notegroup.HomeActivity;
import vi.pdfscanner.db.models.Note;

public class MigrationActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Starts empty; migrateNotes sets it to "freeSpace" or "success", and any value other than
     * "success" leads to the failure dialog.
     */
    public String status = "";

    public final void bindViews() {
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.tv_progress);
    }

    /**
     * Returns true as soon as one listed permission is not granted; below API 23, or with a null
     * context or array, it returns false, so the migration starts at once.
     */
    public final boolean needsPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The value is the percentage worked out in migrateNotes and is shown both on the bar and in
     * the message text.
     */
    public final void showProgress(int value) {
        progressBar.setProgress(value);

        String progressText = "Preparing data (" + value +
                "%), please do not close this app or switch to another app";

        this.progressText.setText(progressText);
    }

    public final void startMigration() {

        // The empty string is passed into the chain, and migrateNotes receives it as its unused
        // argument.
        rc.b_2.i("")
                .d(this::migrateNotes)
                .m(gd.a_2.a())
                .j(tc.a_2.a())
                .a(new rc.d_2<String>() {

                    @Override
                    public void b(uc.b_2 disposable) {

                    }

                    @Override
                    public void c(String migrationStatus) {

                    }

                    @Override
                    public void a() {
                        // Only "success" leads to the home screen; a "freeSpace" result or a
                        // status never set ends in the failure dialog.
                        if (getStatus(MigrationActivity.this).equals("success")) {
                            // False is stored under the "migration" key before switching screens.
                            new PreferenceHelper(MigrationActivity.this)
                                    .put("migration", Boolean.FALSE);

                            startActivity(new Intent(MigrationActivity.this,
                                    HomeActivity.class));

                            // Finishing removes this screen from the back stack, so back from
                            // HomeActivity does not return here.
                            finish();
                        } else {
                            DialogHelper.getInstance().showMigrationFailedDialog(MigrationActivity.this,
                                    (dialog, which) -> {

                                        dialog.dismiss();

                                        MigrationActivity.this.finish();
                                    });
                        }
                    }

                    @Override
                    public void d(Throwable e) {
                        // An error is printed and the failure dialog is shown, after which the
                        // activity finishes.
                        e.printStackTrace();

                        DialogHelper.getInstance().showMigrationFailedDialog(MigrationActivity.this,
                                (dialog, which) -> {

                                    dialog.dismiss();

                                    MigrationActivity.this.finish();
                                });
                    }
                });
    }

    // Moves every note's files from the legacy location to the new one,
    // unless they need at least as much space as is free.
    private rc.c_2<String> migrateNotes(String value) throws Exception {

        File oldDir = new File(AppConfig.Paths.legacyRootDir);
        File rootDir = new File(AppConfig.Paths.rootDir);

        if (!rootDir.exists()) {
            // The whole legacy root is renamed only when the new root does not exist yet; the
            // result of renameTo is not checked.
            oldDir.renameTo(rootDir);
        }

        List<Note> notes = NoteDatabase.getInstance().getAllNotes();

        // Both lists stay the same length: every existing old file adds its new path at the same
        // index, so index i pairs a source with its target.
        List<File> oldFilesList = new ArrayList<>();
        List<File> newFilesList = new ArrayList<>();

        // Sums the lengths of the old files that exist; e.g. a 2 MB image and a 1 MB pdf give
        // 3145728 bytes.
        long totalFileSize = 0;

        for (int i = 0; i < notes.size(); i++) {

            Note note = notes.get(i);

            File oldImageFile = NoteFiles.getOldImageFile(note.name);
            File oldImageThumbnail = NoteFiles.getOldImageThumbnail(note.name);
            File oldPdfFile = NoteFiles.getOldPdfFile(note.name);
            File oldTextFile = NoteFiles.getOldTextFile(note.name);
            // Unlike the other four, this lookup gets the note name with ".txt" appended.
            File oldTxtFile = NoteFiles.getOldTxtFile(note.name + ".txt");

            File newImageFile = NoteFiles.getNewImageFile(note.name);
            File newImageThumbnail = NoteFiles.getNewImageThumbnail(note.name);
            File newPdfFile = NoteFiles.getNewPdfFile(note.name);
            File newTextFile = NoteFiles.getNewTextFile(note.name);
            File newTxtFile = NoteFiles.getNewTxtFile(note.name + ".txt");

            // A null or missing old file is skipped, so it adds nothing to either list or to the
            // total.
            if (oldImageFile != null && oldImageFile.exists()) {
                oldFilesList.add(oldImageFile);
                newFilesList.add(newImageFile);

                totalFileSize += oldImageFile.length();
            }

            if (oldImageThumbnail != null && oldImageThumbnail.exists()) {
                oldFilesList.add(oldImageThumbnail);
                newFilesList.add(newImageThumbnail);

                totalFileSize += oldImageThumbnail.length();
            }

            if (oldPdfFile != null && oldPdfFile.exists()) {
                oldFilesList.add(oldPdfFile);
                newFilesList.add(newPdfFile);

                totalFileSize += oldPdfFile.length();
            }

            if (oldTextFile != null && oldTextFile.exists()) {
                oldFilesList.add(oldTextFile);
                newFilesList.add(newTextFile);

                totalFileSize += oldTextFile.length();
            }

            if (oldTxtFile != null && oldTxtFile.exists()) {
                oldFilesList.add(oldTxtFile);
                newFilesList.add(newTxtFile);

                totalFileSize += oldTxtFile.length();
            }
        }

        if (totalFileSize >= StorageSpace.getAvailableBytes()) {
            status = "freeSpace";
            // Returns before any file is copied or deleted, so the legacy files stay where they
            // are.
            return b_2.h(new ArrayList<>());
        }

        int size = oldFilesList.size();

        for (int i = 0; i < size; i++) {
            File oldFile = oldFilesList.get(i);
            File newFile = newFilesList.get(i);

            File parent = newFile.getParentFile();

            // A target with no parent directory is skipped: it is not copied, its old file is not
            // deleted and no progress is shown.
            if (parent != null) {

                // The parent directories are created first so the copy has a place to write.
                DirectoryHelper.ensureExists(parent);

                FileCopyHelper.copy(oldFile, newFile);

                // The old file is deleted only after copy returns; if copy throws, the method ends
                // there and method d of the chain shows the failure dialog.
                oldFile.delete();

                // Integer percent of the files finished before this one: with 4 files the bar
                // shows 0, 25, 50 and 75, never 100.
                int finalI = (i * 100) / size;

                // Views may only be changed on the main thread, so the update is posted through
                // runOnUiThread.
                runOnUiThread(() -> {
                    showProgress(finalI);
                });
            }
        }

        // Reached only when the whole loop runs without an exception.
        status = "success";

        return b_2.h(new ArrayList<>());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_migration);

        bindViews();

        // Request code 1 is the one onRequestPermissionsResult handles.
        if (needsPermission(this, PermissionHelper.getPermissions())) {
            requestPermissions(PermissionHelper.getPermissions(), 1);
        } else {
            startMigration();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {

            // Only the first permission in the result is checked; an empty result array asks
            // again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startMigration();

            } else if (grantResults.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {

                // The user has denied the permission and will not be shown a rationale, so asking
                // again is replaced by the settings dialog.
                DialogHelper.getInstance().showPermissionSettingsDialog(this);
            } else {

                requestPermissions(PermissionHelper.getPermissions(), 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any activity result, whatever its codes, repeats the permission check and starts the
        // migration once everything is granted.
        if (needsPermission(this, PermissionHelper.getPermissions())) {
            requestPermissions(PermissionHelper.getPermissions(), 1);
        } else {
            startMigration();
        }

    }

    /**
     * Lets the callback in startMigration read the status that migrateNotes wrote.
     */
    public static String getStatus(MigrationActivity activity) {
        return activity.status;
    }

    /**
     * Left empty so the back button cannot leave the screen while it is open.
     */
    @Override
    public void onBackPressed() {
    }
}
