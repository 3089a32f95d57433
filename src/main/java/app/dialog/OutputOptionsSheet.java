/*
 * Shows a bottom sheet where the user sets the output of a media job: the file name (or a name
 * prefix when several files are selected), a speed preset, whether to keep metadata, and whether
 * to start now or add to a queue. The arguments bundle decides which controls appear.
 * onViewCreated binds the views, wires the listeners and then resets the speed to default. Both
 * confirm buttons validate the name and check asynchronously whether the target file exists, then
 * pass every choice to the attached context's listener and dismiss. The fastest speed is gated: a
 * user who is not subscribed and not unlocked gets a purchase or rewarded-ad overlay, and its
 * callback unlocks and selects that speed.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.RewardedAdManager;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import ads.interstitial.RemoteConfigManager;
import ads.tracking.PrePurchasePromptAnalytics;
import app.util.AppUtils;
import app.util.FileUtils;
import selection.RewardCallback;

public class OutputOptionsSheet extends BottomSheetDialogFragment {
    /**
     * Keys of the arguments bundle that bindViews reads; the caller must store values under these
     * exact strings, or the defaults of Bundle's getters apply.
     */
    private static final String ARG_SELECTED_FORMAT = "SELECTED_FORMAT";
    private static final String ARG_SELECTED_FILE_COUNT = "SELECTED_FILE_COUNT";
    private static final String ARG_AUDIO_BIT_RATE = "CURRENT_AUDIO_BIT_RATE";
    private static final String ARG_ORIGINAL_FILE_NAME = "ORIGINAL_FILE_NAME";
    private static final String ARG_AUTO_GENERATED_FILE_NAME = "AUTO_GENERATED_FILE_NAME";
    private static final String ARG_SHOW_GENERATED_FILE_NAME = "CAN_SHOW_GENERATED_FILE_NAME";
    private static final String ARG_PROCESSOR_TYPE = "PROCESSOR_TYPE";
    private static final String ARG_SHOW_SPEED = "CAN_SHOW_SPEED_OPTION";
    private static final String ARG_KEEP_METADATA = "CAN_KEEP_METADATA";
    private final static String ARG_SHOW_HARDWARE_ENCODING = "CAN_SHOW_HARDWARE_ENCODING";
    private static final String ARG_IS_FASTEST_SPEED_UNLOCKED = "IS_FASTEST_SPEED_UNLOCKED";

    private ImageButton closeButton;
    private TextView fileNameTitle;
    private EditText fileNameEdit;
    private ProgressBar fileNameProgress;
    private CheckBox originalFileNameCheck;
    private CheckBox keepMetadataCheck;
    private RadioGroup speedRadioGroup;
    private RadioButton defaultSpeedRadio;
    private RadioButton fastSpeedRadio;
    private RadioButton fastestSpeedRadio;
    private TextView defaultHint;
    private TextView fastHint;
    private TextView fastestHint;
    private TextView fastestShortHint;
    private TextView fastestProBadge;
    private ImageView defaultHintIcon;
    private ImageView fastHintIcon;
    private ImageView fastestHintIcon;
    private Button startNowButton;
    private Button addToQueueButton;
    private ConstraintLayout purchasePromptContainer;
    private ConstraintLayout purchaseButtonLayout;
    private ConstraintLayout watchAdLayout;
    private TextView purchasePromptTitle;
    private ImageButton promptCloseButton;
    private TextView purchasePromptSubtitle;
    private TextView purchaseHint;
    private Group conversionSpeedGroup;
    private Group fastestSpeedGroup;

    /**
     * Remote-config variant of the purchase overlay: 3 picks the v3 container and any other value
     * picks v2. It is also passed to impression logging.
     */
    private int purchasePromptVariant;
    private OutputOptionsListener listener;
    private RewardedAdManager rewardedAdManager;

    /**
     * Set in onAttach, set again in onCreateView and cleared in onDestroyView; setFileNameEnabled,
     * the storage checks and submitFileName all read it.
     */
    private Context context;

    // Arguments
    private String selectedFormat;
    /**
     * A count above 1 switches the name field to prefix mode. A count of exactly 1 makes an
     * existing target file block submission.
     */
    private int selectedFileCount = 0;
    private String audioBitRate;
    private boolean canShowSpeedOption;
    private boolean canKeepMetadata;
    private boolean canShowGeneratedFileName;
    private boolean fastestSpeedUnlocked;
    private boolean canShowHardwareEncoding;
    /**
     * Preset string handed to the listener; only presetForIndex produces it, through the speed
     * selection methods and resetSpeedSelection.
     */
    private String speedPreset;
    private ProcessorsFactory.ProcessorType processorType;

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached. Any failure
     * is swallowed so that a missing keyboard never crashes the sheet.
     */
    private void focusAndShowKeyboard(View view) {
        try {
            view.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs bindViews to have run first, because every view field is null until then and each call
     * here would throw a NullPointerException.
     */
    private void bindListeners() {
        fileNameEdit.setOnTouchListener(this::onFileNameTouch);
        originalFileNameCheck.setOnCheckedChangeListener(this::onOriginalNameToggled);
        defaultSpeedRadio.setOnClickListener(this::onDefaultSpeedClicked);
        fastSpeedRadio.setOnClickListener(this::onFastSpeedClicked);
        fastestSpeedRadio.setOnClickListener(this::onFastestSpeedClicked);
        defaultHintIcon.setOnClickListener(this::toggleDefaultHint);
        fastHintIcon.setOnClickListener(this::toggleFastHint);
        fastestHintIcon.setOnClickListener(this::toggleFastestHint);
        startNowButton.setOnClickListener(this::onStartNowClicked);
        addToQueueButton.setOnClickListener(this::onAddToQueueClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Builds the full output path for the current name, cuts it off at the last dot to drop the
     * extension, and lets FileUtils resolve a name asynchronously.
     */
    private void showGeneratedFileName(String originalName) {
        String fullPath = FileUtils.buildOutputPath(processorType, originalName, selectedFormat);
        String baseName = fullPath.substring(0, fullPath.lastIndexOf("."));
        FileUtils.resolveOutputName(getContext(), baseName, selectedFormat, processorType,
                new FileUtils.NameCallback() {
                    @Override
                    public void onResult(boolean exist, String name, Throwable e) {
                        try {
                            // The name is filled in only when the callback reports exist and the
                            // field is still empty. bindViews sets the text before calling this,
                            // so the generated name only appears when the argument name was null
                            // or empty, and a typed name is never overwritten.
                            if (exist && fileNameEdit != null && fileNameEdit.getText().toString().isEmpty()) {
                                if (name != null) {
                                    fileNameEdit.setTextColor(getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
                                    fileNameEdit.setText(name);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Touching the field while "use original name" is checked unchecks it. setChecked fires
     * onOriginalNameToggled, which re-enables the field too. Returning false lets the EditText
     * still handle the touch for the cursor and the keyboard.
     */
    private boolean onFileNameTouch(View view, MotionEvent motionEvent) {
        if (originalFileNameCheck != null && originalFileNameCheck.isChecked()) {
            setFileNameEnabled(true);
            originalFileNameCheck.setChecked(false);
        }
        return false;
    }

    /**
     * When checked the name is grayed and loses focus; when unchecked the text turns white again.
     */
    private void onOriginalNameToggled(CompoundButton view, boolean isChecked) {
        setFileNameEnabled(!isChecked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onDefaultSpeedClicked(View view) {
        selectDefaultSpeed();
    }

    private void onFastSpeedClicked(View view) {
        selectFastSpeed();
    }

    private void onFastestSpeedClicked(View view) {
        requestFastestSpeedUnlock();
    }


    /**
     * Flips between GONE and VISIBLE; an INVISIBLE hint counts as not gone, so it becomes GONE.
     */
    private void toggleDefaultHint(View view) {
        int visibility = defaultHint.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
        defaultHint.setVisibility(visibility);
    }

    private void toggleFastHint(View view) {
        int visibility = fastHint.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
        fastHint.setVisibility(visibility);
    }

    private void toggleFastestHint(View view) {
        int visibility = fastestHint.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
        fastestHint.setVisibility(visibility);
    }

    /**
     * Storage permission is checked only when there is no tree access. The true flag travels
     * through validateAndSubmit and submitFileName and reaches the listener as isStartNow.
     */
    private void onStartNowClicked(View view) {
        if (!FileUtils.hasTreeAccess(context)) {
            if (!FileUtils.checkPermission(false, selectedFormat)) {
                AppUtils.showStorageWarning(getActivity());
                return;
            }
        }
        validateAndSubmit(true, originalFileNameCheck.isChecked(), listener);
    }

    /**
     * For the video cutter, bindViews labels this button Cancel, so it only dismisses. Otherwise
     * it applies the same permission gate as start now and submits with startNow false; both
     * submitting branches make the same call.
     */
    private void onAddToQueueClicked(View view) {
        if (processorType == ProcessorsFactory.ProcessorType.VIDEO_CUTTER) {
            dismiss();
        } else if (!FileUtils.hasTreeAccess(context)) {
            if (!FileUtils.checkPermission(false, selectedFormat)) {
                AppUtils.showStorageWarning(getActivity());
                return;
            }
            validateAndSubmit(false, originalFileNameCheck.isChecked(), listener);
        } else {
            validateAndSubmit(false, originalFileNameCheck.isChecked(), listener);
        }
    }

    /**
     * Hides the overlay and opens the purchase screen with mode 1 when a free trial applies and 2
     * otherwise. getContext must be an AppCompatActivity or the cast throws.
     */
    private void onPurchaseClicked(String source, boolean hasFreeTrial, String engagePlace, View v) {
        PrePurchasePromptAnalytics.getInstance()
                .logEngagement(getContext(), "purchase_button_clicked");
        purchasePromptContainer.setVisibility(View.GONE);
        AppUtils.showPurchase((AppCompatActivity) getContext(), source, hasFreeTrial ? 1 : 2);
        AppUtils.logPurchaseDialogEvent(getContext(), engagePlace, true);
    }

    /**
     * Hides the overlay before handing control to the callback, which in requestFastestSpeedUnlock
     * registers the unlock and loads the ad.
     */
    private void onWatchAdClicked(RewardCallback callback, View v) {
        PrePurchasePromptAnalytics.getInstance().logEngagement(getContext(), "watch_ad_clicked");
        purchasePromptContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.onWatchAd();
        }
    }

    /**
     * Fires when the dimmed container itself is tapped. It logs the same event as the close button
     * and also ends in onCancel.
     */
    private void onPromptCancelClicked(RewardCallback callback, View v) {
        PrePurchasePromptAnalytics.getInstance()
                .logEngagement(getContext(), "cancel_button_clicked");
        purchasePromptContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Same effect as tapping the container; it exists because the close button is optional in the
     * overlay layouts.
     */
    private void onPromptCloseClicked(RewardCallback callback, View v) {
        PrePurchasePromptAnalytics.getInstance()
                .logEngagement(getContext(), "cancel_button_clicked");
        purchasePromptContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Rejects an empty name, or a name containing any of / \ ? * " :; for example, "my:clip" sets
     * the invalid-name error and returns. A name that passes is sanitized only to build the path,
     * the spinner is shown and the existence check runs asynchronously. The raw name goes to
     * submitFileName, which sanitizes it again.
     */
    private void validateAndSubmit(boolean startNow, boolean useOriginalName,
                                   OutputOptionsListener listener) {
        String fileName = fileNameEdit.getText().toString();
        if (fileName.length() == 0) {
            try {
                fileNameEdit.setError(getResources().getString(R.string.file_name_empty));
                fileNameEdit.requestFocus();
                return;
            } catch (SecurityException ignored) {
                return;
            }
        }
        if (fileName.contains("/") || fileName.contains("\\") || fileName.contains("?")
                || fileName.contains("*") || fileName.contains("\"") || fileName.contains(":")) {
            try {
                fileNameEdit.setError(getResources().getString(R.string.invalid_file_name));
                fileNameEdit.requestFocus();
                return;
            } catch (SecurityException ignored) {
                return;
            }
        }

        String fullPath = FileUtils.buildOutputPath(processorType,
                AppUtils.sanitizeFileName(fileName), selectedFormat);
        if (fileNameProgress != null) {
            fileNameProgress.setVisibility(View.VISIBLE);
        }
        FileUtils.checkFileExists(context, fullPath, false,
                fileExist -> submitFileName(fileName, listener, useOriginalName, startNow, fileExist));
    }

    /**
     * Runs from the existence callback, so canShowDialog is checked before any view is touched.
     * The replace parameter carries the startNow flag and is passed in the isStartNow slot.
     */
    private void submitFileName(String fileName, OutputOptionsListener listener,
                                boolean originalFileName, boolean replace, boolean fileExist) {
        if (!AppUtils.canShowDialog(context, OutputOptionsSheet.this)) {
            return;
        }
        if (fileNameProgress != null) {
            fileNameProgress.setVisibility(View.GONE);
        }

        // An existing file blocks only a single-file job; for several files the name is a prefix,
        // so the check is ignored.
        if (fileExist && selectedFileCount == 1) {
            try {
                fileNameEdit.setError(getResources().getString(R.string.file_name_exist_msg));
                fileNameEdit.requestFocus();
            } catch (SecurityException ignored) {
            }
            return;
        }

        // Sanitizing repeats the step that validateAndSubmit used for the path, so the name sent
        // to the listener matches the path that was checked.
        fileName = AppUtils.sanitizeFileName(fileName);

        AppUtils.hideKeyboard((Activity) context, fileNameEdit.getWindowToken());
        // isMaxSpeedMode comes from the fastest radio's checked state, because the fast and
        // fastest options share the same preset string.
        listener.onOutputOptionsConfirmed(speedPreset, audioBitRate, fileName, originalFileName,
                replace, keepMetadataCheck != null && keepMetadataCheck.isChecked(),
                fastestSpeedRadio != null && fastestSpeedRadio.isChecked());
        dismiss();
    }

    /**
     * presetForIndex(1) gives "medium" for the converter, "default" for the cutter and "veryfast"
     * for other types. The metadata checkbox is shown again because selectFastestSpeed hides it.
     */
    private void selectDefaultSpeed() {
        defaultSpeedRadio.setChecked(true);
        fastSpeedRadio.setChecked(false);
        fastestSpeedRadio.setChecked(false);
        if (processorType == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER && canKeepMetadata) {
            keepMetadataCheck.setVisibility(View.VISIBLE);
        }
        speedPreset = presetForIndex(1);
        defaultHint.setVisibility(View.VISIBLE);
        fastHint.setVisibility(View.GONE);
        fastestHint.setVisibility(View.GONE);
    }

    /**
     * presetForIndex(0) gives "ultrafast" for the converter and for other types, and "turbo" for
     * the cutter. The warning text depends on whether the cutter is active.
     */
    private void selectFastSpeed() {
        defaultSpeedRadio.setChecked(false);
        fastSpeedRadio.setChecked(true);
        fastestSpeedRadio.setChecked(false);
        if (processorType == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER && canKeepMetadata) {
            keepMetadataCheck.setVisibility(View.VISIBLE);
        }
        speedPreset = presetForIndex(0);

        if (processorType == ProcessorsFactory.ProcessorType.VIDEO_CUTTER) {
            fastHint.setText(getString(R.string.video_cutter_speed_increase_issue));
        } else fastHint.setText(getString(R.string.speed_increase_warning));

        defaultHint.setVisibility(View.GONE);
        fastHint.setVisibility(View.VISIBLE);
        fastestHint.setVisibility(View.GONE);
    }

    /**
     * A subscriber or an already unlocked user goes straight to fastest. Anyone else is moved back
     * to default at once, so fastest is not left checked while the overlay shows. The unlock
     * happens only in onWatchAd.
     */
    private void requestFastestSpeedUnlock() {
        if (User.Companion.getType() != User.Type.SUBSCRIBED && !fastestSpeedUnlocked) {
            selectDefaultSpeed();
            boolean canRewardedFeature = RemoteConfigManager.getInstance()
                    .getCanRewardedFeature(getContext());
            showPurchasePrompt(canRewardedFeature,
                    "",
                    "",
                    "hardware_encoding",
                    new RewardCallback() {
                        @Override
                        public void onCancel() {
                            // user rejected watching rewarded ad as well as purchase
                        }

                        @Override
                        public void onWatchAd() {
                            // The unlock is registered as the manager's pending action before
                            // loading starts, so it is in place whenever the reward arrives.
                            rewardedAdManager.setPendingAction(new Runnable() {
                                @Override
                                public void run() {
                                    fastestSpeedUnlocked = true;
                                    fastestProBadge.setVisibility(View.GONE);
                                    selectFastestSpeed();
                                    if (listener != null) {
                                        listener.onAdRewardGranted();
                                    }
                                }
                            });
                            // No ad is loaded once the fragment is removed, detached or past
                            // saving its state, since requireContext and the view updates would
                            // then be unsafe.
                            if (!isAdded() || isStateSaved() || isRemoving() || isDetached()) {
                                return;
                            }
                            // When remote config disallows ads for this feature, the user is
                            // unlocked at once with the same steps as the pending action,
                            // including notifying the listener.
                            if (RemoteConfigManager.getInstance().getCanShowAdForMediaApi(requireContext())) {
                                rewardedAdManager.loadRewardedAd(requireContext());
                            } else {
                                fastestSpeedUnlocked = true;
                                fastestProBadge.setVisibility(View.GONE);
                                selectFastestSpeed();
                                if (listener != null) {
                                    listener.onAdRewardGranted();
                                }
                            }
                        }
                    });
        } else {
            selectFastestSpeed();
        }
    }

    /**
     * Uses the same preset as fast (index 0); the listener tells them apart only through
     * isMaxSpeedMode. The metadata checkbox is hidden for this mode.
     */
    private void selectFastestSpeed() {
        defaultSpeedRadio.setChecked(false);
        fastSpeedRadio.setChecked(false);
        fastestSpeedRadio.setChecked(true);
        keepMetadataCheck.setVisibility(View.GONE);
        speedPreset = presetForIndex(0);
        defaultHint.setVisibility(View.GONE);
        fastHint.setVisibility(View.GONE);
        fastestHint.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a speed index to an encoder preset per processor type. The cutter gets "turbo" for 0
     * and "default" otherwise. The converter gets presets[0] "ultrafast" for 0, presets[4]
     * "medium" for 1 and "default" otherwise. Other types index the array directly, so the index
     * must be 0 to 7; this class only passes 0 or 1.
     */
    private String presetForIndex(int index) {
        String[] presets = new String[]{
                "ultrafast",
                "veryfast",
                "fast",
                "faster",
                "medium",
                "slow",
                "slower",
                "veryslow"
        };
        if (processorType == ProcessorsFactory.ProcessorType.VIDEO_CUTTER) {
            return index == 0 ? "turbo" : "default";
        }
        if (processorType == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER) {
            switch (index) {
                case 0:
                    return presets[0];
                case 1:
                    return presets[4];
                default:
                    return "default";
            }
        }
        return presets[index];
    }

    /**
     * Looks up the views, picks the overlay variant, reads the arguments and then configures the
     * controls. Steps after reading the arguments depend on processorType, which stays null
     * without a bundle, so the non-cutter labels are used then.
     */
    private void bindViews(@NonNull View rootView) {
        closeButton = rootView.findViewById(R.id.ib_close);
        fileNameTitle = rootView.findViewById(R.id.tv_file_name);
        fileNameEdit = rootView.findViewById(R.id.et_file_name);
        fileNameProgress = rootView.findViewById(R.id.pb_file_name);
        originalFileNameCheck = rootView.findViewById(R.id.cb_original_file_name);
        keepMetadataCheck = rootView.findViewById(R.id.cb_keep_metadata);
        speedRadioGroup = rootView.findViewById(R.id.rg_conversion_speed);
        defaultSpeedRadio = rootView.findViewById(R.id.rb_default);
        fastSpeedRadio = rootView.findViewById(R.id.rb_fast);
        fastestSpeedRadio = rootView.findViewById(R.id.rb_fastest);
        defaultHint = rootView.findViewById(R.id.tv_default_hint);
        fastHint = rootView.findViewById(R.id.tv_fast_hint);
        fastestHint = rootView.findViewById(R.id.tv_fastest_hint);
        fastestShortHint = rootView.findViewById(R.id.tv_fastest_short_hint);
        fastestProBadge = rootView.findViewById(R.id.tv_fastest_pro);
        defaultHintIcon = rootView.findViewById(R.id.iv_default_hint);
        fastHintIcon = rootView.findViewById(R.id.iv_fast);
        fastestHintIcon = rootView.findViewById(R.id.iv_fastest_hint);
        startNowButton = rootView.findViewById(R.id.btn_start_now);
        addToQueueButton = rootView.findViewById(R.id.btn_add_to_queue);
        conversionSpeedGroup = rootView.findViewById(R.id.grp_conversion_speed);
        fastestSpeedGroup = rootView.findViewById(R.id.grp_fastest_speed);
        purchasePromptVariant = RemoteConfigManager.getInstance().getPrePurchasePromptVariant(context);
        int purchasePromptContainerId = purchasePromptVariant == 3
                ? R.id.purchase_prompt_container_v3 : R.id.purchase_prompt_container_v2;
        purchasePromptContainer = rootView.findViewById(purchasePromptContainerId);
        bindPurchasePrompt(purchasePromptContainer);
        startNowButton.setSelected(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedFormat = bundle.getString(ARG_SELECTED_FORMAT);
            selectedFileCount = bundle.getInt(ARG_SELECTED_FILE_COUNT);
            // getInt returns 0 for a missing key, so a missing bit rate becomes "0" rather than
            // null.
            audioBitRate = String.valueOf(bundle.getInt(ARG_AUDIO_BIT_RATE));
            canShowSpeedOption = bundle.getBoolean(ARG_SHOW_SPEED);
            canKeepMetadata = bundle.getBoolean(ARG_KEEP_METADATA);
            canShowGeneratedFileName = bundle.getBoolean(ARG_SHOW_GENERATED_FILE_NAME);
            canShowHardwareEncoding = bundle.getBoolean(ARG_SHOW_HARDWARE_ENCODING, false);
            fastestSpeedUnlocked = bundle.getBoolean(ARG_IS_FASTEST_SPEED_UNLOCKED, false);
            processorType = (ProcessorsFactory.ProcessorType) bundle.getSerializable(ARG_PROCESSOR_TYPE);

            String fileName;
            if (selectedFileCount > 1) {
                originalFileNameCheck.setVisibility(View.VISIBLE);
                originalFileNameCheck.setChecked(true);
                fileNameTitle.setText(R.string.set_prefix_name);
                setFileNameEnabled(false);
                fileName = bundle.getString(ARG_AUTO_GENERATED_FILE_NAME);
            } else {
                originalFileNameCheck.setVisibility(View.GONE);
                fileNameTitle.setText(R.string.output_file_name);
                fileName = bundle.getString(ARG_ORIGINAL_FILE_NAME);
            }
            fileNameEdit.setText(fileName);
            if (canShowGeneratedFileName) {
                showGeneratedFileName(fileName);
            }
        }

        if (processorType == ProcessorsFactory.ProcessorType.VIDEO_CUTTER) {
            addToQueueButton.setText(getString(R.string.cancel));
            startNowButton.setText(getString(R.string.ok));
        } else {
            addToQueueButton.setText(getString(R.string.add_to_queue));
            startNowButton.setText(getString(R.string.start_now));
        }

        if (processorType == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER && canKeepMetadata) {
            keepMetadataCheck.setVisibility(View.VISIBLE);
            keepMetadataCheck.setChecked(true);
        }

        // When hardware encoding is not offered, the fastest row and both of its hints are hidden.
        if (canShowHardwareEncoding) {
            fastestShortHint.setVisibility(View.VISIBLE);
            fastestSpeedGroup.setVisibility(View.VISIBLE);
        } else {
            fastestHint.setVisibility(View.GONE);
            fastestShortHint.setVisibility(View.GONE);
            fastestSpeedGroup.setVisibility(View.GONE);
        }

        // Without speed options the preset is fixed to index 1 and the keyboard opens on the name,
        // since the name is the only input left.
        if (!canShowSpeedOption) {
            speedPreset = presetForIndex(1);
            conversionSpeedGroup.setVisibility(View.GONE);
            focusAndShowKeyboard(fileNameEdit);
        }

        // The pro badge appears only when the fastest option is visible and still locked.
        if (!fastestSpeedUnlocked && canShowHardwareEncoding) {
            fastestProBadge.setVisibility(View.VISIBLE);
        } else {
            fastestProBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Called at the end of onViewCreated and open to outside callers once the views are bound.
     * selectDefaultSpeed shows the default hint, and the next step hides it again so the sheet
     * opens with no hint expanded. It can also show the metadata checkbox for the converter.
     */
    public void resetSpeedSelection() {
        speedRadioGroup.check(R.id.rb_default);
        defaultSpeedRadio.setChecked(true);
        fastSpeedRadio.setChecked(false);
        fastestSpeedRadio.setChecked(false);

        selectDefaultSpeed();

        defaultHint.setVisibility(View.GONE);

        speedPreset = presetForIndex(1);
    }

    /**
     * If the context does not implement OutputOptionsListener, the ClassCastException is printed
     * and listener stays null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            listener = (OutputOptionsListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rewarded-ad manager lives from onCreate to onDestroy and receives this fragment in two
     * roles; detach in onDestroy ends that link.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.EditMetadataBottomSheet);
        rewardedAdManager = new RewardedAdManager();
        rewardedAdManager.attach(requireContext(), this, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The context is reassigned here because onDestroyView clears it, while onAttach may not
        // run again.
        View v = inflater.inflate(R.layout.dialog_video_controller_layout, container, false);
        context = getContext();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rewardedAdManager.detach(this);
    }

    @Override
    public void onDestroyView() {
        // Drops the references held for the view's lifetime; context returns in onCreateView but
        // listener only in onAttach.
        super.onDestroyView();
        listener = null;
        context = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The unlock flag is saved so that a recreated sheet keeps a rewarded unlock.
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_FASTEST_SPEED_UNLOCKED, fastestSpeedUnlocked);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
        resetSpeedSelection();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            fastestSpeedUnlocked = savedInstanceState.getBoolean(STATE_FASTEST_SPEED_UNLOCKED);
        }
    }

    /**
     * Key for saved state, separate from the argument key that carries the initial unlock value.
     */
    private static final String STATE_FASTEST_SPEED_UNLOCKED = "isFastestSpeedUnlocked";

    /**
     * The attached context must implement this. isStartNow is true from the start-now button and
     * false from the queue button. onAdRewardGranted fires after the fastest speed is unlocked
     * through an ad, or directly when ads are disabled.
     */
    public interface OutputOptionsListener {
        void onOutputOptionsConfirmed(String speedPreset,
                                      String audioBitRate,
                                      String fileName,
                                      boolean isOriginalFileName,
                                      boolean isStartNow,
                                      boolean isKeepMetadata,
                                      boolean isMaxSpeedMode);

        void onAdRewardGranted();
    }

    /**
     * Only recolors the text and drops focus; the field stays editable, which is why
     * onFileNameTouch can reactivate it on touch.
     */
    private void setFileNameEnabled(boolean enabled) {
        if (fileNameEdit != null) {
            fileNameEdit.setTextColor(context
                    .getResources()
                    .getColor(enabled ? com.arthenica.ffmpegkit.R.color.white : R.color.gray));
        }
        if (fileNameEdit != null && !enabled) {
            fileNameEdit.clearFocus();
        }
    }

    /**
     * Looks up the controls inside whichever overlay container bindViews chose; any id missing
     * from that layout leaves its field null.
     */
    void bindPurchasePrompt(View view) {
        purchaseButtonLayout = view.findViewById(R.id.btn_purchase);
        watchAdLayout = view.findViewById(R.id.btn_watch_ad);
        purchasePromptTitle = view.findViewById(R.id.tv_purchase_prompt_title);
        promptCloseButton = view.findViewById(R.id.ib_close_btn);
        purchasePromptSubtitle = view.findViewById(R.id.tv_purchase_prompt_subtitle);
        purchaseHint = view.findViewById(R.id.tv_purchase_hint);
    }

    /**
     * The impression is logged before the null check, so it is counted even when the layout lacks
     * the required views. The click listeners are rebound on each call and capture the latest
     * callback. The last string is the analytics source and purchase source, and the second string
     * is the engage place logged when the overlay opens and when purchase is tapped.
     */
    private void showPurchasePrompt(boolean canShowWatchAd, String premiumFeature, String hardwareAccelerationPurchaseWarningLaunch, String premiumFeatureSkipAnalyticsEvent,
                                    RewardCallback rewardCallback) {
        boolean hasFreeTrial = AppUtils.isAutoCheckEnabled(getContext());
        PrePurchasePromptAnalytics.getInstance()
                .logImpression(getContext(), premiumFeatureSkipAnalyticsEvent, purchasePromptVariant);
        if (purchasePromptContainer == null
                || purchaseHint == null
                || watchAdLayout == null
                || purchaseButtonLayout == null
        ) return;
        purchaseHint.setText(getString(
                hasFreeTrial
                        ? R.string.free_trial
                        : R.string.purchase));
        if (purchasePromptTitle != null) {
            purchasePromptTitle.setVisibility(View.GONE);
        }
        if (purchasePromptSubtitle != null) {
            purchasePromptSubtitle.setVisibility(View.GONE);
        }
        // The watch-ad button appears only when remote config allows a rewarded unlock.
        if (canShowWatchAd) {
            watchAdLayout.setVisibility(View.VISIBLE);
        } else {
            watchAdLayout.setVisibility(View.GONE);
        }
        purchaseButtonLayout.setOnClickListener(
                v -> onPurchaseClicked(premiumFeatureSkipAnalyticsEvent, hasFreeTrial, hardwareAccelerationPurchaseWarningLaunch, v));
        watchAdLayout.setOnClickListener(v -> onWatchAdClicked(rewardCallback, v));
        purchasePromptContainer.setOnClickListener(v -> onPromptCancelClicked(rewardCallback, v));
        if (promptCloseButton != null) {
            promptCloseButton.setOnClickListener(v -> onPromptCloseClicked(rewardCallback, v));
        }
        // The overlay is made visible before the slide-up animation starts so the animation has a
        // visible view to move.
        Animation animation = AnimationUtils
                .loadAnimation(getContext(), R.anim.slide_up_slow);
        purchasePromptContainer.setVisibility(View.VISIBLE);
        purchasePromptContainer.startAnimation(animation);
        AppUtils.logPurchaseDialogEvent(getContext(), hardwareAccelerationPurchaseWarningLaunch, false);
    }
}
