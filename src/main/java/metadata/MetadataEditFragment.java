/*
 * Bottom sheet for editing a metadata set and choosing whether to keep the metadata as it is.
 * onViewCreated reads the arguments, builds the adapter and binds the views, in that order. Each
 * row edit is written straight into the fragment's metadata object through the adapter listener.
 * Checking keep-metadata makes the rows read-only and hides the keyboard. OK hands the metadata
 * and the checkbox state to MetadataEditListener.onSave, and cancel calls onCancel.
 */
package metadata;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draranor.audio_video_manager.model.MediaMetadata;
import com.draranor.video_isfresh27.R;

import app.util.ScreenNavigationStats;

public class MetadataEditFragment
        extends BottomSheetDialogFragment
        implements View.OnClickListener {

    MetadataEditListener listener;
    MetadataAdapter adapter;
    MediaMetadata metadata;
    boolean keepMetadata;
    boolean showKeepMetadata;
    RecyclerView itemsList;
    ImageButton okButton;
    ImageButton cancelButton;
    Group keepMetadataGroup;
    CheckBox keepMetadataCheckBox;
    TextView keepMetadataLabel;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MetadataEditFragment.
     */
    public static MetadataEditFragment newInstance(
            MediaMetadata metadata,
            boolean keepMetadata,
            boolean showKeepMetadata
    ) {
        MetadataEditFragment fragment = new MetadataEditFragment();
        Bundle args = new Bundle();
        // The bundle stores the result of metadata.copy(), not the passed object itself.
        args.putSerializable("key_metadata", metadata.copy());
        args.putBoolean("key_keep_metadata", keepMetadata);
        args.putBoolean("key_show_keep_metadata", showKeepMetadata);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle bundle) {
        metadata = (MediaMetadata) bundle.getSerializable("key_metadata");
        // Missing flags default to false, meaning keep-metadata is unchecked and its checkbox row
        // is hidden.
        keepMetadata = bundle.getBoolean("key_keep_metadata", false);
        showKeepMetadata = bundle.getBoolean("key_show_keep_metadata", false);
    }

    private void setupAdapter() {
        adapter = new MetadataAdapter(getContext());
        adapter.setListener(new MetadataAdapter.ItemChangeListener() {
            @Override
            public void onItemChanged(String key, String value) {
                // Each keystroke is written into the fragment's metadata, which onSave later hands
                // out, so readArguments must already have run.
                metadata.setValue(key, value);
            }
        });
    }

    private void bindViews(View view) {
        keepMetadataGroup = view.findViewById(R.id.grp_keep_metadata);
        keepMetadataLabel = view.findViewById(R.id.tv_keep_metadata);
        keepMetadataCheckBox = view.findViewById(R.id.cb_keep_metadata);
        itemsList = view.findViewById(R.id.rv_metadata_items);
        okButton = view.findViewById(R.id.ib_ok);
        cancelButton = view.findViewById(R.id.ib_cancel);

        keepMetadataLabel.setOnClickListener(this);
        keepMetadataCheckBox.setOnClickListener(this);
        // This listener is registered before setChecked below, so restoring a true state runs
        // onKeepMetadataToggled and locks the rows. If the box already has the requested state, no
        // change event fires and the adapter keeps its default editable state.
        keepMetadataCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onKeepMetadataToggled(view, compoundButton, b));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // GONE, not INVISIBLE, so the group takes no space when showKeepMetadata is false.
        keepMetadataGroup.setVisibility(showKeepMetadata? View.VISIBLE: View.GONE);

        itemsList.setAdapter(adapter);
        adapter.setMetadata(metadata);
        keepMetadataCheckBox.setChecked(keepMetadata);
    }

    private void onKeepMetadataToggled(View view, CompoundButton compoundButton, boolean b) {
        // Keeping metadata means no edits, so editability is the inverse of the checked state.
        adapter.setEditable(!b);
        if (b) {
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.EditMetadataBottomSheet);
        ScreenNavigationStats.logScreenNavigation(getContext(), "MetadataEditFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.metadata_edit_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getContext(), "MetadataEditFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the adapter listener writes into the metadata read here, and bindViews
        // needs the adapter built by setupAdapter.
        readArguments(getArguments());
        setupAdapter();
        bindViews(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_ok) {
            // The flag comes from the checkbox, not the keepMetadata field, so a toggle made
            // during the session is what gets saved.
            if (listener != null) listener.onSave(metadata, keepMetadataCheckBox.isChecked());
        } else if (id == R.id.ib_cancel) {
            if (listener != null) listener.onCancel();
        } else if (id == R.id.tv_keep_metadata) {
            Log.d("MetadataEditFragment", "onClick: ");
            keepMetadataCheckBox.setChecked(!keepMetadataCheckBox.isChecked());
        }
    }

    public void setListener(MetadataEditListener listener) {
        this.listener = listener;
    }

    public interface MetadataEditListener {
        void onSave(MediaMetadata metadata, boolean keepMetadata);
        void onCancel();
    }
}
