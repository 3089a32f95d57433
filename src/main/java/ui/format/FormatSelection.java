/*
 * Immutable event for a chosen format. The sender id goes to BaseEvent, and the fields hold the
 * label, the picked MediaSource and a boolean. FormatDialogFragment fills these with the item's
 * path, the item and its locked state.
 */
package ui.format;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaSource;

import base.BaseEvent;

public class FormatSelection extends BaseEvent {

    private final MediaSource format;
    private final String label;
    private final boolean rewarded;

    public FormatSelection(
            String senderId,
            String label,
            MediaSource format,
            boolean rewarded
    ) {
        super(senderId);
        this.label = label;
        this.format = format;
        this.rewarded = rewarded;
    }

    public MediaSource getFormat() {
        return format;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRewarded() {
        return rewarded;
    }
}
