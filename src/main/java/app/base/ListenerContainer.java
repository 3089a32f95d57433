package app.base;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the merger's views: holds the inflated root view and the listeners (presenters) that
 * register with it between their start and stop.
 */
public abstract class ListenerContainer<L> {
    private final Set<L> listeners = new LinkedHashSet<>();
    private View rootView;

    public View getRootView() {
        return rootView;
    }

    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }

    protected <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected Context getContext() {
        return rootView.getContext();
    }

    public void registerListener(L listener) {
        listeners.add(listener);
    }

    public void unregisterListener(L listener) {
        listeners.remove(listener);
    }

    protected Set<L> getListeners() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(listeners));
    }
}
