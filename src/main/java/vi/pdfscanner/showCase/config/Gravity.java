/*
 * Two placement options for guide content: automatic or centered.
 */
package vi.pdfscanner.showCase.config;

public enum Gravity {
    auto,
    center
}
