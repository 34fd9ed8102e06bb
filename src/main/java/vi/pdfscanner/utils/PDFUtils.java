/*
 * Static helpers over iText that count a PDF's pages, test whether it is encrypted, check a
 * password, and rewrite a file to a new unique name once a password matches. A reader is opened
 * per call on the given path. Failures come back as plain results rather than exceptions: 0 pages,
 * true for encrypted, "error" or an exception message in place of an output path, and false for a
 * password check.
 */
package vi.pdfscanner.utils;

import android.content.Context;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import vi.pdfscanner.R;

public class PDFUtils {
    /**
     * An IOException, such as an unreadable file or a rejected password, leaves pages at 0, so 0
     * means both an empty count and a failure; the reader is closed whenever it was opened.
     */
    public static int getPdfPagesCount(Context context, String source, String password) {
        int pages = 0;
        PdfReader pdfReader = null;
        try {
            if (password == null) {
                pdfReader = new PdfReader(source);
                pages = pdfReader.getNumberOfPages();
            } else {
                // The file is opened with the supplied password, which opens it only when it is
                // the file's user or owner password; a wrong one throws.
                pdfReader = new PdfReader(source, password.getBytes());
                pages = pdfReader.getNumberOfPages();
            }
        } catch (IOException e) {
        } finally {
            if (pdfReader != null)
                pdfReader.close();
        }
        return pages;
    }

    /**
     * A read failure is reported as encrypted, so an unreadable file is handled like one needing a
     * password.
     */
    public static boolean isPDFEncrypted(String pdfPath) {
        PdfReader reader = null;
        try {
            reader = new PdfReader(pdfPath);
            return (reader.isEncrypted());
        } catch (IOException e) {
            return true;
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    public static String removeDefPasswordForImages(Context context, String pdfPath, String defPassword) {
        String out = "";
        try {
            // The reader opens with a fixed password string; computeUserPassword then yields the
            // file's user password, stored under the name ownerPassword.
            PdfReader reader = new PdfReader(pdfPath, "PDF Converter".getBytes());
            PdfStamper stamper;
            // The output path replaces the pdf_ext string in the source path with the
            // decrypted_file string and is then made unique.
            out = RealPathUtil.getInstance().makeUniqueName(pdfPath.replace(context.getResources().getString(R.string.pdf_ext), context.getString(R.string.decrypted_file)), context);
            byte[] ownerPassword = reader.computeUserPassword();
            // Only when the recovered password matches defPassword byte for byte is the file
            // written through a PdfStamper to out; otherwise "error" is returned.
            if (Arrays.equals(defPassword.getBytes(), ownerPassword)) {
                stamper = new PdfStamper(reader, new FileOutputStream(out));
                stamper.close();
                reader.close();
            } else {
                out = "error";
            }
        } catch (DocumentException e) {
            e.printStackTrace();
            // The exception message is returned in place of a path, so callers must tell a real
            // path from "error" and from a message.
            out = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            out = e.getMessage();
        }
        return out;
    }

    /**
     * The password is valid when the file opens with it, as its user or owner password. The reader
     * opened in removeDefPasswordForImages is closed only on the matching password path.
     */
    public static boolean CheckPassIsValidOrNot(String pdfPath, String password) {
        try {
            // Any IOException, including a rejected password, gives false; a null password throws
            // from getBytes() instead.
            PdfReader reader = new PdfReader(pdfPath, password.getBytes());
            reader.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
