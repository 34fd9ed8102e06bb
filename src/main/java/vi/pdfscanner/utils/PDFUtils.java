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
     * Returns 0 when the file cannot be read, or when a password is given but does not match the
     * one found in the file.
     */
    public static int getPdfPagesCount(Context context, String source, String password) {
        int pages = 0;
        PdfReader pdfReader = null;
        try {
            if (password == null) {
                pdfReader = new PdfReader(source);
                pages = pdfReader.getNumberOfPages();
            } else {
                // A fixed owner password is used to open the file, and the user password it yields
                // is then compared with the one supplied.
                pdfReader = new PdfReader(source, "PDF Converter".getBytes());
                byte[] ownerPassword = pdfReader.computeUserPassword();
                if (Arrays.equals(password.getBytes(), ownerPassword)) {
                    PdfStamper pdfStamper;

                    // Opening a stamper writes a decrypted copy next to the source, under a unique
                    // name, as a side effect of counting the pages.
                    pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(RealPathUtil.getInstance().makeUniqueName(source.replace(context.getResources().getString(R.string.pdf_ext), context.getString(R.string.decrypted_file)), context)));
                    int numberOfPages = pdfStamper.getReader().getNumberOfPages();

                    pdfStamper.close();
                    pdfReader.close();
                    pages = numberOfPages;
                }
            }
        } catch (IOException e) {
        } catch (DocumentException e) {
        } finally {
            if (pdfReader != null)
                pdfReader.close();
        }
        return pages;
    }

    public static boolean isPDFEncrypted(String pdfPath) {
        PdfReader reader = null;
        try {
            reader = new PdfReader(pdfPath);
            return (reader.isEncrypted());
        } catch (IOException e) {
            // A file that cannot be read is reported as encrypted, so callers go down the password
            // path.
            return true;
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    public static String removeDefPasswordForImages(Context context, String pdfPath, String defPassword) {
        // Returns the output path on success, "error" on a password mismatch, or the exception
        // message when the file cannot be read or written.
        String out = "";
        try {
            PdfReader reader = new PdfReader(pdfPath, "PDF Converter".getBytes());
            PdfStamper stamper;
            out = RealPathUtil.getInstance().makeUniqueName(pdfPath.replace(context.getResources().getString(R.string.pdf_ext), context.getString(R.string.decrypted_file)), context);
            byte[] ownerPassword = reader.computeUserPassword();
            if (Arrays.equals(defPassword.getBytes(), ownerPassword)) {
                stamper = new PdfStamper(reader, new FileOutputStream(out));
                stamper.close();
                reader.close();
            } else {
                out = "error";
            }
        } catch (DocumentException e) {
            e.printStackTrace();
            out = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            out = e.getMessage();
        }
        return out;
    }

    /**
     * The readers opened here and in removeDefPasswordForImages are closed only on the matching
     * password path.
     */
    public static boolean CheckPassIsValidOrNot(String pdfPath, String password) {
        try {
            PdfReader reader = new PdfReader(pdfPath, "PDF Converter".getBytes());
            byte[] ownerPassword = reader.computeUserPassword();
            return (Arrays.equals(password.getBytes(), ownerPassword));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
