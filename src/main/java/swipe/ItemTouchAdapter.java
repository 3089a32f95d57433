/*
 * Receives list reorder and swipe-dismiss events from SwipeCallback, by adapter position.
 */
package swipe;

public interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int adapterPosition);
}
