/*
 * Shows one row per metadata key, pairing a label with a text field, and reports every keystroke
 * upward as a key/value pair. The list stays empty until setMetadata supplies data. Both
 * setMetadata and setEditable rebind all rows, so values, enabled state and colours follow the
 * shared fields. Each bind replaces the row's TextWatcher, and the new one calls the single
 * ItemChangeListener with the key that row currently shows.
 */
package metadata;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.model.MediaMetadata;
import com.draranor.video_isfresh27.R;

public class MetadataAdapter extends RecyclerView.Adapter<MetadataAdapter.MetadataViewHolder> {
    private final Context context;
    private MediaMetadata metadata;
    /**
     * Read on every bind; it starts true, so rows stay editable until setEditable(false) is
     * called.
     */
    private boolean editable = true;
    private ItemChangeListener listener;
    public interface ItemChangeListener {
        void onItemChanged(String key, String value);
    }

    MetadataAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull MetadataViewHolder holder, int position) {
        // The position is mapped to a key by index, and the value is then looked up by that key.
        String key = metadata.getKey(position);
        holder.bind(key, metadata.getValue(key));
    }

    @Override
    public int getItemCount() {
        // metadata is null before setMetadata, so the list reports zero rows and onBindViewHolder
        // is never reached without data.
        if (metadata == null) return 0;
        return metadata.getKeys().size();
    }

    @NonNull
    @Override
    public MetadataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MetadataViewHolder(LayoutInflater.from(context).inflate(R.layout.metadata_edit_item, parent, false));
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // A full refresh is needed because every row's enabled state and colours depend on this
        // one flag.
        notifyDataSetChanged();
    }

    public void setListener(ItemChangeListener listener) {
        this.listener = listener;
    }

    public void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
        notifyDataSetChanged();
    }

    public class MetadataViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;
        EditText editView;
        TextWatcher textWatcher;

        public MetadataViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_label);
            editView = itemView.findViewById(R.id.et_edit_field);
        }

        public void bind(String label, String value) {
            // A recycled view reports edits only for the label it is currently bound to
            if (textWatcher != null) editView.removeTextChangedListener(textWatcher);
            labelView.setText(label);
            labelView.setTextColor(context.getResources().getColor(editable? R.color.wave_background_color: R.color.gray));
            // This runs while no watcher is attached: the old one was removed above and the new
            // one is added at the end. Filling in the value therefore never reports a change to
            // the listener.
            editView.setText(value);
            editView.setHint(context.getString(R.string.set, label));
            editView.setEnabled(editable);
            editView.setTextColor(context.getResources().getColor(editable? com.arthenica.ffmpegkit.R.color.black: R.color.gray));
            try {
                for (Drawable drawable: editView.getCompoundDrawables()) {
                    if (drawable != null) drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(editable? R.color.gray: R.color.off_white), PorterDuff.Mode.SRC_IN));
                }
            } catch (Exception e) {

            }

            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The listener field is read at typing time, so a listener set after binding
                    // still gets edits. The whole current text is sent, not just the changed
                    // range.
                    if (listener != null) listener.onItemChanged(label, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            editView.addTextChangedListener(textWatcher);
        }
    }
}
