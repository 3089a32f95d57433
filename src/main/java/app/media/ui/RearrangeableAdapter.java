package app.media.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.Collections;

import app.util.AppUtils;
import files.AudioModel;
import files.MediaModel;
import files.VideoModel;
import swipe.ItemTouchAdapter;

public class RearrangeableAdapter
        extends RecyclerView.Adapter<RearrangeableAdapter.RearrangeableHolder>
        implements ItemTouchAdapter {

    /**
     * Read at bind time, so only rows bound while this is true get a tap-to-play listener.
     */
    boolean clickEnabled = false;
    boolean dragEnabled = false;

    private ArrayList<MediaModel> entries;
    private Context context;
    private RearrangeListener rearrangeListener;

    public RearrangeableAdapter(Context context) {
        this.context = context;
    }

    private void play(Uri uri) {
        if (uri == null) {
            AppUtils.showToast(context, "Error playing video",
                    Toast.LENGTH_SHORT);
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        intent.setDataAndType(uri, "video/*");
        context.startActivity(intent);
    }

    /**
     * Without entries, a new empty list is returned, so changes to it are not kept by the adapter.
     */
    public ArrayList<MediaModel> getEntries() {
        return entries == null ? new ArrayList<MediaModel>()
                : entries;
    }

    @Override
    public void onBindViewHolder(final RearrangeableHolder holder, int position) {
        holder.bindEntry(entries.get(position), holder);

        // Returning false leaves the touch unconsumed, so the event passes on to the row and
        // list's other handlers.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MotionEventCompat.getActionMasked(event);
                return false;
            }
        });
    }

    @Override
    public RearrangeableHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.rearrangeable_list_item, parent, false);
        return new RearrangeableHolder(view);
    }

    public void setRearrangeListener(RearrangeListener rearrangeListener) {
        this.rearrangeListener = rearrangeListener;
    }

    /**
     * The list is held by reference rather than copied, and the whole list is redrawn.
     */
    public void setEntries(ArrayList<MediaModel> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    /**
     * Swaps only the two positions and accepts the move by returning true: [A, B, C] moved from 0
     * to 1 becomes [B, A, C].
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(entries, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * The last remaining entry is never removed; it is redrawn instead, so the swiped row returns
     * to view.
     */
    @Override
    public void onItemDismiss(int position) {

        if (this.getItemCount() == 1) {
            this.notifyItemChanged(position);
        } else {
            entries.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Before setEntries, entries is null and the exception is caught, giving 0 rows.
     */
    @Override
    public int getItemCount() {
        try {
            return entries.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public interface RearrangeListener {
    }

    public class RearrangeableHolder extends RecyclerView.ViewHolder {

        public ImageView handleView;
        private ImageView iconView;
        private TextView nameText, secondaryText, sizeText;

        private RearrangeableHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView
                    .findViewById(R.id.display_name_txt_view);
            secondaryText = (TextView) itemView
                    .findViewById(R.id.secondary_info_txt_view);
            sizeText = (TextView) itemView
                    .findViewById(R.id.file_size_txt_view);
            iconView = (ImageView) itemView
                    .findViewById(R.id.file_icon_img_view);
            handleView = (ImageView) itemView
                    .findViewById(R.id.handle);
        }

        /**
         * Audio entries show their duration and the music icon, video entries show their duration
         * and a URI thumbnail, and both show their size.
         */
        private void bindEntry(final MediaModel entry, RearrangeableHolder obj) {
            setNameText(entry.getTitle());

            boolean loadingAudio = false;
            if (entry instanceof AudioModel) {
                loadingAudio = true;
                setSecondaryText(AppUtils
                        .formatDuration(((AudioModel) entry).getDuration()));
            }
            if (entry instanceof VideoModel)
                setSecondaryText(AppUtils
                        .formatDuration(((VideoModel) entry).getDuration()));
            setSizeText(AppUtils.formatFileSize(entry.getSize()));

            if (loadingAudio) {
                loadMusicIcon();
            } else {
                loadThumbnail(Uri.parse(entry.getUri()));
            }

            if (clickEnabled) {
                obj.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(Uri.parse(entry.getUri()));
                    }
                });
            }
        }

        private void setNameText(String nameText) {
            this.nameText.setText(nameText);
        }

        private void setSecondaryText(String secondaryText) {
            this.secondaryText.setText(secondaryText);
        }

        private void setSizeText(String sizeText) {
            this.sizeText.setText(sizeText);
        }

        /**
         * Glide loads asynchronously into the icon view; any exception while starting the load is
         * ignored, leaving the icon as it was.
         */
        private void loadMusicIcon() {
            try {
                Glide.with(RearrangeableAdapter.this.context)
                        .load(R.drawable.avm_music_icon)
                        .centerCrop()
                        .into(iconView);
                iconView.setBackgroundColor(RearrangeableAdapter.this.context.getResources().getColor(R.color.no_color));
            } catch (Exception ex) {
                // ignore
            }
        }

        /**
         * If starting the load throws, the placeholder is set directly so the row still shows an
         * icon.
         */
        private void loadThumbnail(Uri uri) {
            try {
                Glide.with(RearrangeableAdapter.this.context).load(uri)
                        .centerCrop()
                        .placeholder(R.drawable.placeholdeer_video)
                        .into(iconView);
            } catch (Exception ex) {
                iconView.setImageResource(R.drawable.placeholdeer_video);
            }
        }

    }
}
