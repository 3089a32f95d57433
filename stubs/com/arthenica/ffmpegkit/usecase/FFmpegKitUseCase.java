// Stand-in for the FFmpegKit wrapper's FFmpegKitUseCase (the FFmpeg library can't be had): it runs
// Debian's `ffmpeg` with the app's arguments as a child process, one command at a time in the order
// asked, on its own thread, and reports to the handler on the main thread.
package com.arthenica.ffmpegkit.usecase;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKitUseCase {
    private static final String FFMPEG = "ffmpeg";
    // "size=  256kB time=00:00:02.01 bitrate=..." (a statistics line; "KiB" in newer ffmpeg)
    private static final Pattern STATISTICS = Pattern.compile(
            "size=\\s*(\\d+)\\s*([kKmMgG]?)i?B\\s+time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private static FFmpegKitUseCase instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FFmpegKitUseCase");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger queueSize = new AtomicInteger();
    private volatile Process process;
    private volatile String currentLogMessage = "";

    public static synchronized FFmpegKitUseCase getInstance() {
        if (instance == null) {
            instance = new FFmpegKitUseCase();
        }
        return instance;
    }

    /** Queues the command; it runs after the ones asked before it. Returns at once. */
    public void execute(String[] arguments, ExecuteBinaryResponseHandler handler) {
        queueSize.incrementAndGet();
        executor.execute(() -> {
            queueSize.decrementAndGet();
            run(arguments, handler);
        });
    }

    private void run(String[] arguments, ExecuteBinaryResponseHandler handler) {
        post(handler, ExecuteBinaryResponseHandler::onStart);
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        for (String argument : arguments) {
            command.add(argument);
        }
        StringBuilder log = new StringBuilder();
        int exitCode;
        try {
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            synchronized (this) {
                process = builder.start();
            }
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                // ffmpeg ends its statistics lines with '\r'
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        onLine(line.toString(), log, handler);
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                onLine(line.toString(), log, handler);
            }
            exitCode = process.waitFor();
        } catch (IOException e) {
            log.append(e.getMessage()).append('\n');
            exitCode = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exitCode = -1;
        } finally {
            synchronized (this) {
                process = null;
            }
        }
        FFmpegKitConfig.onCommandEnded(arguments, exitCode == 0);
        String output = log.toString();
        if (exitCode == 0) {
            post(handler, h -> h.onSuccess(output));
        } else {
            post(handler, h -> h.onFailure(output));
        }
        post(handler, ExecuteBinaryResponseHandler::onFinish);
    }

    private void onLine(String line, StringBuilder log, ExecuteBinaryResponseHandler handler) {
        log.append(line).append('\n');
        currentLogMessage = line;
        Matcher matcher = STATISTICS.matcher(line);
        if (matcher.find() && matcher.group(3).isEmpty()) {
            long size = Long.parseLong(matcher.group(1)) * unit(matcher.group(2));
            long timeMs = Math.round((Long.parseLong(matcher.group(4)) * 3600
                    + Long.parseLong(matcher.group(5)) * 60
                    + Double.parseDouble(matcher.group(6))) * 1000);
            String statistics = timeMs + " " + size;
            post(handler, h -> h.onProgress(statistics));
        }
    }

    private static long unit(String prefix) {
        switch (prefix.toLowerCase()) {
            case "k":
                return 1024L;
            case "m":
                return 1024L * 1024;
            case "g":
                return 1024L * 1024 * 1024;
            default:
                return 1L;
        }
    }

    private interface Call {
        void on(ExecuteBinaryResponseHandler handler);
    }

    private static void post(ExecuteBinaryResponseHandler handler, Call call) {
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(() -> call.on(handler));
        }
    }

    /** Stops the running command; it then ends in onFailure. Queued commands still run. */
    public synchronized void cancelTask() {
        if (process != null) {
            process.destroy();
        }
    }

    public String getCurrentLogMessage() {
        return currentLogMessage;
    }

    public int getQueueSize() {
        return queueSize.get();
    }

    public synchronized boolean isFFmpegRunning() {
        return process != null;
    }
}
