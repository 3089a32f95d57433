/*
 * Processing command contract: execute forwards to execute2 unless overridden; implementers supply
 * cancel and getTag.
 */
package app.converter.command;

import com.draranor.audio_video_manager.model.ProcessingInfo;

public interface ProcessingCommand {
    void execute2(ProcessingInfo info);

    default void execute(ProcessingInfo info) {
        execute2(info);
    }

    void cancel();
    String getTag();
}
