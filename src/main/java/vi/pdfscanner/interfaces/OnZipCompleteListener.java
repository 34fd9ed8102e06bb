/*
 * Callback for a zip task that yields a list of paths or fails.
 */
package vi.pdfscanner.interfaces;

import java.util.ArrayList;

public interface OnZipCompleteListener {
    void onError();

    void onDownload(ArrayList<String> paths);
}
