/*
 * Shows a dialog where the user names an audio output, picks a target format and, for lossy
 * formats, a bitrate, then hands the choice to the host activity through SaveCallback. Arguments
 * read in onCreateDialog seed the incoming bitrate, original format, sample rate, file name and
 * reward state. setupSpinners then fills the format spinner, whose FormatSelectionListener sets
 * outputFormat and rebuilds the bitrate spinner through updateForFormat. Choosing a locked format
 * opens a purchase dialog instead, and a rewarded ad can queue ApplyFormatTask, which unlocks
 * every format and applies the chosen one. The OK button validates the name, checks asynchronously
 * that the output file does not exist, and only then calls onSave and dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.RewardedAdManager;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import ads.interstitial.RemoteConfigManager;
import app.converter.command.BaseCommandGenerator;
import app.media.ui.SpinnerItemAdapter;
import app.util.AppUtils;
import app.util.FileUtils;
import selection.RewardCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Dialog fragment to show different option for the audio files that is converting
 */


public class AudioOptionsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives a successful save: the sanitized name, the extension without a dot, the incoming
     * bitrate argument, and the bitrate picked in the spinner (or the incoming one when no rate
     * applies).
     */
    public interface SaveCallback {
        void onSave(String fileName, String extension, String currentBitRate, String selectedBitRate);
    }

    /**
     * Formats offered in the format spinner, in display order; index 1 is the label that
     * normalizeFormat maps aac and m4a onto and that mapExtension turns back into m4a.
     */
    private final String[] formatNames = {"mp3", "aac (.m4a)", "ac3", "wav", "ogg", "flac", "mp4"};
    /**
     * Bracketed, comma-separated lowercase form of formatNames, used for a substring test in
     * populateFormatList, so a selected format such as mp3 matches while one such as opus does
     * not.
     */
    private final String formatNamesText = Arrays.toString(formatNames).toLowerCase(Locale.US);
    private String currentBitrate; // bit rate from previously converted/original file
    private String bitrate; // selected bit rate
    /**
     * Spinner index chosen by findBitrateIndex for the current list, reapplied when the spinner
     * reports nothing selected.
     */
    private int bitratePosition;
    private String selectedFormat; // selected format from previously converted/original file
    private String sampleRate;
    /**
     * Entries backing the format spinner, rebuilt by populateFormatList; spinner positions index
     * directly into this list.
     */
    ArrayList<StreamInfo> formats;
    private String outputFormat;
    private TextView warningText;
    private SaveCallback listener;
    private EditText nameEditText;
    private Context context;
    private ProcessorsFactory.ProcessorType processorType;
    private AppCompatSpinner bitrateSpinner;
    private AppCompatSpinner formatSpinner;
    private ProgressBar progressBar;
    private RewardedAdManager rewardedAdManager;
    /**
     * Turns false once the incoming bitrate is the word Original; from then on no numeric rate is
     * parsed or highlighted, and position 0 means keeping the original rate. No line in this class
     * sets it back to true.
     */
    boolean bitrateKnown = true;

    public interface OnCompleteListener2 {
        void onComplete();
    }

    /**
     * Set from the REWARDED_FOR_FORMAT argument or by ApplyFormatTask; while true, isLocked locks
     * no format.
     */
    private boolean rewarded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
        this.rewardedAdManager = new RewardedAdManager();
        rewardedAdManager.attach(getContext(), this, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.audio_controller_dialog, null, false);

        bitrateSpinner = view.findViewById(R.id.bitrateControlSpinner);
        warningText = view.findViewById(R.id.warningMsgTxtView);
        nameEditText = view.findViewById(R.id.namePickerEditText);
        formatSpinner = view.findViewById(R.id.audioFormatSpinner);
        progressBar = view.findViewById(R.id.namePickerProgressBar);

        // Without arguments every seed value stays null, so the name field starts empty and no
        // format is placed first.
        Bundle existingArgs = getArguments();
        if (existingArgs != null) {
            String nameWithoutExt = null;

            currentBitrate = existingArgs.getString("CURRENT_AUDIO_BIT_RATE");
            selectedFormat = existingArgs.getString("SELECTED_FORMAT");
            // Runs before the format spinner is built so that an incoming aac or m4a matches the
            // aac (.m4a) entry exactly.
            normalizeFormat();
            processorType = (ProcessorsFactory.ProcessorType) existingArgs.getSerializable("PROCESSOR_TYPE");
            nameWithoutExt = existingArgs.getString("ORIGINAL_FILE_NAME");
            sampleRate = existingArgs.getString("SAMPLE_RATE");

            nameEditText.setText(nameWithoutExt);
            rewarded = existingArgs.getBoolean("REWARDED_FOR_FORMAT", false);
        }
        // Must follow the argument reads, since the format order and lock states depend on
        // selectedFormat and rewarded.
        setupSpinners();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MyDialogTheme);
        builder.setView(view);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // A listener is still passed so the dialog gets an OK button; the real handler goes on in
        // the show listener, because a button handled here would close the dialog even when the
        // name fails validation.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing. Override the click event for the button in onShow
            }
        });
        // Create the AlertDialog object and return it
        AlertDialog cropDialog = builder.create();
        // With cancel disabled, back press and outside touches leave the dialog open; only the two
        // buttons close it.
        cropDialog.setCancelable(false);
        try {
            // Opens the keyboard together with the dialog for the name field; a missing window is
            // logged instead of failing creation.
            cropDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        cropDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saving needs tree access or the storage permission checked for the
                        // original format; otherwise a storage warning appears and the dialog
                        // stays open.
                        if (FileUtils.hasTreeAccess(context)
                                || FileUtils.checkPermission(true, selectedFormat))
                            saveFile(dialog, DialogInterface.BUTTON_POSITIVE, listener);
                        else{
                            AppUtils.showStorageWarning(getActivity());
                        }
                    }
                });
                Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        });
        return cropDialog;
    }

    /**
     * Lossless or unrecognised formats show the warning text and collapse the bitrate spinner to a
     * single N/A entry.
     */
    private void updateForFormat(String audioFormat) {
        boolean isKnownFormat = isSupportedFormat(audioFormat);
        warningText.setVisibility(isKnownFormat ? View.GONE : View.VISIBLE);
        updateBitrates(isKnownFormat);

    }

    /**
     * Maps either spelling to the single spinner label aac (.m4a); null and other formats are left
     * as they are.
     */
    private void normalizeFormat() {
        if (selectedFormat != null && (selectedFormat.equalsIgnoreCase("aac") || selectedFormat.equalsIgnoreCase("m4a"))) {
            selectedFormat = formatNames[1];
        }
    }


    /**
     * Builds bitrate labels in descending order from the output format's supported rates, splicing
     * in the incoming rate so it can be preselected. With the default table and currentBitrate
     * 100, the loop adds 320 down to 112, then at 96 inserts 100 before it, giving ... 112, 100,
     * 96 ... 32. A rate equal to a supported one, such as 128, is not duplicated.
     */
    private ArrayList<String> buildBitrateOptions(boolean isKnownFormat) {
        ArrayList<String> options = new ArrayList<>();

        if (!isKnownFormat) {
            options.add("N/A");
            return options;
        }

        // With no usable incoming rate the fallback is the highest supported rate, which the loop
        // meets on its first step, so nothing extra is added.
        int[] supported = supportedBitrates();
        int fallbackBitrate = supported[supported.length - 1];

        // Original is listed first as a label, and bitrateKnown turns false so the later steps
        // neither parse it nor append it.
        if (currentBitrate != null && currentBitrate.equalsIgnoreCase("Original")) {
            bitrateKnown = false;
            options.add(context.getString(R.string.original));
        }

        // Any other non-null value must parse as an integer, or Integer.parseInt throws
        // NumberFormatException.
        if (this.bitrateKnown && currentBitrate != null) {
            fallbackBitrate = Integer.parseInt(currentBitrate);
        }

        boolean fallbackInserted = false;
        // Walks from the highest rate down; the first rate below the fallback marks where it goes,
        // so an incoming 700 for AC3 is inserted ahead of 640.
        for (int i = supported.length - 1; i >= 0; --i) {
            int rate = supported[i];

            if (rate == fallbackBitrate) {
                fallbackInserted = true;
            } else if (rate < fallbackBitrate && !fallbackInserted) {
                options.add(String.valueOf(fallbackBitrate));
                fallbackInserted = true;
            }

            options.add(String.valueOf(supported[i]));
        }

        // Reached when the incoming rate is below every supported one, such as 16, which is then
        // appended last.
        if (!fallbackInserted && bitrateKnown) {
            options.add(String.valueOf(fallbackBitrate));
        }

        return options;
    }

    /**
     * Chooses the table by outputFormat, not by the format passed to updateForFormat, so
     * outputFormat must already hold the format being shown.
     */
    private int[] supportedBitrates() {
        int[] bitrates;
        FileFormat audioFormat = BaseCommandGenerator.parseAudioFormat(outputFormat);
        switch (audioFormat) {
            case AC3:
                // AC3 supports a wider bitrate range, including 640k.
                bitrates = new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 448, 640};
                break;
            case OGG:
                // OGG's supported bitrates are dependent on the sample rate.
                bitrates = bitratesForSampleRate();
                break;
            default:
                // Supported bitrates from 32k to 320k for other formats.
                bitrates = new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
                break;
        }
        return bitrates;
    }

    /**
     * An unparsable or missing sample rate leaves rate at 0 and falls to the default table; for
     * example 44100 allows up to 224, while 8000 allows only 32.
     */
    private int[] bitratesForSampleRate() {
        int rate = 0;
        try {
            rate = Integer.parseInt(sampleRate);
        } catch (Exception e) {
        }

        switch (rate) {
            case 8000:
                return new int[]{32};
            case 11025:
            case 12000:
                return new int[]{32, 48};
            case 16000:
                return new int[]{32, 48, 56, 64, 80, 96};
            case 22050:
            case 24000:
                return new int[]{32, 48, 56, 64, 80};
            case 32000:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160};
            case 44100:
            case 48000:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224};
            default:
                // Default case for other supported bitrates.
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        }
    }

    /**
     * Returns the first position whose name matches case-insensitively, or 0 when nothing matches
     * or a null argument makes the lookup throw.
     */
    private int indexOfFormatItem(ArrayList<StreamInfo> formats, String selectedFormat) {

        int indx = 0;
        try {
            for (int i = 0; i < formats.size(); i++) {
                if (selectedFormat
                        .equalsIgnoreCase(formats.get(i).getName())) {
                    indx = i;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return indx;
    }

    /**
     * Turns a spinner label into a file extension; only the aac label differs, giving m4a.
     */
    private String mapExtension(String optionItem) {
        return optionItem.equalsIgnoreCase("aac (.m4a)") ? "m4a" : optionItem;
    }

    /**
     * Returns 0 for unknown formats and for Original, where the N/A or Original entry sits;
     * otherwise the position of the incoming rate, or 0, the highest rate, when it is absent.
     */
    private int findBitrateIndex(ArrayList<String> bitrates,
                                 String currentBitrate,
                                 boolean isKnownFormat) {

        if (!isKnownFormat) return 0;
        if (!bitrateKnown) return 0;

        for (int i = 0; i < bitrates.size(); i++) {
            if (bitrates.get(i).equalsIgnoreCase(currentBitrate)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True only for a non-null lossy name from formatNames, compared case-insensitively; flac, wav
     * and unknown names give false.
     */
    private boolean isSupportedFormat(String format) {
        // Lossless formats have no selectable bitrate
        if (format == null || format.equalsIgnoreCase("flac") || format.equalsIgnoreCase("wav")) {
            return false;

        }
        boolean found = false;
        for (int i = 0; i < formatNames.length; i++) {
            if (format.equalsIgnoreCase(formatNames[i])) {
                found = true;
                break;
            }
        }
        return found;
    }



    /**
     * A format is locked only for non-subscribers who were not rewarded, and never for the
     * original format or for mp3 and aac (.m4a), which are substrings of the free list. A null
     * name throws and is treated as unlocked.
     */
    private boolean isLocked(String name) {
        try {
            name = name.toLowerCase(Locale.US);
            return User.Companion.getType() != User.Type.SUBSCRIBED
                    && !rewarded
                    && !name.equalsIgnoreCase(selectedFormat)
                    && !"mp3 aac (.m4a) m4a".contains(name);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Puts a recognised selectedFormat first and unlocked, then every other name with its lock
     * state; with ogg the order is ogg, mp3, aac (.m4a), ac3, wav, flac, mp4. A null or
     * unrecognised selectedFormat yields the seven names in declared order.
     */
    private void populateFormatList() {
        formats = new ArrayList<>();

        if (selectedFormat != null && formatNamesText.contains(selectedFormat.toLowerCase(Locale.US)))
            formats.add(new StreamInfo(selectedFormat, false));

        for (int i = 0; i < formatNames.length; ++i) {
            if (!formatNames[i].equalsIgnoreCase(selectedFormat)) {
                formats.add(new StreamInfo(formatNames[i], isLocked(formatNames[i])));
            }
        }

        formatSpinner.setAdapter(createFormatAdapter(formatSpinner.getContext(), formats, selectedFormat, true));
    }


    /**
     * Builds the format list before attaching its listener, then sizes the bitrate spinner for the
     * incoming format.
     */
    private void setupSpinners() {
        populateFormatList();
        formatSpinner.setOnItemSelectedListener(new FormatSelectionListener(this));
        updateForFormat(selectedFormat);
    }

    /**
     * Validates the typed name, then checks for an existing output file asynchronously; the dialog
     * closes only when that check reports no file.
     */
    private void saveFile(
            final DialogInterface dialog,
            int which,
            SaveCallback saveCallback) {

        final String fileName = nameEditText.getText().toString();

        // An empty name puts an error on the field and returns without touching storage.
        if (fileName == null || fileName.length() == 0) {
            try {
                nameEditText.setError(getResources()
                        .getString(R.string.file_name_empty));
                nameEditText.requestFocus();
            } catch (SecurityException ignored) {
            }
            return;
        }
        // Names with slashes, backslashes, question marks, asterisks, double quotes or colons are
        // rejected the same way.
        if (fileName.contains("/")
                || fileName.contains("\\")
                || fileName.contains("?")
                || fileName.contains("*")
                || fileName.contains("\"")
                || fileName.contains(":")) {
            try {
                nameEditText.setError(getResources()
                        .getString(R.string.invalid_file_name));
                nameEditText.requestFocus();
            } catch (SecurityException ignored) {
            }
            return;
        }

        // The path uses the sanitized name and the mapped extension, so choosing aac (.m4a) yields
        // a .m4a file.
        final String outputPath = FileUtils.buildOutputPath(processorType,
                AppUtils.sanitizeFileName(fileName), "." + mapExtension(outputFormat));

        // The progress bar stays visible until the existence check answers.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        FileUtils.checkFileExists(context,outputPath, true, new FileUtils.ExistCallback() {
            @Override
            public void onResult(boolean isExist) {
                // The answer can arrive after the dialog has gone, so it is dropped when
                // canShowDialog rejects the stored context.
                if(!AppUtils.canShowDialog(context, null)) return;

                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (isExist) {
                    try {
                        nameEditText.setError(getResources().getString(R.string.file_name_exist_msg));
                        nameEditText.requestFocus();
                    } catch (SecurityException ignored) {
                    }
                } else {
                    // The name handed to the callback is sanitized the same way as in the path
                    // that was checked.
                    final String sanitizedFileName = AppUtils.sanitizeFileName(fileName);
                    AppUtils.hideKeyboard((Activity) context, nameEditText.getWindowToken());
                    saveCallback.onSave(sanitizedFileName, mapExtension(outputFormat), currentBitrate, bitrate);
                    dialog.dismiss();
                }
            }
        });
    }

    public SpinnerItemAdapter createBitrateAdapter(
            Context context,
            ArrayList<String> bitrates,
            String currentDataRate
    ) {
        return new SpinnerItemAdapter(context, 0, bitrates, currentDataRate);
    }

    public SpinnerItemAdapter createFormatAdapter(
            Context context,
            ArrayList<StreamInfo> formats,
            String selectedFormat,
            boolean isAudio
    ) {
        return new SpinnerItemAdapter(context, 0, formats, selectedFormat, isAudio);
    }

    @Override
    public void onClick(View v) {

    }

    public void setCallback(OnCompleteListener2 callback) {
        this.callback = callback;
    }

    private OnCompleteListener2 callback;


    /**
     * Runs on every format change, so each new spinner listener captures that change's list and
     * isKnownFormat.
     */
    public void updateBitrates(boolean isKnownFormat) {
        final ArrayList<String> bitrates = buildBitrateOptions(isKnownFormat);
        bitratePosition = findBitrateIndex(bitrates, currentBitrate, isKnownFormat);
        // The adapter highlights the incoming rate, or nothing when it was Original.
        bitrateSpinner.setAdapter(createBitrateAdapter(
                bitrateSpinner.getContext(),
                bitrates,
                bitrateKnown ? currentBitrate : null)
        );

        // Takes the listed rate unless the format has no bitrate or Original is chosen at position
        // 0; then bitrate falls back to currentBitrate, which onSave receives unchanged.
        bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isKnownFormat &&
                        (bitrateKnown || position != 0))
                    bitrate = bitrates.get(position);
                else bitrate = currentBitrate;
            }

            // Reselects the stored position and derives bitrate by the same rule as
            // onItemSelected.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                bitrateSpinner.setSelection(bitratePosition);
                if (isKnownFormat &&
                        (bitrateKnown || bitratePosition != 0)
                ) {
                    bitrate = bitrates.get(bitratePosition);
                } else bitrate = currentBitrate;
            }
        });

        bitrateSpinner.setSelection(bitratePosition);
    }

    /**
     * Keeps the host context for resources, storage checks and the purchase dialog; a host that
     * does not implement SaveCallback leaves listener null, with the exception only logged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            this.listener = (SaveCallback) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to format choices: a locked entry opens the purchase dialog and snaps the spinner
     * back, any other entry becomes outputFormat and refreshes the bitrate list.
     */
    class FormatSelectionListener implements AdapterView.OnItemSelectedListener {
        final AudioOptionsDialog dialog;

        FormatSelectionListener(AudioOptionsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (dialog.formats.get(position).isPro()) {

                AppUtils.showPurchaseDialog((AppCompatActivity) dialog.context,
                        "output_format",
                        RemoteConfigManager.getInstance().getCanRewardedFeature(dialog.context),
                        false,
                        true,
                        dialog.context.getString(R.string.pre_purchase_dialog_pro_format),
                        "",
                        new RewardFormatCallback(this, position));
                // Restores the spinner to the entry of the previous outputFormat, or to position 0
                // if none matches.
                dialog.formatSpinner.setSelection(dialog.indexOfFormatItem(dialog.formats, dialog.outputFormat));
            } else {
                dialog.outputFormat = dialog.formats.get(position).getName();
                dialog.updateForFormat(dialog.outputFormat);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // With nothing selected the first entry, which is the original format when it was
            // recognised, becomes the output format.
            dialog.outputFormat = dialog.formats.get(0).getName();
            dialog.updateForFormat(dialog.outputFormat);
        }

        /**
         * Carries the tapped position through the purchase dialog so a reward can apply that exact
         * entry.
         */
        class RewardFormatCallback implements RewardCallback {
            final FormatSelectionListener listener;
            final int position;

            RewardFormatCallback(FormatSelectionListener listener, int position) {
                this.listener = listener;
                this.position = position;
            }

            /**
             * Registers the unlock task as the ad manager's pending action before loading; loading
             * is skipped when the fragment is not added, is removing, is detached or has saved its
             * state.
             */
            @Override
            public void onWatchAd() {
                listener.dialog.rewardedAdManager.setPendingAction(new ApplyFormatTask(this));
                AudioOptionsDialog dialog = listener.dialog;
                if (dialog.isAdded()
                        && !dialog.isStateSaved()
                        && !dialog.isRemoving()
                        && !dialog.isDetached()) {
                    listener.dialog.rewardedAdManager.loadRewardedAd(listener.dialog.requireContext());
                }

            }

            @Override
            public void onCancel() {

            }

            class ApplyFormatTask implements Runnable {
                final RewardFormatCallback callback;

                ApplyFormatTask(RewardFormatCallback callback) {
                    this.callback = callback;
                }

                /**
                 * populateFormatList orders entries only by selectedFormat and formatNames, so the
                 * stored position still names the same format after the rebuild, now unlocked; the
                 * completion listener is told last.
                 */
                @Override
                public void run() {
                    callback.listener.dialog.rewarded = true;
                    callback.listener.dialog.populateFormatList();
                    callback.listener.dialog.formatSpinner.setSelection(callback.position);
                    callback.listener.dialog.outputFormat = callback.listener.dialog.formats.get(callback.position).getName();
                    callback.listener.dialog.updateForFormat(callback.listener.dialog.outputFormat);
                    if (callback.listener.dialog.callback != null)
                        callback.listener.dialog.callback.onComplete();
                }
            }
        }

    }

    /**
     * The context and save listener are released with the view; the existence callback checks
     * canShowDialog before using them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
        context = null;
    }

    /**
     * Detaches the ad manager attached in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.rewardedAdManager.detach(this);

    }

}
