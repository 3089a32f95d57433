/*
 * Shows a dialog that asks for an output file name, lets the user pick a merging speed and an
 * output location, and reports the choice as an InputDialogDismissedEvent on the default EventBus.
 * newInstance packs every setting into the fragment arguments. onCreateDialog reads them back,
 * binds views, restores the storage choice from AppPreferences and then wires the listeners.
 * Positive and negative clicks must pass validateInput before the dialog dismisses and posts;
 * neutral skips validation and posts a null name. The storage radio pair follows a saved
 * last-location preference that is re-read on each onStart, and the fragment is on the bus only
 * between onStart and onStop.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.inputDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatButton;

import ads.tracking.ProcessAnalytics;

import base.BaseDialog;

import app.dialog.DialogTagResolver;

import app.media.OutputFileNames;

import app.merger.util.MergerUtils;

import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.promptdialog.PromptDialogDismissedEvent;
import com.draranor.video_isfresh27.R;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

public class InputDialogFragment extends BaseDialog {
    /**
     * Argument keys written by newInstance and read in onCreateDialog and
     * selectInitialSpeedOption; renaming one means changing both sides.
     */
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_INPUT_TEXT = "ARG_INPUT_TEXT";
    private static final String ARG_EXTENSION = "ARG_EXTENSION";
    private static final String ARG_POSITIVE_BUTTON_CAPTION = "ARG_POSITIVE_BUTTON_CAPTION";
    private static final String ARG_NEGATIVE_BUTTON_CAPTION = "ARG_NEGATIVE_BUTTON_CAPTION";
    private static final String ARG_NEUTRAL_BUTTON_CAPTION = "ARG_NEUTRAL_BUTTON_CAPTION";
    private static final String ARG_IS_FOR_BATCH = "ARG_IS_FOR_BATCH";
    private static final String ARG_IS_ENABLE_FAST_OPTION_OF_MERGING_SPEED = "ARG_IS_ENABLE_FAST_OPTION_OF_MERGING_SPEED";
    private static final String ARG_IS_ENABLE_MERGING_SPEED_OPTIONS = "ARG_IS_ENABLE_MERGING_SPEED_OPTIONS";
    private static final String ARG_INITIALLY_SELECTED_SPEED_OPTIONS = "ARG_INITIALLY_SELECTED_SPEED_OPTIONS";
    private TextView titleView, betaView;
    private RadioButton internalStorageRadio, sdCardRadio;
    private TextView internalStoragePath, externalStoragePath;
    private EditText inputField;
    private AppCompatButton positiveButton;
    private AppCompatButton negativeButton;
    private AppCompatButton neutralButton;
    private AppCompatCheckBox originalNameCheckBox;
    private TextView tvMergingOptions;
    private RadioButton defaultOptionRadio;
    private RadioButton fastOptionRadio;
    private TextView defaultOptionHint;
    private TextView fastOptionHint;
    private TextView fastOptionSizeHint;
    private TextView fastOptionSpeedHint;
    private ImageView defaultOptionInfoIcon;
    private ImageView fastOptionInfoIcon;
    private ImageView changeLocationButton;
    private LinearLayout mergingOptionsLayout;
    private LinearLayout defaultOptionLayout;
    private LinearLayout fastOptionLayout;
    private LinearLayout fastOptionHintLayout;
    /**
     * Passed to OutputFileNames.buildFilePath when checking whether a single output file already
     * exists.
     */
    private String extension;
    /**
     * Boxed flags that stay null until onCreateDialog reads the arguments. The listeners that read
     * fastOptionEnabled are installed only after it is set.
     */
    private Boolean isForBatch;
    private Boolean speedOptionsEnabled;
    private Boolean fastOptionEnabled;
    /**
     * Saved in onAttach and used by updateFastOptionHint and by the analytics call in
     * onPositiveClicked.
     */
    private Context context;
    protected EventBus eventBus;
    /**
     * Supplies the tag stamped into each posted event, so subscribers can tell which dialog
     * closed.
     */
    protected DialogTagResolver tagGenerator;

    /**
     * On failure, sets an error on the field and returns false. A name is rejected if it is empty
     * or contains any of / \ ? * " :, so "clip:1" fails at the colon check and "clip_1" passes
     * this step.
     */
    private boolean validateInput() {
        String inputText = this.inputField.getText().toString();
        if (inputText.isEmpty() || inputText.contains("/") || inputText.contains("\\") || inputText.contains("?") || inputText.contains("*") || inputText.contains("\"") || inputText.contains(":")) {
            this.inputField.setError(requireActivity().getString(R.string.invalid_file_name));
            return false;
        }
        // Boolean.FALSE.equals is false for a null flag as well, so the existence check runs only
        // when the flag was explicitly false. Batch runs skip it.
        if (Boolean.FALSE.equals(this.isForBatch)) {
            // not for batch
            String filePath = OutputFileNames.buildFilePath(inputText, this.extension);
            File file = new File(filePath);
            if (file.exists()) {
                inputField.setError(getString(R.string.file_already_exists));
                return false;
            }
        }
        return true;
    }

    /**
     * Changes only appearance and clickability. The checked state is left to deselectFastOption
     * and selectSpeedOption.
     */
    private void disableFastOption() {
        this.fastOptionRadio.setBackground(null);
        this.fastOptionRadio.setClickable(false);
        this.fastOptionRadio.setTextColor(getResources().getColor(R.color.darker_gray));
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.darker_gray));
        this.fastOptionRadio.setButtonTintList(colorStateList);
        this.fastOptionSpeedHint.setTextColor(getResources().getColor(R.color.darker_gray));
        this.fastOptionSizeHint.setTextColor(getResources().getColor(R.color.darker_gray));
    }

    /**
     * Called by the fast-option handlers when fast merging is disabled. Passing false makes
     * updateFastOptionHint show the text about matching inputs, and it also toggles the hint's
     * visibility.
     */
    private void deselectFastOption() {
        this.fastOptionRadio.setChecked(false);
        updateFastOptionHint(false);
    }

    /**
     * Any state where the internal radio is unchecked maps to CUSTOM_STORAGE.
     */
    private InputDialogDismissedEvent.StorageType getSelectedStorageType() {
        if (this.internalStorageRadio.isChecked()) {
            return InputDialogDismissedEvent.StorageType.INTERNAL_STORAGE;
        } else {
            return InputDialogDismissedEvent.StorageType.CUSTOM_STORAGE;
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the dialog's content; every
     * later method assumes these fields are set.
     */
    private void bindViews(Dialog dialog) {
        this.titleView = dialog.findViewById(R.id.tv_title);
        this.inputField = dialog.findViewById(R.id.et_input_field);
        this.positiveButton = dialog.findViewById(R.id.btn_positive);
        this.negativeButton = dialog.findViewById(R.id.btn_negative);
        this.neutralButton = dialog.findViewById(R.id.btn_neutral);
        this.originalNameCheckBox = dialog.findViewById(R.id.cb_original_file_name);
        this.tvMergingOptions = dialog.findViewById(R.id.tv_merging_options);
        this.mergingOptionsLayout = dialog.findViewById(R.id.ll_merging_options);
        this.defaultOptionRadio = dialog.findViewById(R.id.rb_default_option);
        this.fastOptionRadio = dialog.findViewById(R.id.rb_fast_option);
        this.defaultOptionHint = dialog.findViewById(R.id.tv_default_option_hint_text);
        this.fastOptionHint = dialog.findViewById(R.id.fast_option_hint_text);
        this.defaultOptionInfoIcon = dialog.findViewById(R.id.iv_info_of_default_option);
        this.fastOptionInfoIcon = dialog.findViewById(R.id.iv_info_of_fast_option);
        this.changeLocationButton = dialog.findViewById(R.id.change_loc_btn);
        this.internalStorageRadio = dialog.findViewById(R.id.rb_internal_storage);
        this.sdCardRadio = dialog.findViewById(R.id.rb_sd_card);
        this.internalStoragePath = dialog.findViewById(R.id.internal_storage_absolute_path);
        this.externalStoragePath = dialog.findViewById(R.id.external_storage_absolute_path);
        this.fastOptionLayout = dialog.findViewById(R.id.fast_option_merging_speed);
        this.defaultOptionLayout = dialog.findViewById(R.id.ll_default_option);
        this.fastOptionHintLayout = dialog.findViewById(R.id.ll_fast_option_hint);
        this.betaView = dialog.findViewById(R.id.tv_beta);
        this.fastOptionSizeHint = dialog.findViewById(R.id.fast_option_size_hint);
        this.fastOptionSpeedHint = dialog.findViewById(R.id.fast_option_speed_hint);
    }


    /**
     * Puts every setting in the arguments Bundle, so the values survive the framework recreating
     * the fragment. A null negative caption hides that button. initiallySelectedSpeedOption is
     * compared with the fast radio's label.
     */
    public static InputDialogFragment newInstance(boolean isForBatch, String title,
                                                  String inputText, String extension,
                                                  String positiveButtonCaption,
                                                  String negativeButtonCaption, String neutralButtonCaption,
                                                  boolean isEnableFastOptionOfMergingSpeed,
                                                  boolean isEnableMergingSpeedOptions, String initiallySelectedSpeedOption) {
        InputDialogFragment inputDialogFragment = new InputDialogFragment();
        Bundle arguments = new Bundle(4);
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_INPUT_TEXT, inputText);
        arguments.putString(ARG_EXTENSION, extension);
        arguments.putString(ARG_POSITIVE_BUTTON_CAPTION, positiveButtonCaption);
        arguments.putString(ARG_NEGATIVE_BUTTON_CAPTION, negativeButtonCaption);
        arguments.putString(ARG_NEUTRAL_BUTTON_CAPTION, neutralButtonCaption);
        arguments.putBoolean(ARG_IS_FOR_BATCH, isForBatch);
        arguments.putBoolean(ARG_IS_ENABLE_FAST_OPTION_OF_MERGING_SPEED, isEnableFastOptionOfMergingSpeed);
        arguments.putBoolean(ARG_IS_ENABLE_MERGING_SPEED_OPTIONS, isEnableMergingSpeedOptions);
        arguments.putString(ARG_INITIALLY_SELECTED_SPEED_OPTIONS, initiallySelectedSpeedOption);
        inputDialogFragment.setArguments(arguments);
        inputDialogFragment.setEnterAnimation(DialogEnterAnimation.SLIDE_IN_FROM_RIGHT);
        return inputDialogFragment;
    }


    /**
     * Skips validateInput and sends null as the text, so receivers must not expect a name for
     * NEUTRAL. The checkbox, speed and storage states are still reported.
     */
    private void onNeutralClicked() {
        dismiss();
        this.eventBus.post(new InputDialogDismissedEvent(this.tagGenerator.getDialogTag(this), InputDialogDismissedEvent.ClickedButton.NEUTRAL, // button type
                null, // inputText
                originalNameCheckBox.isChecked(),
                this.fastOptionRadio.isChecked(),
                getSelectedStorageType()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Both the bus and the tag resolver are needed later, by onStart/onStop and when posting
     * events, so they must exist before the dialog is shown.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.eventBus = EventBus.getDefault();
        this.tagGenerator = new DialogTagResolver(requireActivity().getSupportFragmentManager());
    }

    /**
     * Rejects missing arguments, because every caption and flag below is read from them.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext(), R.style.AppTheme_InputDialog);
        dialog.setContentView(R.layout.layout_input_dialog);

        bindViews(dialog);
        restoreStorageSelection();

        this.titleView.setText(getArguments().getString(ARG_TITLE));
        this.inputField.setText(getArguments().getString(ARG_INPUT_TEXT));
        this.positiveButton.setText(getArguments().getString(ARG_POSITIVE_BUTTON_CAPTION));
        this.neutralButton.setText(getArguments().getString(ARG_NEUTRAL_BUTTON_CAPTION));
        // A null negative caption hides the button instead of leaving it blank. No shown code
        // hides the neutral button, so it stays visible.
        if (getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION) == null) {
            this.negativeButton.setVisibility(View.GONE);
        } else {
            this.negativeButton.setText(getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION));
        }
        // Runs after bindViews, because it reads the fast radio's label from the inflated layout.
        selectInitialSpeedOption();
        this.extension = getArguments().getString(ARG_EXTENSION);
        // getBoolean returns false for a missing key. So with absent flags the checkbox is hidden,
        // the fast option is greyed out and the speed section is hidden.
        this.isForBatch = getArguments().getBoolean(ARG_IS_FOR_BATCH);
        this.speedOptionsEnabled = getArguments().getBoolean(ARG_IS_ENABLE_MERGING_SPEED_OPTIONS);
        this.fastOptionEnabled = getArguments().getBoolean(ARG_IS_ENABLE_FAST_OPTION_OF_MERGING_SPEED, false);

        // Outside batch mode the checkbox is hidden, but its unchecked state is still reported in
        // every event.
        if (!this.isForBatch) {
            this.originalNameCheckBox.setVisibility(View.GONE);
        }

        if (!this.fastOptionEnabled) {
            disableFastOption();
        }

        if (!this.speedOptionsEnabled) {
            this.tvMergingOptions.setVisibility(View.GONE);
            this.mergingOptionsLayout.setVisibility(View.GONE);
        }

        // Listeners are attached only after fastOptionEnabled is set, because several of them read
        // it.
        setupListeners();
        // Shows the default output folder as a label only. Events report the choice as a
        // StorageType, not as this path.
        this.internalStoragePath.setText(AppConfig.moviesDirPath + AppConfig.mergedVideoDir);
        return dialog;
    }

    /**
     * Compares the requested option with the fast radio's visible text through
     * AppUtils.equalsIgnoreCaseSafe. Every branch leaves exactly one of the two radios checked,
     * and any non-matching value selects the default option.
     */
    private void selectInitialSpeedOption() {
        if (getArguments() != null) {
            if (AppUtils.equalsIgnoreCaseSafe(
                    getArguments().getString(ARG_INITIALLY_SELECTED_SPEED_OPTIONS),
                    this.fastOptionRadio.getText().toString())) {
                this.fastOptionRadio.setChecked(true);
                this.defaultOptionRadio.setChecked(false);
            } else {
                this.defaultOptionRadio.setChecked(true);
                this.fastOptionRadio.setChecked(false);
            }
        } else {
            this.defaultOptionRadio.setChecked(true);
            this.fastOptionRadio.setChecked(false);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PromptDialogDismissedEvent event) {
        throw null;
    }

    private void setupListeners() {

        // Opens the folder picker through MergerUtils without changing which storage radio is
        // checked.
        this.changeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MergerUtils.requestFolderAccess(requireActivity());

            }
        });
        // Checking selects all the text and disables the field; unchecking re-enables it. The
        // field's text is still validated and posted either way.
        this.originalNameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    inputField.selectAll();
                }
                inputField.setEnabled(!isChecked);
            }
        });
        // Pairs the two storage radios by hand and saves the choice, which restoreStorageSelection
        // reads back on the next onStart or dialog creation.
        this.internalStorageRadio.setOnClickListener(v -> {
            this.internalStorageRadio.setChecked(true);
            this.sdCardRadio.setChecked(false);
            AppPreferences.setVideoMergerLastLocationChoice(getContext(), "internal_storage");
        });
        // Saves custom_storage even before a folder exists. In that case the internal radio stays
        // checked and the folder picker opens. When onStart runs after a folder has been stored,
        // restoreStorageSelection then selects custom storage.
        this.sdCardRadio.setOnClickListener(v -> {
            String customOutputDir = AppPreferences.getCustomOutputDir(getContext());
            AppPreferences.setVideoMergerLastLocationChoice(getContext(), "custom_storage");
            if (customOutputDir != null && !customOutputDir.isEmpty()) {
                internalStoragePath.setSelected(false);
                externalStoragePath.setSelected(true);
                this.internalStorageRadio.setChecked(false);
                this.sdCardRadio.setChecked(true);

            } else {
                this.internalStorageRadio.setChecked(true);
                this.sdCardRadio.setChecked(false);
                MergerUtils.requestFolderAccess(requireActivity());

            }
        });
        // Positive and negative both require a valid name. A failed check leaves the dialog open
        // with the field's error shown.
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateInput()) {
                    return;
                }
                onPositiveClicked();
            }
        });
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateInput()) {
                    return;
                }
                onNegativeClicked();
            }
        });
        this.neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNeutralClicked();
            }
        });
        // The default radio and its row both select the default option. The fast radio, its row
        // and its hint row share one guarded action.
        this.defaultOptionRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSpeedOption(true);
            }
        });
        this.defaultOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSpeedOption(true);
            }
        });
        this.fastOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When fast merging is disabled, the rows still receive clicks. This guard turns
                // such a click into a deselect plus an explanatory hint instead of a selection.
                if (!fastOptionEnabled) {
                    deselectFastOption();
                    return;
                }
                selectSpeedOption(false);
            }
        });
        this.fastOptionRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnClickListener makes the radio clickable again after disableFastOption set
                // it unclickable, so this guard is what stops a disabled fast option from being
                // chosen.
                if (!fastOptionEnabled) {
                    deselectFastOption();
                    return;
                }
                selectSpeedOption(false);
            }
        });
        this.fastOptionHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fastOptionEnabled) {
                    deselectFastOption();
                    return;
                }
                selectSpeedOption(false);
            }
        });
        // Each tap flips the default hint between visible and gone.
        this.defaultOptionInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultOptionHint.setVisibility(defaultOptionHint.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Picks the hint text by whether fast merging is enabled, then toggles visibility the same
        // way the default icon does.
        this.fastOptionInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFastOptionHint(fastOptionEnabled);
            }
        });
    }

    /**
     * The parameter shadows the field and only chooses the text. Every call flips visibility, so
     * if the hint is visible, a deselectFastOption call hides it, and the next call shows it
     * again.
     */
    private void updateFastOptionHint(boolean fastOptionEnabled) {
        if (fastOptionEnabled)
            fastOptionHint.setText(context.getString(R.string.file_streams_copying_same_file_size_and_same_quality));
        else
            fastOptionHint.setText(context.getString(R.string.matching_the_resolution_scale_codec_bitrate_aspect_ratio_and_audio_specifications_enables_faster_video_merging));

        fastOptionHint.setVisibility(fastOptionHint.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * true selects the default option and false selects fast; either way exactly one radio ends up
     * checked.
     */
    private void selectSpeedOption(boolean isDefaultOptionSelected) {
        if (isDefaultOptionSelected) {
            this.defaultOptionRadio.setChecked(true);
            this.fastOptionRadio.setChecked(false);
        } else {
            this.defaultOptionRadio.setChecked(false);
            this.fastOptionRadio.setChecked(true);
        }
    }

    /**
     * With no custom folder saved, internal storage is forced whatever the last choice was.
     * Otherwise a missing last choice is first set to internal_storage, and only the exact value
     * custom_storage selects the custom radio.
     */
    private void restoreStorageSelection() {
        String customOutputDir = AppPreferences.getCustomOutputDir(requireContext());
        if (customOutputDir == null || customOutputDir.isEmpty()) {
            this.internalStorageRadio.setChecked(true);
            this.sdCardRadio.setChecked(false);
        } else {
            if (AppPreferences.getVideoMergerLastLocationChoice(getContext()) == null) {
                AppPreferences.setVideoMergerLastLocationChoice(getContext(), "internal_storage");

            }
            if ("custom_storage".equals(AppPreferences.getVideoMergerLastLocationChoice(getContext()))) {
                this.sdCardRadio.setChecked(true);
                this.internalStorageRadio.setChecked(false);
            } else {
                this.internalStorageRadio.setChecked(true);
                this.sdCardRadio.setChecked(false);

            }
        }
    }

    /**
     * Re-runs the storage restore, so a custom folder stored while the dialog was stopped is
     * shown. It also registers for PromptDialogDismissedEvent delivery on the main thread; onStop
     * unregisters, so events arrive only while the dialog is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        restoreStorageSelection();
        this.eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    /**
     * Posts the same event shape as positive but without the analytics call. It is protected, so a
     * subclass can replace it while the click handler still validates first.
     */
    protected void onNegativeClicked() {
        dismiss();
        this.eventBus.post(new InputDialogDismissedEvent(this.tagGenerator.getDialogTag(this), InputDialogDismissedEvent.ClickedButton.NEGATIVE, // button type
                this.inputField.getText().toString(), // inputText
                originalNameCheckBox.isChecked(),
                this.fastOptionRadio.isChecked(),
                getSelectedStorageType()));
    }

    /**
     * Logs the merger start through ProcessAnalytics with the context saved in onAttach, then
     * posts the event.
     */
    protected void onPositiveClicked() {
        dismiss();
        ProcessAnalytics.getInstance().logStarted(context, "VIDEO_MERGER");
        this.eventBus.post(new InputDialogDismissedEvent(this.tagGenerator.getDialogTag(this), InputDialogDismissedEvent.ClickedButton.POSITIVE, // button type
                this.inputField.getText().toString(), // inputText
                originalNameCheckBox.isChecked(),
                this.fastOptionRadio.isChecked(),
                getSelectedStorageType()));
    }
}
