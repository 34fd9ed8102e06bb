/*
 * Callback interface that receives the guide view once that view is dismissed.
 */
package vi.pdfscanner.showCase.listener;

import android.view.View;

public interface GuideListener {
    void onDismiss(View guideView);

}
