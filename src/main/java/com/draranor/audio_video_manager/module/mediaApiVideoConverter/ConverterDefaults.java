/*
 * Final class with no members, so it supplies no defaults or behaviour.
 */
package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

public final class ConverterDefaults
{
}
