/*
 * Robolectric tests drive the signature screen over a blank 300×400 page. They cover signing by
 * camera or gallery through SignatureCropActivity, the limit of four saved templates, editing a
 * sticker by touch, and saving the signed page. setUp rewrites the page and deletes any earlier
 * signed copy before every test. The helpers open the screen with the page path and position 2,
 * drain the main looper, and poll with await for results that arrive later. sign() returns the
 * intent the screen starts, and the test answers it itself with receiveResult, so each outside
 * screen is replaced by a scripted result.
 */
package vi.pdfscanner.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.sourceforge.ralsario.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import vi.pdfscanner.R;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.signature.colorPicker.LineColorPicker;
import vi.pdfscanner.signature.colorPicker.Palette;
import vi.pdfscanner.signature.sticker.StickerView;
import vi.pdfscanner.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class SignatureAddActivityTest {
    /**
     * The white 300×400 JPEG handed to the screen as "ImageUri"; it is rewritten before every
     * test.
     */
    private File page;

    @Before
    public void setUp() throws IOException {
        // Const.FOLDERS holds the storage of the first test in this JVM: keep storage there
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Const.FOLDERS.CROP_IMAGE_PATH).getParent().getParent().getParent());
        // The camera option in signsWithCamera runs with CAMERA already granted to the
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page = new File(Const.FOLDERS.CROP_IMAGE_PATH, "File5.jpg");
        write(page, white(300, 400));
        // Removes the signed copy from any earlier run, so savesSignedPage only sees a file
        // written by its own save.
        new File(Const.FOLDERS.CROP_IMAGE_PATH, Const.signPath + "File5.jpg").delete();
    }

    private static Bitmap white(int w, int h) {
        // An opaque ARGB_8888 bitmap of w×h filled with white; the page, the camera frame and the
        // signature photo all start from it.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /** A photo of a signature: a thick black stroke on paper. */
    private static Bitmap signature() {
        // The photo is 400×300 and the line runs from (80,200) to (320,100); a new Paint draws in
        // opaque black, so the stroke is 14 px of pure ink.
        Bitmap bitmap = white(400, 300);
        Paint ink = new Paint();
        ink.setStrokeWidth(14);
        new Canvas(bitmap).drawLine(80, 200, 320, 100, ink);
        return bitmap;
    }

    private static void write(File file, Bitmap bitmap) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the name: "Sign0.png" templates are stored losslessly, while the
            // page and photos become JPEG at quality 95.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private SignatureAddActivity open() {
        // setup() takes the activity through create, start and resume. Position 2 is what
        // savesSignedPage expects back in the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureAddActivity.class)
                .putExtra("ImageUri", page.getPath()).putExtra("position", 2);
        SignatureAddActivity activity = Robolectric.buildActivity(SignatureAddActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper; posted work does not run on its own
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 25 ms apart (about 5 s), draining the looper between checks so
        // results posted from other threads get delivered; the final assertTrue fails the test on
        // timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static File templates(Activity activity) {
        // Saved templates live in filesDir/.temp; tests read the saved mask from here and plant
        // template files here.
        return new File(activity.getFilesDir(), ".temp");
    }

    private static void template(Activity activity, String name) throws IOException {
        write(new File(templates(activity), name), signature());
    }

    private static RecyclerView templateList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.signature_rv);
        // RecyclerView creates view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        return list;
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void draw(View view) {
        // Drawing into an offscreen bitmap of the view's size makes the StickerView compute where
        // its frame and icons sit.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Bounds of the stickers' non-transparent pixels. */
    private static Rect stickerBounds(StickerView view) {
        Bitmap bitmap = view.createBitmap();
        // The rectangle starts inverted (left at the width, right at -1), so the first opaque
        // pixel found moves it; if no pixel is opaque it stays inverted.
        Rect r = new Rect(bitmap.getWidth(), bitmap.getHeight(), -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) r.union(x, y);
            }
        }
        return r;
    }

    /** "Sign", then the camera (0) or the gallery (1) in the bottom sheet; returns what it starts. */
    private static Intent sign(Activity activity, int option) {
        // Tapping Sign opens a dialog holding bottomSheetRv; it is laid out at 400×400 so the
        // holder for the chosen option exists.
        activity.findViewById(R.id.loutSign).performClick();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.bottomSheetRv);
        options.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 400, 400);
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        // Consumes the next startActivityForResult; if nothing was started the result is null and
        // reading intent throws.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Camera photo -> SignatureCropActivity -> binarized template (a PNG mask) and a sticker. */
    @Test
    public void signsWithCamera() throws Exception {
        // The 400×300 signature photo is placed at .temp.jpg in external storage, next to the
        // 300×200 frame, before the screen opens.
        File photo = new File(Environment.getExternalStorageDirectory(), ".temp.jpg");
        write(photo, signature());
        write(new File(Environment.getExternalStorageDirectory(), ".temp2.jpg"), white(300, 200)); // the camera's frame
        SignatureAddActivity activity = open();

        // The camera option starts MainActivity with signFlag set rather than a system camera app.
        Intent camera = sign(activity, 0);
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("signFlag", false));

        // The camera step is answered with RESULT_OK and an empty data intent; the screen then
        // starts the cropper with type "camera".
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("camera", crop.getStringExtra("type"));
        SignatureCropActivity cropper = Robolectric.buildActivity(SignatureCropActivity.class, crop).setup().get();
        // Saving finishes the cropper asynchronously, hence the wait on isFinishing before reading
        // its result intent.
        cropper.findViewById(R.id.loutSave).performClick();
        await(cropper::isFinishing);
        Intent cropped = shadowOf(cropper).getResultIntent();
        Bitmap croppedImage = BitmapFactory.decodeFile(cropped.getStringExtra("cropped_image"));
        assertEquals(300, croppedImage.getWidth()); // the frame's part of the photo
        assertEquals(200, croppedImage.getHeight());

        // The cropper's result goes back to the screen, which adds the sticker later; await covers
        // that delay.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        await(() -> stickers.getStickerCount() == 1);
        // Exactly one template file is expected, named Sign…png.
        File[] saved = templates(activity).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Sign.*\\.png"));
        Bitmap mask = BitmapFactory.decodeFile(saved[0].getPath());
        int black = 0;
        for (int y = 0; y < mask.getHeight(); y++) {
            for (int x = 0; x < mask.getWidth(); x++) {
                int c = mask.getPixel(x, y);
                // Every pixel must be pure black or pure white, and at least one must be black, so
                // the stroke survives binarization.
                assertTrue(c == Color.BLACK || c == Color.WHITE);
                if (c == Color.BLACK) black++;
            }
        }
        assertTrue(black > 0);
        // The template list's adapter already counts the new template.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.signature_rv)).getAdapter().getItemCount());
    }

    /**
     * A picture picked from the gallery goes to SignatureCropActivity, which crops it from its file;
     * with app lock on, both screens stay out of screenshots while in front.
     */
    @Test
    public void signsFromGallery() throws Exception {
        // App lock is turned on before the screen opens, so FLAG_SECURE must be set on this window
        // and on the cropper's.
        new Preference(RuntimeEnvironment.getApplication()).setAppLock(true);
        SignatureAddActivity activity = open();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "signature.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The picture is stored through the content resolver as a 400×300 JPEG, and its content
        // Uri is what the gallery pick returns.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(picked)) {
            signature().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent pick = sign(activity, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("gallery", crop.getStringExtra("type"));
        SignatureCropActivity cropper = Robolectric.buildActivity(SignatureCropActivity.class, crop).setup().get();
        assertTrue((cropper.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Waits until a dialog has been shown and then dismissed while the cropper reads the
        // picked file; Save is tapped only after that.
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        cropper.findViewById(R.id.loutSave).performClick();
        await(cropper::isFinishing);

        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(cropper).getResultIntent().getStringExtra("cropped_image"));
        assertEquals(400, cropped.getWidth()); // the whole picture
        assertEquals(300, cropped.getHeight());
    }

    /** At most 4 templates: a fifth asks to delete one first, and deleting removes its file. */
    @Test
    public void keepsAtMostFourTemplates() throws Exception {
        // The first screen is opened only to reach filesDir; the four templates are written before
        // the second screen opens, so it lists all of them.
        SignatureAddActivity probe = open();
        for (int i = 0; i < 4; i++) template(probe, "Sign" + i + ".png");
        SignatureAddActivity activity = open();

        // With four templates, Sign shows an AlertDialog instead of the bottom sheet; its positive
        // button switches the list into delete mode, where each item's llayout is visible.
        activity.findViewById(R.id.loutSign).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        RecyclerView list = templateList(activity);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llayout).getVisibility());

        // Tapping the first item's delete overlay asks for confirmation in a MaterialDialog;
        // confirming removes Sign0.png and leaves three items.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(templates(activity), "Sign0.png").exists());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** Opens the screen with one saved template and taps it, which adds it as a sticker. */
    private SignatureAddActivity openWithSticker() throws Exception {
        // As above, one screen is opened only to reach filesDir, so the second screen loads the
        // planted template; tapping its image adds the sticker.
        template(open(), "Sign0.png");
        SignatureAddActivity activity = open();
        templateList(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sign_image).performClick();
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        await(() -> stickers.getStickerCount() == 1);
        return activity;
    }

    /** A template becomes a sticker that can be moved, scaled, recoloured, faded and deleted. */
    @Test
    public void editsStickers() throws Exception {
        SignatureAddActivity activity = openWithSticker();
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // The colour row is visible while a sticker is selected; after deletion it becomes GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_ll).getVisibility());

        Rect before = stickerBounds(stickers);
        // A drag from the centre of the ink by (20,10) must move the ink bounds by the same
        // amount, within 1 px.
        touch(stickers, MotionEvent.ACTION_DOWN, before.centerX(), before.centerY());
        touch(stickers, MotionEvent.ACTION_MOVE, before.centerX() + 20, before.centerY() + 10);
        touch(stickers, MotionEvent.ACTION_UP, before.centerX() + 20, before.centerY() + 10);
        Rect moved = stickerBounds(stickers);
        assertEquals(before.left + 20, moved.left, 1);
        assertEquals(before.top + 10, moved.top, 1);

        // the sticker is the template scaled to half the view, centred on its ink
        Drawable drawable = stickers.getCurrentSticker().getDrawable();
        // Example: a 400×300 template in an 800×600 view gives min(2, 2)/2 = 1, so halfW = 200 and
        // halfH = 150, the half-size of the sticker frame around the ink centre (cx, cy).
        float scale = Math.min((float) stickers.getWidth() / drawable.getIntrinsicWidth(),
                (float) stickers.getHeight() / drawable.getIntrinsicHeight()) / 2;
        float halfW = drawable.getIntrinsicWidth() * scale / 2, halfH = drawable.getIntrinsicHeight() * scale / 2;
        float cx = moved.exactCenterX(), cy = moved.exactCenterY();
        draw(stickers); // the icons sit where the frame was last drawn
        // Dragging the bottom-right corner out to 1.5 times its distance from the centre must
        // scale the ink width by 1.5, within 3 px.
        touch(stickers, MotionEvent.ACTION_DOWN, cx + halfW, cy + halfH); // the zoom icon
        touch(stickers, MotionEvent.ACTION_MOVE, cx + 1.5f * halfW, cy + 1.5f * halfH);
        touch(stickers, MotionEvent.ACTION_UP, cx + 1.5f * halfW, cy + 1.5f * halfH);
        assertEquals(1.5f * moved.width(), stickerBounds(stickers).width(), 3);

        ((LineColorPicker) activity.findViewById(R.id.lineColorPicker)).setSelectedColorPosition(3);
        // Choosing palette position 3 tints the current sticker with Palette.DEFAULT[3]; seek bar
        // progress 100 sets its alpha to 100.
        assertEquals(Palette.DEFAULT[3], stickers.getCurrentSticker().getColor());
        ((SeekBar) activity.findViewById(R.id.sticker_alpha_sb)).setProgress(100);
        assertEquals(100, stickers.getCurrentSticker().getAlpha());

        // Redrawn after scaling, so the delete icon now sits at the enlarged frame's top-left
        // corner, 1.5 half-sizes from the centre.
        draw(stickers);
        touch(stickers, MotionEvent.ACTION_DOWN, cx - 1.5f * halfW, cy - 1.5f * halfH); // the delete icon
        touch(stickers, MotionEvent.ACTION_UP, cx - 1.5f * halfW, cy - 1.5f * halfH);
        assertEquals(0, stickers.getStickerCount());
        assertEquals(View.GONE, activity.findViewById(R.id.color_ll).getVisibility());
    }

    /** Save lays the stickers, fully opaque, over the page as Sign_<name> and hands back the page's position. */
    @Test
    public void savesSignedPage() throws Exception {
        SignatureAddActivity activity = openWithSticker();
        StickerView stickers = activity.findViewById(R.id.sticker_view);

        // Saving finishes the screen asynchronously; the result carries RESULT_OK, the position 2
        // passed in by open, and the signed file's path.
        activity.findViewById(R.id.loutSave).performClick();
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
        File signed = new File(Const.FOLDERS.CROP_IMAGE_PATH, Const.signPath + "File5.jpg");
        assertEquals(signed.getPath(), shadowOf(activity).getResultIntent().getStringExtra("AddSignaturePath"));
        Bitmap composed = BitmapFactory.decodeFile(signed.getPath());
        // The signed page keeps the original page's 300×400 size.
        assertEquals(300, composed.getWidth());
        assertEquals(400, composed.getHeight());
        int ink = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                // The page is white (red 255) and the ink is black; a red value under 60 counts a
                // pixel as ink and leaves room for JPEG blurring around the stroke.
                if (Color.red(composed.getPixel(x, y)) < 60) ink++;
            }
        }
        assertTrue(ink > 0);
    }
}
