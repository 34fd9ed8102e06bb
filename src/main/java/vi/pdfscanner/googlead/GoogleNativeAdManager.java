/*
 * Owns two native ad loaders as a single process-wide instance. loadAd must run with the
 * Application before a_resume, a_destroy or the getters are used; until then both loaders are
 * null. loadAd registers activity lifecycle callbacks. Each resume of SplashScreen restarts
 * loading on both loaders, and each destruction of HomeActivity releases both held ads.
 */
package vi.pdfscanner.googlead;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.SplashScreen;
import vi.pdfscanner.activity.note.HomeActivity;

public class GoogleNativeAdManager {
    private static GoogleNativeAdManager googlenativeadmanager;
    private GoogleNativeAdLoader googlenativeadloader1, googlenativeadloader2;

    private GoogleNativeAdManager(){
    }

    public static GoogleNativeAdManager getInstacenative(){
        // The instance is created lazily on the first call. Checking again inside the lock stops
        // two threads that both saw null from each creating one.
        if(googlenativeadmanager == null){
            synchronized (GoogleNativeAdManager.class){
                if(googlenativeadmanager == null){
                    googlenativeadmanager = new GoogleNativeAdManager();
                }
            }
        }
        return googlenativeadmanager;
    }


    public void loadAd(Application application){
        // The first loader takes its primary and fallback units from the home native ad strings.
        googlenativeadloader1 = new GoogleNativeAdLoader(application.getString(R.string.home_native_1),
                application.getString(R.string.home_native_2));
        // The second loader takes its units from the exit native ad string resources.
        googlenativeadloader2 = new GoogleNativeAdLoader(application.getString(R.string.exit_native_1),
                application.getString(R.string.exit_native_1));
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                a_resume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                a_destroy(activity);
            }
        });
    }

    public void a_resume(Activity activity) {
        if (activity instanceof SplashScreen) {
            // loading destroys any ad already held, so every splash resume discards both cached
            // ads and fetches new ones.
            googlenativeadloader1.loading();
            googlenativeadloader2.loading();
        }
        else if (activity instanceof HomeActivity) {
        }
    }

    public void a_destroy(Activity activity) {
        // Called for every destroyed activity, but only HomeActivity releases the ads.
        if (activity instanceof HomeActivity) {
            googlenativeadloader1.destroy();
            googlenativeadloader2.destroy();
        }
    }

    /**
     * Returns null until loadAd has run.
     */
    public GoogleNativeAdLoader getNativeAd1(){
        return googlenativeadloader1;
    }

    public GoogleNativeAdLoader getNativeAd2(){
        return googlenativeadloader2;
    }
}
