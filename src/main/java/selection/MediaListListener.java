/*
 * Callbacks a media list uses to report data changes, ask whether a number of streams may be
 * inserted, and pass on item clicks.
 */
package selection;

import com.draranor.audio_video_manager.model.StreamInfo;

import java.util.ArrayList;

public interface MediaListListener {
    void onDataSetChanged();

    boolean canInsert(ArrayList<StreamInfo> streams, int count);

    void onItemClicked(StreamInfo streamInfo);
}
