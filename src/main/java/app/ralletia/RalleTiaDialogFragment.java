/*
 * Hosts the audio edit dialog and requires an arguments bundle. It builds a transparent,
 * full-width dialog. In onCreateView it creates a presenter and a layout through ComponentFactory,
 * hands the layout, arguments and result listener to the presenter, and returns the layout's root
 * view. The presenter listens to the layout only between onStart and onStop.
 */
package app.ralletia;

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

import base.BaseDialog;
import app.processing.ComponentFactory;
import com.draranor.audio_video_manager.common.CustomApplication;
import com.draranor.video_isfresh27.R;

public class RalleTiaDialogFragment extends BaseDialog {
    RalleTiaPresenter presenter;
    private RalleTiaPresenter.RalleTiaResultListener listener;
    protected ComponentFactory factory;


    public static RalleTiaDialogFragment newInstance(Bundle bundle) {
        RalleTiaDialogFragment fragment = new RalleTiaDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must be called before onCreateView, where the listener is copied into the presenter; a later
     * call does not reach the presenter.
     */
    public void setListener(RalleTiaPresenter.RalleTiaResultListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() == null) {
            // Fails early because the presenter reads the audio list and external file path from
            // this bundle.
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.layout_dialog_format
        );
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full screen width, with height fitted to the content.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        presenter = getFactory().createDialogPresenter(this);

        RalleTiaLayout rootLayout = getFactory().createToolAdapter().createRalleTiaLayout(container);
        // The layout must be set before loadArguments, which writes the file name, card state and
        // audio list into its views.
        presenter.setRalleTiaLayout(rootLayout);
        presenter.loadArguments(getArguments());
        presenter.setListener(listener);

        return rootLayout.getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the presenter as the layout's callback only while the dialog is started;
        // onStop removes it again.
        presenter.attach();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public ComponentFactory getFactory() {
        // Created lazily on first use. It needs the activity's Application to be a
        // CustomApplication, otherwise the cast throws ClassCastException.
        if (factory == null) {
            factory = new ComponentFactory(((CustomApplication) requireActivity().getApplication()).getComponent(), requireActivity());
        }
        return factory;
    }
}
