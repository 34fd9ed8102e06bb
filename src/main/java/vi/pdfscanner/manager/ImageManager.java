package vi.pdfscanner.manager;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

/**
 * Loads pictures with Picasso. Set up by ManagerInitializer.
 */
public class ImageManager {
    /**
     * Null until ManagerInitializer.init runs.
     */
    public static ImageManager i;

    private final Context context;

    public ImageManager(Context context) {
        this.context = context;
    }

    /**
     * Decodes the file scaled down to fit w x h, keeping its proportions, into the target.
     */
    public void loadPhoto2(String path, int w, int h, Target target) {
        // centerInside keeps the aspect ratio; onlyScaleDown leaves images already smaller than w
        // x h at their own size.
        Picasso.with(context).load(new File(path)).resize(w, h).centerInside().onlyScaleDown().into(target);
    }
}
