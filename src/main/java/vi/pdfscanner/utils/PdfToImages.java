/*
 * Runs as an AsyncTask. onPreExecute and onPostExecute report to the listener on the main thread,
 * while doInBackground loads the PDF, creates a note group, writes one JPEG and one note row per
 * page, and publishes the count of pages done. The file at pdfPath is used when it can be read,
 * else the Uri's stream. Any exception or OutOfMemoryError deletes the partly built group and
 * returns null, which the listener receives as onError.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.interfaces.ExtractImagesListener;
import vi.pdfscanner.main.Const;

/**
 * Renders every page of a PDF (opened with the password when given) to a JPEG and saves the
 * pages as a new document named after the PDF. Like the other imports it writes the original
 * images and marks the group unfinished, so the document screen builds the page images.
 */
public class PdfToImages extends AsyncTask<Void, Integer, NoteGroup> {
    /**
     * Render resolution: an A4 page of 8.27 x 11.69 inches comes out at about 1240 x 1754 pixels.
     */
    private static final float DPI = 150;

    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    private final String password;
    private final String pdfPath;
    private final Uri uri;
    private final ExtractImagesListener listener;

    public PdfToImages(Activity activity, String password, String pdfPath, Uri uri, ExtractImagesListener listener) {
        this.activity = activity;
        this.password = password;
        this.pdfPath = pdfPath;
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.extractionStarted();
    }

    @Override
    protected NoteGroup doInBackground(Void... voids) {
        // PDFBox on Android needs its resources initialised before a document is loaded.
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        String pass = password == null ? "" : password;
        NoteGroup noteGroup = null;
        try (PDDocument document = pdfPath != null && new File(pdfPath).canRead()
                ? PDDocument.load(new File(pdfPath), pass)
                : PDDocument.load(activity.getContentResolver().openInputStream(uri), pass)) {
            // A link names the PDF the user chose; the path may be the app's temporary copy.
            String name = displayName();
            // Without a display name, falls back to the file name or the Uri's last path segment.
            if (name == null) name = pdfPath != null ? new File(pdfPath).getName() : uri.getLastPathSegment();
            // Strips a trailing .pdf in any letter case: "Report.PDF" names the group "Report".
            noteGroup = DBManager.getInstance().createNoteGroup(name.replaceFirst("(?i)\\.pdf$", ""),
                    new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
            PDFRenderer renderer = new PDFRenderer(document);
            File folder = new File(Const.FOLDERS.CROP_IMAGE_PATH);
            folder.mkdirs();
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                Bitmap page = renderer.renderImageWithDPI(i, DPI);
                // The group id, page index and a timestamp keep names distinct across pages,
                // groups and imports.
                String fileName = Const.fileName + noteGroup.id + "_" + i + DateTimeUtils.getTimeStamp() + ".jpg";
                // The image is written under the originPath prefix, while the note stores the name
                // without it.
                try (OutputStream out = new FileOutputStream(new File(folder, Const.originPath + fileName))) {
                    page.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // Crop points derived from the page size are stored as Arrays.toString text in
                // both point columns.
                String points = Arrays.toString(SizeUtils.getFullImgCropPoints(page.getWidth(), page.getHeight()));
                // Recycled once written and measured, so only one page bitmap is held at a time.
                page.recycle();
                DBManager.getInstance().insertFastNote(noteGroup, fileName, "gallery", points, points, 0, "Original");
                publishProgress(i + 1);
            }
            DBManager.getInstance().updateNoteTask(noteGroup.id, 0);
            return DBManager.getInstance().getNoteGroup2(noteGroup.id);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            // noteGroup is set only after the group row exists, so a failure while loading the PDF
            // leaves nothing to delete.
            if (noteGroup != null) DBManager.getInstance().deleteNoteGroup(noteGroup.id);
            return null;
        }
    }

    /** The content link's display name, or null where the link gives none. */
    private String displayName() {
        // Only content Uris have a display name to query; a null or non-content Uri gives null.
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // A query that returns null or no rows gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(NoteGroup noteGroup) {
        if (noteGroup == null) listener.onError();
        else listener.onSuccess(noteGroup);
    }
}
