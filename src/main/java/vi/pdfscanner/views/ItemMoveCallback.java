/*
 * Lets an ItemTouchHelper reorder a list of note groups by drag, and passes each drag event to the
 * adapter through ItemTouchHelperContract. Long-press drag and swipe are both switched off, so a
 * drag starts only when the helper's startDrag is called. The helper then calls onSelectedChanged,
 * then onMove for each position swap, then clearView once the row is dropped.
 */
package vi.pdfscanner.views;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import vi.pdfscanner.adapters.notegroupAdapter.NoteGroupAdapter;

public class ItemMoveCallback extends ItemTouchHelper.Callback {
    /**
     * Receives every move, select and release event this callback reports.
     */
    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;

    }

    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(NoteGroupAdapter.NoteGroupViewHolder noteGroupViewHolder);

        void onRowClear(NoteGroupAdapter.NoteGroupViewHolder noteGroupViewHolder);

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // While this returns false, the swipe flags from getMovementFlags have no effect.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed in all four directions. The START and END swipe flags are declared but
        // stay inert because swiping is disabled.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // Returning true tells the helper the move was applied, so it goes on dragging from the
        // target position. The adapter is expected to have moved its data by then.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Since swipe is off, any non-idle state here is a drag. Holders of other types are
        // ignored.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof NoteGroupAdapter.NoteGroupViewHolder) {
                NoteGroupAdapter.NoteGroupViewHolder myViewHolder = (NoteGroupAdapter.NoteGroupViewHolder) viewHolder;
                mAdapter.onRowSelected(myViewHolder);
            }

        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Super resets the view's drag transformations first; only then is the adapter told the
        // row was released.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof NoteGroupAdapter.NoteGroupViewHolder) {
            NoteGroupAdapter.NoteGroupViewHolder myViewHolder = (NoteGroupAdapter.NoteGroupViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);
        }

    }
}
