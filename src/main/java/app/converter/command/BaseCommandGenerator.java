/*
 * Shared base for the command generators: it turns codec and format names into Codec and
 * FileFormat values, fills placeholders in FFmpeg argument arrays, and passes finished arrays to
 * the FFmpeg use case along with the stored response handler. Subclasses build their command on a
 * worker thread started through startThread. That method remembers the thread, so cancel can
 * interrupt it after stopping the FFmpeg task and the converter queue. Each built command is also
 * passed to showCommand, which appends it to the output text that getTag returns.
 */
package app.converter.command;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.ConverterTaskQueue;
import report.BugReporter;

import java.util.Arrays;
import java.util.Locale;

public class BaseCommandGenerator {
    /**
     * Latest worker thread from startThread; cancel interrupts only this one.
     */
    private Thread thread;
    public Context appContext;
    /**
     * Accumulated text of every command shown by showCommand, one per line; starts empty.
     */
    protected String output = "";

    /**
     * Handler used by execute; setHandler can replace it, while executeWithHandler uses its own
     * handler instead.
     */
    private ExecuteBinaryResponseHandler handler;

    public BaseCommandGenerator(Context context, ExecuteBinaryResponseHandler handler) {
        // Only the application context is kept, so holding this generator does not keep a
        // passed-in activity context alive.
        this.appContext = context.getApplicationContext();
        this.handler = handler;
    }

    /**
     * Lower-cases the name with Locale.US and matches the whole string, so 'MP3' gives Codec.mp3
     * and 'E-AC3' gives Codec.eac3. Any other name returns null, and name must be non-null because
     * toLowerCase is called on it.
     */
    public static Codec parseAudioCodec(String name) {
        String tmp = name.toLowerCase(Locale.US);
        switch (tmp) {
            case "amr_nb":
                return Codec.amr_nb;
            case "amr_wb":
                return Codec.amr_wb;
            case "vorbis":
                return Codec.vorbis;
            case "aac":
                return Codec.aac;
            case "ac3":
                return Codec.ac3;
            case "mp1":
                return Codec.mp1;
            case "mp2":
                return Codec.mp2;
            case "mp3":
                return Codec.mp3;
            case "pcm":
                return Codec.pcm;
            case "wma":
                return Codec.wma;
            case "alac":
                return Codec.alac;
            case "fast":
                return Codec.FAST;
            case "flac":
                return Codec.flac;
            case "none":
                return Codec.NONE;
            case "opus":
                return Codec.opus;
            case "e-ac3":
                return Codec.eac3;
            case "speex":
                return Codec.speex;
            case "wmav1":
                return Codec.wmav1;
            case "wmav2":
                return Codec.wmav2;
            case "recommended":
                return Codec.RECOMMENDED;
        }
        return null;
    }

    /**
     * Unlike parseVideoFormat, a null or unmatched extension yields FileFormat.UNKNOWN rather than
     * null; matching ignores case, so 'M4A' gives M4A.
     */
    public static FileFormat parseAudioFormat(String audioFormat) {
        if (audioFormat == null)
            return FileFormat.UNKNOWN;

        if (audioFormat.equalsIgnoreCase("wav"))
            return FileFormat.WAV;
        if (audioFormat.equalsIgnoreCase("mp3"))
            return FileFormat.MP3;
        if (audioFormat.equalsIgnoreCase("ogg"))
            return FileFormat.OGG;
        if (audioFormat.equalsIgnoreCase("opus"))
            return FileFormat.OPUS;
        if (audioFormat.equalsIgnoreCase("ac3"))
            return FileFormat.AC3;
        if (audioFormat.equalsIgnoreCase("aac"))
            return FileFormat.AAC;
        if (audioFormat.equalsIgnoreCase("m4a"))
            return FileFormat.M4A;
        if (audioFormat.equalsIgnoreCase("amr"))
            return FileFormat.AMR;
        if (audioFormat.equalsIgnoreCase("pcm"))
            return FileFormat.PCM;
        if (audioFormat.equalsIgnoreCase("flac"))
            return FileFormat.FLAC;
        if (audioFormat.equalsIgnoreCase("mp4"))
            return FileFormat.MP4;
        if (audioFormat.equalsIgnoreCase("m4b"))
            return FileFormat.M4B;

        return FileFormat.UNKNOWN;
    }

