package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

// Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage, 1.x package layout): the served library
// renders with OpenGL, which Robolectric lacks. The filter runs on the CPU over the pixels.
public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * Ignores context; GPUImage throws here without OpenGL ES 2.0.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.apply(pixels, width, height);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
