/*
 * Callback for a single download that yields a path or fails.
 */
package vi.pdfscanner.interfaces;

public interface OnDownloadCompleteListener {
    void onError();

    void onDownload(String path);
}
