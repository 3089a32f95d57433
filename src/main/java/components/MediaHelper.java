package components;

import queue.MergeQueue;

/** Hands out the merge task store that the editor, the processing screen and MergerService share. */
public class MediaHelper {
    private MergeQueue mergeQueue;

    public MergeQueue createMergeQueue() {
        return getMergeQueue();
    }

    public MergeQueue getMergeQueue() {
        mergeQueue = mergeQueue == null ? new MergeQueue() : mergeQueue;
        return mergeQueue;
    }
}
