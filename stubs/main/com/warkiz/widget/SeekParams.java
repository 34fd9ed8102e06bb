package com.warkiz.widget;

// Stand-in for IndicatorSeekBar's seek state (com.warkiz.widget, not served).
public class SeekParams {
    /**
     * Only progress; the library's SeekParams also carries fromUser and progressFloat.
     */
    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
