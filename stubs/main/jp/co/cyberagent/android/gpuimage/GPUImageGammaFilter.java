package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's gamma filter (see GPUImage): raises each channel to the power gamma
// (0..3, 1 leaves the image as it is).
public class GPUImageGammaFilter extends GPUImageFilter {
    private final float gamma;

    public GPUImageGammaFilter(float gamma) {
        this.gamma = gamma;
    }

    @Override
    void filterPixel(float[] rgb) {
        for (int c = 0; c < 3; c++) {
            rgb[c] = (float) Math.pow(rgb[c], gamma);
        }
    }
}
