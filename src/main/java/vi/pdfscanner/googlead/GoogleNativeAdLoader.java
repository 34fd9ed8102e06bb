/*
 * Loads a single native ad from a primary ad unit and, if that load fails, makes one more attempt
 * with a second unit. The loaded ad is handed to an I_ad listener. dconst becomes LOADING when a
 * load starts and SUCCESS when either unit loads; it becomes FAILURE only after the fallback also
 * fails. The unified field holds at most one ad, because the load callbacks ignore new ads while
 * one is held. destroy releases the held ad. AdShow either delivers the held ad or starts a new
 * load when none is in progress.
 */
package vi.pdfscanner.googlead;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import vi.pdfscanner.main.App;

public class GoogleNativeAdLoader {

    public UnifiedNativeAd unified;
    /**
     * Read by AdShow to avoid starting a second load while one is running.
     */
    public GoogleConstants.eConst dconst = GoogleConstants.eConst.DEFAULT;
    /**
     * While this is null, a loaded ad is stored but not delivered until AdShow runs with a
     * listener set.
     */
    public I_ad uid;
    private String adUnitId1;
    private String adUnitId2;

    public interface I_ad {
        void init(UnifiedNativeAd unifiedNativeAd);
    }


    public GoogleNativeAdLoader(String adUnitId1, String adUnitId2){
        this.adUnitId1 = adUnitId1;
        this.adUnitId2 = adUnitId2;
    }

    public void loading() {
        dconst = GoogleConstants.eConst.LOADING;
        // Destroying first empties unified, so the load callback accepts the new ad.
        destroy();
        refresh();
    }

    public void destroy() {
        if (unified != null) {
            unified.destroy();
            unified = null;
        }
    }


    private void refresh() {
        // The first attempt uses the primary unit; againRefresh uses the second.
        AdLoader.Builder builder = new AdLoader.Builder(App.getContext(), adUnitId1);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Only the first ad is kept while unified is set; later ones are not stored.
                if (unified == null) {
                    unified = unifiedNativeAd;
                    // Listener exceptions are caught, so the ad stays stored even if delivery
                    // fails.
                    try {
                        if (uid != null) {
                            uid.init(unified);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The first failure hands over to the second unit, and dconst stays LOADING until
                // that attempt finishes.
                againRefresh();
            }

            @Override
            public void onAdLoaded() {
                dconst = GoogleConstants.eConst.SUCCESS;
            }
        }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * After this attempt fails, dconst becomes FAILURE and nothing retries.
     */
    public void againRefresh() {
        AdLoader.Builder builder = new AdLoader.Builder(App.getContext(), adUnitId2);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (unified == null) {
                    unified = unifiedNativeAd;
                    try {
                        if (uid != null) {
                            uid.init(unified);
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                dconst = GoogleConstants.eConst.FAILURE;
            }

            @Override
            public void onAdLoaded() {
                dconst = GoogleConstants.eConst.SUCCESS;
            }
        }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    public void AdShow() {
        try {
            if (uid == null) {
                return;
            }
            if (unified != null) {
                uid.init(unified);
            } else if (GoogleConstants.eConst.LOADING != dconst) {
                loading();
            }
        } catch (Exception e) {
            Log.i("eeeeeeeee", e.toString());
        }
    }

    public void iadinstance(I_ad inst) {
        uid = inst;
    }

    /**
     * After this, loaded ads are held but not delivered.
     */
    public void iadinstnull() {
        uid = null;
    }


}
