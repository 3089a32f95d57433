/*
 * Receives the result of the media-info pass that MediaPickerActivity.startMergeFromList starts,
 * and decides whether the video merger can open. onComplete moves to the activity's main-looper
 * handler. There handleMediaInfo clears the activity's mergeInProgress flag and dismisses its
 * progress dialog before it checks the list. Files with no streams are collected as invalid, and
 * rotated videos get their width and height swapped in place. How many files are invalid decides
 * the outcome: a toast, a confirm dialog backed by CorruptedFilesCallback, or persisting the list
 * and launching the merger directly.
 */
package com.draranor.audio_video_manager.activity;

import android.widget.Toast;

import androidx.annotation.Nullable;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.List;

import app.merger.MergeProcessor;
import app.util.AppUtils;

class MediaInfoCallback implements MergeProcessor.MergeListener {

    final MediaPickerActivity activity;

    MediaInfoCallback(MediaPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int progress, int total) {

    }

    @Override
    public void onComplete(@Nullable List<MediaFileInfo> info) {
        // Posting puts the toast, dialog and launch work on the main thread, whatever thread the
        // processor reports completion on.
        activity.uiHandler.post(() -> handleMediaInfo(info));
    }

    private void handleMediaInfo(@Nullable List<MediaFileInfo> info) {
        activity.mergeInProgress = false;
        MediaPickerActivity.dismissProgressStatic(activity);

        if (info == null || info.isEmpty()) {
            AppUtils.showToast(
                    activity,
                    activity.getString(R.string.no_valid_file_found),
                    Toast.LENGTH_SHORT
            );
            return;
        }

        List<MediaFileInfo> invalidFiles = new ArrayList<>();

        for (MediaFileInfo file : info) {
            if (file.getStreams().size() == 0) {
                file.getFileName();
                invalidFiles.add(file);
            } else {
                // Rotated by 90 or 270 degrees: swap width and height
                if (file.getVideoRotation() != 0 && file.getVideoRotation() != 180) {
                    // For example, rotation 90 with 1920x1080 becomes width 1080 and height 1920.
                    int left = file.getVideoWidth();
                    file.setVideoWidth(file.getVideoHeight());
                    file.setVideoHeight(left);
                }
            }
        }

        if (invalidFiles.size() == info.size()) {
            AppUtils.showToast(
                    activity,
                    activity.getString(R.string.all_selected_files_are_corrupted),
                    Toast.LENGTH_SHORT
            );
        } else if (!invalidFiles.isEmpty()) {
            // info is passed as allFiles, so confirming removes the invalid entries from this same
            // list before it is persisted.
            AppUtils.showConfirmDialogWithCallbacks(
                    activity,
                    activity.getResources().getString(R.string.warning),
                    activity.getResources().getString(R.string.corrupted_files_message),
                    new CorruptedFilesCallback(this, invalidFiles, info)
            );
        } else {
            activity.persistMediaInfo(info);
            MediaPickerActivity.launchMergerWithList(activity, info);
        }
    }
}
