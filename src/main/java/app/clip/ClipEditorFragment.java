/*
 * Hosts the clip trim editor by wiring a presenter to a view, both obtained from the base class's
 * controller factory in onCreateView. onViewCreated then hands the presenter the view, the
 * fragment arguments and the result listener, in that order. The remaining lifecycle callbacks
 * forward to the presenter: bind on start, unbind on stop, pause on pause, release on destroy.
 */
package app.clip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;

public class ClipEditorFragment extends BaseFragment {

    TrimPresenter presenter;
    TrimView viewFactory;
    private TrimPresenter.TrimResultListener callbacks;

    /**
     * Must be called before onViewCreated, because only that method passes the listener to the
     * presenter; a later call is stored but never forwarded.
     */
    public void setCallbacks(TrimPresenter.TrimResultListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = getControllerFactory().createFilePicker();
        viewFactory = getControllerFactory().createToolAdapter().createView(container);
        return viewFactory.getRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.bindView();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unbindView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setView(viewFactory);
        presenter.restoreState(getArguments());
        presenter.setResultListener(callbacks);
    }
}
