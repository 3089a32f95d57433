/*
 * Names the two kinds of processor, compressor and merger.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory;

public enum ProcessorType {
    VIDEO_COMPRESSOR,
    VIDEO_MERGER
}
