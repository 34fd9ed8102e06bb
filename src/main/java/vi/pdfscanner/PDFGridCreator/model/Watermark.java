/*
 * Holds one watermark's settings as final fields set once by the constructor, with no setters, so
 * a Watermark never changes after it is built: text, rotation angle, iText BaseColor, size, and
 * iText font family and style.
 */
package vi.pdfscanner.PDFGridCreator.model;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;

/**
 * Text drawn at each page's centre by WatermarkPageEvent.
 */
public class Watermark {
    private final String watermarkText;
    private final int rotationAngle;
    private final BaseColor textColor;
    private final int textSize;
    private final Font.FontFamily fontFamily;
    /**
     * An iText Font style value such as Font.NORMAL or Font.BOLD, used with fontFamily.
     */
    private final int fontStyle;

    public Watermark(String watermarkText, int rotationAngle, BaseColor textColor, int textSize,
                     Font.FontFamily fontFamily, int fontStyle) {
        this.watermarkText = watermarkText;
        this.rotationAngle = rotationAngle;
        this.textColor = textColor;
        this.textSize = textSize;
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
    }

    public String getWatermarkText() {
        return watermarkText;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public BaseColor getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public Font.FontFamily getFontFamily() {
        return fontFamily;
    }

    public int getFontStyle() {
        return fontStyle;
    }
}
