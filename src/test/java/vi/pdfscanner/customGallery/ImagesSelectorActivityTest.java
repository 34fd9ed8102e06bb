/*
 * Drives the image picker end to end under Robolectric: a fake media-store provider serves three
 * image paths, the home screen's gallery button opens the picker, grid cells are tapped and
 * confirmed, and the result intent is handed back to the home screen to check which screen it
 * starts next. setUp makes RxJava io work synchronous and registers the provider before each test,
 * and tearDown undoes the Rx hook. picker() must run before pick(), because pick() taps grid rows
 * that exist only after picker() has granted storage and waited for them. The last test takes the
 * system-picker route instead, switched on by a stored preference.
 */
package vi.pdfscanner.customGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vi.pdfscanner.activity.scanner.Pages.await;
import static vi.pdfscanner.activity.scanner.Pages.next;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.note.HomeActivity;
import vi.pdfscanner.activity.scanner.Pages;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.activity.scannerView.ScannerViewActivity;
import vi.pdfscanner.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class ImagesSelectorActivityTest {
    private final ArrayList<String> images = new ArrayList<>();

    /** The media store: one row per image file. */
    public static class Media extends ContentProvider {
        /**
         * Static so the provider instance built by Robolectric and the test share one list; setUp
         * points it at the test's own images list, so the paths served are exactly the ones the
         * tests later look up.
         */
        public static ArrayList<String> rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Builds a cursor holding only the requested columns; selection, its args and the sort
         * order are ignored, and any other requested column stays null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walks the list backwards, so the cursor lists the last path first: with three images
            // the rows are IMG_2, IMG_1, IMG_0.
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    if (projection[c].equals(MediaStore.Images.Media.DATA)) row[c] = rows.get(i);
                    if (projection[c].equals(MediaStore.Images.Media.DISPLAY_NAME)) row[c] = new File(rows.get(i)).getName();
                    // DATE_ADDED is the list index, so the cursor's first row (IMG_2, date 2) also
                    // has the largest date and the dates fall row by row.
                    if (projection[c].equals(MediaStore.Images.Media.DATE_ADDED)) row[c] = i;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Work scheduled on Schedulers.io() then runs at once on the subscribing thread, so
        // loading finishes inside the test's own thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Read storage is left out here; picker() grants and denies it itself to drive the
        // permission path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        for (int i = 0; i < 3; i++) {
            // Three paths under DCIM/Camera: IMG_0.jpg, IMG_1.jpg and IMG_2.jpg.
            images.add(Pages.page(new File(camera, "IMG_" + i + ".jpg")).getPath());
        }
        Media.rows = images;
        // Queries to any media-store URI now reach Media instead of an empty resolver.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
    }

    @After
    public void tearDown() {
        // Drops the trampoline hook so it does not carry into other test classes.
        RxJavaPlugins.reset();
    }

    /** Home gallery FAB -> the picker; the grid fills once storage access is allowed. */
    private ImagesSelectorActivity picker(HomeActivity home) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.fabGallery).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The request code the home screen starts the picker with; receiveResult later has to
        // match this request.
        assertEquals(2313, started.requestCode);
        // First run: the picker asks for storage itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() runs create, start and resume, so the picker has already made its first load
        // attempt while read access is denied.
        ImagesSelectorActivity activity = Robolectric.buildActivity(ImagesSelectorActivity.class, started.intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.image_recycerview);
        assertEquals(0, grid.getAdapter().getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // No system dialog answers in the test, so the grant is delivered by calling the handler
        // directly with the picker's request code 197.
        activity.onRequestPermissionsResult(197, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for three laid-out child views as well as three items, since pick() uses
        // findViewHolderForAdapterPosition, which gives null for a row that is not laid out.
        await(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        activity.findViewById(R.id.animateDoneButton).performClick();
        return activity;
    }

    /**
     * Taps each adapter position, presses confirm and returns the intent the picker set as its
     * result, after checking the result code is RESULT_OK.
     */
    private static Intent pick(ImagesSelectorActivity activity, int... cells) {
        RecyclerView grid = activity.findViewById(R.id.image_recycerview);
        for (int cell : cells) grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        activity.findViewById(R.id.selector_button_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** One image picked goes to the scanner as a gallery input, from a copy of the original. */
    @Test
    public void oneImageGoesToScanner() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent result = pick(picker(home), 0);
        assertEquals(1, result.getStringArrayListExtra("selector_results").size());

        // Feeds the picker's result back to home; the ImagesSelectorActivity intent matches the
        // request started in picker(), so home gets code 2313.
        shadowOf(home).receiveResult(new Intent(home, ImagesSelectorActivity.class), Activity.RESULT_OK, result);
        Intent toScanner = next(home, ScannerActivity.class);
        assertEquals("gallery", toScanner.getStringExtra("inputType"));
        assertEquals(result.getStringArrayListExtra("selector_results").get(0), toScanner.getStringExtra("path"));
        // The scanner receives one of the provider's paths, not a new file.
        assertTrue(images.contains(toScanner.getStringExtra("path")));
        assertTrue(new File(toScanner.getStringExtra("originPicturePath")).exists());
    }

    /** Several images go to the review with the filter and auto-crop chosen in the picker. */
    @Test
    public void severalImagesGoToReview() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImagesSelectorActivity activity = picker(home);
        // Toggles auto-crop before picking.
        activity.findViewById(R.id.check_crop).performClick();
        Intent result = pick(activity, 0, 2);

        shadowOf(home).receiveResult(new Intent(home, ImagesSelectorActivity.class), Activity.RESULT_OK, result);
        Intent toReview = next(home, ScannerViewActivity.class);
        assertEquals(2, toReview.getStringArrayListExtra("pathArrayList").size());
        assertEquals("gallery", toReview.getStringExtra("inputType"));
        // The default passed is true, so this fails both when the extra is missing and when it is
        // true.
        assertEquals(false, toReview.getBooleanExtra("autoCrop", true));
    }

    /** gallery_mode: the system picker's images, then the filter and crop dialog, then the review. */
    @Test
    public void systemPickerAsksFilterThenReview() {
        // Set before HomeActivity is built, so the gallery button takes the system-picker route.
        new Preference(RuntimeEnvironment.getApplication()).setBoolean("gallery_mode", true);
        // Granted up front because this test does not go through picker(), which is where the
        // other tests grant it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fabGallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // The started intent is a chooser; the GET_CONTENT request sits inside it as EXTRA_INTENT.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());

        // Two file URIs in one ClipData, as a system picker returns for a multiple selection; the
        // label is empty.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(new File(images.get(0))));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(images.get(1)))));
        Intent data = new Intent();
        data.setClipData(clip);
        // The chooser intent itself is used as the request, so its request code is found.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, data);
        // The filter and crop dialog is shown without blocking the test, so the test waits for it
        // before pressing its positive button.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Intent toReview = next(home, ScannerViewActivity.class);
        assertEquals(2, toReview.getStringArrayListExtra("pathArrayList").size());
        assertEquals("Original", toReview.getStringExtra("filterName"));
    }
}
