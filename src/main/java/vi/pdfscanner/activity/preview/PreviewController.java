/*
 * Shows the scanned notes of one NoteGroup, taken from the launching intent, as a horizontal pager
 * with one note per page. The `position` field holds the index of the note on screen and is kept
 * current by scroll callbacks. Signing, removing a signature, re-editing, deleting, saving,
 * mailing, sharing and PDF creation all act on the note at that index. loadImage must run before
 * the user scrolls, because it creates the layout manager that the scroll listener reads. Results
 * of the activities started here come back to the host activity, which can pass a signature result
 * to updateSign.
 */
package vi.pdfscanner.activity.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.SnapHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.parceler.Parcels;

import vi.pdfscanner.PDFGridCreator.Activity.PdfGridCreationActivity;
import vi.pdfscanner.PDFGridCreator.model.ScanImageToPDF;
import vi.pdfscanner.PDFGridCreator.utils.ScanPageCreatePdfAir;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.scanner.ScannerActivity;
import vi.pdfscanner.adapters.PreviewAdapter;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.main.Const;
import vi.pdfscanner.signature.SignatureAddActivity;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.PhotoUtil;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.RealPathUtil;
import vi.pdfscanner.utils.ShareUtils;
import vi.pdfscanner.views.FastScrollerRecyclerView;

public class PreviewController {

    private final Activity activity;
    private final Preference preference;
    private final NoteGroup noteGroup;
    public PreviewAdapter previewAdapter;
    private final FastScrollerRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private final TextView TxtImageCount;
    /**
     * Item count captured each time setAdapter runs; used as the total in the "N Of M" counter.
     */
    private int TOTAL_COUNT;
    private final ImageView ic_signature;
    /**
     * Zero-based index into noteGroup.notes of the page in view; starts from the intent extra
     * "position" (default 0) and is then overwritten by setPosition.
     */
    private int position;
    /**
     * Note count at construction time, so callers can compare it with getCurrentSize after
     * deletions; it is 0 when no group was passed.
     */
    private final int mainSize;
    private final ShareUtils shareUtils;

    public PreviewController(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        ic_signature = activity.findViewById(R.id.ic_signature);
        recyclerView = activity.findViewById(R.id.photo_vp);
        recyclerView.setTag("RECYCLER_VIEW_TAG");
        TxtImageCount = activity.findViewById(R.id.TxtImageCount);
        shareUtils = new ShareUtils(activity);
        Intent intent = activity.getIntent();
        // The group arrives wrapped by Parceler under the NoteGroup class's simple name and is
        // unwrapped back into the model object.
        noteGroup = Parcels.unwrap(intent.getParcelableExtra(NoteGroup.class.getSimpleName()));
        // With no group the activity is finished, but the constructor still returns normally; the
        // final mainSize must be assigned on this path too, so it gets 0 and position keeps its
        // default 0.
        if(noteGroup == null){
            activity.finish();
            mainSize = 0;
            return;
        }
        mainSize = noteGroup.getNotes().size();
        position = activity.getIntent().getIntExtra("position" , 0);
    }


    public void loadImage(){
        // PagerSnapHelper makes every fling settle on a single page, so the first visible item is
        // the page the user sees.
        SnapHelper snapHelper = new PagerSnapHelper();
        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        setAdapter(position);
    }

