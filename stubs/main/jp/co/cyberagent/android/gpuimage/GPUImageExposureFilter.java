package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's exposure filter (see GPUImage): multiplies each channel by 2^exposure
// (exposure -10..10, 0 leaves the image as it is).
public class GPUImageExposureFilter extends GPUImageFilter {
    private final float factor;

    public GPUImageExposureFilter(float exposure) {
        factor = (float) Math.pow(2, exposure);
    }

    @Override
    void filterPixel(float[] rgb) {
        for (int c = 0; c < 3; c++) {
            rgb[c] *= factor;
        }
    }
}
