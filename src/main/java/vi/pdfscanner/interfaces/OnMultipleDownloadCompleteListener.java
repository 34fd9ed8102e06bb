/*
 * Callbacks for a multi-file download: started, a list of paths, or error.
 */
package vi.pdfscanner.interfaces;

import java.util.ArrayList;

public interface OnMultipleDownloadCompleteListener {
    void onError();

    void onDownload(ArrayList<String> paths);
    void onStarted();
}
