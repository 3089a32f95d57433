/*
 * Wires presenters, controllers and players to the host activity. ToolPresenter, PlayerController,
 * Handler and DialogFactory are created lazily and kept, so every presenter built by one factory
 * shares them. The settings store and IO helper come from the UseCaseProvider, which also keeps a
 * single instance of each. The public create methods return a new object on every call.
 */
package app.processing;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import com.draranor.audio_video_manager.module.newVideoMergerModule.players.VideoPlayer;

import app.ralletia.RalleTiaPresenter;
import app.clip.TrimPresenter;
import app.media.DialogFactory;
import app.merge.command.MergerCommandFactory;
import app.merger.ui.VideoMergerScreenController;
import app.processing2.ProcessingScreenPresenter;
import components.MediaHelper;
import components.MergeSession;
import components.PlayerController;
import components.ToolPresenter;
import merger.MergeTypePresenter;

/**
 * As the name suggests, it's used to create (as needed) instances of required components
 * for the app, taking shared use cases from a {@link UseCaseProvider} and the host activity.
 * Some components are cached and handed out again on later calls.
 */ 
public class ComponentFactory {
    private final UseCaseProvider useCases;
    private final FragmentActivity host;
    private ToolPresenter helper;
    private PlayerController controller;
    private Handler handler;
    private DialogFactory progressPresenter;


    public ComponentFactory(UseCaseProvider useCases, FragmentActivity host) {
        this.useCases = useCases;
        this.host = host;
    }

    private FragmentActivity getHost() {
        return this.host;
    }

    private Context getContext() {
        // The host activity also serves as the Context.
        return this.host;
    }

    private ToolPresenter getHelper() {
        // Created on first call and reused afterwards.
        this.helper = this.helper == null ? new ToolPresenter() : this.helper;
        return this.helper;
    }

    private LayoutInflater getLayoutInflater() {
        // The inflater is built from the host activity's context.
        return LayoutInflater.from(this.getContext());
    }

    private MergerCommandFactory getSettingsStore() {
        return this.useCases.getSettingsStore();
    }

    private MediaHelper getIoHelper() {
        return this.useCases.getIoHelper();
    }

    private PlayerController getController() {
        // One controller is shared by the main presenter and the merge controller.
        this.controller = this.controller == null ? new PlayerController(this.getHost()) : this.controller;
        return this.controller;
    }

    public RalleTiaPresenter createDialogPresenter(androidx.fragment.app.DialogFragment fragment) {
        return new RalleTiaPresenter(fragment);
    }

    public DialogFactory getProgressPresenter() {
        this.progressPresenter = this.progressPresenter == null ?
          new DialogFactory(this.getHost()) :
          this.progressPresenter;
        return this.progressPresenter;
    }

    public Handler getHandler() {
        // The no-argument Handler binds to the looper of the thread that makes the first call, and
        // later calls reuse that handler.
        this.handler = this.handler == null ? new Handler() : this.handler;
        return this.handler;
    }

    public MergeTypePresenter createTaskPresenter(androidx.fragment.app.DialogFragment fragment) {
        return new MergeTypePresenter(fragment);
    }

    public ProcessingScreenPresenter createMainPresenter() {
        // The main presenter shares the controller, handler, helper and dialog factory with the
        // other components from this factory.
        return new ProcessingScreenPresenter(
          this.getHost(),
          this.getController(),
          this.getIoHelper(),
          this.getSettingsStore(),
          this.getHandler(),
          this.getHelper(),
          this.getProgressPresenter()
        );
    }

    public VideoMergerScreenController createMergeController() {
        // Each merge controller gets a new VideoPlayer but the shared controller and dialog
        // factory.
        return new VideoMergerScreenController(
          this.getHost(),
          this.getController(),
          this.getIoHelper(),
          this.getProgressPresenter(),
          this.createVideoPlayer()
        );
    }

    public VideoPlayer createVideoPlayer() {
        return new VideoPlayer(this.getHost());
    }

    public TrimPresenter createFilePicker() {
        return new TrimPresenter(this.getHost());
    }

    public MergeSession createToolAdapter() {
        return new MergeSession(this.getLayoutInflater());
    }
}
