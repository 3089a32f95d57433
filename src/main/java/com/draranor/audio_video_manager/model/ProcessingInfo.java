/*
 * Holds the settings and state of one media processing job: input and output locations, codec,
 * bitrate, resolution, trim and split times, stream selection, and retry and fallback flags. Each
 * constructor fills only the fields one kind of job uses; every other field keeps its declared
 * default, false, zero or null until a setter fills it. Each field has a Gson @SerializedName key,
 * so the object can be written to JSON and rebuilt from it; the two transient fields are left out.
 * Beyond plain accessors, a few methods derive values: a scaled audio bitrate, the output
 * extension, the input file name, and a text summary from toString.
 */
package com.draranor.audio_video_manager.model;

import android.net.Uri;

import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.VideoConverter;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

import files.MediaModel;

public class ProcessingInfo {

    /**
     * Chooses how audio or subtitle streams are handled. subTitleEncodeType and audioEncodeType
     * both start at TYPE_DEFAULT_STREAM, and Gson by default writes the constants by name, so
     * renaming a constant stops earlier JSON from matching it.
     */
    public static enum StreamOperationType {
        TYPE_DEFAULT_STREAM,
        TYPE_ADDALL_STREAM,
        TYPE_MAPPING_STREAM,
        TYPE_NO_STREAM,
    }

    /**
     * The JSON key "getstreaminfo" differs from the field name: the field can be renamed freely,
     * but changing the key makes values saved under the old key be ignored on read. The true
     * default comes from the initializer, which runs with every constructor below. For a class
     * with no no-argument constructor, Gson by default creates the object without running
     * initializers, so a JSON object that lacks this key gives false.
     */
    @SerializedName("getstreaminfo")
    private  boolean fetchStreamInfo = true;
    /**
     * Counts retries made so far. It is serialized, so the count survives a JSON round trip, and
     * within this class only incrementRetryCount raises it.
     */
    @SerializedName("retryCount")
    private int retryCount = 0;
    @SerializedName("forceReencodeVideo")
    private boolean forceReencodeVideo = false;
    @SerializedName("forceReencodeAudio")
    private boolean forceReencodeAudio = false;

    @SerializedName("needAvParser")
    private boolean needAvParser = false;

    @SerializedName("isRetrying")
    private boolean isRetrying = false;

    @SerializedName("enableMapping")
    private boolean enableMapping = true;

    @SerializedName("keepMetadata")
    private boolean keepMetadata = false;

    @SerializedName("changeRotation")
    private boolean changeRotation = false;
    @SerializedName("needToFlip")
    private boolean needToFlip = false;

    /**
     * These list fields are public, so they can be assigned directly as well as through their
     * setters. Only getSelectedAudioList replaces a null list with an empty one; the other three
     * getters return the field as stored, which may be null.
     */
    @SerializedName("SelectedAudiolist")
    public ArrayList<StreamInfo> selectedAudioList;
    @SerializedName("externalAudioList")
    public ArrayList<StreamInfo> externalAudioList;
    @SerializedName("SelectedSublist")
    public ArrayList<StreamInfo> selectedSubList;
    @SerializedName("externalSubtitles")
    public ArrayList<StreamInfo> externalSubtitles;
    /**
     * The keys "subTitleencodeType" and "audioencodeType" are spelled differently from the Java
     * names, so JSON must use the keys exactly as written here.
     */
    @SerializedName("subTitleencodeType")
    private StreamOperationType subTitleEncodeType = StreamOperationType.TYPE_DEFAULT_STREAM;
    @SerializedName("audioencodeType")
    private StreamOperationType audioEncodeType = StreamOperationType.TYPE_DEFAULT_STREAM;

    /**
     * Public, like the stream lists, so it can be read or replaced without getOutputMediaModel or
     * setOutputMediaModel.
     */
    @SerializedName("outputMediaModel")
    public MediaModel outputMediaModel;

    @SerializedName("useMediaApi")
    private boolean useMediaApi = false;

    @SerializedName("triedAndFailedMediaApi")
    private boolean triedAndFailedMediaApi = false;


    /**
     * Starts true, unlike most flags here; only setMaintainAspectRatio changes it after
     * construction.
     */
    @SerializedName("maintainAspectRatio")
    private boolean maintainAspectRatio = true;
    @SerializedName("autoRetryingInDefaultLocation")
    private boolean autoRetryingInDefaultLocation = false;

    @SerializedName("failedToCopyAudioCodec")
    private boolean failedToCopyAudioCodec = false;

    @SerializedName("failedToEncodeWithAVC")
    private boolean failedToEncodeWithAVC = false;

    /**
     * These four fields are protected rather than private, so subclasses and classes in this
     * package can use them directly as well as through the accessors.
     */
    @SerializedName("isNeedConvertMkvFormat")
    protected boolean isNeedConvertMkvFormat = false;
    @SerializedName("canCopyAllCodec")
    protected boolean canCopyAllCodec = false;

    @SerializedName("tempOriginalOutputFormat")
    protected String tempOriginalOutputFormat;
    @SerializedName("tempOriginalOutputFilePath")
    protected String tempOriginalOutputFilePath;


