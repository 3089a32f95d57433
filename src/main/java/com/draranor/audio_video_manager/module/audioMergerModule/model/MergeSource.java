/*
 * Serializable record of a merge input's URI, path and name. The constructor leaves outputPath
 * null until setOutputPath fills it.
 */
package com.draranor.audio_video_manager.module.audioMergerModule.model;

import java.io.Serializable;

public class MergeSource implements Serializable {
    String uri;
    String path;
    String name;
    String outputPath;

    public MergeSource(String uri, String path, String name) {
        this.uri = uri;
        this.path = path;
        this.name = name;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
}
