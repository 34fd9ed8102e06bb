/*
 * Checks the app's start path from end to end. It stores one document named "Receipt" through
 * HomeActivityTest.doc, then resolves the launcher activity from the package manager and starts
 * it. The test then builds the home activity from the intent that the launcher started, and checks
 * the home list and the title. Nothing here starts the home screen by itself, so a change to the
 * manifest's launcher or to the splash screen's next activity fails this test.
 */
package vi.pdfscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vi.pdfscanner.activity.note.HomeActivity;
import vi.pdfscanner.activity.note.HomeActivityTest;

/** The README's start command: the launcher from the manifest opens the home screen and its list. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void launcherOpensHomeList() throws Exception {
        HomeActivityTest.doc("Receipt", 1);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("vi.pdfscanner");
        // The class is loaded by the name in the launch intent, so the manifest decides which
        // activity starts. The assert after setup then pins that name to SplashScreen.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals("vi.pdfscanner.activity.SplashScreen", launcher.getName());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Idling the main looper lets the list load and bind the stored document before its
        // children are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = home.findViewById(R.id.noteGroup_rv);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getChildCount());
        assertEquals("Receipt", ((TextView) list.getChildAt(0).findViewById(R.id.noteGroupName_tv)).getText().toString());
        // The title is checked while exactly one document, the one stored at the start, exists.
        assertEquals("My Docs 1", ((TextView) home.findViewById(R.id.txtActionBarTitle)).getText().toString());
    }
}
