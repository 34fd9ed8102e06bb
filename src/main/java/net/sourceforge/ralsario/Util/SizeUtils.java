/*
 * Converts dp to pixels using the system display density, rounded to the nearest pixel.
 */
package net.sourceforge.ralsario.Util;

import android.content.res.Resources;

public class SizeUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
