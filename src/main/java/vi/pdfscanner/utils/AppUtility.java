package vi.pdfscanner.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vi.pdfscanner.main.Const;

/**
 * File and memory helpers shared by the screens and tasks.
 */
public class AppUtility {

    /**
     * Only a hint to the runtime; it does not guarantee that any memory is freed.
     */
    public static void freeMemory() {
        System.runFinalization();
        System.gc();
    }

    /**
     * The file dirPath/fileName; the folder is created when missing.
     */
    public static File getOutputMediaFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * Overwrites dst and creates its folder. Both streams are closed even when the copy throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Returns the copy's file name, or null when src is missing or the copy fails.
     */
    public static String copyFile_(File src, File dst) {
        if (src == null || !src.exists()) {
            return null;
        }
        try {
            copyFile(src, dst);
            return dst.getName();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "File123.jpg" gives "File123_thumb.jpg".
     */
    public static String getThumbFile(String imageName) {
        // Only the last dot counts, and a dot at index 0 is not an extension. "a.b.png" gives
        // "a.b_thumb.jpg", and ".x" gives ".x_thumb.jpg". The result always ends in .jpg.
        int dot = imageName.lastIndexOf('.');
        String base = dot > 0 ? imageName.substring(0, dot) : imageName;
        return base + "_thumb.jpg";
    }

    /**
     * A file in dirPath that does not exist yet: fileName, else "name (1).ext", "name (2).ext", ...
     */
    public static File getUniqueFileName(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        // If "scan.jpg" is taken this tries "scan (1).jpg", then "scan (2).jpg". A name is free
        // only at the moment of the check.
        for (int i = 1; file.exists(); i++) {
            file = new File(dirPath, base + " (" + i + ")" + ext);
        }
        return file;
    }

    public static boolean saveImage(Bitmap bitmap, String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Always JPEG at quality 100, whatever the path's extension. Returns false when the
            // file cannot be opened or encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the signed page to CROP_IMAGE_PATH/name and its thumbnail in place of fileName's, so
     * the list shows the signature; returns the page's path, or null when it could not be written.
     */
    public static String saveImageTemp(Activity activity, Bitmap bitmap, String name, String fileName) {
        File file = getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, name);
        if (!saveImage(bitmap, file.getAbsolutePath())) {
            return null;
        }
        // The thumbnail is named after fileName, not name, so it replaces that page's thumbnail in
        // TEMP_PATH.
        File thumb = getOutputMediaFile(Const.FOLDERS.TEMP_PATH, getThumbFile(fileName));
        // The thumbnail's result is ignored; only the page write decides the return value.
        saveImage(BitmapUtils.thumbBitmap2(bitmap, activity), thumb.getAbsolutePath());
        return file.getAbsolutePath();
    }
}
