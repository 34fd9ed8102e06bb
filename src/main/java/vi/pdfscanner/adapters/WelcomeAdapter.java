/*
 * Supplies the onboarding pages: four fixed drawables paired by index with four caption strings.
 * Each bind sets the page's image and text. It then waits for the first layout pass and picks one
 * of two arrangements from the measured page height. For taller pages it also checks the screen
 * size class. Both arrangements end with the same caption padding.
 */
package vi.pdfscanner.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.sourceforge.ralsario.Util.SizeUtils;

import vi.pdfscanner.R;
import vi.pdfscanner.views.AspectRatioFrameLayout;

public class WelcomeAdapter extends RecyclerView.Adapter<WelcomeAdapter.PreviewViewHolder> {

    /**
     * images and strings are parallel arrays. getItemCount uses images.length, so strings needs at
     * least as many entries.
     */
    private final int[] images = {
            R.drawable.guid_img_0,
            R.drawable.guid_img_1,
            R.drawable.guid_img_2,
            R.drawable.guid_img_3,
    };

    private final String[] strings = {
            "TURN CONTRACTS & DOCUMENTS INTO PDFS",
            "CAPTURE NOTES & SLIDES IN CLASSES & MEETINGS \n\nKEEP TRACK OF EVERYTHING THAT MATTERS",
            "COLLECT EXAM NOTES & REVIEW QUESTIONS \n\nALL IN ONE PLACE, SAFE AND READY FOR USE ANYTIME",
            "SCAN ID CARDS AND PRINT IN THE SAME SIZE \n\nPERFECT EVEN FOR THE STRICTEST STANDARDS",
    };

    private final Activity activity;

    public WelcomeAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.welcome_page, parent, false);
        return new PreviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final PreviewViewHolder holder, int position) {
        // The position indexes both arrays directly, so it must stay below images.length.
        holder.iv_image.setImageResource(images[position]);
        holder.tv_guideline.setText(strings[position]);

        // Runs once the page is laid out so main_layout's height is known; the listener added on
        // each bind removes itself after its first run.
        holder.iv_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first matters because the setLayoutParams calls below
                // start another layout pass, which would otherwise run this listener again.
                holder.iv_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int shortPageHeight = 1558;
                // getHeight is in pixels. Pages no taller than 1558 px take the short arrangement:
                // the frame fills the space above the caption, and the caption gets a fixed 150 dp
                // above temp_ll.
                if (shortPageHeight >= holder.main_layout.getHeight()) {
                    RelativeLayout.LayoutParams aspectRatioLp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    aspectRatioLp.addRule(RelativeLayout.ABOVE, R.id.tv_guideline);
                    aspectRatioLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    aspectRatioLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    holder.aspectRatioFrameLayout.setLayoutParams(aspectRatioLp);

                    RelativeLayout.LayoutParams tvgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            SizeUtils.dpToPx(150.0F));
                    tvgLp.addRule(RelativeLayout.ABOVE, R.id.temp_ll);
                    holder.tv_guideline.setLayoutParams(tvgLp);

                } else {
                    // Masks the size bits of screenLayout, so LARGE and XLARGE both count as
                    // tablet or larger.
                    boolean isTabletOrLarger = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

                    RelativeLayout.LayoutParams aspectRatioLp;
                    if (isTabletOrLarger) {
                        // On large screens the frame fills the page and the image is centered
                        // without scaling.
                        aspectRatioLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        holder.iv_image.setScaleType(ImageView.ScaleType.CENTER);
                    } else {
                        // On smaller screens the frame wraps its content and the image is
                        // center-cropped to fill it.
                        aspectRatioLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    aspectRatioLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    aspectRatioLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    holder.aspectRatioFrameLayout.setLayoutParams(aspectRatioLp);
                    holder.aspectRatioFrameLayout.setResizeMode(0);
                    // These two settings apply only in the tall arrangement; the short arrangement
                    // leaves whatever the frame already had.
                    holder.aspectRatioFrameLayout.setAspectRatio(0.7971759F);

                    RelativeLayout.LayoutParams tvgLp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tvgLp.addRule(RelativeLayout.ABOVE, R.id.temp_ll);
                    // Here the caption sits between the frame and temp_ll and wraps its text
                    // height, instead of taking the fixed 150 dp of the short arrangement.
                    tvgLp.addRule(RelativeLayout.BELOW, R.id.aspectRatioFrameLayout);
                    holder.tv_guideline.setLayoutParams(tvgLp);
                }

                // This runs after either branch, so both arrangements get 20 dp left and 15 dp top
                // padding, with none on the right or bottom.
                holder.tv_guideline.setPadding(SizeUtils.dpToPx(20.0F), SizeUtils.dpToPx(15.0F), 0, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    static class PreviewViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout main_layout;
        private final AspectRatioFrameLayout aspectRatioFrameLayout;
        private final ImageView iv_image;
        private final TextView tv_guideline;

        PreviewViewHolder(@NonNull View itemView) {
            super(itemView);

            main_layout = itemView.findViewById(R.id.main_layout);
            aspectRatioFrameLayout = itemView.findViewById(R.id.aspectRatioFrameLayout);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_guideline = itemView.findViewById(R.id.tv_guideline);
        }
    }
}
