/*
 * Shows each batch processing job as a card in a RecyclerView list. The adapter holds the list of
 * BatchProcess objects given to setProcesses, and each view holder's bind fills one card: the
 * job's input files, its delete and delete-original buttons, the status text and colour, the
 * output path, a retry hint and a panel of conversion details. Button taps pass through the
 * holder's single onClick to the ProcessActionListener given at construction, which carries out
 * opening, sharing, deleting and cancelling. Only the row at selectedPosition asks the listener
 * for the bottom ad; every other row hides and empties its ad holder. Until a list is set, the
 * adapter reports zero items.
 */
package com.draranor.audio_video_manager.batch_processing.batchlistscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import java.util.List;
import java.util.Locale;

import app.format.FfmpegCommandBuilder;
import app.format.FfmpegCommandBuilder2;
import app.util.AppUtils;
import app.util.FileUtils;

import files.MediaModel;

public class ProcessListAdapter extends RecyclerView.Adapter<ProcessListAdapter.ProcessViewHolder> {
    /**
     * The caller's list is stored by reference. It is null until setProcesses is called, and
     * getItemCount and indexOfProcess treat null as an empty list.
     */
    private List<BatchProcess> processes;
    /**
     * Used to inflate file rows, read resources and open codec dialogs. showCodecInfo casts it to
     * AppCompatActivity, so it must be such an activity for those dialogs to work.
     */
    private Context context;
    /**
     * May be null. onClick and showBottomAd both check it before calling, so a null listener makes
     * every button a no-op.
     */
    private ProcessActionListener listener;

    /**
     * Index of the row whose card loads the bottom ad. It starts at 0, so the first row gets the
     * ad until setSelectedPosition changes it.
     */
    private int selectedPosition = 0;


    public ProcessListAdapter(Context context, ProcessActionListener listener) {
        this.context = context;
        this.listener = listener;
    }
    /**
     * Returns -1 when no list is set yet, and also when the job is not in the list. The lookup
     * uses List.indexOf, so it depends on how BatchProcess defines equals.
     */
    public int indexOfProcess(final BatchProcess batchProcess) {
        if (processes == null) {
            return -1;
        }
        return processes.indexOf(batchProcess);
    }

