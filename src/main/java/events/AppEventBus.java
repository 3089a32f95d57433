package events;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: the media lists listen on EventBus's default bus for sort and selection
 * mode changes.
 */
public final class AppEventBus {
    private static final AppEventBus INSTANCE = new AppEventBus();

    private AppEventBus() {
    }

    public static AppEventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
