/*
 * Lists audio files as rows, each with a file name and a checkbox marking whether that file's
 * audio is kept. A checkbox change or a tap on the row writes the file's delete-audio flag into
 * its MediaFileInfo in place, then reports it to the single ItemCheckListener. The list is held by
 * reference, so the presenter sees the new flags in the very list it passed in.
 */
package app.ralletia;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.List;

public class RalleTiaListAdapter extends RecyclerView.Adapter<RalleTiaListAdapter.AudioItemViewHolder> {
    final Context context;
    /**
     * Starts empty so getItemCount works before setAudioInfos; a later null list is counted as 0
     * rows.
     */
    private List<MediaFileInfo> audioInfos = new ArrayList<>();
    private ItemCheckListener listener;

    public RalleTiaListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public AudioItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.audio_edit_item_merger, parent, false);
        return new AudioItemViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioItemViewHolder holder, int position) {
        MediaFileInfo audioInfo = audioInfos.get(position);
        // Drops the previous binding's listener so the setChecked calls below do not report a
        // change for the old item.
        holder.enableCheckBox.setOnCheckedChangeListener(null);
        // A file with no audio streams cannot be toggled, so its box is disabled and unchecked.
        // Otherwise checked means kept; for example, deleteAudio true shows an unchecked box.
        if (audioInfo.getAudioStreams().size() == 0) {
            holder.enableCheckBox.setEnabled(false);
            holder.enableCheckBox.setChecked(false);
        } else {
            holder.enableCheckBox.setEnabled(true);
            holder.enableCheckBox.setChecked(!audioInfo.isDeleteAudio());
        }

        holder.fileNameView.setText(audioInfo.getFileName());
        holder.enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means keep, so the flag is the negation: unchecking sets deleteAudio to
                // true. A listener must be set before any change, since it is called without a
                // null check.
                audioInfo.setDeleteAudio(!holder.enableCheckBox.isChecked());
                listener.onItemChecked(audioInfo);
            }
        });
        /*makes the whole item view clickable for user*/
        holder.optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("viewclick", "onClick: ");
                // Rows without audio streams ignore taps, matching their disabled checkbox.
                if (!holder.enableCheckBox.isEnabled()) return;
                // Reads the state before the toggle: a checked box means the user is unchecking
                // it, so deleteAudio becomes true.
                audioInfo.setDeleteAudio(!holder.enableCheckBox.isChecked());
                // setChecked also fires the change listener set above, which writes the same flag
                // and notifies too, so one tap reaches onItemChecked twice with the same value.
                holder.enableCheckBox.setChecked(!holder.enableCheckBox.isChecked());
                listener.onItemChecked(audioInfo);
            }
        });

    }


    public void setAudioInfos(List<MediaFileInfo> audioInfos) {
        this.audioInfos = audioInfos;
        notifyDataSetChanged();
    }

    public void setListener(ItemCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (audioInfos != null) return audioInfos.size();
        else return 0;
    }

    public interface ItemCheckListener {
        void onItemChecked(MediaFileInfo mediaFileInfo);
    }

    public class AudioItemViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameView;
        CheckBox enableCheckBox;
        View optionView;

        public AudioItemViewHolder(@NonNull View itemView) {
            super(itemView);
            fileNameView = itemView.findViewById(R.id.fileName);
            enableCheckBox = itemView.findViewById(R.id.enableStatus);
            optionView = itemView.findViewById(R.id.cvAudioOption);
        }
    }
}
