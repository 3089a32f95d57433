/*
 * An immutable event that carries the chosen aspect ratio together with the receiver tag passed to
 * BaseEvent.
 */
package app.ratio;

import com.draranor.audio_video_manager._enum.AspectRatio;

import base.BaseEvent;

public class RatioSelectedEvent extends BaseEvent {
    private final AspectRatio ratio;
    public RatioSelectedEvent(String receiverTag, AspectRatio ratio) {
        super(receiverTag);
        this.ratio = ratio;
    }

    public AspectRatio getRatio() {
        return ratio;
    }
}
