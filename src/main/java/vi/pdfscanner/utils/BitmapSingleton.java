package vi.pdfscanner.utils;

import android.graphics.Bitmap;

/**
 * Hands the cropped page from the crop screen to the filter screen inside the process.
 */
public class BitmapSingleton {
    private static final BitmapSingleton INSTANCE = new BitmapSingleton();
    /**
     * Holds at most one bitmap. setBitmap replaces it, and it is gone after the process restarts.
     */
    private Bitmap bitmap;

    public static BitmapSingleton getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
