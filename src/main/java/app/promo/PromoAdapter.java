package app.promo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * RecyclerView adapter and ViewHolder for displaying a list of promotional apps.
 * Users can click on an item to trigger a promo redirection logic.
 */
public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.PromoViewHolder> {

  // Internal ViewHolder class that represents each item view
  class PromoViewHolder extends RecyclerView.ViewHolder {
    View itemLayout;              // The root view for click handling
    TextView titleView;           // Displays app title
    TextView ratingView;          // Displays app rating (hidden)
    TextView downloadsView;       // Displays number of downloads (hidden)
    ImageView iconView;           // Displays app icon

    /**
     * ViewHolder constructor, initializes subviews from the item layout.
     * @param itemView The inflated item view.
     */
    public PromoViewHolder(View itemView) {
      super(itemView);

      // Look up the subviews of the item layout
      titleView = itemView.findViewById(ViewIds.titleText);
      ratingView = itemView.findViewById(ViewIds.ratingText);
      downloadsView = itemView.findViewById(ViewIds.downloadsText);
      iconView = itemView.findViewById(ViewIds.iconImage);
      // The item layout must contain a view with this ID. If it does not, this field is null and
      // binding fails when the click listener is set.
      itemLayout = itemView.findViewById(ViewIds.itemRoot);
    }
  }

  // Holds a reference to the click listener interface
  private OnItemClickListener listener;

  // Internal promo list to populate the adapter
  private ArrayList<PromoApp> promos = new ArrayList<>();

  // Interface to handle item click events
  public interface OnItemClickListener {
    void onItemClick(ArrayList<PromoApp> promos, int adapterItemPosition);
  }

  @Override
  public void onBindViewHolder(PromoViewHolder holder, int position) {
    PromoApp promoApp = promos.get(position);

    // Set app title
    holder.titleView.setText(promoApp.getTitle());

    // Load app icon using Glide, showing a loading gif as thumbnail meanwhile
    Glide.with(holder.iconView)
        .load(promoApp.getIcon())
        .fitCenter()
        .thumbnail(
            Glide.with(holder.iconView)
                .load("file:///android_asset/loading_gif.gif")
                .fitCenter())
        .into(holder.iconView);

    // Set app rating (currently hidden)
    holder.ratingView.setText(promoApp.getRating());

    // Set downloads (currently hidden)
    holder.downloadsView.setText(promoApp.getDownloads());

    // Rating and downloads are not shown
    holder.ratingView.setVisibility(View.GONE);
    holder.downloadsView.setVisibility(View.GONE);

    // Set click listener on item view to trigger the redirection callback
    holder.itemLayout.setOnClickListener(
        new View.OnClickListener() {
          // The listener must be set before any item is clicked. It receives this adapter's list
          // and the position captured when the row was bound.
          @Override
          public void onClick(View view) {
            // Invoke the callback set by the host
            listener.onItemClick(promos, position);
          }
        });
  }

  @Override
  public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the row to the parent itself.
    View itemLayout =
        LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemLayout, parent, false);
    return new PromoViewHolder(itemLayout);
  }

  /**
   * Attach a listener to handle item click events.
   * @param listener The click callback.
   */
  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Set the list of promos to be displayed.
   * @param promos List of PromoApp objects.
   */
  public void setPromos(ArrayList<PromoApp> promos) {
    // Keeps the caller's list itself, not a copy. A later change to that list shows only after
    // another notify call.
    this.promos = promos;
    // Rebinds every row, which also gives each click handler its new position.
    notifyDataSetChanged();  // Refresh the RecyclerView
  }

  @Override
  public int getItemCount() {
    // The list starts empty, so the count is 0 until setPromos is called.
    return promos.size(); // Return the number of promo items
  }
}
