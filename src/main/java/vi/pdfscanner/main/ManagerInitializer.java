package vi.pdfscanner.main;

import android.content.Context;

import vi.pdfscanner.manager.ImageManager;

/**
 * Creates the app's managers once, when the App starts.
 */
public class ManagerInitializer {
    public static final ManagerInitializer i = new ManagerInitializer();

    public void init(Context context) {
        // ImageManager.i stays null until this runs.
        ImageManager.i = new ImageManager(context);
    }
}
