/*
 * Runs an audio editing screen: it copies the chosen file to local storage, reads its media info
 * and waveform, and lets the user either cut a span out or export the selected span in a chosen
 * format. A cut keeps the two outer parts, merges them into a temp file, and that file becomes the
 * new working audio. The field processingState records which job is running, and the shared
 * callbacks onProcessingSuccess, onProgressUpdate, onRetryRequested and onRewardEarned branch on
 * it to continue the flow. Working paths live in audioPath and outputPath, with editHistory
 * holding the replaced path for a one-step undo. initViews3 must run before the factory, undo
 * views or history are used; it runs after the copy succeeds, or lazily before processing.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdLoader;
import com.draranor.audio_video_manager.model.NamedUri;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.AudioCutterModule;
import com.draranor.audio_video_manager.processorFactory.AudioMergeProcessor;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import ads.interstitial.RemoteConfigManager;
import app.converter.command.MediaProcessCommand;
import app.converter.command.ProcessingCommand;
import app.dialog.AudioOptionsDialog;
import app.notification.SelectionStorage;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;
import files.MediaModel;
import report.BugReporter;
import report.FileExtractionReporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;
import java.util.UUID;

/**
 * Implements the click listener, the processor callbacks and the save-dialog callback itself, so
 * UI events and job results for this screen arrive at these overrides and are routed by
 * processingState.
 */
