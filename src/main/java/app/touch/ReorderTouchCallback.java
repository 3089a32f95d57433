/*
 * Runs drag-to-reorder for a RecyclerView through ItemTouchHelper and passes each move to a
 * ListReorderer. The moved flag links the gesture's callbacks. onMove sets it, and clearView reads
 * it when the drag ends. A gesture with no move toggles the clip's mark instead. The flag is reset
 * after every gesture, so each drag starts clean.
 */
package app.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.merger.adapter.ListReorderer;

public class ReorderTouchCallback extends ItemTouchHelper.Callback {
    final ListReorderer handler;
    private boolean moved;

    public ReorderTouchCallback(ListReorderer handler) {
        this.handler = handler;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        int from = viewHolder.getAdapterPosition();
        int to = viewHolder1.getAdapterPosition();

        // -1 means the holder has no adapter position
        if (from == -1 || to == -1) return false;

        // Each step of a drag arrives here, so a drag across two slots calls moveItem twice.
        this.handler.moveItem(from, to);
        moved = true;
        return true;
    }

    /** The long press is over: without a move it marks (or unmarks) the clip for removal. */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (!moved) {
            handler.toggleMark(viewHolder.getAdapterPosition());
        }
        moved = false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Items drag only left or right. Swipe flags are 0, so ItemTouchHelper never swipes and
        // onSwiped stays empty.
        final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }
}
