// Stand-in for LiTr's MediaMuxerMediaTarget under its renamed name ra.e_2: where a hardware
// conversion writes, a file path or a content uri, and in which container (MediaMuxer's
// MUXER_OUTPUT_MPEG_4 or MUXER_OUTPUT_WEBM).
package ra;

import android.content.Context;
import android.media.MediaMuxer;
import android.net.Uri;

import com.linkedin.android.litr.exception.MediaTargetException;

import java.io.File;

public class e_2 {
    public final Context context;
    public final Uri uri;
    public final String path;
    public final String container;

    public e_2(Context context, Uri uri, int trackCount, int orientationHint, int outputFormat) {
        this.context = context;
        this.uri = uri;
        this.path = null;
        this.container = container(outputFormat);
    }

    public e_2(String path, int trackCount, int orientationHint, int outputFormat) throws MediaTargetException {
        File parent = path == null ? null : new File(path).getAbsoluteFile().getParentFile();
        if (parent == null || !parent.isDirectory()) {
            throw new MediaTargetException("No folder for " + path, null);
        }
        this.context = null;
        this.uri = null;
        this.path = path;
        this.container = container(outputFormat);
    }

    private static String container(int outputFormat) {
        return outputFormat == MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM ? "webm" : "mp4";
    }
}
