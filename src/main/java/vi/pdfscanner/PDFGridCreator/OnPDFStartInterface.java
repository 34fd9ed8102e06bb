package vi.pdfscanner.PDFGridCreator;

import android.graphics.Bitmap;

/**
 * Receives each page drawn by PdfGridAdapter, or null when drawing it failed.
 */
public interface OnPDFStartInterface {
    /**
     * Implementations must accept a null bitmap for a page that failed.
     */
    void onPDFStart(Bitmap bitmap, int pos);
}
