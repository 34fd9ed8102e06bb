/*
 * Lets the user review and adjust crop and rotation for a batch of scanned pages. A background
 * AsyncTask reads the batch items from the launching intent and turns each into a
 * BatchEditCropItem with a list of crop choices, while a non-cancelable progress dialog blocks the
 * screen. The items then appear in a horizontal RecyclerView that snaps one page at a time. The
 * bottom buttons act on the page that is fully visible. OK returns the adapter's item list to the
 * caller with RESULT_OK. When app lock is on, the window is marked secure and the lock dialog is
 * shown again after the activity returns from the background.
 */
package vi.pdfscanner.activity.batchEdit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.ArrayList;
import java.util.Arrays;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditCropAdapter;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditCropItem;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditItem;
import vi.pdfscanner.activity.scannerView.CustomGridLayoutManager;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.db.models.Note;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.utils.SizeUtils;

public class BatchEditCropActivity extends AppCompatActivity {
    private LinearLayout loutBottom;

    /**
     * Assigned only in setRvAdapter, after loading has produced at least one item; the button
     * listeners and scroll callbacks all read page positions from it.
     */
    private CustomGridLayoutManager linearLayoutManager;
    private TextView TxtImageCount;
    private RecyclerView recyclerView;
    private Preference preference;
    private Dialog materialDialog;
    /**
     * Set in onPause and checked in onResume to tell a return from the background apart from the
     * first start. onActivityResult clears it, and because it runs before onResume, coming back
     * from a launched activity does not trigger the lock dialog.
     */
    private boolean fromBackground = false;
    private LoadingBitmapAsync loadingBitmapAsync;

