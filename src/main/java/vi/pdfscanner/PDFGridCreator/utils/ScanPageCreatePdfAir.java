/*
 * Builds a PDF in the background from a list of image paths, one image per page, then previews,
 * mails, shares, self-mails or prints it on the UI thread. The constructor copies every setting
 * from the model, onPreExecute shows a progress dialog, doInBackground runs createPdf, and
 * onPostExecute passes its status string ("success", "error" or "freeSpace") to handleResult.
 * createPdf turns mPath from a folder into the file path, and handleResult then hands that same
 * path to the chosen output action. The page size, background colour, optional encryption,
 * watermark, image scaling and page numbers all come from the model.
 */
package vi.pdfscanner.PDFGridCreator.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.ralsario.StorageUtils;

import vi.pdfscanner.PDFGridCreator.model.ScanImageToPDF;
import vi.pdfscanner.PDFGridCreator.model.Watermark;
import vi.pdfscanner.R;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.ShareUtils;

public class ScanPageCreatePdfAir extends AsyncTask {

    private ProgressDialog progressDialog;

    /**
     * Image paths, one page each; the count is also the "n" in page numbers and the progress
     * maximum.
     */
    private final ArrayList<String> mImagesUri;
    private final String mFileName;
    private final String mPassword;
    private final String mQualityString;

    /**
     * Used for the dialog, toasts and intents; handleResult casts it to Activity on the free-space
     * and self-mail paths, so those paths need an Activity context.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final String mPageSize;
    private final boolean mPasswordProtected;
    private final int mBorderWidth;
    private final Boolean mWatermarkAdded;
    private final Watermark mWatermark;
    private final int mMarginTop;
    private final int mMarginBottom;
    private final int mMarginRight;
    private final int mMarginLeft;
    private final String mImageScaleType;
    private final String mPageNumStyle;
    private final String mMasterPwd;
    /**
     * Packed colour int; getBaseColor keeps only its red, green and blue parts.
     */
    private final int mPageColor;
    /**
     * Holds the output folder until setFilePath runs, and the full ".pdf" file path after that.
     */
    private String mPath;
    /**
     * Chooses what handleResult does with the finished file: "preview", "mail", "share",
     * "selfMail" or "print"; any other value does nothing.
     */
    private final String pdfMode;

