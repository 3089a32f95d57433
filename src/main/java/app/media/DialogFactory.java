/*
 * Builds the app's dialog fragments through each dialog's newInstance factory, filling in
 * localized labels from the held Activity's string resources and purchase texts from the
 * RemoteConfigManager singleton. Callers get a configured fragment back and must show it
 * themselves; no method here shows or keeps the fragments it builds. The one Activity passed to
 * the constructor is shared by every method that needs a context.
 */
package app.media;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.draranor.audio_video_manager._enum.AspectRatio;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.model.Resolution;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.infoDialog.InfoDialogFragment;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.inputDialog.InputDialogFragment;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.playModeDialog.PlayModeDialog;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.purchaseDialog.PurchaseDialog;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaSource;
import com.draranor.video_isfresh27.R;

import app.dialog.DialogTagResolver;
import app.ratio.AspectRatioDialog;
import app.videosettings.VideoSettingsDialog;
import ads.interstitial.RemoteConfigManager;
import ui.format.FormatDialogFragment;

import java.util.List;

public class DialogFactory {

    /**
     * Used for getString lookups and remote config reads, and, cast to FragmentActivity, for its
     * fragment manager.
     */
    Activity activity;

    public DialogFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * The title resource depends on isPrefix: a prefix prompt or a full file-name prompt. The
     * positive button is labeled start and the negative cancel, with null in the slot between
     * them; running, startCleaning, autoCleanEnabled, isRenameDialog and replace pass through
     * unchanged.
     */
    public InputDialogFragment createInputDialog(boolean isPrefix, String running, String startCleaning, boolean autoCleanEnabled, boolean isRenameDialog, String replace) {
        return InputDialogFragment.newInstance(isPrefix,
                activity.getString(isPrefix ? R.string.enter_file_name_prefix : R.string.enter_file_name),
                running, startCleaning,
                activity.getString(R.string.start),
                null,
                activity.getString(R.string.cancel), autoCleanEnabled, isRenameDialog, replace);

    }

    /**
     * Reuses FormatDialogFragment with no button texts and no list, passing the selected format's
     * extension in the third slot, which createListDialog fills with a title. selectedFormat must
     * not be null because getExtension is called on it.
     */
    public FormatDialogFragment createExtensionDialog(FileFormat selectedFormat, boolean isAudioDialog) {
        return FormatDialogFragment.newInstance(null, null, selectedFormat.getExtension(), null, isAudioDialog);

    }

    public InfoDialogFragment createInfoDialog(int optionId, String positiveBtne, String mainTitle, String body, String negativeBtn, int selectedRb, boolean isThreeButtonLayout) {
        return InfoDialogFragment.newInstance(optionId,positiveBtne,mainTitle,body,negativeBtn,selectedRb,isThreeButtonLayout);
    }

    public FormatDialogFragment createListDialog(String cancel, String ok, String title, List<MediaSource> mergeInputs, boolean isAudioMerge) {
        return FormatDialogFragment.newInstance(cancel, ok, title, mergeInputs, isAudioMerge);

    }

    public PlayModeDialog createPlayModeDialog(boolean isAudioDialog) {
        return PlayModeDialog.newInstance(isAudioDialog);
    }

    /**
     * Both extra texts are read from the RemoteConfigManager singleton during this call, using the
     * held activity as context.
     */
    public PurchaseDialog createPurchaseDialog(String title, String featureList) {
        return PurchaseDialog.newInstance(title, featureList, RemoteConfigManager.getInstance().getProductItemOfPurchaseDialogKey(
                activity), RemoteConfigManager.getInstance().getWatchAdTitleTextOfPrePurchaseDialog(activity));
    }

    public VideoSettingsDialog createVideoSettingsDialog(
            AspectRatio aspectRatio, Resolution resolution, boolean isWatermarked, int width, int height
    ) {
        return VideoSettingsDialog.newInstance(aspectRatio, resolution, isWatermarked, width, height);
    }

    public AspectRatioDialog createAspectRatioDialog(AspectRatio aspectRatio, boolean hideSubscribeTextView) {
        return AspectRatioDialog.newInstance(aspectRatio, hideSubscribeTextView);
    }

    public DialogTagResolver createActivityHelper() {
        // The held activity must be a FragmentActivity; any other Activity fails here with a
        // ClassCastException.
        return new DialogTagResolver(((FragmentActivity)activity).getSupportFragmentManager());
    }
}
