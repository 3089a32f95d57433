/*
 * Opens the media picker preset for video conversion and also accepts media shared into the app.
 * onCreate tags the launching intent as a video-converter request before the base class sets up,
 * then handles the intent; onNewIntent handles later shares the same way. A share goes through
 * only when it carries a MIME type and clip data. If no conversion, batch or merge process is
 * marked active, every URI in the clip is collected and passed to the inherited multiple-files
 * handler.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;

import java.util.ArrayList;

public class MediaPickerForVideoConverterActivity extends MediaPickerActivity {


    /**
     * Any one of the three preference flags is enough to block a new import.
     */
    private boolean hasRunningProcess() {
        return AppPreferences.isSingleProcess(this)
                || AppPreferences.isBatchProcessingActive(this)
                || AppPreferences.isVideoMergerProcessActive(this);
    }

    /**
     * The dialog cannot be cancelled, and confirming it closes the picker, so the user cannot go
     * on while another process runs.
     */
    private void showProcessRunningDialog() {
        AppUtils.showErrorDialog(
                this,
                getString(R.string.attention),
                getString(R.string.process_running_message),
                false,
                new DialogCallback() {
                    @Override
                    public void onPositive() {
                        finish();
                    }

                    @Override
                    public void onNegative() {

                    }
                }
        );
    }

    protected void handleIncomingIntent(Intent incomingIntent) {

        // Intents without a type or without clip data, such as a plain launch, are ignored and the
        // picker stays open as usual.
        if (incomingIntent != null &&
                incomingIntent.getType() != null &&
                incomingIntent.getClipData() != null) {

            // The check comes before the clip items are read, so nothing is collected or handed on
            // while a process runs.
            if (hasRunningProcess()) {
                showProcessRunningDialog();
                return;
            }

            ArrayList<Uri> selectedUri = new ArrayList<>();

            for (int i = 0; i < incomingIntent.getClipData().getItemCount(); i++) {
                // ClipData.Item.getUri returns null for items that hold only text, so such an item
                // adds a null entry.
                Uri uriItem = incomingIntent.getClipData().getItemAt(i).getUri();
                selectedUri.add(uriItem);
            }

            // The inherited flag is raised only on this share path, just before the items are
            // handed over.
            ignorePremiumCheck = true;

            onMultipleFilesPicked(selectedUri);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is written before super.onCreate so that it is already on the intent while the
        // base class's creation runs.
        getIntent().putExtra("REQUESTED_FOR", ProcessorsFactory.ProcessorType.VIDEO_CONVERTER);
        super.onCreate(savedInstanceState);

        // The flag is reset after the base class has set up, so a plain launch starts with it
        // cleared. A share can then raise it in handleIncomingIntent.
        ignorePremiumCheck = false;

        handleIncomingIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A share delivered to an already open instance is handled the same way. This flag is not
        // reset here, unlike in onCreate.
        handleIncomingIntent(intent);
    }
}
