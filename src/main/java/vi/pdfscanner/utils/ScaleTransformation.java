/*
 * Picasso transformation that scales a bitmap uniformly by the ratio of its longer side to the
 * matching target side, optionally leaving small images untouched.
 */
package vi.pdfscanner.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.squareup.picasso.Transformation;

public class ScaleTransformation implements Transformation {

    private float width, height;
    private boolean scaleDownOnly;

    public ScaleTransformation(float toWidth, float toHeight) {
        width = toWidth;
        height = toHeight;
    }


    public ScaleTransformation(float toWidth, float toHeight, boolean downScalesOnly) {
        width = toWidth;
        height = toHeight;
        scaleDownOnly = downScalesOnly;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float tWidth = source.getWidth();
        float tHeight = source.getHeight();

        float scale;
        // With scaleDownOnly, a source smaller than the target in both sides, such as 400x300
        // against 500x500, comes back unchanged.
        if (scaleDownOnly && (tWidth < width) && (tHeight < height))
            return source;
        else {
            // A 2000x1000 source with a 500x500 target takes 500/2000 = 0.25 and becomes 500x250;
            // a square source uses the width.
            if (tWidth < tHeight)
                scale = (height / tHeight);
            else
                scale = (width / tWidth);
        }

        Matrix m = new Matrix();
        m.postScale(scale, scale);
        Bitmap newBitmap = null;

        newBitmap = Bitmap.createBitmap(source, 0, 0, (int) tWidth, (int) tHeight, m, true);

        int newWidth = newBitmap.getWidth();
        int newHeight = newBitmap.getHeight();

        // Only a newly made bitmap causes the source to be recycled, since createBitmap can return
        // the same instance.
        if (newBitmap != source) {
            source.recycle();
        }
        return newBitmap;
    }


    @Override
    public String key() {
        return "scaleTo" + width + "x" + height;
    }


}
