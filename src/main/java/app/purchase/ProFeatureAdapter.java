/*
 * RecyclerView adapter showing one ProFeature per row: a bulleted title, an optional description,
 * and, for PremiumToolWithFormats items, a 4-column grid of format labels. setItems stores the
 * caller's list by reference, so expanded flags flipped here are visible in that list too. A row
 * tap flips the item's expanded flag, and notifyItemChanged rebinds the row, which applies the
 * visibility and arrow rotation. The tap then reports a 1-based position to the listener.
 */
package app.purchase;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.List;

public class ProFeatureAdapter extends RecyclerView.Adapter<ProFeatureAdapter.FeatureViewHolder> {
    private List<ProFeature> items;
    private Context context;
    private OnFeatureToggleListener listener;

    public ProFeatureAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    /**
     * Replaces the list reference without copying, and notifyDataSetChanged rebinds every visible
     * row.
     */
    public void setItems(ArrayList<ProFeature> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The click handler calls this listener on every tap, so set it before rows can be tapped.
     */
    public void setListener(OnFeatureToggleListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.premium_tool_item, parent, false);
        return new FeatureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder holder, int position) {
        ProFeature feature = items.get(position);
        holder.bind(feature, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class FeatureViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView expandButton;
        private Group hiddenItems;
        private ProFeature feature;
        public View itemView;
        private LinearLayout descContainer;
        private RecyclerView formatRecyclerView;

        public FeatureViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_view);
            expandButton = itemView.findViewById(R.id.btn_expand);
            descContainer = itemView.findViewById(R.id.desc_container);
            hiddenItems = itemView.findViewById(R.id.hidden_items);
            formatRecyclerView = itemView.findViewById(R.id.format_recycler_view);
            this.itemView = itemView;
            setupClickListener();
        }

        private void setupClickListener() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's position at click time, so the flag flips on whichever
                    // item currently sits in that row.
                    items.get(FeatureViewHolder.this.getAdapterPosition()).expanded =
                            !items.get(FeatureViewHolder.this.getAdapterPosition()).expanded;
                    notifyItemChanged(FeatureViewHolder.this.getAdapterPosition());
                    // Reports position plus one, so tapping the first row sends 1.
                    listener.onItemToggled(FeatureViewHolder.this.getAdapterPosition() +1);
                }
            });
        }

        private void animateExpandArrow(boolean expand) {
            if (expand) {
                // The 200 ms animation runs on every bind, so a recycled arrow turns from its last
                // angle to 180 or 0 degrees.
                expandButton.animate().setDuration(200).rotation(180f);
            } else {
                expandButton.animate().setDuration(200).rotation(0f);
            }
        }

        public void bind(ProFeature feature, int position) {
            this.feature = feature;
            // Title and description are passed through Html.fromHtml, so markup in the resource
            // strings is rendered and not shown as text.
            titleView.setText(Html.fromHtml("\u25CF\t\t" + feature.title));

            // Holders are reused, so the previous row's description view and format grid are
            // cleared before anything is added. Without this, a plain row could keep an earlier
            // row's content.
            descContainer.removeAllViews();
            formatRecyclerView.setAdapter(null);

            if (feature.descriptions != null && feature.descriptions.length() > 0) {
                TextView descriptionTextView = new TextView(context);
                descriptionTextView.setText(Html.fromHtml("\u25BA\t" + feature.descriptions));
                descriptionTextView.setTextAppearance(context, R.style.proItemDescTextStyle);
                descContainer.addView(descriptionTextView);
            }

            // The hidden group, shown only when expanded, holds the parts revealed on tap.
            hiddenItems.setVisibility(feature.expanded ? View.VISIBLE : View.GONE);
            animateExpandArrow(this.feature.expanded);

            // A fresh FormatAdapter and 4-column grid are made on every bind of a format-carrying
            // feature, and plain features keep the null adapter set above.
            if (feature instanceof PremiumToolWithFormats && formatRecyclerView != null) {
                FormatAdapter adapter = new FormatAdapter();
                formatRecyclerView.setLayoutManager(new GridLayoutManager(this.itemView.getContext(), 4));
                formatRecyclerView.setAdapter(adapter);
                adapter.setFormats(((PremiumToolWithFormats) feature).formats);
            }
        }


    }


    /**
     * Receives the 1-based position of the tapped row after its expanded flag has been flipped.
     */
    public interface OnFeatureToggleListener {
        void onItemToggled(int position);
    }

}
