/*
 * Declares a final class named Constants that has no fields or methods.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

public final  class Constants {
}
