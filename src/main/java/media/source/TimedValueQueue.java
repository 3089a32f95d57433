/*
 * Keeps int-keyed values in which each value holds from its key until the next one. add takes keys
 * in non-decreasing order. removeBefore trims old entries but keeps the one in effect at the given
 * key, and removeAfter drops later ones. get returns the value of the last key not above the
 * query, or the first value for queries that come earlier.
 */
package media.source;

import android.util.SparseArray;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Consumer;

/**
 * Values are kept in ascending key order. get caches index so that nearby lookups move a few steps
 * instead of searching. Values dropped or replaced are passed to disposer.accept.
 */
final class TimedValueQueue<V> {
    private final Consumer<V> disposer;
    /**
     * -1 marks an empty queue with no cached position, as set by the constructor, clear and
     * removeAfter.
     */
    private int index;
    private final SparseArray<V> values = new SparseArray<>();

    public TimedValueQueue(Consumer<V> disposer) {
        this.disposer = disposer;
        this.index = -1;
    }

    public void add(int i, V v) {
        boolean valid;
        // A -1 index must mean an empty queue; otherwise checkState throws.
        if (this.index == -1) {
            if (this.values.size() == 0) {
                valid = true;
            } else {
                valid = false;
            }
            Assertions.checkState(valid);
            this.index = 0;
        }
        if (this.values.size() > 0) {
            SparseArray<V> sparseArray = this.values;
            int keyAt = sparseArray.keyAt(sparseArray.size() - 1);
            if (i >= keyAt) {
                valid = true;
            } else {
                valid = false;
            }
            // Keys may not decrease: adding key 5 after key 10 fails checkArgument.
            Assertions.checkArgument(valid);
            // A value added under the last key replaces the previous one.
            if (keyAt == i) {
                Consumer<V> valueDisposer = this.disposer;
                SparseArray<V> current = this.values;
                valueDisposer.accept(current.valueAt(current.size() - 1));
            }
        }
        this.values.append(i, v);
    }

    public void clear() {
        for (int i = 0; i < this.values.size(); i++) {
            this.disposer.accept(this.values.valueAt(i));
        }
        this.index = -1;
        this.values.clear();
    }

    public void removeAfter(int i) {
        int newIndex;
        // Drops entries from the end while their key is above i; with keys 10, 20 and 30,
        // removeAfter(15) leaves only 10 and clamps index to 0.
        for (int size = this.values.size() - 1; size >= 0 && i < this.values.keyAt(size); size--) {
            this.disposer.accept(this.values.valueAt(size));
            this.values.removeAt(size);
        }
        if (this.values.size() > 0) {
            newIndex = Math.min(this.index, this.values.size() - 1);
        } else {
            newIndex = -1;
        }
        this.index = newIndex;
    }

    public void removeBefore(int i) {
        int position = 0;
        // An entry is removed only when the next key is also at or below i, so the value in effect
        // at i survives: with keys 10, 20 and 30, removeBefore(25) removes only 10. The index
        // shifts down to stay on the same entry.
        while (position < this.values.size() - 1 && i >= this.values.keyAt(position + 1)) {
            this.disposer.accept(this.values.valueAt(position));
            this.values.removeAt(position);
            int current = this.index;
            if (current > 0) {
                this.index = current - 1;
            }
        }
    }

    public V get(int i) {
        if (this.index == -1) {
            this.index = 0;
        }
        // Moves the cached index to the last entry whose key is not greater than i.
        while (true) {
            int current = this.index;
            if (current <= 0 || i >= this.values.keyAt(current)) {
                break;
            }
            this.index--;
        }
        // With keys 10, 20 and 30 and index 2, get(15) steps back to 0, then stops here because 20
        // exceeds 15, and returns the value at 10.
        while (this.index < this.values.size() - 1 && i >= this.values.keyAt(this.index + 1)) {
            this.index++;
        }
        return this.values.valueAt(this.index);
    }

    public V peekLast() {
        SparseArray<V> sparseArray = this.values;
        return sparseArray.valueAt(sparseArray.size() - 1);
    }

    public boolean isEmpty() {
        return this.values.size() == 0;
    }
}
