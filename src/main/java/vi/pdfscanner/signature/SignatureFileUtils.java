/*
 * Finds PNG files in the ".temp" folder under the app's private files directory, oldest first, and
 * maps a file path to a MediaStore content URI. The URI lookup queries the external files table by
 * path, builds a URI from the row id it finds, and inserts a new row when none matches.
 */
package vi.pdfscanner.signature;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SignatureFileUtils {

    private Context _context;
    /**
     * Extensions are lower-cased before this check, so "PNG" matches as well.
     */
    private List<String> FILE_EXTN = Collections.singletonList("png");

    SignatureFileUtils(Context context) {
        _context = context;
    }

    ArrayList<String> listSupportedFiles() {
        ArrayList<String> list = new ArrayList<>();

        File baseDir = _context.getFilesDir();
        File dir = new File(baseDir, "/.temp");
        File[] files = dir.listFiles();
        if (files != null) {
            // Returns only the sign of the long difference, so large gaps cannot overflow an int;
            // files sort oldest first.
            Arrays.sort(files, (file1, file2) -> {
                long k = file1.lastModified() - file2.lastModified();
                if (k > 0) {
                    return 1;
                } else if (k == 0) {
                    return 0;
                } else {
                    return -1;
                }
            });
            if (files.length > 0) {
                for (File f : files) {
                    String file_absolute_path = f.getAbsolutePath();
                    if (IsSupportedFile(file_absolute_path)) {
                        list.add(file_absolute_path);
                    }
                }
            } else {
                // An empty folder is logged; a missing folder, where listFiles gives null, returns
                // the empty list silently.
                Log.e("NullDirectory", "NullDirectory");
            }
        }
        return list;
    }

    private boolean IsSupportedFile(String filePath) {
        // Takes the text after the last dot; a path with no dot uses the whole path and so does
        // not match.
        String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
        return (FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())));
    }

    public static Uri getContentUriForImageFromMediaStore(Context context, String filePath) {
        ContentResolver cr = context.getContentResolver();

        Uri contentUri = MediaStore.Files.getContentUri("external");

        String[] projection = new String[]{MediaStore.MediaColumns._ID};
        String selection = MediaStore.MediaColumns.DATA + " = ?";
        String[] selectionArgs = new String[]{filePath};
        Cursor cursor = cr.query(contentUri, projection, selection, selectionArgs, null);

        if (cursor == null) {
            // Without a cursor, the path string is returned parsed as a URI.
            return Uri.parse(filePath);
        }
        cursor.moveToFirst();
        // No matching row: a new one is inserted with the path and a MIME type, and the URI the
        // insert returns is used.
        if (cursor.isAfterLast()) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            return context.getContentResolver().insert(contentUri, values);
        }

        // Get content uri from media store
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        // Appends the row id to the table URI, e.g. id 42 gives the table URI ending in "/42".
        Uri uri = ContentUris.withAppendedId(contentUri, id);
        cursor.close();
        return uri;
    }

}
