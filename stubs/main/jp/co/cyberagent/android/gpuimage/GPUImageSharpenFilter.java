package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's sharpen filter (see GPUImage): each channel becomes
// centre * (1 + 4 * sharpness) - (left + right + top + bottom) * sharpness, from the four direct
// neighbours (the edge pixel stands in for a neighbour outside the image). Sharpness -4..4, 0
// leaves the image as it is.
public class GPUImageSharpenFilter extends GPUImageFilter {
    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            int up = Math.max(y - 1, 0) * width;
            int down = Math.min(y + 1, height - 1) * width;
            for (int x = 0; x < width; x++) {
                int left = Math.max(x - 1, 0);
                int right = Math.min(x + 1, width - 1);
                int p = source[y * width + x];
                int out = p & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    float edges = ((source[y * width + left] >> shift) & 0xff) + ((source[y * width + right] >> shift) & 0xff)
                            + ((source[up + x] >> shift) & 0xff) + ((source[down + x] >> shift) & 0xff);
                    float value = ((p >> shift) & 0xff) * (1 + 4 * sharpness) - edges * sharpness;
                    out |= to8Bit(value / 255f) << shift;
                }
                pixels[y * width + x] = out;
            }
        }
    }
}
