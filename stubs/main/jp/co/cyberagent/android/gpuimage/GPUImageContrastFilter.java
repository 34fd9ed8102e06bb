package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's contrast filter (see GPUImage): scales each channel's distance from
// mid-grey by contrast (0..4, 1 leaves the image as it is).
public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void filterPixel(float[] rgb) {
        for (int c = 0; c < 3; c++) {
            rgb[c] = (rgb[c] - 0.5f) * contrast + 0.5f;
        }
    }
}