    /**
     * Rebuilds the adapter over the live notes list, scrolls to the given index, refreshes the
     * counter and signature icon, and installs the scroll listener. Only the argument index is
     * used here; the position field changes only through scroll callbacks. It runs again after a
     * deletion so the total and pages match the shortened list.
     */
    private void setAdapter(int position) {
        previewAdapter = new PreviewAdapter(activity, noteGroup.notes);
        recyclerView.setAdapter(previewAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.scrollToPosition(position);
        TOTAL_COUNT = previewAdapter.getItemCount();
        // The counter is one-based: an index of 2 with 5 notes shows "3 Of 5".
        TxtImageCount.setText((position + 1) + " Of " + TOTAL_COUNT);
        String path = noteGroup.notes.get(position).getSignImagePath().getPath();
        // The icon shows the remove-signature drawable only while this note's signed image file
        // exists on disk.
        boolean exists = new File(path).exists();
        changeSignImage(exists);
        // setOnScrollListener replaces any listener set before, so calling setAdapter again does
        // not stack listeners.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                setPosition();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                setPosition();
            }
        });
    }

    private void setPosition() {
        // The counter adds one to the zero-based index, while the field stores the raw index used
        // by every action.
        TxtImageCount.setText((linearLayoutManager.findFirstVisibleItemPosition() + 1) + " Of " + TOTAL_COUNT);
        position = linearLayoutManager.findFirstVisibleItemPosition();
        String path = noteGroup.notes.get(position).getSignImagePath().getPath();
        File f = new File(path);
        if (f.exists()) {
            changeSignImage(true);
        } else {
            changeSignImage(false);
        }
    }

    public String getPath(){
        return noteGroup.notes.get(position).getImagePath().getPath();
    }

    public String getName(){
        return noteGroup.notes.get(position).name;
    }

    /**
     * Sends the note's sub image back to ScannerActivity for editing, with request code 668 and
     * checkEdit set. If the sub image file is gone, only a toast is shown. Any exception is
     * printed and otherwise ignored.
     */
    public void reEdit() {
        try {
            String filePath = noteGroup.notes.get(position).getSubImagePath().getPath();
            if (new File(filePath).exists()) {
                assert filePath != null;
                // The name is the text after the last slash: "/x/doc/page1.jpg" gives "page1.jpg".
                String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                Intent intent = new Intent(activity, ScannerActivity.class);
                intent.putExtra("path", filePath);
                intent.putExtra("name", name);
                intent.putExtra("inputType", noteGroup.notes.get(position).input_type);
                intent.putExtra("position", position);
                intent.putExtra("checkEdit", true);
                intent.putExtra("id", noteGroup.notes.get(position).id);
                intent.putExtra("originPicturePath", noteGroup.notes.get(position).getSubImagePath().getPath());
                // The whole group goes along as well, wrapped again with Parceler under the same
                // key the constructor reads.
                intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
                activity.startActivityForResult(intent, 668);
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                Toast.makeText(activity, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the signature. If the signed image exists, a confirmation deletes it. Otherwise
     * SignatureAddActivity opens on the note's crop image with request code 0, and its result can
     * be handed to updateSign.
     */
    public void signDialog() {
        try {
            String path = noteGroup.notes.get(position).getSignImagePath().getPath();
            File file = new File(path);
            String cropPath = noteGroup.notes.get(position).getCropPath().getPath();
            if (file.exists()) {
                CDialog.getInstance()
                        .alertDialog(activity, "Confirm",
                                "Are you sure you want to remove signature?", "Delete",
                                "Cancel", (dialog, witch) -> {
                                    file.delete();
                                    // The temporary signed image is removed as well when present.
                                    if (new File(noteGroup.notes.get(position).getTempSignImagePath().getPath()).exists()) {
                                        new File(noteGroup.notes.get(position).getTempSignImagePath().getPath()).delete();
                                    }
                                    // The adapter is refreshed so the page shows the unsigned
                                    // image, and the icon is reset to the add-signature drawable.
                                    if (previewAdapter != null) {
                                        previewAdapter.notifyDataSetChanged();
                                    }
                                    ic_signature.setImageResource(R.drawable.ic_signature);
                                    // After the signature is removed, the current main image is
                                    // copied into the group's folder under its unchanged file
                                    // name.
                                    saveFile(true);
                                    dialog.dismiss();
                                });
            } else {
                Intent intent = new Intent(activity, SignatureAddActivity.class);
                intent.putExtra("ImageUri", cropPath);
                intent.putExtra("position", position);
                activity.startActivityForResult(intent, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true and shows a toast while the current note's main image is not yet on disk, so
     * callers can wait before acting on it.
     */
    public boolean getProcessing() {
        String path = noteGroup.notes.get(position).getImagePath().getPath();
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(activity, "Task in Process. Please wait a moment.", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    public void changeSignImage(boolean isSign) {
        if (isSign) {
            ic_signature.setImageResource(R.drawable.remove_sign);
        } else {
            ic_signature.setImageResource(R.drawable.ic_signature);
        }
    }

    public void ShareSinglePdfImage() {
        shareUtils.ShareSinglePdfImage(noteGroup.notes.get(position).getImagePath().getPath());
    }

    /**
     * Confirms, then deletes the current note from the database and the list. The image files are
     * removed when no other row keeps this note's name.
     */
    public void deleteDialog() {
        CDialog.getInstance().alertDialog(activity,
                "Delete", "It won't be recovered once deleted. Confirm to delete?"
                , "Delete", "Cancel",
                (dialog, which) -> {
                    // The row is deleted before names are queried, so getAllNames reflects only
                    // the rows that remain.
                    DBManager.getInstance().deleteNote(noteGroup.notes.get(position).id);
                    // The files are removed only when no remaining row has the same name, so files
                    // another row may still point to are kept.
                    if (!DBManager.getInstance().getAllNames().contains(noteGroup.notes.get(position).name)) {
                        PhotoUtil.deletePhoto(noteGroup.notes.get(position).getImagePath().getPath());
                        PhotoUtil.deletePhoto(noteGroup.notes.get(position).getThumbImagePath().getPath());
                        PhotoUtil.deletePhoto(noteGroup.notes.get(position).getCropPath().getPath());
                        PhotoUtil.deletePhoto(noteGroup.notes.get(position).getSubImagePath().getPath());
                        PhotoUtil.deletePhoto(noteGroup.notes.get(position).getSignImagePath().getPath());
                    }
                    // The note is removed from the same list the adapter displays, so the adapter
                    // is rebuilt below.
                    noteGroup.getNotes().remove(position);
                    dialog.dismiss();
                    // When the last note is gone, the group id and a size of 0 are returned with
                    // RESULT_OK and the activity closes.
                    if (noteGroup.getNotes().size() == 0) {
                        Intent intent = new Intent();
                        intent.putExtra(NoteGroup.class.getSimpleName(), noteGroup.id);
                        intent.putExtra("noteGroupSize", noteGroup.getNotes().size());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        // With 4 notes, deleting index 3 leaves 3 notes and reopens at 0; deleting
                        // index 1 reopens at 1, which now holds the note that was at index 2.
                        if (position == noteGroup.getNotes().size()) {
                            setAdapter(0);
                        } else {
                            setAdapter(position);
                        }
                    }

                });
    }

    /**
     * Copies the current main image to external storage under a folder named after the app and
     * then the group, creating the folders when absent. With hasSign the file name is kept;
     * otherwise Const.signPath is removed from it. An IOException is printed and ignored.
     */
    public void saveFile(boolean hasSign) {
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/" + activity.getResources().getString(R.string.app_name)
                + "/" + noteGroup.name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(noteGroup.notes.get(position).getImagePath().getPath());
        try {
            if (hasSign)
                RealPathUtil.addImageToGallery(activity, file, new File(folder + "/" + file.getName()));
            else
                RealPathUtil.addImageToGallery(activity, file, new File(folder + "/" + file.getName().replace(Const.signPath, "")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current main image into the public Pictures folder under a name made unique by
     * AppUtility. The name is the app name, a space, and the image file name with Const.fileName
     * and Const.signPath removed. A success toast appears only when isShow is true.
     */
    public void saveFileAlbum(boolean isShow) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(noteGroup.notes.get(position).getImagePath().getPath());
        String imagePath = folder.getAbsolutePath();
        File dest = AppUtility.getUniqueFileName(imagePath
                , activity.getResources().getString(R.string.app_name) +
                        " " + file.getName().replace(
                        Const.fileName, "").replace(Const.signPath, ""));
        try {
            // Only the name of the unique file is used; it is joined to the same Pictures folder.
            RealPathUtil.addImageToGallery(activity, file, new File(folder + "/" + dest.getName()));
            if (isShow)
                showToast("Save Successfully!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for an address. An empty entry shows a toast and leaves the dialog open; any other
     * value is stored as "user_mail", the mail is sent, and the dialog closes.
     */
    public void dialogMailToSelf(Preference preference) {
        try {
            CDialog.getInstance().mailDialog(activity, "Add Mail", (dialog, witch) -> {
                if (witch != null && witch.equals("")) {
                    showToast("Please Enter Email ID!!");
                } else {
                    preference.setString("user_mail", witch);
                    mailToMySelf(witch);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mails only the current note's main image, passed as a one-item path list.
     */
    public void mailToMySelf(String email) {
        ArrayList<String> listOfPath = new ArrayList<>();
        listOfPath.add(String.valueOf(noteGroup.notes.get(position).getImagePath().getPath()));
        shareUtils.selfEmail(email, listOfPath);
    }

    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts PdfGridCreationActivity for the current image alone, with request code 9320, after
     * making sure the PDF folder exists. The file name is the group name plus the one-based index,
     * so index 2 of group "Receipts" gives "Receipts_3". Intents here use the activity parameter,
     * not the field.
     */
    public void createPdf(String type, Boolean hasPage, Activity activity) {
        try {
            ArrayList<String> mSelectedItemsUri = new ArrayList<>();
            mSelectedItemsUri.add(noteGroup.notes.get(position).getImagePath().getPath());

            // Create PDF folder if not exist
            File outDir = folder();
            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            Intent intent = new Intent(activity, PdfGridCreationActivity.class);
            intent.putExtra("PdfPageSet", mSelectedItemsUri);
            intent.putExtra("PdfFileName", noteGroup.name+ "_" + (position+1));
            intent.putExtra("PdfMode", type);
            intent.putExtra("checkPdfPage", hasPage);
            activity.startActivityForResult(intent, 9320);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-page A4 PDF with a white page and the image's aspect ratio kept, named after
     * the current image file. The task runs on AsyncTask's thread pool, so this method returns
     * before the PDF is written.
     */
    public void createPdfAirPrint(String type, Activity activity) {
        try {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(noteGroup.notes.get(position).getImagePath().getPath());
            ScanImageToPDF images = new ScanImageToPDF(false);
            images.setImagesUri(paths);
            images.setPageSize("A4");
            images.setImageScaleType("maintain_aspect_ratio");
            images.setPageColor(Color.WHITE);
            String path = noteGroup.notes.get(position).getImagePath().getPath();
            File file = new File(path);
            images.setOutFileName(file.getName());
            File outDir = folder();
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            new ScanPageCreatePdfAir(images, outDir.getAbsolutePath(), activity, type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The PDF folder is Const.FOLDERS.ROOT with "_PDF" appended, directly under the external
     * storage root.
     */
    private File folder() {
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        String outputDir = Const.FOLDERS.ROOT + "_PDF";
        return new File(appDir, outputDir);
    }

    /**
     * Handles a signature result. The note index comes from the result's "position" extra (default
     * 0), and the icon is set from that note's signed image. When the "autoSave_mode" preference
     * is on, the current image is also copied with the signature part removed from its name.
     */
    public void updateSign(Intent data) {
        int pos = data.getIntExtra("position", 0);
        if(previewAdapter != null){
            previewAdapter.notifyDataSetChanged();
        }
        String path = noteGroup.notes.get(pos).getSignImagePath().getPath();
        File f = new File(path);
        if (f.exists()) {
            changeSignImage(true);
        } else {
            changeSignImage(false);
        }
        if (preference.getBoolean("autoSave_mode", false)) {
            saveFile(false);
        }
    }

    public NoteGroup getNoteGroup() {
        return noteGroup;
    }

    /**
     * Live note count; it is lower than getMainSize once notes have been deleted.
     */
    public int getCurrentSize() {
        return noteGroup.getNotes().size();
    }

    public int getMainSize() {
        return mainSize;
    }

}
