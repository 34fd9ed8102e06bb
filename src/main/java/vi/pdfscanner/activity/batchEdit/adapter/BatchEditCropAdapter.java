/*
 * Shows each page of a batch in its own crop editor and keeps the crop choices stored on each
 * BatchEditCropItem. Each item keeps three parallel lists of crop-point strings, labels and icons
 * indexed by its selected position; loutSelection steps through them and the first manual edit
 * adds a "Custom" entry. Binding starts a LoadBitmapTask on the thread pool, which loads the
 * original page rotated by the item's total rotation, turns all stored points once after
 * setRotation marks a change, and computes the rotated crop point. Touch-up in the editor stores
 * the drawn points and recomputes that value the same way.
 */
package vi.pdfscanner.activity.batchEdit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import me.pqpo.smartcropperlib.view.ScannerCropImageView;

import vi.pdfscanner.R;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.utils.BitmapUtils;
import vi.pdfscanner.utils.SizeUtils;

public class BatchEditCropAdapter extends RecyclerView.Adapter<BatchEditCropAdapter.ScannerViewHolder> {

    /**
     * Shared with the caller; removal, touch-ups and load tasks all change these items in place.
     */
    private final ArrayList<BatchEditCropItem> editCropItemArrayList;
    private final Activity activity;
    /**
     * Receives the editor's touch-down and touch-up, the latter only after the new points are
     * stored.
     */
    private final OnTouchListener onTouchListener;


    public BatchEditCropAdapter(Activity activity, ArrayList<BatchEditCropItem> batchEditItemArrayList, OnTouchListener onTouchListener) {
        this.activity = activity;
        this.editCropItemArrayList = batchEditItemArrayList;
        this.onTouchListener = onTouchListener;
    }

