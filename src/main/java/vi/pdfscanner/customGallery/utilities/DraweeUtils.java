/*
 * Loads an image into a Fresco SimpleDraweeView, decoded down to about 256 px square.
 */
package vi.pdfscanner.customGallery.utilities;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class DraweeUtils {
    /**
     * Width and height in pixels passed to ResizeOptions.
     */
    private static final int THUMB_SIZE = 256;

    /**
     * Shows the image decoded at thumbnail size.
     */
    public static void showThumb(Uri uri, SimpleDraweeView draweeView) {
        // Passing the old controller lets Fresco reuse it, for example when a recycled grid cell
        // is bound to a new image.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(THUMB_SIZE, THUMB_SIZE))
                        .build())
                .setOldController(draweeView.getController())
                .build());
    }
}
