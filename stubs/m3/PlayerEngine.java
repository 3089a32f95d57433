// Stand-in for the ExoPlayer instance that the app builds (renamed m3.PlayerEngine). Playback is a
// device's work, so this plain player keeps state and time only: it reads the media's duration
// from the file with Debian's ffprobe, becomes ready, plays and pauses with a position that follows
// the clock, seeks, and ends at the duration. It stands on the served ExoPlayer SimpleBasePlayer, so
// it is a com.google.android.exoplayer2.Player that the served PlayerView takes and whose
// Player.Listener events the served code sends.
package m3;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

public class PlayerEngine extends SimpleBasePlayer {
    /**
     * ExoPlayer offers more commands, such as volume, speed and moving between items. This stub
     * offers only these, and SimpleBasePlayer ignores calls to commands that are not available.
     */
    private static final Commands COMMANDS = new Commands.Builder().addAll(
            COMMAND_PLAY_PAUSE, COMMAND_PREPARE, COMMAND_STOP, COMMAND_RELEASE,
            COMMAND_SEEK_TO_DEFAULT_POSITION, COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM,
            COMMAND_SET_MEDIA_ITEM, COMMAND_CHANGE_MEDIA_ITEMS,
            COMMAND_GET_CURRENT_MEDIA_ITEM, COMMAND_GET_TIMELINE).build();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endOfMedia = this::onEndOfMedia;

    private MediaItem mediaItem;
    private Object uid;
    private long durationMs = C.TIME_UNSET;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackException error;
    /** The position at anchorRealtimeMs; while playing the position runs on with the clock. */
    private long positionMs;
    private long anchorRealtimeMs;
    /** A load whose generation is no longer current reports nothing. */
    private int loadGeneration;

    public PlayerEngine(Context context) {
        super(Looper.getMainLooper());
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private boolean running() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private long positionNow() {
        if (!running()) {
            return positionMs;
        }
        long position = positionMs + (SystemClock.elapsedRealtime() - anchorRealtimeMs);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Fixes the position before a change of state, so that the clock runs on from there. */
    private void freezePosition() {
        positionMs = positionNow();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        handler.removeCallbacks(endOfMedia);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (running() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
        }
    }

    private void onEndOfMedia() {
        if (!running()) {
            return;
        }
        positionMs = durationMs;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        playbackState = STATE_ENDED;
        invalidateState();
    }

    @Override
    protected State getState() {
        State.Builder state = new State.Builder()
                .setAvailableCommands(COMMANDS)
                .setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
                .setPlaybackState(mediaItem == null && playbackState != STATE_ENDED ? STATE_IDLE : playbackState)
                .setPlayerError(error);
        if (mediaItem != null) {
            state.setPlaylist(ImmutableList.of(new MediaItemData.Builder(uid)
                            .setMediaItem(mediaItem)
                            .setIsSeekable(true)
                            .setIsPlaceholder(durationMs == C.TIME_UNSET)
                            .setDurationUs(durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs * 1000)
                            .build()))
                    .setContentPositionMs(running()
                            ? PositionSupplier.getExtrapolating(positionNow(), 1f)
                            : PositionSupplier.getConstant(positionMs));
        }
        return state.build();
    }

    @Override
    protected ListenableFuture<?> handleSetMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        freezePosition();
        loadGeneration++;
        // Only the item at startIndex is kept, so the timeline holds at most one item, while
        // ExoPlayer keeps the whole playlist.
        mediaItem = mediaItems.isEmpty() ? null : mediaItems.get(Math.max(0, startIndex));
        uid = new Object();
        durationMs = C.TIME_UNSET;
        positionMs = startPositionMs == C.TIME_UNSET ? 0 : startPositionMs;
        if (playbackState != STATE_IDLE) {
            startLoading();
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handlePrepare() {
        error = null;
        startLoading();
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
        freezePosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int seekCommand) {
        freezePosition();
        long target = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        this.positionMs = durationMs == C.TIME_UNSET ? target : Math.min(target, durationMs);
        if (playbackState == STATE_ENDED && durationMs != C.TIME_UNSET) {
            playbackState = STATE_READY;
        }
        scheduleEnd();
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleStop() {
        freezePosition();
        loadGeneration++;
        playbackState = STATE_IDLE;
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleRelease() {
        freezePosition();
        loadGeneration++;
        playbackState = STATE_IDLE;
        return Futures.immediateVoidFuture();
    }

    /** Reads the duration on a worker thread, then becomes ready or reports the error. */
    private void startLoading() {
        final int generation = ++loadGeneration;
        if (mediaItem == null) {
            playbackState = STATE_ENDED;
            return;
        }
        playbackState = STATE_BUFFERING;
        final Uri uri = mediaItem.localConfiguration != null ? mediaItem.localConfiguration.uri : Uri.EMPTY;
        new Thread(() -> {
            long duration;
            PlaybackException failure = null;
            try {
                duration = readDurationMs(context, uri);
            } catch (FileNotFoundException e) {
                duration = C.TIME_UNSET;
                failure = new s1_2("Source not found: " + uri, e, PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND);
            } catch (IOException e) {
                duration = C.TIME_UNSET;
                failure = new s1_2("Source not readable: " + uri, e, PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED);
            }
            final long loadedDuration = duration;
            final PlaybackException loadError = failure;
            handler.post(() -> {
                if (generation != loadGeneration) {
                    return;
                }
                if (loadError != null) {
                    error = loadError;
                    playbackState = STATE_IDLE;
                } else {
                    durationMs = loadedDuration;
                    positionMs = Math.min(positionMs, durationMs);
                    anchorRealtimeMs = SystemClock.elapsedRealtime();
                    playbackState = STATE_READY;
                    scheduleEnd();
                }
                invalidateState();
            });
        }, "PlayerEngine-load").start();
    }

    /** The duration of the media at uri, read with ffprobe; content is copied to a cache file first. */
    static long readDurationMs(Context context, Uri uri) throws IOException {
        File file;
        File copy = null;
        // ExoPlayer also plays network URIs. Here any scheme other than file, or no scheme, is
        // copied through the ContentResolver before ffprobe reads it.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            if (uri.getPath() == null || uri.getPath().isEmpty() || !new File(uri.getPath()).isFile()) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            file = new File(uri.getPath());
        } else {
            copy = File.createTempFile("probe", null, context.getCacheDir());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                if (in == null) {
                    throw new FileNotFoundException(String.valueOf(uri));
                }
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                copy.delete();
                throw e instanceof IOException ? (IOException) e : new FileNotFoundException(e.getMessage());
            }
            file = copy;
        }
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath())
                    .redirectErrorStream(true).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();
                while (reader.readLine() != null) {
                    // drain
                }
            }
            process.waitFor();
            try {
                return Math.round(Double.parseDouble(line.trim()) * 1000);
            } catch (RuntimeException e) {
                throw new IOException("No duration in " + uri + ": " + line);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            if (copy != null) {
                copy.delete();
            }
        }
    }
}
