/*
 * Binds a list of MediaFileInfo into clip-strip rows, each showing the file's resolution and a
 * Picasso thumbnail loaded from its input path, and reports row taps to an ItemClickListener.
 * setItems replaces the whole list, updateItem swaps one entry in place, and setSelectedPosition
 * moves the highlight by index.
 */
package app.clip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.video_isfresh27.R;
import com.jaygoo.widget.RangeSeekBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the clip strip. setSelectedPosition shows at most one item as selected; the items'
 * own selected flag is the merge editor's removal mark and is left alone.
 */
public class ClipListAdapter extends RecyclerView.Adapter<ClipListAdapter.ClipViewHolder> {
    final Context context;
    private List<MediaFileInfo> items = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * -1 means no row is highlighted, since no adapter position ever equals it.
     */
    private int selectedPosition = -1;

    public ClipListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.video_cut_single_item_new, parent, false);
        return new ClipViewHolder(inflatedView);
    }

    /**
     * The placeholder shows until the image arrives; fit() defers the load until the ImageView has
     * been measured, so the image is scaled to the view's size.
     */
    private void loadThumbnail(ImageView imageView, String videoPath) {
        Picasso.get()
                .load(videoPath)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.placeholder_video)
                .into(imageView);
    }

    @Override
    public void onBindViewHolder(ClipViewHolder holder, int position) {
        final MediaFileInfo item = items.get(position);
        holder.resolutionView.setText(item.getResolution());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position the row had when it was bound; itemClickListener must be
                // set before the first tap or this call throws a NullPointerException.
                itemClickListener.onItemClick(item, position);
            }
        });
        // Non-selected rows are hidden explicitly because holders are recycled and may still show
        // a previous row's selection.
        holder.selectionGroup.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        loadThumbnail(holder.thumbnailView, item.getInputFilePath());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so updateItem later writes into that same
     * list.
     */
    public void setItems(List<MediaFileInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * indexOf matches with equals and takes the first hit; an item not in the list is ignored,
     * otherwise only that row is rebound.
     */
    public void updateItem(MediaFileInfo item) {
        int index = items.indexOf(item);

        if(index == -1) {
            return;
        }
        items.set(index, item);
        notifyItemChanged(index);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh is used because both the previously highlighted row and the new one must
        // be rebound.
        notifyDataSetChanged();
    }

    public class ClipViewHolder extends RecyclerView.ViewHolder {

        TextView fileNameView;
        ImageView thumbnailView;
        TextView resolutionView;
        TextView sizeView;
        Group selectionGroup;
        RangeSeekBar statusSeekBar;

        public ClipViewHolder(View view) {
            super(view);
            fileNameView = view.findViewById(R.id.tv_file_name);
            thumbnailView = view.findViewById(R.id.videoThumb);
            thumbnailView.setClipToOutline(true);
            resolutionView = view.findViewById(R.id.tv_video_resolution);
            sizeView = view.findViewById(R.id.tv_file_size);
            selectionGroup = view.findViewById(R.id.selectionGroup);
            statusSeekBar = view.findViewById(R.id.statusSeekbar);
            // The seek bar only displays a state, so touch input is turned off.
            statusSeekBar.setEnabled(false);
        }

    }

    public interface ItemClickListener {
        void onItemClick(MediaFileInfo item, int position);
    }
}