    /**
     * No initializer, so both map flags start false until setNeedAudioMap or setNeedSubtitleMap is
     * called.
     */
    @SerializedName("needAudioMap")
    private boolean needAudioMap;

    @SerializedName("needSubtitleMap")
    private boolean needSubtitleMap;

    @SerializedName("videoCodecName")
    private String videoCodecName;
    @SerializedName("videoCodecSubscript")
    private String videoCodecSubscript;
    @SerializedName("audioCodecName")
    private String audioCodecName;
    @SerializedName("audioCodecSubscript")
    private String audioCodecSubscript;
    @SerializedName("copyVideoStream")
    private boolean copyVideoStream;

    @SerializedName("metadata")
    private MediaMetadata metadata;

    /**
     * Kept as a String rather than a number, so any parsing is left to whoever reads it.
     */
    @SerializedName("videoStreamIndex")
    private String videoStreamIndex;

    @SerializedName("volumePercentage")
    private String volumePercentage;

    @SerializedName("audioCodec")
    private Codec audioCodec;

    @SerializedName("videoCodec")
    private Codec videoCodec;

    /**
     * Set only by the long constructor that also takes the codecs, or by setVideoQuality; it stays
     * 0 otherwise.
     */
    @SerializedName("videoQuality")
    private int videoQuality;

    @SerializedName("flipType")
    private String flipType;

    @SerializedName("videoBitrateInfo")
    private String videoBitrateInfo;

    @SerializedName("totalDuration")
    private String totalDuration;

    @SerializedName("totalDurationInMs")
    private long totalDurationInMs;

    /**
     * Declared above its field; the field defaults to 0 until setInputFileSize is called.
     */
    public long getInputFileSize() {
        return inputFileSize;
    }

    public void setInputFileSize(long inputFileSize) {
        this.inputFileSize = inputFileSize;
    }

    @SerializedName("inputFileSize")
    private long inputFileSize;

    public boolean isAutoRetryingInDefaultLocation() {
        return autoRetryingInDefaultLocation;
    }

    public void setAutoRetryingInDefaultLocation(boolean autoRetryingInDefaultLocation) {
        this.autoRetryingInDefaultLocation = autoRetryingInDefaultLocation;
    }
    /**
     * These counts are stored apart from selectedAudioList and selectedSubList. Setting a list
     * does not update its count, so the two are set separately.
     */
    @SerializedName("selectedAudioCnt")
    private int selectedAudioCnt;
    @SerializedName("selectedSubtitleCnt")
    private int selectedSubtitleCnt;

    /**
     * Transient, so Gson neither writes nor reads it. After the object is rebuilt from JSON this
     * is null until setMediaApiVideoConverter is called again.
     */
    @SerializedName("mediaApiVideoConverter")
    private transient VideoConverter mediaApiVideoConverter;

    @SerializedName("duration")
    private long duration;
    @SerializedName("outputFormat")
    private String outputFormat;
    /**
     * Some constructors set this Uri and others set inputFilePath. getInputFileName reads only
     * inputFilePath, so it needs a path even when a Uri is present.
     */
    @SerializedName("inputFileUri")
    private Uri inputFileUri;
    /**
     * Filled only by the constructor that takes both lists, and stored as the same list object,
     * not a copy.
     */
    @SerializedName("inputFileUris")
    private ArrayList<Uri> inputFileUris;

    @SerializedName("outputFileUri")
    private Uri outputFileUri;
    @SerializedName("quality")
    private  String quality;

    @SerializedName("inputFormat")
    private String inputFormat;
    @SerializedName("inputFilePath")
    private String inputFilePath;

    @SerializedName("originalScale")
    private String originalScale;

    @SerializedName("trimmedFileSavePath")
    private String trimmedFileSavePath;
    @SerializedName("commandExtra")
    private String commandExtra;

    /**
     * Transient like mediaApiVideoConverter, so it is not written to JSON and is null after a
     * rebuild until setStringExtra is called.
     */
    @SerializedName("String")
    private transient String stringExtra;

    @SerializedName("videoScale")
    private  String videoScale;
    @SerializedName("sampleRate")
    private  String sampleRate;
    @SerializedName("audioChannel")
    private  int audioChannel;

    // Output file path varaibles
    @SerializedName("outputFilePath")
    private  String outputFilePath;
    /**
     * Set by the constructors that take an output file name, or by setOFileName; getFileExtension
     * and toString read outputFilePath, not this.
     */
    @SerializedName("oFileName")
    private String oFileName;

    @SerializedName("selectedAudioTrack")
    private  StreamInfo selectedAudioTrack;

    @SerializedName("encodingType")
    private  EncodingType encodingType;
    @SerializedName("processorType")
    private  ProcessorsFactory.ProcessorType processorType;

    @SerializedName("startTime")
    private  String startTime;
    @SerializedName("endTime")
    private  String endTime;

    /**
     * startTimeInMs, cutDurationInMs and endTimeInMs have getters but no setters, so only the trim
     * constructor that takes them can give them values; they are 0 otherwise.
     */
    @SerializedName("startTimeInMs")
    private  long startTimeInMs;
    @SerializedName("cutDurationInMs")
    private  long cutDurationInMs;

    @SerializedName("endTimeInMs")
    private  long endTimeInMs;

    public ArrayList<String> getInputFilePaths() {
        return inputFilePaths;
    }

