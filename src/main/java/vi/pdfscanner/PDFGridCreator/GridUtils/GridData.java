/*
 * Builds a fixed table of page layouts, each a list of cells given as fractions of the page: x
 * offset, y offset, width and height, in that order (the 1–4 notes above are array indices 0–3).
 * The constructor fills the table once, and GridAdapter hands the layout at the same index as the
 * tapped option to its listener, so the order here must match the adapter's label list.
 */
package vi.pdfscanner.PDFGridCreator.GridUtils;

import java.util.ArrayList;

public class GridData {

    //1 -> xPer
    //2 -> yPer
    //3 -> wPer
    //4 -> hPer

    public ArrayList<ArrayList<float[]>> data = new ArrayList<>();

    public GridData() {
        // Called only here, so each instance holds exactly one set of twelve layouts. A second
        // call would append duplicates after index 11.
        setData();
    }

    private void setData() {

        // Layout 0 is one cell over the whole page. On a 600x800 page it maps to x 0, y 0, width
        // 600, height 800.
        ArrayList<float[]> arrayCell1 = new ArrayList<>();
        arrayCell1.add(new float[]{0.000f, 0.000f, 1.000f, 1.000f});
        data.add(arrayCell1);

        ArrayList<float[]> arrayCell2 = new ArrayList<>();
        // Two full-width, half-height cells stacked at y 0.000 and 0.500. Layouts 1, 2, 3 and 6
        // are identical.
        arrayCell2.add(new float[]{0.000f, 0.000f, 1.000f, 0.500f});
        arrayCell2.add(new float[]{0.000f, 0.500f, 1.000f, 0.500f});
        data.add(arrayCell2);

        ArrayList<float[]> arrayCell3 = new ArrayList<>();
        arrayCell3.add(new float[]{0.000f, 0.000f, 1.000f, 0.500f});
        arrayCell3.add(new float[]{0.000f, 0.500f, 1.000f, 0.500f});
        data.add(arrayCell3);

        ArrayList<float[]> arrayCell4 = new ArrayList<>();
        arrayCell4.add(new float[]{0.000f, 0.000f, 1.000f, 0.500f});
        arrayCell4.add(new float[]{0.000f, 0.500f, 1.000f, 0.500f});
        data.add(arrayCell4);

        ArrayList<float[]> arrayCell5 = new ArrayList<>();
        arrayCell5.add(new float[]{0.000f, 0.000f, 1.000f, 1.000f});
        data.add(arrayCell5);

        ArrayList<float[]> arrayCell6 = new ArrayList<>();
        // Two half-width, full-height cells side by side, at x 0.000 and 0.500.
        arrayCell6.add(new float[]{0.000f, 0.000f, 0.500f, 1.000f});
        arrayCell6.add(new float[]{0.500f, 0.000f, 0.500f, 1.000f});
        data.add(arrayCell6);

        ArrayList<float[]> arrayCell7 = new ArrayList<>();
        arrayCell7.add(new float[]{0.000f, 0.000f, 1.000f, 0.500f});
        arrayCell7.add(new float[]{0.000f, 0.500f, 1.000f, 0.500f});
        data.add(arrayCell7);

        ArrayList<float[]> arrayCell8 = new ArrayList<>();
        // Four quarter cells, top row first: (0,0), (0.5,0), (0,0.5), (0.5,0.5).
        arrayCell8.add(new float[]{0.000f, 0.000f, 0.500f, 0.500f});
        arrayCell8.add(new float[]{0.500f, 0.000f, 0.500f, 0.500f});
        arrayCell8.add(new float[]{0.000f, 0.500f, 0.500f, 0.500f});
        arrayCell8.add(new float[]{0.500f, 0.500f, 0.500f, 0.500f});
        data.add(arrayCell8);

        ArrayList<float[]> arrayCell9 = new ArrayList<>();
        // Three columns by two rows, listed row by row. The middle column is 0.340 wide and the
        // third starts at 0.670, so the widths 0.333+0.340+0.333 add up to 1.006.
        arrayCell9.add(new float[]{0.000f, 0.000f, 0.333f, 0.500f});
        arrayCell9.add(new float[]{0.333f, 0.000f, 0.340f, 0.500f});
        arrayCell9.add(new float[]{0.670f, 0.000f, 0.333f, 0.500f});
        arrayCell9.add(new float[]{0.000f, 0.500f, 0.333f, 0.500f});
        arrayCell9.add(new float[]{0.333f, 0.500f, 0.340f, 0.500f});
        arrayCell9.add(new float[]{0.670f, 0.500f, 0.333f, 0.500f});
        data.add(arrayCell9);

        ArrayList<float[]> arrayCell10 = new ArrayList<>();
        // Two columns by three rows, listed column by column: the left column's three cells come
        // first, then the right column's. The middle row is 0.340 tall.
        arrayCell10.add(new float[]{0.000f, 0.000f, 0.500f, 0.333f});
        arrayCell10.add(new float[]{0.000f, 0.333f, 0.500f, 0.340f});
        arrayCell10.add(new float[]{0.000f, 0.670f, 0.500f, 0.333f});
        arrayCell10.add(new float[]{0.500f, 0.000f, 0.500f, 0.333f});
        arrayCell10.add(new float[]{0.500f, 0.333f, 0.500f, 0.340f});
        arrayCell10.add(new float[]{0.500f, 0.670f, 0.500f, 0.333f});
        data.add(arrayCell10);

        ArrayList<float[]> arrayCell11 = new ArrayList<>();
        // Three by three, listed row by row, with the same 0.333/0.340/0.333 split on both axes.
        arrayCell11.add(new float[]{0.000f, 0.000f, 0.333f, 0.333f});
        arrayCell11.add(new float[]{0.333f, 0.000f, 0.340f, 0.333f});
        arrayCell11.add(new float[]{0.670f, 0.000f, 0.333f, 0.333f});
        arrayCell11.add(new float[]{0.000f, 0.333f, 0.333f, 0.333f});
        arrayCell11.add(new float[]{0.333f, 0.333f, 0.340f, 0.333f});
        arrayCell11.add(new float[]{0.670f, 0.333f, 0.333f, 0.333f});
        arrayCell11.add(new float[]{0.000f, 0.670f, 0.333f, 0.333f});
        arrayCell11.add(new float[]{0.333f, 0.670f, 0.340f, 0.333f});
        arrayCell11.add(new float[]{0.670f, 0.670f, 0.333f, 0.333f});
        data.add(arrayCell11);

        ArrayList<float[]> arrayCell12 = new ArrayList<>();
        // Eight full-width strips, each 0.120 tall, at y = 0.120·i for i = 0..7. The last strip
        // spans 0.840 to 0.960.
        arrayCell12.add(new float[]{0.000f, 0.000f, 1.000f, 0.120f});
        arrayCell12.add(new float[]{0.000f, 0.120f, 1.000f, 0.120f});
        arrayCell12.add(new float[]{0.000f, 0.240f, 1.000f, 0.120f});
        arrayCell12.add(new float[]{0.000f, 0.360f, 1.000f, 0.120f});
        arrayCell12.add(new float[]{0.000f, 0.480f, 1.000f, 0.120f});
        arrayCell12.add(new float[]{0.000f, 0.600f, 1.000f, 0.120f});
        arrayCell12.add(new float[]{0.000f, 0.720f, 1.000f, 0.120f});
        arrayCell12.add(new float[]{0.000f, 0.840f, 1.000f, 0.120f});
        data.add(arrayCell12);

    }
}
