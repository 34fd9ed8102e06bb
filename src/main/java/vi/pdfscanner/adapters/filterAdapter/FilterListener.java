/*
 * Receives a tap on a filter thumbnail with its adapter position and filter name.
 */
package vi.pdfscanner.adapters.filterAdapter;

import android.view.View;

public interface FilterListener {
    void onItemClick(View view, int position, String filterName);
}
