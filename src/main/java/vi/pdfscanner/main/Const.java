/*
 * Shared constants: file name prefixes, dialog texts, Glide options and the storage folders used
 * for scans. It also has a helper that shifts a Date by whole days.
 */
package vi.pdfscanner.main;

import android.os.Environment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

import vi.pdfscanner.R;

public final class Const {
    /**
     * These prefixes are public and not final, so any code can reassign them at runtime.
     */
    public static String ocrPath = "ocr_";
    public static String fileName = "File";
    public static String signPath = "Sign_";
    public static String originPath = "origin_";
    public static final String DELETE_ALERT_TITLE = "Delete";
    public static final String DELETE_ALERT_MESSAGE = "It won't be recovered once deleted. Confirm to delete?";

    public static int rateCnt = 3;
    /**
     * Glide options that cache both source and transformed images on disk and show empty_place
     * while loading.
     */
    public static RequestOptions albumoption = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.empty_place);

    /**
     * Every path lives under a hidden .DocScanner folder inside the public Pictures directory.
     */
    public static final class FOLDERS {
        public static final String ROOT = File.separator + ".DocScanner";
        private static final String CROP = ROOT + File.separator + "CroppedImages";
        private static final String THUMB_ROOT = ROOT + File.separator + ".filterThumb";
        private static final String TEMP_THUMB_ROOT = ROOT + File.separator + ".tempFilterThumb";
        private static final String ORIGINAL_ROOT = ROOT + File.separator + ".original";
        private static final String TEMP_ROOT = ROOT + File.separator + ".temp";
        private static final String OCR_ROOT = ROOT + File.separator + ".ocr";
        /**
         * Read once during class initialization. It is declared before the public paths that use
         * it, so they see a non-null value.
         */
        private static final String SD_CARD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        public static final String OCR_ROOT_PATH = SD_CARD_PATH + OCR_ROOT;
        /**
         * Example: with Pictures at /storage/emulated/0/Pictures, this is
         * /storage/emulated/0/Pictures/.DocScanner/CroppedImages.
         */
        public static final String CROP_IMAGE_PATH = SD_CARD_PATH + CROP;
        public static final String FILTER_THUMB_PATH = SD_CARD_PATH + THUMB_ROOT;
        public static final String TEMP_FILTER_THUMB_PATH = SD_CARD_PATH + TEMP_THUMB_ROOT;
        public static final String ORIGINAL_ROOT_PATH = SD_CARD_PATH + ORIGINAL_ROOT;
        public static final String TEMP_PATH = SD_CARD_PATH + TEMP_ROOT;
    }


    /**
     * Calendar arithmetic rolls over month and year boundaries, so adding 3 days to the 30th of a
     * 31-day month gives the 2nd of the next month. Negative days move backwards, and the input
     * Date is not modified.
     */
    public static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }
}
