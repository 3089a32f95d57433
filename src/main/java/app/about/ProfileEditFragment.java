/*
 * Edits one EncodingProfile through a form of tappable selectors, each of which opens a
 * BottomListDialog built from StreamInfo options whose checked flag marks the current choice.
 * newInstance stores the profile and a create/edit flag as arguments. onViewCreated first fills
 * the selected* fields from the profile, using the default entry of each option list where the
 * profile has no value, then binds the views and pushes those values into them. Each picker's
 * StreamOperations callback reads the checked entry back through findSelectedIndex and calls a
 * set* method, which updates state and text and may reset the video codec, because the FAST codec
 * is offered only while isPassthrough holds. onDoneClicked writes every selection into the profile
 * and reports it to a ProfileEditListener found among the parent fragments or on the activity.
 */
package app.about;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.converter.command.BaseCommandGenerator;
import app.format.FfmpegCommandBuilder2;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

import com.arthenica.ffmpegkit.util.Pair;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager._enum.VideoFlip;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.video_isfresh27.R;

import selection.StreamOperations;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment providing the conversion profile editing UI.
 * Interacts with the BottomListDialog to select various video/audio settings.
 */
public class ProfileEditFragment extends Fragment {

    // --- Arguments Keys ---
    private static final String KEY_PROFILE = "KEY_PROFILE";
    /**
     * Key for the create/edit flag, used both as an argument and as a saved-state key;
     * newInstance, restoreArguments, onSaveInstanceState and onViewStateRestored must all use this
     * same key.
     */
    private static final String KEY_IS_CREATING = "KEY_IS_CREATING";

    // --- UI References ---
    private Button doneButton;
    private EditText nameEditText; // EditText with id "et_name"
    /**
     * Reflects profile.isDefaultProfile() when bound; tapping either the label or the hint next to
     * it flips it as well.
     */
    private CheckBox defaultProfileCheckBox;
    private TextView titleView;
    private TextView defaultProfileLabel;
    private TextView defaultProfileHint;
    private TextView formatSelector;
    private TextView resolutionSelector;
    private TextView fpsSelector;
    private TextView videoCodecSelector;
    private TextView audioCodecSelector;
    private TextView qualitySelector; // Used for video quality
    private TextView rotationSelector;
    private TextView flipSelector;
    private TextView qualityHintView; // For the small hint next to quality selector

    // --- State Variables ---
    private EncodingProfile profile;
    /**
     * Chooses the title shown in bindViews and whether onDoneClicked calls onProfileCreated or
     * onProfileUpdated.
     */
    private boolean isCreating;

    /**
     * Current selections: filled from the profile in restoreArguments, changed by the pickers,
     * kept across recreation by onSaveInstanceState, and written into the profile only in
     * onDoneClicked.
     */
    private String selectedFormat;
    private Resolution2 selectedResolution;
    private String selectedFps; // Holds an fps value as string
    /**
     * Holds either a concrete codec or one of the markers Codec.FAST and Codec.RECOMMENDED,
     * depending on the index passed to setVideoCodec.
     */
    private Codec selectedVideoCodec;
    /**
     * Same scheme as the video codec, set through setAudioCodec's index argument.
     */
    private Codec selectedAudioCodec;
    private String selectedVideoQuality; // e.g., "1".."5"
    private String selectedRotation; // e.g., "0", "90", "-90", "180" (as seen in buildRotationOptions)
    private VideoFlip selectedFlip;

    /**
     * Option lists handed to the pickers. The format, resolution, fps, quality, rotation and flip
     * lists are built once and then reused; the video and audio codec lists are rebuilt on every
     * call because they depend on the current format and passthrough state.
     */
    private ArrayList<StreamInfo> formatOptions;
    private ArrayList<StreamInfo> resolutionOptions;
    private ArrayList<StreamInfo> fpsOptions;
    private ArrayList<StreamInfo> videoCodecOptions;
    private ArrayList<StreamInfo> audioCodecOptions;
    private ArrayList<StreamInfo> qualityOptions;
    private ArrayList<StreamInfo> rotationOptions;
    private ArrayList<StreamInfo> flipOptions;

    /**
     * Set by setFlip and read by isPassthrough; it stays false until setFlip has run at least
     * once.
     */
    private boolean hasFlip = false;
    private boolean isQualityUnavailable = false; // Set when the selected video codec does not allow quality selection
    /**
     * Order matters: index 0, "Original", is the entry buildFormatOptions checks when no format is
     * selected yet.
     */
    private final String[] formats = {"Original", "mp4", "3gp", "mov", "flv", "mkv", "avi", "mpg", "mpeg", "ts", "mts", "m4v", "vob", "f4v", "webm", "wmv"};

    // Callback interface to notify the hosting Activity/Fragment
    public interface ProfileEditListener {
        /**
         * Called from onDoneClicked with the fragment's profile after every selection has been
         * written into it, and only when isCreating is true.
         */
        void onProfileCreated(EncodingProfile newProfile);
        /**
         * Called instead of onProfileCreated when the fragment was opened to edit an existing
         * profile.
         */
        void onProfileUpdated(EncodingProfile updatedProfile);
    }
    /** Implemented by the converter screen, which answers the option lists that it shows. */
    public interface ItemSelectListener {
    }

    /**
     * Stays null when neither an ancestor fragment nor the activity implements
     * ProfileEditListener; onDoneClicked then updates the profile without notifying anyone.
     */
    private ProfileEditListener listener;

    // --- Lifecycle Methods ---

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Try getting the listener from the parent fragment or the host activity
        try {
            // Walks up the parent-fragment chain to the nearest ancestor that implements
            // ProfileEditListener, so a nested editor reports to the closest listening ancestor;
            // the activity is used only when no ancestor qualifies. Any exception is swallowed and
            // leaves listener as it was.
            Fragment parent = getParentFragment();
            while (parent != null && !(parent instanceof ProfileEditListener)) {
                parent = parent.getParentFragment();
            }
            if (parent != null) {
                listener = (ProfileEditListener) parent;
            }
            if (parent == null && getActivity() instanceof ProfileEditListener) {
                listener = (ProfileEditListener) getActivity();
            }
        } catch(Exception ignored) {}
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs this screen by name; onResume logs the same name again each time the screen comes
        // back to the front.
        ScreenNavigationStats.logScreenNavigation(getContext(), "VidConvPrflEdtFragment");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container; all wiring happens in onViewCreated once
        // the view exists.
        return inflater.inflate(R.layout.fragment_conversion_profile_edit, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getContext(), "VidConvPrflEdtFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Arguments must be read before bindViews, because bindViews pushes the profile fields and
        // the selected* values into the views.
        super.onViewCreated(view, savedInstanceState);

        // --- Restore Arguments ---
        restoreArguments(getArguments());

        // --- Initialize UI References ---
        bindViews(view);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onViewCreated, so on recreation the values just taken from the profile
        // arguments are replaced by the ones saved in onSaveInstanceState. The profile itself is
        // not saved here; it is always read back from the arguments.
        if (savedInstanceState != null) {
            // Restore local state variables (selected format, resolution etc.)
            isCreating = savedInstanceState.getBoolean(KEY_IS_CREATING);
            selectedFormat = savedInstanceState.getString("SELECTED_FORMAT");
            selectedResolution = (Resolution2) savedInstanceState.getSerializable("SELECTED_RESOLUTION");
            selectedFps = savedInstanceState.getString("SELECTED_FPS");
            selectedVideoCodec = (Codec) savedInstanceState.getSerializable("SELECTED_VIDEO_CODEC");
            selectedAudioCodec = (Codec) savedInstanceState.getSerializable("SELECTED_AUDIO_CODEC");
            selectedVideoQuality = savedInstanceState.getString("SELECTED_VIDEO_QUALITY");
            selectedRotation = savedInstanceState.getString("SELECTED_ROTATION");
            selectedFlip = (VideoFlip) savedInstanceState.getSerializable("SELECTED_FLIP");

            // Update UI to reflect restored state
            if (viewsBound) { // Ensure views are initialized
                // The show* calls only set text, apart from showVideoCodecText, which also
                // re-checks quality availability and the mpeg1 fps minimum. setRotation and
                // setFlip also recompute isRoated and hasFlip for isPassthrough, and they switch a
                // FAST video codec to RECOMMENDED when a rotation or flip is restored.
                showFormatText(selectedFormat);
                showResolutionText(selectedResolution);
                showFpsText(selectedFps);
                showVideoCodecText(codecName(selectedVideoCodec));
                setAudioCodecText(codecName(selectedAudioCodec));
                showQualityText(selectedVideoQuality);
                setRotation(selectedRotation);
                setFlip(selectedFlip);
            }
        }
    }

