/*
 * Holds one image record stored through DBFlow and marshalled with Parceler, and maps an image
 * name onto files under the folders in Const.FOLDERS. Static helpers take a name, while instance
 * helpers use the name field. A signed copy under the Const.signPath prefix is preferred over the
 * plain crop image when it exists. Originals sit under Const.originPath, and thumbnails sit in the
 * temp folder under the name AppUtility.getThumbFile gives. The Uri helpers build paths without
 * checking the disk.
 */
package vi.pdfscanner.db.models;

import android.net.Uri;
import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;

import java.io.File;
import java.util.Date;

import org.parceler.Parcel;
import org.parceler.Transient;

import vi.pdfscanner.main.Const;
import vi.pdfscanner.utils.AppUtility;

@Parcel(analyze = Note.class)
public class Note extends BaseModel {

    public int id;

    public Date createdAt;

    public String name;

    /**
     * rotation, userCropPoint, originalCropPoint, filterName and input_type are the columns that
     * NoteMigration and NoteMigration6 add to older tables.
     */
    public int rotation;
    public String userCropPoint;
    public String originalCropPoint;
    public String filterName;

    public String input_type;

    @Transient
    ForeignKeyContainer<NoteGroup> noteGroupContainer;

    public Note() {

    }

    public static Uri getOcrPath(String imageName) {
        // Const.ocrPath is joined to the name with no separator, so it acts as a file-name prefix
        // inside the OCR root, just as originPath and signPath do below.
        Uri uri = Uri.fromFile(new File(Const.FOLDERS.OCR_ROOT_PATH + File.separator + Const.ocrPath + imageName));
        Log.i("GetImagePath_Database", " origin : " + uri );
        return uri;
    }
    public static Uri getThumbImagePath(String imageName) {
        return Uri.fromFile(new File(Const.FOLDERS.TEMP_PATH + File.separator + AppUtility.getThumbFile(imageName)));
    }
    /**
     * Returns null when no thumbnail exists on disk, so callers must check the result before using
     * it.
     */
    public static File getThumbPath(String imageName) {
        File file = new File(Const.FOLDERS.TEMP_PATH + File.separator + AppUtility.getThumbFile(imageName));
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public static File getFilePath(String imageName) {
        File file = new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + imageName);
        if (file.exists()) {
            return file;
        }
        return null;
    }
    public static File getOriginalFilePath(String imageName) {
        File file = new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + Const.originPath + imageName);
        if (file.exists()) {
            return file;
        }
        return null;
    }
    public static File getSignFilePath(String imageName) {
        File file = new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + Const.signPath +imageName);
        if (file.exists()) {
            return file;
        }
        return null;
    }
    /**
     * Returns the signed image Uri when that file exists, and otherwise the plain crop Uri, which
     * may point to a missing file.
     */
    public static Uri getImagePath(String imageName) {
        Uri uri = Uri.fromFile(new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + imageName));
        Uri signUri = Uri.fromFile(new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + Const.signPath + imageName));
        File file = new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + Const.signPath + imageName);
        if (file.exists()) {
            uri = signUri;
        }
        return uri;
    }
    /**
     * Unlike getFilePath, this returns the plain crop file even when it does not exist, because
     * only the signed file is checked.
     */
    public static File getImageFile(String imageName) {
        File fileOrgin = new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + imageName);
        File fileSign = new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + Const.signPath + imageName);
        if (fileSign.exists()) {
            return fileSign;
        }
        return fileOrgin;
    }

    /**
     * Wraps the group in a DBFlow foreign-key container built by the NoteGroup adapter. Nothing is
     * saved here.
     */
    public void associateNoteGroup(NoteGroup noteGroup) {
        noteGroupContainer = FlowManager.getContainerAdapter(NoteGroup.class).toForeignKeyContainer(noteGroup);
    }

    public String getOriginalCropPoint() {
        return originalCropPoint;
    }

    public Uri getOriginalImagePath() {
        return Uri.fromFile(new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator +Const.originPath+ name));
    }
    /**
     * Instance form of getImagePath(String), using this note's name.
     */
    public Uri getImagePath() {
        Uri uri = Uri.fromFile(new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + name));
        Uri signUri = Uri.fromFile(new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + Const.signPath + name));
        File file = new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + Const.signPath + name);
        if (file.exists()) {
            uri = signUri;
        }
        return uri;
    }
    public Uri getThumbImagePath() {
        return Uri.fromFile(new File(Const.FOLDERS.TEMP_PATH + File.separator + AppUtility.getThumbFile(name)));
    }

    /**
     * Always gives the plain crop path, even when a signed copy exists.
     */
    public Uri getCropPath() {
        Uri uri = Uri.fromFile(new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + name));
        Log.i("GetImagePath_Database", " Crop : " + uri );
        return uri;
    }
    public Uri getSubImagePath() {
        Uri uri = Uri.fromFile(new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator +Const.originPath+ name));
        Log.i("GetImagePath_Database", " origin : " + uri );
        return uri;
    }
    public Uri getSignImagePath() {
        Uri uri = Uri.fromFile(new File(Const.FOLDERS.CROP_IMAGE_PATH + File.separator + Const.signPath + name));
        Log.i("GetImagePath_Database", " Sign : " + uri );
        return uri;
    }
    /**
     * Builds the same temp thumbnail path as getThumbImagePath() and only adds a log line.
     */
    public Uri getTempSignImagePath() {
        Uri uri = Uri.fromFile(new File(Const.FOLDERS.TEMP_PATH + File.separator + AppUtility.getThumbFile(name)));
        Log.i("GetImagePath_Database", " Sign : " + uri );
        return uri;
    }
}
