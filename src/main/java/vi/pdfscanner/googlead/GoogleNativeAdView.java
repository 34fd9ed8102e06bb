/*
 * Hosts a native ad inside a RelativeLayout. Once setNativeAdLoader registers a callback with a
 * GoogleNativeAdLoader, each UnifiedNativeAd the loader delivers is rendered into either a compact
 * layout (refreshAd) or a full layout (refreshAdFull). Rendering binds the ad's assets to child
 * views and then passes the ad to the UnifiedNativeAdView. The height and margin setters only
 * store values, which are read at the next render. An optional I_Ad callback is notified after
 * each render, and detaching from the window calls iadinstnull on the loader.
 */
package vi.pdfscanner.googlead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import vi.pdfscanner.R;

public class GoogleNativeAdView extends RelativeLayout {
    /**
     * Stays null until setNativeAdLoader runs, so show and onDetachedFromWindow do nothing before
     * then.
     */
    private GoogleNativeAdLoader googlenativeadLoader;
    /**
     * Height in pixels for the ad view; 0 or less keeps the layout params that come from the
     * inflated XML.
     */
    private int height;
    /**
     * Margins in pixels, applied only when height is greater than 0.
     */
    private int mleft,mright,mtop,mbottom;
    /**
     * Optional listener notified at the end of each successful render.
     */
    private I_Ad n_ad;

    public GoogleNativeAdView(Context context) {
        super(context);
    }

    public GoogleNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Forwards to the loader; any exception is caught and logged, so the call never throws.
     */
    public void show() {
        try {
            if (googlenativeadLoader != null) {
                googlenativeadLoader.AdShow();
            }
        } catch (Exception ignored) {
            Log.i("eeeeeeeeee", ignored.toString());
        }
    }

    /**
     * Takes effect only at the next refreshAd or refreshAdFull, not on an ad that is already
     * shown.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setMarginLeft(int mleft){
        this.mleft = mleft;
    }

    public void setMarginTop(int mtop){
        this.mtop = mtop;
    }

    public void setMarginRight(int mright){
        this.mright = mright;
    }

    public void setMarginBottom(int mbottom){
        this.mbottom = mbottom;
    }

    /**
     * Stores the loader and registers a callback whose compact flag picks the layout for every ad
     * it delivers. A null loader throws at the registration call, and that exception is caught and
     * logged.
     */
    public void setNativeAdLoader(GoogleNativeAdLoader googlenativeadLoader, final boolean compact) {
        try {
            this.googlenativeadLoader = googlenativeadLoader;
            this.googlenativeadLoader.iadinstance(new GoogleNativeAdLoader.I_ad() {
                @Override
                public void init(UnifiedNativeAd ad) {
                    // Exceptions thrown while rendering are swallowed here without logging, and
                    // the log line below is then skipped.
                    try {
                        if (compact) {
                            refreshAd(ad);
                        } else {
                            refreshAdFull(ad);
                        }
                        Log.i("eeeeeeeee", "ad loaded");
                    } catch (Exception ignored) {

                    }
                }
            });

        } catch (Exception ignored) {
            Log.i("eeeeeeeee", ignored.toString());
        }
    }

    /**
     * A null ad leaves the current content unchanged. Otherwise removeAllViews first, so repeated
     * ads replace the previous view instead of stacking.
     */
    public void refreshAd(UnifiedNativeAd unifiedNativeAd) {
        if (unifiedNativeAd != null) {
            removeAllViews();
            // Inflating against this parent with attachToRoot false creates matching layout params
            // without adding the view; addView below adds it exactly once.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.google_unified_native_ad, this, false);
            if(height > 0) {
                // Example: with height 300 and margins 8,0,8,0, the ad fills the parent's width,
                // is 300 px tall and is inset 8 px on each side.
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                rp.setMargins(mleft,mtop,mright,mbottom);
                addView(adView, rp);
            }else{
                addView(adView);
            }

            // Asset views are registered with the UnifiedNativeAdView before setNativeAd is called
            // at the end.
            adView.setIconView(adView.findViewById(R.id.unified_app_icon_view));
            adView.setHeadlineView(adView.findViewById(R.id.unified_headline_view));
            adView.setBodyView(adView.findViewById(R.id.unified_ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.unified_call_to_action_view));
            adView.setStarRatingView(adView.findViewById(R.id.unified_ad_stars));
            adView.setPriceView(adView.findViewById(R.id.unified_ad_price));


            // A missing icon or drawable uses GONE, which frees its space, while the other missing
            // assets use INVISIBLE, which keeps their space.
            NativeAd.Image thumb = unifiedNativeAd.getIcon();
            if (thumb != null) {
                Drawable drawable = thumb.getDrawable();
                if (drawable != null) {
                    ((ImageView) adView.getIconView()).setImageDrawable(drawable);
                } else {
                    adView.getIconView().setVisibility(View.GONE);
                }
            } else {
                adView.getIconView().setVisibility(View.GONE);
            }
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

            if (unifiedNativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
            }

            if (unifiedNativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (unifiedNativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
            }


            // The body may use two lines only when both the rating and price rows are empty;
            // otherwise it is limited to one line.
            if(unifiedNativeAd.getStarRating() == null && unifiedNativeAd.getPrice() == null){
                ((TextView) adView.getBodyView()).setMaxLines(2);
            }else{
                ((TextView) adView.getBodyView()).setMaxLines(1);
            }

            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            // Called after every asset is bound, so the ad is attached to views that are already
            // populated.
            adView.setNativeAd(unifiedNativeAd);
            if (n_ad != null) {
                n_ad.load();
            }

        }
    }

    /**
     * Renders the larger layout, which adds a media view and an advertiser line but has no body or
     * price. Unlike the compact form, it hides the call-to-action button when the ad has no
     * call-to-action text.
     */
    public void refreshAdFull(UnifiedNativeAd unifiedNativeAd) {
        if (unifiedNativeAd != null) {
            removeAllViews();
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.admob_unified, this, false);

            if(height > 0) {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                rp.setMargins(mleft,mtop,mright,mbottom);
                addView(adView, rp);
            }else{
                addView(adView);
            }

            // Only the media view is registered; this method never sets media content itself.
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

            NativeAd.Image thumb = unifiedNativeAd.getIcon();
            if (thumb != null) {
                Drawable drawable = thumb.getDrawable();
                if (drawable != null) {
                    ((ImageView) adView.getIconView()).setImageDrawable(drawable);
                } else {
                    adView.getIconView().setVisibility(View.GONE);
                }
            } else {
                adView.getIconView().setVisibility(View.GONE);
            }
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

            if (unifiedNativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            if (unifiedNativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (unifiedNativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            }

            adView.setNativeAd(unifiedNativeAd);
            if (n_ad != null) {
                n_ad.load();

            }
        }
    }

    /**
     * super runs first; after that, iadinstnull on the loader is called and any exception it
     * throws is ignored.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (googlenativeadLoader != null) {
                googlenativeadLoader.iadinstnull();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setCallback(I_Ad i_ad) {
        n_ad = i_ad;
    }

    /**
     * load is called after each render that reaches setNativeAd.
     */
    public interface I_Ad {
        void load();
    }
}