    @SerializedName("outputFilePaths")
    private  ArrayList<String> outputFilePaths;

    @SerializedName("inputFilePaths")
    private ArrayList<String> inputFilePaths;



    @SerializedName("outputAudioBitrate")
    private  String outputAudioBitrate;
    @SerializedName("outputAudioFormat")
    private  String outputAudioFormat;
    /**
     * The video bitrate is held as an int, while the audio bitrates in this class are Strings.
     */
    @SerializedName("outputVideoBitrate")
    private int outputVideoBitrate;

    /**
     * Both angles are ints that start at 0 and change only through their setters.
     */
    @SerializedName("outputRotationAngle")
    private int outputRotationAngle;
    @SerializedName("originalRotationAngle")
    private int originalRotationAngle;


    /**
     * Set by the trim constructor or by setProcessingState; null for every other constructor until
     * set.
     */
    @SerializedName("processingState")
    private ProcessingState.State processingState;

    @SerializedName("fileInfoMsg")
    private  String fileInfoMsg;
    @SerializedName("isFastMode")
    private  boolean isFastMode;

    @SerializedName("originalAudioBitrate")
    private  String originalAudioBitrate;
    @SerializedName("bitrate")
    private  String bitrate;

    /**
     * Held as an int, while originalAudioBitrate is a String that applyAudioBitrate parses.
     */
    @SerializedName("originalVideoBitrate")
    private int originalVideoBitrate;

    @SerializedName("conversionPreset")
    private  String conversionPreset;

    @SerializedName("iRes")
    private Resolution2 iRes; // Original input Resolution

    @SerializedName("oRes")
    private Resolution2 oRes; // Target Output resolution

    /**
     * Set by the long codec constructor and the trim constructor; it stays false for the others.
     */
    @SerializedName("canUseYuvj420")
    private boolean canUseYuvj420;

    @SerializedName("oVideoBitratePercentage")
    private  int oVideoBitratePercentage; // output video bitrate percentage

    /**
     * Percent of originalAudioBitrate that applyAudioBitrate keeps. 100 keeps the value unchanged;
     * the default 0 makes the computed bitrate "0". Only the long codec constructor sets it,
     * because there is no setter.
     */
    @SerializedName("oAudioBitratePercentage")
    private  int oAudioBitratePercentage;

    @SerializedName("deleteAudio")
    private  boolean deleteAudio;

    @SerializedName("highQualityEnable")
    private  boolean highQualityEnable;


    @SerializedName("originalFPS")
    private  String originalFPS;

    @SerializedName("outputFPS")
    private  String outputFPS;

    /**
     * originalHeight and originalWidth are Strings that swapOriginalDimensions exchanges.
     */
    @SerializedName("originalHeight")
    private  String originalHeight;
    @SerializedName("originalWidth")
    private  String originalWidth;


    @SerializedName("highQualityCrf")
    private  String highQualityCrf;

    @SerializedName("highQualityPreset")
    private  String highQualityPreset;

    /**
     * Has a getter but no setter, so only the splitting constructor gives it a value.
     */
    @SerializedName("splitDuration")
    private  int splitDuration;

    @SerializedName("outputFileSize")
    private  long outputFileSize;


    public boolean isNeedConvertMkvFormat() {
        return isNeedConvertMkvFormat;
    }

