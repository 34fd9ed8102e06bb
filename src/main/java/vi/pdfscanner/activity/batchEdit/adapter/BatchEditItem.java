/*
 * Keeps one page's batch-edit state (names, temp path, crop point strings, size, filter name,
 * rotation values and edit flags) as a plain Serializable bean with one getter and setter per
 * field. Nothing here checks or links fields; any relation between, say, rotation and newRotation
 * or between the two crop point strings is kept by the callers. Serialization covers every field,
 * since none is transient.
 */
package vi.pdfscanner.activity.batchEdit.adapter;

import java.io.Serializable;

/**
 * Relies on default Java serialization of every field, so renaming or retyping a field changes the
 * stored form.
 */
public class BatchEditItem implements Serializable {

    private int id;
    private String name;
    private String tempPath;
    private String rotatedCropPoint;
    private String userCropPoint;
    private String filerName;
    private int width;
    private int height;
    /**
     * Rotation values and rotateIndex start at 0, so a fresh item reads as unrotated until a
     * setter changes them.
     */
    private int newRotation = 0;
    private int rotation = 0;
    private int rotateIndex = 0;
    /**
     * Only flag that starts true; the other three booleans start false, so a new item counts as
     * first-time, unrotated, unfiltered and not edited from cropping.
     */
    private boolean firstTime = true;
    private boolean isRotate = false;
    private boolean setFilter = false;
    /**
     * Defaults to false until setEditedFromCropActivity(true) is called.
     */
    private boolean isEditedFromCropActivity = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getRotatedCropPoint() {
        return rotatedCropPoint;
    }

    public void setRotatedCropPoint(String rotatedCropPoint) {
        this.rotatedCropPoint = rotatedCropPoint;
    }

    public String getUserCropPoint() {
        return userCropPoint;
    }

    public void setUserCropPoint(String userCropPoint) {
        this.userCropPoint = userCropPoint;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFilerName() {
        return filerName;
    }

    public void setFilerName(String filerName) {
        this.filerName = filerName;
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

    public int getRotateIndex() {
        return rotateIndex;
    }

    public void setRotateIndex(int rotateIndex) {
        this.rotateIndex = rotateIndex;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public boolean isSetFilter() {
        return setFilter;
    }

    public void setSetFilter(boolean setFilter) {
        this.setFilter = setFilter;
    }

    public boolean isRotate() {
        return isRotate;
    }

    public void setRotate(boolean rotate) {
        isRotate = rotate;
    }

    public boolean isEditedFromCropActivity() {
        return isEditedFromCropActivity;
    }

    public void setEditedFromCropActivity(boolean editedFromCropActivity) {
        isEditedFromCropActivity = editedFromCropActivity;
    }
}
