package vi.pdfscanner.interfaces;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog callback carrying watermark text, its color and an isSet flag.
 */
public interface WaterMarkClickListener {
    public void onClick(MaterialDialog dialog, String text, int textColor, boolean isSet);
}
