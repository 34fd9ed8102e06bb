package vi.pdfscanner.customGallery;

/**
 * Options of ImagesSelectorActivity, set from its launch extras.
 */
public class SelectorSettings {
    /**
     * Static, so the last launch's values stay for the whole process until set again.
     */
    public static int mMaxImageNumber = 9;
    public static boolean isShowCamera = false;
    public static int mMinImageSize = 50000;
}
