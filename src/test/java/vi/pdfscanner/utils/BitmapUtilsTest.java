package vi.pdfscanner.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /** Rotating a page a quarter turn swaps its sides and carries its pixels along. */
    @Test
    public void rotatesPageAQuarterTurn() {
        Bitmap page = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        page.setPixel(0, 0, Color.RED);

        Bitmap rotated = BitmapUtils.RotateImageBitmap(page, 90);

        assertEquals(30, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        assertEquals(Color.RED, rotated.getPixel(29, 0));
        assertEquals(Color.WHITE, rotated.getPixel(0, 0));
    }

    /** Contrast scales each colour channel by itself, adds the brightness and keeps alpha. */
    @Test
    public void contrastKeepsChannelsApart() {
        Bitmap page = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.rgb(10, 40, 90));

        Bitmap contrasted = BitmapUtils.changeBitmapContrast(page, 2, 10);

        assertEquals(Color.rgb(30, 90, 190), contrasted.getPixel(1, 1));
    }
}
