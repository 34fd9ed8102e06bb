/*
 * Application subclass that keeps a static reference to itself for getContext. On creation it sets
 * up the database, image loading, Firebase, mobile ads and Fresco.
 */
package vi.pdfscanner.main;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.raizlabs.android.dbflow.config.FlowManager;

import vi.pdfscanner.R;
import vi.pdfscanner.googlead.GoogleNativeAdManager;

public class App extends Application {

    /**
     * Assigned in attachBaseContext; before that, getContext dereferences null and throws.
     */
    private static App application;

    static {
        // Runs once when the class loads, before any instance or activity exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before anything else in the process can need classes from
        // secondary dex files.
        MultiDex.install(this);
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ManagerInitializer.i.init(getApplicationContext());
        FlowManager.init(this);
        initImageLoader(getApplicationContext());
        FirebaseApp.initializeApp(getApplicationContext());
        loadAd();
        Fresco
                .initialize(this, ImagePipelineConfig.newBuilder(this)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                        .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                        .experiment()
                        .setNativeCodeDisabled(true)
                        .build());
    }

    private void loadAd() {
        // The ads SDK is initialized with the app id before the native ad manager starts loading.
        MobileAds.initialize(this, getString(R.string.app_id));
        GoogleNativeAdManager.getInstacenative().loadAd(this);
    }

    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY - 2 is 5 - 2 = 3, so image loading threads run below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Connect timeout of 5000 ms and read timeout of 20000 ms.
        config.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5000, 20000));
        config.threadPoolSize(3);
        config.diskCache(new UnlimitedDiskCache(getCacheDir()));
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 2000 * 1024 * 1024 = 2,097,152,000 bytes, which still fits below Integer.MAX_VALUE.
        config.diskCacheSize(2000 * 1024 * 1024);
        ImageLoader.getInstance().init(config.build());
    }
}
