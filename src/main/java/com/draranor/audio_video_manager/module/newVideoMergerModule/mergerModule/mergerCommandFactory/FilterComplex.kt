/*
 * Accumulates FFmpeg filtergraph chains and joins them with semicolons for -filter_complex. Each
 * public step appends one chain that reads from bracketed labels and writes to a new label, built
 * from a prefix and a shared counter so that labels never repeat. Each new label is also appended
 * to outputLabels, which callers read with last or takeLast to wire up the next step.
 * addNullSource is the exception: it writes to a label the caller supplies and does not record it.
 * Every step returns this for chaining, and build returns the graph as it stands at that moment.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory

import java.util.Locale

/**
 * The constructor is private, so instances come only from create.
 */
class FilterComplex private constructor() {
    enum class VideoStackType {
        SIDE_BY_SIDE, TOP_DOWN
    }

    private val filters = ArrayList<String>()
    private val labelList = ArrayList<String>()
    /**
     * Pre-incremented before each use, so the first label gets suffix 1 and each later label gets
     * the next number.
     */
    private var labelCounter = 0

    companion object {
        fun create() = FilterComplex()
    }

    /**
     * Exposes the same live list, typed as read-only, so it grows as steps are added.
     */
    val outputLabels: List<String>
        get() = labelList

    private fun joinBuffers(buffers: List<String>) : String {
        return buffers.joinToString("") { "[$it]" };
    }
    /**
     * Builds the xstack layout: each input is placed at the sum of the widths (side by side) or
     * heights (top down) of the inputs before it. For example, three inputs side by side give
     * "0_0|w0_0|w0+w1_0".
     */
    private fun stackLayout(type: VideoStackType, size: Int) : String {
        return when(type) {
            VideoStackType.SIDE_BY_SIDE -> (0 until size).map {
                if (it == 0) {
                    "0_0";
                } else {
                    "${(0 until it).joinToString("+") { pos -> "w$pos" }}_0";
                }
            }.joinToString("|")
            VideoStackType.TOP_DOWN -> (0 until size).map {
                if (it == 0) {
                    "0_0"
                } else {
                    "0_${(0 until it).joinToString("+") { pos -> "h$pos"} }";
                }
            }.joinToString("|")
         }
    }
    /**
     * Milliseconds to seconds with three decimals and a dot separator in any locale; 8091 gives
     * "8.091".
     */
    private fun formatSeconds(duration: Long): String {
        return String.format(Locale.US, "%.3f", duration / 1000.0)
    }
    private fun atrimFilter(duration: Long) = "atrim=duration=${formatSeconds(duration)}"
    private fun trimFilter(duration: Long) = "trim=duration=${formatSeconds(duration)}"

    /**
     * Here the duration is already in seconds and is printed as the Double's default text.
     */
    fun addNullSource(
        nullOutputLocation: String,
        outputWidth: Int,
        outputHeight: Int,
        duration: Double
    ) : FilterComplex {
        filters.add(
            "nullsrc=size=${outputWidth}x${outputHeight}:duration=${duration}[${nullOutputLocation}]"
        )
        return this;
    }

    fun build() : String {
        return filters.joinToString(";");
    }

    fun concatAudio(buffers: List<String>) : FilterComplex {
        // An empty list leaves the graph and the counter unchanged.
        if (buffers.isEmpty()) return this;

        val outputLabel = "aconcat_${++labelCounter}";
        filters.add(
            "${joinBuffers(buffers)}concat=n=${buffers.size}:v=0:a=1[${outputLabel}]"
        )
        labelList.add(outputLabel);
        return this;
    }

    fun concatVideo(buffers: List<String>) : FilterComplex {
        val outputLabel = "concat_${++labelCounter}";
        filters.add(
            "${joinBuffers(buffers)}concat=n=${buffers.size}:v=1:a=0[${outputLabel}]"
        )
        labelList.add(outputLabel);
        return this;
    }

        /**
         * Offsets of -1 centre the input in a black frame of width x height; pad needs the input
         * to be no larger than that frame.
         */
        fun padInput(
            inputLocation: String,
            width: Int,
            height: Int,
    ) : FilterComplex {
        val outputLabel = "fit_out${++labelCounter}";
        filters.add(
            "[${inputLocation}]pad=${width}:${height}:-1:-1:color=black[${outputLabel}]"
        )
        labelList.add(outputLabel);
        return this;
    }

