/*
 * Sits between the selector view and the caller. A selection callback re-checks the radio for the
 * chosen type and reports it to MergeListener. The top/bottom and side-by-side layouts are refused
 * unless the file count is exactly 2; a refusal re-checks the stored type and shows a toast. The
 * file count and stored type come from the dialog arguments through restoreState. setSelector must
 * be called before restoreState or any callback. Ads are paused and resumed with the dialog when
 * AppUtils allows ads.
 */
package merger;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.video_isfresh27.R;

import ads.interstitial.InterstitialManager;

import app.util.AppUtils;

public class MergeTypePresenter implements MergeDialogCallback {

    private final DialogFragment fragment;
    private MergeTypeSelector selector;
    /**
     * Set only by restoreState; the selection handlers use local variables, so this keeps the
     * restored type.
     */
    private MergeType mergeType;
    private MergeListener listener;
    /**
     * Defaults to 2 when no arguments are restored; Bundle.getInt returns 0 for a missing
     * "file_count", and then both stacked layouts are refused.
     */
    int fileCount = 2;

    public MergeTypePresenter(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSequentialSelected() {
        MergeType mergeType = MergeType.SEQUENTIAL;
        selector.updateSelection(mergeType);
        if (listener != null) listener.onMergeTypeChanged(mergeType);
    }

    @Override
    public void onTopBottomSelected() {
        // For example, with fileCount 3 the tap is undone by re-checking the restored type, and no
        // listener call is made.
        if (fileCount != 2){
            selector.updateSelection(this.mergeType);
            Toast.makeText(fragment.getActivity(),
                fragment.getActivity().getResources().getString(R.string.vstack_unavailable),
                Toast.LENGTH_SHORT).show();
            return;
        }
        MergeType mergeType = MergeType.TOP_BOTTOM;
        selector.updateSelection(mergeType);
        if (listener != null) listener.onMergeTypeChanged(mergeType);
    }

    @Override
    public void onSideBySideSelected() {
        if (fileCount != 2) {
            selector.updateSelection(this.mergeType);
            Toast.makeText(fragment.getActivity(),
                fragment.getActivity().getResources().getString(R.string.hstack_unavailable),
                Toast.LENGTH_SHORT).show();
            return;
        }
        MergeType mergeType = MergeType.SIDE_BY_SIDE;
        selector.updateSelection(mergeType);
        if (listener != null) listener.onMergeTypeChanged(mergeType);
    }

    public void setSelector(MergeTypeSelector selector) {
        this.selector = selector;
    }


    public void pauseAds() {
        // Both ad managers are touched only when ads may be shown for this activity.
        if (AppUtils.canShowAds(fragment.requireActivity())) {
            AdController.Companion.getInstance().pauseAd();
            InterstitialManager.Companion.getInstance().pauseAd();
        }
    }

    public void resumeAds() {
        if (AppUtils.canShowAds(fragment.requireActivity())) {
            AdController.Companion.getInstance().resumeAd(fragment.requireActivity().getApplicationContext());
            InterstitialManager.Companion.getInstance().resumeAd(fragment.requireActivity().getApplicationContext());
        }
    }

    public void attachListener() {
        selector.registerListener(this);
    }

    public void detachListener() {
        selector.unregisterListener(this);
    }

    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    public void restoreState(Bundle arguments) {
        if (arguments == null) return;
        fileCount = arguments.getInt("file_count");
        mergeType = (MergeType) arguments.getSerializable("merger_type");
        // A missing or null "merger_type" falls back to SEQUENTIAL so a radio is always checked.
        if (mergeType == null) mergeType = MergeType.SEQUENTIAL;
        selector.updateSelection(this.mergeType);
    }

    @Override
    public void onClose() {
        // The dialog is dismissed before the listener hears about it.
        fragment.dismiss();
        if (listener != null) listener.onDialogClosed();

    }


    public interface MergeListener {
        void onMergeTypeChanged(MergeType mergeType);

        void onDialogClosed();
    }
}
