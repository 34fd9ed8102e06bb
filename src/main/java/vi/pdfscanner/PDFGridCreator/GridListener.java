package vi.pdfscanner.PDFGridCreator;

import java.util.ArrayList;

/**
 * Called when a collage layout is picked, with its cells as {x, y, w, h} fractions.
 */
public interface GridListener {
    /**
     * position is the picked layout's row; each cell array holds four fractions.
     */
    void onItemClick(int position, String name, ArrayList<float[]> cells);
}
