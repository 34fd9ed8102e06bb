/*
 * Draws one watermark phrase at the centre of every page as it ends, rotated by the watermark's
 * angle. setWatermark must be called before the first page ends, because it builds the phrase that
 * onEndPage draws.
 */
package vi.pdfscanner.PDFGridCreator.utils;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import vi.pdfscanner.PDFGridCreator.model.Watermark;

class WatermarkPageEvent extends PdfPageEventHelper {

    private Watermark mWatermark;
    private Phrase mPhrase;


    /**
     * Centres the text on the page's midpoint, for example at 297.5, 421 on a 595 by 842 page.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {


        PdfContentByte pdfContentByte = writer.getDirectContent();
        float x = (document.getPageSize().getLeft() + document.getPageSize().getRight()) / 2;
        float y = (document.getPageSize().getTop() + document.getPageSize().getBottom()) / 2;

        ColumnText.showTextAligned(pdfContentByte, Element.ALIGN_CENTER, mPhrase, x, y, mWatermark.getRotationAngle());
    }

    
    public Watermark getWatermark() {
        return mWatermark;
    }

    
    /**
     * Builds the phrase once from the text, font family, size, style and colour, and reuses it for
     * every page.
     */
    public void setWatermark(Watermark watermark) {
        mWatermark = watermark;
        mPhrase = new Phrase(mWatermark.getWatermarkText(),
                new Font(mWatermark.getFontFamily(), mWatermark.getTextSize(),
                        mWatermark.getFontStyle(), mWatermark.getTextColor()));
    }
}
