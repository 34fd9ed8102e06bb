/*
 * Callback that receives the id of the chosen bottom-sheet menu item.
 */
package vi.pdfscanner.interfaces;

public interface BottomSheetClickListener {
    public void onClick(int menuId);
}
