package metadata;

import android.net.Uri;

import app.mediapicker.ContentUriSource;
import files.AudioModel;
import result.Result;

/**
 * Reads what the provider tells about a picked audio file (name, size, folder, duration). A uri
 * that can't be read gives a Failure that carries the error.
 */
public class MediaInfoExtractor {
    private final ContentUriSource source;

    public MediaInfoExtractor(ContentUriSource source) {
        this.source = source;
    }

    public Result<AudioModel> extract(Uri uri) {
        try {
            return new Result.Success<>(source.getAudio(uri), null);
        } catch (Exception e) {
            return new Result.Failure<>(e, e.getMessage());
        }
    }
}
