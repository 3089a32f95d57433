// Stand-in for LiTr's MediaExtractorMediaSource under its renamed name ra.a_2: the input of a
// hardware conversion. Content is copied to a cache file that ffmpeg reads; ffprobe tells its
// duration, track count and orientation.
package ra;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linkedin.android.litr.exception.MediaSourceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class a_2 implements g_2 {
    public final File file;
    public final long durationUs;
    private final boolean copied;
    private final int trackCount;
    private final int orientation;

    /**
     * The range argument is ignored in this stub, while LiTr's source keeps it as the selection
     * its getSelection returns.
     */
    public a_2(Context context, Uri uri, f_2 range) throws MediaSourceException {
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                file = new File(uri.getPath());
                copied = false;
            } else {
                file = File.createTempFile("litr_source", null, context.getCacheDir());
                copied = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // This stub gets duration, track count and rotation by running ffprobe on a file,
            // while LiTr's source reads them with the platform MediaExtractor and
            // MediaMetadataRetriever.
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=index:stream_tags=rotate:stream_side_data=rotation", "-of", "json",
                    file.getAbsolutePath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            JsonObject info;
            try (Reader reader = new InputStreamReader(probe.getInputStream())) {
                info = JsonParser.parseReader(reader).getAsJsonObject();
            }
            if (probe.waitFor() != 0 || !info.has("streams")) {
                throw new IllegalStateException("ffprobe cannot read " + uri);
            }
            JsonArray streams = info.getAsJsonArray("streams");
            trackCount = streams.size();
            orientation = rotation(streams);
            durationUs = Math.round(info.getAsJsonObject("format").get("duration").getAsDouble() * 1_000_000);
        } catch (Exception e) {
            release();
            throw new MediaSourceException("Cannot read " + uri, e);
        }
    }

    /** Clockwise degrees of the first rotated stream: a rotate tag, or a display matrix turned the other way. */
    private static int rotation(JsonArray streams) {
        for (JsonElement element : streams) {
            JsonObject stream = element.getAsJsonObject();
            if (stream.has("tags") && stream.getAsJsonObject("tags").has("rotate")) {
                return ((stream.getAsJsonObject("tags").get("rotate").getAsInt() % 360) + 360) % 360;
            }
            if (stream.has("side_data_list")) {
                for (JsonElement data : stream.getAsJsonArray("side_data_list")) {
                    if (data.getAsJsonObject().has("rotation")) {
                        return ((-data.getAsJsonObject().get("rotation").getAsInt() % 360) + 360) % 360;
                    }
                }
            }
        }
        return 0;
    }

    /** getOrientationHint */
    @Override
    public int c() {
        return orientation;
    }

    /** getTrackCount */
    @Override
    public int e() {
        return trackCount;
    }

    /** Deletes the cache copy. */
    public void release() {
        // Only the cache copy is deleted here, whereas LiTr's release frees its MediaExtractor.
        if (copied && file != null) {
            file.delete();
        }
    }
}
