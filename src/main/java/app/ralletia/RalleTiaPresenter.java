/*
 * Runs the audio edit dialog's logic as the callback of its RalleTiaLayout. loadArguments fills
 * the view from the fragment's bundle, attach and detach register it on the layout, and user
 * events come back through the RalleTiaCallback methods. Adding or removing external audio is
 * reported to a RalleTiaResultListener together with the audio list, whose entries the list
 * adapter has already changed in place. Each event also writes a Crashlytics log line with the
 * list size and the external path.
 */
package app.ralletia;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;

import app.merger.util.FileUriResolver;

import java.util.ArrayList;

public class RalleTiaPresenter implements RalleTiaCallback {
    private String externalAudioPath;
    private RalleTiaLayout ralleTiaLayout;
    private ArrayList<MediaFileInfo> audioInfoList;
    private RalleTiaResultListener listener;
    private final DialogFragment fragment;

    public RalleTiaPresenter(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAudioInfoUpdated(MediaFileInfo mediaFileInfo) {
        // The adapter passes an element of this same list, so indexOf finds it or an earlier equal
        // entry, and set writes the object back; the flag itself was already changed in place.
        int idx = audioInfoList.indexOf(mediaFileInfo);
        audioInfoList.set(idx, mediaFileInfo);
        FirebaseCrashlytics.getInstance().log("RalleTiaFragment: onUpdated :: " +
                ((audioInfoList == null ? "is-null" : "not-null " + audioInfoList.size()) + " | index: " + idx));
    }

    @Override
    public void onRemoveExternalAudio() {
        // Without a result listener the click does nothing, and the external audio card stays
        // visible.
        if (listener == null) {
            return;
        }
        // Cleared before the callback, so the listener always receives null as the external path.
        externalAudioPath = null;
        ralleTiaLayout.externalAudioCard.setVisibility(View.GONE);
        FirebaseCrashlytics.getInstance().log("RalleTiaFragment: removeExternalAudio :: " +
                (audioInfoList == null ? "is-null" : "not-null " + audioInfoList.size()) + " |" + externalAudioPath + "|");
        listener.onAudioRemoved(audioInfoList, externalAudioPath);
    }

    @Override
    public void onCloseClicked() {
        FirebaseCrashlytics.getInstance().log("RalleTiaFragment: onCloseBtnCLicked :: " +
                (audioInfoList == null ? "is-null" : "not-null " + audioInfoList.size()) + " |" + externalAudioPath + "|");
        fragment.dismiss();
    }

    @Override
    public void onAddExternalAudio() {
        if (listener == null) {
            return;
        }
        FirebaseCrashlytics.getInstance().log("RalleTiaFragment: onAddExternalAudio :: " +
                (audioInfoList == null ? "is-null" : "not-null " + audioInfoList.size()) + " |" + externalAudioPath + "|");
        // The listener gets the list first, and then the dialog closes through onCloseClicked.
        listener.onAudioAdded(audioInfoList);
        onCloseClicked();
    }

    public void setRalleTiaLayout(RalleTiaLayout ralleTiaLayout) {
        this.ralleTiaLayout = ralleTiaLayout;
    }

    public void attach() {
        // Requires setRalleTiaLayout first; each attach should be paired with detach.
        ralleTiaLayout.registerListener(this);
    }

    public void detach() {
        // Mirror of attach; after this, layout events no longer reach the presenter.
        ralleTiaLayout.unregisterListener(this);
    }

    public void loadArguments(Bundle arguments) {
        // Reads the keys "audio_info_list" (a serializable ArrayList of MediaFileInfo) and
        // "external_file_path". A missing list leaves audioInfoList null, which the adapter shows
        // as no rows.
        audioInfoList = (ArrayList<MediaFileInfo>) arguments.getSerializable("audio_info_list");
        externalAudioPath = arguments.getString("external_file_path");
        // With an external file, its name is shown on a visible card that is disabled; without
        // one, the card is hidden and enabled.
        if (externalAudioPath != null) {
            ralleTiaLayout.getExternalAudioNameView().setText(FileUriResolver.fileName(externalAudioPath));
            ralleTiaLayout.externalAudioCard.setVisibility(View.VISIBLE);
            ralleTiaLayout.getExternalAudioCard().setEnabled(false);
        } else {
            ralleTiaLayout.externalAudioCard.setVisibility(View.GONE);
            ralleTiaLayout.getExternalAudioCard().setEnabled(true);
        }
        // Hands this same list object to the adapter, so checkbox changes edit these entries
        // directly.
        ralleTiaLayout.setAudioList(audioInfoList);
        FirebaseCrashlytics.getInstance().log("RalleTiaFragment: setArguments :: " +
                (audioInfoList == null ? "is-null" : "not-null " + audioInfoList.size()) + " |" + externalAudioPath + "|");
    }

    public void setListener(RalleTiaResultListener listener) {
        this.listener = listener;
    }

    public interface RalleTiaResultListener {
        void onAudioAdded(ArrayList<MediaFileInfo> audioList);

        void onAudioRemoved(ArrayList<MediaFileInfo> audioList, String externalAudioPath);
    }
}
