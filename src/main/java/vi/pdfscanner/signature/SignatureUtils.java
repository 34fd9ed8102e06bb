/*
 * Bitmap helpers that scale and resize images to target boxes, crop them to an aspect ratio,
 * decode image files with subsampling and EXIF rotation, and turn a picture into black and white
 * with an optional transparent, blurred background. The file decoders share one path: a
 * bounds-only decode, calculateInSampleSize, a subsampled decode, a centered redraw into a canvas
 * of the target size, an EXIF rotation and a JPEG round trip. The black-and-white chain runs from
 * toGrayscale1 into GrayscaleToBin. From there it goes to getCroppedBitmap, either directly or
 * through getBitmapWithTransparentBG, and getCroppedBitmap blurs when no background is kept. All
 * methods are static and no state is shared between them.
 */
package vi.pdfscanner.signature;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import vi.pdfscanner.R;

public class SignatureUtils {


    /**
     * Writes the bitmap as PNG to a file named by ourTimeStamp in an app-private directory, so
     * reusing a stamp overwrites the earlier file. The Uri is parsed from the bare absolute path
     * and is returned whether or not the write succeeded.
     */
    static Uri saveBitmapToUri(Context context, Bitmap finalBitmap, String ourTimeStamp){

        ContextWrapper cw = new ContextWrapper(context);
        // private app directory named after the app
        File directory = cw.getDir(context.getString(R.string.app_name)+"Images", Context.MODE_PRIVATE);
        File mypath=new File(directory,ourTimeStamp);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.parse(mypath.getAbsolutePath());
    }


