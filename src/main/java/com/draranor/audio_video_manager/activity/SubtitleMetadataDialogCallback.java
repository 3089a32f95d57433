package com.draranor.audio_video_manager.activity;

import android.content.Context;

import com.draranor.video_isfresh27.R;

import app.about.BottomListDialog;

/** A tap on a subtitle in the subtitle list opens its title and language for editing. */
public class SubtitleMetadataDialogCallback extends AudioMetadataDialogCallback {

    public SubtitleMetadataDialogCallback(Context context, BottomListDialog dialog) {
        super(context, dialog);
    }

    @Override
    protected int getDialogTitle() {
        return R.string.edit_subtitle_track;
    }
}