    /**
     * Several spellings share one value: 'divx' and 'libdivx' both give Codec.libdivx, and 'xvid'
     * and 'libxvid' give Codec.libxvid. Labels with profile text must match whole after
     * lower-casing, e.g. 'H264 (High)' gives h264high; unknown names give null.
     */
    public static Codec parseVideoCodec(String name) {
        String tmp = name.toLowerCase(Locale.US);
        switch (tmp) {
            case "mpeg4":
                return Codec.mpeg4;
            case "mpeg2":
                return Codec.mpeg2video;
            case "mpeg1":
                return Codec.mpeg1video;
            case "divx":
            case "libdivx":
                return Codec.libdivx;
            case "xvid":
            case "libxvid":
                return Codec.libxvid;
            case "h261":
                return Codec.h261;
            case "h262":
                return Codec.h262;
            case "h263":
                return Codec.h263;
            case "h264":
                return Codec.h264;
            case "h265":
                return Codec.h265;
            case "h266":
                return Codec.h266;
            case "hevc":
                return Codec.hevc;
            case "h264 (baseline)":
                return Codec.h264baseline;
            case "h264 (main)":
                return Codec.h264main;
            case "h264 (high)":
                return Codec.h264high;
            case "h264 (high) level 4.2":
                return Codec.h264high_l4;
            case "wmv1":
                return Codec.wmv1;
            case "wmv2":
                return Codec.wmv2;
            case "vp6":
                return Codec.vp6;
            case "vp6f":
                return Codec.vp6f;
            case "vp8":
                return Codec.vp8;
            case "vp9":
                return Codec.vp9;
            case "av1":
                return Codec.av1;
            case "flv1":
                return Codec.flv1;
            case "fast":
                return Codec.FAST;
            case "recommended":
                return Codec.RECOMMENDED;
            case "x265 (hevc)":
                return Codec.libx265;
        }
        return null;
    }

    /**
     * Upper-cases with Locale.US before matching; '3gpp' and '3GP' both map to GP3, and 'MTS' and
     * 'M2TS' both map to MTS. Null input returns null, while any other unmatched string returns
     * UNKNOWN.
     */
    public static FileFormat parseVideoFormat(String videoFormat) {
        if (videoFormat == null) {
            return null;
        }
        switch (videoFormat.toUpperCase(Locale.US)) {
            case "MP4":
                return FileFormat.MP4;
            case "3GP":
            case "3GPP":
                return FileFormat.GP3;
            case "MKV":
                return FileFormat.MKV;
            case "M4V":
                return FileFormat.M4V;
            case "MOD":
                return FileFormat.MOD;
            case "TS":
                return FileFormat.TS;
            case "MOV":
                return FileFormat.MOV;
            case "FLV":
                return FileFormat.FLV;
            case "F4V":
                return FileFormat.F4V;
            case "AVI":
                return FileFormat.AVI;
            case "MPG":
                return FileFormat.MPG;
            case "MTS":
            case "M2TS":
                return FileFormat.MTS;
            case "DAT":
                return FileFormat.DAT;
            case "DAV":
                return FileFormat.DAV;
            case "LVF":
                return FileFormat.LVF;
            case "VOB":
                return FileFormat.VOB;
            case "MXF":
                return FileFormat.MXF;
            case "H264":
                return FileFormat.H264;
            case "WEBM":
                return FileFormat.WEBM;
            case "WMV":
                return FileFormat.WMV;
            case "MOVIE":
                return FileFormat.MOVIE;
            case "MPEG":
                return FileFormat.MPEG;
            default:
                return FileFormat.UNKNOWN;
        }
    }

    /**
     * Maps the strings '1' to '5' to channel counts: '1' gives 2, '2' gives 3, '3' gives 4, '4'
     * gives 6, '5' gives 8. Any other string gives 0, and a null name throws because a String
     * switch dereferences it.
     */
    public static int parseChannelCount(String name) {
        int cnt = 0;
        switch (name) {
            case "1":
                cnt = 2;
                break;
            case "2":
                cnt = 3;
                break;
            case "3":
                cnt = 4;
                break;
            case "4":
                cnt = 6;
                break;
            case "5":
                cnt = 8;
                break;
        }
        return cnt;
    }

