package vi.pdfscanner.customGallery.utilities;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.facebook.common.util.UriUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    /**
     * A res:// uri that Fresco loads the drawable from.
     */
    public static Uri getUriByResId(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    /**
     * An empty JPEG file in the public Pictures folder for a camera app to write into.
     */
    public static File createTmpFile(Context context) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If Pictures is missing and cannot be created, the file goes into the app's cache
        // directory.
        if (!dir.exists() && !dir.mkdirs()) dir = context.getCacheDir();
        // Locale.US keeps ASCII digits in any device language. createTempFile adds random digits,
        // so two files made in the same second do not collide.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + timeStamp, ".jpg", dir);
    }
}
