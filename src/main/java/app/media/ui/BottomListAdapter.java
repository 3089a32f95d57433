/*
 * Shows StreamInfo entries as checkable rows in a RecyclerView, building each row's title in one
 * of three formats chosen by two flags, plus badges, hints and an optional edit button. A row tap
 * goes to toggleItem, which flips the entry's checked flag and then asks the MediaListListener
 * through canInsert whether the new state may stay. Checked state lives on the StreamInfo objects
 * themselves, so getSelectedCount, deselectAll and selectOnly all read or write the same objects
 * that were passed to addItems. The display flags are read only while binding, so they take effect
 * on the next redraw.
 */
package app.media.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;

import selection.MediaListListener;

public class BottomListAdapter extends
        RecyclerView.Adapter<BottomListAdapter.BottomItemHolder> {
    /**
     * Used to inflate rows and to look up the seek bar colour; when it is null, the colour and
     * margin step for selectable rows without a codec hint is skipped.
     */
    Context context;
    ArrayList<StreamInfo> items;
    String label;
    MediaListListener selectionCallback;
    /**
     * Set by toggleItem to the last position whose tap the listener accepted, or by
     * setSelectedIndex; starts at 0.
     */
    int selectedIndex = 0;
    boolean dividerVisible = true;
    /**
     * Together with useFormattedName this picks the title format: resolution text wins when on and
     * the stream has a resolution, then the formatted name, then the plain type text.
     */
    boolean useResolutionText = true;
    boolean useFormattedName = true;
    /**
     * Fixed at construction: when true, the check box is hidden and the radio marker appears only
     * on checked rows.
     */
    boolean radioMode;

    public BottomListAdapter(Context context, String label, boolean radioMode) {

        this.context = context;
        this.label = label;
        this.radioMode = radioMode;
        items = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so adding the same list twice shows each entry twice; the
     * StreamInfo references are shared with the caller, so checked flags changed here are seen
     * there too.
     */
    public void addItems(ArrayList<StreamInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * A false argument makes the call a no-op, so callers can pass a condition straight through.
     */
    public void deselectAll(boolean enable) {
        if (!enable) {
            return;
        }
        for (int i = 0; i < getItems().size(); i++) {
            getItems().get(i).setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts entries whose checked flag is set; an empty list gives 0.
     */
    public int getSelectedCount() {
        int count = 0;
        for (StreamInfo item : items) {
            if (item.isChecked()) {
                ++count;
            }
        }
        return count;
    }

    private StreamInfo getItem(int position) {
        return items.get(position);
    }

    public ArrayList<StreamInfo> getItems() {
        return items;
    }

    /**
     * Flips the checked flag first and then lets the listener decide whether it stands, so the
     * listener sees the new state. With no listener set, selectOnly stays false, so a tap can
     * clear a check but can never leave one set.
     */
    public void toggleItem(int position) {
        StreamInfo item = getItem(position);
        getItem(position).setChecked(!getItems().get(position).isChecked());
        boolean selectOnly = false;
        if (selectionCallback != null)
            selectOnly = selectionCallback.canInsert(items, position);

        // Undoes a refused check: an unchecked entry flipped to checked is put back to unchecked,
        // while a refused uncheck stays unchecked.
        if (!selectOnly && getItem(position).isChecked())
            getItems().get(position).setChecked(false);

        if (selectOnly) {
            selectedIndex = position;
        }

        // The listener hears about the change before the rows are redrawn.
        if (selectionCallback != null)
            selectionCallback.onDataSetChanged();
        notifyDataSetChanged();
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    /**
     * indexOf compares with StreamInfo.equals; an entry not in the list gives -1, and then nothing
     * is redrawn.
     */
    public void refreshItem(StreamInfo streamInfo) {
        int index = getItems().indexOf(streamInfo);
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    public class BottomItemHolder extends RecyclerView.ViewHolder {
        TextView deleteHint;
        CheckBox checkBox;
        View divider;
        TextView extraInfo;
        TextView codecHint;
        TextView proBadge;
        TextView listHint;
        TextView radioButton;
        TextView expandButton;
        ImageView icon;
        TextView editButton;
        ColorStateList defaultTitleColors;

        public BottomItemHolder(final View itemView) {
            super(itemView);
            deleteHint = itemView
                    .findViewById(R.id.bottom_delete_hint);
            checkBox = itemView.findViewById(R.id.bottom_item_checkbox);
            divider = itemView.findViewById(R.id.dividerView);
            extraInfo = itemView.findViewById(R.id.bottom_item_extra);
            radioButton = itemView.findViewById(R.id.bottom_item_radiobutton);
            codecHint = itemView.findViewById(R.id.video_codec_hint_recommend);
            proBadge = itemView.findViewById(R.id.pro_text12);
            listHint = itemView.findViewById(R.id.bottom_list_item_hint);
            icon = itemView.findViewById(R.id.iconImage);
            expandButton = itemView.findViewById(R.id.btnExpand);
            editButton = itemView.findViewById(R.id.btnEdit);
            // Keeps the title's starting colours so a recycled row that was greyed out for an
            // unselectable stream can be restored for a selectable one.
            defaultTitleColors = deleteHint.getTextColors();
        }

    }

    /**
     * Every bind replaces the three click listeners, and each one captures the position given
     * here, so it acts on the index the row had when it was bound.
     */
    @Override
    public void onBindViewHolder(final BottomItemHolder holder,
                                 final int position) {
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the hint text and swaps the button icon between an info mark (collapsed)
                // and an up arrow (expanded).
                if (holder.listHint.getVisibility() == View.VISIBLE) {
                    holder.listHint.setVisibility(View.GONE);
                    holder.expandButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_outline_black_24dp, 0, 0, 0);
                } else {
                    holder.listHint.setVisibility(View.VISIBLE);
                    holder.expandButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionCallback != null) {
                    selectionCallback.onItemClicked(getItem(position));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleItem(position);
            }
        });

        StreamInfo stream = items.get(position);
        String resolutionTxt;
        if (useResolutionText && stream.getResolution() != null) {

            resolutionTxt = stream.getResolution().getLabel();



            // A label such as "720" becomes "720P"; "original" in any letter case is left as it
            // is.
            if (resolutionTxt != null && !resolutionTxt.equalsIgnoreCase("original")) {
                resolutionTxt = resolutionTxt + "P";
            }
            // Non-empty height and width replace the label: "-1" in one dimension shows only the
            // other, so height "-1" with width "640" gives "640P", while height "1080" with width
            // "1920" gives "1080P X 1920P".
            if (!stream.getResolution().getHeight().isEmpty() && !stream.getResolution().getWidth().isEmpty()) {

                String resHeight = stream.getResolution().getHeight();
                String resWidth = stream.getResolution().getWidth();
                if (resHeight.equalsIgnoreCase("-1")) {
                    resolutionTxt = resWidth + "P";
                } else if (resWidth.equalsIgnoreCase("-1")) {
                    resolutionTxt = resHeight + "P";
                } else {
                    resolutionTxt = stream.getResolution().getHeight()
                            + "P" + " " + "X" + " "
                            + stream.getResolution().getWidth() + "P";
                }
            }

            holder.deleteHint.setText(resolutionTxt);


        } else if (useFormattedName) {
            // With no title, the type and 1-based position stand in, followed by the language or
            // "(und)": a null title, type "Audio", position 0 and language "eng" give "Audio 1
            // (eng)".
            String name = stream.getTitle() != null ? stream.getTitle() : stream.getType() + " " + (position + 1);
            name += " ";
            if (stream.getLanguage() != null && !stream.getLanguage().isEmpty()) {
                name += ("(" + stream.getLanguage() + ")");
            } else {
                name += "(und)";
            }
            holder.deleteHint.setText(name);
            // Formatted names keep their letter case and are shown at 16 sp.
            holder.deleteHint.setAllCaps(false);
            holder.deleteHint.setTextSize(16);

        } else {
            // Reached when resolution text is wanted but the stream has no resolution, or when
            // both formats are off; the second case shows the type, the 1-based position and the
            // optional append text.
            if (useResolutionText) {
                holder.deleteHint.setText(stream.getType() + " " + stream.getName());
            } else {
                holder.deleteHint.setText(stream.getType()
                        + "  " + (position + 1)
                        + "   " + (stream.getAppendText() == null ? ""
                        : stream.getAppendText()));
            }
        }

        // In radio mode the check box is hidden, and the marker shows on every checked entry, not
        // only on the first.
        if (radioMode) {
            holder.checkBox.setVisibility(View.GONE);
            if (stream.isChecked()) {
                holder.radioButton.setVisibility(View.VISIBLE);
            } else {
                holder.radioButton.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setChecked(stream.isChecked());
        }


        if (!isDividerVisible()) {
            holder.divider.setVisibility(View.GONE);
        }
        // The extra line depends on the stream having a type, not on it having extra text.
        if (stream.getType() != null) {
            holder.extraInfo.setVisibility(View.VISIBLE);
            holder.extraInfo.setText(stream.getExtraText());
        } else {
            holder.extraInfo.setVisibility(View.GONE);
        }
        // Unselectable streams get a faded check box (alpha 0.2), a gray title and red extra text;
        // selectable ones get full opacity and the saved title colours back.
        if (!stream.isSelectable()) {
            holder.checkBox.setAlpha(.2f);
            holder.deleteHint.setTextColor(Color.GRAY);
            holder.extraInfo.setTextColor(Color.RED);
        } else {
            holder.checkBox.setAlpha(1f);
            holder.deleteHint.setTextColor(holder.defaultTitleColors);
            // setMargins takes pixels, so the top offset of 15 looks different at different screen
            // densities.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.extraInfo
                    .getLayoutParams();
            if (stream.getType() == null || stream.getVideoCodecHint() == null || stream.getVideoCodecHint().isEmpty()) {
                if (context != null) {
                    params.setMargins(0, 15, 0, 0);
                    holder.extraInfo.setLayoutParams(params);
                    holder.extraInfo.setTextColor(context.getResources().getColor(R.color.seekBarColor));
                }
            } else {
                holder.extraInfo.setTextColor(Color.BLACK);
                params.setMargins(0, 0, 0, 0);
                holder.extraInfo.setLayoutParams(params);
            }
        }

        // Only an exactly empty string hides the codec hint view.
        if (!"".equals(stream.getVideoCodecHint())) {
            holder.codecHint.setVisibility(View.VISIBLE);
            holder.codecHint.setText(stream.getVideoCodecHint());
        } else {
            holder.codecHint.setVisibility(View.GONE);
        }

        if (stream.isPro()) {
            holder.proBadge.setVisibility(View.VISIBLE);
        } else if (!stream.isPro()) {
            holder.proBadge.setVisibility(View.GONE);
        }

        // With no hint, both the button and the hint are hidden; with one, the hint's visibility
        // is left to the expand button's toggle.
        if (stream.getItemHint() != null) {
            holder.expandButton.setVisibility(View.VISIBLE);
            holder.listHint.setText(stream.getItemHint());
        } else {
            holder.expandButton.setVisibility(View.GONE);
            holder.listHint.setVisibility(View.GONE);
        }

        if (stream.isHaveImageIcon()) {
            holder.icon.setImageResource(stream.getImageIconId());
            holder.icon.setVisibility(View.VISIBLE);
        }else{
            holder.icon.setVisibility(View.GONE);
        }
        if(stream.canEdit()){
            holder.editButton.setVisibility(View.VISIBLE);
        }else {
            holder.editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every row uses one layout, so the view type is ignored; attachToRoot is false because
     * RecyclerView adds the row itself.
     */
    @Override
    public BottomItemHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bottom_list_item, parent,
                false);
        return new BottomItemHolder(view);
    }

    /**
     * Checks exactly the entry at itemIndex and clears every other one without asking the
     * listener; an index outside the list clears them all.
     */
    public void selectOnly(int itemIndex) {
        for (int index = 0; index < getItems().size(); index++) {
            StreamInfo stream = getItems().get(index);
            if (index == itemIndex)
                stream.setChecked(true);
            else
                stream.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * These setters only store the value and trigger no redraw, so they should be called before
     * items are added or followed by a refresh.
     */
    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    public void setUseResolutionText(boolean value) {
        useResolutionText = value;
    }

    public void setUseFormattedName(boolean value) {
        useFormattedName = value;
    }

    public void setSelectionCallback(MediaListListener selectionCallback) {
        this.selectionCallback = selectionCallback;
    }
}
