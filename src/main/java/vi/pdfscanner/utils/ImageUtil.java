/*
 * Writes a Bitmap as JPEG, using a native encoder on API 23 and below and Bitmap.compress on later
 * releases.
 */
package vi.pdfscanner.utils;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.FileOutputStream;

public class ImageUtil {
    public static void compressNative(Bitmap bmp, int quality, String outFilePath, FileOutputStream fileOutputStream) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // The native routine is tried first with the output path; if it returns false, the
            // Bitmap is compressed into the given stream at the requested quality instead.
            boolean result = compressBitmap(bmp, outFilePath, quality, true);
            if (!result) {
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            }

        } else {
            // Later releases compress into the stream at a fixed quality of 80.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
        }

    }

    private static native boolean compressBitmap(Bitmap bmp, String outFilePath, int quality,
                                                 boolean optimize);

    static {
        // The native compressBitmap is used only on API 23 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) System.loadLibrary("imageprocess");
    }
}