    /**
     * Runs on a worker thread; the status string it returns is what onPostExecute receives.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return createPdf();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((String[]) values);
    }

    /**
     * Margins are fixed at 1 point on each side instead of coming from the model.
     */
    public ScanPageCreatePdfAir(ScanImageToPDF model, String path, Context context, String pdfMode) {
        this.mImagesUri = model.getImagesUri();
        this.mFileName = model.getOutFileName();
        this.mPassword = model.getPassword();
        this.mQualityString = model.getQualityString();
        this.context = context;

        mPageSize = model.getPageSize();
        mPasswordProtected = model.isPasswordProtected();
        mBorderWidth = model.getBorderWidth();
        mWatermarkAdded = model.isWatermarkAdded();
        mWatermark = model.getWatermark();
        mMarginTop = 1;
        mMarginBottom = 1;
        mMarginRight = 1;
        mMarginLeft = 1;
        mImageScaleType = model.getImageScaleType();
        mPageNumStyle = model.getPageNumStyle();
        mMasterPwd = model.getMasterPwd();
        mPageColor = model.getPageColor();
        this.mPath = path;
        this.pdfMode = pdfMode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created only when there is free space, which is why handleResult checks it
        // for null before dismissing it.
        if (StorageUtils.isFreeSpace()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Processing...");
            progressDialog.setIndeterminate(false);
            // A horizontal bar with a maximum equal to the image count is used only for several
            // images, because createPdf publishes progress only in that case.
            if (mImagesUri.size() > 1) {
                progressDialog.setMax(mImagesUri.size());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    //-----------------------------------add the file extension--------------------------------------------
    private void setFilePath() {
        // mkdir creates only the last folder level, so the parent folders must already exist.
        File f = new File(mPath);
        if (!f.exists()) {
            f.mkdir();
        }
        mPath = mPath + "/" + mFileName + ".pdf";
    }
    //------------------------------pdf code----------------------------------------------------------------
    protected String createPdf(String... sUrl) {
        // Each return value here is a status string that handleResult compares against.
        if (!StorageUtils.isFreeSpace())
            return "freeSpace";

        setFilePath();
        Document document;
        PdfWriter pdfWriter;

        Log.v("stage 1", "store the pdf in sd card");

        // The page rectangle is looked up by name from the model's page size and copied before the
        // background colour is set on it.
        Rectangle pdfPageSize = new Rectangle(PageSize.getRectangle(mPageSize));
        pdfPageSize.setBackgroundColor(getBaseColor(mPageColor));

        document = new Document(pdfPageSize, mMarginLeft, mMarginRight, mMarginTop, mMarginBottom);

        Log.v("stage 2", "Document Created");

        document.setMargins(mMarginLeft, mMarginRight, mMarginTop, mMarginBottom);

        Rectangle pageSize = document.getPageSize();

        try {

            // The writer is attached before document.open(), because encryption and page events
            // must be set before the document is opened.
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(mPath));

            Log.v("Stage 3", "Pdf writer");

            if (mPasswordProtected) {
                // The user password opens the file, and the master password controls permissions,
                // which are limited to printing and copying under AES-128.
                pdfWriter.setEncryption(mPassword.getBytes(), mMasterPwd.getBytes(),
                        PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);


                Log.v("Stage 3.1", "Set Encryption");
            }

            // The watermark is set on the event before the event is registered, so its phrase
            // exists before the first page ends.
            if (mWatermarkAdded) {
                WatermarkPageEvent event = new WatermarkPageEvent();
                event.setWatermark(mWatermark);
                pdfWriter.setPageEvent(event);
            }

            document.open();
            Log.v("Stage 4", "Document opened");

            Log.i("selectedImages", " size : " + mImagesUri.size());
            for (int x = 0; x < mImagesUri.size(); x++) {
                // Free space is checked again before each image, so a full disk stops the loop
                // with "freeSpace" partway through.
                if (!StorageUtils.isFreeSpace()) {
                    return "freeSpace";
                }
                Log.i("selectedImages", " get : " + mImagesUri.get(x));

                if (mImagesUri.size() > 1) {
                    this.publishProgress(new String[]{"" + x});
                }

                // With no quality string the value defaults to 30; a string that is not a number
                // throws and ends in "error".
                int quality = 30;
                if (StringUtils.getInstance().isNotEmpty(mQualityString)) {
                    quality = Integer.parseInt(mQualityString);
                }

                Image image = Image.getInstance(mImagesUri.get(x));

                // Maps quality to a compression level, truncated to an int: 30 gives 2.7, so level
                // 2, and 100 gives level 9.
                double quali = quality * 0.09;
                image.setCompressionLevel((int) quali);
                image.setBorder(Image.BOX);
                image.setBorderWidth(mBorderWidth);
                Log.v("Stage 5", "Image compressed " + quali);

                Log.v("Stage 6", "Image path adding");


                // The usable area is the page minus the 1-point margins, for example 593 by 840 on
                // a 595 by 842 page.
                float documentWidth = document.getPageSize().getWidth() - (mMarginLeft + mMarginRight);
                float documentHeight = document.getPageSize().getHeight() - (mMarginBottom + mMarginTop);

                // For example, a 1000 by 2000 image fitted into 593 by 840 scales by 0.42 to 420
                // by 840, while any other scale type stretches it to exactly 593 by 840.
                if (mImageScaleType.equals("maintain_aspect_ratio")) {
                    image.scaleToFit(documentWidth, documentHeight);
                } else {
                    image.scaleAbsolute(documentWidth, documentHeight);
                }

                // Centres the scaled image on the full page: for the 420 by 840 case on 595 by
                // 842, the position is x 87.5 and y 1.
                image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2,
                        (pageSize.getHeight() - image.getScaledHeight()) / 2);
                Log.v("Stage 7", "Image Alignments");


                // Drawn before the image is added and before newPage, so getPageNumber still
                // reports this image's page.
                addPageNumber(pageSize, pdfWriter);

                document.add(image);
                // Closes the current page, which also fires the watermark event's onEndPage for
                // it.
                document.newPage();

            }
            Log.v("Stage 8", "Image adding");
            document.close();
            Log.v("Stage 7", "Document Closed" + mPath);


            Log.v("Stage 8", "Record inserted in database");

        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }

        return "success";
    }

    /**
     * A null style means no page numbers; otherwise the text goes at the horizontal centre, 25
     * points above the page's bottom edge.
     */
    private void addPageNumber(Rectangle pageSize, PdfWriter pdfWriter) {
        if (mPageNumStyle != null) {
            ColumnText.showTextAligned(
                    pdfWriter.getDirectContent(),
                    Element.ALIGN_BOTTOM,
                    getPhrase(pdfWriter, mPageNumStyle, mImagesUri.size()),
                    (pageSize.getRight() + pageSize.getLeft()) / 2,
                    pageSize.getBottom() + 25,
                    0
            );
        }
    }

    @NonNull
    private Phrase getPhrase(PdfWriter pdfWriter, String pageNumStyle, int noOfImages) {

        Phrase phrase;

        switch (pageNumStyle) {

            case "pg_num_style_x_of_n":
                phrase = new Phrase(String.format("%d of %d", pdfWriter.getPageNumber(), noOfImages));
                break;

            case "pg_num_style_page_x_of_n":
                phrase = new Phrase(String.format("Page %d of %d", pdfWriter.getPageNumber(), noOfImages));
                break;

            default:
                phrase = new Phrase(String.format("%d", pdfWriter.getPageNumber()));
                break;

        }

        return phrase;

    }

    /**
     * The value is the zero-based index of the image about to be added, so the bar counts images
     * already finished.
     */
    protected void updateProgress(String... progress) {
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * Runs on the UI thread with createPdf's status; every value other than "error" and
     * "freeSpace" is treated as success.
     */
    protected void handleResult(String s) {
        super.onPostExecute(s);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (s.equals("error")) {
            Toast.makeText(context, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
        } else if (s.equals("freeSpace")) {
            CDialog.getInstance().freeSpaceDialog((Activity) context, (result, action) -> result.dismiss());
        } else {
            //-------------------------------item click option---------------------------------------------

            switch (pdfMode){
                case "preview":
                    viewPdf(mPath, context);
                    break;
                case "mail":
                    PdfShareEmail(mPath, context);
                    break;
                case "share":
                    PdfShare(mPath, context);
                    break;
                case "selfMail":
                    new ShareUtils((Activity) context).selfEmail(new Preference(context).getString("user_mail"), mPath);
                    break;
                // Printing uses the A4 media size; any exception while starting the print job
                // shows the Air_Print message instead.
                case "print":
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                            ScanPageCreatePdf.PdfDocumentAdapter pda = new ScanPageCreatePdf.PdfDocumentAdapter(context, mPath);
                            PrintAttributes.Builder builder = new PrintAttributes.Builder();
                            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
                            printManager.print("Document", pda, builder.build());
                        } else
                            Toast.makeText(context, context.getResources().getString(R.string.Not_Supported_SDK), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, context.getResources().getString(R.string.Air_Print), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }


    /**
     * Alpha is dropped, so a translucent colour becomes its opaque RGB equivalent.
     */
    private BaseColor getBaseColor(int mPageColor) {
        return new BaseColor(Color.red(mPageColor),
                Color.green(mPageColor),
                Color.blue(mPageColor));
    }

    //================================View the pdf Code===============================================

    private void viewPdf(String file, Context context) {
        // The file is exposed through the app's FileProvider authority, the package name plus
        // ".com.scanlibrary.provider", which must match the manifest entry.
        File pdfFile = new File(file);
        Log.d("File_Open", pdfFile.getAbsolutePath());
        Uri path = FileProvider.getUriForFile(context,
                context.getApplicationContext()
                        .getPackageName() + ".com.scanlibrary.provider", pdfFile);
        Intent objIntent = new Intent(Intent.ACTION_VIEW);
        objIntent.setDataAndType(path, "application/pdf");
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Read and write access to the content URI is granted to every activity that can view
        // PDFs, so whichever one the user picks can open it.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(objIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, path, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            context.startActivity(objIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Can't read pdf file", Toast.LENGTH_SHORT).show();
        }
    }

    //================================Share the pdf by mail===============================================

    public static void PdfShareEmail(String file, Context context) {
        try {
            File pdfFile = new File(file);
            Log.d("File_Share", pdfFile.getAbsolutePath());
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("application/pdf");
            // From API 22 onward, a FileProvider content URI is attached; older versions get a
            // plain file URI.
            if (Build.VERSION.SDK_INT >= 22) {
                Uri contentUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".com.scanlibrary.provider", pdfFile);
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
            } else {
                Uri uri = Uri.fromFile(pdfFile);
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            }
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(sharingIntent, 0);
            ResolveInfo info = null;
            // The loop does not break, so when several activities match a package ending in ".gm"
            // or a name containing "gmail", the last one wins.
            for (ResolveInfo resInfo : resInfos) {
                if (resInfo.activityInfo.packageName.endsWith(".gm") || resInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                    info = resInfo;
                }
            }
            // With no match, the intent stays implicit and the system picks or asks for a handler.
            if (info != null)
                sharingIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

            try {
                context.startActivity(sharingIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Can't Share pdf file", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================Share the pdf through a chooser===============================================

    public static void PdfShare(String file, Context context) {
        try {
            File pdfFile = new File(file);
            Log.d("File_Share", pdfFile.getAbsolutePath());
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("application/pdf");
            if (Build.VERSION.SDK_INT >= 22) {
                Uri contentUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".com.scanlibrary.provider", pdfFile);
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
            } else {
                Uri uri = Uri.fromFile(pdfFile);
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            }
            try {
                context.startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Can't Share pdf file", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the finished PDF file to the print framework unchanged, copying its bytes rather than
     * re-rendering pages.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static class PdfDocumentAdapter extends PrintDocumentAdapter {
        String filePath;

        public PdfDocumentAdapter(Context context, String filePath) {
            this.filePath = filePath;
        }

        /**
         * The first attributes argument is the old layout and the second is the new one; content
         * is reported as changed when they differ, and the page count is left unknown.
         */
        @Override
        public void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes1,
                             CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
            try {
                if (cancellationSignal.isCanceled()) {
                    layoutResultCallback.onLayoutCancelled();
                } else {
                    PrintDocumentInfo.Builder builder =
                            new PrintDocumentInfo.Builder(" file name");
                    builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                            .build();
                    layoutResultCallback.onLayoutFinished(builder.build(),
                            !printAttributes1.equals(printAttributes));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        /**
         * Copies the file into the print destination in 16 KB chunks, then reports cancellation,
         * or all pages when finished.
         */
        @Override
        public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
            InputStream input = null;
            OutputStream output = null;
            try {
                input = new FileInputStream(new File(filePath));
                output = new FileOutputStream(destination.getFileDescriptor());
                byte[] buf = new byte[16384];
                int byteRead;
                // Stops at end of file or as soon as the print job is cancelled, whichever comes
                // first.
                while ((byteRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                    output.write(buf, 0, byteRead);
                }
                if (cancellationSignal.isCanceled()) {
                    writeResultCallback.onWriteCancelled();
                } else {
                    writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }
            } catch (Exception ex) {
                writeResultCallback.onWriteFailed(ex.getMessage());
            } finally {
                try {
                    assert input != null;
                    input.close();
                    assert output != null;
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
