/*
 * Inflates the audio edit view, sets up its list of audio files and its three buttons, and relays
 * every event to the callbacks registered on the ListenerContainer. Checkbox changes arrive from
 * the list adapter through onItemChecked, and button clicks arrive through onClick. The presenter
 * registers itself in attach. It reads or changes the external audio views through the getters and
 * the package-private card field.
 */
package app.ralletia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ListenerContainer;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.video_isfresh27.R;

import java.util.List;

/**
 * View of the audio edit dialog; turns checkbox and button events into RalleTiaCallback calls.
 */
public class RalleTiaLayout extends ListenerContainer<RalleTiaCallback> implements RalleTiaListAdapter.ItemCheckListener, View.OnClickListener {
    RecyclerView recyclerView;
    private Button closeButton;
    RalleTiaListAdapter adapter;
    private TextView externalAudioNameView;
    private TextView addExternalAudioButton;
    private ImageButton removeExternalAudioButton;
    CardView externalAudioCard;

    public RalleTiaLayout(LayoutInflater layoutInflater, ViewGroup container) {
        // The container supplies only layout params; the root is not attached to it here.
        View rootView = layoutInflater.inflate(R.layout.audio_edit_dialog_edited, container, false);
        super.setRootView(rootView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        closeButton = (Button) findViewById(R.id.closeBtn);

        adapter = new RalleTiaListAdapter(getContext());
        // The adapter reports checkbox changes to this layout, which relays them, so the adapter
        // needs no knowledge of the callbacks.
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        externalAudioNameView = (TextView) findViewById(R.id.externalAudioName);
        addExternalAudioButton = (TextView) findViewById(R.id.addExternalAudioBtn);
        removeExternalAudioButton = (ImageButton) findViewById(R.id.removeExternalAudio);
        externalAudioCard = (CardView) findViewById(R.id.externalAudioCard);

        removeExternalAudioButton.setOnClickListener(this);
        addExternalAudioButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onItemChecked(MediaFileInfo mediaFileInfo) {
        // With no listener registered, before attach or after detach, the change is dropped,
        // though the adapter has already set the item's flag.
        for (RalleTiaCallback listener : getListeners())
            listener.onAudioInfoUpdated(mediaFileInfo);
    }

    public void setAudioList(List<MediaFileInfo> audioList) {
        adapter.setAudioInfos(audioList);
    }

    @Override
    public void onClick(View view) {
        // Each registered listener gets the call that matches the clicked view's id; clicks from
        // any other view are ignored.
        for (RalleTiaCallback listener : getListeners()) {
            int id = view.getId();
            if (id == R.id.removeExternalAudio) {
                listener.onRemoveExternalAudio();
            } else if (id == R.id.closeBtn) {
                listener.onCloseClicked();
            } else if (id == R.id.addExternalAudioBtn) {
                listener.onAddExternalAudio();
            }
        }
    }

    /**
     * Used by the presenter to show the external audio file's name.
     */
    public TextView getExternalAudioNameView() {
        return externalAudioNameView;
    }

    public CardView getExternalAudioCard() {
        return externalAudioCard;
    }

}
