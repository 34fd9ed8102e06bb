/*
 * Click listener for the watermark dialog that holds its image, check mark, title and subtitle
 * views, the activity and a boolean selection array, and on each click hands all of them, with the
 * clicked view, to a static method in CDialog.
 */
package vi.pdfscanner.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class WaterMarkClickListener implements View.OnClickListener {
    private final ImageView imageView;

    private final Activity activity;

    private final ImageView checkImageView;

    private final TextView titleView;

    private final TextView subtitleView;

    private final boolean[] selected;

    public WaterMarkClickListener(ImageView imageView, Activity activity, ImageView checkImageView, TextView titleView, TextView subtitleView, boolean[] selected) {
        this.imageView = imageView;
        this.activity = activity;
        this.checkImageView = checkImageView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.selected = selected;
    }

    @Override
    public final void onClick(View it) {
        // The selected array is passed by reference, so any change the handler makes to it is seen
        // by everyone else holding it.
        CDialog._lambda$waterMarkDialog$12(this.imageView, this.activity, this.checkImageView, this.titleView, this.subtitleView, this.selected, it);
    }
}
