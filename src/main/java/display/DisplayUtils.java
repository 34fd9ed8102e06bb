/*
 * Forwards dp-to-pixel conversion to util.DisplayUtil, which rounds to the nearest pixel.
 */
package display;

import android.content.Context;

import util.DisplayUtil;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }
}