public class AudioCutterActivity extends AudioCutterModule implements View.OnClickListener,
        MediaProcessor.ProcessorCallback, AudioOptionsDialog.SaveCallback {

    /**
     * Reads the loaded file's media info. Its codec names the temp and part files, and its
     * duration, bit rate and sample rate feed the timeline and the save dialog. It is replaced on
     * each startWaveProcessing call and cancelled in onDestroy.
     */
    private MediaProcessCommand waveProcessor;
    private ImageButton saveButton, cutImageButton, undoButton;
    private TextView cutText, undoText;
    private Group trimControllerGroup;
    private Button trimTabButton, cutTabButton;
    ProcessorsFactory processorsFactory;
    private ProcessingCommand processor;
    /**
     * Previous working audio paths. resetHistory seeds the stack with the current path, and each
     * finished merge pushes the path it replaced, so a size above one means at least one cut is
     * waiting to be saved.
     */
    private Stack<String> editHistory;
    private AdLoader adLoader3;
    private Toolbar toolbar;
    /**
     * Length in ms of the audio that the pending cut or trim keeps, set in startCutOrTrim.
     */
    private long selectionDuration;
    /**
     * formatIssue makes resetState show the format error. saved marks that a file was written,
     * which onDestroy counts. processingCancelled makes resetState publish a failed result
     * instead.
     */
    private boolean formatIssue, saved = false, processingCancelled = false;
    /**
     * With outputCount, names each merge's temp file output_<count>, e.g. output_0 and then
     * output_1 after the first merge, so a new cut writes to a fresh name. outputPath2 is the save
     * destination built in saveCutFile.
     */
    private String outputPrefix = "output", outputPath2;
    /**
     * progressBase is the percent offset of the current cut step (0, 33, 66) and partIndex counts
     * finished parts; resetProgress zeroes both before each cut.
     */
    private int outputCount, progressBase, partIndex;
    /**
     * Highest mapped progress shown so far, which keeps the bar from moving backwards between
     * steps.
     */
    private float maxProgress;
    /**
     * Temp part files for the current cut, in playback order; the merge step joins exactly this
     * list.
     */
    private ArrayList<String> partFiles;
    private AudioOptionsDialog controllerDialog;
    private Uri sourceUri;
    /**
     * True only between a finished merge and the next undo click or save, which allows one undo
     * step.
     */
    private boolean undoEnabled;
    /**
     * Local copy of the selected file, deleted in onDestroy.
     */
    private String lastFilePath;
    /**
     * Once the dialog reports completion through its listener, later dialogs open with the format
     * reward already granted.
     */
    private boolean rewardedForFormat = false;
    /**
     * Current job. It drives the branches in onProcessingSuccess, onProgressUpdate, showProgress,
     * onSave and the retry and reward handlers; IDEAL means no job.
     */
    private ProcessingState.State processingState = ProcessingState.State.IDEAL;
    /**
     * Title of the selected file, used for the toolbar, the default output name and the input
     * format statistic.
     */
    private String sourceFilePath;
    /**
     * Path the wave processor runs on; scheduleWaveProcessing does nothing while it is null.
     */
    private String waveSourcePath;
    /**
     * Choices from the last save dialog, kept so a retry or a reward can run the same job again.
     */
    private String outputFileName;
    private String outputFormat;
    private String outputBitRate;
    private String outputSampleRate;
    /** Bitrate of the loaded audio, offered first in the save dialog. */
    private String currentBitRate;
    /** Set when wave extraction has reported back, which stops the retry watchdog. */
    private boolean waveFailed;
    /**
     * Random id for each cut job, passed to BugReporter together with the process type.
     */
    private String sessionId;

    /**
     * Returns the codec name of the wave processor with a leading dot, or null before any wave
     * processing has started.
     */
    private String getWaveExtension() {
        if (waveProcessor != null) {
            return "." + waveProcessor.getAudioCodec();
        }
        else return null;
    }

    /**
     * Used only for the crash report keys set in onCreate and onResume, together with
     * isAdFreeUser.
     */
    private boolean isSubscribed() {
        User.Type type;
        type = User.Companion.getType();
        return type == User.Type.SUBSCRIBED;
    }

    private boolean isAdFreeUser(){
        User.Type type;
        type = User.Companion.getType();
        return type == User.Type.AD_FREE;
    }


    @Override
    public void onReadyToMerge() {


    }

    @Override
    public void onPrepareOutput() {
        super.finishProcessing(false);
    }

    /**
     * Forwards to the superclass directly, so the part-based remapping in onProgressUpdate here is
     * not applied to these updates.
     */
    @Override
    public void onProgress2(float progress, String pmseText, String eteText) {
        super.onProgressUpdate(progress, pmseText, eteText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches button clicks. Each branch sets processingState before starting work, because the
     * later callbacks read it to choose the next step.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // In cut mode the edited file is saved through the dialog. In trim mode the
                // selection itself is exported, tagged CUTTING_FILE.
                if (cutMode) {
                    onSave();
                } else {
                    processingState = ProcessingState.State.CUTTING_FILE;
                    startCutOrTrim();
                }
                break;
            // The trim tab sets CUTTING_FILE and leaves cut mode, while the cut tab below sets
            // TRIMMING_FILE and enters it; these are the state names the later steps expect for
            // each mode.
            case R.id.btn_trim:
                setBusy(true);
                processingState = ProcessingState.State.CUTTING_FILE;
                updateTabs(false);
                break;
            case R.id.btn_cut:
                processingState = ProcessingState.State.TRIMMING_FILE;
                updateTabs(true);
                break;
            // Starts a cut of the selected span; TRIMMING_FILE routes each finished part to
            // onMergePartDone.
            case R.id.tv_cut:
            case R.id.ib_cut:
                processingState = ProcessingState.State.TRIMMING_FILE;
                startCutOrTrim();
                break;
            case R.id.ib_undo:
            case R.id.tv_undo:
                onUndoClick();
                break;
        }
    }

    /**
     * Drops all undo entries and seeds the stack with the current audioPath. Afterwards its size
     * is one, so showSaveDialog refuses to save until another cut is made.
     */
    private void resetHistory() {
        if (editHistory != null) {
            editHistory.clear();
            editHistory.add(audioPath);
        }
    }

    /**
     * Switches between the cut and trim tabs. It refuses until the waveform is ready and does
     * nothing when the requested mode is already active.
     */
    private void updateTabs(boolean cutActivated) {
        if (!waveView.isInitiated()) {

            showFailure(getResources().getString(R.string.wait_till_the_file_loaded));
        } else {
            if (cutActivated == cutMode) {
                return;
            }
            // The active tab gets the light background and dark text; cut mode also shows the trim
            // controller group.
            if (cutActivated) {
                cutTabButton.setTextColor(getResources().getColor(R.color.wave_background_color));
                cutTabButton.setBackground(getResources().getDrawable(R.drawable.rounded_border_white_32));
                trimTabButton.setTextColor(getResources().getColor(R.color.white));
                trimTabButton.setBackground(getResources().getDrawable(R.drawable.rounded_border_transparent_32));
                trimControllerGroup.setVisibility(View.VISIBLE);
            } else {
                trimTabButton.setTextColor(getResources().getColor(R.color.wave_background_color));
                trimTabButton.setBackground(getResources().getDrawable(R.drawable.rounded_border_white_32));
                cutTabButton.setTextColor(getResources().getColor(R.color.white));
                cutTabButton.setBackground(getResources().getDrawable(R.drawable.rounded_border_transparent_32));
                trimControllerGroup.setVisibility(View.GONE);
            }
            // Tints the icons to match, with the active tab's icons black and the other tab's
            // white. Any exception while tinting is ignored, so the mode switch below still
            // happens.
            try {
                Drawable[] compoundDrawables = cutTabButton.getCompoundDrawables();
                {
                    int len = compoundDrawables.length;
                    for (int i = 0; i < len; i++) {
                        Drawable drawable = compoundDrawables[i];
                        if (drawable != null) {
                            int colorId = R.color.black;
                            if (!cutActivated) {
                                colorId = R.color.white;
                            }
                            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, colorId), PorterDuff.Mode.SRC_IN));
                        }
                    }
                }
                Drawable[] trimDrawables = trimTabButton.getCompoundDrawables();
                {
                    int len = trimDrawables.length;
                    for (int i = 0; i < len; i++) {
                        Drawable drawable = trimDrawables[i];
                        if (drawable != null) {
                            int colorId = R.color.black;
                            if (cutActivated) {
                                colorId = R.color.white;

                            }
                            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, colorId), PorterDuff.Mode.SRC_IN));
                        }
                    }
                }

            } catch (Exception e) {

            }
            // Pauses playback, then stores the new mode that onClick and startCutOrTrim read.
            handlePlayerPause();
            setCutMode(cutActivated);
        }
    }

    /**
     * Stores the processor status in the inherited field; onProcessAborted later sets it back to
     * IDEAL.
     */
    @Override
    public void onStatusChanged(ProcessingStatus status) {
        this.status = status;
    }

    /**
     * Suppresses the inherited progress UI during part cutting, merging and saving. Paths that
     * want it call super.showProgress directly, as queueTrimParts and onStarted do.
     */
    @Override
    public void showProgress() {
        switch (processingState) {
            case TRIMMING_FILE:
            case MERGING_FILES:
            case SAVING_FILE:
                return;
        }
        super.showProgress();
    }

    /**
     * Opens the save dialog only after at least one cut, when editHistory holds more than its
     * seed. The default name is the source title without its extension.
     */
    public void showSaveDialog() {
        if (editHistory.size() > 1 && audioPath != null) {
            try {
                showControllerDialog(sourceFilePath.substring(0, sourceFilePath.lastIndexOf('.')),
                        getSelectedFormat(),
                        ProcessorsFactory.ProcessorType.AUDIO_CUTTER,
                        currentBitRate
                );

            } catch (Exception e) {
                // Reached when the title has no dot, because substring with an end index of -1
                // throws; the full title is then used as the name.
                showControllerDialog(sourceFilePath, getSelectedFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER, currentBitRate);
            }

        } else {
            showFailure(getString(R.string.cut_first_before_save));
        }
    }

    /**
     * Shows a short toast with its text centered. On API 25 the AppUtils helper is used instead.
     * On other levels any failure while reaching the toast's message view, such as a null view, is
     * ignored and the toast still shows.
     */
    @Override
    public void showFailure(String failureText) {

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            Toast toast = Toast.makeText(this, failureText, Toast.LENGTH_SHORT);
            try {

                TextView v = toast.getView().findViewById(android.R.id.message);
                if (null != v) v.setGravity(Gravity.CENTER);
            } catch (Exception ex) {

            }
            toast.show();
        } else {
            AppUtils.showToast(this, failureText, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Remaps progress for cut jobs only; saving and other states pass the percent through
     * unchanged.
     */
    @Override
    public void onProgressUpdate(float percent, String pmseText, String eteText) {
        switch (processingState) {
            case TRIMMING_FILE:
            case MERGING_FILES:
                {
                    // each part takes a third of the overall progress bar
                    float mappedAudioProgress = (float) progressBase + ((percent / 100f) * 33f);
                    // Example: the second part (progressBase 33) at 50 percent gives 33 + 16.5 =
                    // 49.5. Taking the max with maxProgress means a step that starts again at 0
                    // percent never pulls the bar back. With two parts, the merge at 100 percent
                    // reaches 66 + 33 = 99.
                    float audioProgress = Math.max(maxProgress, mappedAudioProgress);
                    maxProgress = audioProgress;
                    percent = audioProgress;
                }
            default:
                break;
        }
        super.onProgressUpdate(percent, pmseText, eteText);

    }

    /**
     * Cleans up the output first, then lets the superclass report the result.
     */
    @Override
    public void onFinished(boolean success, String message) {
        resetState();
        super.handleProcessFailure(success, message);
    }

    @Override
    protected void onProcessingReady() {
        startWaveProcessing(audioPath);
    }

    /**
     * Marks the run as cancelled so that resetState publishes a failure, stops the processor,
     * deletes any partial output and clears the status.
     */
    @Override
    public void onProcessAborted() {
        processingCancelled = true;
        processor.cancel();
        FileUtils.deleteFileAndMedia(getActivityContext(), outputPath, true);
        status = ProcessingStatus.IDEAL;
    }

    /**
     * Builds the save dialog's arguments: the name, current bit rate, processor type and format,
     * plus the wave processor's sample rate text (null before wave processing) and whether the
     * format reward is already granted. The dialog answers through the four-argument onSave.
     */
    public void showControllerDialog(String filename, String selectedFormat,
                                     ProcessorsFactory.ProcessorType processorType, String currentBr) {
        FragmentManager controllerManager = getSupportFragmentManager();
        controllerDialog = new AudioOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ORIGINAL_FILE_NAME", filename);
        bundle.putString("CURRENT_AUDIO_BIT_RATE", currentBr);
        bundle.putSerializable("PROCESSOR_TYPE", processorType);
        bundle.putString("SELECTED_FORMAT", selectedFormat);
        bundle.putString("SAMPLE_RATE", waveProcessor != null ? waveProcessor.getSampleRateText() : null);
        // The reward also counts as granted while AppConfig reports any active merge job.
        bundle.putBoolean("REWARDED_FOR_FORMAT", rewardedForFormat || AppConfig.getActiveMergeJobs()>0);
        controllerDialog.setArguments(bundle);
        controllerDialog.setCallback(new AudioOptionsDialog.OnCompleteListener2() {
            @Override
            public void onComplete() {
                rewardedForFormat = true;
            }
        });
        controllerDialog.show(controllerManager, "controllerDialog");

    }


    /**
     * Uses the superclass version, so progress shows even in the states that the override here
     * suppresses.
     */
    @Override
    public void onStarted() {
        super.showProgress();

    }

    /**
     * Reruns the last dialog job with the stored choices. Only saving and trim export can be
     * retried; other states do nothing.
     */
    public void onRetryRequested() {

        switch (processingState) {
            case SAVING_FILE:
                saveCutFile(outputFileName, outputFormat, outputBitRate, outputSampleRate);
                break;
            case CUTTING_FILE:
                startTrimSave(outputFileName, outputFormat, outputBitRate, outputSampleRate);
                break;
        }
    }


    /**
     * A forced finish is ignored while processingState still marks a job, so a forced call only
     * finishes an idle screen. A null state is first treated as IDEAL.
     */
    @Override
    public void finishProcessing(boolean forced) {
        if(processingState == null) {
            processingState = ProcessingState.State.IDEAL;
        }
        if ( forced && processingState != ProcessingState.State.IDEAL)
            return;
        super.finishProcessing(forced);
    }

    /**
     * Same dispatch as onRetryRequested. The four-argument onSave also ends here, so a reward and
     * a plain dialog confirm start the job the same way.
     */
    public void onRewardEarned() {

        switch (processingState) {
            case SAVING_FILE:
                saveCutFile(outputFileName, outputFormat, outputBitRate, outputSampleRate);
                break;
            case CUTTING_FILE:
                startTrimSave(outputFileName, outputFormat, outputBitRate, outputSampleRate);
                break;
        }
    }

    /**
     * Parses both values as seconds and accepts the range only when it is at least 0.009 s long.
     * Example: 1.0 and 1.005 give 0.005, which is refused. Unparsable text is refused too.
     */
    private boolean isValidTimeRange(String start, String end) {
        try {
            double startNum = Double.parseDouble(start);
            double endNum = Double.parseDouble(end);
            return !((endNum - startNum) < 0.009);
        } catch(NumberFormatException ignored) {

        }
        return false;
    }

    /**
     * Marks the job as a save before the dialog opens, because the four-argument onSave logs and
     * dispatches by this state.
     */
    @Override
    public void onSave() {
        processingState = ProcessingState.State.SAVING_FILE;
        showSaveDialog();
    }

    /**
     * Copies the duration and bit rate from the wave processor into the timeline and dialog state;
     * it does nothing if no wave processor exists.
     */
    private void updateWaveformViews() {

        if (waveProcessor == null) return;
        setTotalDuration(waveProcessor.getDuration());
        currentBitRate = waveProcessor.getAudioBitrateText();
        refreshTimeLabels();
    }

    /**
     * Zeroes the step offset, the high-water mark and the part counter, so a new cut's progress
     * starts from 0.
     */
    private void resetProgress() {
        progressBase = 0;
        maxProgress = 0;
        partIndex = 0;
    }

    /**
     * True only when the first two strings are non-null and equal ignoring case, the format
     * matches the loaded file's, and tree access is granted. saveCutFile passes the bit rate and
     * sample rate here, and when this is true it copies the edited file as it is instead of
     * encoding it.
     */
    private boolean canUseExistingFile(String start, String end, String format) {
        return start != null && start.equalsIgnoreCase(end) &&
                isSameFormat(getSelectedFormat(), format) &&
                FileUtils.hasTreeAccess(getActivityContext());
    }

    /**
     * Compares formats ignoring case and treats aac in the first argument as m4a, so (aac, M4A) is
     * true. A null on either side gives false.
     */
    private boolean isSameFormat(String a, String b) {
        if (a != null && b != null) {
            if (a.equalsIgnoreCase("aac")) a = "m4a";

            return a.equalsIgnoreCase(b);
        } else return false;
    }

    /**
     * Extension of the loaded file with its first character, the dot, removed; e.g. .mp3 gives
     * mp3.
     */
    private String getSelectedFormat() {
        String formatName = getExtension(AppConfig.unknownFormatName);
        StringBuilder sb = new StringBuilder(formatName);
        return sb.deleteCharAt(0).toString();
    }

    /**
     * Saves the edited audio. FileUtils builds the path, and without tree access it is placed
     * under the music directory, or under the movies directory for MP4. The file is then either
     * copied straight into a document or encoded by startProcessing from audioPath.
     */
    private void saveCutFile(String filename, String format, String biteRate, String sampleRate) {
        outputPath2 = FileUtils.buildOutputPath(ProcessorsFactory.ProcessorType.AUDIO_CUTTER, filename, "." + format);
        if (!FileUtils.hasTreeAccess(getActivityContext())) {
            if (!format.equalsIgnoreCase(FileFormat.MP4.name())) {
                outputPath2 = AppConfig.musicDirPath + outputPath2;
            } else {
                outputPath2 = AppConfig.moviesDirPath + outputPath2;
            }
        }

        try {


            // The copy runs on a worker thread while loading is shown; the early return skips the
            // encoding branch below.
            if (canUseExistingFile(biteRate, sampleRate, format)) {
                showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.procesing_file));
                Thread savingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Strips the extension from the save path, because createOutputFile takes
                        // the name and the format separately.
                        int i = outputPath2.lastIndexOf('.');
                        String name = outputPath2.substring(0, i);
                        final File file = new File(outputPath);
                        NamedUri namedUri = AppUtils.createOutputFile(getActivityContext(),
                                name,
                                format,
                                ProcessorsFactory.ProcessorType.AUDIO_CUTTER
                        );
                        // If no document could be created, falls back on the UI thread to encoding
                        // the file into outputPath2.
                        if (namedUri == null || namedUri.getUri() == null) {
                            getUiHandler().post(() -> resumeCut(biteRate, sampleRate, format));
                            return;
                        }
                        sourceUri = namedUri.getUri();
                        try {
                            // The result callback hides loading and, on success, runs
                            // onProcessingSuccess while processingState is still SAVING_FILE.
                            FileUtils.saveFileToDocument(getActivityContext(),
                                    file,
                                    sourceUri,
                                    new FileUtils.TransferCallback() {
                                        @Override
                                        public void onResult(boolean success, Throwable error) {
                                            hideLoading();
                                            if (success) {
                                                onProcessingSuccess();
                                            } else {
                                                showError(getString(R.string.try_again_msg_on_fail));
                                                if (error != null) {
                                                    FirebaseCrashlytics.getInstance().recordException(error);
                                                }
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Switches to CUTTING_FILE so that the encoding's success goes through
                    // onSaveComplete, and points outputPath at the save destination. Null from and
                    // to values encode the whole file.
                    private void resumeCut(String biteRate, String sampleRate, String format) {
                        hideLoading();
                        processingState = ProcessingState.State.CUTTING_FILE;
                        outputPath = outputPath2;
                        startProcessing(audioPath, outputPath2, null, null, biteRate, sampleRate, format);
                    }
                });
                savingThread.setName("ACutSave");
                savingThread.start();
                return;
            }
            // Encodes the whole edited file to the destination. outputPath is set to it here, so
            // onSaveComplete opens the saved file.
            if (audioPath != null) {
                processingState = ProcessingState.State.CUTTING_FILE;

                startProcessing(audioPath, outputPath = outputPath2, null, null, biteRate, sampleRate, format);
            } else {
                showFailure(getString(R.string.please_select_file));
            }
        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
            // NoClassDefFoundError and UnsatisfiedLinkError are caught as well, so a class or
            // native library that fails to load shows the retry error instead of ending the app;
            // nothing is shown once the activity is finishing.
            e.printStackTrace();
            if (!isFinishing())

                showError(getString(R.string.try_again_msg_on_fail));
        }
    }

    /** The cutter saves through its own dialog, so no save-as result is waiting here. */
    @Override
    public void processOutput(String outputPath) {
    }

    /**
     * Reloads the audio through loadAudio; it runs after wave extraction reports a failure on a
     * file that is long enough.
     */
    private void refreshTrimmer() {
        loadAudio();
    }

    /**
     * Error dialog whose positive button closes the screen; a null message falls back to the retry
     * text.
     */
    private void showError2(String message) {
        AppUtils.showErrorDialog(this, getString(R.string.attention),
                message == null ? getString(R.string.try_again_msg_on_fail) : message, false, new DialogCallback() {
                    @Override
                    public void onPositive() {
                        finish();
                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    /**
     * Starts a cut. The audio kept before and after the selection is written as parts to temp
     * files, which are merged afterwards.
     */
    private void startTrimProcessing(String unused) {
        if (audioPath != null) {
            // Selection bounds are in ms; e.g. 12500 becomes "12.5" seconds.
            String from = String.valueOf(selectionStart / 1000.0);
            String to = String.valueOf(selectionEnd / 1000.0);
            if (!isValidTimeRange(from, to)) {
                showFailure(getResources().getString(R.string.check_start_and_end_time));
                return;
            }
            // Only these two exact strings are replaced by 0.01, and queueTrimParts compares the
            // start against 0.01 to skip the leading part.
            if (from.equals("0.00") || from.equals("0")) {
                from = "0.01";
            }
            try {
                // The factory exists only after initViews3 has run, so it is built lazily here.
                if (processorsFactory == null) {
                    initViews3();
                }
                processor = processorsFactory.createProcessor(ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
                // The merged result goes to a temp path named output_<outputCount>, with the wave
                // codec's extension.
                outputPath = FileUtils.buildOutputPath(ProcessorsFactory.ProcessorType.TEMP,
                        outputPrefix + "_" + outputCount, getWaveExtension());
                resetProgress();
                partFiles = new ArrayList<>();
                queueTrimParts(audioPath, from, to);
            } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
                e.printStackTrace();
                if (!isFinishing())
                    showError(getString(R.string.try_again_msg_on_fail));
            }
        } else {
            showFailure(getString(R.string.please_select_file));
        }
    }

    /**
     * Greys out both undo controls and clears undoEnabled, so onUndoClick only pops after a new
     * merge.
     */
    private void disableUndo() {
        undoButton.setEnabled(false);
        undoText.setEnabled(false);
        undoButton.setImageResource(R.drawable.avm_undo_disabled);
        undoText.setTextColor(getResources().getColor(R.color.gray));
        undoEnabled = false;
    }

    /**
     * Called from onFinished. It deletes the current output first, then either publishes a
     * cancelled result or, when formatIssue is set, shows the format error.
     */
    @Override
    public void resetState() {
        // leave the input file
        FileUtils.deleteFileAndMedia(getActivityContext(), outputPath, true);
        if(processingCancelled) {
            super.publishResult(false, "");
            return;
        }
        if (formatIssue) {
            if (!isFinishing())
                showError(getResources().getString(R.string.file_format_issue));
        }
    }

    /**
     * Shows loading and builds the job. The job then either starts now or, for a free user with
     * ads before processing, waits in pendingAdAction while an ad is shown.
     */
    private void startProcessing(String src, String out, String from, String to, String biteRate, String sampleRate, String format) {
        // Loading stays on until the processor or the ad flow takes over.
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.preparing_file));
        try {
            if (processorsFactory == null) {
                initViews3();
            }

            // A fresh processor is made for each job. The info carries the source codec from
            // getExtensionName and the target format.
            processor = processorsFactory.createProcessor(ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
            ProcessingInfo processingInfoInt = new ProcessingInfo(src, out, from, to, biteRate, sampleRate, getExtensionName(), format);


            processingInfoInt.setDuration(totalDuration);
            processingInfoInt.setProcessorType(ProcessorsFactory.ProcessorType.AUDIO_CUTTER);

            sourceUri = processingInfoInt.getOutputFileUri();
                boolean isProcessPending = AppPreferences.isProcessPendingToStart(getActivityContext());
                // The job waits for an interstitial only when all of these hold: the user is free,
                // no job is already pending, remote config allows an ad before processing, and it
                // is not the case that skipping for a reward is allowed while a rewarded ad was
                // already watched (AppConfig.isLoaded).
                if (User.Companion.getType() == User.Type.FREE && !isProcessPending &&
                        (!(RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext()) && AppConfig.isLoaded) && RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext() ))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Queued");
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                    // With the pending flag stored, the next call sees a pending job and takes the
                    // else branch, which starts processing directly.
                    AppPreferences.setProcessPendingToStart(getActivityContext(), true);
                    // processingStarted stays false until the ad flow runs pendingAdAction.
                    processingStarted = false;

                    pendingAdAction = new Runnable() {
                        @Override
                        public void run() {
                            processingStarted = true;
                            startSingleProcessing(ProcessorsFactory.ProcessorType.AUDIO_CUTTER,
                                    getSourceInfo(),
                                    processingInfoInt);
                        }
                    };
                    setBusy(false);
                    showAdIfFree();


                } else {
                    // Starts now. The analytics event is logged only for jobs that waited.
                    // AD_STATUS is Shown Earlier when a job was pending, and Watched Rewarded
                    // overwrites it when a rewarded ad was watched.
                    processingStarted = true;
                    pendingAdAction = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Started");
                    if(isProcessPending) bundle.putString("AD_STATUS", "Shown Earlier");
                    if(AppConfig.isLoaded) bundle.putString("AD_STATUS", "Watched Rewarded");
                    if(isProcessPending || AppConfig.isLoaded) FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                    // The rewarded flag is cleared here, so it applies to this one job only.
                    AppConfig.isLoaded = false;
                    startSingleProcessing(ProcessorsFactory.ProcessorType.AUDIO_CUTTER, getSourceInfo(), processingInfoInt);
                }



        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {

            if (!isFinishing()) {
                hideLoading();
                showError(getResources().getString(R.string.try_again_msg_on_fail));
            }

        }
    }

    /**
     * Source codec name with the leading dot from getWaveExtension removed; e.g. .mp3 gives mp3.
     */
    private String getExtensionName() {
        String waveExtension = getWaveExtension();
        String extensionName = (waveExtension != null) ? waveExtension : "null";
        StringBuilder sb = new StringBuilder(extensionName);
        return sb.deleteCharAt(0).toString();
    }

    /**
     * Called by the save dialog. It stores the choices for retries, logs the input and output
     * format under the cutter or the trimmer event depending on the state, then starts the job. In
     * any state other than saving or trim export the confirm is ignored.
     */
    @Override
    public void onSave(String filename, String format, String biteRate, String sampleRate) {
        this.outputFileName = filename;
        this.outputFormat = format;
        this.outputBitRate = biteRate;
        this.outputSampleRate = sampleRate;
        String inputFormat ="";
        // The input format is the title's text after the last dot in upper case, e.g. song.mp3
        // gives MP3; a title without a dot gives UNKNOWN.
        int lastDotIndex = sourceFilePath.lastIndexOf('.');
        if(lastDotIndex != -1) {
            inputFormat = sourceFilePath.substring(lastDotIndex + 1).toUpperCase(Locale.US);
        } else {
            inputFormat = "UNKNOWN";
        }
        Bundle bundle = new Bundle();
        bundle.putString("INPUT", inputFormat);
        bundle.putString("OUTPUT", format.toLowerCase(Locale.US));

        switch (processingState) {
            case SAVING_FILE:
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("FORMAT_STAT_AUDIO_CUTTER",
                        bundle);
                break;
            case CUTTING_FILE:
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("FORMAT_STAT_AUDIO_TRIMMER",
                        bundle);
                break;
            default:return;
        }

        onRewardEarned();
    }


    /**
     * Validates the selection and starts the action for the current mode. In cut mode the parts
     * outside the selection are cut out and merged; in trim mode the save dialog opens to export
     * the selection. Controls are disabled first and processingCancelled is cleared for the new
     * job.
     */
    public void startCutOrTrim() {
        super.handlePlayerPause();
        super.setControlsEnabled(false);
        processingCancelled = false;
        if (!waveView.isInitiated()) {
            showFailure(getResources().getString(R.string.wait_till_the_file_loaded));
        } else {
            if (cutMode) {
                FirebaseAnalytics.getInstance(this).logEvent(
                        "AUDIO_CUTTER_CUT_PROCESS",
                        new Bundle()
                );
            } else {
                FirebaseAnalytics.getInstance(this).logEvent(
                        "AUDIO_CUTTER_TRIM_PROCESS",
                        new Bundle()
                );
            }
            // The selection must be non-empty and must not cover the whole file.
            if (selectionEnd - selectionStart > 0 && (selectionStart != 0 || selectionEnd != totalDuration)) {
                if (cutMode) {
                    // Cut mode keeps what lies outside the selection, and each kept side must be
                    // at least 5 ms. Example: a total of 60000 with a selection from 10000 to
                    // 20000 keeps 10000 + 40000 = 50000 ms and proceeds, while a selection
                    // starting at 3 ms is refused.
                    selectionDuration = selectionStart + (totalDuration - selectionEnd);
                    if (selectionDuration >= 5 && selectionStart >= 5 && totalDuration - selectionEnd >= 5) {
                        startTrimProcessing(null);
                        return;
                    }
                } else {
                    // Trim mode keeps the selection itself, which must be at least 5 ms long.
                    selectionDuration = selectionEnd - selectionStart;
                    if (selectionDuration >= 5) {

                        try {
                            showControllerDialog(sourceFilePath.substring(0, sourceFilePath.lastIndexOf('.')),
                                    getSelectedFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER, currentBitRate);
                        } catch (Exception e) {
                            showControllerDialog(sourceFilePath, getSelectedFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER, currentBitRate);
                        }
                        return;
                    }
                }
                showFailure(getResources().getString(R.string.check_start_and_end_time));
            } else {
                showFailure(getResources().getString(R.string.make_select_to_trim));
            }

        }
    }

    /**
     * Exports the selection in the format chosen in the dialog. It builds the destination the same
     * way saveCutFile does, checks the range, then encodes from the working audio with the
     * selection's start and end in seconds; formatIssue is cleared for this run.
     */
    private void startTrimSave(String filename, String format, String biteRate, String sampleRate) {
        BugReporter.getInstance().setProcessType(ProcessorsFactory.ProcessorType.AUDIO_CUTTER.name());
        formatIssue = false;
        if (audioPath != null) {
            outputPath = FileUtils.buildOutputPath(ProcessorsFactory.ProcessorType.AUDIO_CUTTER, filename,
                    "." + format);
            if ((!FileUtils.hasTreeAccess(getActivityContext()))) {
                if (!format.equalsIgnoreCase(FileFormat.MP4.name())) {
                    outputPath = AppConfig.musicDirPath + outputPath;
                } else {
                    outputPath = AppConfig.moviesDirPath + outputPath;
                }
            }
            String from = String.valueOf(selectionStart / 1000.0);
            String to = String.valueOf(selectionEnd / 1000.0);
            if (!isValidTimeRange(from, to)) {
                showFailure(getResources().getString(R.string.check_start_and_end_time));
                return;
            }
            startProcessing(audioPath, outputPath, from, to, biteRate, sampleRate, format);
        } else {
            showFailure(getString(R.string.please_select_file));
        }
    }

    /**
     * Calls the superclass finish with force directly, which bypasses the guard in this class,
     * then runs the success step for the current state.
     */
    @Override
    public void onCompleted() {
        super.finishProcessing(true);
        onProcessingSuccess();
    }

    private Context getActivityContext() {
        return this;
    }

    private MediaModel getSourceInfo() {
        return selectedFile;
    }

    /**
     * Sets up reporting, the toolbar, the wave watchdog, the purchase prompt and the user
     * listener, then starts loading the selected file. The views are bound later by initViews3,
     * once the copy succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "AudioCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());

        setContentView(R.layout.activity_audio_cutter);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initProgressTicker();
        initPurchasePrompt();
        registerUserListener();
        BugReporter.getInstance().resetState();
        FileExtractionReporter.getInstance().resetState();
        fetchSourceInfo();

    }

    /**
     * Observes user type changes with this activity as the lifecycle owner; a change to FREE
     * schedules banner loading.
     */
    private void registerUserListener() {
        User.Companion.observe(this, type -> {
            onUserTypeChanged2(type);
        });
    }

    private void onUserTypeChanged2(User.Type type) {
        if (type == User.Type.FREE)
            scheduleAdLoad();
    }

    /**
     * After throttleIntervalMs, destroys any earlier AdLoader and checks again that the user is
     * still free. If so, it creates a new loader, shows the ad container and the remove-ad button,
     * and loads the ad.
     */
    private void scheduleAdLoad() {
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                {
                    if (adLoader3 != null)
                        adLoader3.destroy();
                }

                if (User.Companion.getType() != User.Type.FREE) return;
                {
                    adLoader3 = new AdLoader(getActivityContext(), adContainer,
                            AudioCutterActivity.this);
                    adContainer.setVisibility(View.VISIBLE);
                    removeAdButton.setVisibility(View.VISIBLE);

                    showAd();
                }
            }
        }, AppConfig.throttleIntervalMs);

    }

    private void showAd() {
        try {
            adLoader3.loadAd();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored selection asynchronously; the first item becomes selectedFile and is copied
     * locally. No item, or a load error, shows a dialog whose confirm closes the screen.
     */
    private void fetchSourceInfo() {
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
        final SelectionStorage storage = new SelectionStorage();
        storage.setLoadCallback(new SelectionStorage.LoadCallback() {
            @Override
            public void onLoaded(final ArrayList<MediaModel> data) {
                if (data != null && !data.isEmpty())
                    selectedFile = data.get(0);
                else {
                    hideLoading();
                    showError2(getString(R.string.no_file_selected_error_msg));
                    return;
                }
                copySourceFile();
            }

            @Override
            public void onError(Throwable error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                hideLoading();
                AppUtils.showErrorDialog(AudioCutterActivity.this, getString(R.string.attention),
                        getString(R.string.no_file_selected_error_msg), false, new DialogCallback() {
                            @Override
                            public void onPositive() {
                                finish();
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            }
        });
        storage.loadSelection(this);
    }

    /**
     * Copies the selected file's content to storageRoot/<title>, then makes that copy both the
     * working audio and lastFilePath, and starts the player, wave processing and views.
     */
    private void copySourceFile() {
        final String suggestedPath = AppConfig.storageRoot + "/" + getSourceInfo().getTitle();
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
        try {
            // backAllowed stays true while the copy runs, so onResume shows the loading view again
            // if the screen comes back during the copy.
            backAllowed = true;
            FileUtils.copyUriToFile(
                    this,
                    Uri.parse(getSourceInfo().getUri()),
                    suggestedPath,
                    new FileUtils.TransferCallback() {
                        @Override
                        public void onResult(boolean success, Throwable error) {
                            hideLoading();
                            backAllowed = false;
                            if (success) {
                                lastFilePath = audioPath = suggestedPath;
                                // Skips the setup if the activity is finishing or destroyed by the
                                // time the copy reports back.
                                if (!isFinishing() && !isDestroyed()) {
                                    resetWaveform();
                                }
                            } else {
                                showError2(null);
                                if (error != null) {
                                    FirebaseCrashlytics.getInstance().recordException(error);
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            hideLoading();
            showError2(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_faq_screen_menu, menu);

        return true;
    }

    /**
     * Stops wave processing and ads, stores the pending counter, then deletes the local source
     * copy and the temp files. After a save, AppConfig.pendingCount is raised by one more and the
     * raised value is stored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waveProcessor != null) waveProcessor.cancel();
        if (adLoader3 != null) adLoader3.destroy();
        int cnt;

        if (saved) {
            cnt = AppConfig.pendingCount + 1;
            AppConfig.pendingCount = cnt;
        } else {

            cnt = AppConfig.pendingCount;
        }
        AppPreferences.setCounter(getActivityContext(), cnt);
        FileUtils.deleteFileAndMedia(getActivityContext(), lastFilePath, true);
        FileUtils.clearTempFiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_faq) {
            AppUtils.showFaqPage(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getActivityContext(), "AudioCutterActivity");
        // Restores the loading view while a copy is still running. The crash keys are refreshed
        // only once initViews3 has run.
        if (backAllowed)
            showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
        if (!initialized) return;
        FirebaseCrashlytics.getInstance().setCustomKey(
                "CURRENT_ACTIVITY",
                "AudioCutterActivity");
        FirebaseCrashlytics
                .getInstance()
                .setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics
                .getInstance()
                .setCustomKey("IS_AD_FREE_USER", isAdFreeUser());

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Continues the running job by state: a finished part may trigger the merge, a finished merge
     * becomes the new working file, and a finished save or export completes the save.
     */
    @Override
    public void onProcessingSuccess() {
        switch (processingState) {
            case TRIMMING_FILE:
                onMergePartDone();
                break;
            // Reached while the state is still SAVING_FILE, as after the direct document copy in
            // saveCutFile. The working path moves to outputPath, and the toolbar shows the saved
            // file's name taken from outputPath2.
            case SAVING_FILE:
                commitOutputPath();
                getSupportActionBar().setTitle(outputPath2.substring(outputPath2.lastIndexOf('/') + 1));
                onSaveComplete();
                onSuccess2();
                break;
            // The merged file replaces the working audio, undo is enabled, the next temp name is
            // advanced and the waveform is rebuilt; the screen then returns to IDEAL.
            case MERGING_FILES:
                outputCount += 1;
                enableUndo();
                pushHistoryAndRefreshSave();
                processingState = ProcessingState.State.IDEAL;
                break;
            case CUTTING_FILE:

                onSaveComplete();
                break;
            // Loads the converted file as the new working audio and resets history to it, so this
            // step cannot be undone.
            case MAKING_SUPPORT_CONVERSION:
                pushHistoryAndLoad();
                resetHistory();
                break;
            default:break;
        }

    }

    /**
     * Common end of a save. It opens the output, shows the saved message, seeds history with the
     * current audio, counts the save, marks the reward and the ad as pending, disables undo and
     * returns to IDEAL.
     */
    private void onSaveComplete() {
        super.openWith(outputPath);
        showFailure(getString(R.string.file_saved));
        saved = true;
        resetHistory();
        AppConfig.pendingCount += 1;
        markRewardPending();
        markAdPending();
        disableUndo();
        processingState = ProcessingState.State.IDEAL;
        // Lowers the active merge job count by one through AppConfig.
        AppConfig.updateActiveMergeJobs(AppConfig.getActiveMergeJobs() - 1,true,this);

    }

    /**
     * Pushes the current path, then makes outputPath the working audio and loads it into the
     * player.
     */
    private void pushHistoryAndLoad() {
        editHistory.push(audioPath);
        audioPath = outputPath;
        refreshMain();
        preparePlayer(audioPath);
    }

    /**
     * Example: history [A0] with audioPath A0. After the merge into A1 the history is [A0, A0] and
     * audioPath is A1, so showSaveDialog sees size 2.
     */
    private void pushHistoryAndRefreshSave() {
        editHistory.push(audioPath);
        commitOutputPath();

        startWaveProcessing(audioPath);

    }

    private void commitOutputPath() {
        audioPath = outputPath;
    }

    private void refreshMain() {
        loadAudio();
    }

    /**
     * Undoes one step: the top history entry becomes the working audio, the replaced file is
     * deleted and the audio is reloaded. Continuing the example, [A0, A0] with A1 gives audioPath
     * A0, history [A0], and A1 is deleted.
     */
    private void onUndoClick() {
        super.handlePlayerPause();
        FirebaseAnalytics.getInstance(this).logEvent("AUDIO_CUTTER_UNDO_CLICK",
                new Bundle());
        // A click before initViews3 has run creates the stack and seeds it with the current path.
        if (editHistory == null) {
            editHistory = new Stack<>();
            editHistory.add(audioPath);
        }
        if (undoEnabled && !editHistory.empty()) {
            String prevAudio = audioPath;
            audioPath = outputPath = editHistory.peek();
            editHistory.pop();
            FileUtils.deleteFileAndMedia(getActivityContext(), prevAudio, true);
            refreshMain();
        }
        // Undo is disabled after every click, so only one step back is possible until the next
        // merge.
        disableUndo();
    }

    /**
     * Binds the views, creates the factory and the history, and seeds the history with the current
     * audioPath. Sets initialized for onResume.
     */
    private void initViews3() {
        super.initViews();

        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        cutTabButton = findViewById(R.id.btn_cut);
        cutTabButton.setOnClickListener(this);
        trimTabButton = findViewById(R.id.btn_trim);
        trimTabButton.setOnClickListener(this);
        cutText = findViewById(R.id.tv_cut);
        cutText.setOnClickListener(this);
        cutImageButton = findViewById(R.id.ib_cut);
        cutImageButton.setOnClickListener(this);
        undoText = findViewById(R.id.tv_undo);
        undoText.setOnClickListener(this);
        undoButton = findViewById(R.id.ib_undo);
        undoButton.setOnClickListener(this);
        trimControllerGroup = findViewById(R.id.grp_trim_controller);
        // The factory's processors report through the inherited ffmpegResponseHandler.
        processorsFactory = new ProcessorsFactory(this, ffmpegResponseHandler);
        editHistory = new Stack<>();
        // Seeds history with audioPath, so this must run after the copy has set audioPath.
        resetHistory();
        initialized = true;
    }

    /**
     * Turns on both undo controls and undoEnabled; it is called only after a finished merge.
     */
    private void enableUndo() {
        undoButton.setEnabled(true);
        undoText.setEnabled(true);
        undoButton.setImageResource(R.drawable.avm_undo_normal);
        undoText.setTextColor(getResources().getColor(R.color.white));
        undoEnabled = true;
    }

    /**
     * Queues the kept parts on the cutter. part_1 runs from 0.01 to the selection start and is
     * skipped when the start is exactly 0.01; part_2 runs from the selection end to the total
     * length and is skipped when the end equals it. Progress is shown only when at least one part
     * was queued.
     */
    private void queueTrimParts(String src, String start, String end) {
        boolean queued = false;
        sessionId = UUID.randomUUID().toString();
        BugReporter.getInstance().setProcessType(ProcessorsFactory.ProcessorType.AUDIO_TRIMMER.name());
        BugReporter.getInstance().setProcessId(sessionId);
        if (!start.equals("0.01")) {
            partFiles.add(AppConfig.tempDir + "part_1" + getWaveExtension());
            processor.execute(new ProcessingInfo(src, AppConfig.tempDir + "part_1" + getWaveExtension(), "0.01", start));
            queued = true;
        }
        // Total length in seconds in the same text form as the end value, e.g. 60000 ms gives
        // 60.0, so a selection that reaches the end skips part_2.
        String end2 = String.valueOf(totalDuration / 1000.0);
        if (!end.equals(end2)) {
            partFiles.add(AppConfig.tempDir + "part_2" + getWaveExtension());
            processor.execute(new ProcessingInfo(src, AppConfig.tempDir + "part_2" + getWaveExtension(), end, end2));
            queued = true;

        }
        if (queued) {
            super.showProgress();
        } else {
            return;
        }
    }

    /**
     * Counts a finished part and advances the progress offset by 33. After the last listed part it
     * switches to MERGING_FILES and merges partFiles into outputPath with a new merge processor
     * that uses the same response handler.
     */
    private void onMergePartDone() {
        boolean allDone = ++partIndex == partFiles.size();
        progressBase += 33;
        if (allDone) {
            processingState = ProcessingState.State.MERGING_FILES;
            processor = new AudioMergeProcessor(this, ffmpegResponseHandler);
            ProcessingInfo mergeInfo = new ProcessingInfo(partFiles, outputPath);
            processor.execute(mergeInfo);
        }
    }

    /**
     * Watchdog for wave extraction. On each tick, while extraction has not failed and conversionBase is
     * not reached, it cancels the run and starts it again, logging the attempt and the FFmpeg
     * state.
     */
    private void initProgressTicker() {
        // The ad holder is also created here, before the ticker.
        adContainer = createAdHolder();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Retries only while no failure has been reported, the retry count is below
                // conversionBase and a wave processor exists. Example: with conversionBase 3 there
                // are at most three restarts, and the tick after that does nothing.
                if (!waveFailed
                        && conversionOffset < conversionBase && waveProcessor != null) {
                    conversionOffset += 1;
                    FileExtractionReporter.getInstance().setRetryCount(conversionOffset);
                    FileExtractionReporter.getInstance().appendLog(FFmpegKitUseCase.getInstance().getCurrentLogMessage());
                    FileExtractionReporter.getInstance().appendFFmpegState(FFmpegKitUseCase.getInstance().isFFmpegRunning(), FFmpegKitUseCase.getInstance().getQueueSize());
                    waveProcessor.cancel();
                    scheduleWaveProcessing();
                }
            }
        };
    }

    /**
     * Creates a new wave processor for the given file and starts it, with the retry count and the
     * failure flag reset. Its failure handler stops the watchdog and updates the timeline from the
     * info that was read.
     */
    private void startWaveProcessing(final String waveSource) {
        conversionOffset = 0;
        waveFailed = false;
        waveProcessor = new MediaProcessCommand(this,
                new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        waveFailed = true;
                        getUiHandler().removeCallbacks(timeoutRunnable);
                        updateWaveformViews();
                        // Files shorter than 550 ms get an error dialog that closes the screen;
                        // longer ones are logged and reloaded.
                        if (totalDuration < 550) {
                            showError2(getString(R.string.file_duration_is_too_low));
                        } else {
                            FirebaseCrashlytics.getInstance().log("FilePathForWave: " + waveSource);
                            FirebaseCrashlytics.getInstance().log("FileCodecForWave: " + waveProcessor.getAudioCodec());
                            FirebaseCrashlytics.getInstance().log("FileDurationForWave: " + totalDuration + "ms");
                            refreshTrimmer();
                        }

                        // A file without an audio stream also sends an extraction report with the
                        // failure message.
                        if (!waveProcessor.hasAudioStream()) {
                            FileExtractionReporter.getInstance().sendErrorReport(AudioCutterActivity.this,
                                    ProcessorsFactory.ProcessorType.AUDIO_CUTTER.toString(),
                                    message);
                        }
                    }
                });
        waveSourcePath = waveSource;
        scheduleWaveProcessing();
    }

    /**
     * Both the first run and each watchdog retry go through here, using the current wave
     * processor.
     */
    private void scheduleWaveProcessing() {
        if (waveSourcePath != null) {
            // The ticker is posted before the run starts, so each attempt gets appVariant
            // before it is retried.
            getUiHandler().postDelayed(timeoutRunnable, appVariant);
            waveProcessor.execute(new ProcessingInfo(waveSourcePath, 0L));
        }
    }

    /**
     * Prepares the newly copied file. It resets the duration, starts the player and wave
     * processing, shows the title, then binds the views, which also seeds history with the copy's
     * path.
     */
    private void resetWaveform() {
        sourceFilePath = selectedFile.getTitle();
        totalDuration = 0L;
        preparePlayer(audioPath);
        startWaveProcessing(audioPath);
        getSupportActionBar().setTitle(sourceFilePath);
        initViews3();
    }

}
