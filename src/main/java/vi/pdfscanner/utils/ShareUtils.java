/*
 * Builds and launches share and email intents for scanned image files, and starts the PDF creation
 * screen. Every file is exposed through the FileProvider authority formed from the package name
 * plus a fixed suffix, so each path must lie where that provider serves files. The email methods
 * query the activities able to handle the intent and, when one looks like Gmail, address the
 * intent straight to it; otherwise the system resolves it.
 */
package vi.pdfscanner.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vi.pdfscanner.PDFGridCreator.Activity.PdfGridCreationActivity;
import vi.pdfscanner.R;
import vi.pdfscanner.main.Const;

public class ShareUtils {

    private Activity activity;

    public ShareUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Attaches all files as one ACTION_SEND_MULTIPLE stream list; any failure, such as a path
     * outside the provider's roots or no matching app, is only logged.
     */
    public void mailMultiple(ArrayList<String> pathArrayList) {
        try {

            ArrayList<Uri> imageUris = new ArrayList<>();
            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String authorities = activity.getPackageName() + ".com.scanlibrary.provider";
            for (int i = 0; i < pathArrayList.size(); i++) {
                File imagePath = new File(pathArrayList.get(i));
                Uri u = FileProvider.getUriForFile(activity, authorities, imagePath);

                imageUris.add(u);
            }
            email.setType("image/*");
            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

            // Prefer Gmail when it is installed
            final PackageManager pm = activity.getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);
            ResolveInfo best = null;

            // There is no break, so when several activities match, the last one in the list wins.
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            if (best != null)
                email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            activity.startActivity(email);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void shareMultiple(ArrayList<String> path) {
        try {
            ArrayList<Uri> imageUris = new ArrayList<>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String authorities = activity.getPackageName() + ".com.scanlibrary.provider";
            for (int i = 0; i < path.size(); i++) {
                File imagePath = new File(path.get(i));
                Uri u = FileProvider.getUriForFile(activity, authorities, imagePath);

                imageUris.add(u);
            }
            shareIntent.setType("image/*");

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            // Wrapped in a chooser so the user picks the target app each time.
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.ids_msg_share)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends one image: from API 22 as a content URI from the provider, below that as a plain file
     * URI.
     */
    public void ShareSinglePdfImage(String path) {

        File pptfile = new File(path);

        Intent pptfileIntent = new Intent("android.intent.action.SEND");
        pptfileIntent.setType("image/*");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            pptfileIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".com.scanlibrary.provider", pptfile));
        } else {
            pptfileIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pptfile));
        }

        // Lets the receiving app read the content URI it is handed.
        pptfileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(pptfileIntent, "Share image File"));
    }

    /**
     * Prefills the recipient and a fixed subject and attaches each file; unlike mailMultiple
     * nothing is caught here, so a bad path or a missing handler throws to the caller.
     */
    public void selfEmail(String email, ArrayList<String> mailList) {
        String authorities = activity.getPackageName() + ".com.scanlibrary.provider";
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Documents");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (String fp : mailList) {
            File imagePath = new File(fp);
            Uri u = FileProvider.getUriForFile(activity, authorities, imagePath);
            imageUris.add(u);
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        activity.startActivity(emailIntent);
    }

    /**
     * Single-file form of the method above, with the same recipient, subject and Gmail preference.
     */
    public void selfEmail(String email, String path) {
        String authorities = activity.getPackageName() + ".com.scanlibrary.provider";
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Documents");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        ArrayList<Uri> imageUris = new ArrayList<>();
        File imagePath = new File(path);
        Uri u = FileProvider.getUriForFile(activity, authorities, imagePath);
        imageUris.add(u);

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        activity.startActivity(emailIntent);
    }

    public void showToast(String m) {
        Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty list only shows a toast; otherwise the page paths, file name, mode and page flag go
     * to PdfGridCreationActivity, whose result returns to the passed activity under request code
     * 9320. The toast uses the stored activity, while the launch uses the parameter.
     */
    public void createPdf(ArrayList<String> pdfPageSet
            , String pdf_mode, Boolean checkPdfPage, Activity activity, String createPdfName) {
        try {
            if (pdfPageSet.size() == 0)
                showToast("Please Select Image !!");
            else {
                Intent pdf_grid_save = new Intent(activity, PdfGridCreationActivity.class);
                pdf_grid_save.putExtra("PdfPageSet", pdfPageSet);
                pdf_grid_save.putExtra("PdfFileName", createPdfName);
                pdf_grid_save.putExtra("PdfMode", pdf_mode);
                pdf_grid_save.putExtra("checkPdfPage", checkPdfPage);
                activity.startActivityForResult(pdf_grid_save, 9320);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File folder() {
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        return new File(root, Const.FOLDERS.ROOT + "_PDF");
    }
}
