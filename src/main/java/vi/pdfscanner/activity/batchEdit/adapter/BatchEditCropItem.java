/*
 * Holds one page's crop-editing state (image path, detected corner points, crop and rotation
 * values, selection lists and flags) so it can be passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel form a matched pair: the constructor reads
 * the fields back in exactly the order writeToParcel writes them. Every field except iconArrayList
 * crosses the parcel, so an item rebuilt from a parcel has iconArrayList null until set again. The
 * getters and setters keep and return the caller's references as given, with no copying.
 */
package vi.pdfscanner.activity.batchEdit.adapter;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BatchEditCropItem implements Parcelable {
    private int id;
    private String path;
    private String rotatedCropPoint;
    /**
     * Corner points as android.graphics.Point; parceled through Point.CREATOR, so a null array
     * stays null after a round trip.
     */
    private Point[] scannedPoint;
    private ArrayList<String> tempPointList;
    private ArrayList<String> selectionNameList;
    /**
     * Not written by writeToParcel nor read by the Parcel constructor, so it does not survive
     * parceling.
     */
    private ArrayList<Integer> iconArrayList;
    private int selectedPosition;
    private int rotation;
    private int newRotation;
    /**
     * Stored and parceled as a plain int array; its length is not checked anywhere here.
     */
    private int[] bitmapSize;
    private boolean firstClick = false;
    private boolean rotateIndex;
    private boolean isEdit = false;

    public BatchEditCropItem() {
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel;
     * reordering either side shifts every later field and misreads the rest of the parcel.
     */
    protected BatchEditCropItem(Parcel in) {
        id = in.readInt();
        path = in.readString();
        rotatedCropPoint = in.readString();
        // createTypedArray returns null when writeTypedArray was given null, so a missing point
        // array round-trips as null.
        scannedPoint = in.createTypedArray(Point.CREATOR);
        tempPointList = in.createStringArrayList();
        selectionNameList = in.createStringArrayList();
        bitmapSize = in.createIntArray();
        selectedPosition = in.readInt();
        rotation = in.readInt();
        newRotation = in.readInt();
        // The three booleans travel as single bytes; any nonzero byte reads back as true.
        firstClick = in.readByte() != 0;
        rotateIndex = in.readByte() != 0;
        isEdit = in.readByte() != 0;
    }

    /**
     * Static CREATOR is what Android looks up to rebuild items from a Parcel; newArray sizes the
     * result array for parceled lists of items.
     */
    public static final Creator<BatchEditCropItem> CREATOR = new Creator<BatchEditCropItem>() {
        @Override
        public BatchEditCropItem createFromParcel(Parcel in) {
            return new BatchEditCropItem(in);
        }

        @Override
        public BatchEditCropItem[] newArray(int size) {
            return new BatchEditCropItem[size];
        }
    };
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int[] getBitmapSize() {
        return bitmapSize;
    }

    public void setBitmapSize(int[] bitmapSize) {
        this.bitmapSize = bitmapSize;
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

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String getRotatedCropPoint() {
        return rotatedCropPoint;
    }

    public void setRotatedCropPoint(String rotatedCropPoint) {
        this.rotatedCropPoint = rotatedCropPoint;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getNewRotation() {
        return newRotation;
    }

    public void setNewRotation(int newRotation) {
        this.newRotation = newRotation;
    }

    public boolean isFirstClick() {
        return firstClick;
    }

    public void setFirstClick(boolean firstClick) {
        this.firstClick = firstClick;
    }

    public boolean isRotateIndex() {
        return rotateIndex;
    }

    public void setRotateIndex(boolean rotateIndex) {
        this.rotateIndex = rotateIndex;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public int describeContents() {
        // Zero marks that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the contract the Parcel constructor reads against; add new fields to
        // both in the same position.
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(rotatedCropPoint);
        // Passes the caller's flags on to each Point's own writeToParcel.
        dest.writeTypedArray(scannedPoint, flags);
        dest.writeStringList(tempPointList);
        dest.writeStringList(selectionNameList);
        dest.writeIntArray(bitmapSize);
        dest.writeInt(selectedPosition);
        dest.writeInt(rotation);
        dest.writeInt(newRotation);
        dest.writeByte((byte) (firstClick ? 1 : 0));
        dest.writeByte((byte) (rotateIndex ? 1 : 0));
        dest.writeByte((byte) (isEdit ? 1 : 0));
    }
}
