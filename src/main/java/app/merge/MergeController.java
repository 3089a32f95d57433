/*
 * Probes a list of MediaInfo items one at a time through a ProbeHandler and gives the collected
 * MediaItem results to a MergeListener. Control runs in a loop: start calls processNext,
 * processNext starts the job, the job calls back onProbed, and onProbed advances index and calls
 * processNext again until index reaches the list size. A listener and items must be set before
 * start. busy is true only while a probe is running. cancel acts only then, and it resets index,
 * results and items.
 */
package app.merge;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

import com.draranor.audio_video_manager.module.audioMergerModule.model.MediaInfo;

import media.probe.MediaItem;
import media.probe.ProbeHandler;

import java.util.ArrayList;
import java.util.List;

public class MergeController implements ProbeHandler.ProbeCallback {

    private MergeListener listener;
    FFmpegKitUseCase kit;
    List<MediaItem> results;
    List<MediaInfo> items;
    int index = 0;
    ProbeHandler job;
    private boolean busy = false;
    boolean cancelled = false;

    public MergeController(Context context, FFmpegKitUseCase kit) {
        this.kit = kit;
        if (this.job == null) {
            this.job = new ProbeHandler(kit, context, this);
        }
        this.results = new ArrayList<>();
        this.items = new ArrayList<>();
        if (this.kit == null) {
            throw new IllegalArgumentException("Mobile ffmpeg supplied in constructor must not be null");
        }
    }

    // Probes the item at the current index, or reports the results once every item is done.
    private void processNext() {
        if (this.cancelled) return;

        // Progress is reported before the end check, so a three-item list ends with 3 of 3 and
        // then onComplete.
        this.listener.onProgress(this.index, items.size());

        if (this.index >= this.items.size()) {
            this.listener.onComplete(this.results);
            return;
        }
        this.setBusy(true);
        this.job.setInputPath(this.items.get(this.index).getMediaUri());
        this.job.start();
    }

    @Override
    public void onProbed(MediaItem file) {
        this.setBusy(false);
        try {

            // A null probe result skips the item. It is left out of results, but index still
            // advances.
            if (file == null) {
                this.index++;
                this.setBusy(false);
                processNext();
                return;
            }

            // index has not advanced yet, so the path and uri come from the item that was just
            // probed.
            file.setOutputPath(this.items.get(this.index).getMediaUri());
            file.setPath(this.items.get(this.index).getMediaPath());
            this.results.add(file);

            this.index++;
            processNext();
        } catch (Exception e) {
            // Any failure also skips the item, so the remaining items are still probed.
            this.index++;
            processNext();
        }

    }

    public void cancel() {
        if(!isBusy()) return;
        // Once cancelled is set, processNext returns at once, so a probe result that arrives later
        // reports nothing.
        this.cancelled = true;
        try {
            this.listener.onCancelling();
            this.kit.cancelTask();
            this.index = 0;
            this.results.clear();
            this.items.clear();
            this.listener.onCanceled();
            setBusy(false);
        } catch (Exception ignored) {
            this.listener.onCanceled();
        }
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setItems(List<MediaInfo> items) {
        // The list is stored, not copied, so cancel's clear empties the caller's list.
        this.items = items;
    }

    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    public void setBusy(boolean val) {
        this.busy = val;
    }

    public void start() {
        if (this.listener == null) {
            throw new IllegalStateException("You must provide a listener for result callback ");
        }
        // With an empty list, this reports 0 of 0 and then onComplete with no results.
        processNext();
    }


    public interface MergeListener {
        void onProgress(int progress, int outOf);

        void onComplete(List<MediaItem> results);

        void onCancelling();

        void onCanceled();
    }
}
