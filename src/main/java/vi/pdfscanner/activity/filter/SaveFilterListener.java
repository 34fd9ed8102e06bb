/*
 * Declares a callback interface holding one no-argument onSave method.
 */
package vi.pdfscanner.activity.filter;

public interface SaveFilterListener {
    void onSave();
}
