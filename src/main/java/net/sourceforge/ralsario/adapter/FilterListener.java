/*
 * Callback for a tap on a filter that was not already checked.
 */
package net.sourceforge.ralsario.adapter;

import android.view.View;

public interface FilterListener {
    void onItemClick(View view, int position, String name);
}
