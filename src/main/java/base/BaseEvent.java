package base;

/**
 * Base of the events the merger's dialogs post on the event bus: the tag of the dialog that sent
 * it, so that the screen that opened the dialog can tell its own answers apart.
 */
public class BaseEvent {
    private final String tag;

    public BaseEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
