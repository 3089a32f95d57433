/*
 * Lets the user pick the merger's output resolution from a single-choice list and announces the
 * pick on the app event bus. newInstance stores the aspect ratio, resolution, watermark flag and
 * frame size in the fragment arguments. onCreateDialog reads back only the resolution, and uses it
 * to pre-check the matching row. A tap posts a SettingsSelected event that carries the dialog's
 * resolved tag and the tapped value, then dismisses the dialog. Listeners use that tag to pick out
 * the answers meant for them.
 */
package app.videosettings;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.draranor.audio_video_manager._enum.AspectRatio;
import com.draranor.audio_video_manager.module.newVideoMergerModule.model.Resolution;
import com.draranor.video_isfresh27.R;

import app.dialog.DialogTagResolver;
import base.BaseDialog;
import base.BaseEvent;
import events.AppEventBus;

/**
 * The merger's output resolution: original, 1080p, 720p or 480p (the height; the width follows
 * the frame). The choice is posted as a SettingsSelected event under the dialog's tag.
 */
public class VideoSettingsDialog extends BaseDialog {

    /**
     * Immutable answer event that carries the chosen resolution alongside the sender tag kept by
     * BaseEvent.
     */
    public static class SettingsSelected extends BaseEvent {
        private final Resolution resolution;

        public SettingsSelected(String tag, Resolution resolution) {
            super(tag);
            this.resolution = resolution;
        }

        public Resolution getResolution() {
            return resolution;
        }
    }

    /**
     * Values go into the fragment's argument Bundle, so they are still there when the system
     * recreates the fragment. The two enum-like values must be Serializable for putSerializable to
     * accept them.
     */
    public static VideoSettingsDialog newInstance(AspectRatio aspectRatio, Resolution resolution, boolean isWatermarked,
                                                  int width, int height) {
        Bundle args = new Bundle();
        args.putSerializable("aspect_ratio", aspectRatio);
        args.putSerializable("resolution", resolution);
        args.putBoolean("is_watermarked", isWatermarked);
        args.putInt("width", width);
        args.putInt("height", height);
        VideoSettingsDialog dialog = new VideoSettingsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Null when no resolution was passed. Then no row matches in the loop below, and the first
        // row stays checked.
        Resolution current = (Resolution) requireArguments().getSerializable("resolution");
        Resolution[] choices = Resolution.values();
        String[] labels = new String[choices.length];
        // Index of the row shown as selected. It stays 0 unless a choice equals current.
        int checked = 0;
        for (int i = 0; i < choices.length; i++) {
            // RES_ORIGINAL gets a localized label. Every other value shows its getValue with a "p"
            // suffix, so a value of 720 reads "720p".
            labels[i] = choices[i] == Resolution.RES_ORIGINAL ? getString(R.string.merger_original)
                    : choices[i].getValue() + "p";
            if (choices[i] == current) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.merger_resolution)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    // The tag is resolved when the user taps, not when the dialog is built. The
                    // index which maps straight back into choices because labels was filled in the
                    // same order.
                    AppEventBus.getInstance().post(new SettingsSelected(
                            new DialogTagResolver(getParentFragmentManager()).resolveTag(this), choices[which]));
                    // Goes through BaseDialog.dismiss, which may play an exit animation before
                    // closing.
                    dismiss();
                })
                .create();
    }
}
