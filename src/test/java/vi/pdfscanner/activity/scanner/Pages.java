/*
 * Builds a synthetic page photo, grants the runtime permissions the scan screens check, and waits
 * on asynchronous work under Robolectric. page() paints a light four-cornered shape on a dark
 * canvas and saves it as a JPEG, giving corner detection a clear edge to find. await() idles the
 * main looper between checks, so callbacks posted back from background threads run before the
 * condition is tested. next() uses await() to drain an activity's queue of started intents until
 * one targets the wanted class.
 */
package vi.pdfscanner.activity.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test images and waits shared by the scan tests. */
public final class Pages {
    /**
     * Static helpers only, so the constructor is private.
     */
    private Pages() {
    }

    /** A light page quad on a darker background, as a JPEG file. */
    public static File page(File file) throws IOException {
        // The quad spans x 90 to 500 and y 100 to 700 of this 600x800 canvas, so the page is about
        // 410 x 600, the size the crop checks in the tests rely on.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(50, 50, 60));
        Path quad = new Path();
        // The corners are not axis-aligned, so a detected quad differs from the full-image corners
        // that an "All" choice would give.
        quad.moveTo(110, 100);
        quad.lineTo(480, 130);
        quad.lineTo(500, 700);
        quad.lineTo(90, 680);
        quad.close();
        Paint paint = new Paint();
        paint.setColor(Color.rgb(235, 235, 225));
        canvas.drawPath(quad, paint);
        // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream
        // constructor below throws instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static void grant() {
        // Grants camera and both storage permissions on the shadow application, so screens that
        // check them go ahead without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Idles the main looper while background tasks run, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, 10 s after the call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle first, so results delivered to the main thread are visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that holds right at the deadline still
            // passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The short sleep gives background threads time to progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts a screen of the given class (earlier ones are dropped). */
    public static Intent next(Activity activity, Class<?> screen) {
        // A one-element array lets the lambda hand back the match, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            // Each call removes an intent from the queue, so non-matching intents read here are
            // gone for later callers; a null ends this pass and await polls again.
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                // Intents without an explicit component, such as implicit actions, are skipped.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
