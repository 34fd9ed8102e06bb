/*
 * Reads a context's display metrics to give the screen width in pixels and to convert dp to
 * pixels.
 */
package util;

import android.app.Activity;
import android.content.Context;

public class DisplayUtil {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.625 gives 26.75, so
        // 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
