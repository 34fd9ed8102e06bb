/*
 * Callback for finishing or cancelling an app lock flow.
 */
package vi.pdfscanner.interfaces;

public interface AppLockListener {
    public void onDone();

    public void onCancel();
}
