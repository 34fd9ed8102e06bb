package vi.pdfscanner.signature.colorPicker;

/**
 * Callback for color changes
 */
public interface OnColorChangedListener {
    /**
     * Called on change of color
     *
     * @param newColor the new color selected
     */
    public void onColorChanged(int newColor);
}
