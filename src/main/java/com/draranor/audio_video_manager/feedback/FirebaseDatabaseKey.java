/*
 * Maps each constant to a fixed path segment: the two roots end with a slash and the report keys
 * do not, so appending a key to a root gives a path such as android/debug/feedback.
 */
package com.draranor.audio_video_manager.feedback;

public enum FirebaseDatabaseKey {
    DEBUG_ROOT("android/debug/"),
    PRODUCTION_ROOT("android/production/"),
    BUG_REPORT("bug_report"),
    MEDIA_API_REPORT("media_api_report"),
    FILE_EXTRACTION_TIMEOUT_REPORT("file_extraction_timeout_report"),
    FILE_EXTRACTION_NO_STREAM_REPORT("file_extraction_no_stream_report"),
    FEEDBACK("feedback"),
    REVIEW("review");

    private final String value;
    FirebaseDatabaseKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