    // Track if views have been bound to avoid issues during early restoration
    private boolean viewsBound = false;


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keys must match the ones read in onViewStateRestored; the enums are stored as
        // Serializable and cast back there.
        super.onSaveInstanceState(outState);
        // Save local state variables
        outState.putBoolean(KEY_IS_CREATING, isCreating);
        outState.putString("SELECTED_FORMAT", selectedFormat);
        outState.putSerializable("SELECTED_RESOLUTION", selectedResolution);
        outState.putString("SELECTED_FPS", selectedFps);
        outState.putSerializable("SELECTED_VIDEO_CODEC", selectedVideoCodec);
        outState.putSerializable("SELECTED_AUDIO_CODEC", selectedAudioCodec);
        outState.putString("SELECTED_VIDEO_QUALITY", selectedVideoQuality);
        outState.putString("SELECTED_ROTATION", selectedRotation);
        outState.putSerializable("SELECTED_FLIP", selectedFlip);
    }

    // --- Initialization ---

    private void restoreArguments(Bundle args) {
        // Precondition for bindViews: the arguments must hold a non-null profile, as newInstance
        // provides; without arguments every selection stays null.
        if (args == null) return;

        // Each value missing from the profile is replaced by the entry its option builder checks
        // by default, so the state is complete before any view is bound.
        isCreating = args.getBoolean(KEY_IS_CREATING);
        profile = (EncodingProfile) args.getSerializable(KEY_PROFILE);

        // Initialize selections based on the profile or defaults
        selectedFormat = profile.getFormat();
        // With selectedFormat still null, buildFormatOptions checks index 0, so findSelectedIndex
        // yields "Original"; the list is cached and later reused by the format picker.
        if (selectedFormat == null) { // Profile has no format saved?
            buildFormatOptions(); // Build defaults despite no dialog
            selectedFormat = findSelectedIndex(formatOptions).getFirst(); // Get name
        }

        selectedResolution = profile.getResolution(); // Can be null if not set
        // With no stored resolution, the list gets no custom entry; pickResolution takes the
        // checked entry or, if none is checked, the first entry, "Original".
        if (selectedResolution == null) {
            buildResolutionOptions(); // Ensure options are built for pickResolution
            selectedResolution = pickResolution(resolutionOptions);
        }

        selectedFps = profile.getFrameRate(); // Can be null ("Original" or actual value)
        // The "Original" entry is checked when selectedFps is null, so the default fps becomes
        // "Original".
        if (selectedFps == null){
            buildFpsOptions(); // Build defaults
            selectedFps = findSelectedIndex(fpsOptions).getFirst();
        }

        selectedVideoQuality = profile.getVideoQuality(); // Could be null or "1".."5"
        // For a null quality only entry "3" is checked, so the default is the medium value "3".
        if (selectedVideoQuality == null){
            buildQualityOptions();
            selectedVideoQuality = findSelectedIndex(qualityOptions).getFirst();
        }

        selectedRotation = profile.getRotation(); // Could be null or one of "0", "90", "-90", "180"
        // Entry "0" is checked when selectedRotation is null, which gives no rotation by default.
        if (selectedRotation == null) {
            buildRotationOptions();
            selectedRotation = findSelectedIndex(rotationOptions).getFirst();
        }

        // The stored flip is the string onDoneClicked writes through getFlipType(), read back with
        // valueOf, so it must equal a VideoFlip constant name. A null flip falls back to the
        // checked NO_FLIP entry of buildFlipOptions.
        selectedFlip = profile.getFlip() == null ? pickFlip(buildFlipOptions()) : VideoFlip.valueOf(profile.getFlip());
    }

    private void bindViews(@NonNull View view) {
        // Every id must exist in fragment_conversion_profile_edit; the helpers below use these
        // fields without null checks.
        doneButton = view.findViewById(R.id.btn_done);
        nameEditText = view.findViewById(R.id.et_name);
        defaultProfileCheckBox = view.findViewById(R.id.cb_default_profile);
        titleView = view.findViewById(com.bumptech.glide.R.id.title);
        defaultProfileLabel = view.findViewById(R.id.tv_default_profile_label);
        defaultProfileHint = view.findViewById(R.id.tv_default_profile_hint);
        formatSelector = view.findViewById(R.id.format_selector);
        resolutionSelector = view.findViewById(R.id.resolution_selector);
        fpsSelector = view.findViewById(R.id.fps_selector);
        videoCodecSelector = view.findViewById(R.id.video_codec_selector);
        audioCodecSelector = view.findViewById(R.id.audio_codec_selector);
        qualitySelector = view.findViewById(R.id.video_quality_selector);
        rotationSelector = view.findViewById(R.id.video_rotation_selector);
        flipSelector = view.findViewById(R.id.video_flip_selector);
        qualityHintView = view.findViewById(R.id.video_quality_hint);

        // --- Initial UI State ---
        titleView.setText(isCreating ? getString(R.string.create_profile) : getString(R.string.edit_profile));
        // An empty or missing name leaves the field blank, so onDoneClicked's validation will ask
        // for one.
        if (profile.getName() != null && !profile.getName().isEmpty()){
            nameEditText.setText(profile.getName());
        }
        defaultProfileCheckBox.setChecked(profile.isDefaultProfile());

        // --- Set Listeners ---
        doneButton.setOnClickListener(this::onDoneClicked);
        // Both the label and the hint toggle the checkbox, so either text acts as a tap target for
        // it.
        defaultProfileLabel.setOnClickListener(this::onDefaultLabelClicked);
        defaultProfileHint.setOnClickListener(this::onDefaultHintClicked);
        formatSelector.setOnClickListener(this::onFormatClicked);
        resolutionSelector.setOnClickListener(this::onResolutionClicked);
        fpsSelector.setOnClickListener(this::onFpsClicked);
        videoCodecSelector.setOnClickListener(this::onVideoCodecClicked);
        audioCodecSelector.setOnClickListener(this::onAudioCodecClicked);
        qualitySelector.setOnClickListener(this::onQualityClicked);
        rotationSelector.setOnClickListener(this::onRotationClicked);
        flipSelector.setOnClickListener(this::onFlipClicked);

        // --- Initialize UI values ---
        setFormat(selectedFormat); // Call internal setter to update UI & dependencies
        // Order matters. setFormat runs before setRotation and setFlip, so isPassthrough still
        // sees isRoated and hasFlip as false and picks FAST when resolution and fps are
        // "Original". setResolution, setFps, setRotation and setFlip then switch FAST to
        // RECOMMENDED if their value breaks passthrough.
        setResolution(selectedResolution);
        setFps(selectedFps);
        // Initialize codec UI text without triggering their pickers
        showVideoCodecText(codecName(selectedVideoCodec));
        // Sets only the text; the audio codec value itself was already set by setFormat and may be
        // replaced by restoreCodecs.
        setAudioCodecText(codecName(selectedAudioCodec));
        // Initialize quality UI text without triggering picker
        setQuality(selectedVideoQuality);
        setRotation(selectedRotation);
        setFlip(selectedFlip);
        // Runs last so the codecs saved in the profile replace the defaults chosen by setFormat;
        // it also refreshes the codec text and quality availability.
        restoreCodecs();
        // Set only after every view field is assigned, so onViewStateRestored touches the views
        // only once they exist.
        viewsBound = true; // Mark views as bound
    }

    // --- Basic Helpers ---
    private boolean textEquals(String str, String str2) {
        // Null-safe, case-insensitive match: two nulls are equal, a null and a value are not, and
        // "original" matches "Original".
        return str == null ? str2 == null : str.equalsIgnoreCase(str2);
    }

    // --- Button Click Handlers ---
    private void onDoneClicked(View v) {
        // Validate Name
        if (nameEditText.getText() == null || nameEditText.getText().toString().trim().isEmpty()) {
            // A whitespace-only name is rejected here by focusing the field and showing the error,
            // and the profile is left untouched; a valid name is later saved untrimmed.
            try {
                nameEditText.requestFocus();
                nameEditText.setError(getString(R.string.enter_a_valid_name));
            } catch (SecurityException ignored) {}
            return;
        }

        // Update the profile object with current UI selections
        profile.setName(nameEditText.getText().toString())
                .setDefaultProfile(defaultProfileCheckBox.isChecked())
                .setFormat(selectedFormat)
                .setResolution(selectedResolution)
                .setFrameRate(selectedFps)
                .setVideoCodec(codecName(selectedVideoCodec))
                .setAudioCodec(codecName(selectedAudioCodec))
                .setVideoQuality(selectedVideoQuality)
                .setRotation(selectedRotation)
                .setFlip(selectedFlip.getFlipType());

        // Notify listener
        if (isCreating && listener != null) {
            // The same profile, now holding every selection including the codec labels from
            // codecName, goes to the create callback when opened for creation and to the update
            // callback otherwise. selectedFlip must be non-null, which restoreArguments ensures.
            listener.onProfileCreated(profile);
        } else if (!isCreating && listener != null) {
            listener.onProfileUpdated(profile);
        }
    }

    private void onDefaultLabelClicked(View v) { toggleDefaultCheckbox(); }
    private void onFlipClicked(View v) {
        // Ignores the tap while AppUtils reports a dialog as pending, and marks one pending before
        // opening, so quick repeated taps open at most one picker; every picker handler below uses
        // the same guard.
        if (AppUtils.isDialogPending()) return;
        AppUtils.markDialogPending();
        showFlipPicker();
    }

    private void onDefaultHintClicked(View v) { toggleDefaultCheckbox(); }
    private void onFormatClicked(View v) {
        if (AppUtils.isDialogPending()) return;
        AppUtils.markDialogPending();
        showFormatPicker();
    }
    private void onResolutionClicked(View v) {
        if (AppUtils.isDialogPending()) return;
        AppUtils.markDialogPending();
        showResolutionPicker();
    }
    private void onFpsClicked(View v) {
        if (AppUtils.isDialogPending()) return;
        AppUtils.markDialogPending();
        showFpsPicker();
    }
    private void onVideoCodecClicked(View v) {
        if (AppUtils.isDialogPending()) return;
        AppUtils.markDialogPending();
        showVideoCodecPicker();
    }
    private void onAudioCodecClicked(View v) {
        if (AppUtils.isDialogPending()) return;
        AppUtils.markDialogPending();
        showAudioCodecPicker();
    }
    private void onQualityClicked(View v) {
        if (AppUtils.isDialogPending()) return;
        AppUtils.markDialogPending();
        // The dialog is marked pending here even when showQualityPicker shows the unavailable
        // message instead of the picker.
        showQualityPicker(); // Handles the disabled logic inside
    }
    private void onRotationClicked(View v) {
        if (AppUtils.isDialogPending()) return;
        AppUtils.markDialogPending();
        showRotationPicker();
    }

    /**
     * profile must be non-null, since restoreArguments and bindViews read it without checks;
     * isCreating picks the title and the callback used on Done.
     */
    public static ProfileEditFragment newInstance(EncodingProfile profile, boolean isCreating) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_PROFILE, profile);
        args.putBoolean(KEY_IS_CREATING, isCreating);

        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showAudioCodecPicker() {
        // The list is rebuilt for the current format on every opening, so its checked entry
        // reflects the audio codec selected right now.
        Bundle args = createPickerArgs(getString(R.string.select_audio_codec));
        args.putInt("default", 0);
        args.putSerializable("data", buildAudioCodecOptions(selectedFormat));
        showPicker("FRAGMENT_AUDIO_CODEC", args, new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType operationType) { }
            @Override
            public int countStreams(ArrayList<StreamInfo> streams) { return 1; }
            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                // The dialog's list comes back with the chosen entry checked, and its position is
                // mapped to setAudioCodec's 0/1/2 scheme. Example: "Fast" at position 1 maps to 1,
                // giving Codec.FAST; a concrete codec at position 3 maps to 0, so its name is
                // parsed.
                Pair<String, Integer> pair = findSelectedIndex(streams);
                int mappedIndex = mapCodecIndex(pair.getSecond(), false);
                setAudioCodec(pair.getFirst(), mappedIndex);
            }
            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType operationType) { return 1; }
            @Override
            public boolean setLoading(boolean loading) { return false; }
        });
    }

    private boolean isPassthrough() {
        // True only when resolution and fps are both "Original" (ignoring case) and no rotation or
        // flip is set. Only then does buildVideoCodecOptions offer Fast and setFormat pick FAST.
        // selectedResolution must be non-null, and the result is only accurate after setRotation
        // and setFlip have run.
        return textEquals(selectedResolution.getLabel(), "Original")
                && textEquals(selectedFps, "Original")
                && !isRoated
                && !hasFlip;
    }

    private void toggleDefaultCheckbox() {
        defaultProfileCheckBox.setChecked(!defaultProfileCheckBox.isChecked());
    }

    private void enforceMpeg1Fps() {
        // Called on every video codec change. Example: codec mpeg1video with fps "15" becomes
        // "23.98", which passes setFps's own minimum of 23; "Original" fails parsing and is left
        // as it is.
        try {
            if (selectedVideoCodec == Codec.mpeg1video) {
                double value = Double.parseDouble(selectedFps);
                if (value < 23) {
                    setFps("23.98");
                }
            } else return;
        } catch (Exception ignored) {

        }
    }

    // --- UI Update Helpers & Pickers ---

    private void showFlipPicker() {
        Bundle args = createPickerArgs(getString(R.string.video_flip_text));
        args.putSerializable("data", buildFlipOptions());
        showPicker("FRAGMENT_FLIP", args, new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType operationType) { }
            @Override
            public int countStreams(ArrayList<StreamInfo> streams) { return 1; }
            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                Pair<String, Integer> pair = findSelectedIndex(streams);
                // The options show flip types with underscores turned into spaces; putting the
                // underscores back must give a VideoFlip constant name, or valueOf throws.
                String flipType = pair.getFirst().replaceAll(" ", "_");
                setFlip(VideoFlip.valueOf(flipType));
            }
            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType operationType) { return 0; }
            @Override
            public boolean setLoading(boolean loading) { return false; }
        });
    }

    private void showFormatPicker() {
        Bundle args = createPickerArgs(getString(R.string.format_txt));
        // Reuses the cached format list, whose checked flags reflect the selection at the time it
        // was first built.
        args.putSerializable("data", buildFormatOptions());
        showPicker("FRAGMENT_FORMAT", args, new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType operationType) { }
            @Override
            public int countStreams(ArrayList<StreamInfo> streams) { return 1; }
            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                Pair<String, Integer> pair = findSelectedIndex(streams);
                // setFormat also resets both codecs, so any earlier codec choice is discarded when
                // a format is picked.
                setFormat(pair.getFirst());
            }
            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType operationType) { return 0; }
            @Override
            public boolean setLoading(boolean loading) { return false; }
        });
    }

    private void showFpsPicker() {
        Bundle args = createPickerArgs(getString(R.string.format_txt));
        args.putSerializable("data", buildFpsOptions());
        args.putBoolean("canAddCustomValue", true);
        args.putBoolean("requestForResolution", false);
        showPicker("FRAGMENT_FPS", args, new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType operationType) { }
            @Override
            public int countStreams(ArrayList<StreamInfo> streams) { return 1; }
            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                // Stores the returned list as fpsOptions, so the next opening shows the list as it
                // was returned, with the new entry checked.
                fpsOptions = streams;
                Pair<String, Integer> pair = findSelectedIndex(streams);
                String fps = pair.getFirst();
                // setFps may refuse a value below 23 while the codec is mpeg1video, in which case
                // selectedFps keeps its old value.
                setFps(fps);
            }
            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType operationType) { return 0; }
            @Override
            public boolean setLoading(boolean loading) { return false; }
        });
    }

    private void showResolutionPicker() {
        Bundle args = createPickerArgs(getString(R.string.resolution));
        args.putSerializable("data", buildResolutionOptions());
        args.putBoolean("canAddCustomValue", true);
        args.putBoolean("requestForResolution", true);
        args.putSerializable("original_resolution", null);
        args.putBoolean("is_batch_process", true);
        showPicker("FRAGMENT_RESOLUTION", args, new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType operationType) { }
            @Override
            public int countStreams(ArrayList<StreamInfo> streams) { return 1; }
            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                // Keeps the returned list, just as the fps picker does, so the next opening shows
                // it as returned.
                resolutionOptions = streams;
                Pair<String, Integer> pair = findSelectedIndex(streams);
                // Uses the checked entry's Resolution2 rather than its name; with nothing checked,
                // index 0, the top entry, is taken.
                StreamInfo selectedStreamInfo = streams.get(pair.getSecond());
                Resolution2 resolution = selectedStreamInfo.getResolution();
                setResolution(resolution);
            }
            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType operationType) { return 1; }
            @Override
            public boolean setLoading(boolean loading) { return false; }
        });
    }

    private void showRotationPicker() {
        Bundle args = createPickerArgs(getString(R.string.video_rotation_text));
        args.putSerializable("data", buildRotationOptions());
        showPicker("FRAGMENT_ROTATION", args, new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType operationType) { }
            @Override
            public int countStreams(ArrayList<StreamInfo> streams) { return 1; }
            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                Pair<String, Integer> pair = findSelectedIndex(streams);
                // Rotation values are plain degree strings such as "90" or "-90", which
                // setRotation parses.
                setRotation(pair.getFirst());
            }
            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType operationType) { return 0; }
            @Override
            public boolean setLoading(boolean loading) { return false; }
        });
    }

    private void showVideoCodecPicker() {
        Bundle args = createPickerArgs(getString(R.string.select_video_codec));
        // Rebuilt on every opening because the entries depend on the format and on whether
        // passthrough currently holds.
        args.putSerializable("data", buildVideoCodecOptions(selectedFormat));
        showPicker("FRAGMENT_VIDEO_CODEC", args, new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType operationType) { }
            @Override
            public int countStreams(ArrayList<StreamInfo> streams) { return 1; }
            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                Pair<String, Integer> pair = findSelectedIndex(streams);
                // When passthrough holds, the list is Recommended, Fast, then the preferred codec
                // and others; otherwise Fast is absent and position 1 is the preferred codec,
                // which mapCodecIndex turns into 0 so its name is parsed.
                int mappedIndex = mapCodecIndex(pair.getSecond(), true);
                setVideoCodec(pair.getFirst(), mappedIndex);
            }
            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType operationType) { return 1; }
            @Override
            public boolean setLoading(boolean loading) { return false; }
        });
    }

    private void showQualityPicker() {
        // When the current codec does not allow quality selection, a message listing the blocking
        // cases is shown instead of the picker, and no selection is made.
        if (isQualityUnavailable) {
            String message = getString(R.string.quality_selection_unavailable) + "\n";
            message = message + "\n\t\t\u2022 " + getString(R.string.quality_disable_fast_codec) + "\n";
            message = message + "\n\t\t\u2022 " + getString(R.string.quality_disable_h264_codec) + "\n";
            message = message + "\n\t\t\u2022 " + getString(R.string.quality_disable_h265_codec) + "\n";
            message = message + "\n\t\t\u2022 " + getString(R.string.quality_disable_av1_codec) + "\n";
            message = message + "\n\t\t\u2022 " + getString(R.string.quality_disable_res_change);

            AppUtils.showErrorDialog(getContext(), getResources().getString(R.string.attention), message, false, null);
            return;
        }

        Bundle args = createPickerArgs(getString(R.string.select_video_quality));
        args.putSerializable("data", buildQualityOptions());
        // This picker additionally shows a warning text above its options and overrides the base
        // flags with its own radio-button flag.
        args.putBoolean("showWarningMessage", true);
        args.putString("warningMessage", getString(R.string.quality_warning));
        args.putBoolean("radiobutton", true); // Explicitly use radio buttons

        showPicker("FRAGMENT_VIDEO_QUALITY", args, new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType operationType) { }
            @Override
            public int countStreams(ArrayList<StreamInfo> streams) { return 1; }
            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                Pair<String, Integer> pair = findSelectedIndex(streams);
                setQuality(pair.getFirst());
            }
            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType operationType) { return 0; }
            @Override
            public boolean setLoading(boolean loading) { return false; }
        });
    }

    private Bundle createPickerArgs(String title) {
        // Base flags shared by every picker and read by BottomListDialog; callers add "data" and
        // any extra flags on top, and may overwrite these.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("ismultiple", true);
        args.putBoolean("divider", true);
        args.putBoolean("endline", false);
        args.putBoolean("radiobutton", true);
        return args;
    }

    private void setFormat(String formatName) {
        // A format change always resets the codecs: the video codec becomes FAST (index 1) if
        // isPassthrough holds, else RECOMMENDED (index 2), and the audio codec always becomes
        // FAST. The codec lists for the new format are only built when their pickers open.
        selectedFormat = formatName;
        showFormatText(formatName);
        // After setting format, reset the codecs
        if (isPassthrough())
            setVideoCodec(getString(R.string.fast_codec), 1);
        else
            setVideoCodec(getString(R.string.codec_recommendation), 2);
        setAudioCodec(getString(R.string.fast_codec), 1);
    }

    private void setFps(String fpsValue) {
        // Guard: with mpeg1video, a numeric fps below 23 shows a warning and keeps the old value.
        // A non-numeric value such as "Original" makes parseDouble throw, is caught, and is then
        // accepted. Example: "15" is refused and "23.98" is accepted.
        try {
            if (selectedVideoCodec == Codec.mpeg1video) {
                double value = Double.parseDouble(fpsValue);
                if (value < 23) {
                    AppUtils.showErrorDialog(getContext(), getString(R.string.attention), getString(R.string.warning_lower_fps_for_mpeg1), false, null);
                    return;
                }
            }
        } catch (Exception ignored) {

        }
        selectedFps = fpsValue;
        // Any value other than "Original" breaks passthrough, so a FAST video codec is replaced
        // with RECOMMENDED; any other codec stays.
        showFpsText(fpsValue);

        // logic to reset codec if needed
        if (!textEquals(selectedFps, "Original")
                && selectedVideoCodec == Codec.FAST)
            setVideoCodec(getString(R.string.codec_recommendation), 2);
    }

    /**
     * Translates a position in a codec list into the set*Codec scheme: 0 means parse the name, 1
     * means FAST, 2 means RECOMMENDED. Position 0 is always Recommended. Position 1 is Fast for
     * audio, and for video only when passthrough holds; otherwise it is the format's preferred
     * codec and maps to 0. Higher positions are concrete codecs.
     */
    private int mapCodecIndex(int listIndex, boolean isVideo) {
        if (listIndex > 1) {
            // a specific codec
            return 0;
        } else if (listIndex == 0) {
            // recommended
            return 2;
        } else if (listIndex == 1 && isVideo && isPassthrough()) {
            // fast
            return 1;
        } else if (listIndex == 1 && !isVideo) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * resolution must be non-null; any label other than "Original" breaks passthrough, so a FAST
     * video codec becomes RECOMMENDED.
     */
    private void setResolution(Resolution2 resolution) {
        selectedResolution = resolution;
        showResolutionText(resolution);

        if (!textEquals(selectedResolution.getLabel(), "Original")
                && selectedVideoCodec == Codec.FAST)
            setVideoCodec(getString(R.string.codec_recommendation), 2);
    }

    private ArrayList<StreamInfo> buildFormatOptions() {
        // Built once. When no format is selected, "Original" at index 0 is checked; otherwise the
        // entry that matches selectedFormat, ignoring case, is checked.
        if (formatOptions == null) {
            formatOptions = new ArrayList<>();

            final ArrayList<String> formatList = new ArrayList<>(Arrays.asList(formats));
            StreamInfo formatInfo;
            for (int i = 0; i < formatList.size(); i++) {
                String format = formatList.get(i);
                formatInfo = new StreamInfo(format);
                if (selectedFormat == null && i == 0) formatInfo.setChecked(true);
                if (textEquals(format, this.selectedFormat)) formatInfo.setChecked(true);
                formatOptions.add(formatInfo);
            }
        }
        return formatOptions;
    }

    private void setFlip(VideoFlip settedFlip){
        this.selectedFlip = settedFlip;
        showFlipText(selectedFlip);
        // hasFlip feeds isPassthrough, and a real flip combined with the FAST codec forces
        // RECOMMENDED. settedFlip must be non-null, because showFlipText dereferences it.
        hasFlip = selectedFlip != VideoFlip.NO_FLIP;
        if(hasFlip && selectedVideoCodec == Codec.FAST)
            setVideoCodec(getString(R.string.codec_recommendation), 2);
    }

    private ArrayList<StreamInfo> buildFpsOptions() {
        // Built once: "Original", then the standard rates as String.valueOf(double), such as
        // "23.98" and "24.0". A selected value matching none of them is inserted at index 0 and
        // checked. Example: selectedFps "15" gives ["15", "Original", "23.98", "24.0", ...] with
        // "15" checked; a value "24" does not equal "24.0" and is added the same way.
        if (fpsOptions == null) {
            fpsOptions = new ArrayList<>();

            fpsOptions.add(
                    new StreamInfo(
                            "Original",
                            "",
                            selectedFps == null || textEquals(
                                    selectedFps,
                                    "Original"
                            )
                    )
            );

            boolean isInList =  // whether the current fps already appears in the list
                    selectedFps == null || textEquals(
                            selectedFps,
                            "Original"
                    );

            double[] fpsArray = {23.98d, 24d, 25d, 29.97d, 30d, 50d, 60d, 72d, 120d, 240d, 300d};

            for (double fpsValue : fpsArray) {
                fpsOptions.add(
                        new StreamInfo(
                                String.valueOf(fpsValue),
                                "",
                                textEquals(
                                        selectedFps,
                                        String.valueOf(fpsValue)
                                )
                        )
                );
                isInList |= textEquals(
                        selectedFps,
                        String.valueOf(fpsValue)
                );
            }

            if (!isInList && selectedFps != null) {
                fpsOptions.add(
                        0,
                        new StreamInfo(
                                selectedFps,
                                "",
                                true
                        )
                );
            }
        }
        return fpsOptions;
    }

    private void setQuality(String quality) {
        selectedVideoQuality = quality;
        showQualityText(quality);
    }

    /**
     * Default audio codec for the selected format, as chosen by FfmpegCommandBuilder2;
     * buildAudioCodecOptions lists it right after Fast.
     */
    private Codec defaultCodecFor() {
        return FfmpegCommandBuilder2.getInstance().getDefaultAudioCodec(
                BaseCommandGenerator.parseVideoFormat(selectedFormat)
        );
    }

    /**
     * Read by isPassthrough and recomputed on every call to setRotation.
     */
    private boolean isRoated = false;

    private void setRotation(String rotation) {
        selectedRotation = rotation;
        showRotationText(rotation);

        // Any non-zero value counts as rotated. Example: "-90" keeps its minus sign and parses to
        // -90, so isRoated is true and a FAST codec becomes RECOMMENDED; "0", or a string that is
        // not an integer once stripped, counts as no rotation.
        isRoated = false;
        try {
            int value = Integer.parseInt(rotation.replaceAll("[^\\d-+.]", ""));//removes all the char except digit,.-+
            if (value != 0)
                isRoated = true;
        } catch (NumberFormatException e) {
            isRoated = false;
        }
        if (isRoated && selectedVideoCodec == Codec.FAST)
            setVideoCodec(getString(R.string.codec_recommendation), 2);
    }

    /**
     * Default video codec for the format. It is offered right after Recommended and Fast in the
     * video codec list, and updateQualityAvailability consults it when RECOMMENDED is selected.
     */
    private Codec preferredCodec() {
        return FfmpegCommandBuilder2.getInstance().getDefaultVideoCodec(
                BaseCommandGenerator.parseVideoFormat(selectedFormat)
        );
    }

    private void showPicker(String tag, Bundle args, StreamOperations controller) {
        BottomListDialog dialog = new BottomListDialog();
        dialog.setArguments(args);
        dialog.setController(controller);
        // The controller receives the dialog's result through setStreams. The dialog is shown in
        // the child fragment manager under the given tag only when AppUtils.canShowDialog allows
        // it; otherwise nothing appears.
        if (AppUtils.canShowDialog(getContext(), this)) {
            dialog.show(getChildFragmentManager(), tag);
        }
    }

    /**
     * Built once: "Original" first, then heights from 1080 down to 144, because the loop walks the
     * array backwards. A selected resolution that matches no entry by isSame is inserted at index
     * 0 and checked, so a custom value stays visible.
     */
    private ArrayList<StreamInfo> buildResolutionOptions() {
        if (this.resolutionOptions == null) {
            this.resolutionOptions = new ArrayList<>();
            StreamInfo resolutionInfo;
            Resolution2 orginalRes = new Resolution2("", "", "Original");
            resolutionInfo = new StreamInfo(
                    orginalRes,
                    "",
                    orginalRes.isSame(selectedResolution)
            );
            resolutionOptions.add(resolutionInfo);

            boolean isInList = orginalRes.isSame(selectedResolution);

            int[] prefResArray = { 144, 240, 320, 360, 480, 640, 720, 960, 1080 };

            for (int i = prefResArray.length - 1; i >= 0; i--) {
                Resolution2 r2 = new Resolution2("", "", String.valueOf(prefResArray[i]));
                isInList |= r2.isSame(selectedResolution);
                resolutionInfo = new StreamInfo(r2, "", r2.isSame(selectedResolution));
                resolutionOptions.add(resolutionInfo);
            }

            if (!isInList && selectedResolution != null) {
                resolutionOptions.add(0, new StreamInfo(selectedResolution, "", true));
            }
        }

        return resolutionOptions;
    }

    // --- Utility ---
    private Pair<String, Integer> findSelectedIndex(ArrayList<StreamInfo> infos) {
        // Returns the name and position of the first checked entry. With a null list or no checked
        // entry it returns (null, 0), so callers get a null name and a position that refers to the
        // first option.
        if (infos != null)
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).isChecked()) return new Pair<>(infos.get(i).getName(), i);
            }
        return new Pair<>(null, 0);
    }

    private String[] getAudioHintLines(String input, int code) {
        return FfmpegCommandBuilder2.getInstance().getAudioCodecHints(getContext(), input, code);
    }

    /**
     * Expects at least two hint lines: the first follows "+", the second follows "-" after a blank
     * line. Both parts are always included, even when empty, unlike buildCodecHint.
     */
    private String buildHintText(String resName, int code) {
        String[] strings = getAudioHintLines(resName, code);
        return "+\t" + strings[0] + "\n\n-\t" + strings[1];
    }

    private void showRotationText(String g) {
        rotationSelector.setText(g);
    }

    private void setAudioCodecText(String audioCodecName) {
        audioCodecSelector.setText(audioCodecName);
    }

    private void setAudioCodec(String audioCodecName, int index) {
        // Index 0 parses the displayed name into a concrete codec, 1 selects the FAST marker, and
        // 2 or any other value selects RECOMMENDED; the name is shown exactly as given.
        selectedAudioCodec = index == 0 ?
                BaseCommandGenerator.parseAudioCodec(audioCodecName) :
                index == 1 ? Codec.FAST : Codec.RECOMMENDED;
        setAudioCodecText(audioCodecName);
    }

    private void showVideoCodecText(String codec) {
        videoCodecSelector.setText(codec);
        // Every video codec change passes through here, so quality availability and the mpeg1 fps
        // minimum are re-checked; selectedVideoCodec must already be updated before this call.
        updateQualityAvailability();
        enforceMpeg1Fps();
    }

    private void setVideoCodec(String name, int index) {
        // Same index scheme as setAudioCodec; the text update that follows also re-evaluates
        // quality availability.
        this.selectedVideoCodec = index == 0 ?
                BaseCommandGenerator.parseVideoCodec(name) :
                index == 1 ? Codec.FAST : Codec.RECOMMENDED;
        showVideoCodecText(name);
    }

    /**
     * Quality cannot be chosen for the h264 profiles, the h265/hevc variants, av1 and FAST, nor
     * for RECOMMENDED when the format's preferred codec is h264baseline. The flag only changes the
     * quality picker's behaviour and the tint; selectedVideoQuality is kept.
     */
    private void updateQualityAvailability() {
        // Codecs for which quality selection is unavailable
        boolean unavailable = selectedVideoCodec == Codec.h264baseline ||
                selectedVideoCodec == Codec.h264high ||
                selectedVideoCodec == Codec.h264main ||
                selectedVideoCodec == Codec.h264high_l4 ||
                (selectedVideoCodec == Codec.RECOMMENDED && preferredCodec() == Codec.h264baseline) ||
                selectedVideoCodec == Codec.h265 ||
                selectedVideoCodec == Codec.libx265 ||
                selectedVideoCodec == Codec.hevc ||
                selectedVideoCodec == Codec.av1 ||
                selectedVideoCodec == Codec.FAST;

        isQualityUnavailable = unavailable;
        tintHints(isQualityUnavailable);
    }

    private void showQualityText(String quality) {
        qualitySelector.setText(quality);
    }

    private void tintHints(boolean color) {
        // true draws the quality hint and selector, both their text and their compound drawables,
        // in gray; false draws them in white. SRC_IN recolors each drawable's visible pixels with
        // that color. The text colors are set before the try block, so a failure while tinting
        // drawables does not undo them.
        qualityHintView.setTextColor(color ? getResources().getColor(R.color.gray) : getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
        qualitySelector.setTextColor(color ? getResources().getColor(R.color.gray) : getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
        try {
            for (Drawable d : qualityHintView.getCompoundDrawables()) {
                if (d != null) {
                    d.setColorFilter(
                            new PorterDuffColorFilter(
                                    color ? getResources().getColor(R.color.gray) : getResources().getColor(com.arthenica.ffmpegkit.R.color.white),
                                    PorterDuff.Mode.SRC_IN));
                }
            }

            for (Drawable d : qualitySelector.getCompoundDrawables()) {
                if (d != null) {
                    d.setColorFilter(
                            new PorterDuffColorFilter(
                                    color ? getResources().getColor(R.color.gray) : getResources().getColor(com.arthenica.ffmpegkit.R.color.white),
                                    PorterDuff.Mode.SRC_IN));
                }
            }
        } catch (Exception e) {
        }
    }

    private ArrayList<StreamInfo> buildVideoCodecOptions(String format) {
        // Rebuilt on every call. Order: Recommended; then Fast, only when isPassthrough holds;
        // then, for a non-Original format, the preferred codec followed by the other codecs the
        // format supports. Checked flags compare codecName(selectedVideoCodec) with each label,
        // and Fast is also checked when no codec is selected.
        videoCodecOptions = new ArrayList<>();

        StreamInfo videoCodecInfo;
        videoCodecInfo = new StreamInfo(
                getString(R.string.codec_recommendation),
                "",
                "",
                selectedVideoCodec != null &&
                        textEquals(
                                codecName(selectedVideoCodec),
                                getString(R.string.codec_recommendation)
                        ),
                "",
                buildCodecHint("recommended", 2));
        videoCodecOptions.add(videoCodecInfo);
        if (isPassthrough()) {
            videoCodecInfo = new StreamInfo(
                    getString(R.string.fast_codec),
                    "",
                    "",
                    selectedVideoCodec == null ||
                            textEquals(
                                    codecName(selectedVideoCodec),
                                    getString(R.string.fast_codec)
                            ),
                    "",
                    buildCodecHint("fast", 1));
            videoCodecOptions.add(videoCodecInfo);
        }

        // For an "Original" format only Recommended and, under passthrough, Fast are offered.
        if (!textEquals(format, "Original")) {
            String codecSt = codecName(preferredCodec());
            // Format codecs are skipped when their name is contained in the preferred codec's
            // label plus " h264", or in the unsupported-codec string; this is substring matching.
            // Example: with the label "h264 (baseline)" the string is "h264 (baseline) h264", so a
            // value "h264" is skipped.
            String codecWithH264 = codecSt + " h264";
            String n2SkippedPart = FfmpegCommandBuilder2.getInstance().getUnsupportedCodecList();

            videoCodecInfo = new StreamInfo(
                    codecSt,
                    "",
                    "",
                    selectedVideoCodec != null &&
                            textEquals(
                                    codecName(selectedVideoCodec),
                                    codecSt
                            ),
                    "",
                    buildCodecHint(codecSt, 0));
            videoCodecOptions.add(videoCodecInfo);

            String[] modelSupportedValues = videoCodecsFor(format);
            if (modelSupportedValues != null)
                for (String value : modelSupportedValues) {
                    if (codecWithH264.contains(value) || n2SkippedPart.contains(value)) continue;
                    videoCodecOptions.add(new StreamInfo(
                            value,
                            "",
                            "",
                            this.selectedVideoCodec != null &&
                                    textEquals(
                                            codecName(selectedVideoCodec),
                                            value
                                    ),
                            "",
                            buildCodecHint(value, 0))
                    );
                }
        }

        return videoCodecOptions;
    }

    private ArrayList<StreamInfo> buildFlipOptions(){
        // Built once: the no-flip entry first without an icon, then horizontal and vertical with
        // their icons, paired by index across the two arrays. Labels are flip types with
        // underscores turned into spaces.
        if(flipOptions == null){
            flipOptions = new ArrayList<>();

            VideoFlip[] videoFilps = new VideoFlip[]{
                    VideoFlip.FLIP_HORIZONTAL,
                    VideoFlip.FLIP_VERTICAL
            };

            int[] filpImageIcons = new int[]{
                    R.drawable.flip_horizontal,
                    R.drawable.flip_vertical
            };

            StreamInfo info =  new StreamInfo(
                    VideoFlip.NO_FLIP.getFlipType().replaceAll("_", " "),
                    "",
                    "",
                    selectedFlip == null || selectedFlip == VideoFlip.NO_FLIP
            );
            flipOptions.add(info);

            for(int i = 0; i < videoFilps.length; i++){
                info = new StreamInfo(
                        videoFilps[i].getFlipType().replaceAll("_", " "),
                        "",
                        "",
                        selectedFlip == videoFilps[i]
                );
                info.setHaveImageIcon(true);
                info.setImageIconId(filpImageIcons[i]);
                flipOptions.add(info);
            }
        }
        return flipOptions;
    }

    private ArrayList<StreamInfo> buildQualityOptions() {
        // Built once with the values "1" to "5"; 1, 3 and 5 carry the high, medium and low hints,
        // while 2 and 4 have none. "3" is also checked when no quality is selected, which is how
        // restoreArguments gets its default.
        if (qualityOptions == null) {
            qualityOptions = new ArrayList<>();

            for (int i = 1; i <= 5; i++) {
                switch (i) {
                    case 1: // High Quality
                        qualityOptions.add(
                                new StreamInfo(
                                        String.valueOf(i),
                                        "",
                                        "",
                                        textEquals(
                                                selectedVideoQuality,
                                                String.valueOf(i)
                                        ),
                                        " ( " + getString(R.string.high_quality_hint) + " )"
                                )
                        );
                        break;
                    case 3: // Medium Quality
                        qualityOptions.add(
                                new StreamInfo(
                                        String.valueOf(i),
                                        "",
                                        "",
                                        selectedVideoQuality == null || textEquals(
                                                selectedVideoQuality,
                                                String.valueOf(i)
                                        ),
                                        " ( " + getString(R.string.medium_quality_hint) + " )"
                                )
                        );
                        break;
                    case 5: // Low Quality
                        qualityOptions.add(
                                new StreamInfo(
                                        String.valueOf(i),
                                        "",
                                        "",
                                        textEquals(
                                                selectedVideoQuality,
                                                String.valueOf(i)
                                        ),
                                        " ( " + getString(R.string.low_quality_hint) + " )"
                                )
                        );
                        break;
                    default:
                        qualityOptions.add(
                                new StreamInfo(
                                        String.valueOf(i),
                                        "",
                                        "",
                                        textEquals(
                                                selectedVideoQuality,
                                                String.valueOf(i)
                                        )
                                )
                        );
                        break;
                }
            }
        }
        return qualityOptions;
    }

    private ArrayList<StreamInfo> buildRotationOptions() {
        // Built once with 0, 90, -90 and 180 degrees, each paired by index with an image and a
        // direction hint; only -90 gets the anticlockwise hint. "0" is checked when no rotation is
        // selected.
        if (rotationOptions == null) {
            rotationOptions = new ArrayList<>();
            int[] roationArray = new int[]{0, 90, -90, 180};
            int[] rotationImages = new int[]{
                    R.drawable.lone_tree_0,
                    R.drawable.lone_tree_90,
                    R.drawable.lone_tree_n90,
                    R.drawable.lone_tree_180
            };
            String[] rotationHints = new String[]{
                    getString(R.string.clockwise_rotation),
                    getString(R.string.clockwise_rotation),
                    getString(R.string.anti_clockwise_rotation),
                    getString(R.string.clockwise_rotation)
            };
            StreamInfo rotationInfo;

            for (int i = 0; i < roationArray.length; i++) {
                rotationInfo = new StreamInfo(
                        String.valueOf(roationArray[i]),
                        "",
                        "",
                        (
                                selectedRotation == null && i == 0
                        ) ||
                                textEquals(
                                        selectedRotation,
                                        String.valueOf(roationArray[i])
                                ),
                        rotationHints[i]
                );
                rotationInfo.setHaveImageIcon(true);
                rotationInfo.setImageIconId(rotationImages[i]);
                rotationOptions.add(rotationInfo);
            }
        }
        return rotationOptions;
    }

    private void restoreCodecs() {
        // Called last in bindViews, after setFormat has already set both codecs, so each branch is
        // decided by whether the profile stored a codec: a stored label is parsed back, otherwise
        // the checked entry of a freshly built list is used.
        if (profile.getVideoCodec() == null || selectedVideoCodec == null) {
            buildVideoCodecOptions(selectedFormat);
            selectedVideoCodec = pickCodec(videoCodecOptions, true);
        }
        else {
            selectedVideoCodec = BaseCommandGenerator.parseVideoCodec(profile.getVideoCodec());
        }

        if (profile.getAudioCodec() == null || selectedAudioCodec == null) {
            buildAudioCodecOptions(selectedFormat);
            selectedAudioCodec = pickCodec(audioCodecOptions, false);
        }
        else {
            selectedAudioCodec = BaseCommandGenerator.parseAudioCodec(profile.getAudioCodec());
        }
        // Refreshing the text also re-runs quality availability and the mpeg1 fps check for the
        // restored codec.
        showVideoCodecText(codecName(selectedVideoCodec));
        setAudioCodecText(codecName(selectedAudioCodec));
    }

    /**
     * Takes the name of the first checked entry, parsed as a video or audio codec, or the first
     * entry's name when none is checked. options must be non-empty, which both codec builders
     * guarantee by always adding Recommended first.
     */
    private Codec pickCodec(ArrayList<StreamInfo> options, boolean isVideoCodec) {
        for (StreamInfo option : options) {
            if (option.isChecked() && isVideoCodec) return BaseCommandGenerator.parseVideoCodec(option.getName());
            if (option.isChecked() && !isVideoCodec) return BaseCommandGenerator.parseAudioCodec(option.getName());
        }

        String codecName = options.get(0).getName();
        return  isVideoCodec ? BaseCommandGenerator.parseVideoCodec(codecName) : BaseCommandGenerator.parseAudioCodec(codecName);
    }

    /**
     * Returns the checked entry's resolution, or the first entry's when none is checked; options
     * must be non-empty.
     */
    private Resolution2 pickResolution(ArrayList<StreamInfo> options) {
        for (StreamInfo option : options) {
            if (option.isChecked()) return option.getResolution();
        }
        return options.get(0).getResolution();
    }

    private void showFlipText(VideoFlip selectedFlip){
        flipSelector.setText(selectedFlip.getFlipType().replaceAll("_", " "));
    }

    private VideoFlip pickFlip(ArrayList<StreamInfo> videoFilpers){
        // Starts from the first entry so that an unchecked list yields it, then turns spaces back
        // into underscores for valueOf.
        String flip = videoFilpers.get(0).getName();
        for (StreamInfo option : videoFilpers) {
            if (option.isChecked()) {
                flip = option.getName();
                break;
            }
        }
        return VideoFlip.valueOf(flip.replaceAll(" ", "_"));
    }

    private void showFormatText(String g) {
        formatSelector.setText(g);
    }

    private void showFpsText(String fps) {
        fpsSelector.setText(fps);
    }

    /**
     * Maps codecs to the labels shown in the UI and stored in the profile by onDoneClicked;
     * restoreCodecs parses stored labels back through BaseCommandGenerator, so a label changed
     * here must still parse. A null codec gives null, and every other constant, FAST and
     * RECOMMENDED included, uses toString().
     */
    private String codecName(Codec codec) {
        if (codec == null)
            return null;
        switch (codec) {
            case mpeg1video:
                return "mpeg1";
            case mpeg2video:
                return "mpeg2";
            case libxvid:
                return "xvid";
            case libdivx:
                return "divx";
            case libx265:
                return "x265 (hevc)";
            case h264baseline:
                return "h264 (baseline)";
            case h264high:
                return "h264 (high)";
            case h264main:
                return "h264 (main)";
            case h264high_l4:
                return "h264 (high) level 4.2";
            default:
                return codec.toString();
        }
    }

    private void showResolutionText(Resolution2 resolution) {
        // resolution must be non-null; only its label is shown.
        resolutionSelector.setText(resolution.getLabel());
    }

    /**
     * May return null, which buildAudioCodecOptions treats as no extra codecs.
     */
    private String[] audioCodecsFor(String format) {
        return FfmpegCommandBuilder2.getInstance().getAudioCodecs(
                BaseCommandGenerator.parseVideoFormat(format)
        );
    }

    /**
     * May return null, which buildVideoCodecOptions treats as no extra codecs.
     */
    private String[] videoCodecsFor(String format) {
        return FfmpegCommandBuilder2.getInstance().getVideoCodecs(
                BaseCommandGenerator.parseVideoFormat(format)
        );
    }

    private String[] getVideoHintLines(String codecName, int i) {
        return FfmpegCommandBuilder2.getInstance().getVideoCodecHints(getContext(), codecName, i);
    }

    private String buildCodecHint(String codecName, int i) {
        String[] hints = getVideoHintLines(codecName, i);
        String f2pBt = "";
        // The first hint line follows "+", the second follows "-" after a blank line; an empty
        // line is left out, so a codec with no hints gets an empty string. Example: hints {"A",
        // ""} give "+\tA".
        if (!hints[0].equals("")) {
            f2pBt = f2pBt + "+\t" + hints[0];
        }
        if (!hints[1].equals("")) {
            f2pBt = f2pBt + "\n\n-\t" + hints[1];
        }
        return f2pBt;
    }

    private ArrayList<StreamInfo> buildAudioCodecOptions(String format) {
        // Rebuilt on every call. Unlike the video list, Fast is always present, so positions 0 and
        // 1 are always Recommended and Fast, matching mapCodecIndex for audio. Fast is also
        // checked when no audio codec is selected, and format must be non-null.
        audioCodecOptions = new ArrayList<>();

        StreamInfo audioCodecInfo;
        audioCodecInfo = new StreamInfo(
                getString(R.string.codec_recommendation),
                "",
                "",
                selectedAudioCodec != null &&
                        textEquals(
                                codecName(selectedAudioCodec),
                                getString(R.string.codec_recommendation)
                        ),
                "",
                buildHintText("recommended", 2)
        );
        audioCodecOptions.add(audioCodecInfo);
        audioCodecInfo = new StreamInfo(
                getString(R.string.fast_codec),
                "",
                "",
                selectedAudioCodec == null ||
                        textEquals(
                                codecName(selectedAudioCodec),
                                getString(R.string.fast_codec)
                        ),
                "",
                buildHintText("fast", 1)
        );
        audioCodecOptions.add(audioCodecInfo);

        // For an "Original" format only Recommended and Fast are offered.
        if (!format.equalsIgnoreCase("Original")) {
            String codecSt = codecName(defaultCodecFor());
            String codecShortName = FfmpegCommandBuilder2.getInstance().getUnsupportedCodecList();

            audioCodecOptions.add(new StreamInfo(
                    codecSt,
                    "",
                    "",
                    selectedAudioCodec != null
                            && textEquals(
                            codecName(selectedAudioCodec),
                            codecSt
                    ),
                    "",
                    buildHintText(codecSt, 0)
            ));

            String[] modelSupportedValues = this.audioCodecsFor(format);
            if (modelSupportedValues != null)
                for (String value : modelSupportedValues) {
                    // Skips codecs whose name is a substring of the default codec's label or of
                    // the unsupported-codec string, so the default entry added above does not
                    // appear twice.
                    if (codecSt.contains(value) || codecShortName.contains(value)) continue;
                    audioCodecOptions.add(new StreamInfo(
                            value,
                            "",
                            "",
                            selectedAudioCodec != null && textEquals(
                                    codecName(selectedAudioCodec),
                                    value
                            ),
                            "",
                            buildHintText(value, 0)
                    ));
                }
        }

        return audioCodecOptions;
    }
}
