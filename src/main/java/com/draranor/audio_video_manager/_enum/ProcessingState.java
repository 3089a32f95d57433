package com.draranor.audio_video_manager._enum;

/** The steps of a multi-part job. MediaProcessor moves the shared current and next step on. */
public class ProcessingState {

    public enum State {
        IDEAL, EXTRACTING_INFO, CONVERTING_FILES, DIRECT_CONVERSION, COPYING_AUDIO_FROM_VIDEO,
        EXTRACTING_AUDIO_FROM_VIDEO, SPLITTING_FILE, TRIMMING_FILE, CUTTING_FILE, MERGING_FILES,
        MAKING_SUPPORT_CONVERSION, SAVING_FILE, FINISHING_PROCESS, CUT_AND_CONVERT_VIDEO
    }

    public static State currentState = State.IDEAL;
    public static State nextState = State.IDEAL;
}
