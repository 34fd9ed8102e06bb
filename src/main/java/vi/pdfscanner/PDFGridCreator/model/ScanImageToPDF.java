/*
 * Carries the settings of one PDF build: the password flag, fixed by the constructor, plus image
 * paths, output name, user and master passwords, page size, scale type and page colour. These
 * start as an empty list, A4, maintain_aspect_ratio and white. The quality, border, watermark and
 * page-number getters have no setters and return null, 0, false, null and null.
 */
package vi.pdfscanner.PDFGridCreator.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of one PDF build, read by ScanPageCreatePdfAir. Getters it unboxes or compares never
 * return null.
 */
public class ScanImageToPDF {
    private final boolean passwordProtected;
    /**
     * Assigned only here and in setImagesUri, both times to a new list, so getImagesUri never
     * returns null.
     */
    private ArrayList<String> imagesUri = new ArrayList<>();
    private String outFileName;
    private String password;
    private String masterPwd;
    private String pageSize = "A4";
    private String imageScaleType = "maintain_aspect_ratio";
    private int pageColor = Color.WHITE;

    public ScanImageToPDF(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    /**
     * Takes paths as Strings or Files.
     */
    public void setImagesUri(List<?> images) {
        // A new list replaces the old one instead of adding to it. Each element goes through
        // String.valueOf, so a File becomes its path and a null element becomes the text null; a
        // null list throws.
        imagesUri = new ArrayList<>();
        for (Object image : images) {
            imagesUri.add(String.valueOf(image));
        }
    }

    public ArrayList<String> getImagesUri() {
        // The stored list itself is returned, so changes the caller makes show up here.
        return imagesUri;
    }

    public void setOutFileName(String outFileName) {
        this.outFileName = outFileName;
    }

    public String getOutFileName() {
        return outFileName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setMasterPwd(String masterPwd) {
        this.masterPwd = masterPwd;
    }

    public String getMasterPwd() {
        return masterPwd;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setImageScaleType(String imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    public String getImageScaleType() {
        return imageScaleType;
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
    }

    public int getPageColor() {
        return pageColor;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public String getQualityString() {
        return null;
    }

    public int getBorderWidth() {
        return 0;
    }

    public boolean isWatermarkAdded() {
        return false;
    }

    public Watermark getWatermark() {
        return null;
    }

    public String getPageNumStyle() {
        return null;
    }
}
