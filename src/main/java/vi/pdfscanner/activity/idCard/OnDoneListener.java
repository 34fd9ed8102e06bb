/*
 * Callback for a job that ends with either a list of path strings or an error.
 */
package vi.pdfscanner.activity.idCard;

import java.util.ArrayList;

public interface OnDoneListener {
    void onDone(ArrayList<String> paths);

    void onError();
}