    public void setNeedConvertMkvFormat(boolean needConvertMkvFormat) {
        isNeedConvertMkvFormat = needConvertMkvFormat;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public boolean isDeleteAudio() {
        return deleteAudio;
    }



    public VideoConverter getMediaApiVideoConverter() {
        return mediaApiVideoConverter;
    }

    public void setMediaApiVideoConverter(VideoConverter mediaApiVideoConverter) {
        this.mediaApiVideoConverter = mediaApiVideoConverter;
    }

    public boolean isFailedToCopyAudioCodec() {
        return failedToCopyAudioCodec;
    }

    public void setFailedToCopyAudioCodec(boolean failedToCopyAudioCodec) {
        this.failedToCopyAudioCodec = failedToCopyAudioCodec;
    }

    /**
     * Stores the argument as needSubtitleMap, whatever the parameter is called; isNeedSubtitleMap
     * returns it.
     */
    public void setNeedSubtitleMap(boolean didUserChangeCodec) {
        this.needSubtitleMap = didUserChangeCodec;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    public boolean isFailedToEncodeWithAvc() {
        return failedToEncodeWithAVC;
    }

    public void setNeedToFlip(boolean needToFlip) {
        this.needToFlip = needToFlip;
    }

    public boolean isNeedAvParser() {
        return needAvParser;
    }



    public boolean isFastMode() {
        return isFastMode;
    }

    /**
     * Replaces originalAudioBitrate with the given number and recomputes bitrate from it using
     * oAudioBitratePercentage. That percentage has to be set first, through the long codec
     * constructor, or the new bitrate comes out as "0".
     */
    public void applyAudioBitrate(int newAudioBitrate){
        // Stored before the computation below because that line parses originalAudioBitrate back.
        // It was just built from an int, so parseInt cannot fail here.
        originalAudioBitrate = String.valueOf(newAudioBitrate);
        if (bitrate != null && bitrate.equals("Original")){

        }
        // Scales by the percentage divided by 100. as a double, then truncates toward zero. For
        // example, 128 at 75 gives 96.0, stored as "96", and 129 at 50 gives 64.5, stored as "64".
        // The result always replaces the previous bitrate string.
        bitrate = String.valueOf((int)( Integer.parseInt(this.originalAudioBitrate) * (getOAudioBitratePercentage() / 100.)));

    }

    public String getOriginalAudioBitrate() {
        return originalAudioBitrate;
    }

    public boolean isForceReencodeAudio() {
        return forceReencodeAudio;
    }

    public void setOriginalFPS(String originalFPS) {
        this.originalFPS = originalFPS;
    }

    public String getOriginalFPS() {
        return originalFPS;
    }

    public boolean isForceReencodeVideo() {
        return forceReencodeVideo;
    }

    public void setOriginalHeight(String originalHeight) {
        this.originalHeight = originalHeight;
    }

    public String getOriginalHeight() {
        return originalHeight;
    }

    public boolean isFetchStreamInfo() {
        return fetchStreamInfo;
    }

    public void setOriginalRotationAngle(int originalRotationAngle) {
        this.originalRotationAngle = originalRotationAngle;
    }

    public int getOriginalRotationAngle() {
        return originalRotationAngle;
    }

    public boolean isHighQualityEnable() {
        return highQualityEnable;
    }

    public void setOriginalVideoBitrate(int originalVideoBitrate) {
        this.originalVideoBitrate = originalVideoBitrate;
    }

    public int getOriginalVideoBitrate() {
        return originalVideoBitrate;
    }

    public boolean isKeepMetadata() {
        return keepMetadata;
    }

    public void setOriginalWidth(String originalWidth) {
        this.originalWidth = originalWidth;
    }

    public String getOriginalWidth() {
        return originalWidth;
    }

    public boolean isMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public void setOutputFPS(String outputFPS) {
        this.outputFPS = outputFPS;
    }

    public String getOutputAudioBitrate() {
        return outputAudioBitrate;
    }

    public boolean isNeedAudioMap() {
        return needAudioMap;
    }

    public void setNeedAudioMap(boolean needAudioMap) {
        this.needAudioMap = needAudioMap;
    }

    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    public String getOutputFPS() {
        return outputFPS;
    }

    public void setOutputFileSize(long outputFileSize) {
        this.outputFileSize = outputFileSize;
    }

    public String getOutputFilePath() {
        return outputFilePath;
    }

    public boolean isNeedSubtitleMap() {
        return needSubtitleMap;
    }

    public void setOutputFileUri(Uri outputFileUri) {
        this.outputFileUri = outputFileUri;
    }

    public long getOutputFileSize() {
        return outputFileSize;
    }

    public boolean isNeedToFlip() {
        return needToFlip;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public Uri getOutputFileUri() {
        return outputFileUri;
    }

    public boolean isRetrying() {
        return isRetrying;
    }

    public void setOutputMediaModel(MediaModel outputMediaModel) {
        this.outputMediaModel = outputMediaModel;
    }

    /**
     * Returns the text after the last '.' in outputFilePath, so "/out/clip.mp4" gives "mp4". With
     * no '.', lastIndexOf returns -1, the start becomes 0 and the whole path comes back. A null
     * outputFilePath throws NullPointerException, and toString inherits that.
     */
    public String getFileExtension(){
        return outputFilePath.substring(outputFilePath.lastIndexOf('.') + 1, outputFilePath.length());
    }

    public boolean isTriedAndFailedMediaApi() {
        return triedAndFailedMediaApi;
    }

    public void setOutputRotationAngle(int outputRotationAngle) {
        this.outputRotationAngle = outputRotationAngle;
    }

    public MediaModel getOutputMediaModel() {
        return outputMediaModel;
    }

    public boolean isUseMediaApi() {
        return useMediaApi;
    }

    public void setOutputVideoBitrate(int outputVideoBitrate) {
        this.outputVideoBitrate = outputVideoBitrate;
    }

    public int getOutputRotationAngle() {
        return outputRotationAngle;
    }

    public void setAudioCodec(Codec audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setProcessingState(ProcessingState.State processingState) {
        this.processingState = processingState;
    }

    public int getOutputVideoBitrate() {
        return outputVideoBitrate;
    }

    public void setAudioCodecName(String audioCodecName) {
        this.audioCodecName = audioCodecName;
    }

    public void setProcessorType(ProcessorsFactory.ProcessorType processorType) {
        this.processorType = processorType;
    }

    public ProcessingState.State getProcessingState() {
        return processingState;
    }

    public void setAudioCodecSubscript(String audioCodecSubscript) {
        this.audioCodecSubscript = audioCodecSubscript;
    }

    public void setRetrying(boolean retrying) {
        isRetrying = retrying;
    }

    public ProcessorsFactory.ProcessorType getProcessorType() {
        return processorType;
    }

    public void setAudioEncodeType(StreamOperationType audioEncodeType) {
        this.audioEncodeType = audioEncodeType;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getQuality() {
        return quality;
    }

    public void setSelectedAudioCnt(int selectedAudioCnt) {
        this.selectedAudioCnt = selectedAudioCnt;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * No limit is enforced here; each call adds one to a count that starts at 0.
     */
    public void incrementRetryCount() {
        retryCount++;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setSelectedAudioTrack(StreamInfo selectedAudioTrack) {
        this.selectedAudioTrack = selectedAudioTrack;
    }

    public int getOAudioBitratePercentage() {
        return oAudioBitratePercentage;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public void setCanCopyAllCodec(boolean canCopyAllCodec) {
        this.canCopyAllCodec = canCopyAllCodec;
    }

    public void setSelectedAudioList(ArrayList<StreamInfo> selectedAudioList) {
        this.selectedAudioList = selectedAudioList;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public int getSelectedAudioCnt() {
        return selectedAudioCnt;
    }

    public void setChangeRotation(boolean change) {
        this.changeRotation = change;
    }

    public void setSelectedSubList(ArrayList<StreamInfo> selectedSubList) {
        this.selectedSubList = selectedSubList;
    }

    public Codec getAudioCodec(){
        return audioCodec;
    }

    public StreamInfo getSelectedAudioTrack() {
        return selectedAudioTrack;
    }

    public void setCommandExtra(String commandExtra) {
        this.commandExtra = commandExtra;
    }

    public void setSelectedSubtitleCnt(int selectedSubtitleCnt) {
        this.selectedSubtitleCnt = selectedSubtitleCnt;
    }

    public String getAudioCodecName() {
        return audioCodecName;
    }

    public int getSelectedSubtitleCnt() {
        return selectedSubtitleCnt;
    }

    public void setConversionPreset(String conversionPreset) {
        this.conversionPreset = conversionPreset;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * On the first call with no list set, creates an empty list and stores it in the field. The
     * result is therefore never null, and items a caller adds to it stay in this object.
     */
    public ArrayList<StreamInfo> getSelectedAudioList() {
        if (selectedAudioList == null)
            selectedAudioList = new ArrayList<>();
        return selectedAudioList;
    }

    public void setCopyVideoStream(boolean copyVideoStream) {
        this.copyVideoStream = copyVideoStream;
    }

    public String getAudioCodecSubscript() {
        return audioCodecSubscript;
    }

    /**
     * Unlike the audio getter, returns null when no subtitle list was set.
     */
    public ArrayList<StreamInfo> getSelectedSubList() {
        return selectedSubList;
    }

    public void setSubtitleEncodeType(StreamOperationType subTitleEncodeType) {
        this.subTitleEncodeType = subTitleEncodeType;
    }

    public StreamOperationType getAudioEncodeType() {
        return audioEncodeType;
    }

    public void setDeleteAudio(boolean deleteAudio) {
        this.deleteAudio = deleteAudio;
    }

    public void setTempOriginalOutputFilePath(String tempOriginalOutputFilePath) {
        this.tempOriginalOutputFilePath = tempOriginalOutputFilePath;
    }

    public String getBitrate() {
        return bitrate;
    }

    public int getSplitDuration() {
        return splitDuration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTempOriginalOutputFormat(String tempOriginalOutputFormat) {
        this.tempOriginalOutputFormat = tempOriginalOutputFormat;
    }

    public boolean isCanCopyAllCodec() {
        return canCopyAllCodec;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEnableMapping(boolean enableMapping) {
        this.enableMapping = enableMapping;
    }

    public void setTriedAndFailedMediaApi(boolean triedAndFailedMediaApi) {
        this.triedAndFailedMediaApi = triedAndFailedMediaApi;
    }

    public String getCommandExtra() {
        return commandExtra;
    }

    public long getStartTimeInMs() {
        return startTimeInMs;
    }

    public void setEncodingType(EncodingType encodingType) {
        this.encodingType = encodingType;
    }

    public void setTrimmedFileSavePath(String trimmedFileSavePath) {
        this.trimmedFileSavePath = trimmedFileSavePath;
    }

    public String getConversionPreset() {
        return conversionPreset;
    }

    public StreamOperationType getSubtitleEncodeType() {
        return subTitleEncodeType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setUseMediaApi(boolean useMediaApi) {
        this.useMediaApi = useMediaApi;
    }

    public long getCutDurationInMs() {
        return cutDurationInMs;
    }

    public String getTempOriginalOutputFilePath() {
        return tempOriginalOutputFilePath;
    }

    public void setStringExtra(String stringExtra) {
        this.stringExtra = stringExtra;
    }

    public void setVideoBitrateInfo(String videoBitrateInfo){
        this.videoBitrateInfo = videoBitrateInfo;
    }

    public long getDuration() {
        return duration;
    }

    public String getTempOriginalOutputFormat() {
        return tempOriginalOutputFormat;
    }

    public void setExternalAudioList(ArrayList<StreamInfo> externalAudioList) {
        this.externalAudioList = externalAudioList;
    }

    public void setVideoCodec(Codec videoCodec) {
        this.videoCodec = videoCodec;
    }

    public EncodingType getEncodingType() {
        return encodingType;
    }

    public String getTrimmedFileSavePath() {
        return trimmedFileSavePath;
    }

    public void setExternalSubtitles(ArrayList<StreamInfo> externalSubtitles) {
        this.externalSubtitles = externalSubtitles;
    }

    public void setVideoCodecName(String videoCodecName) {
        this.videoCodecName = videoCodecName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getVideoBitrateInfo() {
        return videoBitrateInfo;
    }

    public void setVideoCodecSubscript(String videoCodecSubscript) {
        this.videoCodecSubscript = videoCodecSubscript;
    }

    public long getEndTimeInMs() {
        return endTimeInMs;
    }

    public int getOVideoBitratePercentage() {
        return oVideoBitratePercentage;
    }

    public void setFailedToEncodeWithAvc(boolean failedToEncodeWithAvc) {
        this.failedToEncodeWithAVC = failedToEncodeWithAvc;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public String getStringExtra() {
        return stringExtra;
    }

    public Codec getVideoCodec() {
        return videoCodec;
    }

    public void setFastMode(boolean fastMode) {
        isFastMode = fastMode;
    }

    public void setVideoStreamIndex(String videoStreamIndex) {
        this.videoStreamIndex = videoStreamIndex;
    }

    public ArrayList<StreamInfo> getExternalAudioList() {
        return externalAudioList;
    }

    public String getVideoCodecName() {
        return videoCodecName;
    }

    public void setFileInfoMsg(String fileInfoMsg) {
        this.fileInfoMsg = fileInfoMsg;
    }

    public void setVolumePercentage(String volumePercentage) {
        this.volumePercentage = volumePercentage;
    }

    public ArrayList<StreamInfo> getExternalSubtitles() {
        return externalSubtitles;
    }

    public String getVideoCodecSubscript() {
        return videoCodecSubscript;
    }

    public void setFlipType(String flipType) {
        this.flipType = flipType;
    }

    public void setIRes(Resolution2 IRes) {
        this.iRes = IRes;
    }

    public String getFileInfoMsg() {
        return fileInfoMsg;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public void setForceReencodeAudio(boolean forceReencodeAudio) {
        this.forceReencodeAudio = forceReencodeAudio;
    }

    public void setOFileName(String oFileName) {
        this.oFileName = oFileName;
    }

    public String getFlipType() {
        return flipType;
    }

    public String getVideoScale() {
        return videoScale;
    }

    public void setForceReencodeVideo(boolean forceReencodeVideo) {
        this.forceReencodeVideo = forceReencodeVideo;
    }

    public void setORes(Resolution2 ORes) {
        this.oRes = ORes;
    }

    public String getVideoStreamIndex() {
        return videoStreamIndex;
    }

    public void setFetchStreamInfo(boolean fetchStreamInfo) {
        this.fetchStreamInfo = fetchStreamInfo;
    }

    public void setOVideoBitratePercentage(int OVideoBitratePercentage) {
        this.oVideoBitratePercentage = OVideoBitratePercentage;
    }

    public String getHighQualityCrf() {
        return highQualityCrf;
    }

    public String getVolumePercentage() {
        return volumePercentage;
    }

    public void setHighQualityEnable(boolean highQualityEnable) {
        this.highQualityEnable = highQualityEnable;
    }

    /**
     * Exchanges the stored height and width strings in place. For example, width "1920" and height
     * "1080" become width "1080" and height "1920". A second call restores them, and null values
     * are swapped like any other.
     */
    public void swapOriginalDimensions(){
        String temp = this.originalHeight;
        this.originalHeight = this.originalWidth;
        this.originalWidth = temp;
    }
    public String getHighQualityPreset() {
        return highQualityPreset;
    }

    public Resolution2 getIRes(){
        return iRes;
    }

    public void setInputFilePath(String inputFilePath) {
        this.inputFilePath = inputFilePath;
    }

    /**
     * Returns what follows the last '/' in inputFilePath, or the whole path when there is none.
     * For example, "/sdcard/Movies/a.mp4" gives "a.mp4", and "a.mp4" stays "a.mp4". When only a
     * Uri was given, inputFilePath is null and this throws NullPointerException.
     */
    public String getInputFileName() {
        // The offset skips past the '/' itself. A path ending in '/' gives an empty name, because
        // the offset then equals the length.
        int offset = this.inputFilePath.lastIndexOf('/') >= 0?this.inputFilePath.lastIndexOf('/') + 1: 0;
        return inputFilePath.substring(offset);
    }

    public String getOFileName() {
        return oFileName;
    }

    public String getInputFilePath() {
        return inputFilePath;
    }

    public Resolution2 getORes(){
        return oRes;
    }

    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public Uri getInputFileUri() {
        return inputFileUri;
    }

    public ArrayList<Uri> getInputFileUris() {
        return inputFileUris;
    }

    public boolean isChangeRotation() {
        return changeRotation;
    }

    public void setNeedAvParser(boolean needAvParser) {
        this.needAvParser = needAvParser;
    }

    // Constructor

    public ProcessingInfo(Uri inputFileUri, long duration) {
        // Sets only the Uri and duration. outputFilePath and inputFilePath stay null, so
        // getFileExtension, toString and getInputFileName throw until paths are set.
        this.inputFileUri = inputFileUri;
        this.duration = duration;
    }

    public ProcessingInfo(Uri inputFileUri, String outputFilePath) {
        // duration stays 0 and inputFilePath stays null with this constructor.
        this.inputFileUri = inputFileUri;
        this.outputFilePath = outputFilePath;
    }

    public ProcessingInfo(Uri inputFileUri, String outputFilePath, String oFileName, StreamInfo selectedAudioStreamPosition,
                          String bitrate, String quality, EncodingType encodingType, ProcessorsFactory.ProcessorType processorType, long duration, String fileInfoMsg) {
        this.inputFileUri = inputFileUri;
        this.outputFilePath = outputFilePath;
        this.oFileName = oFileName;
        // The StreamInfo passed as selectedAudioStreamPosition becomes selectedAudioTrack, which
        // getSelectedAudioTrack returns.
        this.selectedAudioTrack = selectedAudioStreamPosition;
        this.bitrate = bitrate;
        this.quality = quality;
        this.encodingType = encodingType;
        this.processorType = processorType;
        this.duration = duration;
        this.fileInfoMsg = fileInfoMsg;
    }

    /**
     * Among the constructors, only this one sets the two bitrate percentages, the video and audio
     * codecs, videoQuality, the frame rates, the high-quality crf and preset, and keepMetadata.
     */
    public ProcessingInfo(Uri inputFileUri, String outputFilePath, String oFileName, String originalAudioBitrate,
                          String bitrate, String quality, Resolution2 iRes, Resolution2 oRes, EncodingType encodingType,
                          ProcessorsFactory.ProcessorType processorType, long duration, String fileInfoMsg,
                          String conversionPreset, int OVideoBitratePercentage, int OAudioBitratePercentage, boolean deleteAudio,
                          boolean highQualityEnable, Codec videoCodec, Codec audioCodec,
                          int videoQuality, String originalFPS, String outputFPS, String originalHeight, String originalWidth,
                          String highQualityCrf, String highQualityPreset, boolean keepMetadata, boolean canUseYuvj420) {

        this.inputFileUri = inputFileUri;
        this.outputFilePath = outputFilePath;
        this.oFileName = oFileName;
        this.bitrate = bitrate;
        // originalAudioBitrate and bitrate arrive as separate values here. bitrate is derived from
        // the percentage only later, if applyAudioBitrate is called.
        this.originalAudioBitrate = originalAudioBitrate;
        this.quality = quality;
        this.iRes = iRes;
        this.oRes = oRes;
        this.encodingType = encodingType;
        this.processorType = processorType;
        this.duration = duration;
        this.fileInfoMsg = fileInfoMsg;
        this.conversionPreset = conversionPreset;
        this.oVideoBitratePercentage = OVideoBitratePercentage;
        this.oAudioBitratePercentage = OAudioBitratePercentage;
        // Copied exactly as passed in; nothing here checks that the percentages lie between 0 and
        // 100.
        this.deleteAudio = deleteAudio;

        // high-quality related variable
        this.highQualityEnable = highQualityEnable;
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.videoQuality = videoQuality;
        this.originalFPS = originalFPS;
        this.outputFPS = outputFPS;
        this.originalHeight = originalHeight;
        this.originalWidth = originalWidth;
        this.highQualityCrf = highQualityCrf;
        this.highQualityPreset = highQualityPreset;
        this.keepMetadata = keepMetadata;
        this.canUseYuvj420 = canUseYuvj420;
    }
    public boolean isCanUseYuvj420() {
        return canUseYuvj420;
    }

    public ProcessingInfo(Uri inputFileUri, String outputFilePath, String bitrate, String quality,
                          String videoScale, EncodingType encodingType, String sampleRate, int audioChannel) {
        // Uri-based counterpart of the path constructor with the same parameters. processorType,
        // duration and oFileName stay at null or 0.
        this.inputFileUri = inputFileUri;
        this.outputFilePath = outputFilePath;
        this.bitrate = bitrate;
        this.quality = quality;
        this.videoScale = videoScale;
        this.encodingType = encodingType;
        this.sampleRate = sampleRate;
        this.audioChannel = audioChannel;
    }

    public ProcessingInfo(Uri inputFileUri, String inputFilePath, String outputFilePath, String oFileName, String bitrate,
                          String quality, EncodingType encodingType, ProcessorsFactory.ProcessorType processorType, long duration,
                          String sampleRate, int audioChannel, String fileInfoMsg) {
        // Sets both the Uri and the path, so getInputFileName works without a setInputFilePath
        // call.
        this.inputFileUri = inputFileUri;
        this.inputFilePath = inputFilePath;
        this.outputFilePath = outputFilePath;
        this.oFileName = oFileName;
        this.bitrate = bitrate;
        this.quality = quality;
        this.encodingType = encodingType;
        this.processorType = processorType;
        this.duration = duration;
        this.sampleRate = sampleRate;
        this.audioChannel = audioChannel;
        this.fileInfoMsg = fileInfoMsg;

    }

    public ProcessingInfo(Uri inputFileUri, String outputFilePath, long startTimeInMs, long cutDurationInMs, long endTimeInMs,
                          long duration, ProcessingState.State processingState, String fileInfoMsg, boolean isFastMode,
                          String originalAudioBitrate, String bitrate, int originalVideoBitrate, String conversionPreset,
                          Resolution2 iRes, Resolution2 oRes, boolean canUseYuvj420) {
        // Trim constructor. It fills the millisecond start, cut and end fields, which have no
        // setters. startTime and endTime stay null.
        this.inputFileUri = inputFileUri;
        this.outputFilePath = outputFilePath;
        this.startTimeInMs = startTimeInMs;
        this.cutDurationInMs = cutDurationInMs;
        this.endTimeInMs = endTimeInMs;
        this.duration = duration;
        // Besides setProcessingState, this is the only place processingState gets a value.
        this.processingState = processingState;
        this.fileInfoMsg = fileInfoMsg;
        this.isFastMode = isFastMode;
        this.originalAudioBitrate = originalAudioBitrate;
        this.bitrate = bitrate;
        this.originalVideoBitrate = originalVideoBitrate;
        this.conversionPreset = conversionPreset;
        this.iRes = iRes;
        this.oRes = oRes;
        this.canUseYuvj420 = canUseYuvj420;
    }

    public ProcessingInfo(String inputFilePath, long duration) {
        // Sets only the path and duration; outputFilePath stays null, so getFileExtension and
        // toString throw until it is set.
        this.inputFilePath = inputFilePath;
        this.duration = duration;
    }

    public ProcessingInfo(String inputFilePath, String outputFilePath, String startTime, String endTime) {
        // The start and end times are kept as Strings; the millisecond fields stay 0.
        this.inputFilePath = inputFilePath;
        this.outputFilePath = outputFilePath;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public ProcessingInfo(String inputFilePath, String outputFilePath, String bitrate, String quality,
                          String videoScale, EncodingType encodingType, String sampleRate, int audioChannel) {
        // Path-based counterpart of the Uri constructor with the same parameters; inputFileUri
        // stays null.
        this.inputFilePath = inputFilePath;
        this.outputFilePath = outputFilePath;
        this.bitrate = bitrate;
        this.quality = quality;
        this.videoScale = videoScale;
        this.encodingType = encodingType;
        this.sampleRate = sampleRate;
        this.audioChannel = audioChannel;
    }

    public ProcessingInfo(String inputFilePath, String outputFilePath, String startTime, String endTime, String originalAudioBitrate, String outputAudioBitrate, String inputFormat, String outputAudioFormat) {
        // The parameters list inputFormat before outputAudioFormat. Swapping arguments at a call
        // site compiles, because both are Strings.
        this.inputFilePath = inputFilePath;
        this.outputFilePath = outputFilePath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.originalAudioBitrate = originalAudioBitrate;
        this.outputAudioBitrate = outputAudioBitrate;
        this.outputAudioFormat = outputAudioFormat;
        this.inputFormat = inputFormat;
    }

    // constructor for media splitting
    public ProcessingInfo(String inputFilePath, String outputFilePath, String inputFormat, int splitDuration, ProcessorsFactory.ProcessorType processorType) {
        // duration stays 0 here. splitDuration has no setter, so this constructor is the only way
        // to give it a value.
        this.inputFilePath = inputFilePath;
        this.outputFilePath = outputFilePath;
        this.inputFormat = inputFormat;
        this.splitDuration = splitDuration;
        this.processorType = processorType;
    }

    public  ProcessingInfo(ArrayList<Uri> inputFileUris,ArrayList<String> inputFilePaths,
                           String outputFilePath,ProcessorsFactory.ProcessorType processorType,
                           long duration){

        // Both lists are stored as given, not copied, so later changes to either list show through
        // this object.
        this.inputFileUris = inputFileUris;
        // inputFilePath gets the first path of the list, or null when the list is empty. A null
        // inputFilePaths throws NullPointerException here.
        this.inputFilePath = inputFilePaths.isEmpty() ? null : inputFilePaths.get(0);
        this.inputFilePaths = inputFilePaths;
        this.outputFilePath = outputFilePath;
        this.processorType = processorType;
        this.duration = duration;

    }

    public  ProcessingInfo(ArrayList<String> inputFilePaths, String outputFilePath){
        // Unlike the constructor above, this leaves inputFilePath null, so getInputFileName throws
        // until setInputFilePath is called.
        this.inputFilePaths = inputFilePaths;
        this.outputFilePath = outputFilePath;
    }

    @Override
    public String toString() {
        // Builds one "name: value" line per entry. Output Format and Output Loc are always
        // written; Encoding, Bitrate and Quality only when non-null. For example: "Output Format:
        // mp4\nBitrate: 96\nOutput Loc: /out/clip.mp4\n".
        StringBuilder info = new StringBuilder();
        // Calls getFileExtension first, so a null outputFilePath throws here before any line is
        // built.
        info.append(formatLine("Output Format", getFileExtension()));
        if (this.encodingType != null)
            info.append(formatLine("Encoding", getEncodingType().name()));
        if (this.bitrate != null)
            info.append(formatLine("Bitrate", getBitrate()));
        if (this.quality != null)
            info.append(formatLine("Quality", getQuality()));
        // Always written. A null path would already have thrown in getFileExtension above, so a
        // value is present by the time this line runs.
        info.append(formatLine("Output Loc", getOutputFilePath()));

        return info.toString();
    }

    /**
     * Formats one line ending in '\n' with Locale.US fixed, so the output does not depend on the
     * device locale. A null value prints as "null".
     */
    private String formatLine(String param, String value){
        return String.format(Locale.US, "%s: %s\n", param, value);
    }
}
