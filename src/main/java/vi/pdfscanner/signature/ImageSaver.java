/*
 * Both setDirectoryName and setFileName must be called before save, which builds the target file
 * from them. The setters return this so they can be chained.
 */
package vi.pdfscanner.signature;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as PNG to directoryName/fileName.
 */
public class ImageSaver {
    private String directoryName;
    private String fileName;

    public ImageSaver(Context context) {
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public void save(Bitmap bitmap) {
        File directory = new File(directoryName);
        // Creates any missing folders; an existing folder is fine and the result is not checked.
        directory.mkdirs();
        // try-with-resources closes the stream whether or not compress succeeds. An IOException is
        // printed and swallowed, so the caller gets no error.
        try (FileOutputStream out = new FileOutputStream(new File(directory, fileName))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