    /**
     * Stops, in this order, the running FFmpeg task, the queued converter tasks and then the
     * worker thread. One try covers all three, so an exception in an earlier step is printed and
     * the later steps are skipped.
     */
    public void cancel() {
        try {
            FFmpegUseCaseHolder.getInstance(appContext).getUseCase().cancelTask();
            ConverterTaskQueue.getInstance().cancel();
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every command logged by showCommand so far, one per line; showCommand appends on its
     * own thread, so a command shown a moment ago may not be included yet.
     */
    public String getTag() {
        return output;
    }

    /**
     * Runs the argument array through the FFmpeg use case, reporting to the handler held in this
     * object; exceptions thrown while starting are printed and not rethrown.
     */
    public void execute(final String[] command) {
        try {
            FFmpegUseCaseHolder.getInstance(appContext).getUseCase().execute(command, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void execute4(final String[] command) {
        execute(command);
    }

    /**
     * Same as execute but reports to the given handler, leaving the stored one unchanged.
     */
    public void executeWithHandler(final String[] command, ExecuteBinaryResponseHandler handler) {
        try {
            FFmpegUseCaseHolder.getInstance(appContext).getUseCase().execute(command, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the rotation metadata of the video, so '90' returns 90. Missing metadata makes
     * parseInt fail, and that or any read error is recorded with Crashlytics and gives 0. The
     * finally block releases the retriever in every case.
     */
    public static int getVideoRotation(Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return Integer.parseInt(rotation);
        }
        catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return 0;
    }

    /**
     * Chooses audio encoder flags from an audio extension: 'mp3' gives libmp3lame at 48000 Hz,
     * 'aac' and 'm4a' give the aac encoder, and 'wav' and 'flac' give no flags. Unknown names fall
     * back to 48000 Hz sample-rate flags. Each non-empty result ends with a space, so it can be
     * concatenated directly.
     */
    public String getAudioOptions(String audioCodec) {
        switch (BaseCommandGenerator.parseAudioFormat(audioCodec)) {
            case MP3:
                return "-acodec libmp3lame -ar 48000 -ab 16 ";

            case AAC:
            case M4A:
                return "-c:a aac ";
            case OGG:
                return "-acodec libvorbis ";
            case AC3:
                return "-acodec ac3 ";

            case WAV:
            case FLAC:
                return "";
                default:
                return "-ar 48000 -ab 16k ";
        }
    }

    /**
     * Replaces only the first element that equals or contains the placeholder, then stops; the
     * given array is changed in place and returned. Example: in ['-b:a', 'BIT_RATE'] with value
     * '128k' the second element becomes '128k', and an element 'x=BIT_RATE' would become 'x=128k'.
     * If nothing matches, the array comes back unchanged.
     */
    public String[] replaceArgument(String[] command, String placeholder, String value) {
        for (int i = 0; i < command.length; i++) {
            if (command[i].equals(placeholder)) {
                command[i] = value;
                break;
            } else if (command[i].contains(placeholder)) {
                command[i] = command[i].replace(placeholder, value);
                break;
            }
        }
        return command;
    }

    /**
     * The thread is stored before it starts so cancel can interrupt it; a later call overwrites
     * the reference, so only the newest thread can be interrupted. Failures to start go to
     * Crashlytics.
     */
    protected void startThread(Runnable runnable) {
        try {
            thread = new Thread(runnable);
            thread.setName("CommandGenerator");
            thread.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setHandler(ExecuteBinaryResponseHandler handler) {
        this.handler = handler;
    }

    /**
     * On a separate thread, joins the arguments with trailing spaces and sends the bracketed array
     * form to BugReporter. It then appends the joined line to output while synchronized on this
     * generator, so concurrent calls do not lose each other's appends.
     */
    public void showCommand(String tag, final String[] command) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                for (String s : command) {
                    sb.append(s).append(" ");
                }
                BugReporter.getInstance().appendCommand(Arrays.toString(command));
                synchronized (BaseCommandGenerator.this) {
                    output += sb.toString();
                    output += "\n";
                }
            }
        });
        thread.setName("CommandVisual");
        thread.start();
    }

    /**
     * Exact, case-sensitive match against a fixed set of subtitle codec names such as 'dvdsub' or
     * 'pgs'; null gives false.
     */
    public static boolean isSubtitleCodec(String videoCodec) {
        if(videoCodec == null)
            return false;

        switch (videoCodec){
            case "dvd_subtitle":
            case "dvbsub":
            case "dvdsub":
            case "vobsub":
            case "idx":
            case "pgs":
            case "sub":
                return true;
        }

        return false;
    }
}