    /**
     * Rebinds every row. Use it after changing the list in place, because the adapter shares that
     * list object with the caller.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }
    /**
     * Callbacks for every action a card can trigger. The adapter performs none of these actions
     * itself; it only forwards the bound job or its ProcessingInfo.
     */
    public interface ProcessActionListener {
        void onOpenFile(ProcessingInfo info, ProcessorsFactory.ProcessorType type);
        void onShareFile(ProcessingInfo info, ProcessorsFactory.ProcessorType type);
        void onDeleteFile(BatchProcess batchProcess);
        void onOpenFaqClick();
        void onFeedbackClick(ProcessingInfo info);
        void onCancelProcess(BatchProcess batchProcess);
        void onDeleteOriginal(BatchProcess batchProcess);
        /**
         * Receives the row's ad holder layout to fill. It is called only for the row at
         * selectedPosition.
         */
        void loadBottomAd(LinearLayout adHolder);
        void onRemoveAdClick();
    }
    @Override
    public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The item is inflated with attachToRoot false because RecyclerView attaches the view
        // itself.
        View itemView = inflater.inflate(R.layout.process_info_single_item, parent, false);
        return new ProcessViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProcessViewHolder holder, int position) {
        // Passes the adapter's own context rather than the parent's. This is the same context that
        // showCodecInfo later casts to an activity.
        holder.bind(context, processes.get(position), position);
    }

    @Override
    public int getItemCount() {
        if (this.processes != null) {
            return this.processes.size();
        }
        return 0;
    }

    /**
     * Replaces the list and redraws every row. Passing null empties the list view, because
     * getItemCount then returns 0.
     */
    public void setProcesses(List<BatchProcess> processes) {
        this.processes = processes;
        notifyDataSetChanged();
    }
    /**
     * Any value is stored, but a row is rebound only when the index is valid. For example, 3 with
     * five items rebinds row 3, while -1 or 7 stores the value without redrawing. The previously
     * selected row is not rebound here; it keeps its ad until it is bound again or refresh is
     * called.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        if (position >= 0 && processes != null && position < processes.size()) {
            notifyItemChanged(position);
        }
    }

    /**
     * One holder per card. It implements OnClickListener so a single onClick handles all of its
     * buttons, telling them apart by view id.
     */
    public class ProcessViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView deleteOriginalCardView;
        private TextView deleteOriginalTextView;
        private ImageView deleteOriginalIconImgView;

        private ConstraintLayout infoContainer;
        private ConstraintLayout sizeContainer;
        private TextView tvFormatLabel;
        private TextView tvFormat;
        private TextView tvVideoCodecLabel;
        private TextView tvVideoCodec;
        private TextView tvAudioCodecLabel;
        private TextView tvAudioCodec;
        private TextView tvBitrateLabel;
        private TextView tvBitrate;
        private TextView tvQualityLabel;
        private TextView tvQuality;
        private TextView tvOriginalSize;
        private TextView tvOutputSize;
        private TextView tvOriginalRes;
        private TextView tvOutputRes;

        private ImageView ivVideoCodecInfo;
        private ImageView ivAudioCodecInfo;

        /**
         * The job most recently passed to bind. onClick reads it at tap time, so after a recycled
         * holder is rebound, taps act on the new job.
         */
        private BatchProcess process;
        private ImageButton cancelBtn;
        private TextView statusDetails;
        private LinearLayout filesContainer;
        private TextView outputFilePath;
        private ImageButton deleteFileBtn;
        private TextView expectedOutputPathText;

        private LinearLayout successControlPanel;
        private ImageButton shareFileBtn;
        private ImageButton openFileButton;
        private ImageButton openFaqBtn;


        private ImageButton feedbackBtn;
        private LinearLayout adHolderBottom;
        private Button btnRemoveAd;
        private TextView statusMsgForRunningAndRetried;

        /**
         * Looks up every view once. It hides the output paths, the info and size panels and the
         * delete-original card until bind and bindStatus decide whether to show them.
         */
        public ProcessViewHolder(View itemView) {
            super(itemView);
            cancelBtn = itemView.findViewById(R.id.process_cancelBtn);
            filesContainer = itemView.findViewById(R.id.process_files_container);
            statusDetails = itemView.findViewById(R.id.status_details);
            successControlPanel = itemView.findViewById(R.id.success_control_panel);
            deleteFileBtn = itemView.findViewById(R.id.delete_file_btn);
            shareFileBtn = itemView.findViewById(R.id.share_file_btn);
            openFileButton = itemView.findViewById(R.id.open_file_btn);
            openFaqBtn = itemView.findViewById(R.id.open_faq_btn);

            feedbackBtn = itemView.findViewById(R.id.feedback_btn);
            expectedOutputPathText = itemView.findViewById(R.id.expected_output_file_path);
            expectedOutputPathText.setVisibility(View.GONE);

            outputFilePath = itemView.findViewById(R.id.output_file_path);
            outputFilePath.setVisibility(View.GONE);
            deleteOriginalCardView = itemView.findViewById(R.id.cv_delete_original);
            deleteOriginalTextView = itemView.findViewById(R.id.tv_delete_original);
            deleteOriginalIconImgView = itemView.findViewById(R.id.iv_delete_original);

            adHolderBottom = itemView.findViewById(R.id.ad_holder_bottom);
            btnRemoveAd = itemView.findViewById(R.id.btn_remove_ad);
            statusMsgForRunningAndRetried = itemView.findViewById(R.id.media_api_hints);

            infoContainer = itemView.findViewById(R.id.info_container);
            sizeContainer = itemView.findViewById(R.id.size_container);
            tvFormatLabel = itemView.findViewById(R.id.tv_format_label);
            tvFormat = itemView.findViewById(R.id.tv_format);
            tvVideoCodecLabel = itemView.findViewById(R.id.tv_video_codec_label);
            tvVideoCodec = itemView.findViewById(R.id.tv_video_codec);
            tvAudioCodecLabel = itemView.findViewById(R.id.tv_audio_codec_label);
            tvAudioCodec = itemView.findViewById(R.id.tv_audio_codec);
            tvBitrateLabel = itemView.findViewById(R.id.tv_bitrate_label);
            tvBitrate = itemView.findViewById(R.id.tv_bitrate);
            tvQualityLabel = itemView.findViewById(R.id.tv_quality_label);
            tvQuality = itemView.findViewById(R.id.tv_quality);
            tvOriginalSize = itemView.findViewById(R.id.tv_original_size);
            tvOutputSize = itemView.findViewById(R.id.tv_output_size);
            tvOriginalRes = itemView.findViewById(R.id.tv_original_resolution);
            tvOutputRes = itemView.findViewById(R.id.tv_output_resolution);
            ivVideoCodecInfo = itemView.findViewById(R.id.iv_video_codec_info);
            ivAudioCodecInfo = itemView.findViewById(R.id.iv_audio_codec_info);
            infoContainer.setVisibility(View.GONE);
            sizeContainer.setVisibility(View.GONE);
            deleteOriginalCardView.setVisibility(View.GONE);
            // Uses the adapter's context, which is available because this is an inner class.
            AppUtils.applyAdIcon(context, btnRemoveAd);

        }

        /**
         * Inflates one row for an input file and appends it to filesContainer. The name is the
         * text after the last '/': "/a/b/clip.mp4" gives "clip.mp4", and with no '/' the index is
         * -1 + 1 = 0, so the whole string is shown. Video rows load a Glide thumbnail from the uri
         * with a placeholder, and if Glide throws the placeholder is set directly. Audio rows get
         * no thumbnail, only a background colour.
         */
        private void addFileView(boolean isAudio, String filePath, Uri uri) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View fileView = inflater.inflate(R.layout.single_batch_file, null, false);
            TextView fileName = fileView.findViewById(R.id.file_name_txt_view);
            TextView filePathTxtView = fileView.findViewById(R.id.file_path_txt_view);
            ImageView fileIcon = fileView.findViewById(R.id.file_icon);
            fileName.setText(filePath.substring(filePath.lastIndexOf('/')+1));
            filePathTxtView.setText(filePath);
            if (!isAudio) {
                try {
                    Glide.with(fileIcon).load(uri).centerCrop().placeholder(R.drawable.placeholdeer_video).into(fileIcon);
                } catch (Exception e) {
                    fileIcon.setImageResource(R.drawable.placeholdeer_video);
                }
            } else {
                fileIcon.setBackgroundColor(context.getResources().getColor(R.color.no_color));
            }
            filesContainer.addView(fileView);
        }

        private void showSelectedFiles(BatchProcess process) {
            // The holder is recycled, so earlier rows must be removed first; otherwise the files
            // of a previously bound job would stay in the card.
            filesContainer.removeAllViews();
            boolean isAudio = isAudioProcess(process.getProcessorType());
            for(MediaModel model : process.getSelectedMediaFiles()) {
                String path = "";
                if (model.getPath() != null) {
                    path = model.getPath();
                }
                // Path and title are joined with no separator, so the path is expected to end with
                // '/'. A null path yields the title alone.
                path = path + model.getTitle();
                Uri imageUri = Uri.parse(model.getUri());
                addFileView(isAudio, path, imageUri);
            }
        }
        /**
         * Only AUDIO_CONVERTER and AUDIO_MERGER count as audio; every other processor type gets
         * video thumbnails.
         */
        private boolean isAudioProcess(ProcessorsFactory.ProcessorType processorType) {
            switch (processorType) {
                case AUDIO_CONVERTER:
                case AUDIO_MERGER:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Binds one card in a fixed order: input files, delete icons, delete-original state,
         * status text, output path check, retry hint, then bindStatus for status-based visibility,
         * the click listeners, and finally the info panel. Every branch sets both states of each
         * view, because a recycled holder still shows whatever the previous job left there.
         */
        public void bind(Context context, BatchProcess process, int position) {
            this.process = process;
            // Turns the enum name into a title. For example, AUDIO_CONVERTER becomes "audio
            // converter", and the loop then changes it to "Audio Converter". Locale.US keeps the
            // lower-casing from depending on the device language.
            String processTitle = process.getProcessorType().name().replace("_", " ").toLowerCase(Locale.US);
            StringBuilder sb = new StringBuilder(processTitle);
            for (int i = 0; i < sb.length(); i++) {

                // A character is capitalised when it is first or follows a space, so each word
                // gets an upper-case initial.
                if(i == 0 || sb.charAt(i-1) == ' ') // first character of each word
                    sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
            }
            showSelectedFiles(process);

            cancelBtn.setOnClickListener(this);
            // While a delete is running, the button shows the animated loading gif; otherwise it
            // shows the static icon. The else branch is what replaces a gif left by an earlier
            // bind.
            if (process.isDeleting()) {
                Glide.with(deleteFileBtn)
                        .load(R.drawable.loading_gif)
                        .fitCenter()
                        .into(deleteFileBtn);
            } else {
                Glide.with(deleteFileBtn)
                        .load(R.drawable.ic_delete_gray_24dp)
                        .into(deleteFileBtn);
            }
            // The same loading and static icon switch, applied to the delete-original icon.
            if (process.isDeletingOriginal()) {
                Glide.with(deleteOriginalIconImgView)
                        .load(R.drawable.loading_gif)
                        .fitCenter()
                        .into(deleteOriginalIconImgView);
            } else {
                Glide.with(deleteOriginalIconImgView)
                        .load(R.drawable.ic_delete_gray_24dp)
                        .fitCenter()
                        .into(deleteOriginalIconImgView);
            }
            // The value has three states: 1 means deleted, -1 means the delete failed, and
            // anything else means not yet deleted. The first two grey out and disable the card so
            // it cannot be tapped again. The last re-enables it with accent colours.
            if (process.getOriginalDeleted() == 1) {
                deleteOriginalIconImgView.setColorFilter(context.getResources().getColor(R.color.off_white));
                deleteOriginalTextView.setTextColor(context.getResources().getColor(R.color.off_white));
                deleteOriginalCardView.setCardBackgroundColor(context.getResources().getColor(R.color.secondary_black));
                deleteOriginalTextView.setText(context.getString(R.string.original_file_deleted));
                deleteOriginalCardView.setEnabled(false);
            } else if (process.getOriginalDeleted() == -1){
                deleteOriginalIconImgView.setColorFilter(context.getResources().getColor(R.color.off_white));
                deleteOriginalTextView.setTextColor(context.getResources().getColor(R.color.off_white));
                deleteOriginalCardView.setCardBackgroundColor(context.getResources().getColor(R.color.secondary_black));
                deleteOriginalTextView.setText(context.getString(R.string.delete_failed));
                deleteOriginalCardView.setEnabled(false);
            } else {
                deleteOriginalIconImgView.setColorFilter(context.getResources().getColor(R.color.video_converter_section_bg2));
                deleteOriginalTextView.setTextColor(context.getResources().getColor(R.color.video_converter_section_bg2));
                deleteOriginalCardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_black));
                deleteOriginalTextView.setText(context.getString(R.string.delete_original));
                deleteOriginalCardView.setEnabled(true);
            }

            // Fills the status_msg format string with the job's current status details.
            statusDetails.setText(context.getString(R.string.status_msg, process.getStatusDetails()));
            String treeUriPath = FileUtils.getTreeUriPath(context);
            String outputFilePath = null;
            // The output media model's path plus its title takes precedence. The processing info's
            // output path is used only when that model or its path is null.
            if (process.getProcessingInfo().getOutputMediaModel() != null && process.getProcessingInfo().getOutputMediaModel().getPath() != null) {
                outputFilePath = process.getProcessingInfo().getOutputMediaModel().getPath() + process.getProcessingInfo().getOutputMediaModel().getTitle();
            } else if (process.getProcessingInfo().getOutputFilePath() != null) {
                outputFilePath = process.getProcessingInfo().getOutputFilePath() + "";
            }
            // Looks for the "/VideoConverter" segment in the output path. If it is found and a
            // tree path exists, that tail is appended to the tree path to form the expected
            // location. For example, tree path "T" and output ".../VideoConverter/a.mp4" give
            // "T/VideoConverter/a.mp4".
            int pathIndex = -1;
            if(outputFilePath != null) {
                pathIndex = outputFilePath.indexOf("/VideoConverter");
            }
            if (treeUriPath != null && pathIndex != -1) {
                treeUriPath += outputFilePath.substring(pathIndex);

            }
            // The mismatch warning is shown only for finished jobs. For every other status, the
            // expected path is hidden and the actual path uses the normal colour.
            if(process.getStatusCode() == BatchProcess.StatusCode.SUCCESSFUL) {
                // The paths count as matching if either one contains the other. When they do not
                // match, the expected path is shown struck through and the real path is coloured
                // to draw attention.
                if(outputFilePath != null && treeUriPath != null && !outputFilePath.contains(treeUriPath) && !treeUriPath.contains(outputFilePath)){
                    this.expectedOutputPathText.setPaintFlags(this.expectedOutputPathText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    this.expectedOutputPathText.setText(treeUriPath);
                    this.expectedOutputPathText.setVisibility(View.VISIBLE);

                    this.outputFilePath.setTextColor(context.getResources().getColor(R.color.attention_color));

                } else {
                    this.expectedOutputPathText.setVisibility(View.GONE);
                    this.outputFilePath.setTextColor(context.getResources().getColor(R.color.off_white));
                }
            } else {
                this.expectedOutputPathText.setVisibility(View.GONE);
                this.outputFilePath.setTextColor(context.getResources().getColor(R.color.off_white));

            }
            // The text is replaced only when an output path was found. Its visibility is decided
            // later in bindStatus.
            if (outputFilePath != null) {
                this.outputFilePath.setText(outputFilePath);
            }
            // Shows the hint only when the media API attempt failed: a "retrying" message while
            // the job runs, a "retried" message after success, and nothing for any other status.
            if (process.getStatusCode() == BatchProcess.StatusCode.RUNNING && process.getProcessingInfo().isTriedAndFailedMediaApi()) {
                statusMsgForRunningAndRetried.setText(R.string.retrying_with_software_encoding);
                statusMsgForRunningAndRetried.setVisibility(View.VISIBLE);
            } else if (process.getStatusCode() == BatchProcess.StatusCode.SUCCESSFUL && process.getProcessingInfo().isTriedAndFailedMediaApi()) {
                statusMsgForRunningAndRetried.setText(R.string.retried_with_software_encoding);
                statusMsgForRunningAndRetried.setVisibility(View.VISIBLE);
            } else {
                statusMsgForRunningAndRetried.setVisibility(View.GONE);
            }

            // bindStatus runs after the delete-original card has been styled above, but it alone
            // decides whether that card and the other success-only views are visible.
            bindStatus(process, position);
            // Listeners are set again on every bind. They all route to onClick, which reads
            // this.process at the moment of the tap.
            shareFileBtn.setOnClickListener(this);
            openFileButton.setOnClickListener(this);
            openFaqBtn.setOnClickListener(this);
            deleteFileBtn.setOnClickListener(this);
            feedbackBtn.setOnClickListener(this);
            deleteOriginalCardView.setOnClickListener(this);

            bindProcessInfo(process);
        }


        /**
         * Fills the details panel, which is always made visible. Each row inside it is hidden when
         * its value is missing, so jobs without codec or bitrate data show only the rows that
         * apply.
         */
        private void bindProcessInfo(BatchProcess process) {
            infoContainer.setVisibility(View.VISIBLE);
            // The builder is used here only to look up human-readable hint texts for codecs.
            FfmpegCommandBuilder ffmpegCommandBuilder = FfmpegCommandBuilder2.getInstance();
            ProcessingInfo processingInfo = process.getProcessingInfo();

            // Format
            if (processingInfo.getFileExtension() != null) {
                tvFormat.setText(processingInfo.getFileExtension());
                tvFormatLabel.setVisibility(View.VISIBLE);
                tvFormat.setVisibility(View.VISIBLE);
            } else {
                tvFormatLabel.setVisibility(View.GONE);
                tvFormat.setVisibility(View.GONE);
            }

            // Video Codec
            if (processingInfo.getVideoCodecName() != null) {
                String videoCodecName = processingInfo.getVideoCodecName();
                String[] hints = null;
                String videoHint = null;
                try {
                    String codecName = processingInfo.getVideoCodecName();

                    // For the FAST codec, the lookup uses the enum's toString instead of the
                    // stored codec name.
                    if (processingInfo.getVideoCodec() != null && processingInfo.getVideoCodec() == Codec.FAST) {
                        codecName = processingInfo.getVideoCodec().toString();
                    }
                    hints = ffmpegCommandBuilder.getVideoCodecHints(context, codecName, 0);
                    videoHint = "";
                    // For example, hints {"small", "slow"} produce "+   small\n\n-    slow\n". An
                    // empty or null entry adds nothing.
                    videoHint += ((hints[0] != null && hints[0].length() > 0) ? "+   " + hints[0] + "\n\n" : "");
                    videoHint += ((hints[1] != null && hints[1].length() > 0) ? "-    " + hints[1] + "\n" : "");
                } catch (Exception e) {
                    videoHint = null;
                }
                // The subscript is appended in parentheses only when the hint lookup succeeded and
                // the subscript differs from the name, ignoring case. For example, "X" with
                // subscript "Y" shows "X (Y)", but "X" with "x" shows just "X".
                String displayCodecName = (videoHint != null && processingInfo.getVideoCodecSubscript() != null && !videoCodecName.equalsIgnoreCase(processingInfo.getVideoCodecSubscript())) ? videoCodecName + " (" + processingInfo.getVideoCodecSubscript() + ")" : videoCodecName;
                // Copied into an effectively final variable so the lambdas can capture it.
                String finalVideoHint = videoHint;
                // Both the info icon and the codec text open the same dialog.
                ivVideoCodecInfo.setOnClickListener(v -> onVideoInfoClick(finalVideoHint, v));
                tvVideoCodec.setOnClickListener(v -> onVideoCodecClick(finalVideoHint, v));
                tvVideoCodec.setText(displayCodecName);
                tvVideoCodecLabel.setVisibility(View.VISIBLE);
                tvVideoCodec.setVisibility(View.VISIBLE);
                ivVideoCodecInfo.setVisibility(View.VISIBLE);
            } else {
                ivVideoCodecInfo.setVisibility(View.GONE);
                tvVideoCodecLabel.setVisibility(View.GONE);
                tvVideoCodec.setVisibility(View.GONE);
            }

            // Audio Codec
            if (processingInfo.getAudioCodecName() != null) {
                String audioCodecName = processingInfo.getAudioCodecName();
                String[] hints = null;
                String audioHint = null;
                try {
                    String codecName = processingInfo.getAudioCodecName();
                    if (processingInfo.getAudioCodec() != null && processingInfo.getAudioCodec() == Codec.FAST) {
                        codecName = processingInfo.getAudioCodec().toString();
                    }
                    hints = ffmpegCommandBuilder.getAudioCodecHints(context, codecName, 0);
                    audioHint = "";
                    audioHint += ((hints[0] != null && hints[0].length() > 0) ? "+   " + hints[0] + "\n\n" : "");
                    audioHint += ((hints[1] != null && hints[1].length() > 0) ? "-    " + hints[1] + "\n" : "");
                } catch (Exception e) {
                    audioHint = null;
                }
                // Uses the same subscript rule as the video name: it is added only when a hint
                // exists and the subscript differs, ignoring case.
                String displayCodecName = (audioHint != null && processingInfo.getAudioCodecSubscript() != null && !audioCodecName.equalsIgnoreCase(processingInfo.getAudioCodecSubscript())) ? audioCodecName + " (" + processingInfo.getAudioCodecSubscript() + ")" : audioCodecName;
                final String finalAudioHint = audioHint;
                ivAudioCodecInfo.setOnClickListener(v -> onAudioInfoClick(finalAudioHint, v));
                tvAudioCodec.setOnClickListener(v -> onAudioCodecClick(finalAudioHint, v));
                tvAudioCodec.setText(displayCodecName);
                tvAudioCodecLabel.setVisibility(View.VISIBLE);
                tvAudioCodec.setVisibility(View.VISIBLE);
                ivAudioCodecInfo.setVisibility(View.VISIBLE);
            } else {
                ivAudioCodecInfo.setVisibility(View.GONE);
                tvAudioCodecLabel.setVisibility(View.GONE);
                tvAudioCodec.setVisibility(View.GONE);
            }

            // Quality
            if (processingInfo.getQuality() != null) {
                tvQuality.setText(processingInfo.getQuality());
                tvQualityLabel.setVisibility(View.VISIBLE);
                tvQuality.setVisibility(View.VISIBLE);
            } else {
                tvQualityLabel.setVisibility(View.GONE);
                tvQuality.setVisibility(View.GONE);
            }

            // Bitrate
            if (processingInfo.getVideoBitrateInfo() != null) {
                // Values starting with a digit and without '%' get a "K" suffix, so "800" becomes
                // "800K" while "50%" stays as it is. A value starting with '-', such as "-1",
                // hides the bitrate row.
                String bitrate = processingInfo.getVideoBitrateInfo();
                if (Character.isDigit(bitrate.charAt(0)) && !bitrate.contains("%")) {
                    bitrate = bitrate + "K";
                }
                if (bitrate.charAt(0) != '-') {
                    tvBitrate.setText(bitrate);
                    tvBitrateLabel.setVisibility(View.VISIBLE);
                    tvBitrate.setVisibility(View.VISIBLE);
                } else {
                    tvBitrateLabel.setVisibility(View.GONE);
                    tvBitrate.setVisibility(View.GONE);
                }
            } else {
                tvBitrateLabel.setVisibility(View.GONE);
                tvBitrate.setVisibility(View.GONE);
            }

            // -1 means the size was not recorded. In that case the output media model's size is
            // used if a model exists; otherwise -1 is passed to the formatter.
            long outputSize = processingInfo.getOutputFileSize();
            if (outputSize == -1 && processingInfo.getOutputMediaModel() != null) {
                outputSize = processingInfo.getOutputMediaModel().getSize();
            }
            String strOriginalSize = AppUtils.formatFileSize(processingInfo.getInputFileSize());
            String strOutputSize = AppUtils.formatFileSize(outputSize);
            tvOriginalSize.setText(strOriginalSize);
            tvOutputSize.setText(strOutputSize);

            // When the rotation is neither 0 nor 180 (for example 90 or 270), width and height are
            // swapped so the size reads as the video is seen: 1920 by 1080 at 90 degrees shows
            // "1080x1920". The output resolution uses the same original rotation angle.
            String originalRes = null;
            if (processingInfo.getIRes() != null && processingInfo.getIRes().getWidth() != null && processingInfo.getIRes().getWidth() != null &&
                    !processingInfo.getIRes().getWidth().trim().isEmpty() && !processingInfo.getIRes().getHeight().trim().isEmpty()) {
                if (processingInfo.getOriginalRotationAngle() != 0 && processingInfo.getOriginalRotationAngle() != 180) {
                    originalRes = processingInfo.getIRes().getHeight() + "x" + processingInfo.getIRes().getWidth();
                } else {
                    originalRes = processingInfo.getIRes().getWidth() + "x" + processingInfo.getIRes().getHeight();
                }
            }

            String outputRes = null;
            if (processingInfo.getORes() != null && processingInfo.getORes().getWidth()!= null && processingInfo.getORes().getWidth() != null &&
                    !processingInfo.getORes().getWidth().trim().isEmpty() && !processingInfo.getORes().getHeight().trim().isEmpty()) {
                if (processingInfo.getOriginalRotationAngle() != 0 && processingInfo.getOriginalRotationAngle() != 180) {
                    outputRes = processingInfo.getORes().getHeight() + "x" + processingInfo.getORes().getWidth();
                } else {
                    outputRes = processingInfo.getORes().getWidth() + "x" + processingInfo.getORes().getHeight();
                }
            }

            // The two resolutions are shown only as a pair. If either is missing, both are hidden.
            if (originalRes != null && outputRes != null) {
                tvOriginalRes.setText(originalRes);
                tvOriginalRes.setVisibility(View.VISIBLE);
                tvOutputRes.setText(outputRes);
            } else {
                tvOriginalRes.setVisibility(View.GONE);
            }
            tvOutputRes.setVisibility(
                    (originalRes != null && outputRes != null) ? View.VISIBLE : View.GONE
            );
        }

        /**
         * The four tap handlers ignore the view they receive and do nothing when the hint lookup
         * failed, which is when the hint is null.
         */
        private void onVideoInfoClick(String videoHint, View v) {
            if (videoHint != null) {
                showCodecInfo(videoHint);
            }
        }

        private void onVideoCodecClick(String videoHint, View v) {
            if (videoHint != null) {
                showCodecInfo(videoHint);
            }
        }

        private void onAudioInfoClick(String audioHint, View v) {
            if (audioHint != null) {
                showCodecInfo(audioHint);
            }
        }

        private void onAudioCodecClick(String audioHint, View v) {
            if (audioHint != null) {
                showCodecInfo(audioHint);
            }
        }

        /**
         * Asks the listener to fill this card's ad holder. Whether an ad actually appears is up to
         * the listener.
         */
        private void showBottomAd(int position) {
            if (listener != null) {
                listener.loadBottomAd(adHolderBottom);
            }
        }

        /**
         * Reuses the app's error dialog with a codec-info title to show the hint text.
         */
        private void showCodecInfo(String hints) {
            AppUtils.showErrorDialog((AppCompatActivity) context, context.getResources().getString(R.string.codec_info_title),
                    hints, false, null);
        }

        /**
         * The first switch sets the status text colour, and the status text is visible in every
         * case. The second switch shows the size panel, output path, action panel and
         * delete-original card only for successful jobs. The delete-original card stays hidden for
         * AUDIO_MERGER.
         */
        private void bindStatus(BatchProcess process, int position) {

            switch (process.getStatusCode()) {
                // Colours by status: green for success, the update-button colour while running,
                // red for failed or retryable jobs, and light grey for any other status.
                case SUCCESSFUL:
                    statusDetails.setVisibility(View.VISIBLE);
                    statusDetails.setTextColor(Color.GREEN);
                    break;
                case RUNNING:
                    statusDetails.setVisibility(View.VISIBLE);
                    statusDetails.setTextColor(context.getResources().getColor(R.color.updateBtnColor));
                    break;
                case FAILED:
                case RETRYABLE:
                    statusDetails.setVisibility(View.VISIBLE);
                    statusDetails.setTextColor(Color.RED);
                    break;
                default:
                    statusDetails.setVisibility(View.VISIBLE);
                    statusDetails.setTextColor(Color.LTGRAY);
                    break;
            }
            switch (process.getStatusCode()) {
                case SUCCESSFUL:
                    sizeContainer.setVisibility(View.VISIBLE);
                    outputFilePath.setVisibility(View.VISIBLE);
                    successControlPanel.setVisibility(View.VISIBLE);
                    if (process.getProcessorType() != ProcessorsFactory.ProcessorType.AUDIO_MERGER) {
                        deleteOriginalCardView.setVisibility(View.VISIBLE);
                    } else {
                        deleteOriginalCardView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    sizeContainer.setVisibility(View.GONE);
                    outputFilePath.setVisibility(View.GONE);
                    successControlPanel.setVisibility(View.GONE);
                    deleteOriginalCardView.setVisibility(View.GONE);
                    break;
            }
            // The selected row loads its ad. Every other row hides the ad holder and the remove-ad
            // button and clears the ad frame, so a recycled card does not keep another row's ad.
            // Any exception here is caught and ignored, leaving the ad views as they were.
            try {
                if (position == selectedPosition) {
                    showBottomAd(position);
                } else {
                    adHolderBottom.setVisibility(View.GONE);
                    btnRemoveAd.setVisibility(View.GONE);
                    FrameLayout frameLayout = adHolderBottom.findViewById(R.id.adFrameLayout);
                    frameLayout.removeAllViews();
                }
            } catch (Exception e) {}
        }

        /**
         * Dispatches each tap by view id to the matching listener method, passing the job bound at
         * tap time. With no listener, every tap is ignored.
         */
        @Override
        public void onClick(View v) {
            if (listener == null) return;

            switch (v.getId()) {
                // Both delete actions and cancel pass the whole BatchProcess. Open and share pass
                // only its ProcessingInfo and processor type.
                case R.id.delete_file_btn : listener.onDeleteFile(process);
                break;
                case R.id.cv_delete_original : listener.onDeleteOriginal(process);
                break;
                case R.id.feedback_btn : listener.onFeedbackClick(process.getProcessingInfo());
                break;
                case R.id.open_faq_btn : listener.onOpenFaqClick();
                break;
                case R.id.share_file_btn : listener.onShareFile(process.getProcessingInfo(), process.getProcessorType());
                break;
                case R.id.open_file_btn : listener.onOpenFile(process.getProcessingInfo(), process.getProcessorType());
                break;
                case R.id.process_cancelBtn : listener.onCancelProcess(process);
                break;
                case R.id.btn_remove_ad:
                    listener.onRemoveAdClick();
                    break;
                default: break;
            }
        }
    }
}
