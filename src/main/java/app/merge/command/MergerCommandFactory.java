/*
 * Wraps a MergeTask in a new MergeCommandFactory, and through createRunner in a
 * MergeCommandRunner, so runners never share a factory.
 */
package app.merge.command;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory.MergeCommandFactory;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeTask;

public class MergerCommandFactory {

    public MergeCommandFactory createCommand(MergeTask mergeTask){
        return  new MergeCommandFactory(mergeTask);
    }

    public MergeCommandRunner createRunner(MergeTask mergeTask){
        return new MergeCommandRunner(createCommand(mergeTask));
    }

}
