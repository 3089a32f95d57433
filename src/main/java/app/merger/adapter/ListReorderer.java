/*
 * Shows a list of MediaFileInfo clips as RecyclerView rows and reports the user's gestures to a
 * MergeAdapterListener. The adapter keeps the list passed to setItems by reference, so a swap or a
 * mark toggle changes the caller's own list and clip objects. Two kinds of state are kept apart:
 * selectedIndex is the highlighted clip, and each clip's selected flag is its removal mark. A tap
 * does not move the highlight itself. It only reports onItemMoved, and the highlight changes when
 * setSelectedIndex is called. moveItem and toggleMark are called from outside with adapter
 * positions.
 */
package app.merger.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.Collections;

import components.MergeSession;

/**
 * The editor's strip of clips: a tap selects a clip, a long press marks it for removal, a long
 * press and drag reorders them. Every change is reported to the MergeAdapterListener.
 */
public class ListReorderer extends RecyclerView.Adapter<ListReorderer.ClipHolder> {

    /**
     * The method names describe gestures, not list edits. onItemInserted and onItemRemoved report
     * a clip gaining or losing its removal mark, onItemMoved reports a tap, and onItemsReordered
     * reports a drag swap.
     */
    public interface MergeAdapterListener {
        void onItemInserted(MediaFileInfo item, int index);

        void onItemRemoved(MediaFileInfo item, int index);

        void onItemMoved(MediaFileInfo item, int index);

        void onItemsReordered(ArrayList<MediaFileInfo> items, int from, int to);
    }

    private final MergeAdapterListener listener;
    private final LayoutInflater inflater;
    /**
     * The list is shared with the caller through setItems and is not copied. getItemCount treats
     * null as an empty list.
     */
    private ArrayList<MediaFileInfo> items = new ArrayList<>();
    /**
     * The position of the highlighted (activated) row. It is separate from each clip's selected
     * flag, which marks the clip for removal.
     */
    private int selectedIndex = 0;

    public ListReorderer(MergeAdapterListener listener, MergeSession mergeSession) {
        this.listener = listener;
        this.inflater = mergeSession.getInflater();
    }

    public void setItems(ArrayList<MediaFileInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        // Both the old row and the new row are rebound so the highlight moves. For example, going
        // from 0 to 3 rebinds rows 0 and 3.
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    public void refreshItem(int index) {
        notifyItemChanged(index);
    }

    /** Unmarks every clip marked for removal. */
    public void clearSelection() {
        // Only the flags on the shared clip objects are cleared, and no onItemRemoved is sent for
        // the clips that lose their mark.
        for (MediaFileInfo item : items) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /** Moves a dragged clip; the selection follows it. */
    public void moveItem(int from, int to) {
        // A swap equals a one-step move when from and to are neighbours. For example, swap(1,2) on
        // A,B,C gives A,C,B, the same as moving B down one row.
        Collections.swap(items, from, to);
        // The highlight follows the swap. With selectedIndex 1, both moveItem(1,2) and
        // moveItem(2,1) leave it at 2.
        if (selectedIndex == from) {
            selectedIndex = to;
        } else if (selectedIndex == to) {
            selectedIndex = from;
        }
        notifyItemMoved(from, to);
        // The listener receives the same list object, already swapped, together with both indices
        // so it can track the selection the same way.
        listener.onItemsReordered(items, from, to);
    }

    @NonNull
    @Override
    public ClipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClipHolder(inflater.inflate(R.layout.item_merge_clip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClipHolder holder, int position) {
        MediaFileInfo item = items.get(position);
        holder.name.setText(item.getFileName());
        // The activated state draws the highlight. The removal mark is a separate icon driven by
        // isSelected.
        holder.itemView.setActivated(position == selectedIndex);
        holder.mark.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        // A content uri string is preferred over the file path as the thumbnail source, and the
        // placeholder shows while Glide loads.
        Glide.with(holder.thumbnail).load(item.getInputUri() != null ? item.getInputUri() : item.getInputFilePath())
                .placeholder(R.drawable.placeholder_video).into(holder.thumbnail);
        // The click reads the holder's current adapter position rather than the bound position, so
        // it stays correct after moves. NO_POSITION is ignored.
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                listener.onItemMoved(items.get(index), index);
            }
        });
    }

    /** A long press that ended without a drag (ReorderTouchCallback) toggles the removal mark. */
    public void toggleMark(int index) {
        // Guards against a position that the touch callback could not resolve.
        if (index == RecyclerView.NO_POSITION) {
            return;
        }
        MediaFileInfo clip = items.get(index);
        clip.setSelected(!clip.isSelected());
        notifyItemChanged(index);
        // The new mark state chooses the event: marked sends onItemInserted and unmarked sends
        // onItemRemoved.
        if (clip.isSelected()) {
            listener.onItemInserted(clip, index);
        } else {
            listener.onItemRemoved(clip, index);
        }
    }

    @Override
    public int getItemCount() {
        // The list is null only if setItems was given null.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the row's thumbnail, name and mark views, looked up once from the item_merge_clip
     * layout.
     */
    static class ClipHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final View mark;

        ClipHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_clip_thumbnail);
            name = view.findViewById(R.id.tv_clip_name);
            mark = view.findViewById(R.id.iv_clip_marked);
        }
    }
}
