package vi.pdfscanner.activity;

import android.app.Activity;
import android.content.Intent;

import vi.pdfscanner.activity.note.HomeActivity;

/**
 * The launcher. Resuming it starts the native ad loads (GoogleNativeAdManager); it then opens the
 * home screen.
 */
public class SplashScreen extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        // Finishing keeps Back on the home screen from coming back here.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
