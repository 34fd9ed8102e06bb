package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

// Stand-in for GPUImage's GPUImageFilterGroup (see GPUImage): runs its filters in the order added,
// each on the previous one's output.
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        for (GPUImageFilter filter : filters) {
            filter.apply(pixels, width, height);
        }
    }
}
