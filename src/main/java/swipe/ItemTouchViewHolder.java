package swipe;

/** A list row that shows when a drag or swipe picks it up and lets it go. */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
