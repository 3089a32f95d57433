/*
 * Events the audio edit view reports: entry toggled, external audio removed or added, close.
 */
package app.ralletia;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;

public interface RalleTiaCallback {
    void onAudioInfoUpdated(MediaFileInfo mediaFileInfo);

    void onRemoveExternalAudio();

    void onCloseClicked();

    void onAddExternalAudio();
}
