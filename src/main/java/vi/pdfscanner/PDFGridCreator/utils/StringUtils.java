/*
 * One shared instance whose isNotEmpty counts null, empty and whitespace-only strings as empty.
 */
package vi.pdfscanner.PDFGridCreator.utils;

public class StringUtils {
    private static final StringUtils instance = new StringUtils();

    public static StringUtils getInstance() {
        return instance;
    }

    public boolean isNotEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
