/*
 * Callback that receives the clicked view and the signature string of the row whose delete area
 * was tapped.
 */
package vi.pdfscanner.signature;

import android.view.View;

public interface DeleteClickListener {
    void onClick(View view, String s);
}
