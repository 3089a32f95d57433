package observable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps the listeners of an object that reports events (the merger's video player). */
public abstract class BaseObservable<L> {
    private final Set<L> listeners = new LinkedHashSet<>();

    public void setListener(L listener) {
        listeners.add(listener);
    }

    public void removeListener(L listener) {
        listeners.remove(listener);
    }

    protected Set<L> getListeners() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(listeners));
    }
}
