/*
 * Robolectric tests for the text recognition screen, run against a page image made in setUp. setUp
 * writes a white JPEG with black "HELLO WORLD" into the crop folder and deletes that page's cached
 * text file. open() starts the activity with the page's path and name. text() then waits until the
 * result field fills. The tests cover first recognition with caching, reuse of a cache file,
 * recognizing again, copying, sharing, and asking for storage access before caching. Every test
 * except the last grants storage access before opening the screen.
 */
package vi.pdfscanner.activity.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import vi.pdfscanner.R;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.main.Const;

@RunWith(RobolectricTestRunner.class)
public class TextRecognizerActivityTest {
    /**
     * The same array is granted in grant() and passed to onRequestPermissionsResult, so its order
     * must match the two grant results given there.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private File page;
    private File cache;

    @Before
    public void setUp() throws IOException {
        // Const.FOLDERS holds the storage of the first test in this JVM: keep storage there
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Const.FOLDERS.CROP_IMAGE_PATH).getParent().getParent().getParent());
        // The page name is also the stem of the cache name built below ("File7.jpg" becomes
        // "File7.jpg.txt").
        page = new File(Const.FOLDERS.CROP_IMAGE_PATH, "File7.jpg");
        page.getParentFile().mkdirs();
        // A 900 by 300 white canvas with 90-pixel text on baseline 190, starting at x 40, keeps
        // the glyphs inside the image.
        Bitmap bitmap = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(90);
        new Canvas(bitmap).drawText("HELLO WORLD", 40, 190, paint);
        try (FileOutputStream out = new FileOutputStream(page)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Deleting here means every test starts with no cached text, so a cache left by an earlier
        // test cannot stand in for recognition; a missing file is fine.
        cache = new File(Note.getOcrPath("File7.jpg.txt").getPath());
        cache.delete();
    }

    private TextRecognizerActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextRecognizerActivity.class)
                .putExtra("path", page.getPath()).putExtra("name", page.getName());
        // setup() drives the activity through create, start and resume, so recognition starts as
        // soon as it returns.
        return Robolectric.buildActivity(TextRecognizerActivity.class, intent).setup().get();
    }

    /** Waits for tesseract (a separate process) and lets its result reach the main thread. */
    private static String text(TextRecognizerActivity activity) throws InterruptedException {
        EditText result = activity.findViewById(R.id.edt_result);
        // Polls at most 600 times at 50 ms, about 30 seconds, and stops once the field has any
        // text; on timeout it returns whatever is shown, possibly empty.
        for (int i = 0; i < 600 && result.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @Test
    public void recognizesPageAndCachesText() throws Exception {
        grant();
        String text = text(open());

        // The recognized text is the failure message, so a miss shows what was read.
        assertTrue(text, text.contains("HELLO WORLD"));
        assertTrue(cache.getName().startsWith(Const.ocrPath));
        // The cache must hold exactly the text shown on screen, byte for byte.
        assertEquals(text, new String(Files.readAllBytes(cache.toPath())));
    }

    @Test
    public void readsCacheNextTime() throws Exception {
        grant();
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), "cached words".getBytes());

        // The file holds no newline, but the screen is expected to show one after the cached
        // words, and no recognition result.
        assertEquals("cached words\n", text(open()));
    }

    @Test
    public void recognizesAgain() throws Exception {
        grant();
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), "old words".getBytes());
        TextRecognizerActivity activity = open();
        // The click must replace the cached "old words" with a fresh recognition of the page.
        activity.findViewById(R.id.loutTextRec).performClick();

        assertTrue(text(activity).contains("HELLO WORLD"));
    }

    @Test
    public void copiesText() throws Exception {
        grant();
        TextRecognizerActivity activity = open();
        String text = text(activity);
        activity.findViewById(R.id.loutCopy).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip must equal the text shown.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sharesAsText() throws Exception {
        grant();
        TextRecognizerActivity activity = open();
        String text = text(activity);
        activity.findViewById(R.id.loutShare).performClick();

        // The started activity is a chooser, and the real send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** B20: without storage access it asks for it, and caches the text once allowed. */
    @Test
    public void asksForStorageBeforeCaching() throws Exception {
        // No grant() here, so storage access is missing while recognition runs.
        TextRecognizerActivity activity = open();
        text(activity);
        // Recognition finished but nothing was cached without access.
        assertFalse(cache.exists());

        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant();
        // Permission is granted first so the activity's own checks pass, then the user's answer is
        // simulated with the recorded request code.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(cache.exists());
    }
}
