/*
 * Holds the four states a native ad load passes through.
 */
package vi.pdfscanner.googlead;

public class GoogleConstants {
    public enum eConst{
        DEFAULT,
        LOADING,
        SUCCESS,
        FAILURE
    }
}
