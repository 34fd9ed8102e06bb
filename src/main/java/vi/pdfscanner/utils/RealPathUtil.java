package vi.pdfscanner.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Turns picked or shared Uris into file paths, and copies pages into the gallery.
 */
public class RealPathUtil {
    private static final RealPathUtil INSTANCE = new RealPathUtil();

    public static RealPathUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The path of a file:// Uri, or the file a content:// Uri names in its _data column; null when
     * there is no such file.
     */
    public String getImagePath(Context context, Uri uri) {
        String path = null;
        // The scheme is compared case-insensitively. Any other scheme gives null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryData(context, uri, null, null);
        }
        return existing(path);
    }

    /**
     * The file behind a document Uri of the storage, downloads or media providers; null when none.
     */
    public String getImageFilePath(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        }
        String docId = DocumentsContract.getDocumentId(uri);
        // The limit of 2 keeps any later colons in the second part: "primary:a:b" gives "a:b".
        String[] split = docId.split(":", 2);
        String path = null;
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // "primary:Pictures/a.jpg" maps to Pictures/a.jpg under external storage. Other
                // volumes give null.
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                break;
            case "com.android.providers.downloads.documents":
                // A raw id carries the path itself: "raw:/storage/x.pdf" gives "/storage/x.pdf".
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else {
                    // Ids that are neither raw nor a number fail to parse and give null.
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        path = queryData(context, contentUri, null, null);
                    } catch (NumberFormatException ignored) {
                    }
                }
                break;
            case "com.android.providers.media.documents":
                if (split.length == 2) {
                    // "image:42" looks up _id 42 in Images. Any type other than video or audio
                    // also goes to Images.
                    Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    path = queryData(context, contentUri, "_id=?", new String[]{split[1]});
                }
                break;
        }
        // null unless the file exists on disk.
        return existing(path);
    }

    /**
     * path itself when no file has it yet, else "name (n).ext" beside it.
     */
    public String makeUniqueName(String path, Context context) {
        File file = new File(path);
        return AppUtility.getUniqueFileName(file.getParent(), file.getName()).getAbsolutePath();
    }

    /**
     * Copies src to dst and tells the media scanner, so the copy shows in the gallery.
     */
    public static void addImageToGallery(Context context, File src, File dst) throws IOException {
        AppUtility.copyFile(src, dst);
        // The MIME type is always image/jpeg. The scan runs later, with no callback.
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{dst.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Any exception from the query, such as a denied permission, is logged and gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String existing(String path) {
        return path != null && new File(path).exists() ? path : null;
    }
}
