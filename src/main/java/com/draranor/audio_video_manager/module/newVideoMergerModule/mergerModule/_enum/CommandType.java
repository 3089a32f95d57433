/*
 * Names six kinds of media command, and each constant carries a string identical to its own name.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum;

public enum  CommandType {
    VideoConvert("VideoConvert"),
    VideoAudioConcat("VideoAudioConcat"),
    ExtractAudio("ExtractAudio"),
    MergeVideo("MergeVideo"),
    VideoCopy("VideoCopy"),
    ComplexMerging("ComplexMerging");
    /**
     * This field is public and not final, so getCommandType returns whatever value the field
     * currently holds.
     */
    public String commandType;

    CommandType(String commandType) {
        this.commandType = commandType;
    }

    public String getCommandType() {
        return commandType;
    }
}