    /**
     * Redraws every cell, since each later page moves up one position.
     */
    public void remove(int pos) {
        editCropItemArrayList.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Advances to the next crop option and wraps after the last one: with three entries, position
     * 2 becomes 3, which equals the size, so it becomes 0. The icon and label views passed in are
     * updated to the new choice.
     */
    public void loutSelection(int position, ImageView icon, TextView constraText) {
        BatchEditCropItem item = editCropItemArrayList.get(position);
        int selectedPos = item.getSelectedPosition() + 1;

        if (selectedPos == item.getTempPointList().size()) {
            selectedPos = 0;
        }

        item.setSelectedPosition(selectedPos);
        // Clearing edit makes the rebind use the stored points without turning them.
        item.setEdit(false);
        item.setFirstClick(true);
        notifyItemChanged(position);
        icon.setImageResource(item.getIconArrayList().get(selectedPos));
        constraText.setText(item.getSelectionNameList().get(selectedPos));
    }

    /**
     * Adds a rotation step to the item: -90 normalizes to 270, so from 90 the new rotation is (90
     * + 270) % 360 = 0. The direction and the edit flag tell the next load to turn every stored
     * point once; newRotation keeps its own running total.
     */
    public void setRotation(int position, int mRotation, boolean isClockWise) {
        BatchEditCropItem item = editCropItemArrayList.get(position);
        mRotation = (mRotation < 0) ? (mRotation % 360) + 360 : (mRotation % 360);
        int rotation = (item.getRotation() + mRotation) % 360;
        item.setRotateIndex(isClockWise);
        item.setEdit(true);
        item.setRotation(rotation);
        item.setNewRotation((item.getNewRotation() + mRotation) % 360);
        notifyItemChanged(position);
    }


    public ArrayList<BatchEditCropItem> getEditCropItemArrayList() {
        return editCropItemArrayList;
    }


    @NonNull
    @Override
    public ScannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_scanner, parent, false);
        return new ScannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScannerViewHolder holder, int position) {
        final BatchEditCropItem batchEditItem = editCropItemArrayList.get(position);
        LoadBitmapTask loadBitmapTask = new LoadBitmapTask(batchEditItem, holder, position);
        // Runs on the thread pool, so several pages can load at once; each load shows its own
        // progress dialog.
        loadBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[0]);
    }

    /**
     * Decodes the file at full size, without the resizing the load task uses.
     */
    public Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    @Override
    public int getItemCount() {
        return editCropItemArrayList.size();
    }

    /**
     * Passes the editor's touch events on and records a finished touch as the item's custom crop.
     */
    class ScannerViewHolder extends RecyclerView.ViewHolder implements ScannerCropImageView.OnTouchDownInterface {

        private final ScannerCropImageView scannerImageView;

        ScannerViewHolder(@NonNull View itemView) {
            super(itemView);
            scannerImageView = itemView.findViewById(R.id.scannerImageView);
            scannerImageView.setOnTouchDownInterface(this);
        }

        @Override
        public void onTouchDown() {
            onTouchListener.onTouchDown();
        }

        @Override
        public void onTouchUp(Point[] points) {
            BatchEditCropItem item = editCropItemArrayList.get(getAdapterPosition());
            ArrayList<String> tempPointList = item.getTempPointList();
            ArrayList<String> selectionNameList = item.getSelectionNameList();
            ArrayList<Integer> iconArrayList = item.getIconArrayList();

            // On the first edit a new "Custom" entry is appended and selected. Later edits
            // overwrite that last entry.
            int selectedPos = tempPointList.size();
            if (!selectionNameList.contains("Custom")) {
                tempPointList.add(Arrays.toString(points));
                selectionNameList.add("Custom");
                iconArrayList.add(R.drawable.ic_manual);
                item.setFirstClick(true);
                item.setSelectedPosition(selectedPos);
            } else {
                int index = selectedPos - 1;
                tempPointList.set(index, Arrays.toString(points));
                item.setSelectedPosition(index);
            }

            int size = 0;
            boolean isClockWise = true;
            // Stores the points as drawn; for a rotated item this is replaced below.
            item.setRotatedCropPoint(Arrays.toString(points));

            // Maps the rotation to quarter turns: 90 is one clockwise step, 180 two clockwise
            // steps, 270 one counterclockwise step, 0 none.
            if (item.getRotation() == 90) {
                size = 1;
                isClockWise = true;
            } else if (item.getRotation() == 180) {
                size = 2;
                isClockWise = true;
            } else if (item.getRotation() == 270) {
                size = 1;
                isClockWise = false;
            }

            if (size > 0) {
                // Uses the size recorded by the last load, width first; the first step receives
                // height then width, and the second step the opposite order.
                int w = item.getBitmapSize()[0];
                int h = item.getBitmapSize()[1];
                String ptStr = SizeUtils.customRotatePoint(SizeUtils.getPoints(Arrays.toString(points)), h, w, isClockWise);
                if (size == 2) {
                    ptStr = SizeUtils.customRotatePoint(SizeUtils.getPoints(ptStr), w, h, true);
                }
                item.setRotatedCropPoint(ptStr);
            }
            // The lists were already changed in place; setting them back and storing the item keep
            // it at its position.
            item.setTempPointList(tempPointList);
            item.setSelectionNameList(selectionNameList);
            editCropItemArrayList.set(getAdapterPosition(), item);
            // Notified only after the points and rotated crop point are saved, so the listener
            // sees the new crop.
            onTouchListener.onTouchUp();
        }

    }


    /**
     * Loads one page for the crop editor and turns the item's stored points after a rotation
     * change.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadBitmapTask extends AsyncTask {

        private final BatchEditCropItem batchEditCropItem;
        private final ScannerViewHolder scannerViewHolder;
        private final int position;
        private ProgressDialog progressDialog;
        /**
         * Points shown on the editor, taken from the selected entry.
         */
        private Point[] points;


        LoadBitmapTask(BatchEditCropItem batchEditCropItem, ScannerViewHolder scannerViewHolder,int pos) {
            this.batchEditCropItem = batchEditCropItem;
            this.scannerViewHolder = scannerViewHolder;
            this.position = pos;
        }


        @Override
        protected void onPreExecute() {
            // Empties the recycled editor so the previous page is not shown while loading.
            scannerViewHolder.scannerImageView.setCropCustom(null, null);
            progressDialog = ProgressDialog.show(activity, "", "Processing...");

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return prepareCropBitmap((Bitmap[]) objects);
        }

        protected Bitmap prepareCropBitmap(Bitmap... bitmap) {
            // The original image is resized and then rotated by the item's whole rotation, so each
            // load starts again from the unrotated file.
            Bitmap bm = BitmapUtils.RotateImageBitmap(BitmapUtils.resizeBitmap(Note.getOriginalFilePath(batchEditCropItem.getPath()).getPath(), activity), batchEditCropItem.getRotation());
            // Saved as [width, height] of the rotated bitmap; onTouchUp reads it.
            batchEditCropItem.setBitmapSize(new int[]{bm.getWidth(), bm.getHeight()});

            // After a rotation change the points to display, the scanned point and every stored
            // point set are turned once in the recorded direction using the rotated bitmap's size;
            // clearing edit keeps a later bind from turning them again.
            if (batchEditCropItem.isEdit()) {
                points = SizeUtils.rotatePoints(batchEditCropItem.isRotateIndex(), SizeUtils.getPoints(batchEditCropItem.getTempPointList().get(batchEditCropItem.getSelectedPosition())), bm.getWidth(), bm.getHeight());
            } else {
                points = SizeUtils.getPoints(batchEditCropItem.getTempPointList().get(batchEditCropItem.getSelectedPosition()));
            }

            if (batchEditCropItem.isEdit()) {
                batchEditCropItem.setScannedPoint(SizeUtils.rotatePoints(batchEditCropItem.isRotateIndex(), batchEditCropItem.getScannedPoint(), bm.getWidth(), bm.getHeight()));

                for (int i = 0; i < batchEditCropItem.getTempPointList().size(); i++) {
                    String pp = batchEditCropItem.getTempPointList().get(i);
                    batchEditCropItem.getTempPointList().set(i, Arrays.toString(SizeUtils.rotatePoints(batchEditCropItem.isRotateIndex(), SizeUtils.getPoints(pp), bm.getWidth(), bm.getHeight())));
                }
                batchEditCropItem.setEdit(false);
            }

            // Same quarter-turn mapping as onTouchUp, applied to the selected entry after it has
            // been turned.
            int size = 0;
            boolean isClockWise = true;


            if (batchEditCropItem.getRotation() == 90) {

                size = 1;
                isClockWise = true;
            } else if (batchEditCropItem.getRotation() == 180) {
                size = 2;
                isClockWise = true;
            } else if (batchEditCropItem.getRotation() == 270) {
                size = 1;
                isClockWise = false;
            }


            if (size > 0) {
                String pp = SizeUtils.customRotatePoint(SizeUtils.getPoints(batchEditCropItem.getTempPointList().get(batchEditCropItem.getSelectedPosition())), bm.getHeight(), bm.getWidth(), isClockWise);
                if (size == 2) {
                    pp = SizeUtils.customRotatePoint(SizeUtils.getPoints(pp), bm.getWidth(), bm.getHeight(), true);
                }
                batchEditCropItem.setRotatedCropPoint(pp);
            } else {
                // With no rotation the selected points are used as they are.
                batchEditCropItem.setRotatedCropPoint(batchEditCropItem.getTempPointList().get(batchEditCropItem.getSelectedPosition()));
            }

            return bm;
        }

        protected void showCropBitmap(Bitmap bitmap) {
            // The item is written back even if the cell now shows another page.
            editCropItemArrayList.set(position, batchEditCropItem);
            // A recycled holder gets no bitmap from an older task.
            if (scannerViewHolder.getAdapterPosition() == position) {
                scannerViewHolder.scannerImageView.setCropCustom(bitmap, this.points);
            }
            // The dialog is dismissed whether or not the bitmap was shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            showCropBitmap((Bitmap) o);
        }
    }

    /**
     * Implemented by the caller to react to the start and end of a touch in any cell's editor.
     */
    public interface OnTouchListener {
        void onTouchDown();

        void onTouchUp();
    }
}
