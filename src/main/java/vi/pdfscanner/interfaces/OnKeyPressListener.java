/*
 * Callbacks for key input, an OK view and a delete view.
 */
package vi.pdfscanner.interfaces;

import android.view.View;

public interface OnKeyPressListener {
    void onKeyPressed(String keyPressed);
    void onOkPressed(View view);
    void onOnDeletePressed(View view);
}
