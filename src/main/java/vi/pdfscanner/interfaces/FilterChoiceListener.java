/*
 * Dialog callback carrying a filter name and whether to save the original.
 */
package vi.pdfscanner.interfaces;

import com.afollestad.materialdialogs.MaterialDialog;

public interface FilterChoiceListener {
    public void onClick(MaterialDialog dialog, String name, boolean saveOriginal);
}
