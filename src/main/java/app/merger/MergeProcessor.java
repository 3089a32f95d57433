/*
 * Gathers media details for a list of merge inputs one item at a time. Each item's URI and title
 * go to a MediaInfoExtractor, and work resumes from its onInfoExtracted callback. processNext and
 * onInfoExtracted form the loop: processNext reports progress and starts extraction of the item at
 * currentIndex. The callback stores the result, advances currentIndex and calls processNext again.
 * Once the index reaches the list size, onComplete receives the collected infos. setListener, and
 * normally setMergeItems, must be called before start.
 */
package app.merger;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfoExtractor;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeInput;

import java.util.ArrayList;
import java.util.List;

public class MergeProcessor implements MediaInfoExtractor.InfoListener {

    /**
     * onProgress gets the index about to be processed and the total; onComplete gets only the
     * infos that were extracted, so it can be shorter than the input list.
     */
    public interface MergeListener {
        void onProgress(int currentItemIndex, int totalItemCount);
        void onComplete(List<MediaFileInfo> mergeItems);
    }

    private MergeListener listener;
    boolean stopped = false;
    int currentIndex = 0;

    private boolean paused = false;

    FFmpegKitUseCase ffmpegKit;
    MediaInfoExtractor infoExtractor;
    List<MediaFileInfo> extractedInfos;
    List<MergeInput> mergeItems;

    public MergeProcessor(FFmpegKitUseCase ffmpegKit) {
        this.ffmpegKit = ffmpegKit;
        if(infoExtractor == null){
            infoExtractor = new MediaInfoExtractor(ffmpegKit, this);
        }
        extractedInfos = new ArrayList<>();
        mergeItems = new ArrayList<>();
        if(ffmpegKit == null) throw new IllegalArgumentException("Mobile ffmpeg supplied in constructor must not be null");
    }

    private void processNext(){

        // if stopped then return
        if(stopped) return;

        // Progress is reported before the completion check, so a list of 3 ends with onProgress(3,
        // 3) followed by onComplete.
        listener.onProgress(currentIndex, mergeItems.size());

        //check if all items traversed then return
        if(currentIndex >= mergeItems.size()){
            listener.onComplete(extractedInfos);
            return;
        }

        //start the loop to extract current item
        setPaused(true);
        // This only starts extraction; the next step is driven from onInfoExtracted, not from a
        // loop here.
        infoExtractor.extract(mergeItems.get(currentIndex).getMediaUri(), mergeItems.get(currentIndex).getTitle());
        infoExtractor.runExtraction();
    }

    /**
     * Extractor callback for the item at currentIndex; every path advances currentIndex before
     * calling processNext, so one bad item cannot stall the sequence.
     */
    @Override
    public void onInfoExtracted(MediaFileInfo info) {
        setPaused(false);
        // continue processing next item once current info has been extracted
        if(info == null){
            // A null result skips the item: nothing is added to extractedInfos.
            currentIndex++;
            // -- recursive call to process next item --
            setPaused(false);
            processNext();
            return;
        }
        try{
            // currentIndex is still the item just extracted here, so the stored URI matches that
            // item; incrementing first would pair the info with the next input.
            info.setInputUri(mergeItems.get(currentIndex).getMediaUri());
            extractedInfos.add(info);
            currentIndex++;
        }catch (Exception exception){
            // An exception while recording still advances the index so the loop moves on without
            // this item.
            currentIndex++;
        }
        processNext();
    }

    /**
     * Stores the caller's list as is; with the default empty list, start reports (0, 0) and
     * completes immediately with no infos.
     */
    public void setMergeItems(List<MergeInput> mergeItems) {
        this.mergeItems = mergeItems;
    }

    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void start(){
        if(listener == null) throw new IllegalStateException("You must provide a listener for result callback ");
        processNext();
    }
}