    private BatchEditCropAdapter batchEditCropAdapter;
    private ImageView ic_selection;
    private TextView tv_selection;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_batch_edit_crop);

        findByID();

        // FLAG_SECURE keeps the page images out of screenshots and the recent-apps preview while
        // app lock is enabled.
        if (preference.isAppLock()) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
        }

        loadingBitmapAsync = new BatchEditCropActivity.LoadingBitmapAsync();
        // Runs on the shared thread pool so the load does not queue behind other AsyncTasks on the
        // default serial executor.
        loadingBitmapAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        BatchEditCropActivity activity = this;
        findViewById(R.id.back_ib).setOnClickListener(v -> activity.onBackPressed());

        findViewById(R.id.rotate_left_ib).setOnClickListener(v -> {
            // With PagerSnapHelper one page fills the view, so the last completely visible
            // position is the page the user is looking at.
            int currentPos = activity.linearLayoutManager.findLastCompletelyVisibleItemPosition();
            activity.batchEditCropAdapter.setRotation(currentPos, -90, true);
        });

        findViewById(R.id.rotate_right_ib).setOnClickListener(v -> {
            int currentPos = activity.linearLayoutManager.findLastCompletelyVisibleItemPosition();
            activity.batchEditCropAdapter.setRotation(currentPos, 90, false);
        });

        findViewById(R.id.loutSelection).setOnClickListener(v -> {
            int currentPos = activity.linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // Cycles that page's crop choice and updates the shared selection icon and label
            // passed in.
            activity.batchEditCropAdapter.loutSelection(currentPos, activity.ic_selection, activity.tv_selection);
        });

        findViewById(R.id.ok_ib).setOnClickListener(v -> {
            Intent mIntent = new Intent();
            Bundle mBundle = new Bundle();
            // The list goes back under the BatchEditCropItem class's simple name, so the caller
            // must read the result with that same key.
            mBundle.putParcelableArrayList(BatchEditCropItem.class.getSimpleName(), activity.batchEditCropAdapter.getEditCropItemArrayList());
            mIntent.putExtras(mBundle);
            activity.setResult(RESULT_OK, mIntent);
            activity.finish();
        });
    }

    private void findByID() {
        preference = new Preference(this);
        loutBottom = findViewById(R.id.loutBottom);
        TxtImageCount = findViewById(R.id.TxtImageCount);
        recyclerView = findViewById(R.id.photo_vp);
        ic_selection = findViewById(R.id.ic_selection);
        tv_selection = findViewById(R.id.tv_selection);
    }

    //<editor-fold desc="Set Bitmap Item(VP)">
    @SuppressLint("StaticFieldLeak")
    class LoadingBitmapAsync extends AsyncTask<String, Integer, String> {
        /**
         * Filled on the worker thread in loadItems and read on the main thread in handleResult,
         * which only runs after doInBackground has returned.
         */
        private final ArrayList<BatchEditCropItem> batchEditCropItemArrayList = new ArrayList<>();
        private ProgressDialog progressDialog;


        @Override
        protected String doInBackground(String... strings) {
            return loadItems();
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(BatchEditCropActivity.this, "", "Processing..");
            progressDialog.setCancelable(false);
        }

        /**
         * Builds one crop item per input item whose original file path is non-null; other items
         * are skipped without error. Returns "error" if the extra is missing or empty, or if
         * anything throws. Returns "success" otherwise, even when every item was skipped, and
         * setRvAdapter then handles the empty list.
         */
        protected String loadItems(String... strings) {
            try {
                ArrayList<BatchEditItem> batchEditItemArrayList = (ArrayList) getIntent().getSerializableExtra(BatchEditItem.class.getSimpleName());
                if (batchEditItemArrayList != null && batchEditItemArrayList.size() > 0) {
                    for (int i = 0; i < batchEditItemArrayList.size(); i++) {
                        if (Note.getOriginalFilePath(batchEditItemArrayList.get(i).getName()) != null) {
                            ArrayList<String> tempPointList = new ArrayList<>();
                            ArrayList<String> selectionNameList = new ArrayList<>();
                            ArrayList<Integer> iconArrayList = new ArrayList<>();
                            Point point = new Point();
                            point.x = batchEditItemArrayList.get(i).getWidth();
                            point.y = batchEditItemArrayList.get(i).getHeight();
                            int rotation = batchEditItemArrayList.get(i).getRotation();
                            String str = Arrays.toString(SizeUtils.getFullImgCropPoints(point.x, point.y));
                            // For a quarter-turn the full-image points are computed with width and
                            // height swapped. For example, a 3000x4000 image at rotation 90 gets
                            // points for 4000x3000. The stored bitmap size below stays unswapped.
                            if (rotation == 90 || rotation == 270) {
                                str = Arrays.toString(SizeUtils.getFullImgCropPoints(point.y, point.x));
                            }
                            tempPointList.add(str);
                            // The name and icon lists run parallel to the point list, so one
                            // selectedPosition indexes all three.
                            selectionNameList.add("All");
                            iconArrayList.add(R.drawable.ic_resize);

                            String AutoCropPoint = Arrays.toString(SizeUtils.getPoints(batchEditItemArrayList.get(i).getUserCropPoint()));
                            // Points are compared as Arrays.toString strings, so this checks
                            // content rather than array identity. An auto crop equal to the full
                            // image is not added twice.
                            if (!tempPointList.contains(AutoCropPoint)) {
                                tempPointList.add(AutoCropPoint);
                                selectionNameList.add("Auto");
                                iconArrayList.add(R.drawable.ic_magnet);
                            }

                            // This gives 1 when the auto crop differs from the full image and 0
                            // when it equals it, so the page opens on the auto crop choice.
                            int selectedPos = tempPointList.indexOf(AutoCropPoint);

                            BatchEditCropItem batchEditCropItem = new BatchEditCropItem();
                            batchEditCropItem.setBitmapSize(new int[]{batchEditItemArrayList.get(i).getWidth(), batchEditItemArrayList.get(i).getHeight()});
                            batchEditCropItem.setId(batchEditItemArrayList.get(i).getId());
                            batchEditCropItem.setPath(batchEditItemArrayList.get(i).getName());
                            // The converted points are kept as the scanned point, while the raw
                            // value is kept as the rotated crop point.
                            batchEditCropItem.setScannedPoint(SizeUtils.getPoints(batchEditItemArrayList.get(i).getUserCropPoint()));
                            batchEditCropItem.setRotatedCropPoint(batchEditItemArrayList.get(i).getUserCropPoint());
                            batchEditCropItem.setRotation(rotation);
                            batchEditCropItem.setNewRotation(batchEditItemArrayList.get(i).getNewRotation());
                            batchEditCropItem.setTempPointList(tempPointList);
                            batchEditCropItem.setSelectionNameList(selectionNameList);
                            batchEditCropItem.setIconArrayList(iconArrayList);
                            batchEditCropItem.setSelectedPosition(selectedPos);

                            batchEditCropItemArrayList.add(batchEditCropItem);
                        }
                    }
                    return "success";
                } else {
                    return "error";
                }
            } catch (Exception e) {
                return "error";
            }
        }

        private BatchEditCropActivity getActivity() {
            return BatchEditCropActivity.this;
        }

        /**
         * Runs on the main thread. On error, the alert's button triggers a back press, which
         * closes the activity. The progress dialog is dismissed last in both branches.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (result.equals("success")) {
                setRvAdapter(batchEditCropItemArrayList);
            } else {
                CDialog.getInstance().alertDialog(getActivity(), (dialog, which) -> getActivity().onBackPressed());
            }
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * An empty or null list shows an alert instead, and confirming it closes the activity.
     */
    private void setRvAdapter(ArrayList<BatchEditCropItem> batchEditCropItemArrayList) {
        if (batchEditCropItemArrayList != null && batchEditCropItemArrayList.size() != 0) {
            SnapHelper pagerSnapHelper = new PagerSnapHelper();
            linearLayoutManager = new CustomGridLayoutManager(this, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            pagerSnapHelper.attachToRecyclerView(recyclerView);
            // onTouchDown disables paging only if it is still enabled, so the selection label
            // switches to Custom once per drag rather than on every touch event. onTouchUp
            // re-enables paging so the user can swipe again.
            batchEditCropAdapter = new BatchEditCropAdapter(this, batchEditCropItemArrayList, new BatchEditCropAdapter.OnTouchListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTouchDown() {
                    if (linearLayoutManager.isScrollEnabled()) {
                        linearLayoutManager.setScrollEnabled(false);
                        ic_selection.setImageResource(R.drawable.ic_manual);
                        tv_selection.setText("Custom");
                    }
                }

                @Override
                public void onTouchUp() {
                    linearLayoutManager.setScrollEnabled(true);
                }
            });
            recyclerView.setAdapter(batchEditCropAdapter);
            loutBottom.setVisibility(View.VISIBLE);
            // The page counter is 1-based: position plus one, over the item count.
            String PageInfo = "" + (linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1) + " Of " + batchEditCropAdapter.getItemCount();
            TxtImageCount.setText(PageInfo);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Both scroll callbacks compute the same 1-based page number from the last
                    // visible position. They then show that item's current crop choice by indexing
                    // its parallel icon and name lists with its selectedPosition.
                    int currentPos = linearLayoutManager.findLastVisibleItemPosition() + 1;
                    if (currentPos >= 0 && currentPos <= batchEditCropAdapter.getItemCount()) {
                        String PageInfo = "" + currentPos + " Of " + batchEditCropAdapter.getItemCount();
                        TxtImageCount.setText(PageInfo);
                        ArrayList<BatchEditCropItem> batchEditCropItemArrayList = batchEditCropAdapter.getEditCropItemArrayList();

                        BatchEditCropItem batchEditCropItem = batchEditCropItemArrayList.get(currentPos - 1);
                        int pos = batchEditCropItem.getSelectedPosition();
                        ArrayList<Integer> iconArrayList = batchEditCropItem.getIconArrayList();
                        ArrayList<String> selectionNameList = batchEditCropItem.getSelectionNameList();

                        ic_selection.setImageResource(iconArrayList.get(pos));
                        tv_selection.setText(selectionNameList.get(pos));
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // onScrolled fires on each scroll step, so the counter and selection label
                    // follow whichever page is last visible during the swipe, not only after it
                    // settles.
                    int currentPos = linearLayoutManager.findLastVisibleItemPosition() + 1;
                    if (currentPos >= 0 && currentPos <= batchEditCropAdapter.getItemCount()) {
                        String PageInfo = "" + currentPos + " Of " + batchEditCropAdapter.getItemCount();
                        TxtImageCount.setText(PageInfo);
                        ArrayList<BatchEditCropItem> batchEditCropItemArrayList=batchEditCropAdapter.getEditCropItemArrayList();

                        BatchEditCropItem batchEditCropItem = batchEditCropItemArrayList.get(currentPos - 1);
                        int pos = batchEditCropItem.getSelectedPosition();
                        ArrayList<Integer> iconArrayList = batchEditCropItem.getIconArrayList();
                        ArrayList<String> selectionNameList = batchEditCropItem.getSelectionNameList();

                        ic_selection.setImageResource(iconArrayList.get(pos));
                        tv_selection.setText(selectionNameList.get(pos));
                    }
                }
            });

        } else {
            CDialog.getInstance().alertDialog(this, (dialog, which) -> {
                dialog.dismiss();
                this.finish();
            });
        }
    }
    //</editor-fold>

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the activity is leaving the foreground so onResume can ask for the app lock.
        // The lock dialog saved from askAppLockDialog is dismissed here so it does not stay
        // attached while paused.
        fromBackground = true;
        CDialog.hideKeyboard(this);
        if (materialDialog != null)
            materialDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only inside this branch. If BiometricUtils.isDeviceLocked reports
        // true, the flag stays set and the check runs again on the next resume.
        if (fromBackground && !BiometricUtils.isDeviceLocked(this)) {
            fromBackground = false;
            if (preference != null && preference.isAppLock()) {
                BatchEditCropActivity activity = this;
                // The callback stores the dialog it receives so that onPause can dismiss it.
                CDialog.getInstance().askAppLockDialog(this, (materialDialog, which) -> activity.materialDialog = materialDialog);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingBitmapAsync != null) {
            // Cancelling means onPostExecute will not run, so the progress dialog would never be
            // dismissed by handleResult and is dismissed here instead.
            loadingBitmapAsync.cancel(true);
            if (loadingBitmapAsync.progressDialog != null)
                loadingBitmapAsync.progressDialog.dismiss();
            loadingBitmapAsync = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default, which finishes without a result set, so the caller
        // receives RESULT_CANCELED and no items.
        super.onBackPressed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a launched activity should not count as coming back from the background.
        fromBackground = false;
    }
}
