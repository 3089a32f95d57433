/*
 * Shows the merge layout chooser as a dialog fragment. onCreateDialog builds a transparent,
 * full-width window. onCreateView gets a presenter and a selector from a lazily built
 * ComponentFactory, wires them together, and restores the file count and type from the fragment
 * arguments. The lifecycle callbacks pass through to the presenter: pause and resume toggle ads,
 * while start and stop attach and detach the presenter as the selector's listener. The listener
 * has to be set before onCreateView, because only that method hands it to the presenter.
 */
package merger;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draranor.audio_video_manager.common.CustomApplication;
import com.draranor.video_isfresh27.R;

import base.BaseDialog;

import app.processing.ComponentFactory;

public class MergeTypeDialog extends BaseDialog {
    MergeTypePresenter presenter;
    MergeTypePresenter.MergeListener listener;

    protected ComponentFactory component;

    public static MergeTypeDialog newInstance(Bundle args) {
        MergeTypeDialog dialog = new MergeTypeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(MergeTypePresenter.MergeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The arguments carry the file count and merge type that restoreState reads, so the dialog
        // must be created through newInstance with a non-null Bundle.
        if (getArguments() == null)
            throw new IllegalStateException("arguments mustn't be null");
        // Create the Dialog here
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.layout_dialog_format);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full width, height sized to the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        presenter = getComponent().createTaskPresenter(this);

        MergeTypeSelector selector = getComponent().createToolAdapter()
            .createMergeTypeSelector(container);
        // The selector must be set before restoreState, which calls selector.updateSelection.
        presenter.setSelector(selector);
        presenter.restoreState(getArguments());
        // A listener given to setListener after this point never reaches the presenter.
        presenter.setListener(listener);
        return selector.getRootView();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pauseAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resumeAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clicks reach the presenter only between onStart and onStop.
        presenter.attachListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detachListener();
    }

    public ComponentFactory getComponent() {

        // Built on first use and cached; it needs an attached activity whose Application is a
        // CustomApplication, otherwise the cast throws ClassCastException.
        if (component == null) {
            component = new ComponentFactory(
                ((CustomApplication) requireActivity()
                    .getApplication())
                    .getComponent(),
                requireActivity()
            );
        }
        return component;
    }
}
