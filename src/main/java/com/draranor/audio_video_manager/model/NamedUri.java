/*
 * Pairs a display name with an Android Uri. Both are set only by the constructor, as no setters
 * exist, and Gson stores them under the keys name and uri.
 */
package com.draranor.audio_video_manager.model;

import android.net.Uri;
import com.google.gson.annotations.SerializedName;

public class NamedUri {
    @SerializedName("name")
    String name;
    @SerializedName("uri")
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
