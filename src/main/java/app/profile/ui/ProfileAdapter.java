/*
 * Shows encoding profiles in a RecyclerView, one row per profile, and reports select, edit and
 * delete taps on a row to a single action listener. The list is supplied whole through
 * setProfiles, which rebinds everything. Rows are inflated from one layout and bound by position.
 * The adapter keeps the caller's list by reference, so a caller that changes that list must notify
 * the adapter; removeProfileAt only sends the notification.
 */
package app.profile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {
    /**
     * Null until setProfiles is called; getItemCount then reports zero rows.
     */
    private ArrayList<EncodingProfile> profiles;
    private final Context context;
    /**
     * Optional; every click handler checks it for null, so taps do nothing until a listener is
     * set.
     */
    private ProfileActionListener listener;


    public ProfileAdapter(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileAdapter.ProfileViewHolder holder, int position) {
        // Null for a position outside the list; bind then returns early and the recycled row keeps
        // its previous contents.
        EncodingProfile profile = getProfileAt(position);
        holder.bind(profile);
    }

    @NonNull
    @Override
    public ProfileAdapter.ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversion_profile_item, parent, false);
        return new ProfileViewHolder(view);
    }



    public void removeProfileAt(int position) {
        // Only notifies the view. The caller must already have removed the item at this index from
        // the same list instance.
        notifyItemRemoved(position);

    }

    class ProfileViewHolder extends RecyclerView.ViewHolder{
        private final ConstraintLayout container;
        private final ImageButton selectButton;
        private final TextView btnEdit;
        private final TextView btnDelete;
        private final TextView infoText;
        private final TextView nameText;
        private final TextView btnExpand;

        public ProfileViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            selectButton = itemView.findViewById(R.id.ib_select);
            nameText = itemView.findViewById(R.id.name);
            btnEdit = itemView.findViewById(R.id.btn_edit);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            btnExpand = itemView.findViewById(R.id.btn_expand);
            infoText = itemView.findViewById(R.id.item_info);
        }

        public void bind(EncodingProfile profile) {
            if(profile == null) return;

            nameText.setText(profile.getName());
            infoText.setText(profile.toString());

            // A filled check icon marks a selected profile, and an empty circle marks the others.
            selectButton.setImageResource(profile.isSelected() ? R.drawable.ic_check_circle_fill_24 :
                    R.drawable.ic_circle_24);

            // Listeners are recreated on every bind so they capture the profile now shown, not the
            // one a recycled holder showed before.
            btnExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the details text between visible and gone. This state belongs to the
                    // recycled view, not to the profile.
                    infoText.setVisibility(infoText.getVisibility() == View.VISIBLE ?
                            View.GONE : View.VISIBLE);
                }
            });

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onSelectClick(profile);
                }
            });

            // Tapping the name acts like tapping the select button.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onSelectClick(profile);

                }
            });

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onEditClick(profile);

                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onDeleteClick(profile);
                }
            });
        }
    }

    private EncodingProfile getProfileAt(int position) {
        // Checks both bounds and a missing list, and returns null instead of throwing.
        if(profiles == null || position >= profiles.size() || position < 0) return null;
        return profiles.get(position);
    }

    public void setProfiles(ArrayList<EncodingProfile> profiles) {
        this.profiles = profiles;
        // A full rebind, because the new list may differ in any way from the old one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return profiles != null ? profiles.size() : 0;
    }

    public void setListener(ProfileActionListener listener) {
        this.listener = listener;
    }


    public interface ProfileActionListener{
        void onDeleteClick(EncodingProfile profile);
        void onEditClick(EncodingProfile profile);
        void onSelectClick(EncodingProfile profile);
    }

}
