/*
 * Runs one VideoConverter's convert call on an AsyncTask background thread. Every Throwable it
 * raises is caught there, logged, and sent to Firebase Crashlytics rather than escaping the task.
 * ConverterTaskQueue creates and executes these tasks, and cancellation is passed through to the
 * converter.
 */
package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

import android.media.MediaCodec;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ConverterTask extends AsyncTask<Void, Void, Void>
{
    private final VideoConverter converter;

    public ConverterTask(VideoConverter converter)
    {
        this.converter = converter;
    }

    /**
     * Forwards to VideoConverter.cancel only. AsyncTask's own cancelled state is not changed by
     * this method.
     */
    public void cancel()
    {
        if (converter != null)
        converter.cancel();
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        try
        {
            Log.d("MediaApiConverterTask", "doInBackground: " + converter);

            converter.convert();
        } catch (Throwable t)
        {
            t.printStackTrace();
            Log.e("MediaApiConverterTask", "doInBackground: ", t);
            // The converter's toString settings go into the crash log, and codec exceptions also
            // add their diagnostic string before the exception itself is recorded.
            FirebaseCrashlytics.getInstance().log("videoConverterWithMediaApi: " + converter.toString());
            if (t instanceof MediaCodec.CodecException)
            {
                FirebaseCrashlytics.getInstance().log(((MediaCodec.CodecException) t).getDiagnosticInfo());
            }
            FirebaseCrashlytics.getInstance().recordException(t);
        }
        return null;
    }
}
