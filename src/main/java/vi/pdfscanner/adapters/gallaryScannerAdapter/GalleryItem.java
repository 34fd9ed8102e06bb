/*
 * Holds the per-page state of one picked image for the scanner pager: its file path, its candidate
 * crop outlines and the index of the one in use. tempPointList, selectionNameList and
 * iconArrayList are parallel lists read at selectedPosition, with points kept as Arrays.toString
 * text. GalleryScannerAdapter fills and changes these lists in place through the getters.
 */
package vi.pdfscanner.adapters.gallaryScannerAdapter;

import android.graphics.Point;

import java.util.ArrayList;

public class GalleryItem {

    private String path;
    private Point[] scannedPoint;
    private Point[] originalPoint;
    private ArrayList<String> tempPointList;
    private ArrayList<String> selectionNameList;
    private ArrayList<Integer> iconArrayList;
    private int[] bitmapSize;
    /**
     * Index into tempPointList, selectionNameList and iconArrayList; GalleryScannerAdapter cycles
     * it and wraps to 0 at the end of tempPointList.
     */
    private int selectedPosition;
    /**
     * False until the first manual drag adds a Custom entry; after that, drags overwrite the last
     * outline instead of adding another.
     */
    private boolean firstClick = false;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Point[] getScannedPoint() {
        return scannedPoint;
    }

    public void setScannedPoint(Point[] scannedPoint) {
        this.scannedPoint = scannedPoint;
    }

    public Point[] getOriginalPoint() {
        return originalPoint;
    }

    public void setOriginalPoint(Point[] originalPoint) {
        this.originalPoint = originalPoint;
    }

    public ArrayList<String> getTempPointList() {
        return tempPointList;
    }

    public void setTempPointList(ArrayList<String> tempPointList) {
        this.tempPointList = tempPointList;
    }

    public ArrayList<String> getSelectionNameList() {
        return selectionNameList;
    }

    public void setSelectionNameList(ArrayList<String> selectionNameList) {
        this.selectionNameList = selectionNameList;
    }

    public ArrayList<Integer> getIconArrayList() {
        return iconArrayList;
    }

    public void setIconArrayList(ArrayList<Integer> iconArrayList) {
        this.iconArrayList = iconArrayList;
    }

    public int[] getBitmapSize() {
        return bitmapSize;
    }

    public void setBitmapSize(int[] bitmapSize) {
        this.bitmapSize = bitmapSize;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean isFirstClick() {
        return firstClick;
    }

    public void setFirstClick(boolean firstClick) {
        this.firstClick = firstClick;
    }
}
