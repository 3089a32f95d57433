/*
 * Turns a processor type into a new command generator that uses the factory's context and response
 * handler. Only eight of the types have a case. TEMP, AUDIO_MERGER and VIDEO_MERGER reach the
 * final return null, so callers must check the result.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import app.converter.command.AudioCommandBuilder;
import app.converter.command.AudioTrimCommand;
import app.converter.command.EncodingCommandGenerator;
import app.converter.command.ProcessingCommand;
import app.converter.command.TrimCommandBuilder;
import app.converter.command.VideoCommandGenerator;

public class ProcessorsFactory {

    private Context context;
    private ExecuteBinaryResponseHandler handler;

    public ProcessorsFactory(Context context, ExecuteBinaryResponseHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Every call makes a new instance. A null type throws NullPointerException, because a Java
     * switch cannot take null.
     */
    public ProcessingCommand createProcessor(ProcessorType processorType) {
        switch (processorType) {
            case AUDIO_CUTTER:
                return new TrimCommandBuilder(context, handler);
            case AUDIO_CONVERTER:
                return new AudioCommandBuilder(context, handler);
            case AUDIO_TRIMMER:
                return new AudioTrimCommand(context, handler);
            case VIDEO_CUTTER:
                return new VideoCutterProcessor(context, handler);
            case VIDEO_CONVERTER:
                return new VideoCommandGenerator(context, handler);
            case VIDEO_TO_AUDIO:
                return new EncodingCommandGenerator(context, handler);
            case MULTI_THREADED_PROCESSOR:
                return new MediaProcessor(context, handler);
            // FILE_MERGER gets AudioMergeProcessor, whose execute2 runs the concat-list merge.
            case FILE_MERGER:
                return new AudioMergeProcessor(context, handler);
        }
        return null;
    }


    /**
     * AUDIO_MERGER is checked inside AudioMergeProcessor.mergeInBackground instead of being
     * handled by createProcessor.
     */
    public enum ProcessorType {
        AUDIO_CUTTER, AUDIO_TRIMMER, AUDIO_CONVERTER, VIDEO_CUTTER,
        VIDEO_CONVERTER, VIDEO_TO_AUDIO, MULTI_THREADED_PROCESSOR,
        FILE_MERGER, TEMP, AUDIO_MERGER, VIDEO_MERGER
    }
}
