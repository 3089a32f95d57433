/*
 * Callback contract for the merge screen: MergeScreenView calls these methods on each registered
 * listener, mapping button clicks to the no-argument methods, passing on list edits from its
 * reorderable adapter, and reporting seek and trim-bar movement.
 */
package app.merger.ui;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;

import java.util.ArrayList;

public interface MergeScreenListener {

    void onSpeedClicked();

    void onMergeTypeClicked();

    void onSelectionCancelled();

    void onScaleClicked();

    void onHomeUpClicked();

    void onSelectedItemDelete();

    void onQualityClicked();

    void onResolutionClicked();

    void onItemsReordered(ArrayList<MediaFileInfo> list, int itemFromIndex, int itemToIndex);

    void onEditAudioClicked();

    void onSeekProgress(float progress);

    void onItemInserted(MediaFileInfo item, int index);

    void onItemRemoved(MediaFileInfo item, int index);

    void onItemMoved(MediaFileInfo item, int index);

    /**
     * Trim ends arrive as the bar's progress times 100; leftChanged is true when the left handle
     * moved and false when the right one did.
     */
    void onTrimRangeChanged(float leftPercent, float rightPercent, boolean leftChanged);

    void onTrimRangeReleased(float leftPercent, float rightPercent);

    void onEndTimePicked();

    void onStartTimePicked();

    void onMergeClicked();

    void onAddMoreFiles();

    void onPlayClicked();

    void onPlayModeClicked();

    void onFrameRateClicked();

    void onMoveForwardClicked();

    void onFormatClicked();

    void onTrimClicked();

    void onPauseClicked();

    void onMoveBackwardClicked();

}
