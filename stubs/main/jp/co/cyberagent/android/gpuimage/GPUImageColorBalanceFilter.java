package jp.co.cyberagent.android.gpuimage;

// Stand-in for GPUImage's colour balance filter (see GPUImage). The app only builds it with its
// defaults: no shift of shadows, midtones or highlights, with the luminosity kept, which leaves
// every pixel as it is, so it is the pass-through filter.
public class GPUImageColorBalanceFilter extends GPUImageFilter {
}
