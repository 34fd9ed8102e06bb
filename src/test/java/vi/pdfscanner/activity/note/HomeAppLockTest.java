/*
 * Checks the app lock on the home screen: a PIN set through the settings' app-lock panel, entered
 * twice with SettingActivityTest's typePin, must bring up a PIN dialog when the home activity
 * comes back from the background, and that dialog refuses a wrong PIN before accepting the right
 * one.
 */
package vi.pdfscanner.activity.note;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static vi.pdfscanner.activity.setting.SettingActivityTest.typePin;
import static vi.pdfscanner.activity.setting.SettingActivityTest.wrongThenRight;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeAppLockTest {

    /** A PIN set in the settings locks the home screen when it comes back from the background. */
    @Test
    public void homeAsksPinOnReturnFromBackground() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // No dialog may be showing at first start, so the later one comes from the return alone.
        assertNull(ShadowDialog.getLatestDialog());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.loutSecurity).performClick();
        settings.findViewById(R.id.loutAppLock).performClick();
        Dialog setPin = ShadowDialog.getLatestDialog();
        typePin(setPin, "2468");
        typePin(setPin, "2468");

        // Takes the activity through background and back. The newest dialog must then be a new
        // lock prompt, not the PIN setup dialog.
        home.pause().stop().restart().start().resume();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertNotSame(setPin, lock);
        wrongThenRight(lock, "1111", "2468");
    }
}
