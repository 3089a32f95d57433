package com.draranor.audio_video_manager.model;

import android.net.Uri;
import p6.c_2;

/**
 * Pairs a display name with a Uri. Both are fixed in the constructor and have no setters.
 */
public class NamedUri {
    @c_2("name")
    String name;
    @c_2("uri")
    Uri uri;


    public NamedUri(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

}
