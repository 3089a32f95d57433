/*
 * Process-wide singleton that wraps each enqueued VideoConverter in a ConverterTask and executes
 * it. enqueue appends to a lazily created LinkedList and then calls startNext straight away, which
 * takes the head and executes it. currentTask holds the most recently started task, and cancel
 * acts on that task.
 */
package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class ConverterTaskQueue
{
    private static ConverterTaskQueue instance = null;

    private ConverterTask currentTask;
    private Queue<ConverterTask> taskQueue;

    private ConverterTaskQueue()
    {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public synchronized static ConverterTaskQueue getInstance()
    {
        if (instance == null)
        {
            instance = new ConverterTaskQueue();
        }
        return instance;
    }

    private synchronized Queue<ConverterTask> getTaskQueue()
    {
        if (taskQueue == null)
        {
            taskQueue = new LinkedList<>();
        }
        return taskQueue;
    }

    private void startNext()
    {
        if (!getTaskQueue().isEmpty())
        {
            // Peek followed by remove takes the head. remove cannot throw here because emptiness
            // was checked just before.
            currentTask = getTaskQueue().peek();
            getTaskQueue().remove();
            currentTask.execute();
        }
    }

    public void cancel()
    {
        Log.d("MediaApi", "cancelTask: ");
        if (currentTask != null)
        currentTask.cancel();
    }

    public synchronized void enqueue(VideoConverter converter)
    {
        getTaskQueue().add(new ConverterTask(converter));
        startNext();
    }
}
