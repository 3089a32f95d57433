/*
 * Lists the encoding modes a processing job can be tagged with.
 */
package com.draranor.audio_video_manager.processorFactory;

public enum EncodingType {
    HIGH_QUALITY_COMPRESS,
    COMPRESS,
    CONVERT,
    SIMPLE,
    VBR,
    CBR
}
