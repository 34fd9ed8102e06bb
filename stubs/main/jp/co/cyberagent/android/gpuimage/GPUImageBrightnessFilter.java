package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's brightness filter (see GPUImage): adds brightness (-1..1) to each channel.
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    @Override
    void filterPixel(float[] rgb) {
        for (int c = 0; c < 3; c++) {
            rgb[c] += brightness;
        }
    }
}
