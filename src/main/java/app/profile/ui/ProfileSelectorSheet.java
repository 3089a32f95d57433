/*
 * Bottom sheet that lets the user pick one of the given encoding profiles or none, or ask to
 * create, edit or delete one, and passes each choice to a listener. The profiles and the current
 * selection travel in the fragment arguments built by newInstance. onViewCreated wires the views
 * and the adapter first and then reads the arguments, so bindViews must run before restoreState.
 * Delete asks for confirmation, then removes the profile from the list shared with the adapter and
 * leaves the sheet open.
 */
package app.profile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.notification.ConfirmCallback;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;

public class ProfileSelectorSheet extends BottomSheetDialogFragment implements ProfileAdapter.ProfileActionListener {

    private TextView infoMessage;
    private ImageButton selectNoneButton;
    private TextView createProfileButton;
    private RecyclerView profileList;
    /**
     * The same list instance is given to the adapter, so every removal here must be followed by
     * adapter.removeProfileAt with the same index.
     */
    private ArrayList<EncodingProfile> profiles;
    /**
     * Null means "none" is the current choice, shown by the filled icon on the none row.
     */
    private EncodingProfile selectedProfile;
    private ProfileAdapter adapter;
    private ProfileSelectorListener listener;
    private ConstraintLayout noneProfileLayout;


    private void restoreState(Bundle args) {
        if(args == null) return;

        // Unchecked casts: the values must be the types newInstance stored, and the selected
        // profile may be null.
        profiles = ( ArrayList<EncodingProfile>) args.getSerializable("KEY_PROFILES");
        selectedProfile = (EncodingProfile) args.getSerializable("KEY_SELECTED_PROFILE");

        // The adapter already exists here because bindViews ran first.
        adapter.setProfiles(profiles);
        updateViews();
        profileList.setAdapter(adapter);
    }

    private void bindViews(View view) {
        createProfileButton = view.findViewById(R.id.btn_create_profile);
        infoMessage = view.findViewById(R.id.info_message);
        profileList = view.findViewById(R.id.rv_profiles);
        selectNoneButton = view.findViewById(R.id.ib_select_none);
        noneProfileLayout = view.findViewById(R.id.none_profile);
        // replaced by the listener set below
        createProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Created here so restoreState can fill it; the sheet itself receives row actions.
        adapter = new ProfileAdapter(getContext());
        adapter.setListener(this);
        // Hidden until updateViews checks whether the list is empty.
        infoMessage.setVisibility(View.GONE);


        createProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onCreateProfileRequested();
                // The sheet is dismissed even when no listener is set.
                dismiss();
            }
        });


        noneProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onNoneSelected();
                dismiss();
            }
        });
    }

    public static ProfileSelectorSheet newInstance(ArrayList<EncodingProfile> profiles,
                                                   EncodingProfile selectedProfile) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_PROFILES", profiles);
        args.putSerializable("KEY_SELECTED_PROFILE", selectedProfile);

        ProfileSelectorSheet profileSelectorSheet = new ProfileSelectorSheet();
        profileSelectorSheet.setArguments(args);
        return profileSelectorSheet;
    }

    private void updateViews() {
        // With no profiles, the empty-state message is shown and the none row is hidden; otherwise
        // the message is hidden and the none row is shown.
        if(profiles == null || profiles.isEmpty()) {
            infoMessage.setText(R.string.conversion_profile_empty);
            infoMessage.setVisibility(View.VISIBLE);
            noneProfileLayout.setVisibility(View.GONE);
        } else {
            infoMessage.setVisibility(View.GONE);
            noneProfileLayout.setVisibility(View.VISIBLE);
        }

        selectNoneButton.setImageResource(selectedProfile == null ? R.drawable.ic_check_circle_fill_24 :
                R.drawable.ic_circle_24);

    }

    private String formatProfileName(EncodingProfile profile) {
        // Wraps the name in quotes for the delete message, so My Profile becomes "My Profile"; a
        // null profile prints as null.
        return profile != null ? "\"" + profile.getName() + "\"" : "null";
    }

    public void setListener(ProfileSelectorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDeleteClick(EncodingProfile profile) {
        AppUtils.showConfirmDialog(getContext(), this, getString(R.string.delete_profile_title),
                getString(R.string.delete_profile_msg, formatProfileName(profile)), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // indexOf finds the profile through its equals method. The list and the
                        // adapter are then updated with the same index so they stay in step. The
                        // selection is cleared only when the deleted object is the same instance,
                        // compared by reference.
                        int deletedProfileIndex = profiles.indexOf(profile);
                        profiles.remove(deletedProfileIndex);
                        adapter.removeProfileAt(deletedProfileIndex);
                        if(profile == selectedProfile) selectedProfile = null;
                        updateViews();
                        // The listener is told about the deletion after local state and views are
                        // updated.
                        if (listener != null) listener.onProfileDeleted(profile);
                    }
                });
    }

    @Override
    public void onEditClick(EncodingProfile profile) {
        if(listener != null) {
            // Dismisses before calling back, and only when a listener is set; without one the tap
            // does nothing.
            dismiss();
            listener.onProfileEdited(profile);
        }
    }

    @Override
    public void onSelectClick(EncodingProfile profile) {
        if(listener != null) {
            dismiss();
            listener.onProfileSelected(profile);
        }
    }

    public interface ProfileSelectorListener {
        void onProfileSelected(EncodingProfile profile);
        void onNoneSelected();
        void onProfileEdited(EncodingProfile profile);
        void onProfileDeleted(EncodingProfile profile);
        void onCreateProfileRequested();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the screen under a fixed name here and again on every resume, so one opening logs
        // twice.
        ScreenNavigationStats.logScreenNavigation(getContext(), "VidConvPrflSlctFrgmnt");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversion_profile_selector, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getContext(), "VidConvPrflSlctFrgmnt");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before restoreState, which fills the adapter and the list.
        bindViews(view);
        Bundle args = getArguments();
        restoreState(args);
    }
}
