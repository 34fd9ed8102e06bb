/*
 * Callback that passes a Dialog and an action string.
 */
package vi.pdfscanner.interfaces;

import android.app.Dialog;

public interface LockDialogClickListener {
    public void onClick(Dialog dialog, String action);
}
