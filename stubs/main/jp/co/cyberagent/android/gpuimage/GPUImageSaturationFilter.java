package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's saturation filter (see GPUImage): mixes the luminance grey and the colour
// by saturation (0 is grey, 1 leaves the image as it is, up to 2).
public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    void filterPixel(float[] rgb) {
        float grey = luminance(rgb);
        for (int c = 0; c < 3; c++) {
            rgb[c] = grey + (rgb[c] - grey) * saturation;
        }
    }
}
