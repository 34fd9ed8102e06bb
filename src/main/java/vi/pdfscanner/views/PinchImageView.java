package vi.pdfscanner.views;

import android.content.Context;
import android.util.AttributeSet;

import com.jsibbold.zoomage.ZoomageView;

/**
 * The filter screen's page preview: pinch to zoom, drag to pan.
 */
public class PinchImageView extends ZoomageView {

    /**
     * With only the XML constructor, this view can be inflated but not built from a Context alone.
     */
    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
