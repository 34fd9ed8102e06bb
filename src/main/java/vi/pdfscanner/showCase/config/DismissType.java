/*
 * Enumerates the three dismissal modes a guide view can be configured with.
 */
package vi.pdfscanner.showCase.config;

public enum DismissType {
    outside,
    anywhere,
    targetView
}