    fun mixAudio(buffers: List<String>) : FilterComplex {
        // An empty list leaves the graph and the counter unchanged.
        if (buffers.isEmpty()) return this;

        val n = buffers.size;
        val outputLabel = "audio${++labelCounter}"
        filters.add(
            "${joinBuffers(buffers)}amix=inputs=${n}[${outputLabel}]"
        )
        labelList.add(outputLabel);
        return this;
    }

    /**
     * An optional trim runs before the scale, and an optional tpad after it delays the stream by
     * repeating the first frame; e.g. a duration of 5000 gives "trim=duration=5.000,".
     */
    fun scaleInput(
        inputLocation: String,
        width: Int?,
        height: Int?,
        duration: Long?,
        startDelay: Long?
    ) : FilterComplex {
        val outputLabel = "v_${++labelCounter}"
        val trimmer = duration?.let {"${trimFilter(it)},"} ?: "";
        val padder = if (startDelay != null) ",tpad=start_duration=${formatSeconds(startDelay)}:start_mode=clone" else "";
        // A null dimension follows the other one at the input's aspect ratio (-2 keeps it even),
        // so stacked clips of different sizes share the common side.
        var height = height?.toString() ?: "-2";
        var width = width?.toString() ?: "-2";

        filters.add(
            "[${inputLocation}]${trimmer}scale=${width}:${height}:force_original_aspect_ratio=decrease,setsar=1${padder}[${outputLabel}]"
        );
        labelList.add(outputLabel);

        return this;
    }

    fun scaleSequential(
        inputLocation: String,
        outputWidth: Int,
        outputHeight: Int,
        duration: Long?
    ) : FilterComplex {
        val outputLabel = "v_${++labelCounter}"
        val trimmer = duration?.let {"${trimFilter(it)},"} ?: "";

        // The factor min(W/iw, H/ih) scales up or down until the frame fits; for example, 720x1280
        // into 1280x720 uses 0.5625 and gives 405x720. The doubled backslash leaves "\," in the
        // string so the comma is not read as a filter separator.
        filters.add(
            "[${inputLocation}]${trimmer}scale=iw*min($outputWidth/iw\\,$outputHeight/ih):ih*min($outputWidth/iw\\,$outputHeight/ih):force_original_aspect_ratio=decrease,setsar=1[${outputLabel}]"
        )
        labelList.add(outputLabel)

        return this;
    }

    fun scaleToFit(
        inputLocation: String,
        width: Int,
        height: Int,
    ) : FilterComplex {
        // Same fit-inside scaling as scaleSequential, without trimming; it is applied to the
        // already combined video.
        val outputLabel = "scaled_${++labelCounter}"

        filters.add(
            "[${inputLocation}]scale=iw*min($width/iw\\,$height/ih):ih*min($width/iw\\,$height/ih):force_original_aspect_ratio=decrease,setsar=1[${outputLabel}]"
        );
        labelList.add(outputLabel);

        return this;
    }

    fun stackVideos(buffers: List<String>, type: VideoStackType) : FilterComplex {
        val outputLabel = "stack_${++labelCounter}"
        // xstack takes the inputs in list order, and the layout places each one after those before
        // it.
        filters.add(
            "${joinBuffers(buffers)}xstack=inputs=${buffers.size}:layout=${stackLayout(type, buffers.size)}[${outputLabel}]"
        );
        labelList.add(outputLabel);

        return this;
    }

    fun addAudioInput(
        inputLocation: String,
        duration: Long? = null,
        volume: Float = 1f,
        startDelay: Long? = null
    ) : FilterComplex {
        val outputLabel = "a_${++labelCounter}"
        // adelay takes milliseconds for each channel; the value is given for two channels, e.g.
        // "adelay=3000|3000".
        val padder = startDelay?.let {",adelay=${startDelay}|${startDelay}"} ?: "";
        val trimmer = duration?.let{"${atrimFilter(duration)},"} ?: "";

        // Volume is a factor: 0f mutes, 0.5f halves and 1f passes the audio unchanged.
        filters.add(
            "[${inputLocation}]${trimmer}volume=${volume}${padder}[${outputLabel}]"
        )
        labelList.add(outputLabel);

        return this;
    }
}
