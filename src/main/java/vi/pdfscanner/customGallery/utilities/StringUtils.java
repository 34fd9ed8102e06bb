package vi.pdfscanner.customGallery.utilities;

public class StringUtils {
    /**
     * "/a/b/c" gives "c"; a trailing separator is ignored.
     */
    public static String getLastPathSegment(String path) {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        // With no '/', lastIndexOf gives -1 and the whole string is returned; "/" alone gives "".
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }
}
