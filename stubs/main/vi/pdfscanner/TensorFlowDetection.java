package vi.pdfscanner;

import android.content.Context;
import android.graphics.Bitmap;

// Stand-in for the app's TF-Lite page-edge detector: its model is not in the project and TF-Lite
// does not run here. It reports no model output at once, so callers detect with SmartCropper.scan.
public class TensorFlowDetection {

    public TensorFlowDetection(Context context) {
    }

    public void getFloatArray(Bitmap bitmap, Callback callback) {
        callback.onResult(null);
    }

    public interface Callback {
        void onResult(float[] edges);
    }
}
