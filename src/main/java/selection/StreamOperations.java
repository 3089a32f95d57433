/*
 * Operations for configuring stream selection: set the operation type, supply streams, toggle
 * loading, and count streams overall or for a selection mode. Nested single-method callbacks cover
 * item selection, confirmation and cancellation.
 */
package selection;

import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;

import java.util.ArrayList;

public interface StreamOperations {
    void setOperationType(ProcessingInfo.StreamOperationType operationType);

    void setStreams(ArrayList<StreamInfo> streams);

    boolean setLoading(boolean loading);

    int countStreams(ArrayList<StreamInfo> streams);

    int getStreamCount(ProcessingInfo.StreamOperationType streamSelectionMode);

    interface ItemSelectionListener {
        void onItemSelected(StreamInfo streamInfo);
    }

    interface DoneCallback {
        void onConfirm();
    }

    interface ActionCallback {
        void onCancel();
    }
}
