/*
 * Callback that receives the tapped view and the signature string of that row.
 */
package vi.pdfscanner.signature;

import android.view.View;

public interface SignClickListener {
    void onClick(View view, String s);
}
