/*
 * Resizes, rotates, thumbnails, recolours and measures Android bitmaps for the scanner, and has no
 * fields, so no state is shared between calls. Several resizing methods cap the image to a square
 * box of 3264 pixels, or on API 23 and below twice the screen width, and scale by the smaller of
 * the two axis ratios so the aspect ratio is kept. transform does the matrix scaling for several
 * of the Bitmap-based methods. The path-based resizeBitmap and compressImage decode in two passes
 * (bounds first, then a sampled decode), redraw into an exact-size bitmap and apply the EXIF
 * orientation last.
 */
package vi.pdfscanner.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import java.io.File;
import java.nio.ByteBuffer;

import vi.pdfscanner.signature.SignatureUtils;

public class BitmapUtils {

    /**
     * Scales source by a single factor: the height ratio when the source is portrait (width <
     * height), otherwise the width ratio, so the other requested dimension only follows from the
     * aspect ratio. Example: 4000x3000 to 3264x2448 picks 3264/4000 = 0.816. The result is a
     * filtered new bitmap, or the source object itself when the scale is exactly 1; source is not
     * recycled here.
     */
    public static Bitmap transform(Bitmap source, float newWidth, float newHeight){
        final float scaleWidth = newWidth / source.getWidth();
        final float scaleHeight = newHeight / source.getHeight();

        final float scale = source.getWidth() < source.getHeight() ? scaleHeight : scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, (int) source.getWidth(), (int) source.getHeight(), matrix, true);
        return bitmap;
    }


    /**
     * Rotates about the origin; createBitmap shifts the rotated bounds back to a non-negative
     * rectangle, so turning a 400x300 bitmap by 90 degrees yields 300x400.
     */
    public static Bitmap RotateImageBitmap(@NonNull Bitmap sourceBitmap, float rotateDegree){
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.preRotate(rotateDegree);

        return Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, true);
    }


    /**
     * Only downscales, and only when either side exceeds the box; a bitmap already inside it is
     * returned as the same object. Example with the 3264 box: 4000x3000 gives scale min(0.816,
     * 1.088) = 0.816 and a 3264x2448 result.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, Activity activity){
        int bitmapWidth = 0, bitmapHeight = 0;
        int targetW = 3264;
        int targetH = 3264;

        // On API 23 and below the box becomes twice the screen width on both sides, e.g. 2160x2160
        // on a 1080-pixel-wide screen.
        if (Build.VERSION.SDK_INT <= 23) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            targetW = metrics.widthPixels * 2;
            targetH = targetW;
        }

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();


        if (bitmapWidth > targetW || bitmapHeight > targetH) {
            float scale = Math.min(((float)targetW/bitmapWidth), ((float)targetH/bitmapHeight));
            bitmap = BitmapUtils.transform(bitmap, bitmapWidth * scale, bitmapHeight * scale);
        }

        return bitmap;
    }



    /**
     * Always rescales, up or down, to fit a 10000x10000 box: 2000x1000 gives scale min(5, 10) = 5
     * and a 10000x5000 result.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, Activity activity){

        int targetW = 10000;
        int targetH = 10000;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scale = Math.min(((float)targetW/bitmapWidth), ((float)targetH/bitmapHeight));
        bitmap = BitmapUtils.transform(bitmap, bitmapWidth * scale, bitmapHeight * scale);

        return bitmap;
    }


    /**
     * Same box and scale rule as resizeBitmap(Bitmap, Activity), but it only computes the size,
     * truncating each side to int; a size already inside the box is returned unchanged.
     */
    public static Point newSize(int bitmapWidth, int bitmapHeight, Activity activity){
        int targetW = 3264;
        int targetH = 3264;

        if (Build.VERSION.SDK_INT <= 23) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            targetW = metrics.widthPixels * 2;
            targetH = targetW;
        }

        if (bitmapWidth > targetW || bitmapHeight > targetH) {
            float scale = Math.min(((float)targetW/bitmapWidth), ((float)targetH/bitmapHeight));
            return new Point((int) (bitmapWidth * scale), (int) (bitmapHeight * scale));
        }

        return new Point(bitmapWidth, bitmapHeight);

    }




    /**
     * Fits the bitmap into a square of screen width / 1.2, which is 900x900 on a 1080-pixel-wide
     * screen; a 3000x2000 input gets scale min(0.3, 0.45) = 0.3 and becomes 900x600.
     */
    public static Bitmap thumbBitmap(Bitmap bitmap, Activity activity){
        float width =  bitmap.getWidth();
        float height =  bitmap.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);


        float targetW = metrics.widthPixels / 1.2f;
        float targetH = metrics.widthPixels / 1.2f;


        float scale = Math.min((targetW/width), (targetH/height));
        width *= scale;
        height *= scale;

        // The input is kept only when the fitted size is larger on both sides, that is when
        // fitting would enlarge it, so small images are not upscaled.
        if (bitmap.getWidth() < width && bitmap.getHeight() < height){
            return bitmap;
        } else {

            Bitmap thumb = BitmapUtils.transform(bitmap,(int) width, (int) height);

            // createBitmap can hand back the same object, and recycling it would destroy the
            // result. Otherwise the input is recycled, so callers must not touch the passed bitmap
            // afterwards unless it is the one returned.
            if (thumb != bitmap) {
                bitmap.recycle();
            }
            bitmap = thumb;

        }
        return bitmap;

    }


    /**
     * Same as thumbBitmap with a smaller box of screen width / 1.5, e.g. 720x720 on a
     * 1080-pixel-wide screen; the input is recycled in the same way.
     */
    public static Bitmap thumbBitmap3(Bitmap bitmap, Activity activity){
        float width =  bitmap.getWidth();
        float height =  bitmap.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);


        float targetW = metrics.widthPixels / 1.5f;
        float targetH = metrics.widthPixels / 1.5f;


        float scale = Math.min((targetW/width), (targetH/height));
        width *= scale;
        height *= scale;

        if (bitmap.getWidth() < width && bitmap.getHeight() < height){
            return bitmap;
        } else {

            Bitmap thumb = BitmapUtils.transform(bitmap,(int) width, (int) height);

            if (thumb != bitmap) {
                bitmap.recycle();
            }
            bitmap = thumb;

        }
        return bitmap;

    }

    /**
     * Same box as thumbBitmap, but the input is never recycled, so the caller keeps ownership of
     * both bitmaps.
     */
    public static Bitmap thumbBitmap2(Bitmap bitmap, Activity activity){
        float width =  bitmap.getWidth();
        float height =  bitmap.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
         activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);




        float targetW = metrics.widthPixels/1.2f;
        float targetH = metrics.widthPixels/1.2f;


        float scale = Math.min((targetW/width), (targetH/height));
        width *= scale;
        height *= scale;

        if (bitmap.getWidth() < width && bitmap.getHeight() < height){
            return bitmap;
        } else {

            bitmap = BitmapUtils.transform(bitmap,(int)width,(int) height);

        }



        return bitmap;

    }


    /**
     * Decodes at full size with default options; decodeFile returns null when the file cannot be
     * decoded.
     */
    public static Bitmap getBitmap(String path) {

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }


    /**
     * Returns megabytes as text. The byte count is first divided by 1024 in integer arithmetic,
     * which drops leftover bytes, then by 1024 as a float: 3,000,000 bytes gives 2929, then
     * "2.8603516". A missing file has length 0 and gives "0.0".
     */
    public static String calculateFileSize(String path){
        File file = new File(path);
        long size = file.length();
        size = size/1024;
        return Float.toString(size / 1024.0f);
    }




    /**
     * Only the 90, 180 and 270 degree tags rotate; flipped, undefined or missing orientations
     * leave the matrix at identity, as does any failure reading the EXIF data. The result is then
     * capped by resizeBitmap(Bitmap, Activity).
     */
    public static Bitmap exitBitmap(String path, Bitmap bitmap, Activity activity) {
        Bitmap rotatedbitmap = null;
        Matrix matrix = new Matrix();
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.preRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.preRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.preRotate(270);
            } else if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                matrix.preRotate(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        rotatedbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),  matrix, true);
        rotatedbitmap = BitmapUtils.resizeBitmap(rotatedbitmap, activity);

        return rotatedbitmap;

    }




    /**
     * Fills a byte array sized for the whole bitmap. (int) Math.sqrt(10) is 3, so each chunk is
     * width/3 by height/3, and bytes are appended chunk by chunk, left to right and then top to
     * bottom, rather than in the source's scanline order.
     */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        byte[] dst = new byte[bitmap.getRowBytes() * bitmap.getHeight()];
        int enoughToRepresentSqrt10 = (int) Math.sqrt(10);

        // The bitmap is copied in a grid of enoughToRepresentSqrt10 x enoughToRepresentSqrt10 chunks
        Bitmap[] splitedBitmaps = new Bitmap[enoughToRepresentSqrt10];
        int newDstPosition = 0;
        int newHeight = bitmap.getHeight() / enoughToRepresentSqrt10;
        int newWidth = bitmap.getWidth() / enoughToRepresentSqrt10;

        // m is the top y of the current chunk row and n the left x of the current chunk; n goes
        // back to 0 at the start of each chunk row.
        for (int i = 0, m = 0, n = 0; i < (enoughToRepresentSqrt10); i++, m += newHeight, n = 0) {
            for (int j = 0; j < (enoughToRepresentSqrt10); j++, n += newWidth) {
                splitedBitmaps[j] = Bitmap.createBitmap(bitmap, n, m, newWidth, newHeight);
                byte[] byteArray = getBytesFromBitmapChunk(splitedBitmaps[j]);
                System.arraycopy(byteArray, 0, dst, newDstPosition, byteArray.length);
                newDstPosition = newDstPosition + byteArray.length;
                splitedBitmaps[j].recycle(); // free the chunk's memory right away
            }
        }

        return dst;
    }

    /**
     * copyPixelsToBuffer writes the pixels in the bitmap's own format into a heap buffer of
     * rowBytes x height, and array() returns that buffer's backing array.
     */
    private static byte[] getBytesFromBitmapChunk(Bitmap bitmap) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(byteBuffer);
        byteBuffer.rewind();
        return byteBuffer.array();
    }


    /**
     * Uses the same colour matrix as changeBitmapContrast and draws the source through it onto a
     * new bitmap of the same size and config. Filter results are clamped to 0..255, so contrast
     * 1.2 with brightness 10 turns a channel value of 100 into 130.
     */
    public static Bitmap changeBitmapBrightness(Bitmap sourceBitmap, float contrast, float brightness) {

        ColorMatrix cs = new ColorMatrix(new float[]
                {contrast, 0, 0, 0, brightness,
                 0, contrast, 0, 0, brightness,
                 0, 0, contrast, 0, brightness,
                 0, 0, 0, 1, 0});

        Bitmap dstBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig()); Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint(); paint.setColorFilter(new ColorMatrixColorFilter(cs)); canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        return dstBitmap;
    }

    /**
     * Scales R, G and B by contrast and adds brightness to each, leaving alpha as is.
     */
    public static Bitmap changeBitmapContrast(Bitmap sourceBitmap, float contrast, float brightness) {

        // Example: contrast 1.5 with brightness -40 maps a channel value of 100 to 110 and 200 to
        // 260, which is clamped to 255; the source bitmap is only read.
        ColorMatrix cm = new ColorMatrix(new float[]
                {contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0});

        Bitmap ret = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        return ret;
    }

    /**
     * Fits into maxWidth x maxHeight by the smaller ratio, scaling up as well as down, and
     * truncates to int: 1000x500 into 300x300 gives scale min(0.3, 0.6) = 0.3 and 300x150.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(((float)maxWidth/bitmap.getWidth()), ((float)maxHeight/bitmap.getHeight()));
        int bitmapWidth = (int) (bitmap.getWidth() * scale);
        int bitmapHeight = (int) (bitmap.getHeight() * scale);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
        return scaledBitmap;
    }

    /**
     * Reads only the image header, so no pixel memory is allocated; the sizes are those stored in
     * the file, before any EXIF rotation.
     */
    public static Point getSize(String path){
        Point point = new Point();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int photoW = options.outWidth;
        int photoH = options.outHeight;


        point.x = photoW;
        point.y = photoH;

        return point;
    }

    /**
     * Header-only read, then the same box as resizeBitmap(Bitmap, Activity): 4000x3000 with the
     * 3264 box becomes 3264x2448.
     */
    public static Point getSize(String path, Activity activity){
        Point point = new Point();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int photoW = options.outWidth;
        int photoH = options.outHeight;

        int targetW = 3264;
        int targetH = 3264;

        float scale = 0;


        if (Build.VERSION.SDK_INT <= 23) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            targetW = metrics.widthPixels * 2;
            targetH = targetW;
        }

        if (photoW > targetW || photoH > targetH) {
                scale = Math.min(((float) targetW / photoW), ((float) targetH / photoH));
            // The compound assignment converts the float product back to int by truncation.
            photoW *= scale;
            photoH *= scale;
        }


        point.x = photoW;
        point.y = photoH;


        return point;
    }

    /**
     * Loads a file at a capped size without decoding it at full resolution. A bounds pass gives
     * the stored size, the target comes from the same box as resizeBitmap(Bitmap, Activity),
     * inSampleSize lets the decoder subsample, and the decoded bitmap is drawn into an exact
     * target-size bitmap and then rotated by its EXIF orientation. Returns null when the bounds
     * pass yields no positive size.
     */
    public static Bitmap resizeBitmap(String path, Activity activity) {
        Bitmap output = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns
        // null.
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;


        if (actualHeight > 0 && actualWidth > 0){
            int targetW = 3264;
            int targetH = 3264;


            if (Build.VERSION.SDK_INT <= 23) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                targetW = metrics.widthPixels * 2;
                targetH = targetW;
            }



            if (actualWidth > targetW || actualHeight > targetH) {
                float scale = Math.min(((float) targetW / actualWidth), ((float) targetH / actualHeight));
                actualHeight *= scale;
                actualWidth *= scale;
            }


            // Second pass decodes for real with a sample size and a 16 KB decoder scratch buffer;
            // afterwards outWidth and outHeight hold the decoded bitmap's size, which the ratios
            // below depend on.
            options.inSampleSize = SignatureUtils.calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16*1024];

            try {
                bm = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            try {
                // ARGB_8888 is tried first; if that allocation runs out of memory, RGB_565 uses
                // half the bytes per pixel and has no alpha.
                output = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
                output = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);

            }


            // The ratios stretch the decoded bitmap to exactly the target size, and drawing it
            // centred while scaling about the centre maps its corners onto the output's corners.
            // Example: decoded 4000x3000 into 3264x2448 gives ratio 0.816 and a draw at (-368,
            // -276), and x = 1632 + 0.816 * (-368 - 1632) = 0.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(output);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bm, middleX - bm.getWidth() / 2.0f, middleY - bm.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
            // The decoded bitmap is no longer needed once it has been drawn into output.
            bm.recycle();
            Matrix matrix = new Matrix();


            try {
                ExifInterface exif = new ExifInterface(path);
                // EXIF orientation values 6, 3 and 8 are the 90, 180 and 270 degree rotations; any
                // other value, or a failed read, leaves the matrix at identity.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Makes a rotated copy; for 90 or 270 degrees width and height swap.
            output = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);

        }
        return output;
    }

    /**
     * Same pipeline as resizeBitmap(String, Activity), but on every API level the cap is a square
     * of the screen width: 4000x3000 becomes 1080x810 on a 1080-pixel-wide screen, from scale
     * min(0.27, 0.36).
     */
    public static Bitmap compressImage(String path, Activity activity) {
        Bitmap output = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap bm = BitmapFactory.decodeFile(path, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        if (actualHeight > 0 && actualWidth > 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float maxHeight = metrics.widthPixels;
            float maxWidth = metrics.widthPixels;

            if (actualWidth > maxWidth || actualHeight > maxHeight) {
                float scale = Math.min(((float) maxWidth / actualWidth), ((float) maxHeight / actualHeight));
                actualWidth *= scale;
                actualHeight *= scale;
            }

            options.inSampleSize = SignatureUtils.calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16*1024];

            try {
                bm = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            try {
                output = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
                output = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);

            }


            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(output);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bm, middleX - bm.getWidth() / 2.0f, middleY - bm.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
            bm.recycle();
            Matrix matrix = new Matrix();


            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            output = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);

        }
        return output;
    }

}
