/*
 * Runs the batch edit screen. The bottom toolbar buttons are wired to a BatchEditController, which
 * owns the page grid, the filter list and the background tasks. The screen toggles a filter panel
 * with scale animations. It sends the current page list to BatchEditCropActivity and feeds the
 * returned crop items back to the controller. Every toolbar action other than the filter toggle
 * first collapses the panel. The controller calls back through HideFilter to collapse it when the
 * grid is touched or a filter is picked.
 */
package vi.pdfscanner.activity.batchEdit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditCropItem;
import vi.pdfscanner.activity.batchEdit.adapter.BatchEditItem;

public class BatchEditActivity extends AppCompatActivity implements BatchEditController.HideFilter {
    private TextView tv_filter;
    private LinearLayout loutFilterSet;
    private ImageView ic_filter;
    /**
     * Loaded from the scal_up and scal_down animations; slide_up plays when the panel appears and
     * slide_down when it hides.
     */
    private Animation slide_up, slide_down;
    private BatchEditController batchEditController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_edit);

        // This must run before the listeners are used, because it creates the controller and loads
        // the animations that the click handlers dereference.
        findByID();

        findViewById(R.id.loutBack).setOnClickListener(v -> {
            hideLoutFilter();
            BatchEditActivity.this.onBackPressed();
        });
        findViewById(R.id.loutLeft).setOnClickListener(v -> {
            hideLoutFilter();
            // A rotate index of 1 makes RotateBitmapTask call rotatePoints with true for the crop
            // points; the right button's index 2 takes the false branch.
            batchEditController.setRotation(-90, 1);
        });
        findViewById(R.id.loutRight).setOnClickListener(v -> {
            hideLoutFilter();

            batchEditController.setRotation(90, 2);
        });
        findViewById(R.id.loutCrop).setOnClickListener(v -> {
            hideLoutFilter();
            Intent intent = new Intent(this, BatchEditCropActivity.class);
            // Sends the adapter's current items, so the crop screen sees any rotations already
            // applied here.
            intent.putExtra(BatchEditItem.class.getSimpleName(), batchEditController.batchEditAdapter.getAll());
            // Request code 8225 is matched again in onActivityResult.
            startActivityForResult(intent, 8225);
        });
        findViewById(R.id.loutFilter).setOnClickListener(v -> {
            // When the panel is GONE it is shown and highlighted blue; otherwise it is hidden
            // unconditionally, with the same steps as hideLoutFilter.
            if (loutFilterSet.getVisibility() == View.GONE) {
                loutFilterSet.setVisibility(View.VISIBLE);
                loutFilterSet.startAnimation(slide_up);
                tv_filter.setTextColor(getResources().getColor(R.color.blue));
                ic_filter.setColorFilter(getResources().getColor(R.color.blue));
            } else {
                loutFilterSet.setVisibility(View.GONE);
                loutFilterSet.startAnimation(slide_down);
                tv_filter.setTextColor(getResources().getColor(R.color.bottom_text_color));
                ic_filter.setColorFilter(getResources().getColor(R.color.white));
            }
        });

        findViewById(R.id.loutDone).setOnClickListener(v -> {
            hideLoutFilter();
            // The controller's save task finishes this activity when it ends, so nothing follows
            // this call.
            batchEditController.updateNoteClassTask();
        });
    }


    private void hideLoutFilter() {

        // Does nothing when the panel is already hidden, so every handler can call it without
        // replaying slide_down.
        if (loutFilterSet.getVisibility() == View.VISIBLE) {
            loutFilterSet.setVisibility(View.GONE);
            loutFilterSet.startAnimation(slide_down);
            tv_filter.setTextColor(getResources().getColor(R.color.bottom_text_color));
            ic_filter.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    private void findByID() {
        loutFilterSet = findViewById(R.id.loutFilterSet);
        ic_filter = findViewById(R.id.ic_filter);
        tv_filter = findViewById(R.id.tv_filter);
        batchEditController = new BatchEditController(this, this);
        slide_up = AnimationUtils.loadAnimation(this, R.anim.scal_up);
        slide_down = AnimationUtils.loadAnimation(this, R.anim.scal_down);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop, another request code or a missing result Intent leaves the current
        // pages unchanged.
        if (requestCode == 8225 && resultCode == RESULT_OK && data != null) {
            ArrayList<BatchEditCropItem> editCropItemArrayList = data.getExtras().getParcelableArrayList(BatchEditCropItem.class.getSimpleName());
            if (editCropItemArrayList != null) {
                batchEditController.notifyAdapter(editCropItemArrayList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the panel open, the first back press only closes the panel and a second press
        // leaves the screen.
        if (loutFilterSet.getVisibility() == View.VISIBLE) {
            hideLoutFilter();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void hideFilter() {
        hideLoutFilter();
    }
}
