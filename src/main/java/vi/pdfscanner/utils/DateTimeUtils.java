/*
 * Formats the current time as strings with SimpleDateFormat, using the default locale and time
 * zone.
 */
package vi.pdfscanner.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    public static String getTimeStamp() {
        Date dateStamp = new Date();
        // Yields year, day and month, then hours (01-12), minutes and seconds joined by dots.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-dd-MM hh.mm.ss");
        String timeStamp = dateFormat.format(dateStamp);
        return timeStamp;
    }

    public static String getDateTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
        return sdf.format(cal.getTime());
    }

}
