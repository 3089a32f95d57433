/*
 * Stores media tags as key/value strings in a map. The map is pre-filled with an empty string for
 * each of four listed keys, Title, Artist, Genre and Album. setValue may add further keys, and
 * copy carries those over. toString reports only the listed keys.
 */
package com.draranor.audio_video_manager.model;

import androidx.annotation.NonNull;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import com.google.gson.annotations.SerializedName;

public class MediaMetadata implements Serializable {

    /**
     * Gson skips static fields by default, so these constants and their annotations are not
     * written to JSON. LANGUAGE is not in the key list below.
     */
    @SerializedName("KEY_TITLE")
    public static final String TITLE = "Title";
    @SerializedName("KEY_AUTHOR")
    public static final String AUTHOR = "Artist";
    @SerializedName("KEY_GENRE")
    public static final String GENRE = "Genre";
    @SerializedName("KEY_ALBUM")
    public static final String ALBUM = "Album";
    @SerializedName("KEY_LANGUAGE")
    public static final String LANGUAGE = "Language";

    /**
     * Arrays.asList gives a fixed-size list, so callers of getKeys can replace entries but adding
     * or removing throws UnsupportedOperationException.
     */
    @SerializedName("metadataItems")
    private final List<String> metadataKeys = Arrays.asList(
            TITLE,
            AUTHOR,
            GENRE,
            ALBUM
    );

    /**
     * Keys of metadataKeys always start present with "" after construction, so getValue returns ""
     * for them rather than null.
     */
    @SerializedName("metadataValues")
    private final HashMap<String, String> metadataValues = new HashMap<>();


    public MediaMetadata() {

        initEntries();
    }

    /**
     * Pre-fills every listed key so the map size equals the key list size.
     */
    private void initEntries() {
        for (String key : metadataKeys) {
            setValue(key, "");
        }
    }


    public MediaMetadata copy() {

        // The new instance already holds empty entries for every listed key, so the loop
        // overwrites them and adds any unlisted keys.
        MediaMetadata mediaMetadata = new MediaMetadata();

        // Walks the map's own keys, so keys outside metadataKeys are copied as well.
        for (String key : getValues().keySet()) {
            mediaMetadata.setValue(key, getValue(key));
        }
        return mediaMetadata;
    }


    /**
     * Valid indexes are 0 to 3 for the four listed keys; any other index throws
     * IndexOutOfBoundsException.
     */
    public String getKey(int index) {
        return metadataKeys.get(index);
    }

    public List<String> getKeys() {
        return metadataKeys;
    }


    /**
     * Returns the live map, so changes made by the caller change this instance.
     */
    public HashMap<String, String> getValues() {
        return metadataValues;
    }

    /**
     * Returns null for a key that was never set.
     */
    public String getValue(String key) {
        return metadataValues.get(key);

    }

    public void setValue(String key, String value) {
        metadataValues.put(key, value);

    }

    @NonNull
    @Override
    public String toString() {
        // With fresh entries the result is "{ Title=, Artist=, Genre=, Album=,  }", since each
        // pair ends with ", " before the closing " }".
        StringBuilder retVal = new StringBuilder();
        retVal.append("{ ");
        for (int idx = 0; idx < getKeys().size(); ++idx) {
            String key = getKey(idx);
            retVal.append(key);
            retVal.append("=");
            retVal.append(getValue(key));
            retVal.append(", ");
        }
        retVal.append(" }");
        return retVal.toString();
    }
}
