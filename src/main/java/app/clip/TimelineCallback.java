/*
 * Declares the events a clip timeline reports to its host: clip taps, trim range resizing,
 * dragging and release, playhead release, start, stop and scaling.
 */
package app.clip;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;

public interface TimelineCallback {

    void onClipSelected(MediaFileInfo fileInfo, int position);

    void onRangeChanged(float offset, float rangeWidth, boolean leftHandleDragged);

    void onRangeDragged(float offset, float rangeWidth);

    void onRangeReleased();

    void onPlayheadReleased();

    void onStart();

    void onStop();

    void onScale(float offset);

}
