package vi.pdfscanner;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes the Glide annotation processor generate vi.pdfscanner.GlideApp.
 */
@GlideModule
public final class PdfScannerGlideModule extends AppGlideModule {
}
