/*
 * Callback that passes a MaterialDialog and a name string.
 */
package vi.pdfscanner.interfaces;

import com.afollestad.materialdialogs.MaterialDialog;

public interface DialogClickListener {
    public void onClick(MaterialDialog dialog, String name);
}
