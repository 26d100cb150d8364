// Stand-in for the Ad4Screen (Accengage) SDK's background executor: one worker thread runs the tasks in order.
package com.ad4screen.sdk.common.cache;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackgroundExecutor
{
    private static BackgroundExecutor instance;

    // A daemon thread, so pending work never keeps the process alive.
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable task)
        {
            Thread thread = new Thread(task, "A4S-background");
            thread.setDaemon(true);
            return thread;
        }
    });

    private BackgroundExecutor()
    {
    }

    public static synchronized BackgroundExecutor getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void execute(Runnable task)
    {
        executor.execute(task);
    }
}
