package app.processing;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

import app.merge.command.MergerCommandFactory;
import components.MediaHelper;
import executor.CommandExecutor;

/**
 * A helper class to keep track of the core processing classes. A
 * lightweight class which does not do any heavy operation; it creates each
 * object on first access and hands out the same instance afterwards.
 */

public class UseCaseProvider {
    /**
     * Each field stays null until its getter first runs, and is reused after that. The getters do
     * no locking.
     */
    private CommandExecutor ffmpegExecutor;
    private MergerCommandFactory settingsStore;
    private FFmpegKitUseCase ffmpegKitUseCase;
    private MediaHelper ioHelper;


    public CommandExecutor getExecutor() {
        // The executor is built with the use case from getFFmpegKitUseCase, so both share that one
        // instance.
        this.ffmpegExecutor = this.ffmpegExecutor == null ? new CommandExecutor(this.getFFmpegKitUseCase()) : this.ffmpegExecutor;
        return this.ffmpegExecutor;
    }

    public FFmpegKitUseCase getFFmpegKitUseCase() {
        this.ffmpegKitUseCase = this.ffmpegKitUseCase == null ? FFmpegKitUseCase.getInstance() : this.ffmpegKitUseCase;
        return this.ffmpegKitUseCase;
    }

    public MergerCommandFactory getSettingsStore() {
        this.settingsStore = this.settingsStore == null ? new MergerCommandFactory() : this.settingsStore;
        return this.settingsStore;
    }

    public MediaHelper getIoHelper() {
        this.ioHelper = this.ioHelper == null ? new MediaHelper() : this.ioHelper;
        return this.ioHelper;
    }

}
