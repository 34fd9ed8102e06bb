/*
 * Robolectric tests that drive the camera screen by touch and clicks, then read back the result
 * intent it sets: the "mode" extra, the "uri_new" paths and, in the ID-card flow, the chosen type.
 * Before each test, setUp grants camera and storage permissions and registers one camera. The
 * shoot helper presses and releases the shutter, then idles the main looper so posted work
 * finishes before any assertion. The result helper asserts RESULT_OK before returning the intent,
 * so each test using it also checks that the screen accepted the shot.
 */
package net.sourceforge.ralsario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;

import vi.pdfscanner.main.Const;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera is registered as id 0 with a default CameraInfo, so the shadowed Camera has a
        // camera to report when the screen looks for one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // one back camera
    }

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Intent camera() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("signFlag", false);
    }

    private void shoot(MainActivity activity) {
        View shutter = activity.findViewById(R.id.shutter);
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at (10, 10), in the shutter's own coordinates, make a
        // tap. Idling the looper afterwards lets the capture callbacks run before the test reads
        // the result.
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent result(MainActivity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** One picture in the default mode comes back as one saved page, ready for the scanner. */
    @Test
    public void singlePictureReturnsOnePath() {
        MainActivity activity = start(camera());
        shoot(activity);

        Intent data = result(activity);
        ArrayList<String> paths = data.getStringArrayListExtra("uri_new");
        assertEquals("single", data.getStringExtra("mode"));
        assertEquals(1, paths.size());
        assertNotNull(BitmapFactory.decodeFile(paths.get(0)));
    }

    /** In batch mode each picture is kept, in the order taken, until Done. */
    @Test
    public void batchReturnsEachPictureInOrder() {
        MainActivity activity = start(camera());
        activity.findViewById(R.id.btn_batch).performClick();
        shoot(activity);
        shoot(activity);
        activity.findViewById(R.id.btn_done).performClick();

        Intent data = result(activity);
        ArrayList<String> paths = data.getStringArrayListExtra("uri_new");
        assertEquals("batch", data.getStringExtra("mode"));
        assertEquals(2, paths.size());
        // Saved names carry the shot index right after Const.fileName, so order is checked by
        // prefix: the first shot starts with fileName + "0" and the second with fileName + "1".
        assertEquals(true, new File(paths.get(0)).getName().startsWith(Const.fileName + 0));
        assertEquals(true, new File(paths.get(1)).getName().startsWith(Const.fileName + 1));
    }

    /** The ID-card mode returns the type chosen in its chooser; a passport takes one picture. */
    @Test
    public void idCardModeReturnsChosenType() {
        MainActivity activity = start(camera().putExtra("isIdCardMode", true).putExtra("id_type_name", "ID Card"));
        RecyclerView types = activity.findViewById(R.id.id_type_list);
        // Child 2 of the type list is the entry this test expects to come back as "Passport". Its
        // background image is what takes the click, not the row.
        types.getChildAt(2).findViewById(R.id.backgroundimg).performClick();
        shoot(activity);

        Intent data = result(activity);
        assertEquals("id_card", data.getStringExtra("mode"));
        assertEquals("Passport", data.getStringExtra("id_type_name"));
        assertEquals(1, data.getStringArrayListExtra("uri_new").size());
    }

    /** A retake hands back the one new picture as a String, as ScannerViewActivity reads it. */
    @Test
    public void retakeReturnsString() {
        MainActivity activity = start(camera().putExtra("isRetake", true));
        shoot(activity);

        // A retake puts "uri_new" as a single String path, not the ArrayList that the other modes
        // return.
        String path = result(activity).getStringExtra("uri_new");
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    /** Back before any picture: RESULT_CANCELED and nothing written. */
    @Test
    public void cancelReturnsCanceledAndNoFile() {
        // File.list() gives null when the folder does not exist. The check below therefore expects
        // null in that case, and the same listing as before otherwise.
        File originals = new File(Const.FOLDERS.ORIGINAL_ROOT_PATH);
        String[] before = originals.list();
        MainActivity activity = start(camera());
        activity.findViewById(R.id.btn_back).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        if (before == null) assertNull(originals.list());
        else assertArrayEquals(before, originals.list());
    }
}
