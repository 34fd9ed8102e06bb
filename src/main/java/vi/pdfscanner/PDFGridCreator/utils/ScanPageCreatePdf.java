package vi.pdfscanner.PDFGridCreator.utils;

import android.content.Context;

import vi.pdfscanner.PDFGridCreator.model.ScanImageToPDF;

/**
 * The name PdfGridCreationActivity uses for ScanPageCreatePdfAir; the two are the same task.
 */
public class ScanPageCreatePdf extends ScanPageCreatePdfAir {
    /**
     * Passes every argument through unchanged and adds no behaviour.
     */
    public ScanPageCreatePdf(ScanImageToPDF model, String path, Context context, String pdfMode) {
        super(model, path, context, pdfMode);
    }
}
