package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's grayscale filter (see GPUImage): each channel becomes the luminance.
public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    void filterPixel(float[] rgb) {
        float grey = luminance(rgb);
        rgb[0] = grey;
        rgb[1] = grey;
        rgb[2] = grey;
    }
}
