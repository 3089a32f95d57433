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
 * Keeps the concrete kind of each selected MediaModel (audio, video, image, folder) in the JSON,
 * so a saved selection reads back as the same subclasses.
 */
public class SelectedFileTypeAdapter implements JsonSerializer<MediaModel>, JsonDeserializer<MediaModel> {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public JsonElement serialize(MediaModel src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_TYPE, src.getClass().getSimpleName());
        if (src.getClass() == MediaModel.class) {
            // Serialising a plain MediaModel through the context would come back to this adapter.
            JsonObject fields = new JsonObject();
            fields.addProperty("title", src.getTitle());
            fields.addProperty("uri", src.getUri());
            fields.addProperty("size", src.getSize());
            fields.addProperty("path", src.getPath());
            fields.addProperty("selected", src.isSelected());
            json.add(KEY_DATA, fields);
        } else {
            json.add(KEY_DATA, context.serialize(src, src.getClass()));
        }
        return json;
    }

    @Override
    public MediaModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        String type = object.get(KEY_TYPE).getAsString();
        JsonElement data = object.get(KEY_DATA);
        switch (type) {
            case "AudioModel":
                return context.deserialize(data, AudioModel.class);
            case "VideoModel":
                return context.deserialize(data, VideoModel.class);
            case "ImageModel":
                return context.deserialize(data, ImageModel.class);
            case "FolderModel":
                return context.deserialize(data, FolderModel.class);
            default:
                // A plain MediaModel has no adapter of its own besides this one, so its fields
                // are read here.
                JsonObject fields = data.getAsJsonObject();
                return new MediaModel(fields.get("title").getAsString(), fields.get("uri").getAsString(),
                        fields.get("size").getAsLong(),
                        fields.has("path") && !fields.get("path").isJsonNull() ? fields.get("path").getAsString() : null,
                        fields.has("selected") && fields.get("selected").getAsBoolean());
        }
    }
}
