/*
 * Robolectric tests of the scan flow from the home screen's camera button through ScannerActivity
 * to the filter or ID-card screens. Each test writes a synthetic page with Pages.page, starts an
 * activity, waits for the crop view to hold corners, then clicks views and inspects the intents,
 * result extras and shared bitmap left behind. Results from other screens are injected with
 * receiveResult, and some intents are written to and read back from a Parcel so their extras
 * arrive as copies. setUp grants the permissions before every test.
 */
package vi.pdfscanner.activity.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vi.pdfscanner.activity.scanner.Pages.await;
import static vi.pdfscanner.activity.scanner.Pages.next;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import net.sourceforge.ralsario.MainActivity;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.pqpo.smartcropperlib.view.ScannerCropImageView;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.filter.FilterActivity;
import vi.pdfscanner.activity.idCard.IdCardActivity;
import vi.pdfscanner.activity.note.HomeActivity;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.BitmapSingleton;
import vi.pdfscanner.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    @Before
    public void setUp() {
        // Each test runs in a fresh application, so the permissions are granted again every time.
        Pages.grant();
    }

    private static String label(Activity activity) {
        // The tv_selection label names the current corner choice, such as "Auto", "All" or
        // "Custom".
        return ((TextView) activity.findViewById(R.id.tv_selection)).getText().toString();
    }

    private static ScannerActivity scanner(Intent intent) {
        // setup() runs create, start and resume; corners are found asynchronously, so the helper
        // returns only once getCropPoints is non-null.
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        ScannerCropImageView view = activity.findViewById(R.id.cropImageView);
        await(() -> view.getCropPoints() != null);
        return activity;
    }

    /** The quad less its first corner. */
    private static String rest(String quad) {
        // Arrays.toString of Points gives "[Point(x, y), Point(x, y), ...]"; cutting at the first
        // "), " drops the first corner so two quads compare on the other three. Without that
        // marker indexOf gives -1 and substring throws.
        return quad.substring(quad.indexOf("), "));
    }

    /** Drags the first crop corner 30 px to the right, as a finger would. */
    private static void drag(ScannerCropImageView view) {
        // Crop points are in bitmap pixels; preScale by intrinsic size over bitmap size turns them
        // into drawable units first (an intrinsic width twice the bitmap width scales x by 2),
        // then the image matrix maps them to view coordinates for the touch.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Matrix matrix = new Matrix(view.getImageMatrix());
        matrix.preScale((float) view.getDrawable().getIntrinsicWidth() / bitmap.getWidth(),
                (float) view.getDrawable().getIntrinsicHeight() / bitmap.getHeight());
        float[] p = {view.getCropPoints()[0].x, view.getCropPoints()[0].y};
        matrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // Down, a 30 px move to the right, then up, all sharing the down time t with event times
        // t, t+10 and t+20.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, p[0] + 30, p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p[0] + 30, p[1], 0));
    }

    /**
     * Home camera FAB -> camera "single" -> the scanner offers the detected corners ("Auto"), all
     * corners ("All") and a drag ("Custom"); rotate; ok crops and opens the filter screen.
     */
    @Test
    public void singleCaptureCropsAndOpensFilter() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fabCamera).performClick();
        // The camera button starts the camera activity for a result, taken here from the shadow's
        // queue.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), camera.intent.getComponent().getClassName());

        File shot = Pages.page(new File(Const.FOLDERS.ORIGINAL_ROOT_PATH, "File0shot.jpg"));
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(shot.getPath()));
        // The result lists the shot under "uri_new" with mode "single"; the test expects home to
        // forward it to the scanner with inputType "camera".
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("uri_new", paths).putExtra("mode", "single"));
        Intent toScanner = next(home, ScannerActivity.class);
        assertEquals("camera", toScanner.getStringExtra("inputType"));

        ScannerActivity activity = scanner(toScanner);
        // Before any drag the selection toggles between two choices: Auto, All, then Auto again.
        assertEquals("Auto", label(activity));
        ScannerCropImageView view = activity.findViewById(R.id.cropImageView);
        // The detected corners are kept to compare with what later reaches the filter screen.
        Point[] auto = view.getCropPoints();
        activity.findViewById(R.id.loutSelection).performClick();
        assertEquals("All", label(activity));
        activity.findViewById(R.id.loutSelection).performClick();
        assertEquals("Auto", label(activity));
        // A drag switches the label to Custom and moves the first corner right.
        drag(view);
        assertEquals("Custom", label(activity));
        assertTrue(view.getCropPoints()[0].x > auto[0].x);

        // Rotation completes asynchronously; the 600x800 portrait page counts as turned once its
        // bitmap is wider than tall.
        activity.findViewById(R.id.rotate_right_ib).performClick();
        await(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth()
                > ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
        activity.findViewById(R.id.ok_ib).performClick();
        Intent toFilter = next(activity, FilterActivity.class);
        // The filter intent carries the 90 degree turn separately from the quads.
        assertEquals(90, toFilter.getIntExtra("mDegreesRotated", 0));
        // Three entries are expected once the Custom choice has been added.
        assertEquals(3, toFilter.getStringArrayListExtra("pointArray").size());
        // The quads go to the DB in the frame of the unturned image, with the turn beside them.
        assertEquals(Arrays.toString(auto), toFilter.getStringExtra("originalCropPoint"));
        // Only the dragged first corner differs: the other three match the detected quad, and the
        // whole strings must differ.
        assertEquals(rest(Arrays.toString(auto)), rest(toFilter.getStringExtra("userCropPoint")));
        assertNotEquals(toFilter.getStringExtra("originalCropPoint"), toFilter.getStringExtra("userCropPoint"));
        // The cropped page is handed over through the BitmapSingleton rather than the intent.
        Bitmap cropped = BitmapSingleton.getInstance().getBitmap();
        assertNotNull(cropped);
        // The page (about 400 x 580 before the turn) lies on its side now.
        assertTrue(cropped.getWidth() > cropped.getHeight());
    }

    /** Camera "id_card" -> the ID-card screen with the pictures and the chosen type. */
    @Test
    public void idCardCaptureOpensIdCardScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fabCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        // Two pages, front and back, are returned with mode "id_card" and a type name.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                Pages.page(new File(Const.FOLDERS.ORIGINAL_ROOT_PATH, "File0front.jpg")).getPath(),
                Pages.page(new File(Const.FOLDERS.ORIGINAL_ROOT_PATH, "File1back.jpg")).getPath()));
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("uri_new", paths)
                .putExtra("mode", "id_card").putExtra("id_type_name", "ID Card"));

        Intent toIdCard = next(home, IdCardActivity.class);
        // The ID-card screen is expected to get the same path list, in order, under
        // "pathArrayList".
        assertEquals(paths, toIdCard.getStringArrayListExtra("pathArrayList"));
        assertEquals("ID Card", toIdCard.getStringExtra("id_type_name"));
    }

    /** camera_mode: the system camera writes into the temp file, which the scanner opens; a cancel deletes it. */
    @Test
    public void systemCameraFillsTempFileOrDeletesIt() throws Exception {
        // Robolectric puts the public folders beside, not inside, the storage root FileProvider uses.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // With camera_mode on, the camera button is expected to use the system capture intent
        // instead of the in-app camera.
        new Preference(RuntimeEnvironment.getApplication()).setBoolean("camera_mode", true);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the package manager resolves the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, cameraApp);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.fabCamera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The output Uri's last segment is the file name in the Pictures folder; the temp file
        // must already exist before any camera writes it.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File temp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(temp.exists());
        // Writes the page into the temp file, as the camera app would.
        Pages.page(temp);
        // The system camera returns no data intent; the scanner is expected to open the temp file
        // by path.
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent toScanner = next(home, ScannerActivity.class);
        assertEquals(temp.getPath(), toScanner.getStringExtra("path"));

        home.findViewById(R.id.fabCamera).performClick();
        shot = shadowOf(home).getNextStartedActivityForResult();
        File temp2 = new File(temp.getParent(), ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        assertTrue(temp2.exists());
        // A cancelled second capture must delete its empty temp file.
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertFalse(temp2.exists());
    }

    /**
     * Edit from the review without a usable quad: the detected corners are offered as "Auto", and
     * ok hands back the chosen corners in a form that crosses screens.
     */
    @Test
    public void editWithoutQuadOffersDetectedCorners() throws Exception {
        File page = Pages.page(new File(Const.FOLDERS.ORIGINAL_ROOT_PATH, "File0edit.jpg"));
        // Edit mode with the literal string "null" as the stored quad, so the scanner must fall
        // back to detection; position 1 is echoed back in the result.
        ScannerActivity activity = scanner(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra("EditMode", true).putExtra("path", page.getPath())
                .putExtra("editCropPoint", "null").putExtra("position", 1));
        assertEquals("Auto", label(activity));
        Point[] detected = ((ScannerCropImageView) activity.findViewById(R.id.cropImageView)).getCropPoints();
        activity.findViewById(R.id.loutSelection).performClick();
        assertEquals("All", label(activity));
        // The second click returns to Auto, so ok hands back the detected corners.
        activity.findViewById(R.id.loutSelection).performClick();
        activity.findViewById(R.id.ok_ib).performClick();

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(1, data.getIntExtra("position", 0));
        assertEquals(Arrays.toString(detected), data.getStringExtra("originalPoint"));
        // Point equality compares x and y, so this checks the values of the parcelable list, not
        // identity.
        assertEquals(Arrays.asList(detected), data.getParcelableArrayListExtra("cropPoints"));
    }

    /** Back from the filter screen, a first drag adds one "Custom" choice, and cycling wraps past it. */
    @Test
    public void filterBackThenDragAddsOneCustomChoice() throws Exception {
        File page = Pages.page(new File(Const.FOLDERS.ORIGINAL_ROOT_PATH, "File0back.jpg"));
        ScannerActivity activity = scanner(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra("path", page.getPath()).putExtra("originPicturePath", page.getPath()).putExtra("inputType", "camera"));
        activity.findViewById(R.id.ok_ib).performClick();
        Intent toFilter = next(activity, FilterActivity.class);
        // Extras cross screens as copies, as they do between processes.
        Parcel parcel = Parcel.obtain();
        toFilter.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The filter screen is built from the parcel copy; its back press sets the result intent
        // fed back to the scanner below.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        filter.onBackPressed();
        shadowOf(activity).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // After the return from the filter screen, one drag adds Custom; with exactly one Custom
        // the choices cycle with period three (Custom, first, second, Custom, first), and a
        // duplicate would lengthen the cycle.
        drag(activity.findViewById(R.id.cropImageView));
        assertEquals("Custom", label(activity));
        activity.findViewById(R.id.loutSelection).performClick();
        String first = label(activity);
        activity.findViewById(R.id.loutSelection).performClick();
        activity.findViewById(R.id.loutSelection).performClick();
        assertEquals("Custom", label(activity));
        activity.findViewById(R.id.loutSelection).performClick();
        assertEquals(first, label(activity));
    }

    /** Cancel on the filter screen closes the scanner too. */
    @Test
    public void filterCancelClosesScanner() throws Exception {
        File page = Pages.page(new File(Const.FOLDERS.ORIGINAL_ROOT_PATH, "File0cancel.jpg"));
        ScannerActivity activity = scanner(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra("path", page.getPath()).putExtra("originPicturePath", page.getPath()).putExtra("inputType", "camera"));
        activity.findViewById(R.id.ok_ib).performClick();
        Intent toFilter = next(activity, FilterActivity.class);
        // A cancelled filter result is expected to finish the scanner as well.
        shadowOf(activity).receiveResult(toFilter, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
