package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's GPUImageFilter (see GPUImage): a filter that leaves the image as it is.
// Subclasses change one pixel's red, green and blue (0..1); like a pass on an 8-bit frame buffer,
// each filter's output is clamped and rounded to 8 bits. Alpha is kept.
public class GPUImageFilter {

    void apply(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgb[0] = ((p >> 16) & 0xff) / 255f;
            rgb[1] = ((p >> 8) & 0xff) / 255f;
            rgb[2] = (p & 0xff) / 255f;
            filterPixel(rgb);
            pixels[i] = (p & 0xff000000) | (to8Bit(rgb[0]) << 16) | (to8Bit(rgb[1]) << 8) | to8Bit(rgb[2]);
        }
    }

    void filterPixel(float[] rgb) {
    }

    static int to8Bit(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }

    // Luminance weights of GPUImage's grayscale and saturation filters.
    static float luminance(float[] rgb) {
        return rgb[0] * 0.2125f + rgb[1] * 0.7154f + rgb[2] * 0.0721f;
    }
}
