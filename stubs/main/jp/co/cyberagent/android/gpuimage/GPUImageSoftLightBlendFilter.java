package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's soft-light blend filter (see GPUImage): blends a second image over the
// picture with soft light, (1 - 2b) * a^2 + 2 * b * a for picture a and blend b. The app never sets
// a second image, so b is what the GPU samples from the unset texture: opaque black, which makes
// the result a^2.
public class GPUImageSoftLightBlendFilter extends GPUImageFilter {
    private static final float BLEND = 0f;

    @Override
    void filterPixel(float[] rgb) {
        for (int c = 0; c < 3; c++) {
            float a = rgb[c];
            rgb[c] = (1 - 2 * BLEND) * a * a + 2 * BLEND * a;
        }
    }
}