    /**
     * Stretches source to exactly newWidth x newHeight, scaling each axis on its own, so the
     * aspect ratio holds only when both ratios match; e.g. 200x100 into 100x100 scales x by 0.5
     * and y by 1.0.
     */
    public static Bitmap scaleBitmap(final Bitmap source, int newWidth, int newHeight) {
        final Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        final float densityMultiplierWidth = (float)newWidth  / (float)source.getWidth();
        final float densityMultiplierHeight = (float)newHeight  / (float)source.getHeight();
        final Matrix x = new Matrix();
        // Scaling about the origin lets the bitmap be drawn at (0,0) and still cover the whole
        // output.
        x.setScale(densityMultiplierWidth, densityMultiplierHeight, 0.0f, 0.0f);
        final Canvas y = new Canvas(output);
        y.setMatrix(x);
        // FILTER_BITMAP_FLAG smooths pixels while the bitmap is shrunk or enlarged.
        final Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        y.drawBitmap(source, 0.0f, 0.0f, p);
        return output;
    }
    /**
     * Scales source uniformly so that its longer side equals the display width, which enlarges
     * small images as well.
     */
    public static Bitmap scaleBitmap(final Activity mActivity , final Bitmap source) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        int width = source.getWidth();
        int height = source.getHeight();
        float heightRatio = (float) screenWidth / (float) width;
        float widthRatio = (float)  screenWidth/ (float) height;
        // The smaller ratio is screenWidth divided by the longer side; e.g. a 1080 px wide screen
        // and a 2000x1000 source give min(0.54, 1.08) = 0.54, so the output is 1080x540.
        float ratio = Math.min(heightRatio, widthRatio);
        float scaledWidth = (float) width * ratio;
        float scaledHeight = (float) height * ratio;
         // The float sizes are truncated for the bitmap, while the multipliers below use the
         // untruncated floats.
         final Bitmap scaledBitmap = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.ARGB_8888);
        final float densityMultiplierWidth = scaledWidth / (float)source.getWidth();
        final float densityMultiplierHeight = scaledHeight / (float)source.getHeight();
        final Matrix x = new Matrix();
        x.setScale(densityMultiplierWidth, densityMultiplierHeight, 0.0f, 0.0f);
        final Canvas y = new Canvas(scaledBitmap);
        y.setMatrix(x);
        final Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        y.drawBitmap(source, 0.0f, 0.0f, p);
        return scaledBitmap;
    }

    /**
     * Fits bmp inside maxWidth x maxHeight while keeping its aspect ratio. It shrinks images that
     * overflow the box and enlarges images that already fit. Null input returns null.
     */
    public static Bitmap resizeBitmap(Bitmap bmp,int maxWidth , int maxHeight) {

        if(bmp == null){
            return null;
        }

        float width = maxWidth;
        float height = maxHeight;

        float bitmapWidth = bmp.getWidth();
        float bitmapHight = bmp.getHeight();

        // heightRatio is h/w and widthRatio is w/h. Each branch fills one side and derives the
        // other from these, then fills the other side instead if the result overflows.
        float heightRatio = (float) bitmapHight / (float) bitmapWidth;
        float widthRatio = (float) bitmapWidth / (float) bitmapHight;


        // Too wide: fill the width first; e.g. 800x2000 into 400x600 gives height 400*2.5 = 1000 >
        // 600, so it becomes 240x600.
        if (bitmapWidth > width) {

            height =  width * heightRatio;

            if(height > maxHeight){
                width = maxHeight * widthRatio;
                height = maxHeight;
            }


        } else if (bitmapHight > height) {

            // Fits the width but is too tall, so fill the height; e.g. 100x1200 into 400x600 gives
            // width 600*0.083 = 50, so 50x600.
            width = height * widthRatio;

            if(width > maxWidth){
                height = maxWidth * heightRatio;
                width = maxWidth;
            }


        } else if(widthRatio > 0.75f) {

             // Already inside the box with w/h above 0.75: enlarge to the full width; e.g. 200x100
             // into 400x600 gives 400x200.
             height = width * heightRatio;

             if(height > maxHeight){
                 width = maxHeight * widthRatio;
                 height = maxHeight;
             }


        }else if(heightRatio > 1.5f){

            // h/w above 1.5: enlarge to the full height. Shapes with h/w between about 1.33 and
            // 1.5 fall through to the last branch, which fills the width.
            width = height * widthRatio;

            if(width > maxWidth){
                height = maxWidth * heightRatio;
                width = maxWidth;
            }

        }else{
            height = width * heightRatio;

            if(height > maxHeight){
                width = maxHeight * widthRatio;
                height = maxHeight;
            }

        }
        // filter false takes nearest pixels without smoothing; the casts truncate the float sizes.
        bmp = Bitmap.createScaledBitmap(bmp, (int) ((float)width), (int) ((float) height), false);
        return bmp;

    }
    /**
     * Returns input * originalHeight / ratio, the width that gives an input:ratio width-to-height
     * aspect at the current height.
     */
    private static float getnewWidth(int input, int ratio, float originalWidth,
                                      float originalHeight) {
        float scale = input * originalHeight / ratio;
        return scale;
    }

    /**
     * Returns ratio * originalWidth / input, the height that gives an input:ratio width-to-height
     * aspect at the current width.
     */
    private static float getnewHeight(int input, int ratio, float originalWidth,
                                       float originalHeight) {
        float scale = ratio * originalWidth / input;
        return scale;
    }


    /**
     * Uses the system display density rather than the context's own resources, and truncates; e.g.
     * 10 dp at density 2.625 gives 26 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    // Decodes the image file at the given path into a bitmap limited to 580x880.
    public static Bitmap getBitmapFromString(final String pathString) {
        // The box is 580 wide by 880 tall; images already inside it keep their own size.
        int sampleWidth = 580;
        int sampleHeight = 880;
        Bitmap bitmap = null;
        Bitmap finalBitmap = null;
        BitmapFactory.Options bitmapFactory = new BitmapFactory.Options();

        //Decoding bounds of the image
        bitmapFactory.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(pathString, bitmapFactory);

        //Getting width and height of image
        int screenWidth = bitmapFactory.outHeight;
        // screenWidth holds the image height and screenHeight the image width. So measuredWidth
        // and measuredHeight start at the image's real width and height, and aspectRatio is width
        // over height.
        int screenHeight = bitmapFactory.outWidth;

        int measuredWidth = screenHeight;
       int measuredHeight = screenWidth;

        float aspectRatio = screenHeight / (float) screenWidth;
        // Shrinks when the image is taller than 880 or wider than 580, fitting the tighter side.
        // E.g. a 3000x2000 image has aspect 1.5 > 580/880 = 0.66, so it becomes 580 wide and
        // 580/3000*2000 = 386 tall; a 2000x4000 image becomes 440x880.
        if (screenWidth > sampleHeight || screenHeight > sampleWidth) {

            if (aspectRatio < (sampleWidth / (float) sampleHeight)) {
                measuredWidth = (int) ((float) sampleHeight / (float) screenWidth
                        * screenHeight);
                measuredHeight = sampleHeight;

            } else if (aspectRatio > (sampleWidth / (float) sampleHeight)) {
                measuredHeight = (int) ((float) sampleWidth / (float) screenHeight
                        * screenWidth);
                measuredWidth = sampleWidth;

            } else {
                measuredHeight = sampleHeight;
                measuredWidth = sampleWidth;

            }

        }

        // The options still hold the full bounds here, so the sample size compares the full image
        // with the measured target.
        bitmapFactory.inSampleSize = calculateInSampleSize(bitmapFactory, measuredWidth, measuredHeight); // finding sample size for image


        // Decode bitmap with inSampleSize set
        bitmapFactory.inJustDecodeBounds = false;
        // Gives the decoder a 16 KB scratch buffer.
        bitmapFactory.inTempStorage = new byte[16 * 1024];

        try {
            // After this decode, the options' outWidth and outHeight describe the subsampled
            // bitmap, which the scale ratios below depend on.
            bitmap = BitmapFactory.decodeFile(pathString, bitmapFactory);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        try {
            finalBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        float ratioX = measuredWidth / (float) bitmapFactory.outWidth;
        float ratioY = measuredHeight / (float) bitmapFactory.outHeight;
        float middleX = measuredWidth / 2.0f;
        float middleY = measuredHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the center, with the decoded bitmap drawn centered, stretches it to
        // exactly fill finalBitmap whatever size subsampling produced; e.g. a 750x500 decode into
        // 580x386 is scaled by about 0.77 on both axes.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(finalBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth()/2,
                middleY - bitmap.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            ExifInterface exif = new ExifInterface(pathString);

            // EXIF orientations 6, 3 and 8 ask for turns of 90, 180 and 270 degrees clockwise. Any
            // other value, including the default 0 when the tag is missing, leaves the matrix as
            // identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
            }else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // A 90 or 270 degree turn swaps the output's width and height.
            finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight(), matrix, true);
        }catch (IOException e){
            e.printStackTrace();
        }


        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The JPEG round trip at quality 85 makes the returned bitmap lossy and opaque.
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        byte[] byteArray = stream.toByteArray();

       return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

    }
    // Decodes the image file into a bitmap and writes it as JPEG to imgPath_save.
    public static Bitmap getBitmapFromString(final String imgPath,String imgPath_save , int sampleHeight , int sampleWidth) {
        Bitmap bitmap;
        Bitmap finalBitmap = null;
        // This bitmapoptions will provide us real height and width
        BitmapFactory.Options bitmapFactory = new BitmapFactory.Options();

        // we'll decode image without allocating real memory at this stage
        bitmapFactory.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imgPath, bitmapFactory);

        // And reading height width of image here
        int imageHeight = bitmapFactory.outHeight;
        int imageWidth = bitmapFactory.outWidth;

        // Requesting the image's own size makes calculateInSampleSize return 1, so the image is
        // decoded at full resolution; e.g. 4000x3000 skips the ratio branch, and 12,000,000 pixels
        // never exceed the 24,000,000 cap.
        bitmapFactory.inSampleSize = calculateInSampleSize(bitmapFactory, imageWidth, imageHeight); // finding sample size for image


        // Decode bitmap with inSampleSize set
        // now we are getting real memory here
        bitmapFactory.inJustDecodeBounds = false;
        bitmapFactory.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(imgPath, bitmapFactory);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        try {
            // RGB_565 needs 2 bytes per pixel instead of 4 and has no alpha, which halves the
            // memory for this full-size copy.
            finalBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        // With a sample size of 1 both ratios are 1, so the draw below copies the image unchanged
        // before rotation.
        float ratioX = imageWidth / (float) bitmapFactory.outWidth;
        float ratioY = imageHeight / (float) bitmapFactory.outHeight;
        float middleX = imageWidth / 2.0f;
        float middleY = imageHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(finalBitmap);

        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth()/2,
                middleY - bitmap.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            ExifInterface exif = new ExifInterface(imgPath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
            }else if (orientation == 8) {
                matrix.postRotate(270);
            }
            finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight(), matrix, true);

        }catch (IOException e){
            e.printStackTrace();
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss lowest; the same bytes are written to imgPath_save and
        // decoded for the return value.
        finalBitmap.compress(Bitmap.CompressFormat.JPEG,100, stream);
        byte[] byteArray = stream.toByteArray();


        try
        {
            // Write errors are only printed; the bitmap is returned either way.
            OutputStream f = new FileOutputStream(imgPath_save);
            try {
                f.write(byteArray);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing in finally releases the file even when the write fails.
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

    }



    // Decodes the image file into a bitmap no larger than its own full decode.
    public static Bitmap getBitmapFromString(final String pathString,Activity mActivity) {


        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // A full decode supplies the image size that then serves as the target box.
        Bitmap bitmap1= BitmapFactory.decodeFile(pathString);

        float f_height = (float) bitmap1.getHeight();
        float f_width = (float) bitmap1.getWidth();

        // The box equals the image's own size, so the shrink branch below is skipped and
        // calculateInSampleSize returns 1, and the image is redrawn at full size.
        int sampleWidth = (int) f_width;
        int sampleHeight = (int)f_height;

        Bitmap bitmap = null;
        Bitmap finalBitmap = null;
        BitmapFactory.Options bitmapFactory = new BitmapFactory.Options();

        //Decoding bounds of the image
        bitmapFactory.inJustDecodeBounds = true;
        // The RGB_565 request stays set for the real decode below, so the decoded bitmap is asked
        // for in 16-bit colour without alpha before it is drawn into the ARGB_8888 canvas.
        bitmapFactory.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(pathString, bitmapFactory);

        //Getting width and height of image
        int imageHeight = bitmapFactory.outHeight;
        int imageWidth = bitmapFactory.outWidth;

        int measuredWidth = imageWidth;
        int measuredHeight = imageHeight;

        float aspectRatio = imageWidth / (float) imageHeight;
        float deviseRatio = sampleWidth / (float) sampleHeight;
         if (imageHeight > sampleHeight || imageWidth > sampleWidth) {

            if (aspectRatio < deviseRatio) {
                measuredWidth =  (int) ((float) sampleHeight / (float) imageHeight
                        * imageWidth);
                measuredHeight = sampleHeight;

            } else if (aspectRatio > deviseRatio) {
                measuredHeight = (int) ((float) sampleWidth / (float) imageWidth
                        * imageHeight);
                measuredWidth = sampleWidth;

            } else {
                measuredHeight = sampleHeight;
                measuredWidth = sampleWidth;

            }

        }
        bitmapFactory.inSampleSize = calculateInSampleSize(bitmapFactory, measuredWidth, measuredHeight); // finding sample size for image


        // Decode bitmap with inSampleSize set
        bitmapFactory.inJustDecodeBounds = false;
        bitmapFactory.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(pathString, bitmapFactory);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        try {
            finalBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        float ratioX = measuredWidth / (float) bitmapFactory.outWidth;
        float ratioY = measuredHeight / (float) bitmapFactory.outHeight;
        float middleX = measuredWidth / 2.0f;
        float middleY = measuredHeight/ 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(finalBitmap);

        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth()/2,
                middleY - bitmap.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            ExifInterface exif = new ExifInterface(pathString);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
            }else if (orientation == 8) {
                matrix.postRotate(270);
            }
            finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight(), matrix, true);
        }catch (IOException e){
            e.printStackTrace();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 85 makes the result lossy and opaque, as in the 580x880 variant.
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);

        byte[] byteArray = stream.toByteArray();

        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

    }

    /**
     * Picks the subsampling factor for a decode whose full bounds are in options. It starts from
     * the smaller of the rounded height and width ratios, then raises it while the subsampled
     * pixel count exceeds twice reqWidth x reqHeight. Images no larger than the request start at
     * 1.
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;


        int inSampleSize;

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            // Keeping the smaller ratio leans toward a larger decode.
            if (inSampleSize >= widthRatio ) {
                 inSampleSize = widthRatio;
            }
        }else {
            inSampleSize = 1;
        }

        // E.g. a 3000x2000 image against 580x386: both ratios round to 5, and 6,000,000 / 25 =
        // 240,000 is below the 447,760 cap, so 5 is returned.
        final float totalPixels = width * height;

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // grow the sample size until the decoded pixels fit within twice the requested area
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        // The decoder may round a value such as 5 down to a power of two, which is why callers
        // read the decoded size back from the options.
        return inSampleSize;
    }


    /**
     * Removes colour by drawing through a zero-saturation ColorMatrix, then converts to black and
     * white. bg true keeps an opaque result; false makes white transparent and blurs. Both paths
     * trim 5 px from each dimension.
     */
    public static Bitmap toGrayscale1(Context context, Bitmap bmpOriginal ,Boolean bg)
    {
        int height = bmpOriginal.getHeight();

        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return GrayscaleToBin(context, bmpGrayscale, bg);
    }

    /**
     * Copies srcBitmap into a new ARGB_8888 bitmap and turns each pixel that exactly equals
     * checkerColor into 0, which is fully transparent. It then trims and blurs the result through
     * getCroppedBitmap. Matching is exact, so pixels only close to checkerColor stay as they are.
     */
    public static Bitmap getBitmapWithTransparentBG(Context context,Bitmap srcBitmap , int checkerColor){
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap sourceBitmap =
                Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // One row-major array of width*height ints, read with a stride equal to the width.
        int[] pixels = new int[sourceBitmap.getHeight() * sourceBitmap.getWidth()];
        srcBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        sourceBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        //iterate over the whole image
        for (int i = 0; i < sourceBitmap.getHeight() * sourceBitmap.getWidth(); i++) {
            //if current pixel has the checker color, make it transparent
            if (pixels[i] == checkerColor)

                pixels[i] = Color.alpha(0);
        }

        //finally set the pixels to the bitmap:
        sourceBitmap.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

       // Passing false always blurs; this intermediate bitmap is recycled inside.
       return getCroppedBitmap(context, sourceBitmap,false);
    }



    /**
     * Trims 5 px from each dimension and blurs when bg is false. The input is recycled, so callers
     * must not use it afterwards. Sides of 5 px or less give a non-positive size and createBitmap
     * throws.
     */
    private static Bitmap getCroppedBitmap(Context context,Bitmap bitmap,Boolean bg) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth()-5, bitmap.getHeight()-5, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        RectF rectF = new RectF(rect);

        // The rect drawn with the default opaque paint gives full destination alpha, so SRC_IN
        // then keeps the source's own colour and alpha, transparent pixels included.
        canvas.drawRect(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offset (out - in)/2 is -5/2 = -2 in integer division, so 2 px are cut from the left
        // and top and 3 from the right and bottom; e.g. 100x100 becomes 95x95 holding source
        // columns 2 to 96.
        canvas.drawBitmap(bitmap, (output.getWidth()-bitmap.getWidth())/2, (output.getHeight()-bitmap.getHeight())/2, paint);
        bitmap.recycle();

        if(bg){
            return output;
        }else{
            return blur(context,output);
        }
    }

    /**
     * Converts a grey image to black and white with a local adaptive threshold: a pixel turns
     * black when it is below 85% of the mean of a window about an eighth of the width across, and
     * white otherwise. An integral image in sobel gives each window sum from four lookups. The
     * result is moved to ARGB_8888 and handed on.
     */
    private static Bitmap GrayscaleToBin(Context context,Bitmap srcBitmap ,Boolean bg)
    {
        Bitmap bitmap = srcBitmap;
        // A mutable copy is required because setPixels writes the result into it below.
        bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Only the low byte, the blue channel, is read as the grey level; the zero-saturation
        // input has roughly equal channels.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        //adaptive threshold against the local mean
        int s = width/8; //one eighth of the image width
        // Half the window; e.g. width 800 gives s = 100 and 50, and the first pass decides each
        // pixel 50 px behind the scan position on both axes.
        int sobel_threshold = (s >>1);
        int [] sobel = new int[width*height];
        int [] grayscaleP = new int[width*height];
        double t = 0.85;// 85%
        int x,y;

        int k;

        int offset = 0;

        //1st pass: build the integral image and threshold each pixel against its neighbourhood
        int sum = 0;
        // Column 0 of the integral image is a plain running sum down the first column.
        for (k = 0; k < width * height; k+=width){
            sum += pixels[k] & 0xFF;
            sobel[k] = sum;
        }
        int val = 0;
        for (x = 1; x < width; x++){
            int offset_s = x - sobel_threshold;
            // val is the left edge of the summed window: 0 until x passes s, then x - s, so the
            // window is at most s columns wide and x_s is its width.
            if(x > s)
                val = x - s;
            int x_s = x - val;
            offset = x;
            sum = 0;

            for (y = 0; y < height; y++, offset += width){
                sum += pixels[offset] & 0xFF;
                // Integral value = this column's running sum up to row y plus the integral value
                // just to the left.
                sobel[offset] = sum + sobel[offset-1];
                if(x >= sobel_threshold && y >= sobel_threshold){
                    int y_s;

                    if(y < s)
                        y_s = 0;
                    else y_s = y - s;

                    int r1 =  y_s*width;
                    int r2 = y*width;
                    // Multiplies the pixel by the window area instead of dividing the sum, so
                    // black means pixel < 0.85 * mean. The window sum comes from four integral
                    // lookups over rows y_s..y and columns val..x.
                    int all = (pixels[offset_s] & 0xFF)*((y-y_s)*x_s);
                    double sub = sobel[r2 + x] - sobel[r1 + x] - sobel[r2 + val] + sobel[r1 + val];

                    if(all < sub*t)grayscaleP[offset_s] = 0;//result is a binary
                    else grayscaleP[offset_s] = 0xFFFFFF;

                    // offset_s walks down column x - sobel_threshold, one row for each pixel
                    // decided.
                    offset_s+=width;
                }
            }
        }
        //2nd pass: threshold the right and bottom border strips left by the 1st pass
        int y_a = 0;
        // Rows above the last half window redo only the right strip; the bottom half-window rows
        // are redone across the full width, with the window clamped to the image.
        for (y = 0; y < height; y++){
            int y_ = height-1;

            if(y < (height-sobel_threshold)){ x = width - sobel_threshold; y_ = y + sobel_threshold;}
            else x = 0;

            offset = y*width + x;

            // y_a stays 0 until y passes the half window, then trails y by it; y_ is the window's
            // bottom row.
            if(y > sobel_threshold) y_a = y - sobel_threshold;

            int r1 =  y_a*width;
            int r2 = y_*width;
            int y_s = y_ - y_a;

            for (; x < width; x++, offset++){
                int x_a;

                if(x < sobel_threshold) x_a = 0;
                else x_a = x - sobel_threshold;

                int x_s = x + sobel_threshold;
                // Clamping the right edge at the last column keeps the lookups inside sobel.
                if(x_s >= width) x_s = width - 1;

                int all = (pixels[offset] & 0xFF) * ((x_s - x_a)*y_s);
                double sub = sobel[r2 + x_s] - sobel[x_s + r1] - sobel[r2 + x_a] + sobel[r1 + x_a];

                if(all < sub*t )grayscaleP[offset] = 0;
                else grayscaleP[offset] = 0xFFFFFF;
            }
        }
        bitmap.setPixels(grayscaleP, 0, width , 0, 0, width, height);

        // The same opaque-rect and SRC_IN copy as in getCroppedBitmap moves the result into
        // ARGB_8888, so the next step can make pixels transparent. The RGB_565 copy is then
        // recycled.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        RectF rectF = new RectF(rect);

        canvas.drawRect(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (output.getWidth()-bitmap.getWidth())/2, (output.getHeight()-bitmap.getHeight())/2, paint);
        bitmap.recycle();

        if(bg){
            return getCroppedBitmap(context, output,true);
        }else{
            // -1 is 0xFFFFFFFF, opaque white, so the white background is the colour made
            // transparent.
            return getBitmapWithTransparentBG(context,output,-1);
        }

    }


    /**
     * Centre-crops srcBitmap to a ratio1:ratio2 width-to-height aspect. It cuts width when the
     * image is too wide and height when it is too tall. An exact match returns srcBitmap itself.
     */
    public static Bitmap cropInRatio(Bitmap srcBitmap, int ratio1, int ratio2) {

        Bitmap croppedBitmap = null;

        float originalWidth = srcBitmap.getWidth();
        float originalHeight = srcBitmap.getHeight();

        // E.g. 1000x500 with 1:1: scaledHeight = 1*1000/1 = 1000 and scaledWidth = 1*500/1 = 500,
        // so the width crop takes 500x500 starting at x = 250.
        float scaledHeight = getnewHeight(ratio1, ratio2, originalWidth,
                originalHeight);
        float scaledWidth = getnewWidth(ratio1, ratio2, originalWidth,
                originalHeight);



        if (scaledWidth <= originalWidth && scaledWidth < originalWidth) {

            croppedBitmap = Bitmap.createBitmap(srcBitmap,
                    (int) ((originalWidth - scaledWidth) / 2), 0,
                    (int) scaledWidth, (int) originalHeight);
        }
        if (scaledHeight <= originalHeight && scaledHeight < originalHeight) {
            croppedBitmap = Bitmap.createBitmap(srcBitmap, 0,
                    (int) ((originalHeight - scaledHeight) / 2),
                    (int) originalWidth, (int) scaledHeight);
        }

        if (scaledWidth == originalWidth && scaledHeight == originalHeight) {
            croppedBitmap = srcBitmap;
        }

        return croppedBitmap;



    }
    /**
     * Blurs image with RenderScript's intrinsic blur at radius 0.5 on API 17 and above; below
     * that, the bitmap comes back unblurred.
     */
    private static Bitmap blur(Context context, Bitmap image) {
        float radius = 0.5f;
        Bitmap outputBitmap = null;

        // With scale 1 the scaled bitmap keeps the original width and height.
        float scale = 1.0f;
        final int width = Math.round(image.getWidth() * scale);
        final int height = Math.round(image.getHeight() * scale);

        Bitmap scaledBlur = Bitmap.createScaledBitmap(image, width, height, false);
        outputBitmap = Bitmap.createBitmap(scaledBlur);

//check if android version is at least 4.2
        if (Build.VERSION.SDK_INT >= 17) {

            final RenderScript rs = RenderScript.create(context);
            // U8_4 matches the four 8-bit channels of ARGB_8888, the config that getCroppedBitmap
            // passes in.
            final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            final Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBlur);
            final Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            // Copies the blurred pixels back into outputBitmap.
            tmpOut.copyTo(outputBitmap);
        }

        return outputBitmap;

    }
}
