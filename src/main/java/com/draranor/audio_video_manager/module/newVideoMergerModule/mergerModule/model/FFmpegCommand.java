/*
 * Assembles an FFmpeg argument list through a fluent Builder that is itself a subclass of the
 * command. Each Builder method appends its flag and value to the shared arguments list in call
 * order, so the order of calls is the order FFmpeg receives, and options placed before an input
 * call apply to that input. build() appends the optional trailing argument once and wraps the same
 * list object in a new FFmpegCommand, whose toArray() yields the final String array; calls on the
 * builder after build() therefore still change what that command returns.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FFmpegCommand {
     /**
      * Ordered argument tokens; every Builder method appends here and toArray() reads them back in
      * the same order.
      */
     protected List<String> arguments = new ArrayList<>();
     protected StringBuilder audioBuffer = new StringBuilder();
     /**
      * Appended last by build(), and only if the list does not already hold an equal string.
      */
     protected String trailingArgument;
     protected StringBuilder videoBuffer = new StringBuilder();
     protected StringBuilder filterBuffer = new StringBuilder();
     protected static final List<String> argumentCache = new ArrayList<>();


    private FFmpegCommand(Builder builder) {
        // Takes the builder's list by reference, so the command and its builder share one list.
        this.arguments = builder.arguments;
    }

    private FFmpegCommand() {
    }

    public String[] toArray() {

        // Copies the current tokens into a new array, so later changes to the list do not reach
        // the returned array.
        return arguments.toArray(new String[arguments.size()]);
    }

    /**
     * Extends FFmpegCommand so it can write the inherited arguments and trailingArgument fields
     * directly; every option method returns this for chaining.
     */
    public static class Builder extends FFmpegCommand {

        public Builder() {
            super();
            videoBuffer = new StringBuilder();
            audioBuffer = new StringBuilder();
            arguments.clear();

        }

        public Builder videoCodec(String videoCodec) {
            arguments.add("-vcodec");
            arguments.add(videoCodec);
            return this;
        }

        /**
         * Builds one -vf chain that fits the input inside width x height without stretching and
         * centres it on padding: the scale factor is min(width/iw, height/ih) for both sides, and
         * pad splits the leftover space in half. Example: height 720, width 1280 and a 720x1280
         * input give min(1.78, 0.5625) = 0.5625, a 405x720 frame and a left offset of (1280-405)/2
         * = 437.5. The doubled backslash yields \, which escapes the comma inside the filter
         * expression. Note that height comes before width.
         */
        public Builder scaleAndPad(String pduration,long height, long width) {
            String sHeight = String.valueOf(height);
            String sWidth = String.valueOf(width);
            // Prepended only when pduration parses as a number above zero: "12.5" puts
            // trim=duration=12.5, ahead of scale, while "0", null or "abc" add no trim.
            String trim = String.format(Locale.US, "trim=duration=%s,", pduration);
            String filter=
                    String.format("%sscale=iw*min(%s/iw\\,%s/ih):ih*min(%s/iw\\,%s/ih):force_original_aspect_ratio=decrease,pad=%s:%s:(%s-iw*min(%s/iw\\,%s/ih))/2:(%s-ih*min(%s/iw\\,%s/ih))/2,setsar=1",
                            !isPositiveNumber(pduration)?"":trim,
                                    sWidth,sHeight , sWidth, sHeight, sWidth, sHeight, sWidth, sWidth, sHeight,sHeight, sWidth, sHeight);

            arguments.add("-vf");
            arguments.add(filter);
            return this;
        }

        public Builder videoTimeScale(long videoTimeScale) {
            arguments.add("-video_track_timescale");

            // Appends k, so 30 becomes 30k.
            String videoTrackTimeScale = videoTimeScale + "k";
            arguments.add(videoTrackTimeScale);
            return this;
        }

        /**
         * Same behaviour as addOptionPair: label then value, with no checks on either.
         */
        public Builder addOption(String label, String array) {
            arguments.add(label);
            arguments.add(array);
            return this;

        }

        public Builder addOptionPair(String label, String any) {

            arguments.add(label);
            arguments.add(any);
            return this;
        }


        public Builder audioBitrate(long aBitrate) {
            arguments.add("-b:a");
            // 192 becomes 192k.
            String bitrate = aBitrate + "k";
            arguments.add(bitrate);
            return this;
        }

        public Builder audioChannels(String ch) {
            arguments.add("-ac");
            arguments.add(ch);
            return this;
        }

        public Builder audioCodec(String codec) {
            arguments.add("-acodec");
            arguments.add(codec);
            return this;
        }

        public FFmpegCommand build() {

            // The contains check looks at every token, so an equal string added earlier anywhere,
            // even as an option value, suppresses it; repeated build() calls do not duplicate it.
            if (trailingArgument != null && !arguments.contains(trailingArgument))
                arguments.add(trailingArgument);

            return new FFmpegCommand(this);
        }

        public Builder copyStreams() {
            arguments.add("-c");
            arguments.add("copy");
            return this;
        }

        public Builder copyVideo() {
            arguments.add("-c:v");
            arguments.add("copy");
            return this;
        }

        /**
         * Splits on single spaces after trimming, so "-movflags +faststart" becomes two tokens.
         * Quotes are not honoured: a value holding a space is split, and two adjacent spaces
         * produce an empty token.
         */
        public Builder appendRawArguments(String arg) {
            if (arg == null || arg.isEmpty()) return this;

            String argument = arg.trim();
            String[] separate = argument.split(" ");
            Collections.addAll(arguments, separate);

            return this;
        }

        public Builder fflags(String fFlag) {

            arguments.add("-fflags");

            // A null flag falls back to +genpts, which tells FFmpeg to generate missing
            // timestamps.
            if (fFlag == null) {
                arguments.add("+genpts");
            } else {
                arguments.add(fFlag);
            }
            return this;
        }

        public Builder format(String format) {
            arguments.add("-f");
            arguments.add(format);
            return this;
        }

        public Builder frameRate(String frate) {
            arguments.add("-r");
            arguments.add(frate);
            return this;
        }

        public Builder hideBanner() {
            arguments.add("-hide_banner");
            return this;
        }

        public Builder input(String location) {
            arguments.add("-i");
            arguments.add(location);
            return this;
        }

        /**
         * parseDouble throws NullPointerException for null and NumberFormatException for
         * non-numeric text; both are caught and give false, as does NaN.
         */
        public boolean isPositiveNumber(String doubleString) {
            try {
                double d = Double.parseDouble(doubleString);
                return d > 0.0;
            } catch (Exception e) {
                return false;
            }
        }

        public Builder level(String level) {
            arguments.add("-level");
            arguments.add(level);
            return this;
        }

        public Builder map(String streamId) {
            // An empty id adds nothing, and a null id throws because isEmpty is called on it.
            // Otherwise "v0" becomes -map [v0], the form used for labelled filter outputs.
            if (streamId.isEmpty()) return this;
            arguments.add("-map");
            arguments.add(String.format(Locale.US, "[%s]", streamId));
            return this;
        }

        /**
         * Only stores the value; build() adds it after all other arguments.
         */
        public Builder setTrailingArgument(String trailingArgument) {
            this.trailingArgument = trailingArgument;
            return this;
        }

        public Builder overwrite() {
            arguments.add("-y");
            return this;
        }

        public Builder pixelFormat(String pixelFormat) {

            arguments.add("-pix_fmt");
            // A null format falls back to yuv420p.
            if (pixelFormat == null) {
                arguments.add("yuv420p");
            } else {
                arguments.add(pixelFormat);
            }

            return this;
        }

        public Builder profile(String profile) {

            arguments.add("-profile:v");
            arguments.add(profile);
            return this;
        }

        public Builder safe(boolean yesOrno) {

            arguments.add("-safe");
            // true maps to 1 and false to 0.
            arguments.add(yesOrno ? "1" : "0");
            return this;
        }

        public Builder sampleRate(long ar) {
            arguments.add("-ar");
            arguments.add(String.valueOf(ar));
            return this;
        }

        /**
         * Its position relative to input() decides its meaning to FFmpeg: before -i it seeks in
         * that input, after it applies to the output.
         */
        public Builder seek(String startTime) {
            arguments.add("-ss");
            arguments.add(startTime);
            return this;
        }

        public Builder shortest() {

            arguments.add("-shortest");
            return this;
        }
    }

}
