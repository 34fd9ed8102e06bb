/*
 * Callback interface whose one method receives a View.
 */
package vi.pdfscanner.signature;

import android.view.View;

public interface VisibilityListener
{

    public void getVisibility(View view);

}
