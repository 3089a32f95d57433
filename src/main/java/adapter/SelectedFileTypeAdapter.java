package adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import files.AudioModel;
import files.FolderModel;
import files.ImageModel;
import files.MediaModel;
import files.VideoModel;

/**
 * Reads a saved MediaModel back as the kind it was saved as: each kind writes its fields under
 * its own prefix ("audioTitle", "videoTitle", "imageTitle", "folderTitle"), a plain MediaModel
 * only the unprefixed ones.
 */
public class SelectedFileTypeAdapter implements JsonSerializer<MediaModel>, JsonDeserializer<MediaModel> {

    @Override
    public JsonElement serialize(MediaModel src, Type typeOfSrc, JsonSerializationContext context) {
        if (src.getClass() != MediaModel.class) {
            return context.serialize(src, src.getClass());
        }
        // Serialising a plain MediaModel through the context would come back to this adapter.
        JsonObject fields = new JsonObject();
        fields.addProperty("title", src.getTitle());
        fields.addProperty("uri", src.getUri());
        fields.addProperty("size", src.getSize());
        fields.addProperty("path", src.getPath());
        fields.addProperty("selected", src.isSelected());
        return fields;
    }

    @Override
    public MediaModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject fields = json.getAsJsonObject();
        if (fields.has("audioTitle")) {
            return context.deserialize(json, AudioModel.class);
        } else if (fields.has("videoTitle")) {
            return context.deserialize(json, VideoModel.class);
        } else if (fields.has("imageTitle")) {
            return context.deserialize(json, ImageModel.class);
        } else if (fields.has("folderTitle")) {
            return context.deserialize(json, FolderModel.class);
        }
        return new MediaModel(fields.get("title").getAsString(), fields.get("uri").getAsString(),
                fields.get("size").getAsLong(),
                fields.has("path") && !fields.get("path").isJsonNull() ? fields.get("path").getAsString() : null,
                fields.has("selected") && fields.get("selected").getAsBoolean());
    }
}
