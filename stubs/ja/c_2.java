// Stand-in for LiTr's MediaTransformer under its renamed name ja.c_2 (LiTr, which encodes with the
// device's MediaCodec, is not served): c (transform) hands the work on to Debian's ffmpeg with the
// codecs, size, frame rate and bitrates of each track's target format, and reports start, progress
// (at most `granularity` steps), success, failure and cancellation to the listener on the main
// thread. a (cancel) stops the conversion of that request.
package ja;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.android.litr.exception.MediaTargetException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import hardware.HardwareEncodingResult;
import progress.ProgressCallback;
import ra.a_2;
import ra.e_2;

public class c_2 {
    private final android.content.Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Process> running = new ConcurrentHashMap<>();
    private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public c_2(android.content.Context context) {
        this.context = context;
    }

    /** cancel */
    public void a(String requestId) {
        cancelled.add(requestId);
        Process process = running.get(requestId);
        if (process != null) {
            process.destroy();
        }
    }

    /** transform */
    public void c(final String requestId, final List<d_2> items, final ProgressCallback listener, final int granularity) {
        new Thread(() -> transform(requestId, items, listener, granularity), "MediaTransformer").start();
    }

    private void transform(String requestId, List<d_2> items, ProgressCallback listener, int granularity) {
        List<HardwareEncodingResult> results = new ArrayList<>();
        handler.post(() -> listener.onStarted(requestId));
        File output = null;
        File log = null;
        a_2 source = null;
        try {
            if (items.isEmpty()) {
                throw new IllegalArgumentException("No tracks to transform");
            }
            // Only the first item's source file and target are read, and every track is mapped
            // from that one input as 0:sourceTrack, while LiTr lets each TrackTransform name its
            // own MediaSource. A source that is not an ra.a_2 fails this cast, and the failure
            // reaches the listener through onFailure.
            source = (a_2) items.get(0).source;
            e_2 target = items.get(0).target;
            output = target.path != null ? new File(target.path)
                    : File.createTempFile("litr_target", "." + target.container, context.getCacheDir());
            log = File.createTempFile("litr_log", ".txt", context.getCacheDir());

            List<String> command = new ArrayList<>();
            Collections.addAll(command, "ffmpeg", "-y", "-nostdin", "-v", "error", "-nostats", "-progress", "pipe:1",
                    "-i", source.file.getAbsolutePath());
            List<d_2> ordered = new ArrayList<>(items);
            ordered.sort((x, y) -> Integer.compare(x.targetTrack, y.targetTrack));
            for (int i = 0; i < ordered.size(); i++) {
                d_2 item = ordered.get(i);
                command.add("-map");
                command.add("0:" + item.sourceTrack);
                // The decoder, encoder and renderer given to the builder play no part here, unlike
                // LiTr, which runs them. The ffmpeg encoder comes only from the target MIME type
                // through encoder(), and a null format copies the stream.
                addTrackOptions(command, String.valueOf(i), item.targetFormat);
            }
            Collections.addAll(command, "-f", target.container, output.getAbsolutePath());

            if (cancelled.contains(requestId)) {
                throw new InterruptedException();
            }
            Process process = new ProcessBuilder(command).redirectError(log).start();
            running.put(requestId, process);
            int step = -1;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("out_time_us=") && source.durationUs > 0) {
                        try {
                            float progress = Math.min(1f, Long.parseLong(line.substring(12)) / (float) source.durationUs);
                            int current = (int) (progress * granularity);
                            if (current > step) {
                                step = current;
                                handler.post(() -> listener.onProgress(requestId, progress));
                            }
                        } catch (NumberFormatException ignored) {
                            // "N/A" before the first frame
                        }
                    }
                }
            }
            int exit = process.waitFor();
            running.remove(requestId);
            if (cancelled.remove(requestId)) {
                throw new InterruptedException();
            }
            if (exit != 0) {
                throw new IOException("ffmpeg failed (" + exit + "): " + new String(Files.readAllBytes(log.toPath())).trim());
            }
            if (target.uri != null) {
                try (InputStream in = new FileInputStream(output);
                     OutputStream out = target.context.getContentResolver().openOutputStream(target.uri)) {
                    if (out == null) {
                        throw new MediaTargetException("Cannot write " + target.uri, null);
                    }
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    throw new MediaTargetException("Cannot write " + target.uri, e);
                }
            }
            handler.post(() -> listener.onSuccess(requestId, results));
        } catch (InterruptedException e) {
            handler.post(() -> listener.onCanceled(requestId, results));
        } catch (Throwable t) {
            handler.post(() -> listener.onFailure(requestId, t, results));
        } finally {
            running.remove(requestId);
            cancelled.remove(requestId);
            if (source != null) {
                source.release();
            }
            if (log != null) {
                log.delete();
            }
            if (output != null && items.size() > 0 && items.get(0).target.uri != null) {
                output.delete();
            }
        }
    }

    /** The ffmpeg options for output stream [stream]: encoded to [format], or copied when it is null. */
    private static void addTrackOptions(List<String> command, String stream, MediaFormat format) {
        if (format == null) {
            Collections.addAll(command, "-c:" + stream, "copy");
            return;
        }
        String mime = format.getString(MediaFormat.KEY_MIME);
        Collections.addAll(command, "-c:" + stream, encoder(mime));
        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            Collections.addAll(command, "-b:" + stream, String.valueOf(format.getInteger(MediaFormat.KEY_BIT_RATE)));
        }
        if (mime.startsWith("video")) {
            if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                Collections.addAll(command, "-filter:" + stream, "scale=" + format.getInteger(MediaFormat.KEY_WIDTH)
                        + ":" + format.getInteger(MediaFormat.KEY_HEIGHT));
            }
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE) && format.getInteger(MediaFormat.KEY_FRAME_RATE) > 0) {
                Collections.addAll(command, "-r:" + stream, String.valueOf(format.getInteger(MediaFormat.KEY_FRAME_RATE)));
            }
            if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime) && format.containsKey(MediaFormat.KEY_PROFILE)) {
                String profile = avcProfile(format.getInteger(MediaFormat.KEY_PROFILE));
                if (profile != null) {
                    Collections.addAll(command, "-profile:" + stream, profile);
                }
            }
            Collections.addAll(command, "-pix_fmt:" + stream, "yuv420p");
        } else if (mime.startsWith("audio")) {
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) && format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) > 0) {
                Collections.addAll(command, "-ac:" + stream, String.valueOf(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)));
            }
            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE) && format.getInteger(MediaFormat.KEY_SAMPLE_RATE) > 0) {
                Collections.addAll(command, "-ar:" + stream, String.valueOf(format.getInteger(MediaFormat.KEY_SAMPLE_RATE)));
            }
        }
    }

    private static String encoder(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "libx265";
            case MediaFormat.MIMETYPE_VIDEO_VP8:
                return "libvpx";
            case MediaFormat.MIMETYPE_VIDEO_VP9:
                return "libvpx-vp9";
            case MediaFormat.MIMETYPE_VIDEO_AV1:
                return "libaom-av1";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case "video/mpeg2":
                return "mpeg2video";
            case MediaFormat.MIMETYPE_AUDIO_AC3:
                return "ac3";
            case MediaFormat.MIMETYPE_AUDIO_OPUS:
                return "libopus";
            case MediaFormat.MIMETYPE_AUDIO_VORBIS:
                return "libvorbis";
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                return "aac";
            default:
                return mime.startsWith("audio") ? "aac" : "libx264";
        }
    }

    private static String avcProfile(int profile) {
        switch (profile) {
            case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                return "baseline";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                return "main";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                return "high";
            default:
                return null;
        }
    }
}
